/*
 * A mutable bean for a stored procedure: its name, body text, and ordered lists of input and
 * output parameters. Campo.equals looks only at name and type, so comparing two parameter lists
 * with equals ignores sizes and decimals.
 */
package com.c2k.objetosBaseDatos;

import java.util.ArrayList;
import java.util.List;

/**
 * Procedimiento almacenado: nombre, parámetros de entrada y salida, y cuerpo.
 */
public class Procedimiento {
	private String nombre;
	private String cuerpo;
	/**
	 * Both lists start empty rather than null. The setters keep the caller's list as given, not a
	 * copy.
	 */
	private List<Campo> parametrosin = new ArrayList<Campo>();
	private List<Campo> parametrosout = new ArrayList<Campo>();

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getCuerpo() {
		return cuerpo;
	}

	public void setCuerpo(String cuerpo) {
		this.cuerpo = cuerpo;
	}

	public List<Campo> getParametrosin() {
		return parametrosin;
	}

	public void setParametrosin(List<Campo> parametrosin) {
		this.parametrosin = parametrosin;
	}

	public List<Campo> getParametrosout() {
		return parametrosout;
	}

	public void setParametrosout(List<Campo> parametrosout) {
		this.parametrosout = parametrosout;
	}
}
