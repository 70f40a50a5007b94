/*
 * Creates a new company Firebird database, either from a web-service request (the PeticionSD
 * constructor sets esWs) or from a pipe-delimited socket string (the no-argument constructor).
 * crearBDEmpi resolves the user, host, alias, Firebird version and port, validates the sysdba
 * connection through CadenaSolicitud, and stores the SQL script in a timestamped file in the
 * working directory, downloaded from S3 or received over the socket. creaBDisql then builds the
 * database under a consecutive alias and runs that script, and crearBDEmpi fills the
 * Trbtable/Trbfield data on it. The two methods share the status, conexionDB2 and DICCIONARIO2
 * fields, and the result is "1|alias" or "0|message".
 */
package com.c2k.servidor.solicitudes;

import com.c2k.alias.CreaNombre;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.aws.s3.ManejoArchivosS3;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.ComandoIsql;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.FuncionesBaseDatos;
import com.c2k.creacionBD.MetaObjetos;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CrearBDException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosBaseDatos.ControladorCambios;
import com.c2k.objetosBaseDatos.Tabla;
import com.c2k.respaldos.s3.DataIAM;
import com.c2k.sd.domain.PeticionSD;
import com.c2k.servidor.ESSocket;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SolicitudCrearEmp {

	DatosConexionDB conexionDB2;
	private String DICCIONARIO2;
	private boolean crearRegistros;
	private String status, nombrebaseDos;
	private ESSocket entradaSalida;
	private boolean esWs;
	private PeticionSD peticionSd;

	/**
	 * Leaves esWs false, so crearBDEmpi takes its data from the pipe-delimited string.
	 */
	public SolicitudCrearEmp() {
	}

	public SolicitudCrearEmp(PeticionSD peticionSd) {
		this.peticionSd = peticionSd;
		esWs = true;
		System.out.println(peticionSd.toString());
	}

	public String crearBDEmpi(String cadenaSolicitud, ESSocket contexto) {
	
		PeticionSD datosPeticion = new PeticionSD();
		boolean peticionSistemaVigente = false;
		DataIAM datosIAM = new DataIAM(); 
		try {

			if (esWs) {

				// agregando credenciales IAM S3
				datosIAM.getAccessKey().setAccessKeyId(System.getenv("KEY_ID_AWS"));
				datosIAM.getAccessKey().setSecretAccessKey(System.getenv("SECRET_KEY_AWS"));
				datosIAM.getAccessKey().setUserName(System.getenv("USER_NAME_AWS"));

				// Los datos de conexion vienen de la peticion del servicio web
				datosPeticion = peticionSd;
				datosPeticion.setVersionFb("30");
				// In the web-service path, version is always "30" and the port comes from
				// PUERTO_FB, which Integer.parseInt requires to be numeric.
				datosPeticion.setPuerto(Integer.parseInt(System.getenv("PUERTO_FB")));
				peticionSistemaVigente = true;
				System.out.println(datosPeticion.toString());

				crearRegistros = datosPeticion.getCrearRegistros();
				
			} else {
				
				// Field layout: 0 user, 1 password, 2 host, 4 database alias, 5 "T" to create
				// records, optional 6 "FB3", optional 7 application alias; field 3 is not read.
				// With fewer than six fields, a read throws ArrayIndexOutOfBoundsException, which
				// returns "0|La cadena de petición es incorrecta". Example: "u|p|h|x|EMP|T|FB3"
				// gives alias EMP, crearRegistros true and a current system.
				String[] campos = cadenaSolicitud.split("\\|");
				datosPeticion.setUsuario(campos[0]);
				datosPeticion.setContrasena(campos[1]);
				datosPeticion.setHost(campos[2]);
				datosPeticion.setAliasBaseDatos(campos[4].trim());

				crearRegistros = campos[5].equals("T");

				// Un sistema vigente envia "FB3" en el septimo campo

				if (campos.length > 6 && campos[6].equals("FB3"))
					peticionSistemaVigente = true;

				if (campos.length > 7)
					datosPeticion.setAliasBaseAplicacion(campos[7]);

				// estes if's contienen el puerto en donde se creara la base firebird
				if (Constantes.EXISTE_FB_3 && !Constantes.EXISTE_FB_2) {
					datosPeticion.setVersionFb("30");
					datosPeticion.setPuerto(Constantes.PUERTOFB3);
				} else if (Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3 && peticionSistemaVigente) {
					LoggerPrincipal.registrarInfo(SolicitudCrearEmp.class, LoggerPrincipal.TipoLog.INFO,
							"La petición de acualización proviene de un sistema vigente.");
					datosPeticion.setVersionFb("30");
					datosPeticion.setPuerto(Constantes.PUERTOFB3);
				} else if (Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3 && !peticionSistemaVigente) {
					LoggerPrincipal.registrarInfo(SolicitudCrearEmp.class, LoggerPrincipal.TipoLog.WARNING,
							"La petición de acualización proviene de un sistema obsoleto.");
					datosPeticion.setVersionFb("25");
					datosPeticion.setPuerto(Constantes.PUERTOFB);
				} else if (Constantes.EXISTE_FB_2 && !Constantes.EXISTE_FB_3) {
					datosPeticion.setVersionFb("25");
					datosPeticion.setPuerto(Constantes.PUERTOFB);
				}
				
				// Second pass on the version alone: without FB3, a migrated application forces
				// "30"; with FB3, "30" applies when the request is current or FB2 is absent.
				if (!Constantes.EXISTE_FB_3) {
					if (!Constantes.APL_MIGRADA) {
						if (Constantes.EXISTE_FB_2 && !Constantes.EXISTE_FB_3) {
							if (!Constantes.APL_MIGRADA) {
								datosPeticion.setVersionFb("25");
							}
						}
					} else {
						datosPeticion.setVersionFb("30");
					}
				} else if (peticionSistemaVigente || !Constantes.EXISTE_FB_2) {
					datosPeticion.setVersionFb("30");
				}
			}

			LoggerPrincipal.registrarInfo(SolicitudCrearEmp.class, LoggerPrincipal.TipoLog.INFO,
					"Puerto donde se crea empresa: " + datosPeticion.getVersionFb());
		} catch (ArrayIndexOutOfBoundsException out) {
			status = ("0|La cadena de petición es incorrecta");
			return status;
		}

		status = "ok";
		
		try {
			// Failure returns before any script file exists, so nothing needs deleting.
			conexionDB2 = CadenaSolicitud.validarSysdba(datosPeticion);
		} catch (C2kServerException ex) {
			return ("0|" + ex.getMessage());
		}
		try {
			conexionDB2.setBase(conexionDB2.getBase().toUpperCase());

			entradaSalida = contexto;
			// Unique file name per request, "Dic2_<milliseconds>.sql", resolved against user.dir
			// when deleted.
			DICCIONARIO2 = "Dic2_" + (new Date()).getTime() + ".sql";
			
			if(esWs) {
				ManejoArchivosS3.descargarScriptS3(datosIAM, datosPeticion.getNombreScript() + "_" + datosPeticion.getVersionScript() + ".sql", DICCIONARIO2);
			}else {
				new ManejoArchivos().recibirScript(entradaSalida, DICCIONARIO2);
			}
			
			// On success creaBDisql returns the alias it has just set as the base, so both values
			// match; a null alias returns an error text instead, which differs and becomes
			// "0|text".
			nombrebaseDos = creaBDisql(conexionDB2, DICCIONARIO2, crearRegistros, false);
			if (!nombrebaseDos.equals(conexionDB2.getBase())) {
				status = ("0|" + nombrebaseDos);
				return status;
			}
			// A second connection to the new database fills the data tables once the script has
			// run.
			Consultas consulta = new Consultas(conexionDB2);
			consulta.abrirConexion();
			try {
				consulta.llenarTrbtable();
				consulta.llenarTrbfield();
			} catch (ExceptionDB e) {
				consulta.cierraConsulta();
				String string = ("0|" + e.getMessage());
				new ManejoArchivos().eliminarArchivoAbsoluta(
						System.getProperty("user.dir") + File.separator + DICCIONARIO2);
				return string;
			} finally {
				consulta.cierraConsulta();
			}

			status = ("1|" + nombrebaseDos);
		} catch (ArrayIndexOutOfBoundsException e) {
			try {
				status = new ManejoArchivos().crearArchivo(entradaSalida, DICCIONARIO2);
			} catch (C2kServerException e1) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudCrearEmp.class, LoggerPrincipal.TipoLog.ERROR,
						"Error al recibir el script", e);
				}
			}			
			status = ("0|La cadena de petición es incorrecta");
		} catch (ExceptionDB e) {
			try {
				new FuncionesBaseDatos().eliminaBaseDatos(conexionDB2);
			} catch (ExceptionDB e1) {
				status = ("0|" + e1.getMessage());
			}
			status = ("0|" + e.getMessage());

		} catch (Exception e1) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(SolicitudCrearEmp.class, LoggerPrincipal.TipoLog.ERROR,
					"Error al crear empresa", e1);
			}
			status = "0|" + e1.getMessage();
		} finally {
			new ManejoArchivos()
					.eliminarArchivoAbsoluta(System.getProperty("user.dir") + File.separator + DICCIONARIO2);
		}

		return status;
	}

	/**
	 * Derives a consecutive alias from the base and version, sets it as the base, generates the
	 * database, and runs the script through Jaybird. If cambios is set, it adds change tables and
	 * triggers for the tables the script created, then updates the generators. Returns the alias,
	 * or an error text when no alias can be formed.
	 */
	public String creaBDisql(DatosConexionDB datosConexion, String archivoxml, boolean crearRegistros,
			boolean cambios) throws C2kServerException {

		String alias = CreaNombre.crearConsecutivo(datosConexion.getBase(), datosConexion.getVersionFb());

		System.out.println("aliasDB->" + alias);
		status = alias;

		if (alias == null) {
			status = "La estructura del nombre del archivo Empresa es erronea";
		} else {

			Consultas consultas = null;

			try {
				datosConexion.setBase(alias);
				FuncionesBaseDatos funciones = new FuncionesBaseDatos();
				funciones.generarBase(datosConexion);
				consultas = new Consultas(datosConexion);
				consultas.abrirConexion();
				// Only Firebird 2.5 databases get the C2K role and the ISO8859_1 charset with
				// ES_ES_CI_AI collation, applied before the script so its objects inherit them.
				if (datosConexion.getVersionFb().equals("25")) {
					// Los datos conexion para firebird 2.5
					// Solo crea el rol en fb2
					consultas.ejecuta("CREATE ROLE C2K;");

					String sql = "update rdb$database set rdb$character_set_name='ISO8859_1';";

					consultas.ejecuta(sql);
					sql = " ALTER CHARACTER SET ISO8859_1 SET DEFAULT COLLATION ES_ES_CI_AI;";

					consultas.ejecuta(sql);
				}
				String inicio = new Date().toString();
				ComandoIsql isql = new ComandoIsql();
				isql.ejecutarScriptJaybird(datosConexion, archivoxml);
				System.out.println(inicio + "--fin " + new Date().toString());
				// crearBDEmpi passes false, so its requests skip change tracking.
				if (cambios) {
					ControladorCambios tablaChanges = new ControladorCambios();
					List<Tabla> listaOriginal = consultas.listaTablasBD();

					tablaChanges.crearTablaCambios(datosConexion, true, listaOriginal);
					tablaChanges.crearTriggerCambios(datosConexion, listaOriginal);
				}
				MetaObjetos meta = new MetaObjetos();
				meta.actualizarGeneradoresCrear(datosConexion);

			} catch (ExceptionDB e) {
				// ExceptionDB and C2kServerException drop the partly created database before
				// rethrowing; CrearBDException is rethrown without a drop.
				if (consultas != null)
					consultas.cierraConsulta();

				FuncionesBaseDatos funciones = new FuncionesBaseDatos();
				funciones.eliminaBaseDatos(datosConexion);
				throw e;
			} catch (CrearBDException e) {
				throw e;
			} catch (C2kServerException e) {
				if (consultas != null)
					consultas.cierraConsulta();

				FuncionesBaseDatos funciones = new FuncionesBaseDatos();
				funciones.eliminaBaseDatos(datosConexion);
				throw e;
			} catch (Exception e) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(SolicitudCrearEmp.class, LoggerPrincipal.TipoLog.ERROR,
						"Error al crear la base de datos >", e);
				}
				// Any other failure is logged and wrapped with code 120, without dropping the
				// database.
				throw new C2kServerException(120, "solicitudCrarEmp", "crearBDisql", e, "No se pudo crear la base 0");
			} finally {
				if (consultas != null)
					consultas.cierraConsulta();
			}

		}
		return status;
	}

}
