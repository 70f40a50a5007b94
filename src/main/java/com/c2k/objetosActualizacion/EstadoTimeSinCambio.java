/*
 * Copies a TIME column whose type did not change. It reads the value by column name from the
 * origin row with getTime and binds it with setTime to parameter cont; campo is not read.
 */
package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EstadoTimeSinCambio extends EstadoColumnaDestino {
	public EstadoTimeSinCambio(){
	}
	
	/** Mismo tipo: la hora pasa sin cambio. */
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		insert.setTime(cont, rs.getTime(nombrecol));
	}
}
