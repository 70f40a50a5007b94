@XmlSchema(namespace = "http://wsdl/")
package mx.com.c2k.ws.soap.servicios;

import javax.xml.bind.annotation.XmlSchema;
