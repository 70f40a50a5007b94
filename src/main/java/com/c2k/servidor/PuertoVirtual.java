/*
 * A fixed port number paired with a busy flag that starts false.
 */
package com.c2k.servidor;

public class PuertoVirtual {
	private int miPuerto;
	private boolean ocupado;

	public PuertoVirtual(int miPuerto) {
		this.miPuerto = miPuerto;
	}

	public int getMiPuerto() {
		return miPuerto;
	}

	public boolean isOcupado() {
		return ocupado;
	}

	public void setOcupado(boolean ocupado) {
		this.ocupado = ocupado;
	}
}
