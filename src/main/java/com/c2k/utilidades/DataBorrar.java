package com.c2k.utilidades;

/**
 * Parametros para borrar respaldos; xml es un Respaldos2000 con la lista de carpetas y archivos a borrar.
 */
public class DataBorrar {
	private String usuario;
	private String password;
	private String equipo;
	private String nombreServidor;
	private String xml;

	public DataBorrar(String usuario, String password, String equipo, String nombreServidor, String xml) {
		this.usuario = usuario;
		this.password = password;
		this.equipo = equipo;
		this.nombreServidor = nombreServidor;
		this.xml = xml;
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

	public String getXml() {
		return xml;
	}
}
