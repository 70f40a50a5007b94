/*
 * Checks that the dictionary version and NC values stored in an XML file match the ones stored in
 * the database. leeVersionXMl parses the Version and NC attributes of the Sistema element into a
 * two-element array and also keeps them in the sistemaxml field. validarBase opens a query, reads
 * the database pair, calls leeVersionXMl and compares the two Sistema objects. validarBase0 and
 * validarBase1 build the path to DiccionarioC2K.xml under the data folder and turn the result
 * string into a boolean. Because sistemaxml is instance state, it only holds a value after
 * leeVersionXMl has run successfully.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosDiccionario.Sistema;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Versión del diccionario del sistema de la 
 *  que se encuentra en el xml
 *  Debe de coincidir con la versión en la BD.
 */
public class SolicitudValidarVerDic {
	
	private final String BASE0 = "EMPRESA";
	private final  String DICCIONARIO2CK ="DiccionarioC2K.xml";
	private Sistema sistemaxml;

    

    /**
     * On success this returns {Version, NC}. On failure, element 0 is "error" and element 1 holds
     * the message, so callers test element 0. sistemaxml is replaced only when both attributes are
     * present and parse correctly.
     */
    public String[] leeVersionXMl(String nombreXml ){      
	     String[] datos = new String[2];
	
	     try {
	        SAXBuilder sax = new SAXBuilder();
	        // no se resuelven entidades externas
	        sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        Document doc = sax.build(nombreXml);	        
	        Element rootNode = doc.getRootElement();
	        // If the root has no Sistema child, getChild returns null, the next call throws, and
	        // the generic catch returns the read-error message.
	        Element sistema = rootNode.getChild("Sistema");	    
	        datos[0] = sistema.getAttributeValue("Version");
	        datos[1] = sistema.getAttributeValue("NC");
	       if( datos[0]!= null && datos[1] !=null){ 
	    	   // Version is parsed as a double and NC as an int, so Version="1.5" and NC="3" give
	    	   // Sistema(1.5, 3). A non-numeric value throws NumberFormatException, which ends in
	    	   // the generic catch.
	    	   sistemaxml = new Sistema(Double.parseDouble(datos[0]),Integer.parseInt(datos[1]));   	           
	       }else{ 
	    	   datos[0] = "error";
	    	   datos[1] = "Error al leer el diccionario> "+nombreXml; 
	       }
	        
		} catch (FileNotFoundException ex) {
			if(Constantes.BITACORA_CRITICA){				
				LoggerPrincipal.registrarTraza(SolicitudValidarVerDic.class, LoggerPrincipal.TipoLog.ERROR,
						" El diccionario > "+nombreXml+" no existe", ex);
			}
			
			datos[0] = "error";
	    	datos[1] = "El diccionario > "+nombreXml+" no existe"; 
		}catch (Exception e) {
			if(Constantes.BITACORA_CRITICA){
				LoggerPrincipal.registrarTraza(SolicitudValidarVerDic.class, LoggerPrincipal.TipoLog.ERROR,
					"Error al leer el diccionario> "+nombreXml, e);
			}
			System.out.println("aqui"+datos);
			datos[0] = "error";
	    	datos[1] = "Error al leer el diccionario> "+nombreXml; 
		} 
	    	
	     return datos;
	}
    
	/**
	 * Returns "true" only when the database pair equals the XML pair. Otherwise it returns a
	 * string starting with "false" that describes both sides or the XML read error, or just
	 * "false" on a database exception. The finally block closes the query on every path.
	 */
	public String validarBase(DatosConexionDB contextoDB,String base,String archivoXml){		
        Consultas consulta = new Consultas(contextoDB);
        Sistema sistemaBD = new Sistema();
        try {   
        		consulta.abrirConexion();  
			    Map<String,Double> resultado= consulta.traerVersionNC();        
	            
	            String[] datos = new String[2];
	            datos = leeVersionXMl(archivoXml);
	            if(resultado ==null || resultado.isEmpty()){	                
	                System.out.println("No existen los campos en la bd");
	                consulta.cierraConsulta();
	                return "false en bd"+sistemaBD.toString()+" en xml "+sistemaxml.toString();
	            }
	           
	            // NC comes from the map as a Double and is cut to an int with intValue, so 3.0
	            // becomes 3 and can be compared with the integer NC read from the XML.
	            sistemaBD = new Sistema(resultado.get("Version"),resultado.get("NC").intValue());
	           
	            if(datos[0]!= "error"){
	            	
		            if (sistemaBD.equals(sistemaxml)){ 		               
		                return "true";
		            }else{		               
		                consulta.cierraConsulta();
		                return "false en bd"+sistemaBD.toString()+" en xml "+sistemaxml.toString();
		            }	            	
	            }else{	            
	            	System.out.println();
	                return "false"+datos[1];
	            } 
	                
        }catch (ExceptionDB ex) {			
			return "false";
		}finally{
		
			consulta.cierraConsulta();                
        }
		
	}
	
	
	/**
	 * Both validators check the same dictionary file under the data folder. The detailed result
	 * string is only printed, and callers get true only for an exact "true".
	 */
	public boolean validarBase0(DatosConexionDB contextoDB){		
		String curDir = ArchivoProperties.getRutaDatos();
		String resultado = validarBase(contextoDB, BASE0, curDir+File.separator+DICCIONARIO2CK);
		System.out.println(resultado);		
		return "true".equals(resultado);
    }
	
	public boolean  validarBase1(DatosConexionDB contextoDB, String base1){			
		String curDir = ArchivoProperties.getRutaDatos();
		String resultado = validarBase(contextoDB, base1, curDir+File.separator+DICCIONARIO2CK);
		System.out.println(resultado);
		return "true".equals(resultado);
	}

}
