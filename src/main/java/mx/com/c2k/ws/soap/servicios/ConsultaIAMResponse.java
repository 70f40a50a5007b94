/*
 * Carries the single RespuestaWS string returned by consultaIAM; the element name must match that
 * operation's @WebResult name in ServiciosAdministrados.
 */
package mx.com.c2k.ws.soap.servicios;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultaIAMResponse", propOrder = { "respuestaWS" })
public class ConsultaIAMResponse {
    @XmlElement(name = "RespuestaWS")
    protected String respuestaWS;

    public String getRespuestaWS() {
        return respuestaWS;
    }

    public void setRespuestaWS(String value) {
        this.respuestaWS = value;
    }

}
