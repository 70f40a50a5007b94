package com.c2k.servidor.solicitudes;

public class Envio {
	public byte[] contenido;
	public int tamanio;

	public Envio(byte[] contenido, int tamanio) {
		this.contenido = contenido;
		this.tamanio = tamanio;
	}
}
