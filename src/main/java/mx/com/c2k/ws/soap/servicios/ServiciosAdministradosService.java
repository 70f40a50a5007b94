package mx.com.c2k.ws.soap.servicios;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ServiciosAdministradosService", targetNamespace = "http://wsdl/", wsdlLocation = "/ServiciosAdministrados.wsdl")
public class ServiciosAdministradosService
    extends Service
{

    private final static URL SERVICIOSADMINISTRADOSSERVICE_WSDL_LOCATION;
    /**
     * Keeping the lookup failure here instead of throwing from the static block lets the class
     * load; the error is raised later, on each use of the bundled WSDL.
     */
    private final static WebServiceException SERVICIOSADMINISTRADOSSERVICE_EXCEPTION;
    private final static QName SERVICIOSADMINISTRADOSSERVICE_QNAME = new QName("http://wsdl/", "ServiciosAdministradosService");

    static {
        URL url = ServiciosAdministradosService.class.getResource("/ServiciosAdministrados.wsdl");
        WebServiceException e = null;
        if (url == null) {
            e = new WebServiceException("Cannot find '/ServiciosAdministrados.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        // Both fields are assigned exactly once; when url is null the exception is always set, and
        // otherwise it stays null.
        SERVICIOSADMINISTRADOSSERVICE_WSDL_LOCATION = url;
        SERVICIOSADMINISTRADOSSERVICE_EXCEPTION = e;
    }

    public ServiciosAdministradosService() {
        super(__getWsdlLocation(), SERVICIOSADMINISTRADOSSERVICE_QNAME);
    }

    public ServiciosAdministradosService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SERVICIOSADMINISTRADOSSERVICE_QNAME, features);
    }

    /**
     * Constructors that take a URL skip the classpath lookup, so they still work when the bundled
     * WSDL is absent.
     */
    public ServiciosAdministradosService(URL wsdlLocation) {
        super(wsdlLocation, SERVICIOSADMINISTRADOSSERVICE_QNAME);
    }

    public ServiciosAdministradosService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICIOSADMINISTRADOSSERVICE_QNAME, features);
    }

    /**
     * The given serviceName replaces the fixed QName, and it must name a service declared in that
     * WSDL.
     */
    public ServiciosAdministradosService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ServiciosAdministradosService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns ServiciosAdministrados
     */
    @WebEndpoint(name = "ServiciosAdministradosPort")
    public ServiciosAdministrados getServiciosAdministradosPort() {
        // The port QName must match a port in the loaded WSDL, or getPort fails.
        return super.getPort(new QName("http://wsdl/", "ServiciosAdministradosPort"), ServiciosAdministrados.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ServiciosAdministrados
     */
    @WebEndpoint(name = "ServiciosAdministradosPort")
    public ServiciosAdministrados getServiciosAdministradosPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://wsdl/", "ServiciosAdministradosPort"), ServiciosAdministrados.class, features);
    }

    /**
     * Rethrows the same stored exception instance on every call while the resource is missing.
     */
    private static URL __getWsdlLocation() {
        if (SERVICIOSADMINISTRADOSSERVICE_EXCEPTION!= null) {
            throw SERVICIOSADMINISTRADOSSERVICE_EXCEPTION;
        }
        return SERVICIOSADMINISTRADOSSERVICE_WSDL_LOCATION;
    }

}
