/*
 * Exception for a company's backup failure whose message is fixed at construction. It is logged at
 * ERROR level when Constantes.BITACORA_CRITICA is set.
 */
package com.c2k.excepciones;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;

public class RespaldoException extends Exception {

	private static final long serialVersionUID = 1L;
	String nombreEmpresa;
	String referencia;
	String mensaje;

	public RespaldoException(String nombreEmpresa, String referencia, String mensaje) {
		this.nombreEmpresa = nombreEmpresa;
		this.referencia = referencia;
		this.mensaje = mensaje;
		escribirBitacora();
	}

	public RespaldoException(String nombreEmpresa, String referencia, int numExcepcion, String procesoGeneral,
			String procesoEspecifico, String mensaje) {
		this.nombreEmpresa = nombreEmpresa;
		this.referencia = referencia;
		// Uses the same "code; general; specific; message" layout as C2kServerException, so 5,
		// "A", "B", "m" gives "5; A; B; m".
		this.mensaje = numExcepcion + "; " + procesoGeneral + "; " + procesoEspecifico + "; " + mensaje;
		escribirBitacora();
	}

	@Override
	public String getMessage() {
		return mensaje;
	}

	public void escribirBitacora() {
		if (Constantes.BITACORA_CRITICA) {
			LoggerPrincipal.registrarInfo(RespaldoException.class, LoggerPrincipal.TipoLog.ERROR, mensaje);
		}
	}
}
