package com.c2k.bitacoraLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Writes backup-operation records as semicolon-separated lines into the daily LogC2kSerResp file
 * under Log, through the same "c2k" logger as BitacoraPrincipal. Each call opens an appending
 * handler, logs one record, detaches the handler and then flushes and closes it.
 */
public class BitacoraRespaldos2k {
	
	/**
	 * Operation kinds; each record holds the constant's name, such as RESPALDAR.
	 */
	public static enum Proceso{
		RESPALDAR,
		BORRAR,
		LISTAR,
		DESCARGAR,
		CONSULTAR
	};
	
	static Logger logger = Logger.getLogger("c2k");
	static FileHandler fh;
	/**
	 * Base file name; the ddMMyyyy suffix adds eight digits, so each day gets its own file.
	 */
	static String archivo = "LogC2kSerResp";
	
	public static void escribeError(Proceso proceso, String equipo, String empresa, String sistema, String mensaje, Throwable excepcion)
	{
		try {
			//Seteamos el archivo y lo marcamos como agregado
			fh = new FileHandler("Log/"+archivo+new SimpleDateFormat("ddMMyyyy").format(new Date()).toString(),true);
			
	        logger.addHandler(fh);
	        logger.setLevel(Level.ALL);
					
	        //Especificamos que usaremos un formato Simple
	        fh.setFormatter(new SimpleFormatter());

	        // Field order is proceso;equipo;sistema;empresa;mensaje, with sistema before empresa
	        // despite the parameter order.
	        String cadena = proceso+";"+equipo+";"+sistema+";"+empresa+";"+mensaje;
	        logger.log(Level.SEVERE, cadena,excepcion);
	        // Removing the handler right after the record keeps later records on the shared
	        // logger, including those from BitacoraPrincipal, out of this file.
	        logger.removeHandler(fh);

	        fh.flush();
	        fh.close();
		} catch (SecurityException | IOException e1) {
			e1.printStackTrace();
		}
		

	}

	public static void escribeInfo(Proceso proceso, String equipo, String empresa, String sistema, String nivel, String mensaje)
	{
		try {
			//Seteamos el archivo y lo marcamos como agregado
			fh = new FileHandler("Log/"+archivo+new SimpleDateFormat("ddMMyyyy").format(new Date()).toString(),true);
			
	        logger.addHandler(fh);
	        logger.setLevel(Level.ALL);
					
	        //Especificamos que usaremos un formato Simple
	        fh.setFormatter(new SimpleFormatter());

	        String cadena = proceso+";"+equipo+";"+sistema+";"+empresa+";"+nivel+";"+mensaje;
	        logger.log(Level.INFO, cadena,(Throwable) null);
	        logger.removeHandler(fh);

	        fh.flush();
	        fh.close();
		} catch (SecurityException | IOException e1) {
			e1.printStackTrace();
		}
		

	}

}
