/*
 * Opens a JDBC connection to a Firebird database and reports its server generation as "1|25" or
 * "1|30", or as "0|message" on failure. The first port is chosen from the installed-server flags
 * in Constantes. If that connection fails and a FB3 port is set, one retry is made on that port.
 * The product name from the driver metadata decides the answer. The passed DatosConexionDB is
 * changed: the port change stays, and the base becomes a full .FDB path when rutaAbsoluta is
 * false. The alias is put back only once a supported version has been found.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.ConexionJDBC;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.ExceptionDB;

import java.io.File;
import java.sql.SQLException;

import org.firebirdsql.jdbc.FirebirdDatabaseMetaData;

/**
 * Indica la versión de la base en formato 1|25 o 1|30
 * 
 *
 */
public class SolicitudVersionEmp {

	public String obtenerVersionBD(DatosConexionDB datosConexion, Boolean rutaAbsoluta) {
		LoggerPrincipal.registrarInfo(SolicitudVersionEmp.class, LoggerPrincipal.TipoLog.INFO,
				"[obtenerVersionBD] : " + datosConexion.getBase());
		
		String respuesta = "";
		
		// The FB3 port is tried first only when FB3 exists without FB2.5. With both installed, or
		// with neither, the default PUERTOFB is tried first.
		if (Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3) { //FB25 y FB30
			datosConexion.setPuerto(Constantes.PUERTOFB+"");
		}else if(!Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3){ //FB30 sin FB25
			datosConexion.setPuerto(Constantes.PUERTOFB3+"");
		}else{
			datosConexion.setPuerto(Constantes.PUERTOFB+"");
		}
		String aliasBd = datosConexion.getBase();		
		// When rutaAbsoluta is false, the base is treated as an alias, so EMP01 becomes the data
		// folder plus EMP01.FDB.
		if(!rutaAbsoluta) datosConexion.setBase(ArchivoProperties.getRutaDatos()+File.separator+aliasBd+".FDB");		
		ConexionJDBC conexion = new ConexionJDBC(datosConexion);		
		
		try {
			// si no hay un error en el acceso haciendo la conexión directa
			LoggerPrincipal.registrarInfo(SolicitudVersionEmp.class, LoggerPrincipal.TipoLog.INFO,
					"Conectando con " + datosConexion.getBase() + " en puerto " + datosConexion.getPuerto());
			conexion.setConnection();
		} catch (ExceptionDB e1) {
			e1.printStackTrace();
			if (conexion.getConn() != null)
				conexion.closeConnection();
			conexion = null;
			// The error code only chooses the log message. Every failed first attempt goes on to
			// the same retry decision below.
			if (e1.getNumExcepcion() == 379) {
				// cuando el erroe es por el tipo de versión
				LoggerPrincipal.registrarInfo(SolicitudVersionEmp.class, LoggerPrincipal.TipoLog.WARNING,
						"La base no corresponde al tipo de versión de FB con la que se intenta conectar.");
			} else if (e1.getNumExcepcion() == 100) {
				// cuando el error es por un puerto equivocado
				LoggerPrincipal.registrarInfo(SolicitudVersionEmp.class, LoggerPrincipal.TipoLog.WARNING,
						"Error en consulta de puerto. La base está siendo ocupada por otro proceso");
			} else {
				LoggerPrincipal.registrarInfo(SolicitudVersionEmp.class, LoggerPrincipal.TipoLog.WARNING,
						"Error en conexión: " + e1.getMessage());
			}
			
			// A PUERTOFB3 of zero means no FB3 port is set, so there is no retry and the first
			// error is returned. Otherwise the retry always uses PUERTOFB3, whatever port failed
			// first.
			if(Constantes.PUERTOFB3==0){
				// si el puerto del fb3 no había sido establecido...
				String respuesta1 = "0|"+e1.getMessage();
				return respuesta1;
			}else{
				//Se establece el puerto con que se conectará a la base de Datos Firebird 3.0 y se intenta conectar
				datosConexion.setPuerto(Constantes.PUERTOFB3 + "");				
				conexion = new ConexionJDBC(datosConexion);				
				LoggerPrincipal.registrarInfo(SolicitudVersionEmp.class, LoggerPrincipal.TipoLog.INFO,
						"Intentando conectar con " + datosConexion.getBase() + " en puerto " + datosConexion.getPuerto());
				
				try {					
					conexion.setConnection();
				} catch (ExceptionDB e) {
					if (conexion.getConn() != null)
						conexion.closeConnection();
					conexion = null;					
					return "0|"+e.getMessage();
				}
				
			}
			
		}
		
		FirebirdDatabaseMetaData metadata = null;
		try {
			metadata = (FirebirdDatabaseMetaData) conexion.getConn().getMetaData();
			if (Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(SolicitudVersionEmp.class, LoggerPrincipal.TipoLog.INFO,
						datosConexion.getBase() + " [versiónFB:" + metadata.getDatabaseProductName() + "]");
			// A product name containing "2.5" gives 25, and one containing "3.0" or "4.0" gives
			// 30. So a 4.0 server also reports 30, and any other name returns the unsupported
			// message.
			if (metadata.getDatabaseProductName().contains("2.5")) {
				respuesta = "25";
			} else if (metadata.getDatabaseProductName().contains("3.0")) {
				respuesta = "30";
			} else if (metadata.getDatabaseProductName().contains("4.0")) {
				respuesta = "30";
			} else {
				return "0|Versión de FB no soportada.";
			}
			
			//Se regresa al nombre real de la base
			datosConexion.setBase(aliasBd);
		} catch (SQLException e) {
			e.printStackTrace();
			return "0|"+e.getMessage();
		}finally{
			// This cleanup runs on every path after a successful connection, including the early
			// returns inside the try.
			metadata.close();
			metadata = null;
			aliasBd = null;
			if (conexion.getConn() != null)
				conexion.closeConnection();
			conexion = null;
		}
		LoggerPrincipal.registrarInfo(SolicitudVersionEmp.class, LoggerPrincipal.TipoLog.INFO, "Versión BD: "+respuesta);
		return "1|" + respuesta;
	}

}
