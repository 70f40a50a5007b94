/*
 * Immutable set of listing parameters, fixed in the constructor and read through getters only.
 */
package com.c2k.utilidades;

/**
 * Parametros para listar respaldos. idct se convierte del texto y queda en 0 si viene vacio.
 */
public class DataListar {
	private String usuario;
	private String password;
	private String equipo;
	private String nombreServidor;
	private String path;
	private int idct;

	public DataListar(String usuario, String password, String equipo, String nombreServidor, String path, String idct) {
		this.usuario = usuario;
		this.password = password;
		this.equipo = equipo;
		this.nombreServidor = nombreServidor;
		this.path = path;
		// Null or "" leaves idct at 0; "12" gives 12; text like "a1", " 5" or a value beyond int
		// range makes parseInt throw NumberFormatException out of the constructor.
		if (idct != null && !idct.isEmpty()) {
			this.idct = Integer.parseInt(idct);
		}
	}

	public String getUsuario() {
		return usuario;
	}

	public String getPassword() {
		return password;
	}

	public String getEquipo() {
		return equipo;
	}

	public String getNombreServidor() {
		return nombreServidor;
	}

	public String getPath() {
		return path;
	}

	public int getIdct() {
		return idct;
	}
}
