/*
 * Copies a TIMESTAMP column whose type did not change. It reads the value by column name with
 * getTimestamp and binds it with setTimestamp to parameter cont; campo is not read.
 */
package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TimeStampSinCambio extends EstadoColumnaDestino {
	public TimeStampSinCambio(){
	}
	
	/** Mismo tipo: la fecha y hora pasa sin cambio. */
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		insert.setTimestamp(cont, rs.getTimestamp(nombrecol));
	}
}
