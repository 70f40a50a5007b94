/*
 * A mutable description of a table column or a procedure parameter. It holds the name, type, size,
 * decimals, position, computed flag with its expression, not-null flag, domain and default. equals
 * and hashCode use only nombre and tipo, so two Campo objects with different sizes, decimals or
 * defaults compare equal. Lists and sets of Campo therefore match entries by name and type alone.
 */
package com.c2k.objetosBaseDatos;

/**
 * Columna de una tabla o parámetro de un procedimiento.
 */
public class Campo {
	private String nombre;
	private String tipo;
	private int tamanno;
	private int decimales;
	private int posicion;
	private boolean calculado;
	private boolean notNulo;
	private String calculo;
	private String dominio;
	private String valorDefault;

	public Campo() {
	}

	/**
	 * Leaves decimales and posicion at 0, notNulo false, and calculo, dominio and valorDefault
	 * null.
	 */
	public Campo(String nombre, String tipo, int tamanno, boolean calculado) {
		this.nombre = nombre;
		this.tipo = tipo;
		this.tamanno = tamanno;
		this.calculado = calculado;
	}

	/**
	 * Delegates to the four-argument constructor, then sets notNulo as well.
	 */
	public Campo(String nombre, String tipo, int tamanno, boolean calculado, boolean notNulo) {
		this(nombre, tipo, tamanno, calculado);
		this.notNulo = notNulo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public int getTamanno() {
		return tamanno;
	}

	public void setTamanno(int tamanno) {
		this.tamanno = tamanno;
	}

	public int getDecimales() {
		return decimales;
	}

	public void setDecimales(int decimales) {
		this.decimales = decimales;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public boolean isCalculado() {
		return calculado;
	}

	public void setCalculado(boolean calculado) {
		this.calculado = calculado;
	}

	public boolean isnotNulo() {
		return notNulo;
	}

	public void setnotNulo(boolean notNulo) {
		this.notNulo = notNulo;
	}

	public String getCalculo() {
		return calculo;
	}

	public void setCalculo(String calculo) {
		this.calculo = calculo;
	}

	public String getDominio() {
		return dominio;
	}

	public void setDominio(String dominio) {
		this.dominio = dominio;
	}

	public String getValorDefault() {
		return valorDefault;
	}

	public void setValorDefault(String valorDefault) {
		this.valorDefault = valorDefault;
	}

	/** Dos campos (o parámetros) son iguales si tienen el mismo nombre y el mismo tipo. */
	@Override
	public boolean equals(Object object) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(object instanceof Campo)) {
			return false;
		}
		Campo otro = (Campo) object;
		// A null-safe comparison: two null names, or two null types, count as equal.
		return (nombre == null ? otro.nombre == null : nombre.equals(otro.nombre))
				&& (tipo == null ? otro.tipo == null : tipo.equals(otro.tipo));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects hash alike. For example, a null
		// name and a null type give 0.
		return (nombre != null ? nombre.hashCode() : 0) * 31 + (tipo != null ? tipo.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "Campo[ nombre=" + nombre + ", tipo=" + tipo + " ]";
	}
}
