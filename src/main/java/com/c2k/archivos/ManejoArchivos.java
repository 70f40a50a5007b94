/*
 * Deletes, lists, copies and rewrites files for a server, and moves files over an ESSocket
 * connection in both directions. Delete and list methods resolve paths against the working
 * directory ("user.dir"), the data directory from ArchivoProperties, or the path as given. Send
 * methods write a file to the socket's buffered output, and receive methods read its input stream
 * into a local file. Several framing schemes are used: an "<eof>" marker, a declared size, a "1|"
 * start line and per-block "ok" acknowledgements. The class has no fields, so the only shared
 * state is the socket passed in, and logging is gated by the Constantes.BITACORA and
 * BITACORA_CRITICA flags.
 */
package com.c2k.archivos;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal.TipoLog;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.servidor.ESSocket;
import com.c2k.servidor.solicitudes.Envio;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold no state, so any instance behaves the same as any other;
 * eliminaContenidoDirectorio relies on this when it creates a fresh one for recursion.
 */
public class ManejoArchivos {
	/**
	 * Resolves Ruta against the "user.dir" working directory, so Ruta "tmp/a.txt" with user.dir
	 * "/srv" targets "/srv/tmp/a.txt". A failed delete is logged only when BITACORA_CRITICA is set
	 * and is never reported to the caller. Success and a missing file are always logged as INFO.
	 */
	public void eliminaArchivo(String Ruta) {
		System.out.println("eliminando archivo "+Ruta);
		File arch = new File(System.getProperty("user.dir")+File.separator+Ruta);
		if (arch.exists()) {
			if (!arch.delete()) {
				if (Constantes.BITACORA_CRITICA) {
					//No se pudo eliminar
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.ERROR,
							"No se pudo eliminar el archivo -> "+arch.getName());
				}				
			} else {
				LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
						TipoLog.INFO,
						"Se eliminó el archivo -> "+Ruta);
			}
		} else {
			LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
					TipoLog.INFO,
					"EliminarArchivo. No existe el archivo -> "+Ruta);
		}
	}

	/**
	 * Resolves the path the same way as eliminaArchivo, but reports failure to the caller. It
	 * returns a user-facing message only when File.delete returns false. It returns an empty
	 * string both when the file was deleted and when it did not exist, so callers should test
	 * isEmpty rather than null.
	 */
	public String eliminaArchivoRestringido(String Ruta) {
		System.out.println("eliminando archivo "+Ruta);
		File arch = new File(System.getProperty("user.dir")+File.separator+Ruta);
		if (arch.exists()) {
			if (!arch.delete()) {
				if (Constantes.BITACORA_CRITICA) {
					//No se pudo eliminar
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.ERROR,
							"No se pudo eliminar el archivo -> "+arch.getName());
				}
				return "No se pudo eliminar el archivo -> "+arch.getName()+
						". Verifique que el Servidor de Datos tiene permisos de escritura en el directorio "+Ruta;
			} else {
				LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
						TipoLog.INFO,
						"Se eliminó el archivo -> "+Ruta);
			}
		} else {
			LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
					TipoLog.INFO,
					"EliminarArchivoR. No existe el archivo -> "+Ruta);
		}
		return "";
	}
	
	/**
	 * Resolves BD against ArchivoProperties.getRutaDatos(). A missing file and a successful delete
	 * produce no log entry; only a failed delete is logged, and only with BITACORA_CRITICA.
	 */
	public void eliminaArchivoDatos(String BD) {
		System.out.println("eliminando archivo "+BD);
		File arch = new File(ArchivoProperties.getRutaDatos()+File.separator+BD);
		if (arch.exists()) {
			if(!arch.delete())
			{
				if (Constantes.BITACORA_CRITICA) {					
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.ERROR,
							"No se pudo eliminar la base -> "+arch.getName());
				}				
			}
		}
	}
	
	/**
	 * Deletes in two steps because File.delete only returns false and gives no reason. The retry
	 * with Files.delete throws typed exceptions, and each is logged differently. The outcome is
	 * then decided by Files.exists rather than by which exception occurred. The method returns ""
	 * when the file is gone or never existed, and a user-facing message otherwise.
	 */
	public String eliminaArchivoDatosRestringido(String BD) {
		System.out.println("eliminando archivo "+BD);
		String rutaArchivo = ArchivoProperties.getRutaDatos()+File.separator+BD;
		File archivo = new File(rutaArchivo);
		if (archivo.exists()) {
			if (!archivo.delete()) {
				archivo = null;
				Path path = null;
				try {
					// Paths.get uses the same string that built the File, so both steps target the
					// same file.
					path = Paths.get(rutaArchivo);
					Files.delete(path);
				} catch (NoSuchFileException x) {
					if (Constantes.BITACORA_CRITICA) {
						LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
								TipoLog.ERROR,
								"No se encontró el archivo -> " + BD);
					}
				} catch (DirectoryNotEmptyException x) {
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.ERROR,
							"El directorio no está vacío "+BD);
				} catch (IOException x) {
					LoggerPrincipal.registrarTraza(ManejoArchivos.class, 
							TipoLog.ERROR,
							"Problemas de permisos en el achivo -> "+ BD,
							x);
				}
				// Runs after any of the catches. If the file vanished between the two delete
				// attempts, the NoSuchFileException is logged and the method then falls through to
				// the success message.
				if (Files.exists(path)) { //No se pudo eliminar
					if (Constantes.BITACORA_CRITICA) {
						LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
								TipoLog.ERROR,
								"No se pudo eliminar el archivo -> "+BD);
					}
					return "No se pudo eliminar el archivo -> "+BD
						+". Verifique que la base de datos no está siendo ocupada por otro sistema o programa."
						+ " Revise que el Servidor de Datos se esté ejecutando como servicio y/o se tienen permisos de escritura en el directorio Datos.";
				} else {
						LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.INFO,
							"2i Se eliminó el archivo -> "+BD);
				}			
			} else {
				LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
						TipoLog.INFO,
						"Se eliminó el archivo -> "+BD);
				archivo = null;
			}
		} else {
			LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
					TipoLog.INFO,
					"EliminaBase. No existe la base -> "+BD);
		}
		return "";
	}
	
	/**
	 * Uses Ruta as given, so a relative Ruta resolves against the JVM's current directory with no
	 * prefix added.
	 */
	public void eliminarArchivoAbsoluta(String Ruta) {
		if (Constantes.BITACORA_CRITICA) {
			LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
					TipoLog.INFO,
					"[eliminando archivo: " + Ruta+"]");
		}
		File arch = new File(Ruta);
		if (arch.exists()) {
			if (!arch.delete()) {
				if (Constantes.BITACORA_CRITICA) {				
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.ERROR,
							"No se pudo eliminar el archivo -> "+arch.getName());
				}
			} else {
				LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
						TipoLog.INFO,
						"Se eliminó el archivo -> "+Ruta);
			}
		} else {
			LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
					TipoLog.INFO,
					"No existe el archivo -> "+Ruta);
		}
	}
	
	/**
	 * Deletes depth-first: every child, file or subdirectory, goes through this same method before
	 * its parent, because File.delete fails on a directory that is not empty. The return value of
	 * each delete is ignored, so a failure leaves part of the tree in place without any report.
	 */
	public void eliminarDirectorio(String Ruta) {
		System.out.println("eliminando archivo "+Ruta);
		File arch = new File(Ruta);
		if (arch.exists()) {
			//Si es un directorio obtener todos los archivos listados y eliminar individualmente			
			if(arch.isDirectory())
			{
				File[] ficheros = arch.listFiles();
				for(int x=0;x<ficheros.length;x++){
				    System.out.println(ficheros[x].getAbsolutePath());
				    eliminarDirectorio(ficheros[x].getAbsolutePath()); //recursivo
				}
			}
				
			arch.delete();
		} else {
			System.out.println("No existe el archivo");
		}
	}
	
	/**
	 * Empties the directory but keeps the directory itself. Each entry first gets a plain delete,
	 * which works for files and empty subdirectories. If that fails, a subdirectory is removed
	 * through eliminarDirectorio and anything else is only scheduled with deleteOnExit. Such
	 * entries can therefore still exist when this method returns.
	 */
	public void eliminaContenidoDirectorio(String ruta){
        File directorio = new File(ruta);
        if (directorio.isDirectory()) {
            String[] files = directorio.list();
            if(files.length > 0){
                for (String archivo: files) {
                	System.out.println(archivo);
                    File f = new File(ruta + File.separator + archivo);
                    boolean elimine = f.delete(); //Y lo eliminamos
                    System.out.println("eliminé?: "+elimine);
                    if(!elimine){
                        if(f.isDirectory()){ //Si es un directorio
                            // A new instance is equivalent to this one because the class keeps no
                            // state.
                            ManejoArchivos ma = new ManejoArchivos();
                            ma.eliminarDirectorio(f.getAbsolutePath()); //lo eliminamos con el metodo eliminarDirectorio, para eliminarlo aunque no este vacio
                        }else{
                            f.deleteOnExit(); //se eliminara al terminar la ejecucion de la JVM
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * Manual entry point that empties the "Basurilla" folder under the working directory.
	 */
	public static void main(String[] args){
		ManejoArchivos ma = new ManejoArchivos();
		ma.eliminaContenidoDirectorio(System.getProperty("user.dir")+File.separator+"Basurilla"+File.separator);
	}
	
	/**
	 * Streams the file raw, in 8 KB chunks, with no header or size, and then closes the socket's
	 * output stream. The receiver therefore detects the end only by end-of-stream, and the
	 * connection cannot be used to send anything afterwards. Any exception, including a missing
	 * file, is wrapped into C2kServerException code 41.
	 */
	public String enviaRespaldo(String rutaArchivo, ESSocket contextoDB) 
			throws C2kServerException {

		try {
			System.out.println("rutaArchivo >> "+rutaArchivo);
			File localFile = new File(rutaArchivo);
			//Buffer en stream de entrada
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(localFile));
			
			int leidos; 		//Bytes leídos y guardados en el buffer
			byte[] byteArray = new byte[8192]; //Buffer de 8K
			
			// Enviamos el contenido del archivo y los vamos guardando temporalmente en destino 
			while ((leidos = bis.read(byteArray)) != -1) {
				contextoDB.getBos().write(byteArray, 0, leidos); //Enviamos el byte array previo a otro server
			}
			
			//Se liberan archivos 
			contextoDB.getBos().flush();
			bis.close();
			contextoDB.getBos().close();
			
			return "completado!";

		} catch (Exception e) {
			throw new C2kServerException(41, "ManejoArchivos", "enviaRespaldo", e, "Error en el envio del archivo !");
		}		
	}
	
	/**
	 * Sends a header line "1|size|name", waits for "ok", and then sends the data. A single-page
	 * file goes in one write. A larger file goes in 81920-byte blocks, and every block after the
	 * first waits for a further "ok". After the data the method waits for "cerrar" before
	 * returning "OK".
	 */
	public String enviaRespaldoPaginado(String rutaArchivo, long tamanioArchivo, ESSocket ioSocket, String nombreRespPCliente) 
			throws C2kServerException {
		float maxBuffer = 81920;
		int numPag = 1;
		float totpagsf = (float)tamanioArchivo / maxBuffer;
		System.out.println(totpagsf);
		// Page count is the ceiling of size over 81920; for example, 200000 bytes gives 2.44,
		// which rounds up to 3 pages. A size of 0 gives 0 pages, which takes the paged branch
		// below.
		long totPags = (long)Math.ceil(totpagsf);
		System.out.println("enviaRespaldoPaginado totalPags -> "+ totPags);
		try {
			File localFile = new File(rutaArchivo);
			System.out.println(localFile.toString());
			System.out.println("RUTA: "+rutaArchivo+ " TAMAÑO: "+tamanioArchivo);
			//Buffer en stream de entrada
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(localFile));

			// Enviamos el contenido del archivo y los vamos guardando temporalmente en destino 
			//Enviamos tamaño
			String size = Long.toString(tamanioArchivo);
			// Without a client-side name, the header carries the last component of rutaArchivo.
			// The backslash makes the separator literal in the split regex for both "/" and "\",
			// so "/data/Respaldos/x.zip" yields "x.zip".
			if(nombreRespPCliente == null){
				System.out.println("Respondo: 1|"+size+"|"+rutaArchivo.split("\\"+File.separator)[rutaArchivo.split("\\"+File.separator).length-1]+"\n");
				ioSocket.getBos().write(("1|" + size + "|" + rutaArchivo.split("\\"+File.separator)[rutaArchivo.split("\\"+File.separator).length-1]+"\n").getBytes());
			}
			else{
				System.out.println("Respondo: 1|"+size+"|"+nombreRespPCliente+"\n");
				ioSocket.getBos().write(("1|" + size + "|" + nombreRespPCliente+"\n").getBytes());				
			}
			ioSocket.getBos().flush();
			
			if(totPags == 1){
				int leido = 0; //Bytes leídos y guardados en el buffer
				boolean confirmado = false;
				
				//Espero confirmación para carga de archivo
				String cadenaRecibida = "";
				// Reads one byte at a time and appends it to a string until that string contains
				// "ok". Any bytes before "ok" are ignored. End of stream leaves confirmado false,
				// and in that case no file data is sent.
				while((leido = ioSocket.getIs().read()) != -1){
					char letra = (char)leido;
					cadenaRecibida = cadenaRecibida + letra;	
					if(cadenaRecibida.contains("ok")){
						System.out.println("recibí ok");
						confirmado = true;
						break;
					}
				}
				
				if(confirmado){ //si ya me confirmaron relleno el buffer con el archivo
					System.out.println("escribe");
					leido = 0; 		
					// With one page the declared size is at most 81920, so the buffer holds the
					// whole file. The read loop still runs until end of file.
					byte[] buff = new byte[(int)tamanioArchivo];
					
					
					while ((leido = bis.read(buff)) != -1) {
						//Enviamos el buff array previo a otro server
						ioSocket.getBos().write(buff, 0, leido);
						ioSocket.getBos().flush();
					}
				}
			}
			else{
				//valida recepción de archivo
				boolean primeraVez = false;
				
				int leido = 0; //Bytes leídos y guardados en el buffer
				boolean confirmado = false;
				
				//Espero confirmación para carga de archivo
				String cadenaRecibida = "";
				while((leido = ioSocket.getIs().read()) != -1){
					char letra = (char)leido;
					cadenaRecibida = cadenaRecibida + letra;	
					if(cadenaRecibida.contains("ok")){
						System.out.println("recibí primer ok");
						confirmado = true;
						break;
					}
				}
				int leidosBloque = 0; 		
				if(confirmado){ //si ya me confirmaron relleno el buffer con el archivo
					
					byte[] buff = new byte[(int)maxBuffer];
					// Stops at end of file or after totPags blocks, whichever comes first. Each
					// successful read counts as one page, whatever its length.
					while ( ((leidosBloque = bis.read(buff)) != -1) && (numPag <= totPags) ) {
						//Enviamos el byte array previo a otro server
						if(primeraVez == true){
							//valido la recepción de archivo
							// Espero mensaje de control
							cadenaRecibida = "";
							while((leido = ioSocket.getIs().read()) != -1){
								char letra = (char)leido;
								cadenaRecibida = cadenaRecibida + letra;	
								if(cadenaRecibida.contains("ok")){
									System.out.println("recibí ok");
									break;
								}
							}
						}
						primeraVez = true;
						System.out.println("escribo");
						ioSocket.getBos().write(buff, 0, leidosBloque);
						ioSocket.getBos().flush();
						
						numPag++;
					}
				}
			}
			//Se recibió el archivo completo
			int leido = 0;
			String cadenaRecibida = "";
			while((leido = ioSocket.getIs().read()) != -1){
				char letra = (char)leido;
				cadenaRecibida = cadenaRecibida + letra;	
				if(cadenaRecibida.contains("cerrar")){
					System.out.println("recibí cerrar");
					break;
				}
			}
			bis.close();
			return "OK";
		} catch (Exception e) {
			throw new C2kServerException(41, "ManejoArchivos", "enviaRespaldo", e, "Error en el envio de archivo !");
		}		

	}	
	
	/**
	 * Lists the Respaldos folder under the working directory. It keeps entries whose full path
	 * contains the upper-cased alias and ".zip", with the last four characters removed from each
	 * name. For example, alias "emp" keeps "EMP_1.zip" as "EMP_1". The alias is matched against
	 * the whole path string, not just the file name.
	 */
	public List<String> getListRespaldos(String alias){
		ArrayList<String> respaldos = new ArrayList<>();
		
		String curDir = System.getProperty("user.dir") + "\\Respaldos";
		File directorioInicial = new File(curDir);
		File[] ficheros = directorioInicial.listFiles();
		int i = 0;
		while(i < ficheros.length){
			if((ficheros[i].toString().contains(alias.toUpperCase())) && (ficheros[i].toString().contains(".zip"))){
				respaldos.add(ficheros[i].getName().substring(0,ficheros[i].getName().length()-4));	//excluyo *.zip			
			}
			i++;
		}
		return respaldos;
	}
	
	/**
	 * Removes the last four characters of every entry name, which suits names with a
	 * four-character extension such as ".zip". A name shorter than four characters makes substring
	 * throw.
	 */
	public List<String> regresaLista(String path){
		File directorioInicial = new File(path);
		File[] ficheros = directorioInicial.listFiles();
		ArrayList<String> lista = new ArrayList<>();
		for(int n = 0; n < ficheros.length;n++){
			lista.add(ficheros[n].getName().substring(0,ficheros[n].getName().length()-4));
		}
		return lista;
	}
	
	/**
	 * Returns the first entry whose name contains the substring, in whatever order listFiles
	 * yields, or null if none matches. When listFiles returns null because the path is not a
	 * readable directory, the method throws a NullPointerException naming the path.
	 */
	public String buscarArchivo(String pathCarpeta,String contiene){
		File directorioInicial = new File(pathCarpeta);
		File[] ficheros = directorioInicial.listFiles();
		if(ficheros != null){
			for(int n = 0; n < ficheros.length;n++){
				if(ficheros[n].getName().contains(contiene)){
					return ficheros[n].getName();
				}
			}
		}
		else{
			throw new NullPointerException("El directorio: "+pathCarpeta+" no existe");
		}
		return null;
	}
	
	
	/**
	 * Returns every entry name unchanged, with no filtering.
	 */
	public List<String> regresaListaRuta(String path){
		File directorioInicial = new File(path);
		File[] ficheros = directorioInicial.listFiles();
		ArrayList<String> lista = new ArrayList<>();
		for(int n = 0; n < ficheros.length;n++){
			lista.add(ficheros[n].getName());
		}
		return lista;
	}
	
	/**
	 * Matches tipo anywhere in the name, so ".zip" also matches "a.zip.bak". A missing or
	 * unreadable directory yields an empty list rather than an exception.
	 */
	public List<String> regresaLista(String path,String tipo){
		File directorioInicial = new File(path);
		File[] ficheros = directorioInicial.listFiles();
		ArrayList<String> lista = new ArrayList<>();
		if(ficheros != null){
			System.out.println("total "+ficheros.length);
			for(int n = 0; n < ficheros.length;n++){
				if(ficheros[n].getName().contains(tipo)){
					lista.add(ficheros[n].getName());
				}
			}
		}
		System.out.println(">>"+lista);
		return lista;
	}
	
	/**
	 * Copies lines from the socket's reader into nombreArchivo, encoded as ISO-8859-1. Each line
	 * is followed by the platform line separator, whatever terminator the sender used. Reading
	 * ends at a line ending with "<eof>", which is written without the marker, or at end of
	 * stream. For example, "abc<eof>" writes "abc".
	 */
	public String crearArchivo(ESSocket contextoDB, String nombreArchivo) 
			throws C2kServerException {
		
	    String ln = System.getProperty("line.separator"); 
	    BufferedWriter bw = null;
	    PrintWriter wr = null;
	    String cadena = null;
	    
	    boolean condicion = true;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nombreArchivo), "ISO-8859-1"));
			wr = new PrintWriter(bw);

			while (condicion) {
				cadena = contextoDB.getBr().readLine();
				// Returning inside the try still runs the finally block, so the partial file is
				// flushed and closed.
				if (cadena == null) return "ok";
				if (cadena.endsWith("<eof>")) {
					condicion = false;
					// Five is the length of "<eof>".
					cadena = cadena.substring(0, cadena.length()-5); //desechar el fin del str
				}
				wr.write(cadena + ln);
			}

		} catch (IOException e) {
			throw new C2kServerException(41, "ManejoArchivos", "crearArchivo", e, "ManejoArchivo.crearArchivo-> No se pudo escribir el archivo o termino con errores.");
		} finally {	
			try {
				if (wr != null) wr.close();
				if (bw != null) bw.close();
			} catch(IOException e) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(ManejoArchivos.class, 
							TipoLog.ERROR,
							"RecibirArchivo.crearArchivo-> No se pudo cerrar el archivo ",
							e);
				}				
			}
		}
		
		return "ok";

	}

	/**
	 * Copies raw socket bytes to the file until an "<eof>" marker appears or the stream ends.
	 * ISO-8859-1 decoding maps each byte to exactly one char, so a char index in value equals a
	 * byte offset in datos. That is why pos can be used to slice the byte array.
	 */
	public void recibirZip(ESSocket socket, String nombreArchivo) 
			throws C2kServerException {

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(nombreArchivo);
		

			InputStream Is = socket.getIs();
			BufferedInputStream bis = new BufferedInputStream(Is);

			int contentLen=0; //Bytes leídos y guardados en el buffer
			int buffLength = 1024 * 100; //Buffer de 100K
			byte[] buff = new byte[buffLength];
			
			String value = new String(buff);
			// Holds up to 4 bytes carried over from the previous read, plus one full read.
			byte[] datos = new byte[buffLength + 4]; //bytes retenidos del bloque anterior + bloque actual
			int pend = 0; //bytes del bloque anterior aún no escritos
			
			while((contentLen = bis.read(buff,0,buffLength)) != -1){			
				// New bytes are placed after the carried-over bytes so the marker search sees them
				// as one continuous run.
				System.arraycopy(buff, 0, datos, pend, contentLen);
				contentLen += pend;
				value = new String(datos, 0, contentLen, "ISO8859_1");
				if(value.contains("<eof>")){ //si he leído el final
					int pos = value.indexOf("<eof>");
					System.out.println(pos +" "+new String(datos,0,pos)+" "+ value.substring(0, pos));
					if(Constantes.BITACORA){
						LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
								TipoLog.INFO,
								"Llego el eof de respaldos > ");
					}
					
					fileOutputStream.write(datos, 0, pos);
					pend = 0;
					break; //rompo el ciclo del while y cierro el output
				}
				// Holds back the last 4 bytes, one fewer than the marker length, so a marker split
				// across reads is still found. For example, "<e" at the end of one read followed
				// by "of>" in the next is detected. A 10-byte buffer with nothing pending writes 6
				// bytes and keeps 4.
				pend = Math.min(4, contentLen); //se retienen bytes por si la marca llega partida
				fileOutputStream.write(datos, 0, contentLen - pend); //envio al file output
				// Moves the held-back bytes to the front of datos for the next read.
				System.arraycopy(datos, contentLen - pend, datos, 0, pend);
			}
			// After the marker pend is 0, so nothing is written here. At end of stream without a
			// marker, this writes the bytes that were held back.
			fileOutputStream.write(datos, 0, pend);
			fileOutputStream.flush();
			fileOutputStream.close();

		} catch (IOException e) {
			throw new C2kServerException(42, "RecibirZip", "recibe", e, "Ocurrio un error al recibir el archivo zip "+nombreArchivo);
		}		
	}

	/**
	 * Rejects a negative size, then sends "1|" so the sender can start. Reads are grouped into
	 * batches of Envio chunks of up to limite bytes. Each batch is concatenated, written to the
	 * file, and acknowledged with "ok" unless the stream ended. Reading stops once the declared
	 * size is consumed or the stream ends.
	 */
	public void recibirZipBuffer(ESSocket socket, String nombreArchivo, long tamanioArchivo) 
			throws C2kServerException {
		try {
			validaTamanio(tamanioArchivo);
			socket.getBos().write(("1|\n").getBytes()); //control
			socket.getBos().flush();
			
			FileOutputStream fileOutputStream = new FileOutputStream(nombreArchivo);
			InputStream Is = socket.getIs();

			int maxBuffer = 1024 * 1024; //1 MB de buffer 
			byte[] bytesenvio = new byte[maxBuffer];
			int leidos = 0; //Bytes leídos y guardados en el buffer

			int leidosAcum = 0;
			int contSuma = 0;
			int limite = 2000000000; //límite de bytes acumulados por bloque
			boolean salir = false;
			int tamanterior = 0;
			List<Envio> listaBytes = null;
			while(tamanioArchivo != 0 && !salir){
				contSuma = 0;
				leidosAcum = 0;
				listaBytes = new ArrayList<Envio>(); //limpiar el arreglo de envios
				while(tamanioArchivo != 0 && leidosAcum < limite){

					leidos = Is.read(bytesenvio,0,maxBuffer);
					if(leidos == -1){
						salir = true;
						break;
					}
					listaBytes.add(new Envio(bytesenvio,leidos));
					leidosAcum+=leidos;
					contSuma ++;
					tamanioArchivo = tamanioArchivo - leidos;
					// Once less than 1 MB remains, the read length shrinks to the remainder so no
					// read asks for more than the declared size. For example, a 2.5 MB file takes
					// two 1 MB reads and then one 0.5 MB read.
					if(tamanioArchivo < maxBuffer){
						maxBuffer = (int)tamanioArchivo;
					}
					bytesenvio = new byte[maxBuffer];				
				}			
				// Concatenates the chunks in arrival order; tamanterior is the write offset within
				// the combined array.
				byte[] arreglote = new byte[leidosAcum]; //nuevo arreglote con el tamaño de los leidos
				tamanterior = 0;
				for(int i = 0; i < contSuma; i++){
					System.arraycopy(listaBytes.get(i).contenido, 0, arreglote, tamanterior, listaBytes.get(i).tamanio);
					tamanterior += listaBytes.get(i).tamanio;
				}
				fileOutputStream.write(arreglote,0,arreglote.length);
				fileOutputStream.flush();
				// The acknowledgement is skipped when the stream ended, because the sender has
				// already closed.
				if(!salir){
					socket.getBos().write(("ok\n").getBytes()); //pedir estatus al cliente
					socket.getBos().flush();
				}
			}			
			fileOutputStream.close();

		} catch (IOException e) {
			throw new C2kServerException(42, "RecibirZip", "recibe", e, "Ocurrio un error al recibir el archivo zip "+nombreArchivo);
		}		
	}

	/**
	 * Reads in 1 KB pieces and sends "ok" after every read, so the sender must expect one
	 * acknowledgement per read. The total received is compared with the declared size. A short
	 * transfer is only logged as a warning and does not throw.
	 */
	public void recibirZipBuffer2(ESSocket socket, String nombreArchivo, long tamanioArchivo)
			throws C2kServerException {
		
		FileOutputStream fileOutputStream = null;
		try {
			validaTamanio(tamanioArchivo);
			socket.getBos().write(("1|\n").getBytes()); //control
			socket.getBos().flush();
			
			fileOutputStream = new FileOutputStream(nombreArchivo);
			InputStream Is = socket.getIs();

			int maxBuffer = 1024; //1 KB de buffer
			byte[] bytesenvio = new byte[maxBuffer];
			int leidos = 0 ; //Bytes leídos y guardados en el buffer
			long originalSize = tamanioArchivo;

			System.out.println("Tamaño Archivo: " + tamanioArchivo);

			int leidosAcum = 0;
			float totpagsf = (float)tamanioArchivo / maxBuffer;
			System.out.println(totpagsf);
			// For example, 2500 bytes gives 2500 / 1024 = 2.44, which rounds up to 3 pages. The
			// reads are then 1024, 1024 and 452 bytes, after which both the remaining size and the
			// page count reach 0.
			int paginas = (int)Math.ceil(totpagsf);
			System.out.println("paginas: " + paginas);
			while ((tamanioArchivo != 0) || (paginas > 0)) {
				leidos = Is.read(bytesenvio,0,maxBuffer);
				if(leidos == -1)
					break;
				paginas--;
				fileOutputStream.write(bytesenvio, 0, leidos);

				leidosAcum+=leidos;
				tamanioArchivo = tamanioArchivo - leidos;
				// The buffer shrinks to the remainder so the last read takes exactly the bytes
				// still expected.
				if(tamanioArchivo<maxBuffer){
					maxBuffer = (int)tamanioArchivo;
					bytesenvio = new byte[maxBuffer];
				}
				socket.getBos().write(("ok\n").getBytes()); //pedir estatus al cliente
				socket.getBos().flush();
				
			}			
			if(leidosAcum == originalSize){
				if(Constantes.BITACORA){
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.INFO,
							"Transferencia correcta: "+leidosAcum+"="+originalSize);
				}				
			}
			else{
				if(Constantes.BITACORA_CRITICA){
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.WARNING,
							"Transferencia incompleta, leí: "+leidosAcum+" -> esperaba: "+originalSize);
				}
			}
			
			fileOutputStream.flush();
			fileOutputStream.close();

		} catch (IOException e) {
			throw new C2kServerException(42, "RecibirZip", "recibe", e, "Ocurrió un error al recibir el archivo zip "+nombreArchivo);
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
					fileOutputStream = null;
				} catch (IOException e) {
						throw new C2kServerException(42, "RecibirZip", "recibe", e, "Ocurrió un error al intentar cerrar el archivo zip "+nombreArchivo);
				}
			}
			System.gc();
		}
	}
	
	/**
	 * Sends "1|" and then writes the incoming bytes to the file. The page count comes from long
	 * division, which truncates before the float conversion. For example, 20,000,000 / 8,192,000
	 * gives 2, and any size below 8,192,000 gives 0, which takes the paged branch.
	 */
	public void recibirZipPaginado(ESSocket ioSocket, String nombreArchivo, long tamanioArchivo) 
			throws C2kServerException {
		try {
			ioSocket.getBos().write(("1|\n").getBytes()); //informa al cliente que se puede iniciar el envio de archivo
			ioSocket.getBos().flush();
			long maxBuffer = 8192000; //~8 MB
			int numPag = 1;
			float totpagsf = tamanioArchivo / maxBuffer;
			long totPags = (long)Math.ceil(totpagsf);
			System.out.println(totpagsf);
			FileOutputStream fileOutputStream = new FileOutputStream(nombreArchivo);
			
			InputStream Is = ioSocket.getIs();
			BufferedInputStream bis = new BufferedInputStream(Is);

			int buffLength;
			if(totPags == 1){		
				buffLength = (int)tamanioArchivo;
				byte[] buff = new byte[buffLength];
				
				int contentLen=0; 
				// Reads until end of stream rather than until the declared size, so this returns
				// only after the peer closes its output.
				while((contentLen = bis.read(buff, 0, buffLength)) != -1){		
					fileOutputStream.write(buff, 0, contentLen); //envio al file output
				}			
				fileOutputStream.flush();
			}
			else{
				//valida recepción de archivo
				boolean primeraVez = true; //Al inicio aun no se por donde continuar
				
				long bytesRestantesXrecibir = tamanioArchivo;
				buffLength = (int)maxBuffer; //crear buffer
				do {
					int contentLen=0; 
					if(primeraVez){
						primeraVez = false;
					}
					else{
						// Confirmo al cliente el bloque recibido
						ioSocket.getBos().write(("ok\n").getBytes());
						ioSocket.getBos().flush();				
					}
					
					byte[] buff = new byte[(int)maxBuffer];
					// This loop also reads until end of stream, not just one block.
					while((contentLen = bis.read(buff, 0, buffLength)) != -1){		
						fileOutputStream.write(buff, 0, contentLen); //envio al file output
					}			
					fileOutputStream.flush();
					
					// Tracks the remaining bytes by whole buffers and shrinks the next buffer to
					// the remainder once it falls below the current size.
					bytesRestantesXrecibir = bytesRestantesXrecibir - buff.length;
					if(bytesRestantesXrecibir < 0)
						bytesRestantesXrecibir = buff.length;
					if(bytesRestantesXrecibir < (int)maxBuffer){
						maxBuffer = bytesRestantesXrecibir;
					}
					numPag++;
				} while(numPag <= totPags);
			}
			fileOutputStream.close();
		} catch (IOException e) {
			throw new C2kServerException(42, "RecibirZip", "recibe", e, "Ocurrio un error al recibir el archivo zip "+nombreArchivo);
		}		
	}
	
	
	/**
	 * Uses the same "<eof>" scheme as recibirZip, but on decoded text. Decoding and encoding are
	 * both ISO-8859-1, so every byte before the marker is written back unchanged.
	 */
	public void recibirScript(ESSocket socket, String nombreArchivo) 
			throws C2kServerException {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(nombreArchivo);
			OutputStreamWriter out = new OutputStreamWriter(fileOutputStream,"ISO8859_1");

			InputStream Is = socket.getIs();
			BufferedInputStream bis = new BufferedInputStream(Is);
			int contentLen=0; 
			
			int buffLength = 1024 * 1000; //Buffer de 1000K
			byte[] buff = new byte[buffLength];
			String pend = ""; //caracteres del bloque anterior aún no escritos
			while((contentLen = bis.read(buff,0,buffLength)) != -1){
				String value = pend + new String(buff, 0, contentLen, "ISO8859_1");
				if(value.contains("<eof>")){
					int pos = value.indexOf("<eof>");
					out.write(value.substring(0, pos));
					pend = "";
					break; //rompo el ciclo del while y cierro el output
				}
				else{
					// Holds back the last 4 chars in case the marker is split across reads.
					// Math.max covers values shorter than 4, which are then held back entirely.
					pend = value.substring(Math.max(0, value.length() - 4)); //se retienen por si la marca llega partida
					out.write(value.substring(0, value.length() - pend.length()));
				}
			}
			out.write(pend);
			out.flush();
			out.close();
			fileOutputStream.flush();
			fileOutputStream.close();

		} catch (IOException e) {
			throw new C2kServerException(42, "RecibirZip", "recibe", e, "Ocurrió un error al recibir el archivo.");
		}		
	}
	
	/**
	 * Writes the whole array to nombreArchivo, replacing any existing content. Only IOException is
	 * wrapped into code 42.
	 */
	public void recibirZipWs(byte[] bytes, String nombreArchivo) 
			throws C2kServerException {

		try {
			System.out.println("creando archivo");
			FileOutputStream fileOutputStream = new FileOutputStream(nombreArchivo);
			int contentLen=bytes.length; 

			byte[] buff = bytes;
			fileOutputStream.write(buff, 0, contentLen); //envio al file output
			fileOutputStream.flush();
			fileOutputStream.close();

		} catch (IOException e) {
			throw new C2kServerException(42, "ManejoArchivos", "recibirZipWs", e, "Ocurrio un error al escribir el archivo zip ");
		}		
	}
	
	/**
	 * Copies one byte at a time until end of stream, so it finishes only when the peer closes its
	 * output.
	 */
	public void recibirArchivo_(ESSocket socket, String nombreArchivo, long tamanioArchivo) 
			throws C2kServerException {

		try {
			System.out.println("Recibiendo zip");
			FileOutputStream fileOutputStream = new FileOutputStream(nombreArchivo);

			InputStream Is = socket.getIs();
			
			// available() is only an estimate of bytes readable without blocking; it is printed
			// and not used.
			System.out.println(Is.available());
			
			BufferedInputStream inFromClient = new BufferedInputStream(Is);
			int b;
			while ((b = inFromClient.read()) != -1) {
				fileOutputStream.write(b);
			}
	    	System.out.println("fin");
			fileOutputStream.flush();
			fileOutputStream.close();
			
		} catch (IOException e) {
			throw new C2kServerException(42, "RecibirArchivo", "recibe", e, "Ocurrio un error al recibir el archivo zip "+nombreArchivo);
		}		
	}

	/**
	 * Reads through a DataInputStream on the socket's raw stream; the BufferedInputStream is used
	 * only to print available(). Reading stops at end of stream or when the decoded text reaches
	 * tamanioArchivo chars. Decoding uses the platform default charset, so the char count matches
	 * the byte count only when each byte decodes to one char. Closing in also closes the stream
	 * returned by socket.getIs().
	 */
	public void recibirArchivo2(ESSocket socket, String nombreArchivo, long tamanioArchivo) 
			throws C2kServerException {

		try {
			System.out.println("Recibiendo zip");
			FileOutputStream fileOutputStream = new FileOutputStream(nombreArchivo);

			InputStream Is = socket.getIs();
			BufferedInputStream bis = new BufferedInputStream(Is);
			
			System.out.println("disp "+bis.available());
			
	    
			DataInputStream in = new DataInputStream(socket.getIs());
	        byte[] messageByte = new byte[1000];
	        boolean end = false;
	        String messageString = "";
	        int bytesRead =0;
	 
	        while(!end)
	        {
	        	System.out.println("leyendo.....");
	            bytesRead = in.read(messageByte);
	            if(bytesRead == -1)
	            	break;
	            fileOutputStream.write(messageByte, 0, bytesRead);
	            messageString += new String(messageByte, 0, bytesRead);
	            if(messageString.length() == tamanioArchivo){
	            	end = true;
	            }
	        }
	        System.out.println(messageString);
			fileOutputStream.flush();
			fileOutputStream.close();
	        in.close();
			
		} catch (IOException e) {
			throw new C2kServerException(42, "RecibirArchivo", "recibe", e, "Ocurrio un error al recibir el archivo zip "+nombreArchivo);
		}		
	}
	
	/**
	 * Rejects a negative size, then copies socket bytes into the file until the declared size is
	 * reached or the stream ends. The try-with-resources closes the file on every exit. The buffer
	 * is the smaller of the size and 100 KB, so a size of 0 gives an empty buffer. A read into an
	 * empty buffer returns 0 at once and the loop ends after one pass.
	 */
	public void recibirArchivo(ESSocket socket, String nombreArchivo, long tamanioArchivo) 
			throws C2kServerException {

		try {
            validaTamanio(tamanioArchivo);
            try(FileOutputStream fileOutputStream = new FileOutputStream(nombreArchivo);) {

    			System.out.println("Recibiendo archivo");
    			InputStream Is = socket.getIs();
    			BufferedInputStream bis = new BufferedInputStream(Is);
                
    			int buffLength = 1024 * 100; //Buffer de 100K
				byte[] buff;
				if(tamanioArchivo<buffLength){//si el archivo es menor que el buffer

					int tamArch=(int)tamanioArchivo;
					buff = new byte[tamArch];
				}
				else {
					buff = new byte[buffLength];
				}
    			int contentLen=0; 
    			Long messageStringSize = (long)0;
    			
    			
    			Long tInicio = System.currentTimeMillis();
    
    	    	   do{
    	    		   if(Constantes.TRAZA)
    		    		   System.out.println("leyendo....");
    	                contentLen = bis.read(buff);
    	                if(Constantes.TRAZA)
    	                	System.out.println("recibí: "+contentLen);
    					// A negative count means end of stream, which stops reception short of the
    					// declared size without an error.
    					if(contentLen < 0){
    						break;
    					}
    	                messageStringSize += contentLen;
    	                
    	                System.gc();
    	                fileOutputStream.write(buff, 0, contentLen); //envio al file output
    	                if(Constantes.TRAZA)
    	                	System.out.println("acum = "+messageStringSize);
    	             
    	            } while (messageStringSize < tamanioArchivo);
    
    			long tFin = System.currentTimeMillis();
    			long tiempo = tFin - tInicio;
    			// Integer minutes, so a transfer shorter than 60 seconds prints "0m".
    			System.out.println("recibí archivo en: " + (tiempo/60000) + "m");
                System.out.println(messageStringSize+"=="+tamanioArchivo);
                		File f = new File(nombreArchivo); 
    			if(Constantes.BITACORA){
    				LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
    						TipoLog.INFO,"Existe XML -> "+f.exists()+" en path: "+f.getPath());
    			}
            }
		} catch (IOException e) {
			throw new C2kServerException(42, "RecibirArchivo", "recibe", e, "Ocurrio un error al recibir el archivo zip "+nombreArchivo);
		}		
	}
	
	/**
	 * Writes socket lines in ISO-8859-1, each followed by the platform separator. Line terminators
	 * are not counted, and reception stops only when the running char count equals tamanioArchivo
	 * exactly, or at end of stream. For example, lines "ab" and "cd" with a size of 4 stop after
	 * the second line.
	 */
	public void recibirArchivorl(ESSocket socket, String nombreArchivo, long tamanioArchivo) 
			throws C2kServerException {
	    String ln = System.getProperty("line.separator"); 
	    BufferedWriter bw = null;
	    PrintWriter wr = null;
	    String cadena = null;
	    
	    boolean condicion = true;
	    int suma = 0;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nombreArchivo), "ISO-8859-1"));
			wr = new PrintWriter(bw);

			while (condicion) {
				cadena = socket.getBr().readLine();
				if (cadena == null) return ;
				suma += cadena.length(); 
				wr.write(cadena + ln);
				if (suma == tamanioArchivo) { //si ya se han recibido todos los bytes
					return;
				}
			}

		} catch (IOException e) {
			throw new C2kServerException(41, "ManejoArchivos", "crearArchivo", e, "RecibirArchivo.crearArchivo-> No se pudo escribir el archivo o termino con errores.");
		} finally {	
			try {
				if (wr != null) wr.close();
				if (bw != null) bw.close();
			} catch(IOException e) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.ERROR,"RecibirArchivo.crearArchivo-> No se pudo cerrar el archivo ");
				}				
			}
		}
	}
	
	
	/**
	 * Splits a text file into "parte_1.sql" and "parte_2.sql" in the working directory, both
	 * written as UTF-8. The first part takes whole lines until their byte count reaches tamarch,
	 * then keeps taking lines until one ends with ";" so no statement is cut in two. Everything
	 * after that goes to the second part.
	 */
	public String partirArchivo(String archivoOrig,
									String nombreArchivo) 	       						
	throws C2kServerException {
String ln = System.getProperty("line.separator"); 
  BufferedWriter bw = null;
  PrintWriter wr = null;
  String cadena = null;
  int bescritos=0;
  // Threshold in bytes for the first part; line terminators are not counted toward it.
  int tamarch=19503513;
	try {
		bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("parte_1.sql"), "UTF-8"));
		wr = new PrintWriter(bw);
		BufferedReader br = new BufferedReader( new FileReader(archivoOrig));
		while (bescritos < tamarch) {
			cadena = br.readLine();
			if (cadena == null) break;
			// Bytes are counted with the platform default encoding, which can differ from the
			// UTF-8 used for the output.
			bescritos +=cadena.getBytes().length;
			wr.write(cadena + ln);
		}
		System.out.println(cadena);
		System.out.println(cadena != null && cadena.endsWith(";"));
		// If the line that crossed the threshold already ends with ";", no further line is added
		// to the first part.
		while (cadena != null && !cadena.endsWith(";")) { //leer hasta que acabe una instrucción
			cadena = br.readLine();
			if (cadena == null) break;
			bescritos +=cadena.getBytes().length;
			wr.write(cadena + ln);
		}
		bw.flush();
		wr.flush();
		bw.close();
		wr.close();
		// The first writer pair is closed before the second is opened. The finally block closes
		// only the second pair.
		bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("parte_2.sql"), "UTF-8"));
		wr = new PrintWriter(bw);
		while (true) {
			cadena = br.readLine();
			if (cadena == null) {
				br.close();
				return "ok";
			}
			bescritos +=cadena.getBytes().length;
			wr.write(cadena + ln);
		}
	} catch (IOException e) {
		throw new C2kServerException(41, "ManejoArchivos", "crearArchivo", e, "RecibirArchivo.crearArchivo-> No se pudo escribir el archivo o termino con errores.");
	} finally {	
		try {
			if (wr != null) wr.close();
			if (bw != null) bw.close();
		} catch(IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ManejoArchivos.class, 
						TipoLog.ERROR,
						"RecibirArchivo.crearArchivo-> No se pudo cerrar el archivo ",
						e);
			}				
		}
	}
}
	
	/**
	 * Copies archivoOriginal line by line into an ISO-8859-1 file. On the exact line "SET SQL
	 * DIALECT 3;" it keeps that line and drops every following line up to and including the first
	 * one containing "DEFAULT CHARACTER SET". For example, "SET SQL DIALECT 3;", "CREATE DATABASE
	 * 'x'", "DEFAULT CHARACTER SET ...;", "CREATE TABLE t" keeps only the first and last lines.
	 */
	public void borrarCreatebd(String nombreArchivoNvo,
									String archivoOriginal) 
											throws C2kServerException {
		String ln = System.getProperty("line.separator"); 
		BufferedWriter bw = null;
		String cadena = null;
		boolean condicion = true;
		BufferedReader Br =null;
		
		try {
			bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(nombreArchivoNvo),
					"ISO-8859-1"));
			FileReader lector;
			lector = new FileReader(new File(archivoOriginal));
			Br = new BufferedReader(lector);
			while (condicion) {
				cadena = Br.readLine();
				// Returning inside the try still runs the finally block, which closes the reader
				// and the writer.
				if (cadena == null) return ;
				if (cadena.equals("SET SQL DIALECT 3;")) {
					bw.write(cadena + ln);
					// The matching line is consumed and dropped; the continue then moves on to
					// read the next line. If no line matches, the rest of the file is skipped.
					while (((cadena=Br.readLine()) != null) && (!cadena.contains("DEFAULT CHARACTER SET"))){
					}
				continue;
				}
				bw.write(cadena + ln);
			}	
		} catch (IOException e) {
			throw new C2kServerException(41, "ManejoArchivos", "crearArchivo",
					e, "RecibirArchivo.borrarCreatebd-> No se pudo escribir el archivo o termino con errores.");
		} finally {	
			try { 
				if (Br != null) Br.close();
				if (bw != null) bw.close();
			} catch(IOException e) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(ManejoArchivos.class, 
							TipoLog.ERROR,
							"RecibirArchivo.crearArchivo-> No se pudo cerrar el archivo ",
							e);
				}				
			}
		}
	}
	
	/**
	 * Copies in 100 KB chunks, truncating the destination if it exists. On failure it closes both
	 * streams and wraps the error as code 42.
	 */
	public void copiarArchivo(String nombreArchivoOrigen, String nombreArchivoDestino) 
			throws C2kServerException {
		FileOutputStream fileOutputStream = null;
		FileInputStream Is = null;
		BufferedInputStream bis = null;
		try {
			fileOutputStream = new FileOutputStream(nombreArchivoDestino);
			Is = new FileInputStream(new File(nombreArchivoOrigen));
			bis = new BufferedInputStream(Is);

			int contentLen = 0;
			int buffLength = 1024 * 100; //Buffer de 100K
			byte[] buff = new byte[buffLength];
			
			// The first chunk is read separately, but the loop that follows does the same thing,
			// so the copy matches a single read loop.
			contentLen = bis.read(buff,0,buffLength);
			if(contentLen != -1){
				fileOutputStream.write(buff,0,contentLen);
			}
			
			while((contentLen = bis.read(buff,0,buffLength)) != -1){
				fileOutputStream.write(buff,0,contentLen);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			bis.close();
		} catch (IOException e) {
			if(bis!=null){
				try {
					bis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(fileOutputStream!=null){
				try {
					fileOutputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			throw new C2kServerException(42, "RecibirZip", "recibe", e, "Ocurrio un error al copiar el archivo "+nombreArchivoOrigen);
		}		
	}

	/**
	 * Unlike copiarArchivo, this copy replaces the destination, copies file attributes, and lets
	 * IOException reach the caller, for example NoSuchFileException for a missing source.
	 */
	public void copyFile_Java7(String origen, String destino) throws IOException{
		Path FROM = Paths.get(origen);
		Path TO = Paths.get(destino);
		//sobreescribir el fichero de destino, si existe, y copiar
		// los atributos, incluyendo los permisos rwx
		CopyOption[] options = new CopyOption[]{
				StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES
		};
		Files.copy(FROM, TO, options);
	}

	/**
	 * Only a negative size is rejected; zero is allowed. Callers run this before sending "1|", so
	 * the sender is never told to start on a negative size.
	 */
	private static void validaTamanio(long tamanioArchivo) throws IOException {
		if (tamanioArchivo < 0) {
			throw new IOException("Tamaño de archivo inválido: " + tamanioArchivo);
		}
	}

	
	/**
	 * Crea el directorio indicado (incluyendo los directorios padre) si no existe.
	 * @param ruta - String que contiene la ruta del directorio
	 */
	public static void creaDir(String ruta){
		File dirtemp =new File(ruta);
		// An existing path is left untouched, even if it is a regular file. Failure of mkdirs is
		// only logged, never reported to the caller.
		if(!dirtemp.exists()){
			if(dirtemp.mkdirs()){
				if (Constantes.BITACORA) {
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.INFO,
							"No existía el directorio: " + dirtemp + ". Se ha creado");
				}
			}else{
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(ManejoArchivos.class, 
							TipoLog.ERROR,
							"No existe el directorio: " + dirtemp + " y no ha sido posible crearlo. "
									+ "Se recomienda crearlo manualmente");
				}
			}
		}
	}
}
