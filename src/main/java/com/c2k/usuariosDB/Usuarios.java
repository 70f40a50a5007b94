/*
 * Mutable holder for a user's name parts, the application login pair and a separate Firebird login
 * pair, plus a port kept as text; every field is a plain String with no checks, so each may be
 * null or empty.
 */
package com.c2k.usuariosDB;

public class Usuarios {
	private String nombre;
	private String apellidoPaterno;
	private String apellidoMaterno;
	/**
	 * Kept as given; nothing here hashes, trims or checks it.
	 */
	private String contrasenna;
	/**
	 * A second credential pair, apart from usuario and contrasenna.
	 */
	private String contrasennaFirebird;
	private String usuario;
	private String usuarioFirebird;
	/**
	 * Stored as text, so any conversion to a number happens in the caller.
	 */
	private String puerto;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellidoPaterno() {
		return apellidoPaterno;
	}

	public void setApellidoPaterno(String apellidoPaterno) {
		this.apellidoPaterno = apellidoPaterno;
	}

	public String getApellidoMaterno() {
		return apellidoMaterno;
	}

	public void setApellidoMaterno(String apellidoMaterno) {
		this.apellidoMaterno = apellidoMaterno;
	}

	public String getContrasenna() {
		return contrasenna;
	}

	public void setContrasenna(String contrasenna) {
		this.contrasenna = contrasenna;
	}

	public String getContrasennaFirebird() {
		return contrasennaFirebird;
	}

	public void setContrasennaFirebird(String contrasennaFirebird) {
		this.contrasennaFirebird = contrasennaFirebird;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getUsuarioFirebird() {
		return usuarioFirebird;
	}

	public void setUsuarioFirebird(String usuarioFirebird) {
		this.usuarioFirebird = usuarioFirebird;
	}

	public String getPuerto() {
		return puerto;
	}

	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}
}
