package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;
import com.c2k.excepciones.C2kServerException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Estado de una columna destino: lee el valor de nombrecol en rs y lo pone en el parámetro cont de insert.
 */
public abstract class EstadoColumnaDestino {

	/**
	 * cont is the 1-based JDBC parameter index, and nombrecol is the source column label.
	 */
	public abstract void insertarDato(PreparedStatement insert, ColumnaActualizada campo, ResultSet rs, String nombrecol, int cont) throws SQLException, C2kServerException;

}
