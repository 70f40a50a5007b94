package com.c2k.creacionBD;

import com.c2k.alias.AliasFB;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.ConexionJDBC;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBManager;

/**
 * Crea, borra, respalda y restaura bases de Firebird con el servidor indicado en DatosConexionDB.
 * La base es siempre el archivo &lt;carpeta de datos&gt;/&lt;base&gt;.FDB, así que no hace falta
 * que el alias exista (p. ej. la base renombrada a _O que se respalda en la reestructura).
 */
public class FuncionesBaseDatos {

	/** Respaldos que restoreBackup busca cuando recibe sólo el nombre del fbk. */
	private static final String CARPETA_RESPALDOS = "Respaldos";

	/**
	 * Respalda la base en la carpeta dada.
	 * @return nombre del fbk creado dentro de la carpeta: &lt;base&gt;_ddMMyyyy_HHmmss.fbk
	 */
	public String generaBackups(DatosConexionDB datos, String carpeta) throws ExceptionDB {
		new File(carpeta).mkdirs();
		// The name has one-second resolution, so two backups of the same base in the same second
		// get the same name.
		String nombreFbk = datos.getBase() + "_" + new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date()) + ".fbk";
		FBBackupManager backup = backupManager(datos);
		// The path is made absolute so the target does not depend on the client's working
		// directory.
		backup.setBackupPath(new File(carpeta, nombreFbk).getAbsolutePath());
		try {
			backup.backupDatabase();
		} catch (Exception e) {
			throw new ExceptionDB(130, "FuncionesBaseDatos", "generaBackups",
					"No se pudo respaldar la base de datos " + datos.getBase() + ": " + e.getMessage(), e);
		}
		// Only the log line depends on BITACORA. The backup has already finished by this point.
		if (Constantes.BITACORA) {
			LoggerPrincipal.registrarInfo(FuncionesBaseDatos.class, LoggerPrincipal.TipoLog.INFO,
					"Respaldo de " + datos.getBase() + " en " + nombreFbk);
		}
		return nombreFbk;
	}

	/**
	 * Restaura el fbk como &lt;base&gt;.FDB. El fbk es una ruta (absoluta o desde el directorio de
	 * trabajo) o, si no existe así, el nombre de un fbk de la carpeta Respaldos.
	 * @return "&lt;ruta del FDB&gt;|&lt;versión de Firebird&gt;"
	 */
	public String restoreBackup(String archivoRespaldo, DatosConexionDB datos) throws ExceptionDB {
		File fbk = new File(archivoRespaldo);
		// A file that exists at the given path wins. Only a missing file falls back to
		// user.dir/Respaldos.
		if (!fbk.exists()) {
			fbk = new File(System.getProperty("user.dir") + File.separator + CARPETA_RESPALDOS, archivoRespaldo);
		}
		// A null Firebird version is appended as the text "null".
		return restaurar(fbk, datos) + "|" + datos.getVersionFb();
	}

	/** Restaura el fbk de la ruta dada como &lt;base&gt;.FDB (reestructura por respaldo y restauración). */
	public void restoreBackupOldReestruct(String archivoRespaldo, DatosConexionDB datos) throws ExceptionDB {
		// Uses the path exactly as given, with no Respaldos fallback, and discards the restored
		// path.
		restaurar(new File(archivoRespaldo), datos);
	}

	/** Crea la base vacía y registra su alias. */
	public void generarBase(DatosConexionDB datos) throws C2kServerException {
		crear(datos);
	}

	/** Crea la base de aplicación (BD0) vacía y registra su alias. */
	public void generarBase0(DatosConexionDB datos) throws C2kServerException {
		// Same body as generarBase: both go through crear.
		crear(datos);
	}

	/** Borra la base (su archivo .FDB) en el servidor; el alias lo quita quien llama. */
	public void eliminaBaseDatos(DatosConexionDB datos) throws ExceptionDB {
		FBManager manager = manager(datos);
		try {
			manager.start();
			// Drops the file under the data folder rather than the alias, so it also works for a
			// base that has no alias.
			manager.dropDatabase(rutaFdb(datos), datos.getUsuario(), datos.getPasswd());
		} catch (Exception e) {
			throw new ExceptionDB(133, "FuncionesBaseDatos", "eliminaBaseDatos",
					"No se pudo eliminar la base de datos " + datos.getBase() + ": " + e.getMessage(), e);
		} finally {
			// Runs in finally so the manager is stopped even when start or drop fails.
			detener(manager);
		}
	}

	private void crear(DatosConexionDB datos) throws C2kServerException {
		String ruta = rutaFdb(datos);
		FBManager manager = manager(datos);
		try {
			manager.start();
			// With forceCreate off, an existing database is not dropped and recreated first.
			manager.setForceCreate(false);
			manager.createDatabase(ruta, datos.getUsuario(), datos.getPasswd());
		} catch (Exception e) {
			// Error 132 is reported under "generarBase" for both generarBase and generarBase0.
			throw new ExceptionDB(132, "FuncionesBaseDatos", "generarBase",
					"No se pudo crear la base de datos " + datos.getBase() + ": " + e.getMessage(), e);
		} finally {
			detener(manager);
		}
		// En 2.5 quien llama pone el juego de caracteres (ISO8859_1, el de ConexionJDBC); en 3.0
		// las tablas del sistema no se pueden actualizar, así que se hace aquí con DDL.
		if ("30".equals(datos.getVersionFb())) {
			// Connects by file path because the alias is only registered after this step.
			ConexionJDBC conexion = new ConexionJDBC(new DatosConexionDB(datos.getHost(), datos.getPuerto(), ruta,
					datos.getUsuario(), datos.getPasswd()));
			try {
				conexion.execute("ALTER DATABASE SET DEFAULT CHARACTER SET ISO8859_1");
				conexion.execute("ALTER CHARACTER SET ISO8859_1 SET DEFAULT COLLATION ES_ES_CI_AI");
			} finally {
				// Runs in finally so a failed ALTER still releases the connection.
				conexion.closeConnection();
			}
		}
		// With a null version no alias is written, and the base can then only be reached by its
		// path.
		if (datos.getVersionFb() != null) {
			// Alias line, e.g. for base EMP: "EMP = <data folder>/EMP.FDB".
			new AliasFB().agregaAlias(datos.getBase() + " = " + ArchivoProperties.getRutaDatos() + File.separator
					+ datos.getBase() + ".FDB", datos.getVersionFb());
		}
	}

	private String restaurar(File fbk, DatosConexionDB datos) throws ExceptionDB {
		String ruta = rutaFdb(datos);
		FBBackupManager backup = backupManager(datos);
		backup.setBackupPath(fbk.getAbsolutePath());
		try {
			backup.restoreDatabase();
		} catch (Exception e) {
			throw new ExceptionDB(131, "FuncionesBaseDatos", "restoreBackup",
					"No se pudo restaurar " + fbk.getName() + " en " + datos.getBase() + ": " + e.getMessage(), e);
		}
		return ruta;
	}

	private static String rutaFdb(DatosConexionDB datos) {
		// Always the data folder from ArchivoProperties plus <base>.FDB, made absolute.
		return new File(ArchivoProperties.getRutaDatos(), datos.getBase() + ".FDB").getAbsolutePath();
	}

	private static String host(DatosConexionDB datos) {
		// A null or empty host falls back to localhost. Unlike the port, the host is not trimmed.
		return datos.getHost() == null || datos.getHost().isEmpty() ? "localhost" : datos.getHost();
	}

	private static int puerto(DatosConexionDB datos) {
		// A null or blank port gives 3050. A non-numeric port throws an unchecked
		// NumberFormatException that is not wrapped in ExceptionDB.
		return datos.getPuerto() == null || datos.getPuerto().trim().isEmpty() ? 3050 : Integer.parseInt(datos.getPuerto().trim());
	}

	private static FBManager manager(DatosConexionDB datos) {
		FBManager manager = new FBManager();
		manager.setServer(host(datos));
		manager.setPort(puerto(datos));
		return manager;
	}

	private static FBBackupManager backupManager(DatosConexionDB datos) {
		FBBackupManager backup = new FBBackupManager();
		backup.setHost(host(datos));
		backup.setPort(puerto(datos));
		backup.setUser(datos.getUsuario());
		backup.setPassword(datos.getPasswd());
		// The database is always the data-folder file, never datos.getBase() used as an alias.
		backup.setDatabase(rutaFdb(datos));
		return backup;
	}

	private static void detener(FBManager manager) {
		try {
			// Errors from stop are swallowed so they cannot replace the exception thrown in the
			// caller's try.
			manager.stop();
		} catch (Exception e) {
			// sólo libera recursos del cliente
		}
	}
}
