// Stand-in for mx.gob.sat.cfd._3.Comprobante, the JAXB class generated from the SAT's CFDI 3.x schema
// (cfdv3x.xsd), which no registry serves. Only its root element is bound; no members are used.
package mx.gob.sat.cfd._3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * No fields are bound, so unmarshalling keeps no attribute or child element, unlike the
 * schema-generated class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Comprobante", namespace = "http://www.sat.gob.mx/cfd/3")
public class Comprobante {
}
