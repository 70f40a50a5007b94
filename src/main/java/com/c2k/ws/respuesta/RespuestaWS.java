/*
 * Maps the service's JSON reply onto two nested holders, ErrorWS with flag, number and message,
 * and Respuesta with the reply text.
 */
package com.c2k.ws.respuesta;

/**
 * Respuesta JSON de ServiciosAdministrados:
 * {"ERROR":{"error":false,"noError":0,"mensaje":""},"RESPUESTA":{"respuesta":"..."}}.
 */
public class RespuestaWS {

	/**
	 * Field and accessor names keep the upper-case keys ERROR and RESPUESTA; under java.beans
	 * naming a name whose first two letters are capitals is not decapitalized, so the property
	 * names match the keys.
	 */
	private ErrorWS ERROR;
	/**
	 * Both stay null until set, or when the JSON lacks the key.
	 */
	private Respuesta RESPUESTA;

	public ErrorWS getERROR() {
		return ERROR;
	}

	public void setERROR(ErrorWS error) {
		this.ERROR = error;
	}

	public Respuesta getRESPUESTA() {
		return RESPUESTA;
	}

	public void setRESPUESTA(Respuesta respuesta) {
		this.RESPUESTA = respuesta;
	}

	public static class ErrorWS {
		private boolean error;
		/**
		 * Defaults to 0 when the number is not given.
		 */
		private int noError;
		private String mensaje;

		public boolean isError() {
			return error;
		}

		public void setError(boolean error) {
			this.error = error;
		}

		public int getNoError() {
			return noError;
		}

		public void setNoError(int noError) {
			this.noError = noError;
		}

		public String getMensaje() {
			return mensaje;
		}

		public void setMensaje(String mensaje) {
			this.mensaje = mensaje;
		}
	}

	public static class Respuesta {
		private String respuesta;

		public String getRespuesta() {
			return respuesta;
		}

		public void setRespuesta(String respuesta) {
			this.respuesta = respuesta;
		}
	}
}
