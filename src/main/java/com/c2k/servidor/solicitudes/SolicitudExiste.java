/*
 * Answers pipe-delimited requests about Firebird database files: whether one exists, which engine
 * version it reports, which port serves it, and storing that version in a second database. Each
 * public method splits its request on "|" and fills a PeticionSD and a DatosConexionDB. It then
 * passes the connection data to SolicitudVersionEmp.obtenerVersionBD, whose reply starts with "1"
 * and carries the version after the first "|" when it succeeds. Aliases become files through
 * archivoEnDatos, which keeps them inside the configured data directory. Failures reply "0|" or
 * "0|message", and a failed version query's reply is returned unchanged.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.sd.domain.PeticionSD;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public class SolicitudExiste {

	/**
	 * Takes the whole request as the alias and replies "1|" only when the resolved .FDB file
	 * exists; an alias that leaves the data directory or a missing file both give "0|".
	 */
	public String existebd(String solicitud) {
		PeticionSD peticion = new PeticionSD();
		peticion.setAliasBaseDatos(solicitud);
		File baseDatos = archivoEnDatos(peticion.getAliasBaseDatos());
		if (baseDatos == null)
			return "0|";
		System.out.println(baseDatos.getAbsolutePath());
		peticion = null;
		return baseDatos.exists() ? "1|" : "0|";
	}


	/**
	 * Este verifica que una Bd exista, y la versión
	 * @param solicitud
	 * 			[0] alias o ruta bd, [1] tipo, [2] user, [3] contraseña, [4] host
	 * @return "1|versión" si existe, "0|" si no existe, o la respuesta de error de la versión
	 */
	public String existeBdVersion(String solicitud) {
		// String.split drops trailing empty fields, so "base|A|sysdba|clave|" yields four entries
		// and reading the host fails into the invalid-parameters reply.
		String[] parametros = solicitud.split("\\|");
		PeticionSD peticion = new PeticionSD();
		String tipo = null;
		try{
			peticion.setAliasBaseDatos(parametros[0]);
			// tipo "A": alias dentro del directorio de datos; "R": ruta completa del archivo
			tipo = parametros[1];
			peticion.setUsuario(parametros[2]);
			peticion.setContrasena(parametros[3]);
			peticion.setHost(parametros[4]);
		}catch (ArrayIndexOutOfBoundsException out) {
			return "0|Los datos de la petici\u00f3n no son v\u00e1lidos o faltan par\u00e1metros.";
		}

		File baseDatos = null;
		DatosConexionDB datosdb = new DatosConexionDB();
		datosdb.setUsuario(peticion.getUsuario());
		datosdb.setPasswd(peticion.getContrasena());
		datosdb.setHost(peticion.getHost());
		datosdb.setMotor("firebird");
		// With "A" the alias is resolved under the data directory and rejected if it leaves it;
		// with "R" the value is used as a file path as given.
		switch(tipo){
		case "A":
			baseDatos = archivoEnDatos(peticion.getAliasBaseDatos());
			if (baseDatos == null)
				return "0|";
			break;
		case "R":
			baseDatos = new File(peticion.getAliasBaseDatos());
			break;
		default:
			return "0|Los datos de la petici\u00f3n no son v\u00e1lidos o faltan par\u00e1metros.";
		}	
		datosdb.setBase(baseDatos.getAbsolutePath());
		SolicitudVersionEmp solicitudVemp = new SolicitudVersionEmp();
		// The version query runs before the file check, so a failed query is returned as is even
		// when the file is absent.
		String respuestaVersion = solicitudVemp.obtenerVersionBD(datosdb, true);

		if (respuestaVersion.startsWith("1")) {
			peticion
			.setVersionFb(respuestaVersion.split("\\|")[1]);
			datosdb.setVersionFb(peticion.getVersionFb());
			datosdb = null;
			// The version is reported only if the file is also present; otherwise "0|" is returned
			// despite a successful query.
			if (baseDatos.exists())
				return "1|" + peticion.getVersionFb();
			return "0|";

		} else {
			return respuestaVersion;
		}


	}

	/**
	 * Expects alias|user|password|host and maps the reported engine version to a port: "25" gives
	 * Constantes.PUERTOFB, "30" gives Constantes.PUERTOFB3, and any other version gives "0|".
	 */
	public String obtenerPuertoBd(String solicitud) {

		String[] parametros = solicitud.split("\\|");
		PeticionSD peticion = new PeticionSD();
		try{
			peticion.setAliasBaseDatos(parametros[0]);
			LoggerPrincipal.registrarInfo(SolicitudExiste.class,LoggerPrincipal.TipoLog.INFO,
					"Alias base -> "+peticion.getAliasBaseDatos());
			peticion.setUsuario(parametros[1]);
			peticion.setContrasena(parametros[2]);
			peticion.setHost(parametros[3]);
		}catch (ArrayIndexOutOfBoundsException out) {
			return "0|Los datos de la petici\u00f3n no son v\u00e1lidos o faltan par\u00e1metros.";
		}

		File baseDatos = null;
		DatosConexionDB datosdb = new DatosConexionDB();
		datosdb.setUsuario(peticion.getUsuario());
		datosdb.setPasswd(peticion.getContrasena());
		datosdb.setHost(peticion.getHost());
		datosdb.setMotor("firebird");
		// The connection is given the bare alias, not the resolved path; the file lookup below
		// only checks that the alias names an existing file in the data directory.
		datosdb.setBase(peticion.getAliasBaseDatos());
		baseDatos = archivoEnDatos(peticion.getAliasBaseDatos());
		if (baseDatos == null)
			return "0|La base de datos no existe en el directorio de Datos";
		LoggerPrincipal.registrarInfo(SolicitudExiste.class,LoggerPrincipal.TipoLog.INFO,
				"Ruta base -> "+baseDatos.getAbsolutePath());

		if (baseDatos.exists()) {
			baseDatos = null;
			SolicitudVersionEmp solicitudVemp = new SolicitudVersionEmp();
			String respuestaVersion = solicitudVemp.obtenerVersionBD(datosdb, false);

			if (respuestaVersion.startsWith("1")) {
				peticion
				.setVersionFb(respuestaVersion.split("\\|")[1]);
				datosdb.setVersionFb(peticion.getVersionFb());
				if (datosdb.getVersionFb() != null
						&& datosdb.getVersionFb().equals("25")) {
					peticion = null;
					datosdb = null;
					return "1|" + Constantes.PUERTOFB;
				} else if (datosdb.getVersionFb() != null
						&& datosdb.getVersionFb().equals("30")) {
					peticion = null;
					datosdb = null;
					return "1|" + Constantes.PUERTOFB3;

				} else {

					peticion = null;
					datosdb = null;
					return "0|";

				}
			} else {
				return respuestaVersion;
			}

		} else {
			return "0|La base de datos no existe en el directorio de Datos";
		}

	}

	/**
	 * Guarda en la bd_apl la versión de la bd_emp a la cual
	 * establece conexión. Obtén la versión de la bd actual.
	 * @param solicitud
	 * 			[0]user, [1] contraseña, [2] host, [3] alias bd_emp, [4] alias bd_apl
	 * @return "1" si se guardó la versión, "0|..." en otro caso
	 */
	public String guardarVersionBd(String solicitud) {

		String[] parametros = solicitud.split("\\|");
		PeticionSD peticion = new PeticionSD();
		String aliasBaseApl = null;
		try{
			peticion.setUsuario(parametros[0]);
			peticion.setContrasena(parametros[1]);
			peticion.setHost(parametros[2]);
			peticion.setAliasBaseDatos(parametros[3]);
			aliasBaseApl = parametros[4];
			LoggerPrincipal.registrarInfo(SolicitudExiste.class,LoggerPrincipal.TipoLog.INFO,
					"Alias base -> "+peticion.getAliasBaseDatos());
		}catch (ArrayIndexOutOfBoundsException out) {
			return "0|Los datos de la petici\u00f3n no son v\u00e1lidos o faltan par\u00e1metros.";
		}

		File baseDatos = null;
		DatosConexionDB datosdbEmp = new DatosConexionDB();
		datosdbEmp.setUsuario(peticion.getUsuario());
		datosdbEmp.setPasswd(peticion.getContrasena());
		datosdbEmp.setHost(peticion.getHost());
		datosdbEmp.setMotor("firebird");
		datosdbEmp.setBase(peticion.getAliasBaseDatos());
		// archivoEnDatos returns null for an alias outside the data directory, and the check below
		// reports that the same way as a missing file.
		baseDatos = archivoEnDatos(peticion.getAliasBaseDatos());

		if (baseDatos != null && baseDatos.exists()) {
			baseDatos = null;
			SolicitudVersionEmp solicitudVemp = new SolicitudVersionEmp();
			String respuestaVersion = solicitudVemp.obtenerVersionBD(datosdbEmp, false);
			if (respuestaVersion.startsWith("1")) {
				datosdbEmp.setVersionFb(respuestaVersion.split("\\|")[1]);
				if (datosdbEmp.getVersionFb() != null) {
					// obtener el puerto, necesario para hacer la conexión a la
					// bd_apl
					DatosConexionDB dataApl = new DatosConexionDB(
							datosdbEmp.getHost(), "25", aliasBaseApl,
							datosdbEmp.getUsuario(), datosdbEmp.getPasswd(),
							datosdbEmp.getMotor());
					// The same SolicitudVersionEmp instance queries the second database; if this
					// reply does not start with "1", no port is set and the save below still runs
					// with dataApl as built.
					String respuestaVersionApl = solicitudVemp
							.obtenerVersionBD(dataApl, false);
					if (respuestaVersionApl.startsWith("1")) {
						dataApl.setVersionFb(respuestaVersionApl.split("\\|")[1]);
						// Only versions "25" and "30" select a port; any other version leaves the
						// port untouched.
						if(dataApl.getVersionFb().equals("25")){
							dataApl.setPuerto(String.valueOf(Constantes.PUERTOFB));
						}else if(dataApl.getVersionFb().equals("30")){
							dataApl.setPuerto(String.valueOf(Constantes.PUERTOFB3));
						}
					} 
					Consultas consultaApl = new Consultas(dataApl);
					try {
						consultaApl.abrirConexion();
						// Stores the first database's alias with its version. "1" is returned only
						// when opening and saving both succeed; an ExceptionDB is printed, the
						// connection is closed in finally, and the method ends with "0|".
						consultaApl.guardaVersionBD(datosdbEmp.getBase(),
								datosdbEmp.getVersionFb());
						return "1";

					} catch (ExceptionDB e) {
						e.printStackTrace();

					} finally {
						consultaApl.cierraConsulta();
					}
				}
			} else {
				return respuestaVersion;
			}
			return "0|";

		} else {
			return "0|La base da datos no existe en el directorio de Datos";
		}

	}

	/**
	 * Builds <data dir>/<alias>.FDB and accepts it only if the normalized absolute path lies under
	 * the normalized data directory and is not the directory itself. For alias "empresa" the
	 * result is <data dir>/empresa.FDB. For "../otra" normalization resolves the "..", the path
	 * falls outside the base and null is returned. A path the platform cannot represent raises
	 * InvalidPathException and also gives null.
	 */
	private static File archivoEnDatos(String alias) {
		File archivo = new File(ArchivoProperties.getRutaDatos() + File.separator + alias + ".FDB");
		try {
			Path base = new File(ArchivoProperties.getRutaDatos() + File.separator).toPath().toAbsolutePath().normalize();
			Path ruta = archivo.toPath().toAbsolutePath().normalize();
			if (ruta.startsWith(base) && !ruta.equals(base))
				return archivo;
		} catch (InvalidPathException e) {
			return null;
		}
		return null;
	}
}
