package com.c2k.retenciones;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * SAT withholdings (Retenciones) document. Only read or written whole by SerializacionXML; no members are used.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Retenciones", namespace = "http://www.sat.gob.mx/esquemas/retencionpago/1")
public class Retenciones {
}
