/*
 * Parses a CFDI document with JDOM, walks the element tree recursively, and rebinds each element
 * whose namespace URI is the CFDI or the TimbreFiscalDigital one to a Namespace carrying the fixed
 * prefix. The result is written back pretty-printed, either over the same file or as a returned
 * string.
 */
package com.c2k.xml.namespace;

import com.c2k.timbreDigital.TimbreFiscalDigital;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Gives the SAT namespaces the prefixes "cfdi" and "tfd" in place of those JAXB writes (ns2, ...).
 */
public class EditarNamespace {

	private static final Namespace CFDI = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/3");
	private static final Namespace TFD = Namespace.getNamespace("tfd", "http://www.sat.gob.mx/TimbreFiscalDigital");

	/**
	 * Rewrites the file in place. The timbre travels inside the comprobante and gets its prefix there.
	 */
	public void obtenerNamesSpace(String ruta, TimbreFiscalDigital timbre) throws JDOMException, IOException {
		// The whole file is read into memory first; opening the FileOutputStream truncates the
		// file, so the parse must finish before it opens.
		Document doc = new SAXBuilder().build(new File(ruta));
		renombrar(doc.getRootElement());
		// try-with-resources closes the stream even when output fails, though the file may then be
		// left partly written.
		try (OutputStream os = new FileOutputStream(ruta)) {
			new XMLOutputter(Format.getPrettyFormat()).output(doc, os);
		}
	}

	/**
	 * Same rename as the file version, taking and returning the XML as text.
	 */
	public String recorreNamespace(String xml) throws JDOMException, IOException {
		Document doc = new SAXBuilder().build(new StringReader(xml));
		renombrar(doc.getRootElement());
		return new XMLOutputter(Format.getPrettyFormat()).outputString(doc);
	}

	private void renombrar(Element elemento) {
		// Only the element's own namespace is changed; the URI stays the same, so just the prefix
		// differs, and attributes and elements of other namespaces are left as they were.
		if (CFDI.getURI().equals(elemento.getNamespaceURI())) {
			elemento.setNamespace(CFDI);
		} else if (TFD.getURI().equals(elemento.getNamespaceURI())) {
			elemento.setNamespace(TFD);
		}
		// getChildren yields element children only, so text is skipped; recursion depth equals the
		// nesting depth of the document.
		for (Element hijo : elemento.getChildren()) {
			renombrar(hijo);
		}
	}
}
