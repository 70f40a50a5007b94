/*
 * Lets callers swap repository implementations behind one contract: keys are set, the service is
 * created, then folders are made, files uploaded, downloaded or listed, with failures reported as
 * C2kServerException.
 */
package com.c2k.serviciosInternet;

import com.c2k.excepciones.C2kServerException;

import java.util.List;

/**
 * An internet file repository (Dropbox, ...). setLlavesServicioInternet must be called before the
 * other operations.
 */
public interface RepositorioInternet {

	void setLlavesServicioInternet(LlavesRepositorioInternet llaves);

	void crearServicio();

	void pedirLlaves(String codigo) throws C2kServerException;

	String crearCarpeta(String nombre, String descripcion, String carpetaPadreId) throws C2kServerException;

	void subirArchivo(ArchivoRepositorioInternet archivo, String rutaLocal) throws C2kServerException;

	/**
	 * The remote file is found by folder id plus its name inside that folder, and stored under
	 * nombreArchivoLocal.
	 */
	void descargarArchivo(String nombreArchivoLocal, String carpetaId, String nombreArchivoCarpeta) throws C2kServerException;

	/**
	 * Takes no folder argument, so what it lists is decided by the implementation.
	 */
	List<String> listarArchivos() throws C2kServerException;
}
