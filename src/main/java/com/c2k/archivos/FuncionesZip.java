/*
 * Zip utilities for backup archives, run as blocking file I/O. The compress methods copy each file
 * into a new entry: plain, to a path relative to the working directory, or AES-encrypted through
 * winzipaes, or a whole directory tree walked recursively. The extract methods stream every entry
 * to a destination folder after destinoEntrada checks that its canonical path stays inside that
 * folder, and they return the entry names in archive order. unZipTotal also unpacks nested zips,
 * and lista and validaZip only read an archive. I/O failures are rethrown as C2kServerException;
 * close failures are only logged.
 */
package com.c2k.archivos;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FuncionesZip {
	/**
	 * Folder prefix that getListFiles sets and getAllFilesDir strips from each path to build entry
	 * names, so two threads listing through one instance would overwrite each other's prefix.
	 */
	private String path = null;
	
	/**
	 * Entry names are the source paths exactly as given, so "/tmp/a.txt" is stored under that full
	 * path. The output path is used as passed, unlike the ArchivoBasico variants.
	 */
	public void comprimir(List<String> lista, String archivo) throws C2kServerException{
		ZipOutputStream zipOut = null;
		try {
			zipOut= new ZipOutputStream(new FileOutputStream(archivo));				
			FileInputStream in = null;
			for (int n = 0; n < lista.size(); n++) {
				System.out.println(lista.get(n));
				in = new FileInputStream(lista.get(n));
				// A new 200 KB buffer is allocated for every file; each read fills at most that
				// much and only len bytes are written.
				byte[] b = new byte[200*1024];
				zipOut.putNextEntry(new ZipEntry(lista.get(n)));
				int len = 0;
				while ((len = in.read(b)) != -1) {
					zipOut.write(b, 0, len);
				}	
				in.close();
			}			
		} catch (IOException e) {
			throw new C2kServerException(21, "FuncionesZip","comprimir", e,"Ocurrió un error al crear archivo zip del respaldo");
		}
		finally
		{
			try
			{
				if(zipOut!=null)
				{
					// Closes the last open entry before finishing the archive. closeEntry comes
					// before close so the final entry is completed, even when the loop stopped
					// early on an exception.
					zipOut.closeEntry();
					zipOut.close();
				}
			}
			catch(IOException e)
			{
				if(Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarTraza(FuncionesZip.class,  LoggerPrincipal.TipoLog.FATAL,"Ocurrió un error no se pudo cerrar el archivo del respaldo >",e);
			}
		}
	}
	/**
	 * Each ArchivoBasico supplies two names: getRutaArchivo is the file to read and
	 * getNombreArchivo is the entry name inside the zip. The zip is written to the process working
	 * directory (user.dir) joined with archivo.
	 */
	public void comprimirArchivoBasico(List<ArchivoBasico> entradas, String archivo) throws C2kServerException{
		File fileOut = new File(String.valueOf(System.getProperty("user.dir")) + File.separator + archivo);				
		ZipOutputStream zipOut = null;
		try {
			zipOut= new ZipOutputStream(new FileOutputStream(fileOut));		
			FileInputStream in = null;
		
			for (int n = 0; n < entradas.size(); n++) {
				if(Constantes.TRAZA){
					System.out.println("ruta----"+entradas.get(n).getRutaArchivo());
					System.out.println("nombre--"+entradas.get(n).getNombreArchivo());
				}
				in = new FileInputStream(entradas.get(n).getRutaArchivo());
				byte[] b = new byte[200*1024];
				zipOut.putNextEntry(new ZipEntry(entradas.get(n).getNombreArchivo()));
				int len = 0;
				while ((len = in.read(b)) != -1) {
					zipOut.write(b, 0, len);
				}	
				in.close();
			}			
		} catch (IOException e) {
			e.printStackTrace();
			throw new C2kServerException(21, "FuncionesZip","comprimirArchivoBasico", e,"Ocurrió un error al crear archivo zip del respaldo");
		}
		finally
		{
			try
			{
				if(zipOut!=null)
				{
					zipOut.closeEntry();
					zipOut.close();
				}
			}
			catch(IOException e)
			{
				if(Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarTraza(FuncionesZip.class,  LoggerPrincipal.TipoLog.FATAL,"Ocurrió un error no se pudo cerrar el archivo del respaldo >",e);
			}
		}
	}
	/**
	 * Builds the same archive as comprimirArchivoBasico, but every entry is AES-encrypted by
	 * winzipaes with a BouncyCastle encrypter. The encrypter is initialised before the encrypter
	 * object opens the output file.
	 */
	public void comprimirArchivoBasicoEncy(List<ArchivoBasico> entradas, String archivo) throws C2kServerException{
		File fileOut = new File(String.valueOf(System.getProperty("user.dir")) + File.separator + archivo);				
		ZipOutputStream zipOut = null;
		AesZipFileEncrypter zip = null;
		try {
			AESEncrypterBC encrypter = new AESEncrypterBC();
			encrypter.init("<zip-password>",0);
			zip=new AesZipFileEncrypter(fileOut, encrypter);
			File fileIn=null;
		
			for (int n = 0; n < entradas.size(); n++) {
				if(Constantes.TRAZA){
					System.out.println("ruta----"+entradas.get(n).getRutaArchivo());
					System.out.println("nombre--"+entradas.get(n).getNombreArchivo());
				}
				fileIn = new File(entradas.get(n).getRutaArchivo());
				// winzipaes reads the source file itself, so no stream is opened here. The same
				// password is passed for every entry.
				zip.add(fileIn, entradas.get(n).getNombreArchivo(), "<zip-password>");
			}			
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new C2kServerException(21, "FuncionesZip","comprimirArchivoBasicoEncy", e,"Ocurrió un error al crear el archivo zip del respaldo");
		}
		finally
		{
			try
			{
				if(zip!=null)
				{
					zip.close();
				}
			}
			catch(IOException e)
			{
				if(Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarTraza(FuncionesZip.class,  LoggerPrincipal.TipoLog.FATAL,"Ocurrió un error no se pudo cerrar el archivo del respaldo >",e);
			}
		}
	}

	/**
	 * With a null zipFileName the zip goes next to the folder, so "/data/resp" becomes
	 * "/data/resp.zip". Entries are prefixed with the folder's own name, so the archive unpacks
	 * into one top-level folder.
	 */
	public static void zipDir(String dirName,String zipFileName) throws C2kServerException{
		if (zipFileName == null) {
			File tempFile = new File(dirName);
			zipFileName = tempFile.getAbsoluteFile().getParent() + File.separator + tempFile.getName() + ".zip";
		}
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileName));
			compressDir(dirName,zos,new File(dirName).getName()+File.separator);
			zos.close();
		}catch(NullPointerException npe){
			npe.printStackTrace();		
			throw new C2kServerException(21, "FuncionesZip","zipDir", npe,"No existe la carpeta a comprimir");
		}catch(FileNotFoundException e){
			e.printStackTrace();
			throw new C2kServerException(21, "FuncionesZip","zipDir", e,"Ocurrió un error al crear el archivo zip");
		}catch(IOException ie){
			ie.printStackTrace();
			throw new C2kServerException(21, "FuncionesZip","zipDir", ie,"Ocurrió un error al crear el archivo zip");
		}
	}
	/**
	 * Walks one directory level and recurses into subfolders, extending the prefix with "/". For
	 * example, a file "b.txt" in subfolder "sub" under prefix "resp/" becomes entry
	 * "resp/sub/b.txt". Folders get no entry of their own, so empty folders are not stored.
	 */
	private static void compressDir(String directory, ZipOutputStream zos,String path)throws IOException{
		 File zipDir = new File(directory);
		 String[] dirList = zipDir.list();//variable array forma todo lo que hay en el directori seleccionado(archivos y directorios)
		 byte[] readBuffer = new byte[2156];//array tipo byte con tama;o de (2156)
		 int bytesIn = 0;//variable tipo interger
		 for(int i=0; i< dirList.length;i++){
			File f = new File (zipDir,dirList[i]);
			if(f.isDirectory()){
				String filePath =f.getPath();//declara varible filepath que sera el path del directorio dirName
				compressDir(filePath, zos,path+f.getName()+"/");// ejecuta compressDir recursivamente para el subdirectorio
			}else{
				FileInputStream fis = new FileInputStream(f);//declaramos una variable fis que sera el input en que cargaremos el archivo con el que trabajaremos
				try{
					ZipEntry anEntry= new ZipEntry(path+f.getName());//le agregara al zip el nombre del archivo 
					zos.putNextEntry(anEntry);// abre en el ZipOutputStream la nueva entrada para el archivo
					bytesIn = fis.read(readBuffer);// asigna los bytes de entrada a la variable bytesIn
					while(bytesIn != -1){
						zos.write(readBuffer,0,bytesIn);
						bytesIn = fis.read(readBuffer);
					}
				}catch(Exception e){
					e.printStackTrace();
					// Rethrows so zipDir can wrap the failure; the finally still closes this
					// file's input stream.
					throw e;
				}finally{ fis.close(); }
			}
		}		
	}
	/**
	 * Resolves both paths canonically, which removes ".." and follows links, before the prefix
	 * test. An entry such as "../x" resolves outside carpetaDestino and is rejected with
	 * IOException. The uncanonicalised path is what gets returned.
	 */
	private static File destinoEntrada(String carpetaDestino, String nombre) throws IOException{
		File base = new File(carpetaDestino+File.separator).getCanonicalFile();
		File destino = new File(carpetaDestino+File.separator+nombre);
		if(!destino.getCanonicalFile().toPath().startsWith(base.toPath())){
			throw new IOException("La entrada del zip queda fuera de la carpeta destino > "+nombre);
		}
		return destino;
	}
	/**
	 * Makes the folders an entry needs inside carpetaDestino: the entry itself when it is a folder,
	 * or the folders above it when it is a file. Returns the file to write, or null for a folder.
	 */
	private static File prepararEntrada(String carpetaDestino, ZipEntry entrada) throws IOException{
		File destino = destinoEntrada(carpetaDestino, entrada.getName());
		if(entrada.isDirectory()){
			destino.mkdirs();
			return null;
		}
		// destino is inside carpetaDestino after the check, so its parent exists as a path and
		// mkdirs creates any missing folders above the file.
		destino.getParentFile().mkdirs();
		return destino;
	}
	/**
	 * Creates carpetaDestino if needed and writes each file entry below it. Every entry name goes
	 * into the returned list, folders included, in archive order. Any IOException, including an
	 * entry rejected by destinoEntrada, aborts the whole extraction with code 31; files already
	 * written stay on disk.
	 */
	public List<String> unZip(String archivo, String carpetaDestino) throws C2kServerException{
		ZipInputStream zis= null;  
		ArrayList<String> lista= null;
		try {
			File folder = new File(carpetaDestino);
			folder.exists();
			folder.mkdirs();
			FileInputStream fis=new FileInputStream(archivo);
			zis=new ZipInputStream(fis);
			ZipEntry entrada=new ZipEntry(archivo);
			FileOutputStream fos;		
			lista= new ArrayList<String>();
			System.out.println("archivo: "+archivo+"\ndestino: "+carpetaDestino);
			while((entrada=zis.getNextEntry())!=null){
					lista.add(entrada.getName());
					File destinoArchivo=prepararEntrada(carpetaDestino, entrada);
					if(destinoArchivo==null){
						zis.closeEntry();
						continue;
					}
					fos=new FileOutputStream(destinoArchivo);
					int leido=0;
					byte[] buffer=new byte[1024000];
					// ZipInputStream.read returns -1 at the end of the current entry, so the loop
					// stops there and closeEntry moves on to the next one.
					while ((leido=zis.read(buffer))>0){
						fos.write(buffer, 0, leido);	
					}
					fos.close();
					zis.closeEntry();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			throw new C2kServerException(31, "CompreZip","unZip", e,"Ha ocurrido un error al descomprimir el respaldo > "+archivo);
		}
		finally
		{
			if(zis!=null)
			{
				try 
				{
					zis.close();
				} 
				catch (IOException e) 
				{
					if(Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarTraza(FuncionesZip.class,  LoggerPrincipal.TipoLog.FATAL,"Ocurrió un error al cerrar el archivo >"+archivo,e);
				}
			}
		}
		System.out.println(lista);
		return lista;
	}
	/**
	 * Decides between file and folder by whether the name contains ".", not by
	 * ZipEntry.isDirectory. A name with a dot is written as a file after creating its parent
	 * folder; a name without one is created as a folder and no bytes are read from it.
	 */
	public List<String> unZipRepo(String archivo, String carpetaDestino) throws C2kServerException{
		ZipInputStream zis= null;  
		ArrayList<String> lista= null;
		try {
			File folder = new File(carpetaDestino);
			folder.exists();
			folder.mkdirs();
			FileInputStream fis=new FileInputStream(archivo);
			zis=new ZipInputStream(fis);
			ZipEntry entrada=new ZipEntry(archivo);
			FileOutputStream fos;		
			lista= new ArrayList<String>();
			System.out.println("archivo: "+archivo+"\ndestino: "+carpetaDestino);
			
			while((entrada=zis.getNextEntry())!=null){
					lista.add(entrada.getName());
					if(entrada.getName().contains("."))
					{
						// The parent folder comes from the last "/" or, failing that, the last
						// "\\". For example, "img/logo.png" gives "img", and "logo.png" stays "",
						// which resolves to carpetaDestino itself.
						String nuevoDir="";
						if(entrada.getName().contains("/"))
						{
							nuevoDir=entrada.getName().substring(0,entrada.getName().lastIndexOf("/"));
						}
						else if(entrada.getName().contains("\\"))
						{
							nuevoDir=entrada.getName().substring(0,entrada.getName().lastIndexOf("\\"));
						}
						File nuevoDirF= destinoEntrada(carpetaDestino, nuevoDir);
						if(!nuevoDirF.exists())
						{
							nuevoDirF.mkdirs();
						}
						fos=new FileOutputStream(destinoEntrada(carpetaDestino, entrada.getName()));
						int leido=0;
						byte[] buffer=new byte[1024000];
						while ((leido=zis.read(buffer))>0){
							fos.write(buffer, 0, leido);	
						}
						fos.close();
						zis.closeEntry();
					}
					else
					{
						File nuevoDirF= destinoEntrada(carpetaDestino, entrada.getName());
						if(!nuevoDirF.exists())
						{
							nuevoDirF.mkdirs();
						}
						
					} 
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			throw new C2kServerException(31, "FuncionesZip","unZipRepo", e,"Ha ocurrido un error al descomprimir el respaldo > "+archivo);
		} 
		finally
		{
			if(zis!=null)
			{
				try 
				{
					zis.close();
				} 
				catch (IOException e) 
				{
					if(Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarTraza(FuncionesZip.class,  LoggerPrincipal.TipoLog.FATAL,"Ocurrió un error al cerrar el archivo >"+archivo,e);
				}
			}
		}
		System.out.println(lista);
		return lista;
	}
	/**
	 * Extracts like unZip, then also unpacks any extracted entry whose name contains ".zip" but
	 * neither "docs_" nor "repo_" into the same destination folder. Only the outer entry names are
	 * returned; names from the inner archives are dropped.
	 */
	public List<String> unZipTotal(String archivo, String carpetaDestino) throws C2kServerException{
		ZipInputStream zis= null;  		
		ArrayList<String> lista= null;
		try {
			File folder = new File(carpetaDestino);
			folder.mkdirs();
			FileInputStream fis=new FileInputStream(archivo);
			zis=new ZipInputStream(fis);
			ZipEntry entrada=new ZipEntry(archivo);
			FileOutputStream fos;		
			lista= new ArrayList<String>();
			System.out.println("zipRespaldo >> "+archivo+"  DirDestino >> "+carpetaDestino);
			while((entrada=zis.getNextEntry())!=null){
				System.out.println("FileEnZipRespaldo>>> "+entrada.getName());
				lista.add(entrada.getName());
				File destinoArchivo=prepararEntrada(carpetaDestino, entrada);
				if(destinoArchivo==null){
					zis.closeEntry();
					continue;
				}
				fos=new FileOutputStream(destinoArchivo);
				int leido=0;
				byte[] buffer=new byte[1024000];
				while ((leido=zis.read(buffer))>0){
					fos.write(buffer, 0, leido);	
				}
				fos.close();
				zis.closeEntry();
				// The nested zip is opened only after fos.close, so it is read from a completed
				// file. Its own nested zips are not unpacked further.
				if(entrada.getName().contains(".zip")&&!entrada.getName().contains("docs_")&&!entrada.getName().contains("repo_")){
					unZip(carpetaDestino+File.separator+entrada.getName(), carpetaDestino);
				}
			}
		} 
		catch (IOException e) 
		{
			throw new C2kServerException(31, "FuncionesZip","unZipTotal", e,"Ha ocurrido un error al descomprimir el respaldo >"+archivo);
		}
		finally
		{
			if(zis!=null)
			{
				try 
				{
					zis.close();
				}
				catch (IOException e) 
				{
					if(Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarTraza(FuncionesZip.class,  LoggerPrincipal.TipoLog.FATAL,"Ocurrió un error al cerrar el archivo >"+archivo,e);
				}
			}
		}
		return lista;
	}
	/**
	 * Returns the trimmed name of the last entry whose name has 3 or 4 "_"-separated parts, or ""
	 * if none has. For example, "Datos/A_B_C" followed by 20 more characters trims to "A_B_C",
	 * which has 3 parts and is kept. An entry name shorter than 20 characters makes substring
	 * throw an unchecked exception that is not wrapped.
	 */
	public String lista(String archivo) throws C2kServerException{
		ZipInputStream zis= null;  
		String base="";
		try {
						
			zis=new ZipInputStream(new FileInputStream(archivo));
			ZipEntry entrada=new ZipEntry(archivo);
			String archivoLeer="";
			
			while((entrada=zis.getNextEntry())!=null){
					// descarta los ultimos 20 caracteres del nombre de la entrada
					archivoLeer=entrada.getName().substring(0,entrada.getName().length()-20);
					// The "Datos/" prefix is dropped before the "EMPRESA" comparison and the part
					// count, so entries inside that folder are judged by their bare names.
					archivoLeer = archivoLeer.replace("Datos/", "");
					if(archivoLeer.equals("EMPRESA"))
					{
						continue;
					}
					int size = archivoLeer.split("_").length;
					if(size ==3)
					{
						
						base=archivoLeer;
					}else if(size==4){
						base=archivoLeer;
					}
					zis.closeEntry();
			}
		} 
		catch (IOException e) 
		{
			throw new C2kServerException(31, "CompreZip","unZip", e,"Ocurrió un error al generar la lista del respaldo >");
		}finally
		{
			if(zis!=null)
			{
				try 
				{
					zis.close();
				} 
				catch (IOException e) 
				{
					if(Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarTraza(FuncionesZip.class,  LoggerPrincipal.TipoLog.FATAL,"Ocurrió un error al cerrar el archivo del zip del respaldo >"+archivo,e);
				}
			}
		}
		
		return base;
	}
	
	/**
	 * Unpacks into a working-directory folder named after the zip with every ".zip" replaced by
	 * "_", so "r1.zip" goes to "Respaldos/r1_". Returns that folder joined with the first entry
	 * name containing both "docs" and ".zip", or null when no entry matches.
	 */
	public String descomprimirObtenerDocs(String ruta, String nombreArchivo) throws C2kServerException
	{
		String nuevaRuta="Respaldos"+File.separator+nombreArchivo.replace(".zip", "_");
		System.out.println(ruta+"  "+nombreArchivo+">>"+nuevaRuta);
		List<String> listaArchivos=unZip(ruta, nuevaRuta);
		for(int i=0;i<listaArchivos.size();i++)
		{
			if(listaArchivos.get(i).contains("docs")&&listaArchivos.get(i).contains(".zip"))
			{
				return nuevaRuta+FileSystems.getDefault().getSeparator()+listaArchivos.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Deletes the folder that descomprimirObtenerDocs creates, so it must receive the same file
	 * name to derive the same "Respaldos/<name>_" path.
	 */
	public void eliminarTemporales(String nombreRespaldo)
	{
		ManejoArchivos ma = new ManejoArchivos();
		ma.eliminarDirectorio("Respaldos"+File.separator+nombreRespaldo.replace(".zip", "_"));
	}
	/**
	 * @param path
	 * @param nameZip
	 * @return int -> representa la cantidad de archivos que componen el zip
	 */
	public int getFullDirZip(String path, String nameZip){
		// Runs getListFiles first so the path field holds the prefix before the entries are named.
		// For example, listing "/r" with files "/r/a" and "/r/s/b" returns 2.
		List<ArchivoBasico> listFiles = getListFiles(path);
		if(Constantes.TRAZA)
			System.out.println("listFiles.size() -> "+listFiles.size());
		try {
			comprimirArchivoBasico(listFiles, nameZip);
		} catch (C2kServerException e) {
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(FuncionesZip.class,  LoggerPrincipal.TipoLog.FATAL,"Ocurrió un error al contruir el zip > "+nameZip,e);
		}
	
		return listFiles.size();
	}
	/**
	 * @param directorio ruta de donde se obtendran los archivos
	 * @return List<ArchivoBasico> con la lista de los archivos encontrados
	 */
	public List<ArchivoBasico> getListFiles(String directorio){
		
		List<ArchivoBasico> listFiles = new ArrayList<ArchivoBasico>();
		this.path = directorio;
		getAllFilesDir(listFiles, this.path);
		return listFiles;
	}
	/**
	 * Adds files depth-first in listFiles order. Each entry name is its path with this.path plus
	 * the separator removed, so "/r/s/b" under "/r" is named "s/b". If dirOrigen is not a readable
	 * directory, listFiles returns null and the loop throws NullPointerException.
	 */
	public void getAllFilesDir(List<ArchivoBasico> listFile, String dirOrigen){
		File dir = new File(dirOrigen);
		File[] listOfFiles = dir.listFiles();
		for (int i = 0; i < listOfFiles.length; i++){
			if (listOfFiles[i].isFile()){
				listFile.add(new ArchivoBasico(listOfFiles[i].getPath().replace(this.path+File.separator,""), listOfFiles[i].getPath()));
				System.out.println("ADD: "+listFile.get(listFile.size()-1).getNombreArchivo());
			}
			if (listOfFiles[i].isDirectory()){
				System.out.println("ENCONTRE DIR: "+listOfFiles[i].getPath().toUpperCase());
				getAllFilesDir(listFile, listOfFiles[i].getPath());
			}
		}
	}
	
	/**
	 * Opening a ZipFile makes the library read the archive's central directory, so a truncated or
	 * non-zip file fails here. That failure is reported as code 349 with no cause attached.
	 * Nothing is read beyond the open, and a failed close is ignored.
	 */
	public void validaZip(String ruta) throws C2kServerException{
		
		ZipFile zipfile = null;
		try {
            zipfile = new ZipFile(new File(ruta));
		} catch (IOException e) 
		{
			throw new C2kServerException(349, "FuncionesZip","validaZip", null,"Ocurrió un error al construir el archivo de respaldo. Por favor vuelva a realizar su tarea de respaldo.");
		} finally 
		{
            try {
                    if(zipfile != null){
                    	zipfile.close();
                    	zipfile = null;
                    }
            } catch (IOException e) {
                    
            }
		}
	}
}
