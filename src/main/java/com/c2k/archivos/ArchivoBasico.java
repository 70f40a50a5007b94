package com.c2k.archivos;

/**
 * A file to put in a zip: nombreArchivo is the entry name, rutaArchivo the path read from disk.
 */
public class ArchivoBasico {

	private String nombreArchivo;
	private String rutaArchivo;

	public ArchivoBasico() {
	}

	/**
	 * Both values are stored as given. Nothing here checks that the path exists or that the entry
	 * name is unique within the zip.
	 */
	public ArchivoBasico(String nombreArchivo, String rutaArchivo) {
		this.nombreArchivo = nombreArchivo;
		this.rutaArchivo = rutaArchivo;
	}

	public String getNombreArchivo() {
		return nombreArchivo;
	}

	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}

	public String getRutaArchivo() {
		return rutaArchivo;
	}

	public void setRutaArchivo(String rutaArchivo) {
		this.rutaArchivo = rutaArchivo;
	}
}
