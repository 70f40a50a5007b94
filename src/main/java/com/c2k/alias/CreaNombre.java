/*
 * Scans the data folder from ArchivoProperties.getRutaDatos for database files whose path contains
 * the upper-cased name followed by "_" and ".FDB", skipping any path that contains "T.FDB".
 * crearConsecutivo uses the numeric suffixes of those files to choose the next free number.
 * buscaBases lists the matching file names without their extension.
 */
package com.c2k.alias;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.excepciones.C2kServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreaNombre {
 
	public static String crearConsecutivo(String nombre,String version) throws C2kServerException{
	
		 int consecutivo=1;
		 String nuevoNombre="";
		 File[] ficheros = null;
		 ficheros = (new File(ArchivoProperties.getRutaDatos())).listFiles();
		 int num;
		try {
			
			System.out.println("obteniendo consecutivo:");
			for (int i = 0; i < ficheros.length; i++) {
				// Example: nombre "emp" with EMP_1.FDB, EMP_3.FDB and EMP_3T.FDB keeps the first
				// two, giving suffixes 1 and 3.
				if (ficheros[i].toString().contains(nombre.toUpperCase() +"_")&& ficheros[i].toString().contains(".FDB") && !ficheros[i].toString().contains("T.FDB")) {
					nuevoNombre= ficheros[i].getName().toString().replace(nombre.toUpperCase() +"_","")
								.replace(".FDB","")
								.replace(".fdb", "");
					
					
					System.out.println(">>> "+nuevoNombre);	
					
					try{
						// Non-numeric suffixes such as EMP_A are skipped; a number at or above
						// consecutivo moves it to that number plus one, so suffixes 1 and 3 give
						// 4.
						num=Integer.parseInt(nuevoNombre);
						if (consecutivo <= num) {
							consecutivo=num + 1;
						}
					}catch(NumberFormatException e){
						//not-fatal exception 
					}
					
				}
			}	
		} catch (NumberFormatException ex) {
			throw new C2kServerException(301,"CreaNombre","crearConsecutivo",null,"No se pudo crear la base de datos por que hay un alias mal nombrado para la misma empresa o base aplicación");
		}
		
		// nombre keeps its original case, so the example returns "emp_4", and "emp_1" when no file
		// matches.
		return nombre+ "_" + consecutivo; 
	}
	

	
	public static List<String> buscaBases(String nombre){
		List<String> listaArchivos=new ArrayList<String>();
		File[] ficheros = (new File(ArchivoProperties.getRutaDatos())).listFiles();
		for (int i = 0; i < ficheros.length; i++) {
			if (ficheros[i].toString().contains(nombre.toUpperCase() +"_")&& ficheros[i].toString().contains(".FDB") && !ficheros[i].toString().contains("T.FDB") ) {
				// The result keeps the file's own case, for example "EMP_1".
				listaArchivos.add(ficheros[i].getName().toString().replace(".FDB", "").replace(".fdb", ""));
			}
		}
		
		return listaArchivos;
	}

}
