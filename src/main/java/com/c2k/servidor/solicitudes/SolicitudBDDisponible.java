/*
 * Answers database availability requests with replies starting "1|" (available) or "0|". One asks
 * the exclusive-database manager whether a named database is free. The other builds connection
 * data from the request, fetches the server version and counts active connections, treating one of
 * them as its own.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.ManagerBDExclusiva;
import com.c2k.excepciones.CadenaRecibidaException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.sd.domain.PeticionSD;

public class SolicitudBDDisponible {

	public String disponibilidadBD(String nombrebd) {
		if (ManagerBDExclusiva.getSingletonObject().bdDisponible(nombrebd))
			return "1|";
		else
			return "0|";
	}

	/**
	 * Expects user|password|host|port|database. Split drops trailing empty fields, so a request
	 * ending in an empty database field fails the count check below.
	 */
	public String usuariosConectadosBD(String strPeticion) {
		String[] parametros = strPeticion.split("\\|");
		int numeroParametros = parametros.length;
		DatosConexionDB bdData = new DatosConexionDB();
		int usuarios=0;
		String mensaje="";
		
		if(numeroParametros<5){
			try {
				throw new CadenaRecibidaException("SolicitudBDDisponible", "usuariosConectadosBD");
			} catch (CadenaRecibidaException e) {
				e.printStackTrace();
				return "0||SolicitudBDDisponible; usuariosConectadosBD; " + e.getMessage();
			}
		}

		PeticionSD datosPeticion = new PeticionSD();
		// With a blank database field the connection data stays unset and is still passed to the
		// version lookup.
		if( parametros[4].length() > 0 && ! parametros[4].trim().isEmpty() ) {
			System.out.println( "*"+ parametros[4] + "*");
	 		bdData = new DatosConexionDB();
			bdData.setUsuario( parametros[0] );
			bdData.setPasswd( parametros[1] );
			bdData.setHost( parametros[2] );
			bdData.setPuerto( parametros[3] );
			bdData.setBase( parametros[4] );
		}
		SolicitudVersionEmp solicitud = new SolicitudVersionEmp();
		String respuestaVersion = solicitud.obtenerVersionBD(bdData,false);
		// A failed version reply is returned unchanged; otherwise its second field is stored on
		// the connection data before querying.
		if( respuestaVersion.startsWith("1")) {
			datosPeticion.setVersionFb(respuestaVersion.split("\\|")[1]);
			bdData.setVersionFb(datosPeticion.getVersionFb());
		} else {
			return respuestaVersion;
		}

		Consultas consulta = new Consultas(bdData);
		try {
			consulta.abrirConexion();

			// A count of one or less means only this connection is open, so the reply is "1|"; the
			// finally block still closes the query.
			if( (usuarios = consulta.usuariosConectados() ) > 1 ) {
				
				String es = "";
				String s = "";

				// Plural suffixes, e.g. a count of 3 gives "tiene 2 conexiones activas" and a
				// count of 2 gives "tiene 1 conexion activa".
				if(usuarios>2){
					es = "es";
					s = "s";
				}
				
				mensaje="La base de datos "+ bdData.getBase()+" "+"tiene "+ ( usuarios - 1 ) +" conexion"+es+" activa"+s+".";

				if( Constantes.BITACORA_CRITICA ) {
					LoggerPrincipal.registrarInfo( SolicitudBDDisponible.class, 
													LoggerPrincipal.TipoLog.WARNING, 
													mensaje );
				}
			} else {
				return "1|";
			}
		} catch (ExceptionDB e) {
			return "0||SolicitudBDDisponible; usuariosConectadosBD; Ocurrió un error al consultar la disponibilidad de la base de datos. " + e.getMessage();
		} finally {
			consulta.cierraConsulta();
			consulta = null;
		}

		// Se descuenta una conexión del total reportado.
		usuarios = usuarios - 1;

		// For a count of 3 the reply is "0|2|" followed by the message.
		return "0|" + usuarios + "|" +mensaje;
	}

}
