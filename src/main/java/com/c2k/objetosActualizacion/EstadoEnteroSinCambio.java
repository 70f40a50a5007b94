/*
 * Copies an integer column whose type did not change. It reads the value as a long, so any integer
 * width fits, and binds it to parameter cont.
 */
package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class EstadoEnteroSinCambio extends EstadoColumnaDestino {
	public EstadoEnteroSinCambio(){
	}
	
	/** Mismo tipo: el entero pasa sin cambio; NULL sigue NULL. */
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		long valor = rs.getLong(nombrecol);
		// getLong returns 0 for SQL NULL, so wasNull is what tells a real 0 from NULL. Without
		// this check, NULL would be inserted as 0.
		if(rs.wasNull()){
			insert.setNull(cont, Types.BIGINT);
		}else{
			insert.setLong(cont, valor);
		}
	}
}
