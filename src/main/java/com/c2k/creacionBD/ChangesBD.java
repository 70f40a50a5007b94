package com.c2k.creacionBD;

import java.util.Date;

/**
 * Un renglón de la tabla CHANGES: tipo de cambio (I, U, D), tabla, campo llave y su valor, y fecha.
 * baseOD dice de qué base se leyó: "O" origen o "D" destino.
 */
public class ChangesBD {
	private String tipo;
	private String atributo;
	private String valorAtributo;
	private String tabla;
	/**
	 * Null when FECHAMOV was null in the row read by ListaCambios.
	 */
	private Date fechaCambio;
	/**
	 * ListaCambios gives every row from one regresaLista call the same value, so rows read from
	 * both bases can still be told apart.
	 */
	private String baseOD;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getAtributo() {
		return atributo;
	}

	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}

	public String getValorAtributo() {
		return valorAtributo;
	}

	public void setValorAtributo(String valorAtributo) {
		this.valorAtributo = valorAtributo;
	}

	public String getTabla() {
		return tabla;
	}

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	public Date getFechaCambio() {
		return fechaCambio;
	}

	public void setFechaCambio(Date fechaCambio) {
		this.fechaCambio = fechaCambio;
	}

	public String getBaseOD() {
		return baseOD;
	}

	public void setBaseOD(String baseOD) {
		this.baseOD = baseOD;
	}
}
