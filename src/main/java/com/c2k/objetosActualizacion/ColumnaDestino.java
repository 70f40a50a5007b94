package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;
import com.c2k.excepciones.C2kServerException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Columna destino; el estado que le da ColumnaDestinoFactory decide cómo se copia el dato.
 */
public class ColumnaDestino {
	private EstadoColumnaDestino estado;

	public ColumnaDestino() {
	}

	public void setEstado(EstadoColumnaDestino estado) {
		this.estado = estado;
	}

	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo, ResultSet rs, String nombrecol, int cont) throws SQLException, C2kServerException {
		// setEstado must be called first, otherwise this throws NullPointerException. campo is
		// passed through unchanged.
		estado.insertarDato(insert, campo, rs, nombrecol, cont);
	}
}
