/*
 * Receives a database file through the socket context, then moves it over the company database in
 * the data directory. Returns "1|" plus a message on success, or "0|" plus the error text if
 * either the receive or the move fails.
 */
package com.c2k.funcionesAdicionales;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.servidor.ESSocket;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class Adicionales {
	private String status;

	public String upBd(String cadenaSolicitud, ESSocket contexto) {
		status = "1|";
		try{
			// The move below expects the received file to be named BD.FDB in the process working
			// directory.
			new ManejoArchivos().recibirScript(contexto, "BD.FDB");
		}catch(C2kServerException e){
			e.printStackTrace();
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(Adicionales.class, LoggerPrincipal.TipoLog.ERROR, "Error al recibir la base de datos", e);
			// Returning here skips the move, so the existing database stays untouched.
			return "0|"+e.getMessage();
		}				
		
		File bd = new File(System.getProperty("user.dir")+File.separator+"BD.FDB");
		File bdenDatos = new File(ArchivoProperties.getRutaDatos()+File.separator+"C2K_EMPRESAS_53.FDB");
		Path origenPath = FileSystems.getDefault().getPath(bd.getPath());
		Path destinoPath = FileSystems.getDefault().getPath(bdenDatos.getPath());

		try{
			// REPLACE_EXISTING lets the move overwrite the current database; without it, an
			// existing target makes the move throw.
			Files.move(origenPath, destinoPath, StandardCopyOption.REPLACE_EXISTING);			
		}catch(IOException e){
			System.err.println(e);
			if(Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarInfo(Adicionales.class, LoggerPrincipal.TipoLog.ERROR, "No se pudo reemplazar la base de datos C2K_EMPRESAS_53");
			return "0|No se pudo reemplazar la base de datos C2K_EMPRESAS_53";
		}		
        status += "La base de datos: "+"C2K_EMPRESAS_53.FDB"+" ha sido reemplazada con éxito.";
		return status;
	}
}
