/*
 * Base checked exception holding a numeric code, two process labels, a cause and a message.
 * getMessage joins these into one semicolon-separated line, turning newlines, carriage returns and
 * tabs into spaces and removing double quotes. The coded constructor logs the message at ERROR
 * level when Constantes.BITACORA_CRITICA is set. The uncoded constructor does not log, and takes
 * its code from the cause type through asignaNumero. The cause lives only in tipoExcepcion, since
 * the Exception superclass is built without one.
 */
package com.c2k.excepciones;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;

import java.io.IOException;
import java.sql.SQLException;

public class C2kServerException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 when the uncoded constructor gets a cause that is neither an IOException nor an
	 * SQLException.
	 */
	private int numExcepcion = 0;

	private String procesoGeneral = "";

	private String procesoEspecifico;

	private Throwable tipoExcepcion;

	private String mensaje;

	public int getNumExcepcion() {
		return numExcepcion;
	}

	public void setNumExcepcion(int numExcepcion) {
		this.numExcepcion = numExcepcion;
	}

	public String getProcesoGeneral() {
		return procesoGeneral;
	}

	public void setProcesoGeneral(String procesoGeneral) {
		this.procesoGeneral = procesoGeneral;
	}

	public String getProcesoEspecifico() {
		return procesoEspecifico;
	}

	public void setProcesoEspecifico(String procesoEspecifico) {
		this.procesoEspecifico = procesoEspecifico;
	}

	public Throwable getTipoExcepcion() {
		return tipoExcepcion;
	}

	public void setTipoExcepcion(Throwable tipoExcepcion) {
		this.tipoExcepcion = tipoExcepcion;
	}

	@Override
	public String getMessage() {
		// Example: code 14, labels "A" and "B", an IOException cause with message "x" and mensaje
		// "m" give "14; A; B; IOException; m (x)".
		String mensajeRes = numExcepcion + "; " + procesoGeneral + "; " + procesoEspecifico + "; ";

		// SQLException must be tested before the generic Exception branch, since it extends
		// Exception. A null cause or an Error adds nothing, which leaves an empty field.
		if (tipoExcepcion instanceof IOException) {
			mensajeRes += "IOException";
		} else if (tipoExcepcion instanceof SQLException) {
			mensajeRes += "SQLException";
		} else if (tipoExcepcion instanceof Exception) {
			mensajeRes += "Exception";
		}

		mensajeRes += "; ";

		if (mensaje != null) {
			mensajeRes += mensaje.replace("\n", " ").replace("\r", " ").replace("\t", " ").replace("\"", "");
		} else {
			mensajeRes += "No se tienen m\u00E1s detalles acerca de este error.";
		}

		// The cause's own message follows in parentheses, flattened the same way.
		if (tipoExcepcion != null && tipoExcepcion.getMessage() != null) {
			mensajeRes += " (" + tipoExcepcion.getMessage().replace("\n", " ").replace("\r", " ").replace("\t", " ")
					.replace("\"", "") + ")";
		}
		return mensajeRes;
	}

	public C2kServerException(int numExcepcion, String procesoGeneral, String procesoEspecifico,
			Throwable tipoExcepcion, String mensaje) {
		this.numExcepcion = numExcepcion;
		this.procesoGeneral = procesoGeneral;
		this.procesoEspecifico = procesoEspecifico;
		this.tipoExcepcion = tipoExcepcion;
		this.mensaje = mensaje;
		// Only the raw mensaje is logged, not the composed getMessage line.
		escribirBitacora();
	}

	public C2kServerException(String procesoGeneral, String procesoEspecifico, Throwable tipoExcepcion, String mensaje) {
		this.procesoGeneral = procesoGeneral;
		this.procesoEspecifico = procesoEspecifico;
		this.tipoExcepcion = tipoExcepcion;
		this.mensaje = mensaje;
		asignaNumero();
	}

	/**
	 * The two types are unrelated, so at most one assignment applies. This is public, so it can be
	 * re-run after setTipoExcepcion.
	 */
	public void asignaNumero() {
		if (tipoExcepcion instanceof IOException) {
			numExcepcion = 81;
		}
		if (tipoExcepcion instanceof SQLException) {
			numExcepcion = 54;
		}
	}

	public void escribirBitacora() {
		if (Constantes.BITACORA_CRITICA) {
			LoggerPrincipal.registrarInfo(C2kServerException.class, LoggerPrincipal.TipoLog.ERROR, mensaje);
		}
	}
}
