/*
 * Carries a backup being published: credentials, machine, server, path, name, info, type, the
 * backup bytes and paging text, fixed in the constructor; only bytesxLeer can change afterward.
 */
package com.c2k.utilidades;

/**
 * Datos de un respaldo que se publica: quien lo pide, donde esta el archivo y como se pagina.
 */
public class DataRespaldos {
	private String usuario;
	private String password;
	private String equipo;
	private String nombreServidor;
	private String path;
	private String nombreRespaldo;
	private String info;
	private String tipoRespaldo;
	/**
	 * The caller's array is stored as the same reference, not copied, so changing that array later
	 * changes what getRespaldo returns.
	 */
	private byte[] respaldo;
	/**
	 * Paging and date stay as text; nothing here parses or checks their format.
	 */
	private String paginado;
	private String fechaActual;
	/**
	 * Not set by the constructor, so it reads 0 until setBytesxLeer is called.
	 */
	private int bytesxLeer;

	public DataRespaldos(String usuario, String password, String equipo, String nombreServidor, String path,
			String nombreRespaldo, String info, String tipoRespaldo, byte[] respaldo, String paginado, String fechaActual) {
		this.usuario = usuario;
		this.password = password;
		this.equipo = equipo;
		this.nombreServidor = nombreServidor;
		this.path = path;
		this.nombreRespaldo = nombreRespaldo;
		this.info = info;
		this.tipoRespaldo = tipoRespaldo;
		this.respaldo = respaldo;
		this.paginado = paginado;
		this.fechaActual = fechaActual;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getPassword() {
		return password;
	}

	public String getEquipo() {
		return equipo;
	}

	public String getNombreServidor() {
		return nombreServidor;
	}

	public String getPath() {
		return path;
	}

	public String getNombreRespaldo() {
		return nombreRespaldo;
	}

	public String getInfo() {
		return info;
	}

	public String getTipoRespaldo() {
		return tipoRespaldo;
	}

	public byte[] getRespaldo() {
		return respaldo;
	}

	public String getPaginado() {
		return paginado;
	}

	public String getFechaActual() {
		return fechaActual;
	}

	public int getBytesxLeer() {
		return bytesxLeer;
	}

	public void setBytesxLeer(int bytesxLeer) {
		this.bytesxLeer = bytesxLeer;
	}

	/**
	 * Besides password, info, the respaldo bytes and bytesxLeer are also left out, so a large
	 * backup array is never printed by this method.
	 */
	@Override
	public String toString() {
		// password is left out so the string can be logged.
		return "DataRespaldos [usuario=" + usuario + ", equipo=" + equipo + ", nombreServidor=" + nombreServidor
				+ ", path=" + path + ", nombreRespaldo=" + nombreRespaldo + ", tipoRespaldo=" + tipoRespaldo
				+ ", paginado=" + paginado + ", fechaActual=" + fechaActual + "]";
	}
}
