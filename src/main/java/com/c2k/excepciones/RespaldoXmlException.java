/*
 * Although it is not a Throwable, it builds a JAXB backup document from an error number and text
 * plus an empty response element. It serializes that document to XML through SerializacionXML and
 * returns it as one line.
 */
package com.c2k.excepciones;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.serilizacion.SerializacionXML;

import javax.xml.bind.JAXBException;

public class RespaldoXmlException {

	public String getError(String numero, String error) {

		com.c2k.xml.respaldos.ObjectFactory of = new com.c2k.xml.respaldos.ObjectFactory();

		// Crear el Object
		com.c2k.xml.respaldos.Respaldos2000 obj = of.createRespaldos2000();

		// Crear el subobject
		com.c2k.xml.respaldos.Respaldos2000.Error err = of.createRespaldos2000Error();


		// Crear el subobject
		com.c2k.xml.respaldos.Respaldos2000.Respuesta resp = of.createRespaldos2000Respuesta();


		// Rellenar campos del subobject
		err.setMensaje(error);
		err.setNumero(numero);

		obj.setError(err);
		// The empty response element is attached too, so the serialized document always has both
		// the error and the response parts.
		obj.setRespuesta(resp);

		System.out.println(obj);
		SerializacionXML serializacionXml = new SerializacionXML();

		String objRespuesta = "";
		// If JAXB fails, the error is logged only when the flag is set, and the initial empty
		// string is what gets returned.
		try {
			objRespuesta = serializacionXml.getStringRespaldos(obj);

		} catch (JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(RespaldoXmlException.class,
						LoggerPrincipal.TipoLog.ERROR, "Error en el error", e);
			}
		}
		System.out.println(objRespuesta);
		// Line breaks become spaces so the XML fits on one line; for example "\r\n" turns into two
		// spaces.
		return objRespuesta.replace("\n", " ").replace("\r", " ");
	}
}
