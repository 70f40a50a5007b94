/*
 * A checked exception that holds an error key, its text and an optional cause. The text and cause
 * also go to the superclass, so getMessage() and getCause() match the getters. The two-argument
 * constructor leaves the cause null.
 */
package com.c2k.exceptiones;

public class ExceptionPocoEsperada extends Exception {
	private static final long serialVersionUID = 1L;
	private int clvError;
	private String infoError;
	private Throwable trows;

	public ExceptionPocoEsperada(int clvError, String infoError) {
		this(clvError, infoError, null);
	}

	public ExceptionPocoEsperada(int clvError, String infoError, Throwable trows) {
		super(infoError, trows);
		this.clvError = clvError;
		this.infoError = infoError;
		this.trows = trows;
	}

	public int getClvError() {
		return clvError;
	}

	public String getInfoError() {
		return infoError;
	}

	public Throwable getTrows() {
		return trows;
	}
}
