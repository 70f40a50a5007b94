/*
 * Holds process-wide settings: fixed version and user strings, a fixed relative folder path, and
 * non-final static ports and flags that any class can read or reassign while the program runs.
 */
package com.c2k.constantes;

import java.io.File;

public class Constantes {
	public static final String VERSION = "3.5.0.0";
	public final static String NOCONTROL = "240905";
	public final static String USUARIOLNXFB ="firebird";
	/**
	 * These non-final fields are plain statics, so a value set by one class is seen by every later
	 * reader.
	 */
	public static int PUERTO =2000;
	public static int PUERTOSIGUIENTE =2001;
	public static int PUERTOHOSTEXTERNO =2500;
	public static boolean TRAZA =false;
	public static int PUERTOFB =3050;
	public static int PUERTOFB3=0;
	public static boolean BITACORA = false;
	public static boolean BITACORA_CRITICA = true;
	public static boolean BITACORA_RESPALDOS = true;
	
	
	public static boolean EXISTE_FB_2 = false;
	public static boolean EXISTE_FB_3 = false;
	
	public static boolean APL_MIGRADA = false;
	
	/**
	 * File.separator makes the relative path use the running platform's separator.
	 */
	public static final String TEMPORAL = "Respaldos"+ File.separator + "temporal";

	public static boolean BUSCA_PUERTOSFB = false;
	public static boolean PRIMERA_VEZ_CHECK_PUERTOSFB = false;
}
