package com.c2k.utilidades;

/**
 * Parametros para borrar respaldos; xml es un Respaldos2000 con la lista de carpetas y archivos a borrar.
 */
public class DataBorrar {
	private String nombreServidor;
	private String xml;

	/**
	 * Both values are stored as given; the xml text is not parsed or checked here.
	 */
	public DataBorrar(String nombreServidor, String xml) {
		this.nombreServidor = nombreServidor;
		this.xml = xml;
	}

	public String getNombreServidor() {
		return nombreServidor;
	}

	public String getXml() {
		return xml;
	}
}
