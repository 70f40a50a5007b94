/*
 * Handles backup requests of the form "I|account;folder|entry|entry…" arriving over the socket.
 * enviar parses each entry from field 2 onward into a DocumentoRespaldo, and ClasificadorArchivos
 * splits the documents into accepted ones and rejection messages. Each accepted file then passes
 * through subirArchivo and is deleted locally. enviarZip instead receives one named file over the
 * socket and handles it the same way. Both return "1|" on success or "0|" followed by messages.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.archivos.ArchivoBasico;
import com.c2k.archivos.ClasificadorArchivos;
import com.c2k.archivos.DocumentoRespaldo;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CadenaRecibidaException;
import com.c2k.excepciones.RespaldoDocumentosException;
import com.c2k.herramientas.Herramientas;
import com.c2k.serviciosInternet.ArchivoRepositorioInternet;
import com.c2k.servidor.ESSocket;

import java.util.ArrayList;
import java.util.List;

public class SolicitudEnviarArchivos {

	/**
	 * Status prefixes: "1|" for success, "0|" for failure.
	 */
	private String ERROR = "0|";
	private String OK = "1|";

	public String enviar(String cadenaSolicitud, ESSocket socket) {
		// Strips a fixed substring from the request before printing it.
		System.out.println(cadenaSolicitud.replace("SafmJydP", ""));
		String status = OK;
		String[] parametros = cadenaSolicitud.split("\\|");

		// Validando el formato del mensaje
		if (parametros.length < 3) {
			status = ERROR;
			status = status + ("La cadena enviada es incorrecta");
			return status;
		}
		String tipoRespaldo = parametros[0];
		if (!tipoRespaldo.equals("I")) {
			status = ERROR;
			status = status + ("La cadena enviada es incorrecta");
			return status;
		}
		// "".split(";") yields one empty element, so only a field made entirely of semicolons
		// fails this check; an empty account id passes.
		String[] datosCuenta = parametros[1].split(";");
		if (datosCuenta.length < 1) {
			status = ERROR;
			status = status + ("La cadena enviada es incorrecta");
			return status;
		}
		String idCuenta = datosCuenta[0];
		String carpeta = "";
		if (datosCuenta.length > 1)
			carpeta = datosCuenta[1];

		ArrayList<DocumentoRespaldo> documentosEnviados = new ArrayList<DocumentoRespaldo>();
		// A single malformed entry rejects the whole request before any file is classified or
		// handled.
		for (int i = 2; i < parametros.length; i++) {
			String[] datosDocumento = parametros[i].split(";");
			DocumentoRespaldo doc;
			try {
				doc = new DocumentoRespaldo(datosDocumento);
			} catch (CadenaRecibidaException e) {
				status = ERROR;
				status = status + ("La cadena enviada es incorrecta");
				return status;
			}
			ArchivoBasico arch = new ArchivoBasico();
			arch.setRutaArchivo(doc.getParametro());
			doc.setArchivo(arch);
			documentosEnviados.add(doc);
		}

		List<String> listaArchivosMal = new ArrayList<String>();
		List<DocumentoRespaldo> documentosRecibidos = new ArrayList<DocumentoRespaldo>();
		ClasificadorArchivos clasificador = new ClasificadorArchivos();
		clasificador.separarArchivosRed(documentosEnviados);
		documentosRecibidos.addAll(clasificador.getArchivosMascara());
		listaArchivosMal.addAll(clasificador.getArchivosMal());
		System.out.println(listaArchivosMal);
		ManejoArchivos manArchivos = new ManejoArchivos();
		// Each failure adds a message rather than stopping the loop, and the finally deletes the
		// local file whether or not the step succeeded.
		for (int i = 0; i < documentosRecibidos.size(); i++) {
			try {
				System.out.println(documentosRecibidos.get(i).getArchivo().getNombreArchivo() + " "
						+ documentosRecibidos.get(i).getArchivo().getRutaArchivo());
				subirArchivo(carpeta, idCuenta, documentosRecibidos.get(i).getArchivo());
			} catch (C2kServerException e2) {
				listaArchivosMal.add(
						new RespaldoDocumentosException(e2, documentosRecibidos.get(i).getParametro()).getMessage());
			} finally {
				manArchivos.eliminarArchivoAbsoluta(documentosRecibidos.get(i).getArchivo().getRutaArchivo());
			}
		}
		String msgArchivosMal = "";
		// Example: failures "a" and "b" give "0|a||b||".
		if (listaArchivosMal.size() > 0) {
			for (String mensaje : listaArchivosMal) {
				msgArchivosMal = msgArchivosMal + mensaje + "||";
			}
			status = ERROR + msgArchivosMal;
		}
		return status;
	}

	/**
	 * Builds a repository descriptor with the folder, a fixed description and a title. The title
	 * drops only the last extension: "reporte.final.pdf" becomes "reporte.final_<datetime>.zip",
	 * and a name without a dot is kept whole.
	 */
	public void subirArchivo(String carpeta, String idCuenta, ArchivoBasico archivo) throws C2kServerException {

		ArchivoRepositorioInternet arcRep = new ArchivoRepositorioInternet();
		arcRep.setCarpeta(carpeta);
		arcRep.setDescripcion("Respaldo de documentos");
		String nombre = archivo.getNombreArchivo().lastIndexOf(".") < 0 ? archivo.getNombreArchivo()
				: archivo.getNombreArchivo().substring(0, archivo.getNombreArchivo().lastIndexOf("."));
		arcRep.setTitulo(nombre + "_" + Herramientas.getDateTime() + ".zip");

	}

	public String enviarZip(String cadenaSolicitud, ESSocket socket) {
		String status = OK;
		String[] parametros = cadenaSolicitud.split("\\|");
		System.out.println(cadenaSolicitud.replace("SafmJydP", ""));
		// Validando el formato del mensaje
		if (parametros.length < 3) {
			status = ERROR;
			status = status + ("La cadena enviada es incorrecta");
			return status;
		}
		String tipoRespaldo = parametros[0];
		if (!tipoRespaldo.equals("I")) {
			status = ERROR;
			status = status + ("La cadena enviada es incorrecta");
			return status;
		}
		String[] datosCuenta = parametros[1].split(";");
		if (datosCuenta.length < 1) {
			status = ERROR;
			status = status + ("La cadena enviada es incorrecta");
			return status;
		}
		String idCuenta = datosCuenta[0];
		String carpeta = "";
		if (datosCuenta.length > 1)
			carpeta = datosCuenta[1];

		// Only field 2 is used as the file name; any later fields are ignored.
		int i = 2;
		DocumentoRespaldo doc = new DocumentoRespaldo();
		doc.setParametro(parametros[i]);
		ArchivoBasico arch = new ArchivoBasico();
		arch.setNombreArchivo(parametros[i]);
		doc.setArchivo(arch);

		ClasificadorArchivos clasificador = new ClasificadorArchivos();
		try {
			// Receiving must come first because subirArchivo reads the file name from the
			// document's ArchivoBasico.
			clasificador.recibirArchivos(doc, socket);
			subirArchivo(carpeta, idCuenta, doc.getArchivo());
		} catch (C2kServerException e) {
			status = ERROR;
			status = status + (e.getMessage());
			new ManejoArchivos().eliminarArchivoAbsoluta(doc.getArchivo().getRutaArchivo());
			return status;
		} catch (RespaldoDocumentosException e) {
			status = ERROR;
			status = status + (e.getMessage());
			new ManejoArchivos().eliminarArchivoAbsoluta(doc.getArchivo().getRutaArchivo());
			return status;
		} finally {
			// Also deletes the file on success; on errors the catch deletes it and this runs
			// again.
			new ManejoArchivos().eliminarArchivoAbsoluta(doc.getArchivo().getRutaArchivo());
		}

		return status;
	}
}
