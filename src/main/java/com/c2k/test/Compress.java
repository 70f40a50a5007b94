/*
 * Collects every regular file under a fixed folder tree into a list of ArchivoBasico entries, each
 * holding a path relative to that root plus the full path, then passes the list to FuncionesZip to
 * build one zip and prints start time, end time and elapsed minutes. main sets the static path
 * field before the walk starts, and getAllFilesDir reads it to strip the root prefix, so that
 * order is required.
 */
package com.c2k.test;

import com.c2k.archivos.ArchivoBasico;
import com.c2k.archivos.FuncionesZip;
import com.c2k.excepciones.C2kServerException;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Compress {
	static String path = null;
	
	public static void main(String[] args) {
		Date date = new Date();
		DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
		System.out.println("Hora Inicio: " + hourFormat.format(date));
        //-----------tiempo
        long TInicio, TFin, tiempo;
        TInicio = System.currentTimeMillis();
        List <ArchivoBasico>archivosCarpeta = new ArrayList();
        String ubicacionRespaldo = "respaldin.zip";
        path = "C:\\Users\\Usuario.Ejemplo\\Desktop\\THH\\Shalala\\";
        
        getAllFilesDir(archivosCarpeta,path);
        try {
				System.out.println("INICIA COMPRESI\u00ef\u00bf\u00bdN");
				new FuncionesZip().comprimirArchivoBasico(archivosCarpeta,ubicacionRespaldo);
			 //-----------tiempo
	        TFin = System.currentTimeMillis();
	        tiempo = TFin - TInicio;
	        // Elapsed milliseconds divided by 60000F gives minutes as a float, e.g. 90000 ms
	        // prints 1.5.
	        System.out.println("fin comando: " + (tiempo / 60000F) );
	        
	        date = new Date();
			hourFormat = new SimpleDateFormat("HH:mm:ss");
			System.out.println("Hora Fin: " + hourFormat.format(date));			
			
			} catch (C2kServerException e) {
				e.printStackTrace();
			}
	}
	
	public static void getAllFilesDir(List <ArchivoBasico>listFile, String dir) 
	{
	    File folder = new File(dir);
	    File[] listOfFiles = folder.listFiles();
	    for (int i = 0; i < listOfFiles.length; i++) {
	        if (listOfFiles[i].isFile()) 
	        {
	           // Removing the root turns "...\\Shalala\\sub\\a.txt" into "sub\\a.txt", the entry
	           // name; replace removes every occurrence of the root text, not only the leading
	           // one.
	           listFile.add(new ArchivoBasico(listOfFiles[i].getPath().replace(path,""),listOfFiles[i].getPath()));
	           System.out.println("ADD: " + listFile.get(listFile.size()-1).getNombreArchivo());
	        }
	        if (listOfFiles[i].isDirectory()) 
	        {
	           System.out.println("ENCONTRE DIR: "+listOfFiles[i].getPath().toUpperCase());
	           // Recursing with the same list gathers files from all depths into one list, in the
	           // order each listing returns them.
	           getAllFilesDir(listFile,listOfFiles[i].getPath());
	        }
	    }
	}
}
