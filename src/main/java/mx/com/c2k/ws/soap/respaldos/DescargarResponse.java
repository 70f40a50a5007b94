package mx.com.c2k.ws.soap.respaldos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "descargarResponse", propOrder = { "_return" })
public class DescargarResponse {

    // An empty @WebResult name on the SEI method gives the element name "return".
    @XmlElement(name = "return")
    protected byte[] _return;

    // The result is raw bytes; JAXB carries byte[] as base64 text in the message. Null if the
    // element is absent.
    public byte[] getReturn() {
        return _return;
    }

    public void setReturn(byte[] value) {
        this._return = value;
    }

}
