package com.c2k.objetos;

import com.c2k.conexion.DatosConexionDB;

/**
 * Datos de la migración de una base de Firebird 2.5 a 3.0: alias, respaldo fbk generado,
 * archivo fdb restaurado y datos de conexión.
 */
public class MigracionBD {
	private String aliasBD;
	private String archivoFbk;
	/**
	 * Both file fields are plain strings. Nothing here checks that they exist or that they match
	 * aliasBD.
	 */
	private String archivoFdb;
	/**
	 * The connection data is kept by reference.
	 */
	private DatosConexionDB datosConexion;

	public String getAliasBD() {
		return aliasBD;
	}

	public void setAliasBD(String aliasBD) {
		this.aliasBD = aliasBD;
	}

	public String getArchivoFbk() {
		return archivoFbk;
	}

	public void setArchivoFbk(String archivoFbk) {
		this.archivoFbk = archivoFbk;
	}

	public String getArchivoFdb() {
		return archivoFdb;
	}

	public void setArchivoFdb(String archivoFdb) {
		this.archivoFdb = archivoFdb;
	}

	public DatosConexionDB getDatosConexion() {
		return datosConexion;
	}

	public void setDatosConexion(DatosConexionDB datosConexion) {
		this.datosConexion = datosConexion;
	}
}
