/*
 * Converts between Listaaliases and an XML string with JAXB, building a new JAXBContext on each
 * call. Parsing goes through a StAX reader. Output is single-line XML so that the line-by-line
 * reader in ControladorListaAliases can rebuild it.
 */
package com.c2k.alias;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jdom2.JDOMException;

public class SerializacionXmlLAliases {
	
	
	public Listaaliases getObjectListaaliases(String cadena) throws JAXBException, JDOMException, IOException {
		final Unmarshaller unmarshaller = JAXBContext.newInstance(Listaaliases.class).createUnmarshaller();
		// Lector sin entidades externas para evitar XXE
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader xsr;
		try {
			// The string is fed as UTF-8 bytes, which agrees with the encoding that
			// getStringListaaliases declares.
			xsr = xif.createXMLStreamReader(new ByteArrayInputStream(cadena.getBytes("UTF-8")));
		} catch (XMLStreamException e) {
			// Wrapping the stream error lets callers handle every failure as a JAXBException.
			throw new JAXBException(e);
		}
		Listaaliases  object =(Listaaliases) unmarshaller
				.unmarshal(xsr);
		return object;

	}
	
	public String getStringListaaliases(Listaaliases object) throws JAXBException, UnsupportedEncodingException {
		final Marshaller marshaller = JAXBContext.newInstance(Listaaliases.class).createMarshaller();
		// Formatted output is indented here, and its line breaks are then turned into spaces
		// below.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter sw = new StringWriter();
		marshaller.marshal(object, sw);
		// Drops the standalone attribute from the XML declaration; the byte round trip uses
		// UTF-8 for encoding.
		String xml=new String(sw.toString().getBytes("UTF-8"),"UTF-8").replace("standalone=\"true\"","").replace("standalone=\"yes\"","");
		// For example, "<a>\n    <b/>" becomes "<a>     <b/>"; the spaces sit between tags, and
		// any \r is turned into a space as well.
		xml=xml.replace("\n", " ");
		xml=xml.replace("\r", " ");
		return xml;
		
		

	}

}
