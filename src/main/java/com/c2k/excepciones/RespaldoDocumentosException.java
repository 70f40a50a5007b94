/*
 * Extends Throwable directly, pairing a file name with a C2kServerException. getMessage returns
 * "file|message" and throws NullPointerException if the wrapped exception is null.
 */
package com.c2k.excepciones;

public class RespaldoDocumentosException extends Throwable {

	C2kServerException tipoExcepcion;
	String nombreArchivo;
	private static final long serialVersionUID = 1L;

	public RespaldoDocumentosException(C2kServerException tipoExcepcion, String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
		this.tipoExcepcion = tipoExcepcion;
	}

	@Override
	public String getMessage() {
		return nombreArchivo + "|" + tipoExcepcion.getMessage();
	}

}
