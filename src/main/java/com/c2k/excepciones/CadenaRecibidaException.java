/*
 * Exception number 1, with no cause and a fixed message saying the received string lacks the
 * expected fields.
 */
package com.c2k.excepciones;

public class CadenaRecibidaException extends C2kServerException {
	private static final long serialVersionUID = 1L;

	public CadenaRecibidaException(String procesoGeneral, String procesoEspecifico) {
		super(1, procesoGeneral, procesoEspecifico, null, "La cadena recibida no tiene los campos esperados");
	}
}
