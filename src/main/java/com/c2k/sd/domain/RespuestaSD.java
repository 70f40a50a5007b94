/*
 * Holds a service reply as response text plus an ErrorSD with a flag and message; error starts as
 * a fresh ErrorSD, so getError() is non-null until setError(null) is called.
 */
package com.c2k.sd.domain;

/**
 * Respuesta del servicio SD: el texto de respuesta o el error con su mensaje.
 */
public class RespuestaSD {

	private String respuesta;
	/**
	 * A new ErrorSD starts with error false and mensajeError null, so a reply with no error set
	 * reads as success.
	 */
	private ErrorSD error = new ErrorSD();

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}

	public ErrorSD getError() {
		return error;
	}

	public void setError(ErrorSD error) {
		this.error = error;
	}

	public static class ErrorSD {
		/**
		 * Defaults to false; only setError(true) marks the reply as failed.
		 */
		private boolean error;
		private String mensajeError;

		public boolean isError() {
			return error;
		}

		public void setError(boolean error) {
			this.error = error;
		}

		public String getMensajeError() {
			return mensajeError;
		}

		public void setMensajeError(String mensajeError) {
			this.mensajeError = mensajeError;
		}
	}
}
