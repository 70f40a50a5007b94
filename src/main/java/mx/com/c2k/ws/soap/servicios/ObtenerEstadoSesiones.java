package mx.com.c2k.ws.soap.servicios;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for obtenerEstadoSesiones, which takes one element, Contrato.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "obtenerEstadoSesiones", propOrder = { "contrato" })
public class ObtenerEstadoSesiones {

    // Must match @WebParam name "Contrato" on obtenerEstadoSesiones.
    @XmlElement(name = "Contrato")
    protected String contrato;

    public String getContrato() {
        return contrato;
    }

    public void setContrato(String value) {
        this.contrato = value;
    }

}
