package com.c2k.cancelacion.masterCancela;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response of the mass stamping service. Only read or written whole by SerializacionXML; no members are used.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "MasTimbrado")
public class MasTimbrado {
}
