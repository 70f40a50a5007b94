/*
 * Round-trips XML through one SerializacionXML. A backup tree (Respaldos2000, Respuesta, Lista,
 * Carpeta, Archivo) is written to text and read back, and a bare ObjectResponse string is parsed.
 * An empty Comprobante is written with its cfdi prefix, read into a ComprobanteEsquema, given a
 * schema location and written to a temp file.
 */
package com.c2k.serilizacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.c2k.utilidades.ObjectResponse;
import com.c2k.xml.objetoSerializado.ComprobanteEsquema;
import com.c2k.xml.respaldos.Archivo;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;

import java.io.File;
import java.nio.file.Files;

import mx.gob.sat.cfd._3.Comprobante;

import org.junit.Test;

/** XML de ida y vuelta, sin standalone, y el prefijo cfdi del comprobante. */
public class SerializacionXMLTest {

	/**
	 * A single serializer handles the backup tree, the ObjectResponse and the comprobante, both as
	 * text and as a file.
	 */
	private final SerializacionXML serializacion = new SerializacionXML();

	@Test
	public void respaldosYObjectResponseIdaYVuelta() throws Exception {
		Carpeta carpeta = new Carpeta();
		carpeta.setNombre("EMP1");
		carpeta.setEjercicio(2024);
		Archivo archivo = new Archivo();
		archivo.setNombre("r.zip");
		carpeta.getArchivo().add(archivo);
		Respaldos2000.Respuesta.Lista lista = new Respaldos2000.Respuesta.Lista();
		lista.getCarpeta().add(carpeta);
		Respaldos2000.Respuesta respuesta = new Respaldos2000.Respuesta();
		respuesta.setLista(lista);
		Respaldos2000 respaldos = new Respaldos2000();
		respaldos.setRespuesta(respuesta);

		// The XML must carry no standalone attribute; the whole text is the assert message, so a
		// failure shows it.
		String xml = serializacion.getStringRespaldos(respaldos);
		assertFalse(xml, xml.contains("standalone"));
		// Reading back walks the same path the tree was built along, taking the first Carpeta and
		// then its first Archivo.
		Carpeta vuelta = serializacion.getObjectRespaldos(xml).getRespuesta().getLista().getCarpeta().get(0);
		assertEquals("EMP1", vuelta.getNombre());
		assertEquals(Integer.valueOf(2024), vuelta.getEjercicio());
		assertEquals("r.zip", vuelta.getArchivo().get(0).getNombre());

		// obtenerDataRespaldos reads a minimal document holding only IdDoc, and 42 must come back
		// as an Integer.
		ObjectResponse objeto = serializacion.obtenerDataRespaldos("<ObjectResponse><IdDoc>42</IdDoc></ObjectResponse>");
		assertEquals(Integer.valueOf(42), objeto.getIdDoc());
	}

	@Test
	public void comprobanteConPrefijoCfdiEnTextoYArchivo() throws Exception {
		// An empty Comprobante is enough to check that the root is written with the cfdi prefix
		// bound to the SAT namespace.
		String xml = serializacion.obtenerStringComprobante(new Comprobante());
		assertTrue(xml, xml.contains("<cfdi:Comprobante xmlns:cfdi=\"http://www.sat.gob.mx/cfd/3\""));

		ComprobanteEsquema comprobante = serializacion.obtenerObjComp(xml);
		// The schema location is set on the read-back object, so the written file must show it as
		// schemaLocation next to the cfdi prefix.
		comprobante.setEsquema("http://www.sat.gob.mx/cfd/3 cfdv33.xsd");
		File archivo = File.createTempFile("comprobante", ".xml");
		archivo.deleteOnExit();
		serializacion.escribeArchivoSerializa(comprobante, archivo.getPath());
		// The file is decoded as UTF-8 before the text is compared.
		String escrito = new String(Files.readAllBytes(archivo.toPath()), "UTF-8");
		assertTrue(escrito, escrito.contains("<cfdi:Comprobante") && escrito.contains("schemaLocation=\"http://www.sat.gob.mx/cfd/3 cfdv33.xsd\""));
	}
}
