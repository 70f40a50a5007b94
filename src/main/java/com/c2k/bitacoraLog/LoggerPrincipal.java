package com.c2k.bitacoraLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends messages to Log4j, taking the level from TipoLog and the logger from the caller's class.
 * Both methods reassign the single static log field before using it, so after each call it holds
 * the logger of the latest caller.
 */
public class LoggerPrincipal {

	private static Logger log = LogManager.getLogger(LoggerPrincipal.class);
	
	public static void registrarInfo(Class clase, TipoLog tipo, String mensaje)
	{
		log = LogManager.getLogger(clase);
		
		switch (tipo) {
		case DEBUG:
			log.debug(mensaje);
			break;
		case ERROR:
			log.error(mensaje);
			break;
		case FATAL:
			log.fatal(mensaje);
			break;
		case INFO:
			log.info(mensaje);
			break;
		case WARNING:
			log.warn(mensaje);
			break;
		default:
			break;
		}
	}

	/**
	 * Appends the exception's toString to the message and also passes the exception, so it shows
	 * in the text and with its stack trace; a null e adds the word "null".
	 */
	public static void registrarTraza(Class clase, TipoLog tipo, String mensaje, Throwable e)
	{
		log = LogManager.getLogger(clase);
		
		switch (tipo) {
		case DEBUG:
			log.debug(mensaje + " " + e, (Throwable) e);
			break;
		case ERROR:
			log.error(mensaje + " " + e, (Throwable) e);
			break;
		case FATAL:
			log.fatal(mensaje + " " + e, (Throwable) e);
			break;
		case INFO:
			log.info(mensaje + " " + e, (Throwable) e);
			break;
		case WARNING:
			log.warn(mensaje + " " + e, (Throwable) e);
			break;
		default:
			break;
		}
	}	
	
	public static enum TipoLog {
		DEBUG, 
		ERROR,
		FATAL,
		INFO,
		WARNING
	}
	
}
