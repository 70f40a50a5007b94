package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EstadoDobleSinCambio extends EstadoColumnaDestino {
	public EstadoDobleSinCambio(){
	}
	
	/** Mismo tipo: el número pasa sin cambio (como BigDecimal, sin perder decimales); NULL sigue NULL. */
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		// campo is not used, so size changes recorded in ColumnaActualizada are not applied here.
		insert.setBigDecimal(cont, rs.getBigDecimal(nombrecol));
	}
}
