/*
 * Registers with JAXB every request and response wrapper type of the service. A JAXBContext built
 * from this package, or reached through the @XmlSeeAlso on ServiciosAdministrados, then knows how
 * to create each type and which global element name it uses. Each wrapper gets two factory
 * methods: one with no arguments that builds an empty instance, and an overload annotated with
 * @XmlElementDecl that wraps a filled instance in a JAXBElement under its global element name. The
 * QName constants hold those names so that every wrap call reuses one instance. A new operation
 * needs its own constant, both create methods and the same local name in the annotation.
 */
package mx.com.c2k.ws.soap.servicios;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Every QName uses one namespace URI, which must equal the targetNamespace on
     * ServiciosAdministrados and its wrapper annotations, or incoming elements will not match
     * these declarations. Each local name is the class name with a lowercase first letter, for
     * example ConsultaIAM becomes consultaIAM.
     */
    private static final QName _ActualizaContratosServicios_QNAME = new QName("http://wsdl/", "actualizaContratosServicios");
    private static final QName _ActualizaContratosServiciosResponse_QNAME = new QName("http://wsdl/", "actualizaContratosServiciosResponse");
    private static final QName _ConsultaDatos_QNAME = new QName("http://wsdl/", "consultaDatos");
    private static final QName _ConsultaDatosResponse_QNAME = new QName("http://wsdl/", "consultaDatosResponse");
    /**
     * These two local names equal the localName values in the RequestWrapper and ResponseWrapper
     * of the consultaIAM operation, so the two must change together.
     */
    private static final QName _ConsultaIAM_QNAME = new QName("http://wsdl/", "consultaIAM");
    private static final QName _ConsultaIAMResponse_QNAME = new QName("http://wsdl/", "consultaIAMResponse");
    private static final QName _ObtenerEstadoSesiones_QNAME = new QName("http://wsdl/", "obtenerEstadoSesiones");
    private static final QName _ObtenerEstadoSesionesResponse_QNAME = new QName("http://wsdl/", "obtenerEstadoSesionesResponse");
    private static final QName _ValidaContrato_QNAME = new QName("http://wsdl/", "validaContrato");
    private static final QName _ValidaContratoResponse_QNAME = new QName("http://wsdl/", "validaContratoResponse");
    private static final QName _ValidaLicencia_QNAME = new QName("http://wsdl/", "validaLicencia");
    private static final QName _ValidaLicenciaResponse_QNAME = new QName("http://wsdl/", "validaLicenciaResponse");
    private static final QName _VerificarSistemas_QNAME = new QName("http://wsdl/", "verificarSistemas");
    private static final QName _VerificarSistemasResponse_QNAME = new QName("http://wsdl/", "verificarSistemasResponse");
    private static final QName _VerificarUsuarios_QNAME = new QName("http://wsdl/", "verificarUsuarios");
    private static final QName _VerificarUsuariosResponse_QNAME = new QName("http://wsdl/", "verificarUsuariosResponse");

    /**
     * Each no-argument create method returns a new, empty wrapper. JAXB can use these while
     * unmarshalling, and callers can use them to build a request before setting its fields.
     */
    public ActualizaContratosServicios createActualizaContratosServicios() {
        return new ActualizaContratosServicios();
    }
    
    public ActualizaContratosServiciosResponse createActualizaContratosServiciosResponse() {
        return new ActualizaContratosServiciosResponse();
    }
    
    public ConsultaDatos createConsultaDatos() {
        return new ConsultaDatos();
    }
    
    public ConsultaDatosResponse createConsultaDatosResponse() {
        return new ConsultaDatosResponse();
    }
    
    /**
     * A ConsultaIAM from here starts with all eight fields null.
     */
    public ConsultaIAM createConsultaIAM() {
        return new ConsultaIAM();
    }
    
    public ConsultaIAMResponse createConsultaIAMResponse() {
        return new ConsultaIAMResponse();
    }
    
    public ObtenerEstadoSesiones createObtenerEstadoSesiones() {
        return new ObtenerEstadoSesiones();
    }
    
    public ObtenerEstadoSesionesResponse createObtenerEstadoSesionesResponse() {
        return new ObtenerEstadoSesionesResponse();
    }
    
    public ValidaContrato createValidaContrato() {
        return new ValidaContrato();
    }
    
    public ValidaContratoResponse createValidaContratoResponse() {
        return new ValidaContratoResponse();
    }
    
    public ValidaLicencia createValidaLicencia() {
        return new ValidaLicencia();
    }
    
    public ValidaLicenciaResponse createValidaLicenciaResponse() {
        return new ValidaLicenciaResponse();
    }
    
    public VerificarSistemas createVerificarSistemas() {
        return new VerificarSistemas();
    }
    
    public VerificarSistemasResponse createVerificarSistemasResponse() {
        return new VerificarSistemasResponse();
    }
    
    public VerificarUsuarios createVerificarUsuarios() {
        return new VerificarUsuarios();
    }
    
    public VerificarUsuariosResponse createVerificarUsuariosResponse() {
        return new VerificarUsuariosResponse();
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "actualizaContratosServicios")
    public JAXBElement<ActualizaContratosServicios> createActualizaContratosServicios(ActualizaContratosServicios value) {
        return new JAXBElement<ActualizaContratosServicios>(_ActualizaContratosServicios_QNAME, ActualizaContratosServicios.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "actualizaContratosServiciosResponse")
    public JAXBElement<ActualizaContratosServiciosResponse> createActualizaContratosServiciosResponse(ActualizaContratosServiciosResponse value) {
        return new JAXBElement<ActualizaContratosServiciosResponse>(_ActualizaContratosServiciosResponse_QNAME, ActualizaContratosServiciosResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "consultaDatos")
    public JAXBElement<ConsultaDatos> createConsultaDatos(ConsultaDatos value) {
        return new JAXBElement<ConsultaDatos>(_ConsultaDatos_QNAME, ConsultaDatos.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "consultaDatosResponse")
    public JAXBElement<ConsultaDatosResponse> createConsultaDatosResponse(ConsultaDatosResponse value) {
        return new JAXBElement<ConsultaDatosResponse>(_ConsultaDatosResponse_QNAME, ConsultaDatosResponse.class, null, value);
    }

    /**
     * For example, a ConsultaIAM whose usuario field holds a value becomes a consultaIAM element
     * whose Usuario child carries that value when marshalled.
     */
    @XmlElementDecl(namespace = "http://wsdl/", name = "consultaIAM")
    public JAXBElement<ConsultaIAM> createConsultaIAM(ConsultaIAM value) {
        return new JAXBElement<ConsultaIAM>(_ConsultaIAM_QNAME, ConsultaIAM.class, null, value);
    }

    /**
     * JAXB matches response declarations like this one when reading a reply, so a
     * consultaIAMResponse element maps back to a ConsultaIAMResponse holding its RespuestaWS text.
     */
    @XmlElementDecl(namespace = "http://wsdl/", name = "consultaIAMResponse")
    public JAXBElement<ConsultaIAMResponse> createConsultaIAMResponse(ConsultaIAMResponse value) {
        return new JAXBElement<ConsultaIAMResponse>(_ConsultaIAMResponse_QNAME, ConsultaIAMResponse.class, null, value);
    }

    /**
     * ObtenerEstadoSesiones has just one field, so the element built here has at most a single
     * Contrato child.
     */
    @XmlElementDecl(namespace = "http://wsdl/", name = "obtenerEstadoSesiones")
    public JAXBElement<ObtenerEstadoSesiones> createObtenerEstadoSesiones(ObtenerEstadoSesiones value) {
        return new JAXBElement<ObtenerEstadoSesiones>(_ObtenerEstadoSesiones_QNAME, ObtenerEstadoSesiones.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "obtenerEstadoSesionesResponse")
    public JAXBElement<ObtenerEstadoSesionesResponse> createObtenerEstadoSesionesResponse(ObtenerEstadoSesionesResponse value) {
        return new JAXBElement<ObtenerEstadoSesionesResponse>(_ObtenerEstadoSesionesResponse_QNAME, ObtenerEstadoSesionesResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "validaContrato")
    public JAXBElement<ValidaContrato> createValidaContrato(ValidaContrato value) {
        return new JAXBElement<ValidaContrato>(_ValidaContrato_QNAME, ValidaContrato.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "validaContratoResponse")
    public JAXBElement<ValidaContratoResponse> createValidaContratoResponse(ValidaContratoResponse value) {
        return new JAXBElement<ValidaContratoResponse>(_ValidaContratoResponse_QNAME, ValidaContratoResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "validaLicencia")
    public JAXBElement<ValidaLicencia> createValidaLicencia(ValidaLicencia value) {
        return new JAXBElement<ValidaLicencia>(_ValidaLicencia_QNAME, ValidaLicencia.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "validaLicenciaResponse")
    public JAXBElement<ValidaLicenciaResponse> createValidaLicenciaResponse(ValidaLicenciaResponse value) {
        return new JAXBElement<ValidaLicenciaResponse>(_ValidaLicenciaResponse_QNAME, ValidaLicenciaResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "verificarSistemas")
    public JAXBElement<VerificarSistemas> createVerificarSistemas(VerificarSistemas value) {
        return new JAXBElement<VerificarSistemas>(_VerificarSistemas_QNAME, VerificarSistemas.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "verificarSistemasResponse")
    public JAXBElement<VerificarSistemasResponse> createVerificarSistemasResponse(VerificarSistemasResponse value) {
        return new JAXBElement<VerificarSistemasResponse>(_VerificarSistemasResponse_QNAME, VerificarSistemasResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://wsdl/", name = "verificarUsuarios")
    public JAXBElement<VerificarUsuarios> createVerificarUsuarios(VerificarUsuarios value) {
        return new JAXBElement<VerificarUsuarios>(_VerificarUsuarios_QNAME, VerificarUsuarios.class, null, value);
    }

    /**
     * Each overload shares its name with the no-argument method and differs only by its parameter,
     * so Java tells the two apart; dropping the parameter would clash with the no-argument
     * version.
     */
    @XmlElementDecl(namespace = "http://wsdl/", name = "verificarUsuariosResponse")
    public JAXBElement<VerificarUsuariosResponse> createVerificarUsuariosResponse(VerificarUsuariosResponse value) {
        return new JAXBElement<VerificarUsuariosResponse>(_VerificarUsuariosResponse_QNAME, VerificarUsuariosResponse.class, null, value);
    }

}
