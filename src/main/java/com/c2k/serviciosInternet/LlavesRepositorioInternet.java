package com.c2k.serviciosInternet;

/**
 * Keys of an internet repository account: the application's id and secret, and the access token
 * obtained with them.
 */
public class LlavesRepositorioInternet {

	private String clienteId;
	private String clienteSecret;
	/**
	 * Starts null and is filled once obtained, so one object carries both the credentials and the
	 * token.
	 */
	private String token;

	public String getClienteId() {
		return clienteId;
	}

	public void setClienteId(String clienteId) {
		this.clienteId = clienteId;
	}

	public String getClienteSecret() {
		return clienteSecret;
	}

	public void setClienteSecret(String clienteSecret) {
		this.clienteSecret = clienteSecret;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
