/*
 * Handles server requests, sent as pipe-delimited strings, that restore or register Firebird
 * database files. registrarBase receives a database file over the socket and gives it a
 * consecutive alias. restaurarBasico gets a zip backup in one of three ways: over the socket,
 * downloaded from S3, or already sitting in a backup folder. It unpacks the zip and restores the
 * backup either as a new consecutively named database or over an existing one, then extracts any
 * repository zip and removes its working folders. restaurarEmpresa receives a database file,
 * registers it and checks that it opens. Every reply starts with "1|" on success or "0|" on error,
 * and the respaldo field must be filled before recibirRespaldoS3 runs.
 */
package com.c2k.servidor.solicitudes;

import a.ServicioCifrado;

import com.c2k.alias.AliasFB;
import com.c2k.alias.ControladorListaAliases;
import com.c2k.alias.CreaNombre;
import com.c2k.alias.Listaaliases.Aliases.Alias;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.FuncionesZip;
import com.c2k.archivos.GrupoZip;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.aws.s3.ManejoArchivosS3;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal.TipoLog;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.FuncionesBaseDatos;
import com.c2k.creacionBD.Replicador;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.exceptiones.ExceptionPocoEsperada;
import com.c2k.herramientas.Herramientas;
import com.c2k.objetosBaseDatos.Campo;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.sd.domain.PeticionSD;
import com.c2k.servidor.ESSocket;
import com.c2k.ws.respaldos.consumo.ClienteWsRespaldos;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class SolicitudRestaurar {

	private String[] camposDos = null;
	private String baseCeroRespaldo = "";
    /**
     * Failure prefix for replies; callers read the status from the first pipe field.
     */
    private final String ERROR = "0|";
	/**
	 * Data folder with a trailing separator, so database names are appended directly, as in
	 * PATHDATOS + alias + ".FDB".
	 */
	private final String PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
	/**
	 * Has no trailing separator, so every use adds File.separator itself.
	 */
	private final String CARPETARESPALDOS2k = "Respaldos2k";
	/**
	 * Relative path, so it resolves against the process working directory; the trailing separator
	 * lets file names be concatenated directly.
	 */
	private final String CARPETARESPALDOS = "Respaldos" + File.separator;
	/**
	 * Root under which repository zips found inside a backup are extracted.
	 */
	private final String REPOSITORIO = ArchivoProperties.getRepo()
			+ File.separator;
	/**
	 * Holds the S3 request data and the backup password, shared between restaurarBasico and
	 * recibirRespaldoS3; recibirRespaldoS3 rewrites its ruta, and the later cleanup reads that
	 * rewritten value.
	 */
	DatosRespaldo respaldo;
	
	/**
	 * Reads the alias from field 4, the type from field 5, the byte size from field 6, an optional
	 * description from field 7 and an optional Firebird version from field 8; fields 0 to 3 are
	 * not read here.
	 */
	public String registrarBase(ESSocket contextoDB,String cadenaSolicitud){
		String bd = "";
		ManejoArchivos.creaDir(ArchivoProperties.getRutaDatos());
		cadenaSolicitud = cadenaSolicitud.trim();
		String[] parametros  = cadenaSolicitud.split("\\|");
		PeticionSD peticion = new PeticionSD();
		peticion.setAliasBaseDatos(parametros[4]);
		peticion.setTipoBase(Integer.parseInt(parametros[5]));
		peticion.setTamano(Long.parseLong(parametros[6]));
		peticion.setVersionFb("");
		// With exactly eight fields the description is set but the version stays empty; with nine
		// or more both are set.
		if (parametros.length > 8) {
			peticion.setVersionFb(parametros[8]);
		}
		if (parametros.length >= 8) {
			peticion.setDescripcionBd(parametros[7]);
		}

		String rutaBaseTemporal = null;

		rutaBaseTemporal = PATHDATOS +   "temporal.fdb";

		// When neither Firebird version is installed, no case matches and the version stays empty.
		if (peticion.getVersionFb().isEmpty()) {
			// sin versión indicada, se elige según las versiones de Firebird instaladas

			if (Constantes.EXISTE_FB_2 && !Constantes.EXISTE_FB_3) {
				peticion.setVersionFb("25");

			} else if (!Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3) {
				peticion.setVersionFb("30");

			} else if (Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3) {
				// 2.5 por default
				peticion.setVersionFb("25");

			}
		}

		try{
    		ManejoArchivos ma = new ManejoArchivos();
    		// Writes exactly the declared number of bytes into the fixed temporary file before any
    		// alias work begins.
    		ma.recibirZipBuffer2(contextoDB,rutaBaseTemporal, peticion.getTamano());
    		String[] aliasSplit = peticion.getAliasBaseDatos().split("_");
    		String baseRestaurar = "";
    		int i = 0;
    		// A name without "_" is rejected before any alias or list node is created.
    		if (aliasSplit.length < 2) {
    			return ERROR
    					+ "No se pudo recuperar la empresa. Asegurese que el nombre del archivo de la base de datos que desea registrar corresponde al estandar de nombres de bases de datos de Control 2000";
    		}
    		// Joins every piece except the last, so "CF2_ABC_001" becomes "CF2_ABC_" and then,
    		// after the substring below, "CF2_ABC".
    		for (; i <= aliasSplit.length - 2; i++) {
    			baseRestaurar += aliasSplit[i] + "_";
    		}
    		baseRestaurar = baseRestaurar.substring(0, baseRestaurar.length() - 1);
    		System.out.println("prefijoBD:::" + baseRestaurar);
    		// The prefix and the chosen version go to CreaNombre.crearConsecutivo, whose result
    		// names both the Firebird alias and the final .FDB file.
    		String alias = CreaNombre.crearConsecutivo(baseRestaurar,peticion.getVersionFb());
    		System.out.println("alias consecutivo -> " + alias);

    		// Types 0 and 1 both write the alias; only type 0 also adds a node to the alias list.
    		// Any other type skips both steps but is still renamed below.
    		switch (peticion.getTipoBase()) {
    		// Base de Catalogos o Base de Empresas 2000
    		case 1:
    		case 0:
    			escribeAlias(alias, peticion.getVersionFb());
    			baseRestaurar = alias;
    			
    			if(peticion.getTipoBase()==0){//AGREGAR EN NODO
						ControladorListaAliases controladorla = new ControladorListaAliases();
						Alias alias0 = new Alias();
						alias0.setNombre(alias);
						alias0.setDescripcion(peticion.getDescripcionBd());
						alias0.setSistema("");
						controladorla.agregarNodoAlias(alias0);
					}
    			break;
    		}
    		File f1 = new File(PATHDATOS + "temporal.fdb");
    		File f2 = new File(PATHDATOS + alias + ".FDB");
    		// The rename is the commit point: on failure the temporary file, the alias and (for
    		// type 0) the list node are all removed again.
    		boolean rename = f1.renameTo(f2);
    			if (rename) {
    				System.out.println("Ok registro de BD");
    				//verifica SO para cambiar permisos chown
					if(System.getProperty("os.name").toLowerCase().contains("linux")){
						String comando = "chown firebird:firebird "+PATHDATOS+f2.getName();
						try {
							Runtime.getRuntime().exec(comando);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
    				bd = "1|" + alias;
    			} else {
    				System.out.println("No se ha podido registrar la Base");
    				new ManejoArchivos().eliminaArchivo(rutaBaseTemporal);
    				AliasFB aliasfb = new AliasFB();
    				// Procede a eliminar el alias
    				aliasfb.borraAlias(alias, peticion.getVersionFb());
    				if (peticion.getTipoBase().intValue() == 0) {
    					ControladorListaAliases controladorla = new ControladorListaAliases();
						controladorla.borrarNodoAlias(alias);
    				}
    				bd = "0|"
    						+ "No se pudo recuperar la base de datos. No se pudo renombrar el archivo de base de datos.";

    			}
		}catch(C2kServerException e){
			e.printStackTrace();
			new ManejoArchivos().eliminaArchivo(rutaBaseTemporal);
			bd = ERROR + e.getMessage();
		}

	return bd;
	}
	
	/**
	 * Request fields: 0 to 4 are the connection (user, password, host, port, database), 5 is the
	 * description, 6 the backup file name, 7 the origin (1 socket, 2 S3, others a Respaldos2k
	 * folder), 8 the overwrite flag, 9 a relative path and 10 the size. For S3, fields 11 to 16
	 * are the S3 user, S3 password, computer, host, mac and password; otherwise the password is
	 * field 11.
	 */
	public String restaurarBasico(ESSocket contextoDB, String cadenaRecibida, int tipoBase) {
		DatosConexionDB conexionBDOriginal = new DatosConexionDB();
		String[] campos = cadenaRecibida.split("\\|");
		String nombreRespaldo = "";
		String sobreescribir = "";
		String rutaResp = "";
		String ency = "";
		String versionFb = "";
		long tamanioArchivo = 0;
		int numeroDatos = cadenaRecibida.split("\\|").length;
		int origenArchivo = 0;
		String respuestaRestaurar = null;
		String versionBaseRestaurada = null;

		try {
			// Eleven fields pass this check, but reading campos[11] then throws, and the catch
			// below answers with the missing-parameters message.
			if (numeroDatos > 10) {

				conexionBDOriginal.setUsuario(campos[0]);
				conexionBDOriginal.setPasswd(campos[1]);
				conexionBDOriginal.setHost(campos[2]);
				conexionBDOriginal.setPuerto(campos[3]);
				conexionBDOriginal.setBase(campos[4]);
				nombreRespaldo = campos[6];
				origenArchivo = Integer.parseInt(campos[7]);
				sobreescribir = campos[8];
				rutaResp = campos[9];
				ency = campos[11];

			} else {
				return ERROR + "La cadena enviada es incorrecta";
			}
		} catch (ArrayIndexOutOfBoundsException out) {
			return ERROR + "La cadena enviada es incorrecta o faltan parámetros.";
		}

		// Canonical-path check, so a name such as "../x.zip" that escapes Respaldos is rejected
		// before any file is touched.
		if (!estaDentroDeCarpeta(CARPETARESPALDOS, nombreRespaldo)) {
			return ERROR + "El nombre del respaldo es incorrecto.";
		}

		// Origins 0 and 2 also have their relative path checked against Respaldos2k; socket
		// uploads only need the name check above.
		if (origenArchivo != 1 && !estaDentroDeCarpeta(CARPETARESPALDOS2k, rutaResp + File.separator + nombreRespaldo)) {
			return ERROR + "La ruta del respaldo es incorrecta.";
		}

		ManejoArchivos.creaDir(CARPETARESPALDOS); // valida que exista la carpeta "Respaldos"
		ManejoArchivos.creaDir(CARPETARESPALDOS2k); // valida que exista la carpeta "Respaldos2k"
		String baseRestaurar = "";
		String archivo = "";
		GrupoZip grupozip = new GrupoZip(CARPETARESPALDOS);
		String ruta = CARPETARESPALDOS;
		String archivoResp = "";
		String nuevaRuta = "";
		
		try {
			ManejoArchivos ma = new ManejoArchivos();

			if (origenArchivo == 2) {
				respaldo = new DatosRespaldo();
				// For S3 the password moves from field 11 to field 16, and field 11 is the S3 user
				// instead.
				tamanioArchivo = Long.parseLong(campos[10]);
				String usuarioS3 = campos[11].toString();
				String contrasenaS3 = campos[12].toString();
				String equipo = campos[13];
				String host = campos[14];
				String mac = campos[15];
				ency = campos[16];

				archivoResp = CARPETARESPALDOS + nombreRespaldo;

				// Values must stay in the same order as the names in parametros, because
				// setDesdeSolicitud pairs them by position.
				String cadenaSolicitud = usuarioS3 + "|" + contrasenaS3 + "|" + host + "|" + mac + "|" + equipo + "|" + rutaResp + "|"
						+ tamanioArchivo + "|" + nombreRespaldo+"|"+ency;

				String[] parametros = new String[] { "usuario", "contrasenia",
						"host", "mac","nombreEquipo", "ruta", "tamanioArchivo",
						"nombreRespaldo", "pswEncy"};

				respaldo.setDesdeSolicitud(cadenaSolicitud, parametros); 
				respaldo.setNombreRespaldo(respaldo.getNombreRespaldo().replaceAll("\\s", "_"));

				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO,"respaldo->" + respaldo.toString());
				}

				// Replaced by the local relative path from recibirRespaldoS3, of the form
				// CARP_<root>/<ruta>/<name>, already using underscores in place of spaces and "@".
				archivoResp = recibirRespaldoS3();				
				System.out.println("archivoResp !!! -> " + archivoResp);

			} else if (origenArchivo == 1) {//// RECIBIR EL ZIP
				tamanioArchivo = Long.parseLong(campos[10]);
				archivoResp = CARPETARESPALDOS + nombreRespaldo;
				ma.recibirZipBuffer2(contextoDB,archivoResp, tamanioArchivo);
			} else{
				// The backup already sits on the server, so nothing is transferred; descomprimir4
				// reads it from this folder.
				ruta = CARPETARESPALDOS2k+File.separator+rutaResp;
			}

			
			
			if(origenArchivo==2){
				// Uses the fifth and sixth "/" segments of the downloaded path, so
				// "CARP_r/a/b/c/d/x.zip" gives "Respaldos/d/x_"; a shorter path throws
				// ArrayIndexOutOfBoundsException.
				nuevaRuta = CARPETARESPALDOS + archivoResp.split("/")[4]+File.separator+archivoResp.split("/")[5].replace(".zip", "_");
				
				// Same substitutions as the downloaded file names, so the extraction folder and
				// the zip paths agree.
				nuevaRuta = nuevaRuta.replaceAll("\\s", "_");
				nuevaRuta = nuevaRuta.replaceAll("@", "__");

				baseRestaurar = grupozip.descomprimir4(respaldo.getRuta().replaceAll("\\s", "_").replaceAll("@", "__"), 
						respaldo.getNombreRespaldo().replaceAll("\\s", "_").replaceAll("@", "__"), tipoBase, 
						nuevaRuta,
						((respaldo.getPswEncy()==null)||(respaldo.getPswEncy().isEmpty())) ? "" : respaldo.getPswEncy());
			}else{
				// For example "emp 1.zip" becomes "Respaldos/emp_1_" after the replacements below.
				nuevaRuta = CARPETARESPALDOS + nombreRespaldo.replace(".zip", "_");
				nuevaRuta = nuevaRuta.replaceAll("\\s", "_");
				nuevaRuta = nuevaRuta.replaceAll("@", "__");
				respaldo = new DatosRespaldo();			
				String[] parametros = new String[] { "pswEncy"};
				// Parses field 11 as a one-field request holding only the password; an empty or
				// null password is passed to descomprimir4 as "".
				respaldo.setDesdeSolicitud(ency, parametros); 			
								
				baseRestaurar = grupozip.descomprimir4(ruta, nombreRespaldo, tipoBase, nuevaRuta,
					((respaldo.getPswEncy()==null)||(respaldo.getPswEncy().isEmpty())) ? "" : respaldo.getPswEncy()); // descomprime el archivo

			}

			// Elimina archivos temporales
			ma = new ManejoArchivos();
			// Removes Respaldos/<name>, which is the uploaded zip for origin 1.
			ma.eliminarArchivoAbsoluta(CARPETARESPALDOS + nombreRespaldo); // archivo comprimido, terminada la descompresión se elimina.
			// The extracted backup file comes from grupozip; a tipoBase other than 0 or 1 leaves
			// archivo empty.
			switch (tipoBase) {

			case 0:
				archivo = grupozip.getBaseCero();			
				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO,"B0: "+grupozip.getBaseCero());					
				}
				break;
			case 1:
				archivo = grupozip.getNombreEmpresa();		
				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO,"B1: "+grupozip.getNombreEmpresa());
				}
				break;
			}
			if (Constantes.BITACORA_RESPALDOS) {
				LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO,
						"Nombre del fbk a restaurar: " + archivo);
			}
			
			// From here on, the target name is request field 4; the value returned by
			// descomprimir4 is replaced.
			baseRestaurar = conexionBDOriginal.getBase();
			if (Constantes.BITACORA_RESPALDOS) {
				LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO, "Nombre con el restaura la base: -> " + baseRestaurar);
				}
			
			// SOBREESCRIBIR: F
			// Determina si la base de datos debe de sobreescribirse o no. Si no debe sobreescribirse.
			
			if ((sobreescribir.equals("F"))) {
					
				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO,
							"No se sobreescribe..");
				
				}
				// Takes the prefix the same way as registrarBase: "C2K_EMPRESAS_003" gives
				// "C2K_EMPRESAS". A name without "_" leaves an empty string, so the substring
				// below throws and the general catch answers.
				String[] br = baseRestaurar.split("_");
				baseRestaurar = "";
	
				for (int i = 0; i <= br.length - 2; i++) {
					baseRestaurar += br[i] + "_";
				}
	
				// Por default, para la creación de base de datos en ambientes Firebird 2.5 y 3.0 se define FB 2.5
				// Para hacer que se cree directamente en FB 3, debe definirse versionFB 30.
				if (Constantes.EXISTE_FB_3 && !Constantes.EXISTE_FB_2) {
					conexionBDOriginal.setVersionFb("30");// fb 3
				} else {
					conexionBDOriginal.setVersionFb("25");// fb 2.5
				}
				versionFb = conexionBDOriginal.getVersionFb();
				
				baseRestaurar = baseRestaurar.substring(0, baseRestaurar.length() - 1);
				
				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO, "prefijoBD:::" + baseRestaurar);
				}
				
				String alias = CreaNombre.crearConsecutivo(baseRestaurar, versionFb);
				
				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO,"Nuevo aliasBD con consecutivo -> " + alias);
				}
				
				switch (tipoBase) {
				// Base de todos los campos
	
				case 0:
					// generaBaseCero throws if a file with the new alias already exists; only type
					// 0 gets an alias-list node, described by request field 5.
					versionBaseRestaurada = generaBaseCero(alias, conexionBDOriginal, archivo);
					baseRestaurar = alias;
					
					ControladorListaAliases controladorla = new ControladorListaAliases();
					Alias alias0 = new Alias();
					alias0.setNombre(alias);
					alias0.setDescripcion(campos[5]);
					alias0.setSistema("");
					controladorla.agregarNodoAlias(alias0);
					
					break;
				// Base de Empresas 2000
				case 1:
					versionBaseRestaurada = generaBaseDos(alias, conexionBDOriginal, archivo);
					baseRestaurar = alias;
					break;
				}
				
			} // final if SOBREESCRIBIR: F

			else {

				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO, "Sobrescribe base");
				}	
				// Overwrite path: the backup is first restored into BASERESTAURA, and the original
				// file is dropped only after that restore returns.
				conexionBDOriginal.setBase(baseRestaurar);
				boolean existeBD = false;
				File arch = new File(PATHDATOS + baseRestaurar + ".FDB");

				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO,"Ubicación FBD: " + arch.getAbsolutePath());
				}

				if (arch.exists()) { 
					existeBD = true;
					System.out.println(conexionBDOriginal.getBase());

					// Verifica que la base no tenga usuarios conectados, para evitar errores
					Consultas consulta = new Consultas(conexionBDOriginal);
					
					try {
						consulta.abrirConexion();
						// A count above one means another session holds the database, and the
						// reply refuses to overwrite it; finally still closes the connection.
						if (consulta.usuariosConectados() > 1) { // el usuario actual, siempre cuenta como conectado
							return ERROR + "La base de datos "
									+ baseRestaurar
									+ " se encuentra en uso y no puede sobreescribirse";
						}

					} catch (ExceptionDB exdb) {
						// Valida si hay usuario conectado en FB 3
						if (Constantes.EXISTE_FB_3
								&& exdb.getMessage()
										.contains(
												"unsupported on-disk structure for file")) {
							conexionBDOriginal.setVersionFb("30");
							conexionBDOriginal.setPuerto(Constantes.PUERTOFB3
									+ "");
							Consultas consulta2 = new Consultas(
									conexionBDOriginal);
							consulta2.abrirConexion();
							if (consulta2.usuariosConectados() > 1) {
								consulta2.cierraConsulta();
								consulta2 = null;
								return ERROR
										+ "La base de datos "
										+ baseRestaurar
										+ " se encuentra en uso y no puede sobreescribirse";

							}
							consulta2.cierraConsulta();
							consulta2 = null;
						}
					} finally {
						consulta.cierraConsulta();
						consulta = null;
					}
				} // termina if (arch.exists())

				// Por default, para la creación de base de datos en ambientes Firebird 2.5  y 3.0 se define FB 2.5
				// Para hacer que se cree directamente en FB 3, debe definirse versionFB 30.
				
				if (Constantes.EXISTE_FB_3 && !Constantes.EXISTE_FB_2) {
					conexionBDOriginal.setVersionFb("30");// fb 3
				} else {
					conexionBDOriginal.setVersionFb("25");// fb 2.5
				}

				DatosConexionDB conexionBaseRes = new DatosConexionDB(conexionBDOriginal.getHost(), conexionBDOriginal.getPuerto(),
						"BASERESTAURA", conexionBDOriginal.getUsuario(), conexionBDOriginal.getPasswd());
				conexionBaseRes.setVersionFb(conexionBDOriginal.getVersionFb());

				respuestaRestaurar = restaurar(conexionBaseRes, archivo);
				
				// restoreBackup replies with a pipe string whose second field is taken as the
				// restored database version.
				versionBaseRestaurada = respuestaRestaurar.split("\\|")[1];
				
				arch = new File(PATHDATOS + baseRestaurar + ".FDB");

				if (Constantes.BITACORA_RESPALDOS) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO, "Base original: " + baseRestaurar);
				}
				
				// Only a database found on disk earlier is dropped, which frees its file name for
				// the rename below.
				if (existeBD) {
					new FuncionesBaseDatos().eliminaBaseDatos(conexionBDOriginal);
				}
				
				File archivo1 = new File(PATHDATOS + conexionBaseRes.getBase() + ".FDB");
				
				if (!archivo1.renameTo(new File(PATHDATOS
						+ baseRestaurar + ".FDB"))) {// se renombra la base del
													// respaldo a la base que se
													// desea sobreescribir
					return ERROR + "No se pudo renombrar la base restaurada " + conexionBaseRes.getBase() + " a " + baseRestaurar;
				}
				
				escribeAlias(baseRestaurar, conexionBDOriginal.getVersionFb());
								
			} // final else SOBREESCRIBIR: T

			
			
			//REPOSITORIO
		    String archdocs = "";
			Boolean esRepo = false;
			Boolean esDocs = false;
			
			// Looks for "docs_" first; when it is found, the "repo" search is skipped and no
			// repository is extracted.
			archdocs = ma.buscarArchivo( nuevaRuta, "docs_");
			
			if(archdocs==null){
				archdocs = ma.buscarArchivo( nuevaRuta, "repo");
				if(archdocs==null){
					esRepo = false;
				}else{
					esRepo = true;
				}
			}else{
				esDocs = true;
			}
			if(esRepo){
				FuncionesZip zip = new FuncionesZip();
				// Destination drops "repo_" and ".zip", so "repo_ABC.zip" is extracted into
				// REPOSITORIO + "ABC".
				if(origenArchivo==2){ //RUTA AWS
				if (Constantes.BITACORA) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO, "extrae -> "+nuevaRuta+File.separator+archdocs +" en -> "+REPOSITORIO+archdocs.replace("repo_","").replace(".zip", ""));					
				}
				zip.unZipRepo(nuevaRuta+File.separator+archdocs,
						REPOSITORIO+archdocs.replace("repo_","").replace(".zip", ""));	
				
				}else{
					
					// Rebuilds the same extraction folder as nuevaRuta from the backup name; a
					// name without ".zip" makes indexOf return -1 and substring throw.
					String rutaBase =  CARPETARESPALDOS  + nombreRespaldo.substring(0, nombreRespaldo.indexOf(".zip")) + "_" + 
			                   File.separator  + archdocs;
					rutaBase = rutaBase.replaceAll("\\s", "_");
					rutaBase = rutaBase.replaceAll("@", "__");
				if (Constantes.BITACORA) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.INFO, "extrae -> "+rutaBase+" en -> "+REPOSITORIO+archdocs.replace("repo_","").replace(".zip", ""));					
				}
				zip.unZipRepo(rutaBase,
						REPOSITORIO+archdocs.replace("repo_","").replace(".zip", ""));	
				 
					
				}
			}
			if((!esRepo)&&(!esDocs)){
				if (Constantes.BITACORA) {
					LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.WARNING, "El archivo de respaldo, no contiene un archivo zip de documentos o de repositorio.");					
				}
			}
			
			
			//Borra archivos temporales
			eliminarTemporales(nombreRespaldo, origenArchivo);
			
		}catch(ArrayIndexOutOfBoundsException out){
			return ERROR + "El número de parámetros de la petición es incorrecto";
		}catch (Exception e) {
			e.printStackTrace();
			eliminarTemporales(nombreRespaldo, origenArchivo);
			if(origenArchivo==2){
				ManejoArchivos ma = new ManejoArchivos();
				ma.eliminarDirectorio(nuevaRuta);
				
				String[] rutaDescarga = respaldo.getRuta().split("\\/");
				File file = new File(rutaDescarga[0]+File.separator+ rutaDescarga[1]+File.separator+ rutaDescarga[2]) ;
				
				if(file.exists()){
					ma.eliminarDirectorio(file.getAbsolutePath());
				}
			}
			return ERROR + e.getMessage() + " " + e.getStackTrace();
		}finally{
			// Runs after every exit from the try, including the early "in use" and rename-failure
			// returns.
			if(origenArchivo==2){
				System.out.println("+++Borrar temporales+++");
				ManejoArchivos ma = new ManejoArchivos();
				ma.eliminarDirectorio(nuevaRuta);
				String[] rutaDescarga = respaldo.getRuta().split("\\/");
				File file = new File(rutaDescarga[0]+File.separator+ rutaDescarga[1]+File.separator+ rutaDescarga[2]) ;
				if(file.exists()){
					ma.eliminarDirectorio(file.getAbsolutePath());
				}
			}
		}
		// Reached only on success, after finally has already run the same S3 cleanup.
		if(origenArchivo==2){
			System.out.println("+++Borrar temporales+++");
			ManejoArchivos ma = new ManejoArchivos();
			ma.eliminarDirectorio(nuevaRuta);
			String[] rutaDescarga = respaldo.getRuta().split("\\/");
			File file = new File(rutaDescarga[0]+File.separator+ rutaDescarga[1]+File.separator+ rutaDescarga[2]) ;
			if(file.exists()){
				ma.eliminarDirectorio(file.getAbsolutePath());
			}
		}
		// Reply is "1|<database>|<version>"; the version stays null when no restore ran, such as a
		// new database with a tipoBase other than 0 or 1.
		return "1|" + baseRestaurar+"|"+versionBaseRestaurada;
	}
	
	/**
	 * Fields 0 to 3 are the connection, 4 the system, 5 an RFC and 6 the Firebird version; with
	 * exactly five fields campos[5] throws and the catch answers with the missing-parameters
	 * message.
	 */
	public String restaurarEmpresa(ESSocket contextoDB, String cadenaRecibida) {
		
		String[] campos = cadenaRecibida.split("\\|");
		int numeroDatos = campos.length;
		
		DatosConexionDB conexionBDOriginal = new DatosConexionDB();
		// The upload name is made unique by the current time in milliseconds.
		String nombreRespaldo = "resp" + (new Date().getTime()) + ".fdb";
		String sistema = "";
		String rfc = "";
		String nuevaBase = "";
		String versionFb = "";
		String archivo="";
		String ruta="";

		try {
			if (numeroDatos > 4) {
				conexionBDOriginal.setUsuario(campos[0]);
				conexionBDOriginal.setPasswd(campos[1]);
				conexionBDOriginal.setHost(campos[2]);
				conexionBDOriginal.setPuerto(campos[3]);
				sistema = campos[4];
				rfc = campos[5];
				versionFb = campos[6];
				archivo = "";
				ruta = "Respaldos";
				
			} else {
				return ERROR + "La cadena enviada es incorrecta";
			}
		} catch (ArrayIndexOutOfBoundsException out) {
			return ERROR + "La cadena enviada es incorrecta o faltan parámetros";
		}

		try {
			// RECIBIR EL ZIP

			String archivoResp = ruta + File.separator + nombreRespaldo;
			ManejoArchivos.creaDir(ruta); // como en restaurarBasico: la carpeta "Respaldos" puede no existir aún
			System.out.println("Comienza a recibir archivo");
			new ManejoArchivos().recibirZip(contextoDB,archivoResp);
			System.out.println("llegó archivo");
			// "CF2" gives the prefix "CF2_<rfc>" and "C2K" gives "C2K_EMPRESAS"; any other system
			// leaves the prefix empty.
			if (sistema.equals("CF2")) {
				archivo = sistema + "_" + rfc;			
			}
			if (sistema.equals("C2K")) {
				archivo = sistema + "_EMPRESAS";
			}
			
			nuevaBase = CreaNombre.crearConsecutivo(archivo, versionFb);
			
			File archivo1 = new File(archivoResp);

			// The rename result is not checked; the ownership change afterwards throws if chown
			// prints anything.
			archivo1.renameTo(new File(
					ArchivoProperties.getRutaDatos() + File.separator + nuevaBase + ".FDB"));
			cambiarPropietarioLinux(ArchivoProperties.getRutaDatos() + File.separator + nuevaBase + ".FDB");
			
			escribeAlias(nuevaBase, versionFb);
			conexionBDOriginal.setBase(nuevaBase);
			
			Consultas consulta=null;
			try{
				consulta = new Consultas(conexionBDOriginal);
			
				consulta.abrirConexion();
				
				// A CF2 database must contain POL metadata; otherwise the same handler as a failed
				// connection drops the new database and replies with the error.
				if(sistema.equals("CF2")){
					List<Campo> lista = consulta.regresaMetadatos("POL");
					if((lista==null)||(lista.size()<=0)){
						System.out.println("No es BD de contabilidad");
						throw new ExceptionDB(100, "SolicitudRestaurar", "restaurarEmpresa",
								"No es una base de datos valida", null); 
					}
				}
			}catch(ExceptionDB ex){
				if(consulta!=null){
					consulta.cierraConsulta();
				}
				try {
					if(!nuevaBase.equals("")){
						new FuncionesBaseDatos().eliminaBaseDatos(conexionBDOriginal);
					}
				} catch (ExceptionDB db) {

				}
				return ERROR + ex.getMessage();
			}finally{
				if(consulta!=null){
					consulta.cierraConsulta();
				}
			}

			return "1|" +nuevaBase;

		} catch (Exception e) {
			return ERROR + e.getMessage();
		}
	}
	
	/**
	 * Restores the backup into the origin connection, ignoring restore errors, then copies origin
	 * to destination with Replicador; a replication failure is only logged, and only when critical
	 * logging is enabled.
	 */
	private void replicar(DatosConexionDB conexionOrigen,DatosConexionDB conexionDestino, String archivoRespaldo){
		try {
			new FuncionesBaseDatos().restoreBackup(archivoRespaldo, conexionOrigen);
		} catch (C2kServerException e) {
		
		}
		
		try{
			System.out.println(conexionOrigen.getBase()+"--"+conexionDestino.getBase());
			new Replicador().replicar(conexionOrigen, conexionDestino);
		}catch(Exception e){
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarInfo(SolicitudRestaurar.class, TipoLog.ERROR,
						"No se pudo replicar las base de datos> " + conexionDestino.getBase());
			}
			
		}
		
	}
	
	/**
	 * Both paths are canonicalised, resolving ".." and links, and Path.startsWith compares whole
	 * components, so "Respaldos2" is not inside "Respaldos". An IOException counts as outside.
	 */
	private boolean estaDentroDeCarpeta(String carpeta, String nombre) {
		try {
			File base = new File(carpeta).getCanonicalFile();
			File destino = new File(base, nombre).getCanonicalFile();
			return destino.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns restoreBackup's reply unchanged; callers read its second pipe field as the version.
	 */
	private String restaurar(DatosConexionDB baseRestaurar, String archivoRespaldo)throws C2kServerException {
		return new FuncionesBaseDatos().restoreBackup(archivoRespaldo, baseRestaurar);
	}
	
	
	/**
	 * Writes a line such as "C2K_EMPRESAS_004 = <rutaDatos>/C2K_EMPRESAS_004.FDB" for the given
	 * Firebird version.
	 */
	private void escribeAlias(String base, String versionFB) throws C2kServerException{
		String alias= base + " = " + ArchivoProperties.getRutaDatos()+File.separator+base+".FDB";
		new AliasFB().agregaAlias(alias, versionFB);
	}
	
	/**
	 * Refuses with code 59 when the target .FDB already exists, then restores and registers the
	 * alias under the version the restore reports rather than the one requested.
	 */
	private String generaBaseCero(String nombreBD, 
			DatosConexionDB conexionBD0,
			String nombreRespaldo) throws C2kServerException{
		
		File arch = new File(PATHDATOS
				+ nombreBD + ".FDB");
		
		if (arch.exists()) {
			throw new C2kServerException(
					59,
					"SolicitudRestaurar", "generaBaseCero", null,
					"Ya existe una base con el mismo alias. Verifique "
							+ nombreBD);
		}

		

		DatosConexionDB conexionbd2 = new DatosConexionDB(conexionBD0.getHost(), conexionBD0.getPuerto(), nombreBD, 
				conexionBD0.getUsuario(), conexionBD0.getPasswd());
		conexionbd2.setVersionFb(conexionBD0.getVersionFb());
		String versionFb = restaurar(conexionbd2, nombreRespaldo).split("\\|")[1];
		escribeAlias(nombreBD, versionFb);
		return versionFb;

	}

	/**
	 * Same as generaBaseCero but without the existence check before restoring.
	 */
	private String generaBaseDos(String nombreBD, DatosConexionDB conexionBD0, String nombreRespaldo) throws C2kServerException {
		DatosConexionDB conexionbd2 = new DatosConexionDB(conexionBD0.getHost(), conexionBD0.getPuerto(), nombreBD,
				conexionBD0.getUsuario(), conexionBD0.getPasswd());
		conexionbd2.setVersionFb(conexionBD0.getVersionFb());
		
		String versionFb = restaurar(conexionbd2, nombreRespaldo).split("\\|")[1];
		escribeAlias(nombreBD, versionFb);

		return versionFb;
		
	}
	
	/**
	 * Always removes the extraction folder Respaldos/<name with ".zip" replaced by "_">; for S3 it
	 * also removes Respaldos/<name>.
	 */
	private void eliminarTemporales(String nombreRespaldo, int recibeArchivo){
		ManejoArchivos ma = new ManejoArchivos();
		ma.eliminarDirectorio(CARPETARESPALDOS+nombreRespaldo.replace(".zip", "_"));
		if(recibeArchivo==2){
			ma.eliminarDirectorio(CARPETARESPALDOS+nombreRespaldo);
		}
	}
			
	/**
	 * Restores baseCeroRespaldo into BASERESTAURA and changes the caller's connection object to
	 * point there.
	 */
	private void registraBaseUno(DatosConexionDB conexionDBRes) throws C2kServerException {
		conexionDBRes.setBase("BASERESTAURA");
		restaurar(conexionDBRes, baseCeroRespaldo);
	}

	/**
	 * Same steps as registraBaseUno.
	 */
	private void registraBaseDos(DatosConexionDB conexionDBRes) throws C2kServerException {
		conexionDBRes.setBase("BASERESTAURA");
		restaurar(conexionDBRes, baseCeroRespaldo);
	}
	
	/**
	 * The os.name test here is case-sensitive, unlike registrarBase. chown prints nothing on
	 * success, so any console output is treated as failure and raised with code 142.
	 */
	public void cambiarPropietarioLinux(String archivo) throws C2kServerException {
		String so = System.getProperty("os.name");
		System.out.println(so + " " + System.getProperty("os.arch") + " " + System.getProperty("os.version"));
		if (so.contains("Linux")) {
			String comando = "chown -R firebird:firebird " + archivo;
			System.out.println("--"+comando+"--");

			List<String> res = Herramientas.ejecutarConsolaLista(comando);
			if (res != null && res.size() > 0) {
				throw new C2kServerException(
						142,
						"SolicitudRestaurar", "cambiarPropietarioLinux",
						null,
						"No se pudieron cambiar los derechos del archivo. Verifique");
			}

		}

	}
	
	/**
	 * Needs respaldo already filled by restaurarBasico. The local file lives under the working
	 * directory at CARP_<root>/<ruta>/<name>, where root comes from the computer name.
	 */
	public String recibirRespaldoS3() throws  C2kServerException {
		 ServicioCifrado clienteRaiz = new ServicioCifrado();
		String root = null;
		try {
			// If this throws, root stays null and the folder is named "CARP_null".
			root = clienteRaiz.procesarCifrado(respaldo.getNombreEquipo(), false);
		} catch (ExceptionPocoEsperada e1) {
			e1.printStackTrace();
		}
		
		String nombreRespaldo = ("CARP_"+root +"/"+respaldo.getRuta()+"/"+respaldo.getNombreRespaldo()).replaceAll("\\s", "_");
		nombreRespaldo = nombreRespaldo.replaceAll("@", "__");
		
		System.out.println("Nombre Respaldo: "+nombreRespaldo);

		String path = System.getProperty("user.dir");
		File dir = new File(path + File.separator + nombreRespaldo).getParentFile(); // la carpeta sin espacios donde descargarObjetoS3 escribe
		// Mutates the shared respaldo, so descomprimir4 and the cleanup code in restaurarBasico
		// see the CARP_ prefix.
		respaldo.setRuta("CARP_" + root+"/"+respaldo.getRuta());

		ManejoArchivos.creaDir(dir.getAbsolutePath());
		System.out.println("Se creó el directorio: " + dir);
		

		File fich = new File(System.getProperty("user.dir")+File.separator+nombreRespaldo);
		System.out.println("pathfich->"+fich.getPath());
		// An existing local file skips the download whatever its size; the size comparison only
		// prints a message.
		if (fich.exists() && fich.isFile()) {
			if (fich.length() == respaldo.getTamanioArchivo()) {
				System.out.println("ok ya existe el archivo en el servidor");				
			}
		} else {

			try {	
			    System.out.println("tamanioArchivo->"+respaldo.getTamanioArchivo());

				ManejoArchivosS3.descargarObjetoS3(respaldo, respaldo.getRuta() + "/" + respaldo.getNombreRespaldo()); // la clave tal cual; el archivo local queda sin espacios
				
			} catch (C2kServerException e) {		
				// Download failures are rewrapped with code 302 so restaurarBasico's general catch
				// returns this message.
				throw new C2kServerException(
						302,
						"SolicitudRespaldos2k", "recibirRespaldoS3",
						e,
						"Ocurrió un error al recibir el archivo zip ");
			}
		}

		// The download is registered on both paths, including when the file was already on disk.
		ClienteWsRespaldos.registraDescarga(respaldo);
		return nombreRespaldo;
}
}
