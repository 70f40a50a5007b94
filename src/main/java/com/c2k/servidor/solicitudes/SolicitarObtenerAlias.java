/*
 * Answers a client's request for the backup list by walking the Respaldos2k folder into a
 * Respaldos2000 XML tree and writing it to the client socket. solicitarAlias calls armarLista,
 * which starts the recursive listarDirectorio with no parent folder. During the walk, folders
 * become Carpeta nodes, .zip files become Archivo entries, and .info files fill in the attributes
 * of the enclosing Carpeta. The XML is flattened to one line and sent after a line holding its
 * UTF-8 byte length; the method then reads client lines until one contains "cerrar". Listing
 * errors travel inside the XML error element instead of failing the request.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.archivos.ManejoArchivos;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.serilizacion.SerializacionXML;
import com.c2k.servidor.ESSocket;
import com.c2k.xml.respaldos.Archivo;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SolicitarObtenerAlias {
	CadenaSolicitud cadenaSol;
	/**
	 * This is a relative path, resolved against the process working directory.
	 */
	private static String CARPETARESPALDOS = "Respaldos2k";
	public String solicitarAlias(ESSocket contextoDB, String peticion) {
		Respaldos2000.Error error = new Respaldos2000.Error();
		Respaldos2000 respuesta = new Respaldos2000();
		
		String resp = "";
		
		// An empty number and message mark a successful answer; the catch below overwrites them.
		error.setNumero("");
		error.setMensaje("");
		respuesta.setError(error);
		
		try {
			
			try{
				
				respuesta.setRespuesta(armarLista(CARPETARESPALDOS));
				// CR and LF are stripped so the whole XML travels as a single line after the
				// length line.
				resp = new SerializacionXML().getStringRespaldos(respuesta).replace("\r", "").replace("\n", "");
				
			}catch(C2kServerException e){
				// When armarLista throws, setRespuesta never ran, so the XML carries only the
				// error number and message.
				error.setNumero(String.valueOf(e.getNumExcepcion()));
				error.setMensaje(e.getMessage());
				respuesta.setError(error);
				resp = new SerializacionXML().getStringRespaldos(respuesta).replace("\r", "").replace("\n", "");
				
			}
			
			
			
			try{
				
				// The header counts UTF-8 bytes, not characters. For example, "<a>ñ</a>" has 8
				// characters but 9 bytes, so the client receives "9", the line separator, then the
				// XML.
				String len = new String((resp.getBytes("UTF-8").length+System.getProperty("line.separator")).toString());
				len = len + resp;
				
				if(Constantes.BITACORA){
					LoggerPrincipal.registrarInfo(SolicitarEliminar.class,
								LoggerPrincipal.TipoLog.INFO,
								"Devolviendo al cliente-> "+len);
				}
				
				System.out.println(len);
				contextoDB.getBos().write(len.getBytes("UTF-8"),0, len.getBytes("UTF-8").length);
				contextoDB.getBos().flush();
				
				System.out.println("a leer +");
				String cadenaRecibida = "";
				// This blocks until the client sends a line containing "cerrar" anywhere. At end
				// of stream readLine returns null, contains throws NullPointerException, and the
				// outer catch answers "0|Error al generar el xml".
				while (true) {
					cadenaRecibida = contextoDB.getBr().readLine();
					System.out.println("recibí: " + cadenaRecibida);
					
					if (cadenaRecibida.contains("cerrar")){
						break;
					}
				}
				
				
			}catch(IOException e){
				if(Constantes.BITACORA_CRITICA){
					LoggerPrincipal.registrarTraza(SolicitarEliminar.class, LoggerPrincipal.TipoLog.INFO, "Hubo un error al enviar la respuesta al cliente", e);
				}
			}
			
			
			// The answer has already been written to the socket, so nothing is returned for the
			// caller to send.
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(
						SolicitarEliminar.class,
						LoggerPrincipal.TipoLog.INFO,
						"Error al listar respaldos local al generar el xml", e);
			}
			return "0|Error al generar el xml";
		}		
	}

	/**
	 * Función que lista los archivos dentro de una carpeta
	 * 
	 * @param sistema
	 *            Cadena que deben contener los nombres de archivo
	 * @return Cadena de texto con la lista de archivos separados por un |
	 */
	private String listaArchivos(String sistema) {
		ManejoArchivos arreglo = new ManejoArchivos();
		List<String> lista = arreglo.regresaLista("Respaldos", "zip");
		String cadenaArchivos = "";
		int i;
		for (i = 0; i < lista.size(); i++) {
			if (lista.get(i).contains(sistema)) {
				cadenaArchivos += lista.get(i) + "|";
			}
		}
		if (cadenaArchivos.length() > 0) {
			cadenaArchivos = cadenaArchivos.substring(0,
					cadenaArchivos.length() - 1);
		}
		return cadenaArchivos;
	}
	

	/**
	 * Función que lista los archivos dentro de una carpeta
	 * 
	 * @return Cadena de texto con la lista de archivos separados por un |
	 */
	private String listaArchivos() {
		ManejoArchivos arreglo = new ManejoArchivos();
		List<String> lista = arreglo.regresaLista("Respaldos", "zip");
		String cadenaArchivos = "";
		int i;
		for (i = 0; i < lista.size(); i++) {
			cadenaArchivos += lista.get(i) + "|";
		}
		if (cadenaArchivos.length() > 0) {
			cadenaArchivos = cadenaArchivos.substring(0,
					cadenaArchivos.length() - 1);
		}
		return cadenaArchivos;
	}
	
	
	public Respaldos2000.Respuesta armarLista(String carpetaResp) throws C2kServerException {
		
		Respaldos2000.Respuesta resp = new Respaldos2000.Respuesta();
		Respaldos2000.Respuesta.Lista list = new Respaldos2000.Respuesta.Lista();
		Carpeta carpPadre = null;
		
		String path =carpetaResp; 
		File dir = new File(path);
		
		System.out.println("Listar->path->"+path);
		
		// dir.list() is null when the folder is missing or is not a directory, which yields an
		// empty Lista instead of an error.
		if (dir.list() != null) {
			listarDirectorio(dir, "", list, carpPadre);
		}
		
		resp.setLista(list);
		return resp;
	}
	
	
	
	/**
	 * This walk is recursive. version holds the name of the enclosing backup-pattern folder, or is
	 * empty; carpPadre is the Carpeta that receives entries, and at the top it is null so entries
	 * go straight into list. A file can hit one branch of the if/else chain and also the .zip test
	 * after it, but a directory never reaches the .zip test.
	 */
	public void listarDirectorio(File f, String version, Respaldos2000.Respuesta.Lista list, Carpeta carpPadre) throws C2kServerException {

		// listar ficheros y directorios
		File[] ficheros = f.listFiles();
		
		
		
		// preparar xml
		for (int x = 0; x < ficheros.length; x++) {
			// leer .info
			

			if (ficheros[x].getAbsolutePath().endsWith(".info")) {
				String palabra;
				// With carpPadre null, as for an .info file directly in the root folder, the first
				// setter throws NullPointerException, which is reported as code 410. An empty file
				// does the same, because readLine returns null.
				try {
					System.out.println("ficheros[x].getAbsolutePath()+.info->"+ficheros[x].getAbsolutePath());
					
					FileReader lector = new FileReader(ficheros[x].getAbsolutePath());
					BufferedReader contenido = new BufferedReader(lector);
					
					// Only the first line is read. Each value runs from its attribute's opening
					// quote to the quote before the next attribute, so the attributes must appear
					// in the order empresa, referencia, ejercicio, aliasbd0, aliasbd1. If one is
					// missing, indexOf returns -1, substring throws, and the error is reported as
					// code 401.
					palabra = contenido.readLine();
					// La primera linea tiene la siguiente forma:
					// <respaldo empresa="EMPRESA EJEMPLO" referencia="EMPRESA EJEMPLO" ejercicio="2009" aliasbd0="EMPRESAEJEMPLO" aliasbd1="RespInd" />
					carpPadre.setEmpresa(palabra.substring(palabra.indexOf("empresa=\"")+9, palabra.indexOf("\" referencia")));
					carpPadre.setReferencia(palabra.substring(palabra.indexOf("referencia=\"")+12, palabra.indexOf("\" ejercicio")));
					
					
					String ejer = palabra.substring(palabra.indexOf("ejercicio=\"")+11, palabra.indexOf("\" aliasbd0=\""));
					// An empty ejercicio becomes 0; otherwise the text is parsed as an integer,
					// and non-numeric text is reported as code 410.
					carpPadre.setEjercicio(new Integer(ejer.isEmpty()?"0":(ejer.equals("")?"0":ejer)));
					
					carpPadre.setAliasbd0(palabra.substring(palabra.indexOf("aliasbd0=\"")+10, palabra.indexOf("\" aliasbd1")));
					// aliasbd1 runs up to its closing quote.
					carpPadre.setAliasbd1(palabra.substring(palabra.indexOf("aliasbd1=\"")+10, palabra.indexOf("\"", palabra.indexOf("aliasbd1=\"")+10)));
					
					
					contenido.close();
					lector.close();
				}catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					throw new C2kServerException(401, SolicitarObtenerAlias.class.getSimpleName(), "listarDirectorio", e, "Hubo un error al listar los respaldos en "+ficheros[x].getName());
				}catch (FileNotFoundException e) {
					e.printStackTrace();
					throw new C2kServerException(420, SolicitarObtenerAlias.class.getSimpleName(), "listarDirectorio", e, "No se encontr\u00ef\u00bf\u00bd el archivo "+ficheros[x].getName());
				} catch (Exception e) {
					e.printStackTrace();
					throw new C2kServerException(410, SolicitarObtenerAlias.class.getSimpleName(), "listarDirectorio", e, "error de lectura del archivo .info ");
				}
				

			}
			
			else if (ficheros[x].getName().matches("^(\\d{2}.\\d{2}.\\d{4}\\s\\d{2}.\\d{2}.\\d{2}\\w\\d{1,3}\\w\\w)$")) {
				
				// carpeta de un respaldo: su nombre se pasa como version para los archivos que contiene
				
				
				listarDirectorio(ficheros[x],
						ficheros[x].getName(), list, carpPadre);
				
				
			} else if (ficheros[x].isDirectory()) {
				
				// Ordinary folders become Carpeta nodes under the current parent, or at the top of
				// list when there is none, and the walk continues with the node as parent and
				// version cleared. Backup-pattern folders are never added as nodes; their contents
				// attach to the current parent.
				Carpeta carp = new Carpeta();
				carp.setNombre(ficheros[x].getName());
				carp.setBorrado(false);
				
				if(carpPadre!=null){										
					carpPadre.getCarpeta().add(carp);
				}
				else{										
					list.getCarpeta().add(carp);															
				}	
			
				
				listarDirectorio(ficheros[x], "", list, carp);								
			}
			
			if (!ficheros[x].isDirectory() && (ficheros[x].getName()
					.endsWith(".zip"))) {
				
				// Outside a backup-pattern folder, date and time come from the file name itself.
				if(version.isEmpty()){									
					Archivo archivo = new Archivo();
					
					archivo.setBorrado(false);
					archivo.setLargoBytes(new Long(ficheros[x].length()).toString());
					archivo.setNombre(ficheros[x].getName());
					
					// At the top level the prefix removed is the root folder's own name,
					// Respaldos2k.
					String nombreCarpeta = carpPadre != null ? carpPadre.getNombre() : f.getName();
					System.out.println(">>"+nombreCarpeta);
					System.out.println(ficheros[x].getName().toUpperCase());
					System.out.println(nombreCarpeta.toUpperCase()+"_");
					
					// For example, with folder EMP, "emp_DDMMYYYY_HHMMSS.zip" is upper-cased and
					// stripped to "DDMMYYYY_HHMMSS.ZIP". The lowercase ".zip" replace does not
					// match, but only the first six characters of the time part are read.
					String fecha = ficheros[x].getName().toUpperCase().replace(nombreCarpeta.toUpperCase()+"_", "").replace(".zip", "");
					
					
					String tipos[] =fecha.split("_");
					
					SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
					try {
						// "DDMMYYYY" with "HHMMSS" becomes "DD/MM/YYYY HH:MM:SS". An unparseable
						// date gives code 420, while a missing or short time part throws an index
						// exception that is not converted here.
						Date fechad = sdf.parse(tipos[0]);
						sdf = new SimpleDateFormat("dd/MM/yyyy");
					
						String hora ="";
						hora = tipos[1].substring(0,2)+":"+tipos[1].substring(2,4)+":"+tipos[1].substring(4,6);
						
						
						archivo.setFechaHora(sdf.format(fechad)+" "+hora);

						if(carpPadre!=null){										
							carpPadre.getArchivo().add(archivo);
						}
						else{										
							list.getArchivo().add(archivo);														
						}
					} catch (ParseException e) {
						e.printStackTrace();
						throw new C2kServerException(420, SolicitarObtenerAlias.class.getSimpleName(), "listarDirectorio", e, "Error al crear xml ");
					}
				}
				else{
					// version is a backup-pattern folder name split on "_". For example,
					// "DD-MM-YYYY HH-MM-SS_1_A" gives fechaHora "DD-MM-YYYY HH-MM-SS", indice 1
					// and tipoRespaldo "A". The pattern's \w also admits letters or digits in
					// those positions, and such a name leaves fewer than three parts, so the
					// ArrayIndexOutOfBoundsException reaches the caller.
					String tipos[] =version.split("_");
					Archivo archivo = new Archivo();
					archivo.setBorrado(false);
					archivo.setFechaHora(tipos[0]);
					archivo.setIndice(new Integer(tipos[1]));
					
					archivo.setLargoBytes(new Long(ficheros[x].length()).toString());
					
					archivo.setNombre(ficheros[x].getName());
					archivo.setTipoRespaldo(tipos[2]);
					
					if(carpPadre!=null){										
						carpPadre.getArchivo().add(archivo);
					}
					else{										
						list.getArchivo().add(archivo);														
					}								
				}
			}				
		}
	}
}
