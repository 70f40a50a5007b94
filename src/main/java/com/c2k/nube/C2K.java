package com.c2k.nube;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Cloud (nube) users response. Only read or written whole by SerializacionXML; no members are used.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "C2K")
public class C2K {
}
