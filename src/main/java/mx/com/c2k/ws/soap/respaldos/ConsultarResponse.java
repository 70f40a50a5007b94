package mx.com.c2k.ws.soap.respaldos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultarResponse", propOrder = { "_return" })
public class ConsultarResponse {

    // An empty @WebResult name on the SEI method gives the element name "return".
    @XmlElement(name = "return")
    protected String _return;

    // The result is text, held in _return because return is a Java keyword.
    public String getReturn() {
        return _return;
    }

    public void setReturn(String value) {
        this._return = value;
    }

}
