/*
 * Holds the data for a request to stamp a pre-CFDI. verificaDatos checks the pre-CFDI text, user,
 * password and clvC2k in that order and throws ExceptionControlada at the first failure. pac,
 * version and test are carried without checks. The no-argument constructor leaves every field null
 * and test false until the setters fill them.
 */
package com.c2k.utilidades;

import com.c2k.exceptiones.ExceptionControlada;

public class DataTimbraCFDI {
	
	String preCfdi;
	String usuario;
	String password;
	String pac;
	String clvC2k;
	String version;
	boolean test;
	
	public DataTimbraCFDI() {}

	public DataTimbraCFDI(String preCfdi, String usuario, String password, String pac,String clvC2k, String version, boolean test) {
		this.preCfdi = preCfdi;
		this.usuario = usuario;
		this.password = password;
		this.pac = pac;
		this.clvC2k = clvC2k;
		this.version = version;
		this.test = test;
	}
	
	public void verificaDatos() throws ExceptionControlada
	{
		// Validando datos obligatorios
		if( this.getPreCfdi()!=null ){
			if(this.getPreCfdi().isEmpty()){
				throw new ExceptionControlada(21, "El parametro 'precfdi' esta vacio" );
			}else if( this.getPreCfdi().length() < 20 ){
				throw new ExceptionControlada(21, "El parametro 'precfdi' esta muy corto menos de 20 letras" );
			}else if( this.getUsuario()!=null ){
				// As in the cancellation data, the user must be exactly 10 characters and the
				// password exactly 9; other lengths fall to codes 23 and 24 respectively.
				if( !this.getUsuario().isEmpty() && this.getUsuario().length() == 10){
					if( this.getPassword()!=null ){
						if( !this.getPassword().isEmpty() && this.getPassword().length() == 9){
							// clvC2k is the last check; if it is non-null and non-empty, the
							// method returns normally.
							if( this.getClvC2k()!=null ){
								if( this.getClvC2k().isEmpty()){
									throw new ExceptionControlada(25, "El parametro 'clvC2k' esta vacio" );
								}

							}else{
								throw new ExceptionControlada(25, "El parametro 'clvC2k' es nulo" );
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
			throw new ExceptionControlada(21, "El parametro 'precfdi' es nulo" );
		}
	}

	public String getPreCfdi() {
		return preCfdi;
	}

	public void setPreCfdi(String preCfdi) {
		this.preCfdi = preCfdi;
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

	public String getPac() {
		return pac;
	}

	public void setPac(String pac) {
		this.pac = pac;
	}

	public String getClvC2k() {
		return clvC2k;
	}

	public void setClvC2k(String clvC2k) {
		this.clvC2k = clvC2k;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}
	
}
