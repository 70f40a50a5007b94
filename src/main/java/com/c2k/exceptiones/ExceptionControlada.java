/*
 * A checked exception that holds an error key and its text. infoError also becomes the standard
 * message, so getMessage() returns that same string.
 */
package com.c2k.exceptiones;

public class ExceptionControlada extends Exception {
	private static final long serialVersionUID = 1L;
	private int clvError;
	private String infoError;

	public ExceptionControlada(int clvError, String infoError) {
		super(infoError);
		this.clvError = clvError;
		this.infoError = infoError;
	}

	public int getClvError() {
		return clvError;
	}

	public String getInfoError() {
		return infoError;
	}
}
