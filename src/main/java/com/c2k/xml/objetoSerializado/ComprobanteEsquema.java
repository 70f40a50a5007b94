package com.c2k.xml.objetoSerializado;

import com.c2k.timbreDigital.TimbreFiscalDigital;

import mx.gob.sat.cfd._3.Comprobante;

/**
 * A Comprobante together with the schemaLocation written on its root and its timbre, if any.
 */
public class ComprobanteEsquema {

	private Comprobante comprobante;
	/**
	 * The schemaLocation text is kept beside the Comprobante rather than inside it.
	 */
	private String esquema;
	/**
	 * Null when the comprobante carries no timbre.
	 */
	private TimbreFiscalDigital timbre;

	public Comprobante getComprobante() {
		return comprobante;
	}

	public void setComprobante(Comprobante comprobante) {
		this.comprobante = comprobante;
	}

	public String getEsquema() {
		return esquema;
	}

	public void setEsquema(String esquema) {
		this.esquema = esquema;
	}

	public TimbreFiscalDigital getTimbre() {
		return timbre;
	}

	public void setTimbre(TimbreFiscalDigital timbre) {
		this.timbre = timbre;
	}
}
