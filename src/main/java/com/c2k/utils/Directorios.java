/*
 * Stores backups for a contract in S3 under CARP_<contract>/<system>/<alias>/<backup
 * name>/<version>/, and reads, lists, pages and deletes files under a local s3/CARP_<contract>/
 * tree. Uploads go through ConnectS3 with up to three attempts. The version folder name comes from
 * generarIndiceArchivo; listarDirectorio later spots that name with a regular expression and
 * splits it on '_' into date, index and backup type, and recursivaBorraCarpetas rebuilds it from
 * those fields to find files to delete. Paths built from client data are checked with dentroDe
 * before files are listed, read or deleted. Listing and deletion exchange Carpeta/Archivo trees
 * inside a Respuesta, where borrado marks each entry actually deleted.
 */
package com.c2k.utils;

import com.c2k.archivos.ManejoArchivos;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.exceptiones.ExceptionControlada;
import com.c2k.exceptiones.ExceptionPocoEsperada;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.respaldos.s3.ConnectS3;
import com.c2k.respaldos.s3.DataIAM;
import com.c2k.serilizacion.SerializacionXML;
import com.c2k.utilidades.DataBorrar;
import com.c2k.utilidades.DataDescargar;
import com.c2k.utilidades.DataListar;
import com.c2k.utilidades.DataRespaldos;
import com.c2k.xml.respaldos.Archivo;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;
import com.c2k.xml.respaldos.Respaldos2000.Respuesta;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.jdom2.JDOMException;

/**
 * Keeps no instance state; every path is rebuilt on each call from the contract id and client
 * data, and local paths resolve against the working directory.
 */
public class Directorios {
	
	// Carpeta local donde se generan los respaldos antes de subirlos
	private static final String RUTA_BASE = "Respaldos" + File.separator;
	
	/**
	 * Both paths are made absolute and normalized, so ".." segments are resolved before comparing.
	 * Path.startsWith compares whole name elements, so base s3/CARP_1/ does not contain
	 * s3/CARP_12/x. For example, s3/CARP_1/../CARP_2/x normalizes to s3/CARP_2/x and gives false.
	 */
	private static boolean dentroDe(String base, String ruta) {
		Path carpetaBase = Paths.get(base).toAbsolutePath().normalize();
		Path destino = Paths.get(ruta).toAbsolutePath().normalize();
		return destino.startsWith(carpetaBase);
	}
	
	/**
	 * Uploads one backup and returns its S3 key (path2 plus nombreArchivo). A first-time .info
	 * metadata file is uploaded before the backup itself. Every failure leaves as
	 * ExceptionControlada 1005.
	 */
	public String generaRespaldoC2K(DataRespaldos dataCliente, Integer idContrato, boolean conPaginacion, boolean paginaInicial, boolean paginaFinal, Respaldos2000 respuesta
			, String ruta, String nombreArchivo, ConnectS3 s3, DataIAM data, DatosRespaldo dataRespaldo, int seConservaDiaSemana, Boolean seConservaUltimoDeMes) throws ExceptionControlada {
		
		String carpVersion="";
		try {
			//creo bases de path
			String path="CARP_"+idContrato+"/"+dataRespaldo.getSistema()+"/"+dataRespaldo.getAliasbd1()+"/";
			File directorio = new File(path);
			System.out.println("ESTE ES EL PATH 1  ->  "+path);
			
			// path is the S3 prefix without RUTA_BASE; only the local folder created below is
			// placed under RUTA_BASE.
			String path2=path+dataCliente.getNombreRespaldo()+"/";
			System.out.println("ESTE ES EL PATH 2  ->  "+path2);
			directorio = new File(RUTA_BASE+path2);
			// mkdirs returns true only when the folder is created now, so the .info file is
			// written and uploaded only the first time this backup name appears locally; later
			// backups with the same name skip this block.
			if (directorio.mkdirs()) {	//creacion de carpeta	
				System.out.println("[ Contenido Info -> " + dataCliente.getInfo() + " ]");
				if(!dataCliente.getInfo().isEmpty())
				{
					//Crear archivo local con info
					File archivo = new File(RUTA_BASE + path2 + dataCliente.getNombreRespaldo() + ".info");
					FileWriter escribir;
	
					// Opened in append mode, so leftover content from an earlier run would be kept
					// ahead of the new text.
					escribir = new FileWriter(archivo, true);
					escribir.write(dataCliente.getInfo());
					escribir.close();
					System.out.println("RUTA ARCHIVO INFO LOCAL ->  " + archivo);
					
					//Subida del archivo de info
			
					byte[] contenido = null;
					try 
					{
						// A read failure is only logged, and the upload loop below still runs with
						// contenido as it is.
						contenido = Files.readAllBytes(archivo.toPath());
					}
					catch (IOException e) 
					{
						//Manejo de errores.
						if(Constantes.BITACORA_CRITICA)
							LoggerPrincipal.registrarTraza(Directorios.class, LoggerPrincipal.TipoLog.FATAL, "Error de lectura/escritura: " + e.getMessage(), e);
					}
					
					Boolean archivoInfoPublicado = false;
					int i = 1;
					// Up to three attempts: a C2kServerException on attempts 1 and 2 increments i
					// and retries; on attempt 3 it throws.
					while (archivoInfoPublicado == false && i <= 3)
					{
						try
						{
							System.out.println("INTENTO " + i + " PARA PUBLICAR INFO EN S3");
							// The .info key sits in path, one level above path2, and uses
							// nombreRespaldo with its last 16 characters removed; a name shorter
							// than 16 characters makes substring throw, which the outer catch
							// turns into 1005.
							s3.subirArchivo(data.getAccessKey().getUserName(), "", path + dataCliente.getNombreRespaldo().substring(0, dataCliente.getNombreRespaldo().length() - 16) + ".info", contenido, false, "");
							archivoInfoPublicado = true;
						}
						catch(C2kServerException c2ke)
						{
							// The 1005 thrown here is caught by the outer ExceptionControlada
							// handler and rethrown with the same code and message.
							if (i == 3)
								throw new ExceptionControlada(1005, "Error al escribir respaldo en el S3 (" + c2ke.getMessage() + ")");
							else 
								i++;
						}
					}
					// Only the local .info file is removed; the folder created by mkdirs stays,
					// which keeps later calls from uploading the info again.
					ManejoArchivos manejoArch = new ManejoArchivos();
					manejoArch.eliminaArchivo(RUTA_BASE+path2 + dataCliente.getNombreRespaldo() + ".info");
					
				}
				
			}				
						
			// carpVersion is still empty here, so the version folder from generarIndiceArchivo is
			// always appended to path2.
			if (carpVersion.isEmpty())	//ajusta path de acuerdo al tipo de respaldo 
			{
				carpVersion=generarIndiceArchivo(dataCliente.getFechaActual(), seConservaDiaSemana, seConservaUltimoDeMes, dataCliente.getTipoRespaldo());
				path2+=carpVersion+"/";
				System.out.println("AHORA PATH2 ES : "+path2);
			}
												
			System.out.println("[conPaginacion -> " + conPaginacion + " paginaInicial -> " + paginaInicial + " paginaFinal -> " + paginaFinal + "]");
			
			//Subida del archivo
			System.out.println("[Subir archivo a S3]");
			
			Boolean archivoRespaldoPublicado = false;
			int i = 1;
			
			// Same three-attempt rule as the info upload, with a log entry for each attempt and
			// for the final failure.
			while (archivoRespaldoPublicado == false && i <= 3)
			{
				try
				{
					if(Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarInfo(Directorios.class, LoggerPrincipal.TipoLog.INFO, "INTENTO " + i + " EN PUBLICAR RESPALDO S3");
					s3.subirArchivo(data.getAccessKey().getUserName(), "", path2  + nombreArchivo, dataCliente.getRespaldo(), true, dataCliente.getPath());
					archivoRespaldoPublicado = true;
				}
				catch(C2kServerException c2ke)
				{
					if (i == 3)
					{						
						if(Constantes.BITACORA_CRITICA)
							LoggerPrincipal.registrarInfo(Directorios.class, LoggerPrincipal.TipoLog.INFO, "ERROR EN TERCER INTENTO DE PUBLICAR RESPALDO S3");
						throw new ExceptionControlada(1005, "Error al escribir respaldo en el S3 (" + c2ke.getMessage() + ")");
					}
					else 
						i++;
				}
			}
			
			return path2+nombreArchivo;	
		
		} catch(ExceptionControlada c2ke)
		{
			//Exception rethrow: No se necesita hacer nada mas que volverla a lanzar.
			throw new ExceptionControlada(1005,c2ke.getMessage());
		}
		catch (Exception e) {
			// Any other exception, including the NullPointerException that a failed date parse in
			// generarIndiceArchivo leads to, is logged and reported as 1005.
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(Directorios.class, LoggerPrincipal.TipoLog.FATAL, "Error al escribir respaldo en el S3 (" + e.getMessage() + ")", e);
			throw new ExceptionControlada(1005, "Error al escribir respaldo en el S3 ("+e.getMessage()+")");
		}
	}		

	/**
	 * Builds the version folder name from a "dd/MM/yyyy HH:mm:ss" timestamp. The result has three
	 * '_'-separated parts: the date and time, a numeric index, and tipoRespaldo.
	 * seConservaUltimoDeMes must not be null, since it is unboxed.
	 */
	public static String generarIndiceArchivo(String fechaRespaldo, int seConservaDiaSemana, Boolean seConservaUltimoDeMes, String tipoRespaldo)
	{
		System.out.println("[generarIndiceArchivo]");
		String carpVersion = "";

		//String de fecha a Date.
		Date fechaRespaldoFormateada = null;
    	try {
			// On a parse error the trace is printed and the Date stays null, so the format call
			// below throws.
			fechaRespaldoFormateada = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(fechaRespaldo);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	   	// The literal 1 is followed by the day of the year (DDD), the weekday number (u, 1 =
	   	// Monday) and the week of the year (ww). Example: day 100, weekday 3, week 15 gives the
	   	// index part 1100315. Because of the leading 1, the index never starts with zero, so
	   	// parsing it as an Integer and printing it back in recursivaBorraCarpetas gives the same
	   	// text.
	   	carpVersion = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss_1DDDuww").format(fechaRespaldoFormateada).toString();
		
    	// The month-end check uses the JVM's default time zone.
    	LocalDate localDate = fechaRespaldoFormateada.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		
    	LocalDate lastDayOfMonth = localDate.withDayOfMonth(localDate.lengthOfMonth());

    	// Adds the last index digit, then the type: with the example above and type A, the name
    	// ends in _11003150_A, an eight-digit index that fits in an Integer.
    	carpVersion += (seConservaUltimoDeMes && localDate.equals(lastDayOfMonth)) ? "1_" + tipoRespaldo : "0_" + tipoRespaldo;

		if(Constantes.BITACORA)
			LoggerPrincipal.registrarInfo(Directorios.class, LoggerPrincipal.TipoLog.INFO, "[Índice generado -> " + carpVersion + " ]");

		return carpVersion;
	}

	/**
	 * Appends text to the file at ruta and creates the file if it does not exist.
	 */
	public void escribeArchivo(String ruta,String paginado)throws IOException
	{		
			File archivo = new File(ruta);
			FileWriter escribir;
		
			escribir = new FileWriter(archivo, true);
			escribir.write(paginado);
			escribir.flush();
			escribir.close();		
	}
	
	/**
	 * Replaces any existing content at ruta with the given bytes.
	 */
	public void escribeBytes(String ruta,byte[] respaldo)throws IOException
	{		
				
			FileOutputStream fileOuputStream = new FileOutputStream(ruta); 
	     
			fileOuputStream.write(respaldo);  
		
			fileOuputStream.flush();
			fileOuputStream.close();		
	}
	/**
	 * Lists the contents of s3/CARP_<contract>/<server>/C2K/<client path> as a Carpeta/Archivo
	 * tree. Every folder on the client path is included as an ancestor chain, so the listed
	 * entries hang under the deepest one.
	 */
	public Respuesta ListaDirectorio(DataListar dataCliente, Integer idContrato) throws ExceptionControlada{
		
		Respuesta resp = new Respuesta();		
		Respuesta.Lista list = new Respuesta.Lista();
		Carpeta carpPadre = null;
		String base="s3/CARP_"+idContrato+"/";
		String path=base+dataCliente.getNombreServidor()+"/C2K/";
		// Rejects a client path that normalizes outside the contract folder with 1015, before
		// anything is read.
		if (!dentroDe(base, path+dataCliente.getPath()))
			throw new ExceptionControlada(1015, "No existe el Path: "+path+dataCliente.getPath());
		if (!dataCliente.getPath().isEmpty())
		{
			// Each segment must exist, or listaPath throws 1015; an empty client path lists
			// straight from C2K/.
			carpPadre = listaPath(path,dataCliente.getPath(),list);
			path+=dataCliente.getPath()+"/";
		}
		System.out.println("Listar->path->"+path);
		File dir = new File (path);
		// list() is null when the folder is missing or not a directory, and then an empty list is
		// returned.
		if(dir.list()!=null){
			listarDirectorio(dir,"",list,carpPadre);
		}
		resp.setLista(list);
		
		return resp;
	}
	/**
	 * Returns only the names of the contract folder's immediate subfolders; any failure becomes
	 * 1007.
	 */
	public Respuesta ListaDirectorioContrato(Integer idContrato) throws ExceptionControlada{
		try {
			Respuesta resp = new Respuesta();		
			Respuesta.Lista list = new Respuesta.Lista();
			
			String path="s3/CARP_"+idContrato+"/";
			
			File dir = new File (path);
			if(dir.list()!=null){
				listarDirectoriomasSimple(dir,list);
			}
			resp.setLista(list);
			
			return resp;
		} 
		catch (Exception e) {			
			throw new ExceptionControlada(1007, "Error al listar directorios ("+e.getMessage()+")");
		}
		
	}
	/**
	 * Walks the '/'-separated segments, appending each one to path and checking that it exists.
	 * Each new Carpeta is nested inside the previous one, and the first goes into list. Returns
	 * the deepest Carpeta.
	 */
	public Carpeta listaPath(String path,String subCarpetas, Respuesta.Lista list)throws ExceptionControlada{
		Carpeta carpPadre = null;
		String[] subcarpetas = subCarpetas.split("/");
		for (int i=0; i<subcarpetas.length; i++)
		{
			path+=subcarpetas[i]+"/";
			Carpeta carp = new Carpeta();
			if (new File(path).exists()){
				carp.setNombre(subcarpetas[i]);
				carp.setBorrado(false);
				if(carpPadre!=null)
					carpPadre.getCarpeta().add(carp);
				else list.getCarpeta().add(carp);
				carpPadre=carp;
			}else throw new ExceptionControlada(1015, "No existe el Path: "+path);
		}
		return carpPadre;
	}
	
	/**
	 * Recursively adds the entries of f under carpPadre, or at the top of list when carpPadre is
	 * null. version is non-empty only inside a version folder, and then its files carry date,
	 * index and type.
	 */
	public void listarDirectorio(File f,String version, Respuesta.Lista list, Carpeta carpPadre)throws ExceptionControlada{
		
		File[] ficheros = f.listFiles();
		for (int x=0; x<ficheros.length; x++)
		{
		    if (ficheros[x].isDirectory())
		    {
		    	// A folder with a sibling <name>.info file is read as a virtual folder whose
		    	// metadata comes from the first line of that file.
		    	if ((new File(ficheros[x].getAbsolutePath()+".info")).exists()){//carpeta virtual	    		
		    		Carpeta carp = new Carpeta();
		    		try {
		    			System.out.println("ficheros[x].getAbsolutePath()+.info->"+ficheros[x].getAbsolutePath()+".info");
		    			FileReader lector =new FileReader(ficheros[x].getAbsolutePath()+".info");
		    			BufferedReader contenido = new BufferedReader(lector);
		    			String palabra=contenido.readLine();
		    			carp.setBorrado(false);
		    			carp.setNombre(ficheros[x].getName());
		    			// The attributes must appear in the order empresa, referencia, ejercicio,
		    			// aliasbd0, aliasbd1. Each offset is the length of the prefix being
		    			// skipped: 9 for empresa=", 12 for referencia=", 11 for ejercicio=" and 10
		    			// for each alias. A missing attribute makes substring throw, which is
		    			// reported as 1007.
		    			carp.setEmpresa(palabra.substring(palabra.indexOf("empresa=\"")+9, palabra.indexOf("\" referencia")));
		    			carp.setReferencia(palabra.substring(palabra.indexOf("referencia=\"")+12, palabra.indexOf("\" ejercicio")));
		    			String ejer=palabra.substring(palabra.indexOf("ejercicio=\"")+11, palabra.indexOf("\" aliasbd0=\""));
		    			// An empty ejercicio is stored as 0.
		    			carp.setEjercicio(new Integer((!ejer.isEmpty() && !ejer.equals(""))?ejer:"0"));
		    			carp.setAliasbd0(palabra.substring(palabra.indexOf("aliasbd0=\"")+10, palabra.indexOf("\" aliasbd1")));
		    			// aliasbd1 runs to one character before the end of the line, which drops
		    			// the closing quote.
		    			carp.setAliasbd1(palabra.substring(palabra.indexOf("aliasbd1=\"")+10, palabra.length()-1));
		    			if(carpPadre!=null)
							carpPadre.getCarpeta().add(carp);
						else list.getCarpeta().add(carp);	    			
		    			contenido.close();
		    			lector.close();	
		    			
		    		}catch (IndexOutOfBoundsException e) 
		    		{
		    			e.printStackTrace();
		    			throw new ExceptionControlada(1007, "Error al listar directorio ("+e.getMessage()+")");
		    		}
		    		catch(FileNotFoundException  e) 
		    		{
		    			e.printStackTrace();
		    			throw new ExceptionControlada(1007, "Error al listar directorio("+e.getMessage()+")");
		    		}
		    		catch(IOException e) 
		    		{
		    			e.printStackTrace();
		    			throw new ExceptionControlada(1007, "Error al listar directorio("+e.getMessage()+")");
		    		}
		    		listarDirectorio(ficheros[x],"", list, carp);
		    	}
		    	else if (ficheros[x].getName().matches("^(\\d{2}.\\d{2}.\\d{4}\\s\\d{2}.\\d{2}.\\d{2}\\w\\d+\\w\\w)$")){
		    		listarDirectorio(ficheros[x],ficheros[x].getName(), list, carpPadre);
		    	}
		    	else
		    	{
		    		Carpeta carp = new Carpeta();
	    			carp.setNombre(ficheros[x].getName());
	    			carp.setBorrado(false);
	    			if(carpPadre!=null)
						carpPadre.getCarpeta().add(carp);
					else list.getCarpeta().add(carp);
		    		listarDirectorio(ficheros[x],"", list, carp);
		    	}
		    }else{
		    		
			    	// .info files are metadata and are never listed as files.
			    	if(!ficheros[x].getName().endsWith(".info")){
			    		if(version.isEmpty()){
			    			Archivo archivo = new Archivo();
			    			archivo.setBorrado(false);
			    			archivo.setLargoBytes(Long.toString(ficheros[x].length()));
			    			archivo.setNombre(ficheros[x].getName());
			    			if(carpPadre!=null)
								carpPadre.getArchivo().add(archivo);
							else list.getArchivo().add(archivo);
			    		}else{
			    			// The name splits into date-time, index and type. A type that contains
			    			// '_' would shift these fields.
			    			String[] tipos = version.split("_");
			    			Archivo archivo = new Archivo();
			    			archivo.setBorrado(false);
			    			archivo.setFechaHora(tipos[0]);
			    			archivo.setIndice(new Integer(tipos[1]));
			    			archivo.setLargoBytes(Long.toString(ficheros[x].length()));
			    			archivo.setNombre(ficheros[x].getName());	    			
			    			archivo.setTipoRespaldo(tipos[2]);			    		 	    			   			
			    			if(carpPadre!=null)
								carpPadre.getArchivo().add(archivo);
							else list.getArchivo().add(archivo);
			    		}
		    	}
		    }


		}
	}	
	
	/**
	 * Builds nested carpeta/archivo markup for one level, using the .info line as extra
	 * attributes; each recursive call prints the markup for its own level.
	 */
	public void listarDirectorioSimple(File f)throws ExceptionControlada{
		
		String listaNube="";
		File[] ficheros = f.listFiles();
		for (int x=0; x<ficheros.length; x++)
		{
		    if (ficheros[x].isDirectory())
		    {
		    	if ((new File(ficheros[x].getAbsolutePath()+".info")).exists()){//carpeta virtual	    		
		    		try {
		    			FileReader lector =new FileReader(ficheros[x].getAbsolutePath()+".info");
		    			BufferedReader contenido = new BufferedReader(lector);
		    			listaNube+="<carpeta nombre=\""+ficheros[x].getName()+"\" "+contenido.readLine()+" >";
		    			contenido.close();	
		    		}catch(FileNotFoundException  e) {
		    			throw new ExceptionControlada(1007, "Error al listar directorio("+e.getMessage()+")");
		    		}
		    		catch(IOException e) {
		    			throw new ExceptionControlada(1007, "Error al listar directorio("+e.getMessage()+")");
		    		}
		    		listarDirectorioSimple(ficheros[x]);
		    		listaNube+="</carpeta>";
		    	}
		    	else
		    	{
		    		listaNube+="<carpeta nombre=\""+ficheros[x].getName()+"\" >";
		    		listarDirectorioSimple(ficheros[x]);
		    		listaNube+="</carpeta>";
		    	}
		    }else{
		    		
			    	if(!ficheros[x].getName().endsWith(".info")){
			    		listaNube+="<archivo nombre=\""+ficheros[x].getName()+"\" largoBytes=\""+Long.toString(ficheros[x].length())+"\" />";
			    	}
		    }


		}
		System.out.println("listaNube->"+listaNube);
	}
	
	/**
	 * Not recursive; files are skipped and folders get only a name.
	 */
	public void listarDirectoriomasSimple(File f,Respuesta.Lista list){
		
		File[] ficheros = f.listFiles();
		for (int x=0; x<ficheros.length; x++)
		{
		    if (ficheros[x].isDirectory())
		    {
		    		Carpeta carp = new Carpeta();
	    			carp.setNombre(ficheros[x].getName());
	    			list.getCarpeta().add(carp);
		    }
		}
	}
	public byte[] DescargarArchivo(DataListar dataCliente, Integer idContrato) throws ExceptionControlada{
		try{		
			String path=null;
			if (dataCliente.getPath().isEmpty())		
				path="s3/CARP_"+idContrato+"/"+dataCliente.getNombreServidor()+"/C2K/";
			else
				path="s3/CARP_"+idContrato+"/"+dataCliente.getNombreServidor()+"/C2K/"+dataCliente.getPath()+"/";
			
			File file=new File(path);
			
			if(!file.exists()){
				return null;
			}
			return null;
		}
		catch (Exception e) {
			throw new ExceptionControlada(1010, "Error al descargar archivo "+e.getMessage());
		}
		
	}
	/**
	 * Reads a whole file under s3/CARP_<contract>/<server>/. The path must stay inside the
	 * contract folder and exist, or the result is 1014.
	 */
	public byte[] DevuelveArchivo(DataDescargar dataCliente, Integer idContrato) throws ExceptionControlada{
		
		String base="s3/CARP_"+idContrato+"/";
		String path=base+dataCliente.getNombreServidor()+"/"+dataCliente.getPath();		
		System.out.println(path);
		File file=new File(path);
		if(dentroDe(base, path) && file.exists())
			try {
				return Files.readAllBytes(Paths.get(path));
			} catch (IOException e) {
				
				throw new ExceptionControlada(1014, "Error al leer directorios"+e.getMessage());
			} 
		
		throw new ExceptionControlada(1014, "No existe el Archivo");
	}
	/**
	 * Returns one page of up to 10 MiB (10485760 bytes) of a file. The page count comes from the
	 * client's getBytesSize, not from the file length, and getPaginado picks the page, starting at
	 * 1.
	 */
	public byte[] DevuelvePagArchivo(DataDescargar dataCliente, Integer idContrato) throws ExceptionControlada {

        BufferedInputStream bis = null;
		try {
			
			System.out.println("dataCliente.getNombreServidor()->"+dataCliente.getNombreServidor());
			System.out.println("dataCliente.getPath()->"+dataCliente.getPath());
			String path="s3/CARP_"+idContrato+"/"+dataCliente.getNombreServidor()+"/"+dataCliente.getPath();		
			System.out.println(path);
			// Backslashes become '/', so Windows-style client paths resolve before the containment
			// check.
			path=path.replace("\\", "/");
			System.out.println(path);
			File file=new File(path);
			System.out.println("file "+file.getAbsolutePath());
			System.out.println("existe?->"+file.exists());
			if(dentroDe("s3/CARP_"+idContrato+"/", path) && file.exists()) 
			{
				//Consutatndes de conision de 10mb.
				float BytesMax = 10485760;
				System.out.println("BytesMax->"+(int)BytesMax);
				int BytesFile = new Integer(dataCliente.getBytesSize());
				System.out.println("BytesFile->"+BytesFile);
				int numPag = new Integer(dataCliente.getPaginado());
				System.out.println("numPag->"+numPag);
			
				

				// Float division rounds up: 25000000 bytes gives 2.38, so 3 pages.
				int maxPags = (int) Math.ceil(BytesFile/BytesMax);

				System.out.println("maxPags->"+maxPags);
								
				bis=new BufferedInputStream(new FileInputStream(file));
				
				byte[] bytesenvio=new byte[(int)BytesMax];	
				// Pages are read in order into the same buffer, so stopping at i == numPag leaves
				// that page in it. A numPag of 0 or one beyond maxPags runs through to the last
				// page.
				for (int i=1; i<=maxPags; i++)
				{
					if (i==maxPags)
					{
						// The last page holds the remainder: 25000000 - 2 * 10485760 = 4028480
						// bytes.
						int maxBuffer = BytesFile-(maxPags-1)*(int) BytesMax;
						bytesenvio = new byte[(maxBuffer)];
						bis.read(bytesenvio,0,maxBuffer);
					}else{
						bis.read(bytesenvio,0,(int)BytesMax);
						if(i==numPag)
							break;
					}
				}
				System.out.println("bytesenvio.length->"+bytesenvio.length);
				return bytesenvio;
			}
			System.out.println("path->"+path);
			// This 1014 is caught by the handler below and reported as 1013 with its message
			// appended.
			throw new ExceptionControlada(1014, "No existe el Archivo: "+path);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new ExceptionControlada(1013, "Error al descargar archivo "+e.getMessage());
		}
		finally
		{
			if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
		}
	}
	/**
	 * Deletes the folders and files named in the client's XML under
	 * s3/CARP_<contract>/<server>/C2K/ and returns the same Respuesta with borrado set on each
	 * entry that was removed. XML parsing errors become ExceptionPocoEsperada 1006; other failures
	 * become 1014.
	 */
	public Respuesta borrarArchivos(DataBorrar dataCliente, Integer idContrato) throws ExceptionControlada, ExceptionPocoEsperada{
		try {
			String base="s3/CARP_"+idContrato+"/";
			String path=base+dataCliente.getNombreServidor()+"/C2K/";
			Respaldos2000 objCliente = (new SerializacionXML().getObjectRespaldos(dataCliente.getXml()));
			Respuesta objet=objCliente.getRespuesta();
			
			Respuesta.Lista list = objet.getLista();
			
			// A server name that leaves the contract folder returns the request unchanged, with
			// nothing marked as deleted.
			if(!dentroDe(base, path))
				return objet;
			// Folders go first; the top-level files are then deleted directly under C2K/, not
			// inside version folders.
			recursivaBorraCarpetas(list.getCarpeta(),path);
			for (Archivo arch : list.getArchivo()){
				if(!dentroDe(path, path+arch.getNombre()))
					continue;
				File archivo = new File(path+arch.getNombre());
				if(archivo.exists()){
					String nombre=arch.getNombre();
					// borrado is set only when the delete succeeds; a missing file stays unmarked.
					if(archivo.delete()){						
						arch.setBorrado(true);
					}
					System.out.println("Borrando Archivo->"+arch.getNombre());
					System.out.println("Borrando Archivo en Raiz->"+arch.getNombre());	
				}
			}
			return objet;
		} catch (JAXBException e) {			
			throw new ExceptionPocoEsperada(1006, "Error al des-serealizar xml enviado", e);
		} catch (JDOMException e) {
			
			throw new ExceptionPocoEsperada(1006, "Error al des-serealizar xml enviado", e);
		} catch (IOException e) {
			
			throw new ExceptionPocoEsperada(1006, "Error al des-serealizar xml enviado", e);
		}catch (Exception e) {			
			throw new ExceptionControlada(1014, "Error al borrar archivo "+e.getMessage());
		}
		
	}
	/**
	 * Deletes depth-first: subfolders first, then each listed file inside its version folder, then
	 * the folder itself if it is left empty, so a parent can only be removed once its children are
	 * gone. Entries whose names escape AbsolutPath are skipped.
	 */
	public void recursivaBorraCarpetas(List<Carpeta> list, String AbsolutPath){
		for (Carpeta carp : list){
			if(!dentroDe(AbsolutPath, AbsolutPath+carp.getNombre()))
				continue;
			recursivaBorraCarpetas(carp.getCarpeta(),AbsolutPath+carp.getNombre()+"/");
			
			for (Archivo arch : carp.getArchivo()){
				// Rebuilds the version folder name from the file's fields, in the same
				// date_index_type form that generarIndiceArchivo produces and listarDirectorio
				// splits.
				String pathIni=AbsolutPath+carp.getNombre()+"/"+arch.getFechaHora()+"_"+arch.getIndice()+"_"+arch.getTipoRespaldo()+"/";
				if(!dentroDe(AbsolutPath, pathIni) || !dentroDe(AbsolutPath, pathIni+arch.getNombre()))
					continue;
				System.out.println("Existe?"+pathIni+arch.getNombre());
				File archivo = new File(pathIni+arch.getNombre());
				if(archivo.exists()){
					String nombre=arch.getNombre();
					if(archivo.delete()){													
						arch.setBorrado(true);
						// After a successful delete, the folder's .info file inside the version
						// folder is removed and the version folder is dropped if it is now empty.
						new File(pathIni+carp.getNombre()+".info").delete();
						System.out.println("borrando si existe->"+pathIni+carp.getNombre()+".info");
						File carpVersion = new File(pathIni);
						File[] ficheros = carpVersion.listFiles();					
						if(ficheros!=null){
							if(ficheros.length==0){
								carpVersion.delete();
							}
						}
					}
					System.out.println("Borrando Archivo->"+arch.getNombre());
				}
			}
			// listFiles is null when the folder is missing, and then nothing happens; a folder
			// that still has entries is kept and left unmarked.
			File carpeta = new File(AbsolutPath+carp.getNombre()+"/");
			File[] ficheros = carpeta.listFiles();
			if(ficheros!=null){
				if(ficheros.length==0){
					String nombre=carp.getNombre();
					// Once the folder is gone, its sibling .info metadata file is removed as well.
					if(carpeta.delete()){											
						carp.setBorrado(true);
						System.out.println("Tambien borrare su .info->"+AbsolutPath+carp.getNombre()+".info");
						carpeta = new File(AbsolutPath+carp.getNombre()+".info");
						if(carpeta.exists()){
							carpeta.delete();
						}
					}
				}else {
					System.out.println(" No Borro Carpeta xq tiene hijos->"+AbsolutPath+carp.getNombre()+"/");
				}
			}
			
		}		
	}	
	/**
	 * Deletes one file or empty folder; a failed delete is only printed, and only an exception
	 * thrown during the call becomes 1010.
	 */
	public void eliminaTemp(String path) throws ExceptionPocoEsperada{
		try {
			File file=new File(path);
			if(file.delete())
				System.out.println("Se borro con exito->"+path);
			else
				System.out.println("No se pudo bnorrar->"+path);
		} catch (Exception e) {			
			throw new ExceptionPocoEsperada(1010, "Error al eliminarTemp", e);
		}	
	}
	
	/**
	 * Standalone run of a variant of the version name that keeps the weekday digit only when it
	 * equals seConservaDiaSemana and writes 0 in its place otherwise.
	 */
	public static void main(String[] args) 
	{
		int seConservaDiaSemana = 6;
		Boolean seConservaUltimoDeMes = false;
		Date fecha = null;
		try {
			fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("25/05/2024 08:51:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The '-' separators split the text into three parts: the text up to the day of year, the
		// weekday number, and the week.
		String carpVersion = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss_1DDD-u-ww").format(fecha).toString();
		String[] temporal = carpVersion.split("-");
		if (seConservaDiaSemana > 0)
		{
			// With seConservaDiaSemana = 6, only a Saturday (u = 6) keeps its digit; joining the
			// parts then gives the same digits as generarIndiceArchivo.
			if (seConservaDiaSemana == Integer.valueOf(temporal[1]))
			{
				carpVersion = Arrays.stream(temporal).collect(Collectors.joining());
			}
			else
			{
				carpVersion = temporal[0] + "0" + temporal[2];
			}
		}
		else
		{
			carpVersion = temporal[0] + "0" + temporal[2];
		}
    	LocalDate localDate = fecha.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		
    	LocalDate lastDayOfMonth = localDate.withDayOfMonth(localDate.lengthOfMonth());

    	// The type is fixed as A here, giving a name ending in 0_A or 1_A.
    	carpVersion += (seConservaUltimoDeMes && localDate.equals(lastDayOfMonth)) ? "1_A" : "0_A";
		
    	System.out.println(carpVersion);
	}
}
