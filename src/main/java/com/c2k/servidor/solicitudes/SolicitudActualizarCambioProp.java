/*
 * Builds a temporary database, creates the SYSDBA role in it and updates it from an original
 * database and a dictionary, reporting the outcome as a status string that starts with "1|" or
 * "0|". If any step throws, the temporary database's file is deleted when it exists, and the error
 * is logged rather than rethrown. Restoring the original database from a backup file is a separate
 * call.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.FuncionesBaseDatos;
import com.c2k.creacionBD.MetaObjetos;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CrearBDException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.servidor.ESSocket;

import java.io.File;
import java.sql.SQLException;

public class SolicitudActualizarCambioProp {

	 private DatosConexionDB conexionBD1;
	 private String tipoBase;
	 private String ERROR = "0|";
	  
	/**
	 * @param conexionBD1 base original, la que restaurarOriginal vuelve a crear desde su respaldo
	 */
	public SolicitudActualizarCambioProp(DatosConexionDB conexionBD1) {
		this.conexionBD1 = conexionBD1;
	}
	
	/**
	 * Metodo generaBDTmp() - genera una base de datos temporal, crea el rol SYSDBA en ella y la actualiza
	 * a partir de la base de datos original y del diccionario recibido. Si ocurre un error se elimina
	 * la base de datos temporal.
	 */
	private String generaBDTmp( DatosConexionDB conexiont, DatosConexionDB conexionOriginal, String diccionario, 
			                        boolean creaCambios, boolean crearGeneradoresCambios, ESSocket es )  throws CrearBDException {
		
		// Starts as the failure prefix and becomes "1|" only after actualizarBase returns without
		// throwing.
		String status = "0|";
		
		try {
			new FuncionesBaseDatos().generarBase(conexiont);
			
			Consultas consultas = new Consultas(conexiont);
			
			consultas.abrirConexion();
			// The role is created, and this query object closed, before MetaObjetos works on the
			// same temporary database.
			consultas.ejecuta("CREATE ROLE SYSDBA;");
			consultas.cierraConsulta();
			
			MetaObjetos metaObjetos =  new MetaObjetos(conexiont);
			System.out.println(diccionario);
			metaObjetos.actualizarBase(es, conexionOriginal, conexiont, diccionario, creaCambios, crearGeneradoresCambios);
			status = "1|";
			
		} catch(C2kServerException e ) {
			
			// Both catch branches clean up and return "0|" plus the message, so errors reach the
			// caller as a string and not as CrearBDException.
			eliminarBaseTemporal(conexiont, e);
			
			status = "0|" + "La base no se pudo actualizar." + e.getMessage();
			
		} catch( Exception e ) {
			
			eliminarBaseTemporal(conexiont, e);
			status = "0|" + "La base no se pudo actualizar." + e.getMessage();
			
		}
			
		return status;
		

	}
	
	
	public void restaurarOriginal(String archivoRespaldo) throws SQLException, C2kServerException {
		// Restores the database held in conexionBD1 from the given backup file.
		new FuncionesBaseDatos().restoreBackup(archivoRespaldo, conexionBD1);
	}
	


	
	public void eliminarBaseTemporal( DatosConexionDB conexiont, Throwable e ) {
		if( Constantes.BITACORA_CRITICA ) {
			LoggerPrincipal.registrarInfo(SolicitudActualizarCambioProp.class, 
					LoggerPrincipal.TipoLog.INFO, 
					"Error en generaBDTmp " + e.getMessage());
		}
		
		// The file path is the data directory plus the base name plus ".FDB"; deletion runs only
		// if that file exists.
		File arch = new File(ArchivoProperties.getRutaDatos()  + File.separator + conexiont.getBase() + ".FDB");
		if( arch.exists() ) {
			try {
				new FuncionesBaseDatos().eliminaBaseDatos(conexiont);
			} catch (ExceptionDB e1) {
				if( Constantes.BITACORA_CRITICA ) {
					LoggerPrincipal.registrarInfo(SolicitudActualizarCambioProp.class, 
							LoggerPrincipal.TipoLog.INFO, 
							"Error en borrar base temporal" + e1.getMessage());
				}
				// A failed deletion is logged and printed but not rethrown.
				e1.printStackTrace();
			}
		}
		
	}

}
