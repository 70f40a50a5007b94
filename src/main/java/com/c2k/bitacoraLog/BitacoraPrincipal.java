/*
 * Writes text records to dated files through the java.util.logging logger named "c2k", which
 * BitacoraRespaldos2k also gets by that name and so shares. Each public method opens an appending
 * FileHandler on a name under Log, attaches it, logs one record, then flushes and closes it, so no
 * file stays open between calls. The static fh field is overwritten on every call and holds only
 * the latest handler.
 */
package com.c2k.bitacoraLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class BitacoraPrincipal {

	private BitacoraPrincipal() {
	}
	
	static Logger logger = Logger.getLogger("c2k");
	static FileHandler fh;

	private static void escribeLog(String cadena, String archivo, String tipo,Throwable e) throws SecurityException, IOException
	{		
			//Seteamos el archivo y lo marcamos como agregado
			fh = new FileHandler("Log/"+archivo+new SimpleDateFormat("ddMMyyyy").format(new Date()).toString(),true);
			
	        logger.addHandler(fh);
	        logger.setLevel(Level.ALL);
					
	        //Especificamos que usaremos un formato Simple
	        fh.setFormatter(new SimpleFormatter());
	        
	        // Maps tipo to a Level; an unknown tipo takes the default branch, so the file is still
	        // created or opened but no record is written.
	        switch (tipo) {
			case "all":
				logger.log(Level.ALL, cadena,e);
				break;
			case "config":
				logger.log(Level.CONFIG, cadena,e);
				break;
			case "fine":
				logger.log(Level.FINE, cadena,e);				
				break;
			case "info":
				logger.log(Level.INFO, cadena,e);				
				break;
			case "warning":
				logger.log(Level.WARNING, cadena,e);				
				break;
			case "severe":
				logger.log(Level.SEVERE, cadena,e);				
				break;

			default:
				break;
			}
	        fh.flush();
	        fh.close();
	        // Detaching the closed handler keeps later records on the shared logger from being
	        // sent to it.
	        logger.removeHandler(fh);
	
	}

	/**
	 * Writes to the LogC2KSer file and returns true on success, or false after printing the stack
	 * trace when creating the handler throws SecurityException or IOException.
	 */
	public static boolean logGenera(String cadena, String tipo,Throwable e)
	{
		try {
			escribeLog(cadena,"LogC2KSer",tipo,e);
			return true;
		} catch (SecurityException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
	}
	
	public static void escribeErrorResp(BitacoraRespaldos2k.Proceso proceso, String equipo, String empresa, String sistema, String mensaje, Throwable excepcion)
	{
		try {
			//Seteamos el archivo y lo marcamos como agregado
			fh = new FileHandler("Log/"+"LogC2KSer"+new SimpleDateFormat("ddMMyyyy").format(new Date()).toString(),true);
			
	        logger.addHandler(fh);
	        logger.setLevel(Level.ALL);
					
	        //Especificamos que usaremos un formato Simple
	        fh.setFormatter(new SimpleFormatter());

	        // Fields go out as proceso;equipo;sistema;empresa;mensaje, so sistema comes before
	        // empresa, unlike the parameter order; proceso prints as its enum constant name.
	        String cadena = proceso+";"+equipo+";"+sistema+";"+empresa+";"+mensaje;
	        logger.log(Level.SEVERE, cadena,excepcion);

	        fh.flush();
	        fh.close();
		} catch (SecurityException | IOException e1) {
			e1.printStackTrace();
		}
		

	}
	public static void escribeInfoResp(BitacoraRespaldos2k.Proceso proceso, String equipo, String empresa, String sistema, String nivel, String mensaje)
	{
		try {
			//Seteamos el archivo y lo marcamos como agregado
			fh = new FileHandler("Log/"+"LogC2KSer"+new SimpleDateFormat("ddMMyyyy").format(new Date()).toString(),true);
			
	        logger.addHandler(fh);
	        logger.setLevel(Level.ALL);
					
	        //Especificamos que usaremos un formato Simple
	        fh.setFormatter(new SimpleFormatter());

	        // Same layout as the error record with nivel inserted before mensaje, logged at INFO
	        // with no throwable.
	        String cadena = proceso+";"+equipo+";"+sistema+";"+empresa+";"+nivel+";"+mensaje;
	        logger.log(Level.INFO, cadena,(Throwable) null);

	        fh.flush();
	        fh.close();
		} catch (SecurityException | IOException e1) {
			e1.printStackTrace();
		}
		

	}

	public static void infoArranque (String cadena)
	{
		try {
			//Seteamos el archivo y lo marcamos como agregado
			fh = new FileHandler("Log/run/"+new SimpleDateFormat("ddMMyyyy-hhmm").format(new Date()).toString(),true);
			
	        logger.addHandler(fh);
	        logger.setLevel(Level.ALL);
					
	        //Especificamos que usaremos un formato Simple
	        fh.setFormatter(new SimpleFormatter());
	        
	        logger.log(Level.INFO, cadena,(Throwable) null);

	        fh.flush();
	        fh.close();
		} catch (SecurityException | IOException e1) {
			e1.printStackTrace();
		}
	}
	
}
