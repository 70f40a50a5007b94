package com.c2k.utilidades;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Respuesta del servicio de respaldos con el id del documento (contrato) a usar.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"idDoc"
})
@XmlRootElement(name = "ObjectResponse")
public class ObjectResponse {

	// An Integer, so a missing IdDoc element unmarshals to null rather than 0; check before
	// unboxing.
	@XmlElement(name = "IdDoc")
	protected Integer idDoc;

	public Integer getIdDoc() {
		return idDoc;
	}

	public void setIdDoc(Integer value) {
		this.idDoc = value;
	}
}
