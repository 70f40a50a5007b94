/*
 * Holds the eight string values of a consultaIAM request so JAXB can turn them into XML and back.
 * Field access means JAXB reads and writes the protected fields directly, not through the getters
 * and setters. The propOrder list fixes the order of the child elements on the wire. This class is
 * the request wrapper of the consultaIAM operation in ServiciosAdministrados, so each element name
 * must equal that operation's matching @WebParam name.
 */
package mx.com.c2k.ws.soap.servicios;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultaIAM", propOrder = { "usuario", "contrasena", "contrato", "operacion", "value5", "value6", "value7", "value8" })
public class ConsultaIAM {

    // The XML element names start with a capital letter while the Java field names do not;
    // propOrder lists the field names, not the element names.
    @XmlElement(name = "Usuario")
    protected String usuario;
    @XmlElement(name = "Contrasena")
    protected String contrasena;
    @XmlElement(name = "Contrato")
    protected String contrato;
    @XmlElement(name = "Operacion")
    protected String operacion;
    // When a field is null, JAXB by default leaves its element out of the marshalled XML instead
    // of writing an empty one.
    @XmlElement(name = "Value5")
    protected String value5;
    @XmlElement(name = "Value6")
    protected String value6;
    @XmlElement(name = "Value7")
    protected String value7;
    @XmlElement(name = "Value8")
    protected String value8;

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String value) {
        this.usuario = value;
    }

    public String getContrasena() {
        return contrasena;
    }

    public void setContrasena(String value) {
        this.contrasena = value;
    }

    public String getContrato() {
        return contrato;
    }

    public void setContrato(String value) {
        this.contrato = value;
    }

    public String getOperacion() {
        return operacion;
    }

    public void setOperacion(String value) {
        this.operacion = value;
    }

    public String getValue5() {
        return value5;
    }

    public void setValue5(String value) {
        this.value5 = value;
    }

    public String getValue6() {
        return value6;
    }

    public void setValue6(String value) {
        this.value6 = value;
    }

    public String getValue7() {
        return value7;
    }

    public void setValue7(String value) {
        this.value7 = value;
    }

    public String getValue8() {
        return value8;
    }

    public void setValue8(String value) {
        this.value8 = value;
    }

}
