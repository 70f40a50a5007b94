/*
 * Downloads backup objects and scripts from Amazon S3 and writes their content to local files.
 * descargarObjetoS3 calls the backup web service check, builds Amazon backup data from the request
 * to get IAM credentials, and opens a ConnectS3 with them. It then streams the object to disk and
 * registers the download when a zip type is set. descargarScriptS3 skips the web service calls and
 * uses the credentials it is given. Both wrap failures in C2kServerException with code 301.
 */
package com.c2k.aws.s3;

import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.exceptiones.ExceptionPocoEsperada;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.respaldos.DatosRespaldoAmazon;
import com.c2k.respaldos.s3.ConnectS3;
import com.c2k.respaldos.s3.DataIAM;
import com.c2k.respaldos.s3.DataManager;
import com.c2k.servidor.solicitudes.SolicitudRespaldos2k;
import com.c2k.ws.respaldos.consumo.ClienteWsRespaldos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.bind.JAXBException;

import org.jdom2.JDOMException;

public class ManejoArchivosS3 {

	public static void descargarObjetoS3(DatosRespaldo dataResp, String path) throws C2kServerException {
		// Called before any credentials are requested, so anything it throws ends the download
		// before S3 is reached.
		ClienteWsRespaldos.puedeDescargar(dataResp);

		try {
			DatosRespaldoAmazon dataRespAmz = new DatosRespaldoAmazon();
			dataRespAmz.setUsuarioRespaldoNube(dataResp.getUsuario());
			dataRespAmz.setContrasenaRespaldoNube(dataResp.getContrasenia());
			// The team name fills the contract field used to obtain the IAM data.
			dataRespAmz.setContrato(dataResp.getNombreEquipo());
			System.out.println("IDCT->" + dataResp.getNombreEquipo());
			DataIAM dataIam = DataManager.getDataIAM(dataRespAmz);
			if (Constantes.BITACORA) {
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,
						LoggerPrincipal.TipoLog.INFO, "Retorn\u00e9 de IAM");
			}
			System.out.println("1.-" + dataIam.getAccessKey().getAccessKeyId());
			ConnectS3 s3;
			try {
				// Any failure while building the client, from the SDK or otherwise, becomes code
				// 301.
				s3 = new ConnectS3(dataIam);
			} catch (SdkClientException sdke) {
				sdke.printStackTrace();
				throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", sdke, "Excepci\u00f3n poco esperada");
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", ex, "Excepci\u00f3n poco esperada");
			}
			System.out.println("path en descargarObjetoS3 -> " + path);
			// The IAM user name is passed as the first argument and path as the object location.
			S3Object object = s3.descargarArchivo(dataIam.getAccessKey().getUserName(), path, "");
			// The local file name is the S3 path with each whitespace character turned into _ and
			// each @ into __, resolved against the working directory; for example "mi
			// equipo@x/a.zip" becomes "mi_equipo__x/a.zip".
			escribeArchivo2(object.getObjectContent(),path.replaceAll("\\s", "_").replaceAll("@", "__"));
			// A missing or empty zip type means only the info file was fetched, so the web service
			// is not told of a download.
			if (dataResp.getTipoZip() != null && !dataResp.getTipoZip().isEmpty()) {
				ClienteWsRespaldos.registraDescarga(dataResp);
			}else {
				System.out.println("No se registra descarga en BD, solamente se obtuvo el archivo info del zip");
			}
		} catch (RemoteException re) {
			// Each checked failure keeps code 301 and differs only in its message.
			throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", re, "Error al hacer la peticion al servidor");
		} catch (JAXBException j) {
			j.printStackTrace();
			throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", j, "Error al serializar la respuesta");
		} catch (JDOMException jdom) {
			jdom.printStackTrace();
			throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", jdom, "Error al serializar la respuesta");
		} catch (IOException ie) {
			ie.printStackTrace();
			throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", ie, "Error de lectura/escritura");
		} catch (ExceptionPocoEsperada epe) {
			epe.printStackTrace();
			throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", epe, "Excepci\u00f3n poco esperada");
		}
	}

	public static void descargarScriptS3(DataIAM dataIam, String rutaScriptS3, String rutaDescarga) throws C2kServerException {
		try {
			System.out.println("1.-" + dataIam.getAccessKey().getAccessKeyId());
			ConnectS3 s3;
			try {
				s3 = new ConnectS3(dataIam);
			} catch (SdkClientException sdke) {
				sdke.printStackTrace();
				throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", sdke, "Excepci\u00f3n poco esperada");
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", ex, "Excepci\u00f3n poco esperada");
			}
			System.out.println("path en descargarScriptS3 -> " + rutaScriptS3);
			S3Object object = s3.descargarArchivo(dataIam.getAccessKey().getUserName(), rutaScriptS3, "");
			// Unlike descargarObjetoS3, the destination path is written exactly as given.
			escribeArchivo2(object.getObjectContent(),rutaDescarga);
		} catch (RemoteException re) {
			throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", re, "Error al hacer la peticion al servidor");
		} catch (IOException ie) {
			ie.printStackTrace();
			throw new C2kServerException(301, "SolicitudRespaldos2k", "descargarObjetoS3", ie, "Error de lectura/escritura");
		}
	}
	public static void escribeArchivo(S3ObjectInputStream input, String output) throws IOException {
		// Only the text after the last "/" is kept, so "a/b/c.zip" is written as c.zip in the
		// working directory.
		String[] nombreFile = output.split("\\/");
		System.out.println("Nombre file salida -> "+nombreFile[nombreFile.length-1]);
		FileOutputStream fos = new FileOutputStream(new File(nombreFile[nombreFile.length-1]));
		byte[] read_buf = new byte[1024];
		int read_len = 0;
		// Copies in 1 KB chunks until read returns no more bytes.
		while ((read_len = input.read(read_buf)) > 0) {
			fos.write(read_buf, 0, read_len);
		}
		input.close();
		fos.flush();
		fos.close();
		if (Constantes.TRAZA) {
			System.out.println("Fin de escritura");
		}
	}
	
	public static void escribeArchivo2(S3ObjectInputStream input, String output) throws IOException {
		System.out.println("Escribe archivo en disco");
		System.out.println("Path descarga -> "+output);
		// The parent folders of output must already exist, or FileOutputStream throws an exception
		// that reaches the callers as an IOException.
		FileOutputStream fos = new FileOutputStream(new File(output));
		byte[] read_buf = new byte[1024];
		int read_len = 0;
		while ((read_len = input.read(read_buf)) > 0) {
			fos.write(read_buf, 0, read_len);
		}
		input.close();
		fos.flush();
		fos.close();
		System.out.println(" * Fin de escritura * \n");
	}
}
