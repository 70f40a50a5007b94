/*
 * Groups the text reader and writer and the raw input and buffered output streams of one
 * connection, so they can be passed around as one object; nothing here opens, flushes or closes
 * them.
 */
package com.c2k.servidor;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.PrintWriter;

public class ESSocket {
	/**
	 * Each of the four fields stays null until its setter is called.
	 */
	private BufferedReader br;
	private PrintWriter pw;
	private InputStream is;
	private BufferedOutputStream bos;

	public BufferedReader getBr() {
		return br;
	}

	public void setBr(BufferedReader br) {
		this.br = br;
	}

	public PrintWriter getPw() {
		return pw;
	}

	public void setPw(PrintWriter pw) {
		this.pw = pw;
	}

	public InputStream getIs() {
		return is;
	}

	public void setIs(InputStream is) {
		this.is = is;
	}

	public BufferedOutputStream getBos() {
		return bos;
	}

	public void setBos(BufferedOutputStream bos) {
		this.bos = bos;
	}
}
