/*
 * A mutable bean that pairs one column name with its type and size in the original table and in
 * the new one. The cambio flag starts false and changes only through setCambio. Nothing here
 * compares the two types or sizes, so the code that builds the object must set cambio itself.
 */
package com.c2k.creacionBD;

/**
 * Columna que pasa de la tabla original a la nueva, con su tipo y tamaño en cada una.
 */
public class ColumnaActualizada {
	private String nombre;
	private String tipoOriginal;
	private String tipoDestino;
	private int tamannoOriginal;
	private int tamannoDestino;
	/**
	 * Defaults to false. No method in this class derives it from the tipo or tamanno fields.
	 */
	private boolean cambio = false;

	public ColumnaActualizada() {
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTipoOriginal() {
		return tipoOriginal;
	}

	public void setTipoOriginal(String tipoOriginal) {
		this.tipoOriginal = tipoOriginal;
	}

	public String getTipoDestino() {
		return tipoDestino;
	}

	public void setTipoDestino(String tipoDestino) {
		this.tipoDestino = tipoDestino;
	}

	public int getTamannoOriginal() {
		return tamannoOriginal;
	}

	public void setTamannoOriginal(int tamannoOriginal) {
		this.tamannoOriginal = tamannoOriginal;
	}

	public int getTamannoDestino() {
		return tamannoDestino;
	}

	public void setTamannoDestino(int tamannoDestino) {
		this.tamannoDestino = tamannoDestino;
	}

	public boolean isCambio() {
		return cambio;
	}

	public void setCambio(boolean cambio) {
		this.cambio = cambio;
	}
}
