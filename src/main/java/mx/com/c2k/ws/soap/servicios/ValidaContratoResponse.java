package mx.com.c2k.ws.soap.servicios;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The reply has one string element, RespuestaWS; callers must parse its content themselves.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "validaContratoResponse", propOrder = {
    "respuestaWS"
})
public class ValidaContratoResponse {

    // Stays null when the reply has no RespuestaWS element.
    @XmlElement(name = "RespuestaWS")
    protected String respuestaWS;

    /**
     * Gets the value of the respuestaWS property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRespuestaWS() {
        return respuestaWS;
    }

    /**
     * Sets the value of the respuestaWS property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRespuestaWS(String value) {
        this.respuestaWS = value;
    }

}
