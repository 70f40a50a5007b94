package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BlobCeroCambio extends EstadoColumnaDestino {
	public BlobCeroCambio(){
	}
	
	/** Blob binario (SUB_TYPE 0): el origen se copia byte por byte. */
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		// getBytes gives null for SQL NULL, so NULL stays NULL. campo is not used.
		insert.setBytes(cont, rs.getBytes(nombrecol));
	}
}
