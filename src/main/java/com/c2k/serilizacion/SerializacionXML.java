/*
 * Converts between XML and the program's objects with JAXB. Every method builds a new JAXBContext
 * for one class on each call, so no state is shared between calls. The reader methods take the XML
 * content itself as a String and encode it as UTF-8, except two that read from a file. The writer
 * methods produce indented XML and remove the standalone attribute from the declaration.
 * Comprobante output goes through EditarNamespace instead, so its namespace declarations are
 * rewritten after marshalling.
 */
package com.c2k.serilizacion;

import com.c2k.c2v.HaspInfo;
import com.c2k.cancelacion.masterCancela.MasTimbrado;
import com.c2k.cancelacion.objeto.RespuestaCancelarCfdi;
import com.c2k.listaNegra.objeto.ListBlack;
import com.c2k.nube.C2K;
import com.c2k.respuestaPublicar.RespuestaPublicarCfdi;
import com.c2k.respuestaTimbre.RespuestaTimbrarCfdi;
import com.c2k.respuestakey.obj.RespuestaGetKey;
import com.c2k.retenciones.Retenciones;
import com.c2k.timbreDigital.TimbreFiscalDigital;
import com.c2k.utilidades.ObjectResponse;
import com.c2k.xml.namespace.EditarNamespace;
import com.c2k.xml.objetoSerializado.ComprobanteEsquema;
import com.c2k.xml.respaldos.Respaldos2000;
import com.quarilio.sentinelldk.License;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import mx.gob.sat.cfd._3.Comprobante;

import org.jdom2.JDOMException;

/**
 * Has no fields, so every method can be called on any instance in any order.
 */
public class SerializacionXML {
    
    /**
     * Writes the comprobante to pathFisico, then lets EditarNamespace rework that same file using
     * the comprobante's timbre.
     */
    public void escribeArchivoSerializa(ComprobanteEsquema comprobante, String pathFisico) throws JAXBException, IOException, JDOMException {
        JAXBContext jaxbContext = JAXBContext.newInstance(Comprobante.class);
        Marshaller marshaller = jaxbContext.createMarshaller();
        // output pretty printed
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // The schema text carried by the ComprobanteEsquema becomes the xsi:schemaLocation
        // attribute of the root element.
        marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, comprobante.getEsquema());
        FileOutputStream fos = new FileOutputStream(pathFisico);
        marshaller.marshal(comprobante.getComprobante(),fos);
        // The stream is closed before the path is handed to EditarNamespace, so the whole
        // marshalled document is on disk when it is read again.
        fos.close();
        EditarNamespace cambiaNamespace= new EditarNamespace();  
        cambiaNamespace.obtenerNamesSpace( pathFisico, comprobante.getTimbre());
    }
    
    /**
     * ruta holds XML text, not a path. Only the comprobante is filled in; the esquema and timbre
     * of the returned wrapper keep whatever values a new ComprobanteEsquema starts with.
     */
    public ComprobanteEsquema obtenerObjComp(String ruta) throws JAXBException, JDOMException, IOException{
        ComprobanteEsquema comprobante= new ComprobanteEsquema();
            JAXBContext jc = JAXBContext.newInstance( Comprobante.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
            // The text is turned into UTF-8 bytes before parsing, so its XML declaration should
            // name UTF-8 or no encoding at all, or the parser will decode the bytes with a
            // different charset.
            InputStream is = new ByteArrayInputStream(ruta.getBytes("utf-8"));  
            comprobante.setComprobante((Comprobante) jaxbMarshaller.unmarshal( is ));
    return comprobante;
    }
    
    /**
     * Same string-to-object pattern as obtenerObjComp, for a HaspInfo document.
     */
    public HaspInfo obtenerObjC2V(String ruta) throws JAXBException, JDOMException, IOException{
            JAXBContext jc = JAXBContext.newInstance( HaspInfo.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
            InputStream is = new ByteArrayInputStream(ruta.getBytes("utf-8"));  
    return (HaspInfo) jaxbMarshaller.unmarshal( is );
    }
    
    /**
     * Parses a response string into a MasTimbrado; a malformed or foreign root element raises
     * JAXBException.
     */
    public MasTimbrado obtenerObjMasTimbrado(String response) throws JAXBException, JDOMException, IOException{
            JAXBContext jc = JAXBContext.newInstance( MasTimbrado.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
            InputStream is = new ByteArrayInputStream(response.getBytes("utf-8"));  
    return (MasTimbrado) jaxbMarshaller.unmarshal( is );
    }
    
    /**
     * Parses a response string into the C2K type of the nube package, not the one in the
     * excepciones package.
     */
    public C2K obtenerObjC2Knube(String response) throws JAXBException, JDOMException, IOException{
            JAXBContext jc = JAXBContext.newInstance( C2K.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
            InputStream is = new ByteArrayInputStream(response.getBytes("utf-8"));  
    return (C2K) jaxbMarshaller.unmarshal( is );
    }
    
    public ListBlack obtenerListaNegra() throws JAXBException, JDOMException, IOException{
            JAXBContext jc = JAXBContext.newInstance( ListBlack.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
    // The relative path is resolved against the process working directory, and escribirListaNegra
    // writes to the same path.
    return (ListBlack) jaxbMarshaller.unmarshal(new File("src/ListaNegra.xml"));
    }
    
    /**
     * Replaces the stored black list with the given object, so the next obtenerListaNegra returns
     * its contents.
     */
    public void escribirListaNegra(ListBlack listBlack) throws JAXBException, JDOMException, IOException {
        JAXBContext jaxbContext = JAXBContext.newInstance(ListBlack.class);
        Marshaller marshaller = jaxbContext.createMarshaller();
        // output pretty printed
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // Overwrites the same relative file read by obtenerListaNegra; the FileOutputStream is
        // closed once marshal returns or fails.
        FileOutputStream fos = new FileOutputStream("src/ListaNegra.xml");
        try {
            marshaller.marshal(listBlack, fos);
        } finally {
            fos.close();
        }
    }
    
    
    /**
     * Returns the Comprobante directly, without the ComprobanteEsquema wrapper that obtenerObjComp
     * builds.
     */
    public Comprobante obtenerCompLight(String ruta) throws JAXBException, JDOMException, IOException{
            JAXBContext jc = JAXBContext.newInstance( Comprobante.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
            InputStream is = new ByteArrayInputStream(ruta.getBytes("utf-8"));  
    return (Comprobante) jaxbMarshaller.unmarshal( is );
    }
    
    /**
     * Parses XML text into a Retenciones object, using the same UTF-8 handling as the other string
     * readers.
     */
    public Retenciones obtenerRetenLight(String ruta) throws JAXBException, JDOMException, IOException{
            JAXBContext jc = JAXBContext.newInstance( Retenciones.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
            InputStream is = new ByteArrayInputStream(ruta.getBytes("utf-8"));  
    return (Retenciones) jaxbMarshaller.unmarshal( is );
    }
    
    /**
     * Unlike the other readers, it takes a File and unmarshals from it directly.
     */
    public com.c2k.excepciones.C2K obtenerObjExcepcion(File ruta) throws JAXBException, JDOMException, IOException{
        com.c2k.excepciones.C2K exepciones = new  com.c2k.excepciones.C2K();
            JAXBContext jc = JAXBContext.newInstance( com.c2k.excepciones.C2K.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
            // The instance created above is replaced by the unmarshalled one, so the result comes
            // only from the file.
            exepciones=(com.c2k.excepciones.C2K) jaxbMarshaller.unmarshal( ruta );
    return  exepciones;
    }
    

    
    /**
     * Parses the XML text of a TimbreFiscalDigital.
     */
    public TimbreFiscalDigital obtenerObjTDF(String inCadena) throws UnsupportedEncodingException, JAXBException, IOException {
      TimbreFiscalDigital tfd= new TimbreFiscalDigital();  
     InputStream contenido = new ByteArrayInputStream(inCadena.getBytes("utf-8")); 
      JAXBContext jaxbContext = JAXBContext.newInstance(TimbreFiscalDigital.class);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        tfd = (TimbreFiscalDigital) jaxbUnmarshaller.unmarshal(contenido);
        // reset rewinds the byte stream to its start; the object has already been built, so this
        // does not change the returned value.
        contenido.reset();
      return tfd;
    }
    
    
    
    /**
     * Marshals a timbrado response to indented XML.
     */
    public String obtenerSerializaRespuestaTimbrar(RespuestaTimbrarCfdi respuesta) throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(RespuestaTimbrarCfdi.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(respuesta, sw);
      // Both spellings are removed. For example, a declaration ending in encoding="UTF-8"
      // standalone="yes" becomes one ending in encoding="UTF-8" followed by a space, and the rest
      // of the document is unchanged.
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }
    
    
   public String obtenerSerializaRespUsuarios(C2K respuesta) throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(C2K.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(respuesta, sw);
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }

    /**
     * Overload with the same name, selected by the RespuestaCancelarCfdi parameter type.
     */
    public String obtenerSerializaRespuestaTimbrar(RespuestaCancelarCfdi respuesta) throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(RespuestaCancelarCfdi.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(respuesta, sw);
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }
    
    /**
     * Same marshalling and standalone removal, for a publish response.
     */
    public String obtenerSerializaRespuestaPublicarSaldos(RespuestaPublicarCfdi respuesta) throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(RespuestaPublicarCfdi.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(respuesta, sw);
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }

    /**
     * Serializes the License type from the sentinelldk package; the sladmin and sluser License
     * types below have their own methods because each needs its own JAXBContext.
     */
    public String obtenerSerializaLicense(License respuesta)throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(License.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(respuesta, sw);
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }
    
    public String obtenerSerializaLicenseAdmin(com.quarilio.sentinelldk.sladmin.License respuesta)throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(com.quarilio.sentinelldk.sladmin.License.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(respuesta, sw);
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }
    
    public String obtenerSerializaLicenseUser(com.quarilio.sentinelldk.sluser.License respuesta)throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(com.quarilio.sentinelldk.sluser.License.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(respuesta, sw);
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }
    

    /**
     * The standalone attribute is not removed here. The marshalled text is passed to
     * recorreNamespace, and the string form of its result is returned.
     */
    public String obtenerStringComprobante(Comprobante comp)  throws JAXBException, JDOMException, IOException  {
        JAXBContext jaxbContext = JAXBContext.newInstance(Comprobante.class);
        Marshaller marshaller = jaxbContext.createMarshaller();
        // output pretty printed
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter sw = new StringWriter();
        marshaller.marshal(comp,sw);
        EditarNamespace cambiaNamespace= new EditarNamespace();  
      return cambiaNamespace.recorreNamespace(sw.toString()).toString(); 
    }
    
    /**
     * Declares Exception although only JAXB calls are made, so callers must handle the broad type.
     */
    public String obtenerStringTimbreTFD(TimbreFiscalDigital tfd) throws Exception{
        JAXBContext jaxbContext = JAXBContext.newInstance(TimbreFiscalDigital.class);
        Marshaller marshaller = jaxbContext.createMarshaller();
        // output pretty printed
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter sw = new StringWriter();
        marshaller.marshal(tfd,sw);
       return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }
    
    
    /**
     * Serializes a key response with the same formatting rules as the other response writers.
     */
    public String obtenerSerializaRespuestaKey(RespuestaGetKey response) throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(RespuestaGetKey.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(response, sw);
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }
    
    /**
     * Reads Respaldos2000 from XML text; getStringRespaldos does the reverse.
     */
    public Respaldos2000 getObjectRespaldos(String ruta) throws JAXBException, JDOMException, IOException{
            JAXBContext jc = JAXBContext.newInstance( Respaldos2000.class );  
            Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
            InputStream is = new ByteArrayInputStream(ruta.getBytes("utf-8"));  
    return (Respaldos2000) jaxbMarshaller.unmarshal( is );
    }
 
     public String getStringRespaldos(Respaldos2000 result)throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(Respaldos2000.class);
      Marshaller marshaller = jaxbContext.createMarshaller();
      // output pretty printed
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      StringWriter sw = new StringWriter();
      marshaller.marshal(result, sw);
      return sw.toString().replace("standalone=\"true\"", "").replace("standalone=\"yes\"", "");
    }
     
     /**
      * Reads an ObjectResponse from XML text.
      */
     public ObjectResponse obtenerDataRespaldos(String ruta) throws JAXBException, JDOMException, IOException {
        JAXBContext jc = JAXBContext.newInstance( ObjectResponse.class );  
        Unmarshaller jaxbMarshaller = jc.createUnmarshaller();  
        InputStream is = new ByteArrayInputStream(ruta.getBytes("utf-8"));  
        return (ObjectResponse) jaxbMarshaller.unmarshal( is );
     }
    
}
