/*
 * JAX-WS client factory for the Respaldos port. The static block looks up /Respaldos.wsdl on the
 * classpath once. The no-arg constructor uses that copy, and the URL constructor uses any other.
 * getRespaldosPort returns a proxy implementing Respaldos for port RespaldosPort.
 */
package mx.com.c2k.ws.soap.respaldos;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "RespaldosService", targetNamespace = "http://wsdl/", wsdlLocation = "/Respaldos.wsdl")
public class RespaldosService
    extends Service
{

    private final static URL RESPALDOSSERVICE_WSDL_LOCATION;
    private final static WebServiceException RESPALDOSSERVICE_EXCEPTION;
    private final static QName RESPALDOSSERVICE_QNAME = new QName("http://wsdl/", "RespaldosService");

    static {
        // Same lookup as ServiciosAdministradosService: the WSDL sits at the classpath root.
        URL url = RespaldosService.class.getResource("/Respaldos.wsdl");
        // A missing WSDL does not break class loading. The error is kept and thrown later, and
        // only the no-arg constructor throws it.
        WebServiceException e = null;
        if (url == null) {
            e = new WebServiceException("Cannot find '/Respaldos.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        RESPALDOSSERVICE_WSDL_LOCATION = url;
        RESPALDOSSERVICE_EXCEPTION = e;
    }

    public RespaldosService() {
        super(__getWsdlLocation(), RESPALDOSSERVICE_QNAME);
    }

    public RespaldosService(URL wsdlLocation) {
        super(wsdlLocation, RESPALDOSSERVICE_QNAME);
    }

    @WebEndpoint(name = "RespaldosPort")
    public Respaldos getRespaldosPort() {
        return super.getPort(new QName("http://wsdl/", "RespaldosPort"), Respaldos.class);
    }

    @WebEndpoint(name = "RespaldosPort")
    public Respaldos getRespaldosPort(WebServiceFeature... features) {
        // The features, such as MTOM or addressing, configure only the proxy returned by this
        // call.
        return super.getPort(new QName("http://wsdl/", "RespaldosPort"), Respaldos.class, features);
    }

    private static URL __getWsdlLocation() {
        if (RESPALDOSSERVICE_EXCEPTION!= null) {
            throw RESPALDOSSERVICE_EXCEPTION;
        }
        return RESPALDOSSERVICE_WSDL_LOCATION;
    }

}
