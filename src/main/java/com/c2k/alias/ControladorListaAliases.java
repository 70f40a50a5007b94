/*
 * Keeps the alias list in the XML file listaaliasapl.xml under the relative folder CNF, which is
 * resolved against the working directory. leerXmlAliases loads the whole file and turns it into a
 * Listaaliases through SerializacionXmlLAliases. agregarNodoAlias and borrarNodoAlias each reread
 * the file, change the in-memory list and hand it to escribirXmlAliases, which overwrites the
 * file. The same folder and name are used for reading and writing, so a change made through one
 * method is seen by the next read.
 */
package com.c2k.alias;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.xml.bind.JAXBException;

public class ControladorListaAliases {

	
    String rutaArchivo="CNF";
    String nuevaRutaWin=System.getenv("APPDATA") + File.separator + "ServidorDatos";
    String nombreArchivoxml="listaaliasapl.xml";
    SerializacionXmlLAliases sxmla;
    
 
    
    /**
     * Returns the parsed list, or an empty list of tipo "Aplicacion" when the file is absent; any
     * failure, including bad XML, is wrapped as error code 12.
     */
    public Listaaliases leerXmlAliases()throws C2kServerException{

        File localFileLnx = new File(rutaArchivo + File.separator +nombreArchivoxml);
        System.out.println(localFileLnx.getAbsolutePath());
        try{
            BufferedReader bis=null;
            StringBuffer xml=null;
            Listaaliases nuevalista=null;
            if(localFileLnx.exists()){
            	bis=new BufferedReader(new InputStreamReader(new FileInputStream(localFileLnx), "ISO-8859-1")); // como lo escribe escribirXmlAliases
            	xml=new StringBuffer();
            	String linea;
            	// Lines are joined with no separator; this loses nothing because
            	// getStringListaaliases replaces every line break with a space.
            	while((linea=bis.readLine())!=null){
                	xml.append(linea);    		
            	}	
            	bis.close();
            	
            }else{
            	// Sin archivo se parte de una lista vacia de tipo "Aplicacion"
            	nuevalista=new Listaaliases();
            	Listaaliases.Aliases aliases=new Listaaliases.Aliases();
            	aliases.setTipo("Aplicacion");
            	nuevalista.setAliases(aliases);
            	// The empty list is serialized and then parsed again, so both branches go through
            	// the same parse step; nothing is written to disk here.
            	xml=new StringBuffer(new SerializacionXmlLAliases().getStringListaaliases(nuevalista));
            }
            SerializacionXmlLAliases sxa=new SerializacionXmlLAliases();
            return sxa.getObjectListaaliases(xml.toString());

        }catch(Exception e){
            throw new C2kServerException(12, "ManejoArchivos", "enviaRespaldo", e, "Error al leer el archivo xml de aliases ");
        }         
    }
    
    public void agregarNodoAlias(com.c2k.alias.Listaaliases.Aliases.Alias aliasnvo)throws C2kServerException{
    	Listaaliases actual=leerXmlAliases();
    	// getAlias returns the live list, so the append changes actual directly; no check is made
    	// for an alias with the same nombre.
    	actual.getAliases().getAlias().add(aliasnvo);
    	escribirXmlAliases( actual);
    }
    
    public void borrarNodoAlias(String nombreAlias) throws C2kServerException{
    	Listaaliases actual=leerXmlAliases();
    	Listaaliases.Aliases.Alias aliaseliminado=null;
    	// The loop does not stop at a match, so if several aliases share the name, the last one is
    	// removed and the others stay.
    	for (Listaaliases.Aliases.Alias alias : actual.getAliases().getAlias()) {
			if(alias.getNombre().equals(nombreAlias)){
				aliaseliminado=alias;
			}
		}
    	// When no alias matches, the file is not rewritten.
    	if(aliaseliminado!=null){
    		actual.getAliases().getAlias().remove(aliaseliminado);
    		escribirXmlAliases( actual);
    	}
    	
    }
    
    
    public void escribirXmlAliases(Listaaliases lista) throws C2kServerException {
		BufferedWriter bw = null;
		PrintWriter wr = null;
		try {
				// FileOutputStream creates or truncates the file, so the XML replaces the old
				// contents in full; the CNF folder must already exist.
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rutaArchivo + File.separator + nombreArchivoxml), "ISO-8859-1"));
				
				wr = new PrintWriter(bw);
				sxmla=new SerializacionXmlLAliases();
				String xml=sxmla.getStringListaaliases(lista);
				wr.write(xml);
				wr.flush();
				wr.close();
				bw.close();
		

		} catch (IOException | JAXBException e) {
			e.printStackTrace();
			throw new C2kServerException(400, "ControladorListaAliases",
					"escribirXmlAliases",e, " No se pudo escribir el archivo o termino con errores.");
		}finally {
			// A close error here is only logged, and only when Constantes.BITACORA_CRITICA is set;
			// it does not replace an exception already thrown.
			try {
				if (wr != null)
					wr.close();
				if (bw != null)
					bw.close();
			} catch (IOException e) {
				if (Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarTraza(ControladorListaAliases.class, LoggerPrincipal.TipoLog.FATAL,
							"ControladorListaAliases.escribirXmlAliases-> No se pudo cerrar el archivo ", e);
			}
			
		}

  
		
	}
    

}
