/*
 * Signals a failed database update by passing code 14 and a message naming the database to
 * C2kServerException, whose coded constructor logs it.
 */
package com.c2k.excepciones;

public class ActualizacionBDException extends C2kServerException {
	private static final long serialVersionUID = 1L;
	String base;

	public ActualizacionBDException(String base, String procesoGeneral, String procesoEspecifico,
			Throwable e) {
		super(14, procesoGeneral, procesoEspecifico, e, "Error al actualizar la base de datos >"+base+" , por fallo de una actualizaci\u00ef\u00bf\u00bdn anterior");
		this.base = base;
	}
}
