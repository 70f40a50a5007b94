// Stand-in for com.quarilio.sentinelldk.License, an outside Sentinel LDK licence class no registry serves.
// A plain XML-bound bean: it carries no key and passes no check.
package com.quarilio.sentinelldk;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "license")
public class License {
}
