/*
 * Static helpers that run operating-system commands, check their error output and turn their
 * standard output into a string, a list or a single extracted field, plus small parsing and
 * formatting utilities. Each command runner reads the process's error stream to the end first. Any
 * stderr line that lacks "Warning" makes it throw C2kServerException code 301 carrying those
 * lines; otherwise stdout is collected. obtenerPidFb and obtenerPuertoFb are chained, as main
 * shows: the PID parsed from tasklist CSV output is appended to a netstat command, and the first
 * line that command prints yields the port. setParametros maps '|'-separated values onto names in
 * order.
 */
package com.c2k.herramientas;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.servidor.Peticion;
import com.c2k.servidor.Servicio;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Herramientas {

	/**
	 * Obtener mapas de parametros
	 * 
	 * @param cadena valores separados por '|'
	 * @param nombresParam nombres asignados a los valores, en orden
	 * @return mapa de nombre a valor
	 * @throws C2kServerException si faltan valores para los nombres dados
	 */
	public static Map<String, Object> setParametros(String cadena, String... nombresParam) throws C2kServerException {
		String parametro;
		String[] valores; 
		int indice;

		Map<String, Object> mapa;
		try{
			mapa = new HashMap<>();
			// A limit of -1 keeps trailing empty fields, so "a||" gives three values ("a", "", "")
			// instead of one, and empty positions still map to their names.
			valores = cadena.split("\\|", -1);
			indice = 0;
			// Names are consumed in order and extra values are ignored. With cadena "x|y" and
			// names u, v, w, u=x and v=y are stored, then valores[2] overflows and becomes error
			// 61. A repeated name keeps the later value.
			for (String s : nombresParam) {
				parametro = s;
				mapa.put(parametro, valores[indice++]);
			}
			return mapa;
		}catch(ArrayIndexOutOfBoundsException ex){
			throw new C2kServerException(61, "Herramientas", "setParametros", ex, "Faltan parametros por enviar, verifique");
		}
	}
	
	public static String getDateTime(){				
		// The result is eight date digits, an underscore and six 24-hour time digits, using the
		// default time zone.
		return new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
	}
	
	/**
	 * Manual check that chains the PID lookup into the port lookup and prints the port.
	 */
	public static void main(String[] args) {
		String instruccion;
		String pid = "";
		instruccion = "tasklist /svc /fo csv /nh /FI \"IMAGENAME eq firebird.exe\"";		
		try {
			pid = Herramientas.obtenerPidFb(instruccion);
			System.out.println(Herramientas.obtenerPuertoFb("netstat -oan | findstr "+pid));
			System.out.println("fin");
		} catch (C2kServerException e) {			
			e.printStackTrace();
		}
		
				
	}
	
	
	public static String ejecutarConsola(String comando) throws C2kServerException{
		Process p; 
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		String line, carpeta;
		int error;
		String menserror;
		String res = "";
		try {						
			// exec(String) splits the command on whitespace and runs it without a shell, so pipes
			// and redirections are passed as plain arguments. ejecutarConsolaWin adds a cmd prefix
			// for that.
			p = Runtime.getRuntime().exec(comando);
			// stdout is drained while stderr is read, so a full pipe cannot stall the command
			FutureTask<byte[]> salida = new FutureTask<>(p.getInputStream()::readAllBytes);
			new Thread(salida).start();
			is = p.getErrorStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			error = 0;
			menserror = "";
			// The loop ends only when the process closes stderr. Lines containing "Warning" are
			// skipped, but any other line, even an empty one, marks the command as failed.
			while((line = br.readLine())!=null){									
				if(!line.contains("Warning")){
					System.out.println("error en el proceso:"+line);
					error=1;
					menserror +=  line +" ";
				}							
			}
			
			if(error==1){ 				
				isr.close();
				br.close();
				
				throw new C2kServerException(301,"Herramientas","ejecutarConsola",null,menserror);				
			}
			
			is = new ByteArrayInputStream(salida.get());
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			carpeta="";					
			while((carpeta = br.readLine()) != null){
				System.out.println("info"+carpeta);
				// Every line gets a trailing space, so output lines "a" and "b" give "a b ".
				res+=carpeta+" ";				
			}
			isr.close();
			br.close();		
			return res;
		} catch (IOException | InterruptedException | ExecutionException e) {			
			e.printStackTrace();
			throw new C2kServerException(301,"Herramientas","ejecutarConsola",e,"Error al ejecutar consola");
		}
	}	
	
	public static String obtenerPidFb(String comando) throws C2kServerException{
		Process p; 
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		String line, cadena;
		boolean error;
		String mensajeError;
		String[] valores;
		String respuesta = "";
		String pid = "";
		
		
		if(Constantes.BITACORA)
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "[obtenerPidFb]");
		try {	
			p = Runtime.getRuntime().exec(comando);
			
			is = p.getErrorStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			error = false;
			mensajeError = "";
			
			if(Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "lecturaError");
			while((line = br.readLine())!=null){									
				if(!line.contains("Warning")){
					if(Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.WARNING, "Error en el proceso pid: "+line);					
					error = true;
					mensajeError +=  line +" ";
				}							
			}
			
			if(error){ 				
				isr.close();
				br.close();				
				throw new C2kServerException(301,"Herramientas","obtenerPidFb",null,mensajeError);				
			}
			
			is = p.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			cadena = "";					
			
			if(Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "lecturaConsola");
			while((cadena = br.readLine()) != null){
				if(Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "consola-> "+cadena);
				respuesta += cadena +" ";				
			}
			
			// Salida CSV de tasklist: el segundo campo es el PID
			valores = respuesta.split(",");
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "->"+valores.length+"<-");
			
			// Only the one-row case is accepted. No output gives one field, and two rows give five
			// fields, so both return an empty PID, as does a comma inside a quoted value.
			if(valores.length == 3)
				pid = valores[1].replaceAll("\"","");
			
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "pid: "+pid);
			isr.close();
			br.close();
			return pid;			
		} catch (IOException e) {			
			e.printStackTrace();
			throw new C2kServerException(301,"Herramientas","obtenerPidFb",e,"Error al ejecutar consola");
		}
	}
	
	public static String obtenerPuertoFb(String comando) throws C2kServerException{
		Process p; 
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		String line, cadena;
		int noError;
		String mensajeError;
		String[] instruccion;
		String[] valores;
		String respuesta = "";
		String pid = "";
		
		if(Constantes.BITACORA)
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "[obtenerPuertoFb]");
		
		try {		
			// Running through cmd.exe /c lets the shell interpret a pipe in comando, such as the
			// netstat-to-findstr chain built in main.
			instruccion = new String[]{"cmd.exe","/c",comando};
			p = Runtime.getRuntime().exec(instruccion);
			
			is = p.getErrorStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			noError = 0;
			mensajeError = "";
			
			if(Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "lecturaError");
			while((line = br.readLine())!=null){									
				if(!line.contains("Warning")){
					if(Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarInfo(Peticion.class, LoggerPrincipal.TipoLog.WARNING, "Error en el proceso: "+line);
					noError=1;
					mensajeError +=  line +" ";
				}							
			}
			
			if(noError==1){ 				
				isr.close();
				br.close();
								
				throw new C2kServerException(301,"Herramientas","obtenerPuertoFb",null,mensajeError);				
			}
			
			is = p.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			cadena="";					
			
			if(Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "lecturaProceso");
			// Solo se toma la primera linea de la salida de netstat
			if((cadena = br.readLine()) != null){
				if(Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarInfo(Peticion.class, LoggerPrincipal.TipoLog.INFO, "read  ->"+cadena);
				respuesta +=cadena+" ";
			}
			respuesta = respuesta.trim();
			// netstat separates its columns with runs of spaces. For example, "TCP    host:5000
			// peer:0    LISTENING    42" becomes "TCP;host:5000;peer:0;LISTENING;42", five fields.
			respuesta = respuesta.replaceAll("\\s{2,}", ";");
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarInfo(Peticion.class, LoggerPrincipal.TipoLog.INFO, "rpptrn->"+respuesta);
			valores = respuesta.split(";");
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarInfo(Peticion.class, LoggerPrincipal.TipoLog.INFO, "lng   ->"+valores.length);
			// In that example valores[1] is "host:5000", and the text after the first ':' is
			// "5000". Fewer than five fields, as with empty output, returns an empty string.
			if(valores.length >= 5 )
				pid = valores[1].split(":")[1];
			isr.close();
			br.close();
			return pid;			
		} catch (IOException e) {
			e.printStackTrace();
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(Peticion.class, LoggerPrincipal.TipoLog.ERROR, "Error en consola", e);
			throw new C2kServerException(301,"Herramientas","obtenerPuertoFb",e,"Error al ejecutar consola");
		}
		
	}
	
	/**
	 * Runs the command through /bin/sh -c, so shell syntax is honoured. It returns one list entry
	 * per stdout line, without the joining spaces that ejecutarConsola adds, and an empty list
	 * when there is no output.
	 */
	public static List<String> ejecutarConsolaLista(String comando) throws C2kServerException{
		Process p; 
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		String line, carpeta;
		int error;
		String menserror;
		List<String> res = new ArrayList<>();
		try {			
			String sh, cop;
			sh = "/bin/sh";
			cop = "-c";
			String[] exe = {sh, cop, comando};
			
			p = Runtime.getRuntime().exec(exe);
			// stdout is drained while stderr is read, so a full pipe cannot stall the command
			FutureTask<byte[]> salida = new FutureTask<>(p.getInputStream()::readAllBytes);
			new Thread(salida).start();
			is = p.getErrorStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			error = 0;
			menserror = "";
			while((line = br.readLine())!=null){									
				if(!line.contains("Warning")){
					System.out.println("error en el proceso:"+line);
					error=1;
					menserror +=  line +" ";
				}							
			}
			
			if(error==1){ 				
				isr.close();
				br.close();				
				throw new C2kServerException(301,"Herramientas","ejecutarConsola",null,menserror);				
			}
			
			is = new ByteArrayInputStream(salida.get());
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			carpeta="";					
			while((carpeta = br.readLine()) != null){
				System.out.println("info"+carpeta);
				res.add(carpeta);
			}
			isr.close();
			br.close();		
			return res;
		} catch (IOException | InterruptedException | ExecutionException e) {			
			e.printStackTrace();
			throw new C2kServerException(301,"Herramientas","ejecutarConsola",e,"Error al ejecutar consola");
		}	
	}
	
	public static String ejecutarConsolaWin(String comando) throws C2kServerException{
		// The cmd /c prefix lets Windows built-ins and pipes work, but the whole string is still
		// split on whitespace by exec.
		return ejecutarConsola("cmd /c "+comando);
	}
	
	/**
	 * Builds a label such as "name[host]:" from the local hostname, with the argument placed only
	 * inside the brackets. If the local host cannot be resolved, the trace is printed and an empty
	 * string is returned.
	 */
	public static String getHost(String host){
		String hostname;
		String hostIp = "";
		
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostname =  addr.getHostName();
			hostIp = hostname+"["+host+"]:";
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}		
		return hostIp;
	}
}
