package com.c2k.xml.respaldos;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB may use to create instances of the respaldos classes.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB finds this registry in the package; the nested Error and Respuesta have their own
	 * factory methods.
	 */
	public ObjectFactory() {
	}

	public Respaldos2000 createRespaldos2000() {
		return new Respaldos2000();
	}

	public Respaldos2000.Error createRespaldos2000Error() {
		return new Respaldos2000.Error();
	}

	public Respaldos2000.Respuesta createRespaldos2000Respuesta() {
		return new Respaldos2000.Respuesta();
	}
}
