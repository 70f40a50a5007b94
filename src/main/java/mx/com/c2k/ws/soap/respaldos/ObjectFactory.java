package mx.com.c2k.ws.soap.respaldos;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each QName is built once and reused by every wrapping call. QName is immutable, so sharing
     * one instance across all JAXBElements is fine.
     */
    private static final QName _Respaldar_QNAME = new QName("http://wsdl/", "respaldar");
    private static final QName _RespaldarResponse_QNAME = new QName("http://wsdl/", "respaldarResponse");
    private static final QName _Borrar_QNAME = new QName("http://wsdl/", "borrar");
    private static final QName _BorrarResponse_QNAME = new QName("http://wsdl/", "borrarResponse");
    private static final QName _Consultar_QNAME = new QName("http://wsdl/", "consultar");
    private static final QName _ConsultarResponse_QNAME = new QName("http://wsdl/", "consultarResponse");
    private static final QName _Listar_QNAME = new QName("http://wsdl/", "listar");
    private static final QName _ListarResponse_QNAME = new QName("http://wsdl/", "listarResponse");
    private static final QName _ListarRepositorios_QNAME = new QName("http://wsdl/", "listarRepositorios");
    private static final QName _ListarRepositoriosResponse_QNAME = new QName("http://wsdl/", "listarRepositoriosResponse");
    private static final QName _Descargar_QNAME = new QName("http://wsdl/", "descargar");
    private static final QName _DescargarResponse_QNAME = new QName("http://wsdl/", "descargarResponse");

    /**
     * Plain constructor call with all fields null. The caller sets the fields before marshalling,
     * and any left null are omitted.
     */
    public Respaldar createRespaldar() {
        return new Respaldar();
    }

    public RespaldarResponse createRespaldarResponse() {
        return new RespaldarResponse();
    }

    public Borrar createBorrar() {
        return new Borrar();
    }

    public BorrarResponse createBorrarResponse() {
        return new BorrarResponse();
    }

    public Consultar createConsultar() {
        return new Consultar();
    }

    public ConsultarResponse createConsultarResponse() {
        return new ConsultarResponse();
    }

    public Listar createListar() {
        return new Listar();
    }

    public ListarResponse createListarResponse() {
        return new ListarResponse();
    }

    public ListarRepositorios createListarRepositorios() {
        return new ListarRepositorios();
    }

    public ListarRepositoriosResponse createListarRepositoriosResponse() {
        return new ListarRepositoriosResponse();
    }

    public Descargar createDescargar() {
        return new Descargar();
    }

    public DescargarResponse createDescargarResponse() {
        return new DescargarResponse();
    }

    /**
     * The namespace and name here must equal those of _Respaldar_QNAME. JAXB uses this annotation
     * to recognise the element when reading and the JAXBElement's QName when writing.
     */
    @XmlElementDecl(namespace = "http://wsdl/", name = "respaldar")
    public JAXBElement<Respaldar> createRespaldar(Respaldar value) {
        // A null scope declares a global element. The value is stored as given, and a null value
        // marshals as a nil element.
        return new JAXBElement<Respaldar>(_Respaldar_QNAME, Respaldar.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "respaldarResponse")
    public JAXBElement<RespaldarResponse> createRespaldarResponse(RespaldarResponse value) {
        return new JAXBElement<RespaldarResponse>(_RespaldarResponse_QNAME, RespaldarResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "borrar")
    public JAXBElement<Borrar> createBorrar(Borrar value) {
        return new JAXBElement<Borrar>(_Borrar_QNAME, Borrar.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "borrarResponse")
    public JAXBElement<BorrarResponse> createBorrarResponse(BorrarResponse value) {
        return new JAXBElement<BorrarResponse>(_BorrarResponse_QNAME, BorrarResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "consultar")
    public JAXBElement<Consultar> createConsultar(Consultar value) {
        return new JAXBElement<Consultar>(_Consultar_QNAME, Consultar.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "consultarResponse")
    public JAXBElement<ConsultarResponse> createConsultarResponse(ConsultarResponse value) {
        return new JAXBElement<ConsultarResponse>(_ConsultarResponse_QNAME, ConsultarResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "listar")
    public JAXBElement<Listar> createListar(Listar value) {
        return new JAXBElement<Listar>(_Listar_QNAME, Listar.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "listarResponse")
    public JAXBElement<ListarResponse> createListarResponse(ListarResponse value) {
        return new JAXBElement<ListarResponse>(_ListarResponse_QNAME, ListarResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "listarRepositorios")
    public JAXBElement<ListarRepositorios> createListarRepositorios(ListarRepositorios value) {
        return new JAXBElement<ListarRepositorios>(_ListarRepositorios_QNAME, ListarRepositorios.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "listarRepositoriosResponse")
    public JAXBElement<ListarRepositoriosResponse> createListarRepositoriosResponse(ListarRepositoriosResponse value) {
        return new JAXBElement<ListarRepositoriosResponse>(_ListarRepositoriosResponse_QNAME, ListarRepositoriosResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "descargar")
    public JAXBElement<Descargar> createDescargar(Descargar value) {
        return new JAXBElement<Descargar>(_Descargar_QNAME, Descargar.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "descargarResponse")
    public JAXBElement<DescargarResponse> createDescargarResponse(DescargarResponse value) {
        // descargarResponse closes the six pairs. A new operation needs a QName constant, a no-arg
        // creator and a wrapping creator like these.
        return new JAXBElement<DescargarResponse>(_DescargarResponse_QNAME, DescargarResponse.class, null, value);
    }

}
