/*
 * A mutable bean for one table index: its name, the owning table, a unique flag, and either an
 * ordered list of column names or an expression for a computed index.
 */
package com.c2k.objetosBaseDatos;

import java.util.ArrayList;
import java.util.List;

/**
 * Indice de una tabla: campos en orden, o expresión para un índice calculado.
 */
public class Indice {
	private String nombre;
	private String tabla;
	private String expresion;
	private boolean unico;
	/**
	 * Starts as an empty list, never null by default. setCampos stores the caller's list itself,
	 * so later changes to that list show here.
	 */
	private List<String> campos = new ArrayList<String>();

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

	public String getExpresion() {
		return expresion;
	}

	public void setExpresion(String expresion) {
		this.expresion = expresion;
	}

	public boolean isUnico() {
		return unico;
	}

	public void setUnico(boolean unico) {
		this.unico = unico;
	}

	public List<String> getCampos() {
		return campos;
	}

	public void setCampos(List<String> campos) {
		this.campos = campos;
	}
}
