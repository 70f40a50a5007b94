/*
 * Fetches the IAM data for a cloud backup contract. getDataIAM calls the SOAP operation
 * consultaIAM with the contract's backup user (passed first through cc with flag true), password
 * and contract number. It parses the JSON reply into RespuestaWS and checks its error flag. It
 * then cleans the reply payload, passes it through cc with flag false and deserializes the result
 * into DataIAM. Failures come back as ExceptionPocoEsperada with code 5 or 6, and trace logging
 * runs only when Constantes.TRAZA is set.
 */
package com.c2k.respaldos.s3;

import a.ServicioCifrado;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.exceptiones.ExceptionPocoEsperada;
import com.c2k.respaldos.DatosRespaldoAmazon;
import com.c2k.ws.respuesta.RespuestaWS;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import mx.com.c2k.ws.soap.servicios.ServiciosAdministrados;
import mx.com.c2k.ws.soap.servicios.ServiciosAdministradosService;

import org.jdom2.JDOMException;

public class DataManager {

	public static ServicioCifrado cc = new ServicioCifrado();
	
	public static DataIAM getDataIAM(DatosRespaldoAmazon dataRespAmz) throws JAXBException, JDOMException, IOException, ExceptionPocoEsperada {
		ServiciosAdministrados ws				= new ServiciosAdministradosService().getServiciosAdministradosPort();
		Gson gson 								= new Gson();
	    RespuestaWS respuestaWS					= null;
	    String dataAmzStr						= "", credencialesAmzStr = "";
	    DataIAM dataIamObjeto 					= null;
	    
	    //Obtiene la data para el respaldo.
	    try {
	    	// "R2" and four empty strings are fixed arguments; only the user, password and
	    	// contract change per call.
	    	dataAmzStr = ws.consultaIAM(cc.procesarCifrado(dataRespAmz.getUsuarioRespaldoNube(), true), dataRespAmz.getContrasenaRespaldoNube(), dataRespAmz.getContrato(), "R2", "", "", "", "");
		    if(Constantes.TRAZA)
		    	System.out.println("[dataAmzStr recibido]");
		    // Gson returns null for an empty or null reply, so the next line then throws a
		    // NullPointerException, which the generic catch below turns into code 6.
		    respuestaWS = gson.fromJson(dataAmzStr, RespuestaWS.class);

		    if (respuestaWS.getERROR().isError()) {
		    	
				// This exception is thrown inside the try, so the catch right below wraps it again
				// with code 5. The service's own error number survives only in the message text.
				throw new ExceptionPocoEsperada(respuestaWS.getERROR().getNoError(), "Ocurrió un error al validar su información de contrato de Respaldos en la Nube. [ServiciosAdministrados]" + respuestaWS.getERROR().getMensaje());
			}
			
	    } catch(ExceptionPocoEsperada epe) {
	    	
	    	throw new ExceptionPocoEsperada(5, "Ocurrió un error al intentar codificar la información para consumo de WS. Respuesta IAM: " + epe);
		} catch(JsonSyntaxException jse) {
			
			throw new ExceptionPocoEsperada(6, "Ocurrió un error al intentar deserializar la cadena JSON. Data: " + jse.getMessage());
		} catch(Exception ex) {
			throw new ExceptionPocoEsperada(6, "Ocurrió un error al intentar deserializar la respuesta WS. Data: " + ex.getMessage());
		}
	    // Only ExceptionPocoEsperada and JsonSyntaxException are wrapped in this block; any other
	    // runtime exception, such as a null RESPUESTA, propagates unchanged.
	    try {
		    
		    // As regular expressions, these patterns remove every newline and every '=' character
		    // from the payload before it goes to procesarCifrado.
		    credencialesAmzStr = respuestaWS.getRESPUESTA().getRespuesta().replaceAll("\\n", ""); credencialesAmzStr = credencialesAmzStr.replaceAll("\\u003d", "");
		    credencialesAmzStr = cc.procesarCifrado(credencialesAmzStr, false);
		    if(Constantes.TRAZA) {
		    	LoggerPrincipal.registrarInfo(DataManager.class, LoggerPrincipal.TipoLog.INFO, "Habemus data");
		    }
		    if(Constantes.TRAZA) {
		    	LoggerPrincipal.registrarInfo(DataManager.class, LoggerPrincipal.TipoLog.INFO, "Antes de JSON ** ");
		    }
		    dataIamObjeto = gson.fromJson(credencialesAmzStr, DataIAM.class);
	    } catch(ExceptionPocoEsperada epe) {
	    	
	    	throw new ExceptionPocoEsperada(5, "Ocurrió un error al intentar decodificar la información proporcionada. Respuesta IAM: " + epe);
		} catch(JsonSyntaxException jse) {
			
			throw new ExceptionPocoEsperada(6, "Ocurrió un error al intentar deserializar la cadena JSON. Data: " + jse.getMessage());
		}
	    if(Constantes.TRAZA) {
	    	LoggerPrincipal.registrarInfo(DataManager.class, LoggerPrincipal.TipoLog.INFO, "Después de JSON **");
	    }
	    
	    return dataIamObjeto;
	}
}
