/*
 * Holds credentials and lookup data for a password query. validarDatos checks only the user and
 * password lengths, leaving supervisor, rfcReceptor, contrasenaCambiar and email unchecked.
 * contrasenaCambiar and email are not set by the constructor and start as null.
 */
package com.c2k.utilidades;

import com.c2k.exceptiones.ExceptionControlada;

public class DataConsultaPasswords {
	
	private String usuario;
	private String password;
	private boolean supervisor;
	private String rfcReceptor;
	private String contrasenaCambiar;
	private String email;
	
	public DataConsultaPasswords(String usuario, String password, boolean supervisor,String rfcReceptor) {
		this.supervisor = supervisor;
		this.usuario = usuario;
		this.password = password;
		this.rfcReceptor = rfcReceptor;
	}
	
	/**
	 * Validar los datos basicos, lanza una excepcion de tipo ExceptionControlada.
	 * @throws ExceptionControlada - Parámetros invalidos para accesar a la base de datos.
	 */
	public void validarDatos() throws ExceptionControlada{

		if( this.getUsuario()!=null ){
			// Accepted user lengths are 1 to 19; a 20-character user already fails with code 23.
			if( this.getUsuario().isEmpty() || this.getUsuario().length() >= 20){
				throw new ExceptionControlada(23, "El largo del parametro 'usuario' es incorrecto porque tiene: " + this.getUsuario().length() + " caracteres.");
			}else if( this.getPassword()!=null ){
				// Together with the check below, accepted password lengths are 2 to 9. For
				// example, 10 characters fail here, and 1 character fails in the next branch. Both
				// failures report code 24.
				if( this.getPassword().isEmpty() || this.getPassword().length() >= 10){
					throw new ExceptionControlada(24, "El largo del parametro 'password' es incorrecto porque tiene: " + this.getPassword().length() + " caracteres.");
				} else if( this.getPassword().length() == 1){
					throw new ExceptionControlada(24, "El largo del 'password' es incorrecto es incorrecto porque tiene: " + this.getPassword().length() + " caracteres.");
				}
				
			}else{
				// The null password and the null user cases report the same codes as the length
				// failures, 24 and 23, so the code alone does not tell null from bad length.
				throw new ExceptionControlada(24, "El parametro 'password' esta vacio" );
			}
		}else{
			throw new ExceptionControlada(23, "El parametro 'usuario' esta vacio" );
		}
			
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
	
	public boolean isSupervisor() {
		return supervisor;
	}

	public void setSupervisor(boolean supervisor) {
		this.supervisor = supervisor;
	}

	public String getRfcReceptor() {
		return rfcReceptor;
	}
	public void setRfcReceptor(String rfcReceptor) {
		this.rfcReceptor = rfcReceptor;
	}

	public String getContrasenaCambiar() {
		return contrasenaCambiar;
	}

	public void setContrasenaCambiar(String contrasenaCambiar) {
		this.contrasenaCambiar = contrasenaCambiar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
