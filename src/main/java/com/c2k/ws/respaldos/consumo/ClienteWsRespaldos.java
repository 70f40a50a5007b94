/*
 * Wraps the backup SOAP service's single respaldar operation for the client. Each static method
 * builds the argument list for one request and stores the raw XML reply in the shared static field
 * respuestaWs. It then parses that same field with SerializacionXML into a Respaldos2000 and turns
 * a positive error number in the reply into a C2kServerException. Within a call the send must come
 * before the parse, because parsing reads whatever the field holds at that moment and every call
 * overwrites it. Transport failures are logged when Constantes.BITACORA_CRITICA is set and mapped
 * to C2kServerException with code 302 for ConnectException and 301 for RemoteException.
 * subirArchivoLocal instead streams a file in batches of about 16 MiB through ServicioWSRespaldos
 * and threads a folder name from the first reply into the descriptors of later batches.
 */
package com.c2k.ws.respaldos.consumo;

import com.c2k.bitacoraLog.BitacoraPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal.TipoLog;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.respaldos.DatosRespaldoAmazon;
import com.c2k.respaldos.ServicioWSRespaldos;
import com.c2k.serilizacion.SerializacionXML;
import com.c2k.servidor.solicitudes.Envio;
import com.c2k.servidor.solicitudes.SolicitudRespaldos2k;
import com.c2k.utilidades.DataRespaldos;
import com.c2k.xml.respaldos.Respaldos2000;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBException;

import mx.com.c2k.ws.soap.respaldos.Respaldos;
import mx.com.c2k.ws.soap.respaldos.RespaldosService;

import org.jdom2.JDOMException;

/**
 * Every member except subirArchivoLocal is static, so the SOAP port and the last reply are shared
 * by all callers in the process.
 */
public class ClienteWsRespaldos {
	
	/**
	 * Size of each read in subirArchivoLocal: 1024*1024 = 1,048,576 bytes; the working buffer
	 * shrinks below this only for the tail of the file.
	 */
	private static int maxBuffer = 1024*1024;
	/**
	 * The port is obtained once, when the class is initialised, and reused by every static
	 * request; an exception while obtaining it is raised during class initialisation, outside
	 * every method's try block.
	 */
	private static Respaldos servicioRespaldos = new RespaldosService().getRespaldosPort();
	/**
	 * Raw XML of the most recent reply. Each method assigns it from respaldar and then parses it;
	 * serializaRespuestaXml reads only this field, so it must run after the assignment it is meant
	 * to check.
	 */
	private static String respuestaWs;
	
	/**
	 * Servicio general para implementar peticiones a Respaldos WS
	 * 
	 * @param dataCliente			Datos de respaldo del cliente
	 * @param datosRespaldo			Datos del archivo de respaldo.
	 * @param peticion				Petición que se enviará al WS.
	 * @param path					Ruta que se enviará al WS.
	 * @throws C2kServerException	Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public static void peticionGeneralWsRespaldo(DataRespaldos dataCliente, DatosRespaldo datosRespaldo, String peticion,
			String path) throws C2kServerException {
		System.out.println("[" + peticion +"]");
        
		
		// The request and the reply check share one try, so the catch below also receives the
		// C2kServerException that serializaRespuestaXml throws for an error reply.
		try {
			System.out.println("datosRespaldo.getTamanioArchivo()      -> "+ datosRespaldo.getTamanioArchivo() + "]");
			// Both lines print the size; for example 2,500,000 bytes prints 2500 after the integer
			// division by 1000.
			System.out.println("datosRespaldo.getTamanioArchivo()/1000 -> "+ (datosRespaldo.getTamanioArchivo()/1000L) + "]");
			
			// The size is sent in thousands of bytes by integer division, so 2,500,000 becomes
			// "2500" and anything under 1000 becomes "0"; the caller's path fills the path slot
			// and peticion goes in the last argument as the request name.
			respuestaWs = servicioRespaldos.respaldar(dataCliente.getUsuario(), dataCliente.getPassword(), "", "", dataCliente.getNombreServidor(), path, "", (datosRespaldo.getTamanioArchivo() / 1000) + "", "", null, "", "", peticion);
			
			// The argument is only a label; the parse reads respuestaWs, which the line above has
			// just set.
			serializaRespuestaXml( respuestaWs );
			
			// An error reply throws before this point, so it is logged by the catch instead of
			// here.
			if (Constantes.BITACORA){	
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "r_" + peticion + " -> " + respuestaWs);
			}
			
		} catch (Exception e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al comunicarse con el web service " + e, e);
			}

			// A server error reported in the reply is rethrown as is.
			if (e instanceof C2kServerException) {
				throw (C2kServerException) e;
			}
			// ConnectException and RemoteException are also rethrown. Any other exception is
			// logged, and the method returns normally with no result.
			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al conectar con el servicio web. Intente más tarde " + e, e);
				}
				// Connection failures get code 302 and remote-call failures get 301 below, each
				// with the request name folded into the method label.
				throw new C2kServerException(302, "ServicioWSRespaldos", "peticionWsRespaldo:" + peticion, e, "Error al conectar con el servicio web. Intente más tarde");
			} else if (e instanceof RemoteException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza( SolicitudRespaldos2k.class, TipoLog.ERROR, "ServicioWSRespaldos. Error al consultar Web Service " + e, e);
				}
				throw new C2kServerException(301, "ServicioWSRespaldos", "peticionWsRespaldo:" + peticion, e, "Error al consultar service de respaldos");
			}
		}
	}
	
	/**
	 * Serializa la respuesta xml del WS de respaldos.
	 */
	public static void serializaRespuestaXml(String peticion) throws C2kServerException {
		
		try {
			SerializacionXML serializacionXml = new SerializacionXML();
			// Parses the shared respuestaWs, not the peticion argument; peticion appears only in
			// log text and in the exception's method label.
			Respaldos2000 respuestaRespaldosWS = serializacionXml.getObjectRespaldos(respuestaWs);
			String error = "ninguno";

			// An error counts only when the element exists, its message is non-empty and its
			// number parses above zero: number "0" passes, while "7" with a message throws. This
			// method tests the message for emptiness where the others test the number, and a
			// number that is not an integer raises NumberFormatException, which none of the
			// catches below handle.
			if (respuestaRespaldosWS.getError() != null
					&& !respuestaRespaldosWS.getError().getMensaje().isEmpty() && Integer.parseInt(respuestaRespaldosWS.getError().getNumero()) > 0) {

				// Line breaks are stripped only for the console line; the log entry and the
				// exception keep the original message.
				error = respuestaRespaldosWS.getError().getMensaje().replace("\n", "").replace("\r", "");
				System.out.println("Ocurrió un error : " + error);

				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2k; puedeDescargar; Error: " + respuestaRespaldosWS.getError().getMensaje());
				}
				throw new C2kServerException("SolicitudRespaldos2k", "serializarRespuestaXml:" + peticion, null, respuestaRespaldosWS.getError().getMensaje());
			}
			
			// Reached only for a reply with no positive error, so this always prints "ninguno".
			System.out.println("mjeError_" + peticion + " -> " + error);

		} catch (JAXBException e) {
			// JAXB and JDOM parse failures both surface as "Error al leer respuesta", while an
			// IOException from the parser becomes "Error al leer el archivo".
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2k; serializarRespuestaXml:" + peticion + "; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "serializarRespuestaXml:" + peticion, e,
					"Error al leer respuesta");
		} catch (JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2k; serializarRespuestaXml:" + peticion + "; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "serializarRespuestaXml:" + peticion, e,
					"Error al leer respuesta");
		} catch (IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2k; serializarRespuestaXml:" + peticion + "; Error al leer el archivo", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "serializarRespuestaXml:" + peticion, e,
					"Error al leer el archivo");
		}
	}
	
	

	/**
	 * Consulta al WS de respaldos si el archivo se puede descargar.
	 * @param datosRespaldo			Datos del archivo para descarga.
	 * @throws C2kServerException	Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public static void puedeDescargar(DatosRespaldo datosRespaldo) throws C2kServerException {
		// peticion
		System.out.println("[puedeDescargar]");

		// Any failure on the call is logged and rethrown, so parsing below only runs on the
		// reply to this call.
		try {
			// The size goes in KiB by integer division by 1024: 2,500,000 bytes becomes "2441",
			// and under 1024 bytes becomes "0". Unlike peticionGeneralWsRespaldo, the path slot is
			// empty and the system name fills the slot after the size.
			respuestaWs = servicioRespaldos.respaldar(datosRespaldo.getUsuario(), datosRespaldo.getContrasenia(), "", "",
					datosRespaldo.getNombreEquipo(), "", "", Long.toString(datosRespaldo.getTamanioArchivo()/1024), datosRespaldo.getSistema(), null, "", "",
					"puedeDescargar");
			
			if (Constantes.BITACORA){	
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "r_puedeDescargar -> "+respuestaWs);
			}
		} catch (Exception e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al comunicarse con el web service " + e, e);
			}

			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al conectar con el servicio web. Intente más tarde " + e, e);
				}
				throw new C2kServerException(302, "ServicioWSRespaldos", "puedeDescargar", e, "Error al conectar con el servicio web. Intente más tarde");
			} else if (e instanceof RemoteException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza( SolicitudRespaldos2k.class, TipoLog.ERROR, "ServicioWSRespaldos. Error al consultar Web Service " + e, e);
				}
				throw new C2kServerException(301, "ServicioWSRespaldos", "puedeDescargar", e, "Error al consultar service de respaldos");
			} else {
				// Exceptions other than connection and remote failures still become a
				// C2kServerException, but without a numeric code.
				throw new C2kServerException("ServicioWSRespaldos", "puedeDescargar", e, "Error al consultar service de respaldos");
			}
		}
		
		// respuesta
		try {

			SerializacionXML serializacionXml = new SerializacionXML();
			Respaldos2000   respuestaRespaldosWS = serializacionXml.getObjectRespaldos(respuestaWs);
			String error = "ninguno";
			System.out.println(" datosRespaldo.getTamanioArchivo()->"+datosRespaldo.getTamanioArchivo());
			
			// Same rule as the other parsers: error element present, number non-empty, number
			// above zero. A number of "" or "0" lets the method return normally.
			if (respuestaRespaldosWS.getError() != null
					&& !respuestaRespaldosWS.getError().getNumero().isEmpty() && Integer.parseInt(respuestaRespaldosWS.getError().getNumero()) > 0) {

				error = respuestaRespaldosWS.getError().getMensaje().replace("\n", "").replace("\r", "");
				System.out.println("Ocurrió un error : " + error);
				
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2k; puedeDescargar; Error: " + respuestaRespaldosWS.getError().getMensaje());
				}
				// Nothing is returned on success, so callers learn the outcome only from whether
				// this method throws; the exception carries the unstripped message.
				throw new C2kServerException("SolicitudRespaldos2k", "puedeDescargar", null, respuestaRespaldosWS.getError().getMensaje());
			}
			
			System.out.println("mjeErrorPuedeDescargar ->" + error);

		} catch (ConnectException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2K; subirArchivo; Error al comunicarse con el proveedor de servicios de Control2000", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "puedeDescargar", e,
					"Error al comunicarse con el proveedor de servicios de Control2000");
		} catch (JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2k; subirArchivo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "puedeDescargar", e, "Error al leer respuesta");
		} catch (JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2k; puedeDescargar; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "puedeDescargar", e, "Error al leer respuesta");
		} catch (IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2k; puedeDescargar; Error al leer el archivo", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "puedeDescargar", e, "Error al leer el archivo");

		}
	}
	
	/**
	 * Consulta al WS de respaldos si se pueden listar los respaldos.
	 * @param datosRespaldo			Datos del archivo para registro en lista.
	 * @return 						String con el identificador de la carpeta para el zip.
	 * @throws C2kServerException	Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public static String puedeListar(DatosRespaldo datosRespaldo) throws C2kServerException {

		if (Constantes.BITACORA){	
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "[puedeListar]");
		}
		try {
			// Only the credentials, the machine name and the request name are filled; the size,
			// path and system slots stay empty for this request.
			respuestaWs = servicioRespaldos.respaldar(datosRespaldo.getUsuario(), datosRespaldo.getContrasenia(), "", "", datosRespaldo.getNombreEquipo(), "", "", "", "", null, "", "", "puedeListar");
			
			if (Constantes.BITACORA){	
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "[puedeListar ---------> \n" + respuestaWs+"]");
			}
		} catch (Exception e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al comunicarse con el web service " + e, e);
			}

			// Other exception types are only logged, and control then goes on to parse respuestaWs
			// as it stands.
			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al conectar con el servicio web. Intente más tarde " + e, e);
				}
				throw new C2kServerException(302, "ServicioWSRespaldos", "subirArchivo", e, "Error al conectar con el servicio web. Intente más tarde");
			} else if (e instanceof RemoteException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza( SolicitudRespaldos2k.class, TipoLog.ERROR, "ServicioWSRespaldos. Error al consultar Web Service " + e, e);
				}
				throw new C2kServerException(301, "ServicioWSRespaldos", "subirArchivo", e, "Error al consultar service de respaldos");
			}
		}

		try {
			SerializacionXML serializacionXml = new SerializacionXML();
			Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);
			String error = "ninguno";

			System.out.println("datosRespaldo.getTamanioArchivo() -> " + datosRespaldo.getTamanioArchivo());

			if (objRespuesta.getError() != null && !objRespuesta.getError().getNumero().isEmpty() && Integer.parseInt(objRespuesta.getError().getNumero()) > 0) {

				error = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
				System.out.println("Ocurrió un error : " + error);
				
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.ERROR,
							"SolicitudRespaldos2k; subirRespaldo; Error: " + objRespuesta.getError().getMensaje());
				}

				throw new C2kServerException("SolicitudRespaldos2k", "subirRespaldo", null, objRespuesta.getError().getMensaje());
			}


			// On success the result is the folder name from the reply's respuesta element;
			// puedeListar2 returns the whole parsed reply instead.
			String idct = objRespuesta.getRespuesta().getNombreCarpeta();
			
			// This console line is gated on the critical-log flag and always shows "ninguno" here,
			// because the error branch has already thrown.
			if (Constantes.BITACORA_CRITICA) {
				System.out.println(new StringBuilder("[puedeListar error -> ").append(error).append("]").toString());
			}
			return idct;
		} catch (ConnectException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2K; subirArchivo; Error al comunicarse con el proveedor de servicios de Control2000", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al comunicarse con el proveedor de servicios de Control2000");
		} catch (JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
		} catch (JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
		} catch (IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el archivo", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo");

		}
	}
	
	/**
	 * Consulta al WS de respaldos si se pueden listar los respaldos en la nube.
	 * @param datosRespaldo			Datos del archivo para registro en lista.
	 * @return 						Respuesta del WS de respaldos.
	 * @throws C2kServerException	Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public static Respaldos2000 puedeListar2(DatosRespaldoAmazon datosRespaldo) throws C2kServerException {
		
		try {
			// Uses the cloud account credentials and puts the contract in the machine-name slot,
			// sending the same "puedeListar" request as puedeListar.
			respuestaWs = servicioRespaldos.respaldar(datosRespaldo.getUsuarioRespaldoNube(), datosRespaldo.getContrasenaRespaldoNube(), "", "", datosRespaldo.getContrato(), "", "", "", "", null, "", "", "puedeListar");
			
			if (Constantes.BITACORA){	
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "[ Respuesta puedeListar --> " + respuestaWs + " ]");
			}
		} catch (Exception e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al comunicarse con el web service " + e, e);
			}

			// As in puedeListar, other exception types are only logged before the parse below
			// runs.
			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al conectar con el servicio web. Intente más tarde " + e, e);
				}
				throw new C2kServerException(302, "ServicioWSRespaldos", "subirArchivo", e, "Error al conectar con el servicio web. Intente más tarde");
			} else if (e instanceof RemoteException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza( SolicitudRespaldos2k.class, TipoLog.ERROR, "ServicioWSRespaldos. Error al consultar Web Service " + e, e);
				}
				throw new C2kServerException(301, "ServicioWSRespaldos", "subirArchivo", e, "Error al consultar service de respaldos");
			}
		}

		try {
			SerializacionXML serializacionXml = new SerializacionXML();
			Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);
			String error = "ninguno";

			System.out.println("datosRespaldo.getTamanioArchivo() -> " + datosRespaldo.getTamanioArchivo());
			
			if (objRespuesta.getError() != null && !objRespuesta.getError().getNumero().isEmpty() && Integer.parseInt(objRespuesta.getError().getNumero()) > 0) {

				error = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
				System.out.println("Ocurrió un error : " + error);
				
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO,
							"SolicitudRespaldos2k; subirRespaldo; Error: " + objRespuesta.getError().getMensaje());
				}

				throw new C2kServerException("SolicitudRespaldos2k", "subirRespaldo", null, objRespuesta.getError().getMensaje());
			}

			System.out.println("existeErrorPuedeListar -> " + error);
			// Returns the whole parsed Respaldos2000 rather than a single field of it.
			return objRespuesta;
		} catch (ConnectException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2K; subirArchivo; Error al comunicarse con el proveedor de servicios de Control2000", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al comunicarse con el proveedor de servicios de Control2000");
		} catch (JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
		} catch (JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
		} catch (IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el archivo", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo");

		}
	}
	
	/**
	 * Registra en el WS de respaldos la descarga de un archivo.
	 * @param datosRespaldo			Datos del archivo para registro en descarga.
	 * @throws C2kServerException	Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public static void registraDescarga(DatosRespaldo datosRespaldo) throws C2kServerException {
		
		// Unlike the query methods, this request sends host, MAC, path, file name and size in KiB
		// (for example 3,145,728 bytes becomes "3072"), plus "1" in the slot after the null and
		// the request name "descuentaDescarga". The password fallback treats both null and an
		// empty string as missing.
		try {
			// Si no hay contraseña se envía el nombre del equipo en su lugar
			respuestaWs = servicioRespaldos.respaldar(datosRespaldo.getUsuario(), 
					(datosRespaldo.getContrasenia() != null && !datosRespaldo.getContrasenia().isEmpty()) ? datosRespaldo.getContrasenia() : datosRespaldo.getNombreEquipo(), 
							datosRespaldo.getHost(), datosRespaldo.getMac(), datosRespaldo.getNombreEquipo(), datosRespaldo.getRuta(),
					datosRespaldo.getNombreRespaldo(), String.valueOf(datosRespaldo.getTamanioArchivo()/1024), datosRespaldo.getSistema(),
					null, "1", "", "descuentaDescarga");

			if (Constantes.BITACORA){	
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "Response_descuentaDescarga--> " + respuestaWs);
			}
		} catch (Exception e) {
			// The stack trace goes to standard error before any logging, so failures show there
			// even with both logging flags off.
			e.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al comunicarse con el web service " + e, e);
			}

			// Other exception types are only logged, and the method then parses respuestaWs as it
			// stands.
			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al conectar con el servicio web. Intente más tarde " + e, e);
				}
				throw new C2kServerException(302, "ServicioWSRespaldos", "subirArchivo", e, "Error al conectar con el servicio web. Intente más tarde");
			} else if (e instanceof RemoteException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza( SolicitudRespaldos2k.class, TipoLog.ERROR, "ServicioWSRespaldos. Error al consultar Web Service " + e, e);
				}
				throw new C2kServerException(301, "ServicioWSRespaldos", "subirArchivo", e, "Error al consultar service de respaldos");
			}
		}

		try {
			SerializacionXML serializacionXml = new SerializacionXML();
			Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);
			String restemp = "ok";
			System.out.println(" datosRespaldo.getTamanioArchivo()->" + datosRespaldo.getTamanioArchivo());
			
			
			// Same error rule as the other parsers; on success nothing is returned and "ok" is
			// printed.
			if (objRespuesta.getError() != null && !objRespuesta.getError().getNumero().isEmpty() && Integer.parseInt(objRespuesta.getError().getNumero()) > 0) {

				restemp = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
				System.out.println("Ocurrió un error : " + restemp);

				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.ERROR,
							"SolicitudRespaldos2k; subirRespaldo; Error: " + objRespuesta.getError().getMensaje());
				}

				throw new C2kServerException("SolicitudRespaldos2k", "subirRespaldo", null, objRespuesta.getError().getMensaje());
			}

			System.out.println("descuentaDescarga ->" + restemp);
		} catch (ConnectException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2K; subirArchivo; Error al comunicarse con el proveedor de servicios de Control2000", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al comunicarse con el proveedor de servicios de Control2000");
		} catch (JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
		} catch (JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
		} catch (IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; subirArchivo; Error al leer el archivo", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo");
		}
	}
	
	/**
	 * Registra en el WS de respaldos el borrado de un archivo.
	 * @param datosRespaldo				Datos del archivo para registro en borrado.
	 * @throws C2kServerException		Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public static void registraBorrado(DatosRespaldoAmazon datosRespaldo, String tamanioArchivo, String nombreArchivo) throws C2kServerException {
		
		// The size arrives as a decimal string of bytes, which is parsed, divided by 1000 and cast
		// to int: "1536000" becomes "1536". A non-numeric or empty string throws
		// NumberFormatException inside this try. The contract fills the machine slot only when
		// getNombreEquipo() returns null; an empty name is sent unchanged.
		try {

			respuestaWs = servicioRespaldos.respaldar(datosRespaldo.getUsuarioRespaldoNube(), datosRespaldo.getContrasenaRespaldoNube(), datosRespaldo.getHost(), datosRespaldo.getMac(),
					Optional.ofNullable(datosRespaldo.getNombreEquipo()).orElse(datosRespaldo.getContrato()), datosRespaldo.getRuta(),
					nombreArchivo, (int)(Long.parseLong(tamanioArchivo) / 1000L) +"", "", null, "1", "", "registraBorrado");

			if (Constantes.BITACORA){	
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "res registraBorrado--> " + respuestaWs);
			}
		} catch (Exception e) {

			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al comunicarse con el web service " + e, e);
			}

			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al conectar con el servicio web. Intente más tarde " + e, e);
				}
				throw new C2kServerException(302, "ServicioWSRespaldos", "registraBorrado", e, "Error al conectar con el servicio web. Intente más tarde");
			} else if (e instanceof RemoteException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza( SolicitudRespaldos2k.class, TipoLog.ERROR, "ServicioWSRespaldos. Error al consultar Web Service " + e, e);
				}
				throw new C2kServerException(301, "ServicioWSRespaldos", "registraBorrado", e, "Error al consultar service de respaldos");
			} else {
				// Any other failure, including the NumberFormatException from the size string,
				// becomes a C2kServerException without a numeric code.
				throw new C2kServerException("ServicioWSRespaldos", "registraBorrado", e, "Error al consultar service de respaldos");
			}
		}

		try {
			SerializacionXML serializacionXml = new SerializacionXML();
			Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);
			String restemp = "ok";

			// Prints the size held in datosRespaldo, which can differ from the tamanioArchivo
			// string that was sent.
			System.out.println(" datosRespaldo.getTamanioArchivo()->" + datosRespaldo.getTamanioArchivo());

			if (objRespuesta.getError() != null && !objRespuesta.getError().getNumero().isEmpty() && Integer.parseInt(objRespuesta.getError().getNumero()) > 0) {

				restemp = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
				System.out.println("Ocurrió un error : " + restemp);

				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.ERROR,
							"SolicitudRespaldos2k; registraBorrado; Error: " + objRespuesta.getError().getMensaje());
				}

				throw new C2kServerException("SolicitudRespaldos2k", "registraBorrado", null, objRespuesta.getError().getMensaje());
			}

			// Always prints "ok", because the error branch throws before reaching here.
			System.out.println("restemp->" + restemp);
		} catch (ConnectException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2K; registraBorrado; Error al cominicarse con el proveedor de servicios de Control2000", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "registraBorrado", e,
					"Error al cominicarse con el proveedor de servicios de Control2000");
		} catch (JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; registraBorrado; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "registraBorrado", e, "Error al leer respuesta");
		} catch (JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; registraBorrado; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "registraBorrado", e, "Error al leer respuesta");
		} catch (IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; registraBorrado; Error al leer el archivo", e);
			}
			throw new C2kServerException( "SolicitudRespaldos2k", "registraBorrado", e, "Error al leer el archivo");
		}
	}
	
	/**
	 * Registra en el WS de respaldos el borrado de un archivo usando el contrato como equipo.
	 * @param datosRespaldo				Datos del archivo para registro en borrado.
	 * @throws C2kServerException		Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public static void registraBorrado2(DatosRespaldoAmazon datosRespaldo, String tamanioArchivo, String nombreArchivo) throws C2kServerException {
		
		// Same request as registraBorrado, except that the machine slot always holds the contract
		// and getNombreEquipo() is not consulted.
		try {
			respuestaWs = servicioRespaldos.respaldar(datosRespaldo.getUsuarioRespaldoNube(), datosRespaldo.getContrasenaRespaldoNube(), datosRespaldo.getHost(), datosRespaldo.getMac(), datosRespaldo.getContrato(), datosRespaldo.getRuta(), nombreArchivo, 
					(int)(Long.parseLong(tamanioArchivo) / 1000L) +"", "", null, "1", "", "registraBorrado");

			if (Constantes.BITACORA){	
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "res registraBorrado--> " + respuestaWs);
			}
		} catch (Exception e) {

			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al comunicarse con el web service " + e, e);
			}

			// Here other exceptions, including a NumberFormatException from parsing
			// tamanioArchivo, are only logged, and the method goes on to parse respuestaWs as it
			// stands.
			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al conectar con el servicio web. Intente más tarde " + e, e);
				}
				throw new C2kServerException(302, "ServicioWSRespaldos", "registraBorrado", e, "Error al conectar con el servicio web. Intente más tarde");
			} else if (e instanceof RemoteException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza( SolicitudRespaldos2k.class, TipoLog.ERROR, "ServicioWSRespaldos. Error al consultar Web Service " + e, e);
				}
				throw new C2kServerException(301, "ServicioWSRespaldos", "registraBorrado", e, "Error al consultar service de respaldos");
			}
		}

		try {
			SerializacionXML serializacionXml = new SerializacionXML();
			Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);
			String restemp = "ok";

			System.out.println(" datosRespaldo.getTamanioArchivo()->" + datosRespaldo.getTamanioArchivo());

			// Same error rule as registraBorrado; success returns nothing.
			if (objRespuesta.getError() != null && !objRespuesta.getError().getNumero().isEmpty() && Integer.parseInt(objRespuesta.getError().getNumero()) > 0) {

				restemp = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
				System.out.println("Ocurrió un error : " + restemp);

				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.ERROR,
							"SolicitudRespaldos2k; registraBorrado; Error: " + objRespuesta.getError().getMensaje());
				}

				throw new C2kServerException("SolicitudRespaldos2k", "registraBorrado", null, objRespuesta.getError().getMensaje());
			}

			System.out.println("restemp->" + restemp);
		} catch (ConnectException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2K; registraBorrado; Error al cominicarse con el proveedor de servicios de Control2000", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "registraBorrado", e,
					"Error al cominicarse con el proveedor de servicios de Control2000");
		} catch (JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; registraBorrado; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "registraBorrado", e, "Error al leer respuesta");
		} catch (JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; registraBorrado; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "registraBorrado", e, "Error al leer respuesta");
		} catch (IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; registraBorrado; Error al leer el archivo", e);
			}
			throw new C2kServerException( "SolicitudRespaldos2k", "registraBorrado", e, "Error al leer el archivo");
		}
	}
	
	/**
	 * Ajusta el saldo de los respaldos.
	 * @param datosRespaldo				Datos del archivo para ajuste en respaldo.
	 * @param saldoOcupadoReal			Saldo ocupado por todos los respaldos del usuario.
	 * @return 						    Nombre de carpeta devuelto por el WS de respaldos.
	 * @throws C2kServerException		Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public static String ajustaSaldo(DatosRespaldo datosRespaldo, Long saldoOcupadoReal) throws C2kServerException {
				
		// Sends the occupied balance as given, with no unit conversion, in the slot where the
		// other methods send a size. String.valueOf turns a null Long into the text "null". The
		// request name here is "ajustaSaldos".
		try {
			respuestaWs = servicioRespaldos.respaldar(datosRespaldo.getUsuario(), datosRespaldo.getContrasenia(), "", "", datosRespaldo.getNombreEquipo(), "", "", String.valueOf(saldoOcupadoReal), datosRespaldo.getSistema(), null, "", "", "ajustaSaldos");
		
			if (Constantes.BITACORA){	
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.INFO, "r_ajustaSaldo --> " + respuestaWs);
			}
		} catch (Exception e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al comunicarse con el web service " + e, e);
			}

			// Only connection and remote failures are rethrown; other exceptions are logged and
			// the parse below still runs.
			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "Error al conectar con el servicio web. Intente más tarde " + e, e);
				}
				throw new C2kServerException(302, "ServicioWSRespaldos", "ajustaSaldo", e, "Error al conectar con el servicio web. Intente más tarde");
			} else if (e instanceof RemoteException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza( SolicitudRespaldos2k.class, TipoLog.ERROR, "ServicioWSRespaldos. Error al consultar Web Service " + e, e);
				}
				throw new C2kServerException(301, "ServicioWSRespaldos", "ajustaSaldo", e, "Error al consultar service de respaldos");
			}
		}

		try {
			SerializacionXML serializacionXml = new SerializacionXML();
			Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);
			String error = "ok";
			// Prints the file size from datosRespaldo, not saldoOcupadoReal.
			System.out.println("datosRespaldo.getTamanioArchivo() -> " + datosRespaldo.getTamanioArchivo());
			
			if (objRespuesta.getError() != null
					&& !objRespuesta.getError().getNumero().isEmpty() && Integer.parseInt(objRespuesta.getError().getNumero()) > 0) {

				error = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
				System.out.println("Ocurrió un error : " + error);
				
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, TipoLog.ERROR,
							"SolicitudRespaldos2k; ajustaSaldo; Error: " + objRespuesta.getError().getMensaje());
				}

				throw new C2kServerException("SolicitudRespaldos2k", "ajustaSaldo", null, objRespuesta.getError().getMensaje());
			}


			// As in puedeListar, the result is the folder name taken from the reply.
			String idct = objRespuesta.getRespuesta().getNombreCarpeta();
			return idct;
		} catch (ConnectException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR,
						"SolicitudRespaldos2K; ajustaSaldo; Error al comunicarse con el proveedor de servicios de Control2000", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "ajustaSaldo", e,
					"Error al comunicarse con el proveedor de servicios de Control2000");
		} catch (JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; ajustaSaldo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "ajustaSaldo", e, "Error al leer respuesta");
		} catch (JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; ajustaSaldo; Error al leer el xml", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "ajustaSaldo", e, "Error al leer respuesta");
		} catch (IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class, TipoLog.ERROR, "SolicitudRespaldos2k; ajustaSaldo; Error al leer el archivo", e);
			}
			throw new C2kServerException("SolicitudRespaldos2k", "ajustaSaldo", e, "Error al leer el archivo");
		}

	}
	
	/**
	 * Sube el archivo de respaldo al servidor de Control2000
	 * 
	 * @param respaldo				Objeto que contiene los datos del respaldo.
	 * @param archivo				Objeto File del respaldo.
	 * @return String 				Respuesta del WS de respaldos sin saltos de línea.
	 * @throws C2kServerException	Excepción personalizada creada para administrar errores en tiempo de ejecución.
	 */
	public String subirArchivoLocal(DatosRespaldo respaldo, File archivo) throws C2kServerException {
		// Start time is kept as text for the duration log written after the upload.
		String inicio = new Date().toString();
		
		// A separate service helper makes the upload calls; the loop calls its subirArchivo only
		// after iniciarServicio has run on it.
		ServicioWSRespaldos wsRespaldos = new ServicioWSRespaldos();
		String nombreArchivo = respaldo.getNombreRespaldo();
		// Drops the last extension: "respaldo.tar.zip" becomes "respaldo.tar". A name without a
		// dot makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException before anything is sent.
		String nombreArchivosinExt = nombreArchivo.substring(0, nombreArchivo.lastIndexOf("."));
		String res = "";
		Respaldos2000 objRespuesta = null;
		System.out.println("Recibiendo zip grande");
		try {
			// The paths below close this stream explicitly: after the loop on success, and before
			// throwing on an error reply or a parse failure.
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(archivo));
			// Batch number sent in the descriptor: 1 for the first batch, then counting up, and
			// set to -1 for the last batch of a multi-batch upload.
			int offset = 1;
			int tamanioBuffer = maxBuffer;
			byte[] bytesenvio = new byte[tamanioBuffer];
			String idcarpeta = "";
			// Remaining byte count, taken from the descriptor rather than from the file; the loops
			// count it down as bytes are read.
			long tamanioArchivo = respaldo.getTamanioArchivo();
			// Total size in KiB for the descriptor, for example 41,943,040 bytes becomes 40960.
			long tamanioenviok = tamanioArchivo / 1024;

			wsRespaldos.iniciarServicio();
			String paginacion;

			int leidos = 0;// cantidad leida del buffer
			// leidosacum counts the bytes in the current batch and contSuma counts its reads; both
			// restart at zero for every batch.
			int leidosacum = 0;
			int contSuma = 0;
			// Batch cap of 16 MiB (16,777,216 bytes). A batch ends at the first read that brings
			// its total to the cap or beyond, so a short read can make it overrun by less than one
			// buffer.
			int limite = 1024 * 1024 * 16;
			// Original total, compared with the first batch's size to detect a file sent in a
			// single batch.
			long tam = tamanioArchivo;
			// Set to 1 when the stream reports end of data; the batch read so far is still sent,
			// and then the outer loop stops.
			int salir = 0;

			while (tamanioArchivo != 0 && salir == 0)// Mientras el archivo
																												// tenga bytes por recorrer
			{
				contSuma = 0;
				leidos = 0;
				leidosacum = 0;
				// A fresh list is built per batch. Each Envio pairs the buffer with the count
				// actually read, since read may return fewer bytes than requested.
				List<Envio> listaBytes = new ArrayList<Envio>();// crear arreglo
				while (tamanioArchivo != 0 && leidosacum < limite)// llenar el
																													// arreglo
																													// a que se
																													// acabe el
																													// archivo
																													// o
																													// llegue
																													// al
																													// limite
				{
					leidos = bis.read(bytesenvio, 0, tamanioBuffer);// intenta leer
																											// tamanioBuffer, lo
																											// que realmente
																											// lea se queda
																											// en leidos
					if (leidos == -1)// si ya no hay mas bytes salir de los
														// while
					{
						salir = 1;
						break;
					}
					tamanioArchivo -= leidos;// quitar los leidos del total
					listaBytes.add(new Envio(bytesenvio, leidos));

					leidosacum += leidos;
					contSuma += 1;

					// Shrinking keeps the next read from asking for more than the declared
					// remainder. With 2,500,000 bytes, two full reads leave 402,848 bytes, so the
					// buffer becomes 402,848 and the third read ends exactly at the declared size.
					// When the remainder reaches 0 the buffer becomes length 0 and the loop ends
					// on its condition.
					if (tamanioArchivo < tamanioBuffer)// si lo que quedo es menor
																					// que el buffer, reducir el arreglo
					{
						tamanioBuffer = ((int) tamanioArchivo);

						bytesenvio = new byte[tamanioBuffer];
					}
					System.out.println("acum" + leidosacum);
				}
				// Joins the reads of this batch into one array of leidosacum bytes, copying each
				// Envio's tamanio bytes in order.
				byte[] arreglote = new byte[leidosacum];
				int tamanterior = 0;
				for (int i = 0; i < contSuma; i++)// copiar los arreglos chiquitos
																					// al arreglo grande
				{
					System.arraycopy(listaBytes.get(i).contenido, 0, arreglote, tamanterior, listaBytes.get(i).tamanio);
					tamanterior += listaBytes.get(i).tamanio;
				}

				// A file that fits in one batch sends only its byte count, for example "2500000".
				// Otherwise the descriptor is offset/batchBytes/totalKiB, followed by "/folder"
				// from the second batch on. For 41,943,040 bytes: "1/16777216/40960", then
				// "2/16777216/40960/<folder>", then "-1/8388608/40960/<folder>".
				if ((offset == 1) && (leidosacum == tam)) {
					paginacion = leidosacum + "";
				}
				else {
					// The batch that uses up the declared size is marked last with -1; if the
					// stream ended early instead, that batch keeps its positive number.
					if (tamanioArchivo == 0) {
						offset = -1;
					}
						paginacion = offset + "/" + leidosacum + "/" + tamanioenviok + idcarpeta;
				}
				// Incremented before the reply is read, so offset equals 2 right after the first
				// batch. After the last batch, -1 becomes 0, which never matches that check.
				offset++;

				// res keeps the latest reply, which becomes the method's result.
				res = wsRespaldos.subirArchivo(respaldo, nombreArchivosinExt, paginacion, arreglote);

				try {
					SerializacionXML serializacionXml = new SerializacionXML();
					objRespuesta = serializacionXml.getObjectRespaldos(res);
					String restemp = "ok";

					// A non-empty error number means the service refused the batch, so the
					// upload stops and the error reaches the caller.
					if (!objRespuesta.getError().getNumero().equals("")) {
						// Even a number of "0" reaches this branch, unlike the positive-number
						// test in the static methods.
						restemp = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
						// The stream is closed before throwing, because this exit skips the close
						// after the loop.
						bis.close();
						throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", null, restemp);
					}

					System.out.println("restemp->" + restemp);
				} catch (JAXBException e) {
					// Each parse failure closes the stream first, then logs through
					// BitacoraPrincipal rather than LoggerPrincipal and rethrows with a message
					// naming the backup XML.
					if (bis != null) {
						bis.close();
					}
					if (Constantes.BITACORA_CRITICA) {
						BitacoraPrincipal.logGenera("SolicitudRespaldos2k; subirArchivo; Error al leer el xml", "severe", e);
					}

					throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer xml de Respaldos.");
				} catch (JDOMException e) {
					if (bis != null) {
						bis.close();
					}
					if (Constantes.BITACORA_CRITICA) {
						BitacoraPrincipal.logGenera("SolicitudRespaldos2k; subirArchivo; Error al leer el xml", "severe", e);
					}

					throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer xml de Respaldos.");
				} catch (IOException e) {
					if (bis != null) {
						bis.close();
					}
					if (Constantes.BITACORA_CRITICA) {
						BitacoraPrincipal.logGenera("SolicitudRespaldos2k; subirArchivo; Error al leer el archivo", "severe", e);
					}

					throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al abrir xml de Respaldos.");
				}

				// Captured once, from the first batch's reply, and appended to every later
				// descriptor; a single-batch upload never uses it.
				if (offset == 2) {
					idcarpeta = "/" + objRespuesta.getRespuesta().getNombreCarpeta();
				}
			}
			// Reached only when every batch has been sent and accepted without a parse error.
			bis.close();

		} catch (IOException e) {
			// Catches failures while opening, reading or closing the backup file and reports them
			// as a file-read error.
			if (Constantes.BITACORA_CRITICA) {
				BitacoraPrincipal.logGenera("SolicitudRespaldos2k; subirArchivo; Error al leer el archivo", "severe", e);
			}

			throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo de Respaldos.");
		}
		// Logs the start and end times of the whole upload as one info entry.
		if (Constantes.BITACORA){	
			BitacoraPrincipal.logGenera("subir archivo: inicio" + inicio + " fin" + new Date().toString(), "info", null);
		}
		
		System.out.println("objresp " + objRespuesta);
		
		// Returns the last batch's reply with CR and LF removed; earlier replies are only checked,
		// not returned.
		return res.replace("\n", "").replace("\r", "");
	}

}
