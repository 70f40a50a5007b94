/*
 * Carries the parameters of a download request. The constructor turns the idct text into an int,
 * and verificaDatos requires equipo, usuario, password, path and nombreServidor to be present and
 * non-empty, checked in that order. paginado, BytesSize and idct are passed through without
 * checks.
 */
package com.c2k.utilidades;

import com.c2k.exceptiones.ExceptionControlada;

public class DataDescargar {
	private String usuario;
	private String password;
	private String equipo;
	private String nombreServidor;
	private String path;
	private String paginado;
	private String BytesSize;
	private int idct;
	
	public DataDescargar(String usuario, String password, String equipo, String nombreServidor, String path, String paginado, String BytesSize, String idct) {
		this.usuario = usuario;
		this.password = password;
		this.equipo = equipo;
		this.nombreServidor = nombreServidor;
		this.path = path;
		this.paginado = paginado;
		this.BytesSize = BytesSize;
		// idct stays 0 when the text is null or empty. Text that is not a whole number, such as
		// "12a", makes Integer.parseInt throw NumberFormatException out of the constructor.
		if(idct != null && !idct.isEmpty()){
			this.idct = Integer.parseInt(idct);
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

	public String getEquipo() {
		return equipo;
	}

	public void setEquipo(String equipo) {
		this.equipo = equipo;
	}

	public String getNombreServidor() {
		return nombreServidor;
	}

	public void setNombreServidor(String nombreServidor) {
		this.nombreServidor = nombreServidor;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPaginado() {
		return paginado;
	}

	public void setPaginado(String paginado) {
		this.paginado = paginado;
	}

	public String getBytesSize() {
		return BytesSize;
	}

	public void setBytesSize(String bytesSize) {
		BytesSize = bytesSize;
	}

	public int getIdct() {
		return idct;
	}

	public void setIdct(int idct) {
		this.idct = idct;
	}

	public void verificaDatos() throws ExceptionControlada
	{
		// Validando datos obligatorios
		if( this.getEquipo()!=null ){
			if(this.getEquipo().isEmpty()){
				throw new ExceptionControlada(21, "El parametro 'Equipo' esta vacio" );
			}else if( this.getUsuario()!=null ){
				if(this.getUsuario().isEmpty()){
					throw new ExceptionControlada(23, "El parametro 'usuario' esta vacio" );
				}else if( this.getPassword()!=null ){
					if(this.getPassword().isEmpty()){
						throw new ExceptionControlada(24, "El parametro esta vacio." );
					}else if( this.getPath()!=null ){
						if(this.getPath().isEmpty()){
							throw new ExceptionControlada(25, "El parametro 'Path' esta vacio" );
						}else if( this.getNombreServidor()!=null ){
							if(this.getNombreServidor().isEmpty()){
								throw new ExceptionControlada(25, "El parametro 'NombreServidor' esta vacio" );
							}
						}else{
							throw new ExceptionControlada(25, "El parametro 'NombreServidor' es nulo" );
						}
					}else{
						throw new ExceptionControlada(25, "El parametro 'Path' es nulo" );
					}
				}else{
					throw new ExceptionControlada(24, "El parametro es nulo." );
				}
			}else{
				throw new ExceptionControlada(23, "El parametro 'usuario' es nulo" );
			}
		}else{
			throw new ExceptionControlada(21, "El parametro 'Equipo' es nulo" );
		}
	}

	/**
	 * The output includes the password value as given and leaves out idct.
	 */
	@Override
	public String toString() {
		return "DataDescargar [usuario=" + usuario + ", password=" + password
				+ ", equipo=" + equipo + ", nombreServidor=" + nombreServidor
				+ ", path=" + path + ", paginado=" + paginado + ", BytesSize=" + BytesSize + "]";
	}
    
}
