/*
 * JAXB binding of a folder node in the backup listing; each Carpeta may hold Archivo entries and
 * nested Carpeta nodes, forming a tree of any depth. Names, company, reference, the two aliases,
 * ejercicio and the deleted flag are attributes. The propOrder writes all Archivo children before
 * nested Carpeta children, the reverse of the order Respaldos2000.Respuesta.Lista uses.
 */
package com.c2k.xml.respaldos;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carpeta de la lista de respaldos; puede contener carpetas y archivos. Los datos van como atributos.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Carpeta", propOrder = {
	"archivo",
	"carpeta"
})
public class Carpeta {

	// No setter for either list; JAXB fills the fields directly through field access, and code
	// adds entries through the getters.
	@XmlElement(name = "Archivo")
	protected List<Archivo> archivo;
	@XmlElement(name = "Carpeta")
	protected List<Carpeta> carpeta;
	@XmlAttribute(name = "Nombre")
	protected String nombre;
	@XmlAttribute(name = "Empresa")
	protected String empresa;
	@XmlAttribute(name = "Referencia")
	protected String referencia;
	@XmlAttribute(name = "Aliasbd0")
	protected String aliasbd0;
	@XmlAttribute(name = "Aliasbd1")
	protected String aliasbd1;
	// Integer so an absent Ejercicio stays null rather than 0.
	@XmlAttribute(name = "Ejercicio")
	protected Integer ejercicio;
	@XmlAttribute(name = "Borrado")
	protected Boolean borrado;

	// Created on first call and returned live, so callers add or remove items on it directly; it
	// is never null after a call, and an empty list writes no Archivo elements.
	public List<Archivo> getArchivo() {
		if (archivo == null) {
			archivo = new ArrayList<Archivo>();
		}
		return this.archivo;
	}

	// Same lazy, live list as getArchivo, holding child folders.
	public List<Carpeta> getCarpeta() {
		if (carpeta == null) {
			carpeta = new ArrayList<Carpeta>();
		}
		return this.carpeta;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String value) {
		this.nombre = value;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String value) {
		this.empresa = value;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String value) {
		this.referencia = value;
	}

	public String getAliasbd0() {
		return aliasbd0;
	}

	public void setAliasbd0(String value) {
		this.aliasbd0 = value;
	}

	public String getAliasbd1() {
		return aliasbd1;
	}

	public void setAliasbd1(String value) {
		this.aliasbd1 = value;
	}

	public Integer getEjercicio() {
		return ejercicio;
	}

	public void setEjercicio(Integer value) {
		this.ejercicio = value;
	}

	// An absent Borrado reads as false.
	public boolean isBorrado() {
		if (borrado == null) {
			return false;
		}
		return borrado;
	}

	public void setBorrado(Boolean value) {
		this.borrado = value;
	}
}
