/*
 * Holds the data for a CFDI cancellation request and checks it before use. validarDatos checks the
 * fields in a fixed order (cancellation signature, sender RFC, user, password, uuid) and throws
 * ExceptionControlada at the first one that fails, with a numeric code for that field; if it
 * returns normally, every checked field passed.
 */
package com.c2k.utilidades;

import com.c2k.exceptiones.ExceptionControlada;

public class DataCancelaCFDI {
	private String uuid;
	private String usuario;
	private String password;
	private String rfcEmisor;
	private String cancelacionSignature;
	/**
	 * Package-private, as is autoFact, so classes in com.c2k.utilidades can read and write them
	 * without the accessors.
	 */
	boolean test;
	/**
	 * The constructor does not set this flag, so it stays false unless setAutoFact is called.
	 */
	boolean autoFact = false;
	
	public DataCancelaCFDI(String uuid, String usuario, String password,String rfcEmisor,String cancelacionSignature, boolean test) {
		this.uuid = uuid;
		this.usuario = usuario;
		this.password = password;
		this.rfcEmisor = rfcEmisor;
		this.cancelacionSignature = cancelacionSignature;
		this.test = test;
	}
	
	/**
	 * The order of checks decides which error is reported: with a null signature and a null user,
	 * the caller gets code 21, not 23.
	 */
	public void validarDatos() throws ExceptionControlada
	{		
		if( this.getCancelacionSignature()!=null ){
			if(this.getCancelacionSignature().isEmpty()){
				throw new ExceptionControlada(27, "El parametro 'cancelacionSignature' esta vacio" );
			}else if(this.getRfcEmisor() != null && ( this.getRfcEmisor().isEmpty() || this.getRfcEmisor().length() > 20 ) ){
				throw new ExceptionControlada(29, "El largo del parametro 'RFC Emisor' es incorrecto por que tiene: " + this.getRfcEmisor().length() + " caracteres.");
			}else if( this.getUsuario()!=null ){
				// The user must be exactly 10 characters; an empty or 9-character value falls to
				// code 23 with its length in the message.
				if( !this.getUsuario().isEmpty() && this.getUsuario().length() == 10){
					if( this.getPassword()!=null ){
						// The password must be exactly 9 characters; any other length, including
						// 0, goes to one of the two code 24 branches below.
						if( !this.getPassword().isEmpty() && this.getPassword().length() == 9){
							if( this.getUuid()!=null ){
								if(this.getUuid().isEmpty()){
									throw new ExceptionControlada(28, "El parametro 'uuid' esta vacio" );
								}
							}else{
								throw new ExceptionControlada(28, "El parametro 'uuid' esta vacio" );
							}
						} else if ( this.getPassword().length()  <=  3){
							throw new ExceptionControlada(24, " ["+ this.getPassword().length() +"] caracteres, problemas en el descifrado del I.E.C.");
						} else {
							throw new ExceptionControlada(24, " [" + this.getPassword().length()+ "] caracteres." );
						}
					}else{
						throw new ExceptionControlada(24, "El parametro llego vacio." );
					}
				}else{
					throw new ExceptionControlada(23, "El largo del parametro 'usuario' es incorrecto por que tiene: " + this.getUsuario().length() + " caracteres.");
				}
			}else{
				throw new ExceptionControlada(23, "El parametro 'usuario' es nulo" );
			}
		}else{
			throw new ExceptionControlada(21, "El parametro 'cancelacionSignature' esta vacio" );
		}
	}
	public String getCancelacionSignature() {
		return cancelacionSignature;
	}

	public void setCancelacionSignature(String cancelacionSignature) {
		this.cancelacionSignature = cancelacionSignature;
	}

	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getUsuario() {
		return usuario;
	}
	
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}

	public String getRfcEmisor() {
		return rfcEmisor;
	}

	public void setRfcEmisor(String rfcEmisor) {
		this.rfcEmisor = rfcEmisor;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public boolean isAutoFact() {
		return autoFact;
	}

	public void setAutoFact(boolean autoFact) {
		this.autoFact = autoFact;
	}
}
