/*
 * Maps a requested Firebird version, "25" or "30", to the port the server should use, replying
 * "1|port" or "0|message". When the busca_puertos_fb setting is on, obtenerPuertoFirebird
 * discovers the port on Windows: it finds the running server process with tasklist, then its
 * network entry with netstat, both through Herramientas. When the setting is off, and on other
 * systems, the fixed ports in Constantes are used. Only the first "|"-separated field of the
 * request is read.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.herramientas.Herramientas;
import com.c2k.sd.domain.PeticionSD;
import com.c2k.servidor.Servicio;

/**
 * 
 * <p>
 * Determina el número de puerto de Firebird 2.5 o Firebird 3 según la
 * versión solicitada.
 * 
 */
public class SolicitudMigracionFirebird{
	
		
	public SolicitudMigracionFirebird() {
		
	}	
	
	public String obtenerPuertoFB(String cadenaSolicitud){
		// The setting chooses between live discovery and the fixed constants; with it off, no
		// process is queried.
		if(ArchivoProperties.getBusca_puertos_fb()){
			return obtenerPuertoFirebird(cadenaSolicitud);
		}else{
			if (Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "obtenerPuertoFirebird");
			
			if (Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "Regreso puerto INI");
			
			cadenaSolicitud = cadenaSolicitud.trim();
			// [0] versionFb
			String[] parametros = cadenaSolicitud.split("\\|");
			PeticionSD peticion = new PeticionSD();
			peticion.setVersionFb(parametros[0]);
			String salida ="0|La cadena enviada es incorrecta";
			// Any version other than "25" or "30", including an empty request, keeps the default
			// "0|" message; "30|x" gives "1|" followed by PUERTOFB3.
			switch (peticion.getVersionFb()) {
			case "25":
				salida = "1|"+Constantes.PUERTOFB;
				break;
			case "30": 
				salida = "1|"+Constantes.PUERTOFB3;
				break;
			}
			return salida;
			
		}
	}

	public String obtenerPuertoFirebird (String cadenaSolicitud){
		
		if (Constantes.BITACORA)
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "obtenerPuertoFirebird");
		
		cadenaSolicitud = cadenaSolicitud.trim();
		// [0] versionFb
		String[] parametros = cadenaSolicitud.split("\\|");
		PeticionSD peticion = new PeticionSD();
		peticion.setVersionFb(parametros[0]);
		
		int noPuerto = 0;
		// Only Windows takes the discovery path; the test is whether the lowercased os.name
		// contains "windows".
		String os = System.getProperty("os.name").toLowerCase();
		if (os.contains("windows")) {
			// PROCESO is replaced with the server executable for the version, fbserver.exe for
			// "25" and firebird.exe for "30", so the tasklist filter names one image.
			String comando = "tasklist /svc /fo csv /nh /FI \"IMAGENAME eq PROCESO\"";
			switch (peticion.getVersionFb()) {
			case "25":
				comando = comando.replace("PROCESO", "fbserver.exe");
				if (Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarInfo(Servicio.class,LoggerPrincipal.TipoLog.INFO, "--->fbserver25<---");
				break;
			case "30":
				comando = comando.replace("PROCESO", "firebird.exe");
				if (Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarInfo(Servicio.class,LoggerPrincipal.TipoLog.INFO, "--->firebird30<---");
				break;
			default:
				return "0|La cadena enviada es incorrecta";
			}
	
			try {
				String pid = Herramientas.obtenerPidFb(comando);
				String puerto = "";
				// No PID means no matching process is running, and that is reported without
				// running netstat.
				if (pid == null || pid.isEmpty()){
					if (Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarInfo(Servicio.class,LoggerPrincipal.TipoLog.WARNING,
								"No se encontr\u00f3 un proceso activo de Firebird_"
										+ peticion.getVersionFb()
										+ ". Verifique que la versi\u00f3n est\u00e1 instalada en su sistema y/o el servicio se encuentra activo.");
					return "0|No se encontr\u00f3 un proceso activo de Firebird_"
							+ peticion.getVersionFb()
							+ ". Verifique que la versi\u00f3n est\u00e1 instalada en su sistema y/o el servicio se encuentra activo.";
				} else{
					puerto = Herramientas
							.obtenerPuertoFb("netstat -oan | findstr " + pid);
					// If the netstat result is not a number, the NumberFormatException handler
					// below replies that the port must be assigned manually.
					noPuerto = Integer.parseInt(puerto);
				}		
			} catch (C2kServerException e) {
				e.printStackTrace();
				if (Constantes.BITACORA_CRITICA) {
					// Registramos log de acuerdo al flag de bitácora
					LoggerPrincipal.registrarTraza(Servicio.class, LoggerPrincipal.TipoLog.ERROR,
							"Ocurri\u00f3 un error al derminar el n\u00famero de puerto: "
									+ e.getMessage(), e);
				}
				return "0|Ocurri\u00f3 un error al derminar el n\u00famero de puerto: "
						+ e.getMessage();
			} catch (NumberFormatException nu) {
				if (Constantes.BITACORA_CRITICA) {
					// Registramos log de acuerdo al flag de bitácora
					LoggerPrincipal
							.registrarTraza(
									Servicio.class,
									LoggerPrincipal.TipoLog.ERROR,
									"No se pudo determinar el n\u00famero de puerto. Asigne puerto de forma manual.",
									nu);
				}
				return "0|No se pudo determinar el n\u00famero de puerto. Asigne puerto de forma manual.";
			}
		}else{
			// Outside Windows an unknown version leaves noPuerto at 0, so the reply is "1|0".
			if(peticion.getVersionFb().equals("25")) 
				noPuerto = Constantes.PUERTOFB;
			else if(peticion.getVersionFb().equals("30"))
				noPuerto = Constantes.PUERTOFB3;
		}
		
		return "1|" + noPuerto;
	}

}
