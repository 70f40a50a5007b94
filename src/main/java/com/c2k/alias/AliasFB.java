package com.c2k.alias;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal.TipoLog;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ConfigNotFoundException;
import com.c2k.herramientas.Herramientas;
import com.c2k.servidor.Principal;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 
 * <b>AliasFB</b>: gestiona los alias de Firebird en los archivos aliases.conf / databases.conf
 */
public class AliasFB {
	/**
	 * Platform line separator, used to surround each appended alias.
	 */
	static final String ln = System.getProperty("line.separator");
	private static int ficherosEncontrados = 0; 
		
	/**
	 * Static caches shared by all instances; an empty string means "not resolved yet".
	 */
	private static String archivoAliases_2_5 = "";
	private static String archivoAliases_3_0 = "";
	private File archivo = null;
	private static String VERFIREBIRD_2_5 = "Firebird_2_5";
	private static String VERFIREBIRD_3_0 = "Firebird_3_0";
	/**
	 * 
	 * agregaAlias: Este método verifica que exista el archivo de parametros
	 * adecuado, y lo lee para verificar si se debe agregar el alias. 
	 * Si no se puede abrir o leer, marca un error.<br>
	 * 
	 * Parámetros: 
	 * @param cadena <BR>
	 * Traducción: Este objeto contiene la línea a agregar al final del archivo<BR>
	 * @param versionFb <BR>
	 * Traducción: Versión de firebird ("25" o "30")<BR>
	 * 
	 * Excepciones comprobadas: C2kServerException 
	 * 
	 */
	public void agregaAlias(final String cadena,String versionFb) throws C2kServerException {
		switch (versionFb){
		case "25":
			// The path is looked up only while the cached value is still empty; once set, later
			// calls reuse it without checking the disk.
			if ( archivoAliases_2_5.isEmpty()) {
				buscarArchivo_2_5();
				LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"Encontré ruta aliases25 -> " + archivoAliases_2_5);
			}
			archivo =  new File(archivoAliases_2_5);
		break;
		case "30": // firebird versión 3.0
			if ( archivoAliases_3_0.isEmpty()) {
				buscarArchivo_3_0();
				LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"Encontré ruta databases -> " + archivoAliases_3_0);
			}
			archivo =  new File(archivoAliases_3_0);
		break;
		default:
		break;
		}
		String lect;
		int conta=0;
		// The reader is opened first, so a missing file fails here with an IOException before any
		// writer exists. The writer opens in append mode, so existing aliases are never
		// overwritten.
		try (BufferedReader br = new BufferedReader(new FileReader(archivo));
			 BufferedWriter bw = new BufferedWriter(new FileWriter(archivo,true))) {
			archivo.setReadable(true);
			archivo.setWritable(true);
			while ( (lect = br.readLine()) != null) {
				// Only an exact whole-line match counts as already present. The same alias with
				// different spacing or case is appended again.
				if ( lect.equals(cadena) ) {
					conta++;
				}
			}
			if ( conta >0) {
				System.out.println("No hizo falta agregar el alias porque ya existía");
				LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"No hizo falta agregar el alias porque ya existía");
			} else {
				// A separator goes before the alias so it starts on its own line even when the
				// file does not end in a newline, and after it so the next append also starts
				// cleanly. Each added alias therefore leaves a blank line, which borraAlias later
				// removes.
				bw.write(ln+cadena+ln);
				System.out.println("Se agregó el alias: "+cadena);
				LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"Se agregó el alias: "+cadena+" en "+archivo);
			}
		} catch (IOException e) {
			throw new C2kServerException(10,"AliasFB","agregaAlias",
										 e,"No se pudo agregar el alias, no pudo abrir o leer el archivo ");
		} finally{
			// The target file is reset on every call, so each call resolves its file again from
			// the version string.
			archivo = null;
		}
	}
	/**
	 * 
	 * buscarArchivo_2_5: se intenta averiguar el nombre del archivo aliases.conf para firebird.<br>
	 * 
	 * Excepciones comprobadas: C2kServerException <br>
	 * 
	 */
	public void buscarArchivo_2_5() throws C2kServerException {
		LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"buscarArchivo25");
		archivoAliases_2_5 = ArchivoProperties.getRutafirebird();
		// The search runs when the configured path is empty, missing, or not a regular file. On
		// Linux the path is taken from the running server process; on other systems drive C is
		// walked.
		if (archivoAliases_2_5.isEmpty() || !new File(archivoAliases_2_5).exists() || !((new File(archivoAliases_2_5)).isFile())) {
			LinkedList<File> ficherosJava = new LinkedList<>();
			String so = System.getProperty("os.name") ;
			System.out.println(so+" "+System.getProperty("os.arch")+" "+System.getProperty("os.version"));
			if ( so.equals("Linux"))
				buscaraliasesLinux2();
			else
				dameFicheros("c:\\" , dameRegex("aliases.conf"), ficherosJava,true);
			// If the search found nothing, the cached path stays empty or missing and the caller
			// gets an exception instead of a path.
			if ( archivoAliases_2_5.isEmpty() || !(new File(archivoAliases_2_5).exists())) {
				throw new C2kServerException(10,"AliasFB","buscarArchivo",
											 null,"No se ha encontrado el archivo >> databases.conf <<");
			} else {
				ficherosEncontrados--;
			}
		}
	}
	/**
	 * 
	 * buscarArchivo_3_0: se intenta averiguar el nombre del archivo databases.conf para firebird<br>
	 * 
	 * Excepciones comprobadas: C2kServerException <br>
	 * 
	 */
	public void buscarArchivo_3_0() throws C2kServerException {
		LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"buscarArchivo30");
		archivoAliases_3_0 = ArchivoProperties.getRutafirebird_3_0();
		if (archivoAliases_3_0.isEmpty() || !new File(archivoAliases_3_0).exists() || !((new File(archivoAliases_3_0)).isFile())) {
			LinkedList<File> ficherosJava = new LinkedList<>();
			String so = System.getProperty("os.name") ;
			System.out.println(so+" "+System.getProperty("os.arch")+" "+System.getProperty("os.version"));
			if ( so.equals("Linux"))
				buscaraliasesLinux3();
			else
				dameFicheros3_0("c:\\" , dameRegex("databases.conf"), ficherosJava,true);
			if ( archivoAliases_3_0.isEmpty() || !(new File(archivoAliases_3_0).exists())) {
				throw new C2kServerException(10,"AliasFB","buscarArchivo",
											 null,"No se ha encontrado el archivo >> databases.conf <<");
			} else {
				ficherosEncontrados--;
			}
		}
	}
	/**
	 * buscarAliasFb_2_5<br>
	 * <br>
	 * <b>Comentario:</b> método encargado de verificar y cambiar el archivo properties en caso de error<br>
	 * <br>
	 * <b>Return:</b>
	 * Boolean cambiaArchivoProperties valor booleano para indicar si cambia el archivo properties<br>
	 * @throws C2kServerException
	 */
	public Boolean buscarAliasFb_2_5() throws C2kServerException {

		File filex86 = null;
		File filex64 = null;
		File dirFireBin86 = null;
		File dirFireBin64 = null;
		String rutaAliasesTmpx64 = null;
		String rutaAliasesTmpx86 = null;
		boolean existe32 = false;
		boolean existe64 = false;
		String programFiles = "Program Files";
		Boolean cambiaArchivoProperties = false;

		// Se toma la ruta del archivo properties si existe
		if (ArchivoProperties.getRutafirebird() != null && ArchivoProperties.getRutafirebird().length() >0)
			archivoAliases_2_5 = ArchivoProperties.getRutafirebird();
		else
			archivoAliases_2_5 = new StringBuilder("C:\\Program Files (x86)\\Firebird\\Firebird_2_5\\aliases.conf").toString();

		if (archivoAliases_2_5 != null) 
			{
				/*
				 * Aqui se intenta saber si se cambio a x64 o Archivos de Programa o la ruta en el config.properties
				 */
				if (archivoAliases_2_5.contains("Archivos de Programa")) {
					// A localized Windows folder name replaces "Program Files" in both the x86 and
					// the x64 replacements.
					programFiles = "Archivos de Programa";
				}

				if (!archivoAliases_2_5.contains("x86")) {

					filex64 = new File(archivoAliases_2_5);
					// The installation directory is the config path with the file name removed,
					// plus "bin". The doubled separator this can produce is accepted by File.
					dirFireBin64 = new File(new StringBuilder(archivoAliases_2_5.replace("aliases.conf", "")).append(File.separator).append("bin").toString());
					rutaAliasesTmpx64 = archivoAliases_2_5;
					// The other architecture's path is built by text replacement. Example:
					// "C:\Program Files\Firebird\Firebird_2_5\aliases.conf" becomes "C:\Program
					// Files (x86)\Firebird\Firebird_2_5\aliases.conf".
					rutaAliasesTmpx86 = archivoAliases_2_5.replace(programFiles,new StringBuilder(programFiles).append(" (x86)").toString());
					filex86 = new File(rutaAliasesTmpx86);
					dirFireBin86 = new File(new StringBuilder(rutaAliasesTmpx86.replace("aliases.conf", "")).append(File.separator).append("bin").toString());

				}
				else if (archivoAliases_2_5.contains("x86")) {

					filex86 = new File(archivoAliases_2_5);
					dirFireBin86 = new File(new StringBuilder(archivoAliases_2_5.replace("aliases.conf", "")).append(File.separator).append("bin").toString());
					rutaAliasesTmpx86 = archivoAliases_2_5;
					rutaAliasesTmpx64 = archivoAliases_2_5.replace(new StringBuilder(programFiles).append(" (x86)").toString(),programFiles);
					filex64 = new File(rutaAliasesTmpx64);
					dirFireBin64 = new File(new StringBuilder(rutaAliasesTmpx64.replace("aliases.conf", "")).append(File.separator).append("bin").toString());
				}

				// An installation counts only when both its config file and its bin directory
				// exist.
				existe32 = (filex86.exists() && dirFireBin86.exists() );
				existe64 = (filex64.exists() && dirFireBin64.exists() );

				// advertencia
				if ((existe64) && (existe32)) 
				{
					// An invisible frame that stays on top, with zero size, is used as the dialog
					// owner. This keeps the modal warning in front of other windows and centred on
					// the screen.
					JFrame frame = new JFrame();
					frame.setAlwaysOnTop(true);
					frame.setVisible(true);
					frame.setSize(0,0);
					Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
					int x = (int) ((dimension.getWidth() - frame.getWidth()) / 2);
					int y = (int) ((dimension.getHeight() - frame.getHeight()) / 2);
					frame.setLocation(x, y);

					JOptionPane.showMessageDialog(frame, "Se encontraron dos instalaciones de Firebird_2_5 en este equipo,\n" +
							"se recomienda desinstalar una de ellas antes de continuar.", "Advertencia:", JOptionPane.WARNING_MESSAGE);

					frame.setVisible(false);
					frame.dispose();

					LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.WARNING,"Se encontraron dos instalaciones de Firebird_2_5 ");

				}

				// When the x86 installation exists it is preferred, even if x64 also exists. The
				// properties are updated in memory only, and the caller decides whether to save
				// them from the returned flag.
				if ( existe32 && !(archivoAliases_2_5.contains("x86")) ) {
					LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"Se estableció ruta aliases Firebird_2.5 (x86)");
					ArchivoProperties.setRutafirebird(rutaAliasesTmpx86);
					archivoAliases_2_5 = rutaAliasesTmpx86;
					cambiaArchivoProperties = true;
				} 

				// The path switches to x64 only when no x86 installation exists and the current
				// path points at x86.
				if ( !existe32 && existe64 && archivoAliases_2_5.contains("x86")){
					LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"Se estableció ruta aliases Firebird_2.5 (x64)");
					ArchivoProperties.setRutafirebird(rutaAliasesTmpx64);
					archivoAliases_2_5 = rutaAliasesTmpx64;
					cambiaArchivoProperties = true;
				}

			}
			else
			{	
				throw (new C2kServerException(301, "AliasFB", "buscarAliasFb_2_5", 
						null, "Es necesario actualizar el archivo de configuración del Servidor de Datos"));
			}	


		return cambiaArchivoProperties;
	}
	/**
	 * buscarAliasFb_3_0<br>
	 * <br>
	 * <b>Comentario:</b> método encargado de verificar y cambiar el archivo properties en caso de error para fb 3.0<br>
	 * <br>
	 * <b>Return:</b>
	 * Boolean cambiaArchivoProperties valor booleano para indicar si cambia el archivo properties<br>
	 * @throws C2kServerException
	 */
	public Boolean buscarAliasFb_3_0() throws C2kServerException {

		File filex86 = null;
		File filex64 = null;
		File dirFireBin86 = null;
		File dirFireBin64 = null;
		String rutaAliasesTmpx64 = null;
		String rutaAliasesTmpx86 = null;
		boolean existe32 = false;
		boolean existe64 = false;
		String programFiles = "Program Files";
		Boolean cambiaArchivoProperties = false;

		// Se toma la ruta del archivo properties si existe
		if (ArchivoProperties.getRutafirebird_3_0() != null && ArchivoProperties.getRutafirebird_3_0().length() >0)
			archivoAliases_3_0 = ArchivoProperties.getRutafirebird_3_0();
		else
			archivoAliases_3_0 = new StringBuilder("C:\\Program Files (x86)\\Firebird\\Firebird_3_0\\databases.conf").toString();

		if (archivoAliases_3_0 != null) 
		{
			/*
			 * Aqui se intenta saber si se cambio a x64 o Archivos de Programa o la ruta en el config.properties
			 */
			if (archivoAliases_3_0.contains("Archivos de Programa")) {
				programFiles = "Archivos de Programa";
			}

			if (!archivoAliases_3_0.contains("x86")) {

				filex64 = new File(archivoAliases_3_0);
				// For 3.0 an installation is recognised by firebird.exe next to databases.conf,
				// not by a bin directory.
				dirFireBin64 = new File(new StringBuilder(archivoAliases_3_0.replace("databases.conf", "")).append(File.separator).append("firebird.exe").toString());
				rutaAliasesTmpx64 = archivoAliases_3_0;
				rutaAliasesTmpx86 = archivoAliases_3_0.replace(programFiles,new StringBuilder(programFiles).append(" (x86)").toString());
				filex86 = new File(rutaAliasesTmpx86);
				dirFireBin86 = new File(new StringBuilder(rutaAliasesTmpx86.replace("databases.conf", "")).append(File.separator).append("firebird.exe").toString());

			}
			else if (archivoAliases_3_0.contains("x86")) {

				filex86 = new File(archivoAliases_3_0);
				dirFireBin86 = new File(new StringBuilder(archivoAliases_3_0.replace("databases.conf", "")).append(File.separator).append("firebird.exe").toString());
				rutaAliasesTmpx86 = archivoAliases_3_0;
				rutaAliasesTmpx64 = archivoAliases_3_0.replace(new StringBuilder(programFiles).append(" (x86)").toString(),programFiles);
				filex64 = new File(rutaAliasesTmpx64);
				dirFireBin64 = new File(new StringBuilder(rutaAliasesTmpx64.replace("databases.conf", "")).append(File.separator).append("firebird.exe").toString());
			}

			existe32 = (filex86.exists() && dirFireBin86.exists() );
			existe64 = (filex64.exists() && dirFireBin64.exists() );

			// advertencia
			if ((existe64) && (existe32)) 
			{
				JFrame frame = new JFrame();
				frame.setAlwaysOnTop(true);
				frame.setVisible(true);
				frame.setSize(0,0);
				Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
				int x = (int) ((dimension.getWidth() - frame.getWidth()) / 2);
				int y = (int) ((dimension.getHeight() - frame.getHeight()) / 2);
				frame.setLocation(x, y);

				JOptionPane.showMessageDialog(frame, "Se encontraron dos instalaciones de Firebird_3_0 en este equipo,\n" +
						"se recomienda desinstalar una de ellas antes de continuar.", "Advertencia:", JOptionPane.WARNING_MESSAGE);

				frame.setVisible(false);
				frame.dispose();

				LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.WARNING,"Se encontraron dos instalaciones de Firebird_3_0 ");

			}

			// Same preference as for 2.5: x86 wins when it is present.
			if ( existe32 && !(archivoAliases_3_0.contains("x86")) ) {
				LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"Se estableció ruta aliases Firebird_3.0 (x86)");
				ArchivoProperties.setRutafirebird_3_0(rutaAliasesTmpx86);
				archivoAliases_3_0 = rutaAliasesTmpx86;
				cambiaArchivoProperties = true;
			} 

			if ( !existe32 && existe64 && archivoAliases_3_0.contains("x86")){
				LoggerPrincipal.registrarInfo(AliasFB.class, TipoLog.INFO,"Se estableció ruta aliases Firebird_3.0 (x64)");
				ArchivoProperties.setRutafirebird_3_0(rutaAliasesTmpx64);
				archivoAliases_3_0 = rutaAliasesTmpx64;
				cambiaArchivoProperties = true;
			}
		}
		else
		{	
			throw (new C2kServerException(301, "AliasFB", "buscarAliasFb_3_0", 
					null, "Es necesario actualizar el archivo de configuración del Servidor de Datos"));
		}	

		return cambiaArchivoProperties;
	}
	/**
	 * escribeRutaProperties<br>
	 * <br>
	 * <b>Excepciones:</b> ConfigNotFoundException, C2kServerException<br>
	 * <b>Comentario:</b> escribe en el archivo properties la ruta en donde se encuentra el archivo de aliases.conf<br>
	 * <br>
	 * @param ruta 
	 * <br>
	 */
	public static void escribeRutaProperties(String ruta) throws C2kServerException {

		final Properties propiedades=new Properties();

		// The whole file is loaded first, because opening the FileOutputStream below truncates it.
		// The path is relative to the working directory.
		try (FileInputStream fileProperties=new FileInputStream(new StringBuilder("CNF").append(File.separator).append("config.properties").toString())) {
			propiedades.load(fileProperties);
		} catch(FileNotFoundException exc){
			throw new ConfigNotFoundException("AliasFB","escribeRutaProperties",exc);
		} catch(IOException exc) {
			throw new C2kServerException(410,"AliasFB","escribeRutaProperties",exc, "Error al abrir archivo de configuraciÃ³n");
		}
		try (OutputStream output = new FileOutputStream(new StringBuilder("CNF").append(File.separator).append("config.properties").toString())) {
			// Only RUTAFIREBIRD is changed; all other loaded keys are written back as they were,
			// without comments or ordering.
			propiedades.setProperty("RUTAFIREBIRD", ruta);
			propiedades.store(output, "El archivo de propiedades S.D. ha sido modificado:  ");
			// GUARDO EL ARCHIVO PROPERTIES DE NUEVO
			output.close();
			Principal.ejecutaAlSalir();

		} catch (IOException exc) {
			throw new C2kServerException(41,"AliasFB","escribeRutaProperties",exc,"No se pudo escribir en el archivo config.properties.");
		} 

	}	
	/**
	 * 
	 * dameFicheros: este método busca el archivo dado en la ruta dada y las sub rutas correspondientes, 
	 * omitiendo los directorios excluidos (glassfish, eclipse, System, ...).<br>
	 * 
	 * Parámetros:
	 * @param pathInicial <BR> 
	 * Traducción: El directorio desde el que se inicia la búsqueda.
	 * 
	 * @param mascara<BR>
	 * Traducción: Las Expresiones regulares para evaluar el nombre del fichero.
	 * 
	 * @param listaFicheros<BR>
	 * Traducción: Lista que solo se pasa en las llamadas recursivas.
	 * 
	 * @param busquedaRecursiva<BR>
	 * Traducción: Indica si se debe buscar en sub-directorios recursivamente.
	 * 
	 */
	public static void dameFicheros(String pathInicial, String mascara, final LinkedList<File> listaFicheros,boolean busquedaRecursiva) throws C2kServerException {
		File directorioInicial = new File(pathInicial);
		// The counter is static and shared by all three search methods, so a match left counted by
		// one search blocks the next search until it is reset.
		if (directorioInicial.isDirectory() && ficherosEncontrados == 0) {
			File[] ficheros = directorioInicial.listFiles();
			// The search stops as soon as the shared counter reaches 1. The guard at the top of
			// the method also makes every pending recursive call return at once, so the first
			// match wins.
			for (int i = 0; i < ficheros.length && ficherosEncontrados != 1; i++) {
				// The exclusions are substring tests on the full path, so any path containing one
				// of these words is skipped, for example anything with "sys" anywhere in it.
				if (ficheros[i].toString().contains("glassfish")
						|| ficheros[i].toString().contains("eclipse")
						|| ficheros[i].toString().contains("System")
						|| ficheros[i].toString().contains("device")
						|| ficheros[i].toString().contains("driver")
						||(!(ficheros[i].listFiles() != null) && ficheros[i].isDirectory())
						|| ficheros[i].toString().contains("sys")
						|| ficheros[i].toString().contains("Recycle")){
					// Si es una carpeta (con sub-ficheros) no se reconoció el directorio - PERMISOS
					// del usuario con el que se se trata de abrir
				} else {
					if (ficheros[i].isDirectory() && busquedaRecursiva)  { // Metodo recursivo si es un directorio
						dameFicheros(ficheros[i].getAbsolutePath(), mascara, listaFicheros, busquedaRecursiva); 
					} else { // Comparación del nombre de fichero con la máscara (solo RegEx)
						if (Pattern.matches(mascara, ficheros[i].getName())) {
							// A file name matching the mask is accepted only when its path
							// contains "Firebird_2_5". The found path is saved to the properties
							// at once.
							if (ficheros[i].toString().contains(VERFIREBIRD_2_5) ){
								archivoAliases_2_5 = ficheros[i].toString();
								ArchivoProperties.setRutafirebird(archivoAliases_2_5);
								ArchivoProperties.guardarProperties(null);
								ficherosEncontrados++;
								break;
							}
						}						
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * dameFicherosv3: este método busca el archivo dado en la ruta dada y las sub rutas correspondientes, 
	 * omitiendo los directorios excluidos (glassfish, eclipse, System, ...).<br>
	 * 
	 * Parámetros:
	 * @param pathInicial <BR> 
	 * Traducción: El directorio desde el que se inicia la búsqueda.
	 * 
	 * @param mascara<BR>
	 * Traducción: Las Expresiones regulares para evaluar el nombre del fichero.
	 * 
	 * @param listaFicheros<BR>
	 * Traducción: Lista que solo se pasa en las llamadas recursivas.
	 * 
	 * @param busquedaRecursiva<BR>
	 * Traducción: Indica si se debe buscar en sub-directorios recursivamente.
	 * 
	 */
	public static void dameFicherosv3(String pathInicial, String mascara, final LinkedList<File> listaFicheros, boolean busquedaRecursiva) throws C2kServerException {
		File directorioInicial = new File(pathInicial);
		if (directorioInicial.isDirectory() && ficherosEncontrados == 0) {
			File[] ficheros = directorioInicial.listFiles();
			for (int i = 0; i < ficheros.length && ficherosEncontrados != 1; i++) {
				if (ficheros[i].toString().contains("glassfish")
						|| ficheros[i].toString().contains("eclipse")
						|| ficheros[i].toString().contains("System")
						|| ficheros[i].toString().contains("device")
						|| ficheros[i].toString().contains("driver")
						||(!(ficheros[i].listFiles() != null) && ficheros[i].isDirectory())
						|| ficheros[i].toString().contains("sys")
						|| ficheros[i].toString().contains("Recycle")){
					// Si es una carpeta (con sub-ficheros) no se reconoció el directorio - PERMISOS
					// del usuario con el que se se trata de abrir
				} else {
					if (ficheros[i].isDirectory() && busquedaRecursiva)  { // Metodo recursivo si es un directorio
						dameFicherosv3(ficheros[i].getAbsolutePath(), mascara, listaFicheros, busquedaRecursiva); 
					} else { // Comparación del nombre de fichero con la máscara (solo RegEx)
						if (Pattern.matches(mascara, ficheros[i].getName())) 
						{
							// Only paths containing "Firebird_3_0" are accepted, and the result is
							// persisted immediately.
							if (ficheros[i].toString().contains(VERFIREBIRD_3_0) ){
								archivoAliases_3_0 = ficheros[i].toString();
								ArchivoProperties.setRutafirebird_3_0(archivoAliases_3_0);
								ArchivoProperties.guardarProperties(null);
								ficherosEncontrados++;
								break;
							}
						}						
					}
				}
			}
		}
	}

	/**
	 * 
	 * dameFicheros3_0: este método busca el archivo dado en la ruta dada y las sub rutas correspondientes, 
	 * omitiendo los directorios excluidos (glassfish, eclipse, System, ...).<br>
	 * 
	 * Parámetros:
	 * @param pathInicial <BR> 
	 * Traducción: El directorio desde el que se inicia la búsqueda.
	 * 
	 * @param mascara<BR>
	 * Traducción: Las Expresiones regulares para evaluar el nombre del fichero.
	 * 
	 * @param listaFicheros<BR>
	 * Traducción: Lista que solo se pasa en las llamadas recursivas.
	 * 
	 * @param busquedaRecursiva<BR>
	 * Traducción: Indica si se debe buscar en sub-directorios recursivamente.
	 * 
	 */
	public static void dameFicheros3_0(String pathInicial, String mascara, final LinkedList<File> listaFicheros, boolean busquedaRecursiva) throws C2kServerException  {
		File directorioInicial = new File(pathInicial);
		if (directorioInicial.isDirectory() && ficherosEncontrados == 0) {
			File[] ficheros = directorioInicial.listFiles();
			for (int i = 0; i < ficheros.length && ficherosEncontrados != 1; i++) {
				if (ficheros[i].toString().contains("glassfish")
						|| ficheros[i].toString().contains("eclipse")
						|| ficheros[i].toString().contains("System")
						|| ficheros[i].toString().contains("device")
						|| ficheros[i].toString().contains("driver")
						||(!(ficheros[i].listFiles() != null) && ficheros[i].isDirectory())
						|| ficheros[i].toString().contains("sys")
						|| ficheros[i].toString().contains("Recycle")){
					// Si es una carpeta (con sub-ficheros) no se reconoció el directorio - PERMISOS
					// del usuario con el que se se trata de abrir
				} else {
					if (ficheros[i].isDirectory() && busquedaRecursiva)  { // Metodo recursivo si es un directorio
						dameFicherosv3(ficheros[i].getAbsolutePath(), mascara, listaFicheros, busquedaRecursiva); 
					} else { // Comparación del nombre de fichero con la máscara (solo RegEx)
						if (Pattern.matches(mascara, ficheros[i].getName())) {
							if (ficheros[i].toString().contains(VERFIREBIRD_3_0) ){
								archivoAliases_3_0 = ficheros[i].toString();
								ArchivoProperties.setRutafirebird_3_0(archivoAliases_3_0);
								ArchivoProperties.guardarProperties(null);
								ficherosEncontrados++;
								break;
							}
						}						
					}
				}
			}
		}
	}

	/**
	 * 
	 * dameRegex: este método transforma la mascara introducida por el usuario (que solo puede
	 * tener caracteres "*" y "?") en expresiones regulares.<br>
	 * 
	 * Parámetros:
	 * @param mascara <BR>
	 * Traducción: El nombre de la máscara del fichero a buscar.<br>
	 * 
	 * @return <BR> 
	 * Traducción: La cadena de caracteres que representa una expresión regular.
	 * 
	 */
	private static String dameRegex(String mascara) {
		// The dot is escaped first so that the dots added for "*" and "?" stay wildcards. Example:
		// "databases.conf" becomes "databases\.conf", and "*.c?nf" becomes ".*\.c.nf".
		mascara = mascara.replace(".", "\\.");
		mascara = mascara.replace("*", ".*");
		mascara = mascara.replace("?", ".");
		return mascara;
	}
	/**
	 * 
	 * borraAlias: Recorre el archivo de alias y elimina las líneas que contienen el valor recibido,
	 * junto con las líneas vacías. No hace nada en caso de que no encuentre el archivo.<br>
	 * 
	 * Parámetros: @param value<BR>
	 * Traducción: El texto del alias que se quiere eliminar.<br>
	 * @param versionFb<BR>
	 * Traducción: Versión de firebird ("25" o "30")<br>
	 * 
	 *  Excepciones comprobadas: C2kServerException<br>
	 */
	public void borraAlias(String value,String versionFb) throws C2kServerException{
		switch (versionFb){
		case "25":
			if ( archivoAliases_2_5.equals("") ) {
				buscarArchivo_2_5();
				System.out.println("Encontré ruta aliases25 -> "+archivoAliases_2_5);
			}
			archivo =  new File(archivoAliases_2_5);
			
		break;
		case "30":
			if ( archivoAliases_3_0.equals("") ) {
				buscarArchivo_3_0();
				System.out.println("Encontré ruta aliases25 -> "+archivoAliases_3_0);
			}
			archivo =  new File(archivoAliases_3_0);
		break;
		default:
		break;
		}
		
		// If the file cannot be opened, FileNotFoundException is logged only when
		// Constantes.BITACORA_CRITICA is set and the method returns without error. Any other I/O
		// failure becomes a C2kServerException.
		try(RandomAccessFile raf = new RandomAccessFile( archivo,"rw"))
		{
			long position = 0;
			String line = null;
			StringBuffer todo = new StringBuffer();
			// RandomAccessFile.readLine reads each byte as one character, and writeBytes writes
			// back only the low byte of each char, so single-byte text round-trips unchanged.
			while ((line = raf.readLine()) != null) {
				// The match is on a substring, so every line containing value is dropped,
				// including longer aliases that start with it (value "db1" also drops "db10 =
				// ..."). Blank lines are always dropped, even when no alias matches.
				if (line.contains(value) || line.equals("")) {
					// No se le agrega al nuevo contenido (despúes será sobrescrito)
				} else {
					todo.append(line);
					todo.append(System.lineSeparator());
				}
			} 
			// The file is cut to zero length and then fully rewritten from the kept lines, so
			// nothing from the old content survives past the new text. Example: with value "db1",
			// the lines "db1 = /data/a.fdb", "" and "db2 = /data/b.fdb" leave only "db2 =
			// /data/b.fdb" followed by a line separator.
			raf.getChannel().truncate(position);
			raf.seek(position);
			raf.writeBytes(todo.toString());
		} 
		catch (FileNotFoundException ex){
			if ( Constantes.BITACORA_CRITICA ) {
				LoggerPrincipal.registrarTraza(AliasFB.class, TipoLog.WARNING,"No se encontró el archivo", ex );
			}
			return;
		}catch (IOException ex) {
			throw new C2kServerException(10,"AliasFB","borraAlias",
										 ex,"Error al escribir en el archivo "+archivo);
			
		}finally{
			archivo = null;
		}
	}

	public void buscaraliasesLinux2() throws C2kServerException{

		// Consulta de procesos en la consola de Linux
		String comando="";

		comando = " ps -eo command |grep fbserver| grep -v grep";

		System.out.println(new StringBuilder("--").append(comando).append("--").toString());
		List<String> res = Herramientas.ejecutarConsolaLista(comando);

		String ruta ="";
		// When no matching process is listed, nothing is cached, so the caller's existence check
		// then fails.
		if (res != null && res.size() >0){

			for (int i=0;i<res.size();i++){
				System.out.println(new StringBuilder(">>").append(res.get(i)).toString());
				ruta = res.get(i);
				// The first line containing "bin/fbserver" is used; if none does, the last process
				// line is kept.
				if (ruta.toLowerCase().contains("bin/fbserver"))
					break;
			}
			// This fires only when the chosen process line is itself empty.
			if ( ruta.equals("")) {
				throw new C2kServerException(301, "AliasFB", "buscaraliasesLinux2", null,"No está ejecutándose firebird. Verifique");
			}
			// Example: "/opt/firebird/bin/fbserver" gives "/opt/firebird/aliases.conf". Any
			// arguments on the process line stay in the result.
			archivoAliases_2_5 = ruta = ruta.replace("bin/fbserver", "aliases.conf");
			System.out.println(new StringBuilder("ruta ").append(ruta).toString());
			ArchivoProperties.setRutafirebird(archivoAliases_2_5);
			ArchivoProperties.guardarProperties(null);
		}
		else
			System.out.println("no la encontró");

	}
	
	public void buscaraliasesLinux3() throws C2kServerException{

		// Consulta de procesos en la consola de Linux
		String comando="";

	    comando = " ps -eo command |grep fbserver| grep -v grep";

		System.out.println(new StringBuilder("--").append(comando).append("--").toString());
		List<String> res = Herramientas.ejecutarConsolaLista(comando);

		String ruta ="";
		if (res != null && res.size() >0){

			for (int i=0;i<res.size();i++){
				System.out.println(new StringBuilder(">>").append(res.get(i)).toString());
				ruta = res.get(i);
				if (ruta.toLowerCase().contains("bin/fbserver"))
					break;
			}
			if ( ruta.equals("")) {
				throw new C2kServerException(301, "AliasFB", "buscaraliasesLinux3", null,"No está ejecutándose firebird. Verifique");
			}
			archivoAliases_3_0  = ruta = ruta.replace("bin/fbserver", "databases.conf");
			System.out.println(new StringBuilder("ruta ").append(ruta).toString());
			ArchivoProperties.setRutafirebird_3_0(archivoAliases_3_0);
			ArchivoProperties.guardarProperties(null);
		}
		else
			System.out.println("no la encontró");

	}
	
}
