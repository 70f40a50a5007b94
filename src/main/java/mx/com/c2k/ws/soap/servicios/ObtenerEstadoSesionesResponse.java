package mx.com.c2k.ws.soap.servicios;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "obtenerEstadoSesionesResponse", propOrder = { "respuestaWS" })
public class ObtenerEstadoSesionesResponse {
    // Renaming this element without changing the @WebResult on obtenerEstadoSesiones leaves the
    // returned value null.
    @XmlElement(name = "RespuestaWS")
    protected String respuestaWS;

    public String getRespuestaWS() {
        return respuestaWS;
    }

    public void setRespuestaWS(String value) {
        this.respuestaWS = value;
    }

}
