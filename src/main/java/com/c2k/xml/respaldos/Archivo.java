/*
 * JAXB binding of one file entry in the backup listing, read and written through its fields; every
 * value is an XML attribute and absent attributes leave their field null.
 */
package com.c2k.xml.respaldos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Archivo de respaldo de la lista; todos sus datos van como atributos.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Archivo")
public class Archivo {

	@XmlAttribute(name = "Nombre")
	protected String nombre;
	@XmlAttribute(name = "FechaHora")
	protected String fechaHora;
	/**
	 * Size is kept as text, as it appears in the attribute, not as a number.
	 */
	@XmlAttribute(name = "LargoBytes")
	protected String largoBytes;
	@XmlAttribute(name = "TipoRespaldo")
	protected String tipoRespaldo;
	/**
	 * Integer rather than int, so a missing Indice stays null instead of becoming 0.
	 */
	@XmlAttribute(name = "Indice")
	protected Integer indice;
	@XmlAttribute(name = "Borrado")
	protected Boolean borrado;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String value) {
		this.nombre = value;
	}

	public String getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(String value) {
		this.fechaHora = value;
	}

	public String getLargoBytes() {
		return largoBytes;
	}

	public void setLargoBytes(String value) {
		this.largoBytes = value;
	}

	public String getTipoRespaldo() {
		return tipoRespaldo;
	}

	public void setTipoRespaldo(String value) {
		this.tipoRespaldo = value;
	}

	public Integer getIndice() {
		return indice;
	}

	public void setIndice(Integer value) {
		this.indice = value;
	}

	/**
	 * A missing Borrado attribute, null here, counts as not deleted, so callers get false instead
	 * of a NullPointerException.
	 */
	public boolean isBorrado() {
		if (borrado == null) {
			return false;
		}
		return borrado;
	}

	/**
	 * Passing null removes the attribute when written, since JAXB omits null attributes.
	 */
	public void setBorrado(Boolean value) {
		this.borrado = value;
	}
}
