package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EstadoBlobUnoCambio extends EstadoColumnaDestino {
	public EstadoBlobUnoCambio(){
	}
	
	/** Blob de texto (SUB_TYPE 1): el origen, texto o blob, se copia como texto. */
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		// getString gives null for SQL NULL, so NULL stays NULL. campo is not used.
		insert.setString(cont, rs.getString(nombrecol));
	}
}
