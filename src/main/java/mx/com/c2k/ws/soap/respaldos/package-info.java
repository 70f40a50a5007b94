@XmlSchema(namespace = "http://wsdl/")
package mx.com.c2k.ws.soap.respaldos;

import javax.xml.bind.annotation.XmlSchema;
