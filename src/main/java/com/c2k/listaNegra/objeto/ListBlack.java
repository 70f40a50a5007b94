package com.c2k.listaNegra.objeto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Black list kept in src/ListaNegra.xml. Only read or written whole by SerializacionXML; no members are used.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ListBlack")
public class ListBlack {
}
