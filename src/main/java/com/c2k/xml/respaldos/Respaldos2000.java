/*
 * JAXB root for the Respaldos2000 reply: an optional Error element with Numero and Mensaje
 * attributes, written before an optional Respuesta element. Respuesta carries the NombreCarpeta
 * attribute and a Lista holding Carpeta trees and loose Archivo entries. Either part stays null
 * unless set, and a null part is left out when written, so a reply may hold only Error, only
 * Respuesta, both or neither.
 */
package com.c2k.xml.respaldos;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Respuesta de respaldos: &lt;Respaldos2000&gt;&lt;Error Numero="" Mensaje=""/&gt;&lt;Respuesta&gt;...
 * (el mismo formato que PrincipalRespaldos escribe a mano para los errores).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"error",
	"respuesta"
})
@XmlRootElement(name = "Respaldos2000")
public class Respaldos2000 {

	// Null unless set; when reading, it is null if the XML has no Error element.
	@XmlElement(name = "Error")
	protected Respaldos2000.Error error;
	@XmlElement(name = "Respuesta")
	protected Respaldos2000.Respuesta respuesta;

	public Respaldos2000.Error getError() {
		return error;
	}

	public void setError(Respaldos2000.Error value) {
		this.error = value;
	}

	public Respaldos2000.Respuesta getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(Respaldos2000.Respuesta value) {
		this.respuesta = value;
	}


	// Inside Respaldos2000 and its nested types the simple name Error means this class, not
	// java.lang.Error; code elsewhere refers to it as Respaldos2000.Error.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Error {

		/**
		 * Error number is kept as text, not parsed.
		 */
		@XmlAttribute(name = "Numero")
		protected String numero;
		@XmlAttribute(name = "Mensaje")
		protected String mensaje;

		public String getNumero() {
			return numero;
		}

		public void setNumero(String value) {
			this.numero = value;
		}

		public String getMensaje() {
			return mensaje;
		}

		public void setMensaje(String value) {
			this.mensaje = value;
		}
	}


	// Holds the listing for one folder name; NombreCarpeta is an attribute and Lista the only
	// child element.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"lista"
	})
	public static class Respuesta {

		// Null unless set, so an empty reply may have no Lista at all, unlike the lazily created
		// lists inside it.
		@XmlElement(name = "Lista")
		protected Respaldos2000.Respuesta.Lista lista;
		@XmlAttribute(name = "NombreCarpeta")
		protected String nombreCarpeta;

		public Respaldos2000.Respuesta.Lista getLista() {
			return lista;
		}

		public void setLista(Respaldos2000.Respuesta.Lista value) {
			this.lista = value;
		}

		public String getNombreCarpeta() {
			return nombreCarpeta;
		}

		public void setNombreCarpeta(String value) {
			this.nombreCarpeta = value;
		}


		// The propOrder writes all Carpeta elements before all Archivo elements.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
			"carpeta",
			"archivo"
		})
		public static class Lista {

			// Listas vivas: se crean en el primer acceso, sin metodo set.
			@XmlElement(name = "Carpeta")
			protected List<Carpeta> carpeta;
			@XmlElement(name = "Archivo")
			protected List<Archivo> archivo;

			public List<Carpeta> getCarpeta() {
				if (carpeta == null) {
					carpeta = new ArrayList<Carpeta>();
				}
				return this.carpeta;
			}

			// An empty list writes no Archivo elements.
			public List<Archivo> getArchivo() {
				if (archivo == null) {
					archivo = new ArrayList<Archivo>();
				}
				return this.archivo;
			}
		}
	}
}
