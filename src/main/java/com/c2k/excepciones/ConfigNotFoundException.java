/*
 * Exception number 2. It keeps the FileNotFoundException as its cause and uses a fixed message
 * saying the configuration file was not found.
 */
package com.c2k.excepciones;

import java.io.FileNotFoundException;

public class ConfigNotFoundException extends C2kServerException {
	private static final long serialVersionUID = 1L;

	public ConfigNotFoundException(String procesoGeneral, String procesoEspecifico, FileNotFoundException e) {
		super(2, procesoGeneral, procesoEspecifico, e, "No se encontr\u00F3 el archivo de configuraci\u00F3n");
	}
}
