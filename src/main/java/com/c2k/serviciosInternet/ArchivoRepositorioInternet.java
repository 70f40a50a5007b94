package com.c2k.serviciosInternet;

/**
 * A file to upload: the remote folder by name (carpeta) or by id (carpetaId), its title and description.
 */
public class ArchivoRepositorioInternet {

	/**
	 * None of the setters validates, so a null or empty folder, title or description passes
	 * through unchanged.
	 */
	private String carpeta;
	private String carpetaId;
	private String titulo;
	private String descripcion;

	public String getCarpeta() {
		return carpeta;
	}

	public void setCarpeta(String carpeta) {
		this.carpeta = carpeta;
	}

	public String getCarpetaId() {
		return carpetaId;
	}

	public void setCarpetaId(String carpetaId) {
		this.carpetaId = carpetaId;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
