/*
 * Copies a DATE column whose type did not change. It reads the value by column name from the
 * origin row with getDate and binds it with setDate to parameter cont; campo is not read.
 */
package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EstadoDateSinCambio extends EstadoColumnaDestino {
	public EstadoDateSinCambio(){
	}
	
	/** Mismo tipo: la fecha pasa sin cambio. */
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		insert.setDate(cont, rs.getDate(nombrecol));
	}
}
