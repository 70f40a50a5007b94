/*
 * Declares the SOAP operations of a web service as a Java interface in document-literal wrapped
 * style. For each call, the arguments become child elements of a request wrapper element, and the
 * returned string is read from a response wrapper element. A JAX-WS runtime can build a client
 * proxy or an endpoint from this interface. @XmlSeeAlso adds ObjectFactory to the JAXB context,
 * which brings in every wrapper class and element declaration. Every method takes and returns
 * plain strings.
 */
package mx.com.c2k.ws.soap.servicios;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name sets the port type name, and the targetNamespace sets the namespace of every wrapper
 * element; that namespace must match the QNames declared in ObjectFactory.
 */
@WebService(name = "ServiciosAdministrados", targetNamespace = "http://wsdl/")
@XmlSeeAlso({ObjectFactory.class})
public interface ServiciosAdministrados {

    // An empty @WebResult name is the annotation's default, under which JAX-WS names the result
    // element return in wrapped style. The arguments are positional: the Nth argument becomes the
    // argN child of the consultaDatos element, so callers must pass values in the order the
    // service expects.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "consultaDatos", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ConsultaDatos")
    @WebMethod
    @ResponseWrapper(localName = "consultaDatosResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ConsultaDatosResponse")
    public String consultaDatos(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        String arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        String arg7);

    // Takes the same eight positional arguments as consultaDatos, but its request and response
    // travel in the verificarSistemas and verificarSistemasResponse elements, backed by the
    // classes named in className.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "verificarSistemas", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.VerificarSistemas")
    @WebMethod
    @ResponseWrapper(localName = "verificarSistemasResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.VerificarSistemasResponse")
    public String verificarSistemas(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        String arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        String arg7);

    // Same eight-argument shape again; only the wrapper names and classes tell this operation
    // apart from the other arg0 to arg7 methods.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "verificarUsuarios", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.VerificarUsuarios")
    @WebMethod
    @ResponseWrapper(localName = "verificarUsuariosResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.VerificarUsuariosResponse")
    public String verificarUsuarios(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        String arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        String arg7);

    // These @WebParam names must equal the @XmlElement names of ConsultaIAM, in the same order as
    // its propOrder, because the runtime copies the arguments into that wrapper by name. For
    // example, the third argument lands in the Contrato element. The result comes from the
    // RespuestaWS field of ConsultaIAMResponse.
    @WebResult(name = "RespuestaWS", targetNamespace = "")
    @RequestWrapper(localName = "consultaIAM", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ConsultaIAM")
    @WebMethod
    @ResponseWrapper(localName = "consultaIAMResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ConsultaIAMResponse")
    public String consultaIAM(
        @WebParam(name = "Usuario", targetNamespace = "")
        String usuario,
        @WebParam(name = "Contrasena", targetNamespace = "")
        String contrasena,
        @WebParam(name = "Contrato", targetNamespace = "")
        String contrato,
        @WebParam(name = "Operacion", targetNamespace = "")
        String operacion,
        @WebParam(name = "Value5", targetNamespace = "")
        String value5,
        @WebParam(name = "Value6", targetNamespace = "")
        String value6,
        @WebParam(name = "Value7", targetNamespace = "")
        String value7,
        @WebParam(name = "Value8", targetNamespace = "")
        String value8);

    // Takes only the contract string and returns the RespuestaWS value of
    // ObtenerEstadoSesionesResponse; its parameter name matches the single Contrato element of the
    // request wrapper.
    @WebResult(name = "RespuestaWS", targetNamespace = "")
    @RequestWrapper(localName = "obtenerEstadoSesiones", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ObtenerEstadoSesiones")
    @WebMethod
    @ResponseWrapper(localName = "obtenerEstadoSesionesResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ObtenerEstadoSesionesResponse")
    public String obtenerEstadoSesiones(
        @WebParam(name = "Contrato", targetNamespace = "")
        String contrato);

    // Follows the layout of consultaIAM, except that the fourth parameter is Servicio instead of
    // Operacion. The ValidaContrato class named in className must use these exact element names
    // for the arguments to bind.
    @WebResult(name = "RespuestaWS", targetNamespace = "")
    @RequestWrapper(localName = "validaContrato", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ValidaContrato")
    @WebMethod
    @ResponseWrapper(localName = "validaContratoResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ValidaContratoResponse")
    public String validaContrato(
        @WebParam(name = "Usuario", targetNamespace = "")
        String usuario,
        @WebParam(name = "Contrasena", targetNamespace = "")
        String contrasena,
        @WebParam(name = "Contrato", targetNamespace = "")
        String contrato,
        @WebParam(name = "Servicio", targetNamespace = "")
        String servicio,
        @WebParam(name = "Value5", targetNamespace = "")
        String value5,
        @WebParam(name = "Value6", targetNamespace = "")
        String value6,
        @WebParam(name = "Value7", targetNamespace = "")
        String value7,
        @WebParam(name = "Value8", targetNamespace = "")
        String value8);

    // Uses the positional arg0 to arg7 names and the default result element, like consultaDatos,
    // so the order of arguments is the only thing that tells the values apart.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "actualizaContratosServicios", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ActualizaContratosServicios")
    @WebMethod
    @ResponseWrapper(localName = "actualizaContratosServiciosResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ActualizaContratosServiciosResponse")
    public String actualizaContratosServicios(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        String arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        String arg7);

    // Takes seven arguments, not eight: Usuario and Contrasena followed by Serie, Huella, Proceso,
    // Sistema and Version. Renaming any of them here requires the same change in the
    // ValidaLicencia wrapper, since the runtime binds arguments by element name.
    @WebResult(name = "RespuestaWS", targetNamespace = "")
    @RequestWrapper(localName = "validaLicencia", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ValidaLicencia")
    @WebMethod
    @ResponseWrapper(localName = "validaLicenciaResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.servicios.ValidaLicenciaResponse")
    public String validaLicencia(
        @WebParam(name = "Usuario", targetNamespace = "")
        String usuario,
        @WebParam(name = "Contrasena", targetNamespace = "")
        String contrasena,
        @WebParam(name = "Serie", targetNamespace = "")
        String serie,
        @WebParam(name = "Huella", targetNamespace = "")
        String huella,
        @WebParam(name = "Proceso", targetNamespace = "")
        String proceso,
        @WebParam(name = "Sistema", targetNamespace = "")
        String sistema,
        @WebParam(name = "Version", targetNamespace = "")
        String version);

}
