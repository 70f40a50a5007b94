/*
 * Copies a text column whose type did not change. It reads the value by column name from the
 * origin row with getString and binds it with setString to parameter cont; campo is not read.
 */
package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EstadoCadenaSinCambio extends EstadoColumnaDestino {
	public EstadoCadenaSinCambio(){
	}
	
	/** Mismo tipo: el texto pasa sin cambio. */
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		insert.setString(cont, rs.getString(nombrecol));
	}
}
