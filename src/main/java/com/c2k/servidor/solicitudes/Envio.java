package com.c2k.servidor.solicitudes;

public class Envio {
	public byte[] contenido;
	public int tamanio;

	/**
	 * contenido.length ends equal to tamanio; a larger tamanio pads with zeros, a negative one
	 * throws.
	 */
	public Envio(byte[] contenido, int tamanio) {
		// los que llaman vuelven a leer en el mismo arreglo: se guarda una copia de lo leído
		this.contenido = java.util.Arrays.copyOf(contenido, tamanio);
		this.tamanio = tamanio;
	}
}
