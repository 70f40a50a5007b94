package mx.com.c2k.ws.soap.respaldos;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

// Positional argN parameters and an empty @WebResult name (element "return") give the wire names;
// a stand-in server can implement this interface as it is.
@WebService(name = "Respaldos", targetNamespace = "http://wsdl/")
@XmlSeeAlso({ObjectFactory.class})
public interface Respaldos {

    // respaldar takes thirteen values, the tenth a byte array sent as base64, and returns the
    // String from the return element of respaldarResponse. Parameter order and types must match
    // the Respaldar fields arg0 to arg12 one for one.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "respaldar", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.Respaldar")
    @WebMethod
    @ResponseWrapper(localName = "respaldarResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.RespaldarResponse")
    public String respaldar(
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
        String arg7,
        @WebParam(name = "arg8", targetNamespace = "")
        String arg8,
        @WebParam(name = "arg9", targetNamespace = "")
        byte[] arg9,
        @WebParam(name = "arg10", targetNamespace = "")
        String arg10,
        @WebParam(name = "arg11", targetNamespace = "")
        String arg11,
        @WebParam(name = "arg12", targetNamespace = "")
        String arg12);

    // borrar sends eight Strings in element borrar and returns the String of borrarResponse. The
    // className values are plain strings the compiler does not check, so moving these classes to
    // another package means editing them here.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "borrar", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.Borrar")
    @WebMethod
    @ResponseWrapper(localName = "borrarResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.BorrarResponse")
    public String borrar(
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

    // consultar sends seven Strings and returns one String. Each @WebParam has an empty
    // targetNamespace, so the arg elements go out unqualified, as the package's @XmlSchema leaves
    // them.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "consultar", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.Consultar")
    @WebMethod
    @ResponseWrapper(localName = "consultarResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.ConsultarResponse")
    public String consultar(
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
        String arg6);

    // listar sends eight Strings, bound through the Listar wrapper to arg0 to arg7, and returns
    // the String of ListarResponse. A null argument is left out of the request.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "listar", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.Listar")
    @WebMethod
    @ResponseWrapper(localName = "listarResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.ListarResponse")
    public String listar(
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

    // listarRepositorios sends seven Strings through ListarRepositorios and returns a String.
    // Changing the parameter count here needs the same change in that class's fields and
    // propOrder.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "listarRepositorios", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.ListarRepositorios")
    @WebMethod
    @ResponseWrapper(localName = "listarRepositoriosResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.ListarRepositoriosResponse")
    public String listarRepositorios(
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
        String arg6);

    // descargar is the only call returning binary data. Ten String arguments go out, and the
    // return element of descargarResponse, base64 text on the wire, is decoded into the returned
    // byte array.
    @WebResult(name = "", targetNamespace = "")
    @RequestWrapper(localName = "descargar", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.Descargar")
    @WebMethod
    @ResponseWrapper(localName = "descargarResponse", targetNamespace = "http://wsdl/", className = "mx.com.c2k.ws.soap.respaldos.DescargarResponse")
    public byte[] descargar(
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
        String arg7,
        @WebParam(name = "arg8", targetNamespace = "")
        String arg8,
        @WebParam(name = "arg9", targetNamespace = "")
        String arg9);

}
