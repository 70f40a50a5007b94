package com.c2k.c2v;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Sentinel C2V (hasp_info) document. Only read or written whole by SerializacionXML; no members are used.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "hasp_info")
public class HaspInfo {
}
