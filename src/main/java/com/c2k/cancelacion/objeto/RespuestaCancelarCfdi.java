package com.c2k.cancelacion.objeto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response to a CFDI cancellation. Only read or written whole by SerializacionXML; no members are used.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RespuestaCancelarCfdi")
public class RespuestaCancelarCfdi {
}
