package com.c2k.objetosBaseDatos;

/**
 * Trigger de una tabla: evento con su estado (p. ej. "ACTIVE before insert"), posición y cuerpo.
 */
public class Trigger {
	private String nombre;
	private String tabla;
	private String evento;
	private String posicion;
	private String cuerpo;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTabla() {
		return tabla;
	}

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	public String getEvento() {
		return evento;
	}

	public void setEvento(String evento) {
		this.evento = evento;
	}

	public String getPosicion() {
		return posicion;
	}

	public void setPosicion(String posicion) {
		this.posicion = posicion;
	}

	public String getCuerpo() {
		return cuerpo;
	}

	public void setCuerpo(String cuerpo) {
		this.cuerpo = cuerpo;
	}
}
