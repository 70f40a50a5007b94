/*
 * Database-error C2kServerException. FuncionesBaseDatos raises 130 for backup, 131 for restore,
 * 132 for create and 133 for drop.
 */
package com.c2k.excepciones;

public class ExceptionDB extends C2kServerException {
	private static final long serialVersionUID = 1L;

	public ExceptionDB(int numExcepcion, String procesoGeneral, String procesoEspecifico, String mensaje,
			Throwable e) {
		super(numExcepcion, procesoGeneral, procesoEspecifico, e, mensaje);
	}
}
