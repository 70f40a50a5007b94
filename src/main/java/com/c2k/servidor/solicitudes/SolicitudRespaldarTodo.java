package com.c2k.servidor.solicitudes;

import a.ServicioCifrado;

import com.amazonaws.SdkClientException;
import com.c2k.archivos.ArchivoBasico;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.FuncionesZip;
import com.c2k.archivos.FuncionesZip4j;
import com.c2k.archivos.GrupoZip;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.bitacoraLog.BitacoraPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.FuncionesBaseDatos;
import com.c2k.creacionBD.ManagerBDExclusiva;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CadenaRecibidaException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.excepciones.RespaldoException;
import com.c2k.excepciones.RespaldoXmlException;
import com.c2k.exceptiones.ExceptionPocoEsperada;
import com.c2k.herramientas.Herramientas;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.respaldos.DatosRespaldoAmazon;
import com.c2k.respaldos.DatosRespaldoAutomatico;
import com.c2k.respaldos.procesos.PrincipalRespaldos;
import com.c2k.respaldos.procesos.UtilidadesRespaldos;
import com.c2k.respaldos.s3.ConnectS3;
import com.c2k.respaldos.s3.DataIAM;
import com.c2k.respaldos.s3.DataManager;
import com.c2k.servidor.ESSocket;
import com.c2k.test.CreadDir;
import com.c2k.utilidades.DataRespaldos;
import com.c2k.ws.respaldos.consumo.ClienteWsRespaldos;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SolicitudRespaldarTodo {

	/**
	 * First request field; the entry methods compare it with "L" (file the zip in a local folder),
	 * "E" (send it back over the socket, respaldar only) and "I" (upload to S3), and any other
	 * value gets a "0|" reply.
	 */
	private String tipoRespaldo;
	/**
	 * Second request field. For "L" it is the destination folder, replaced by Respaldos2k when
	 * blank; for "I" it holds ';'-separated cloud account fields, of which indices 0 to 7 are
	 * read.
	 */
	private String ubicacionRespaldo;
	/**
	 * Error messages of companies whose backup failed. respaldarVariasEmpresas, respaldarExterno
	 * and the "I" branches create a fresh list before filling it, and the callers join the entries
	 * with "||" into the reply.
	 */
	private List<String> listaEmpresasnoSepudo;
	String nombreBDDos;
	/**
	 * Created at the start of respaldar and respaldarDD. prepararZip and respaldarVariasEmpresas
	 * use it to turn pswZip into the zip password, so one of those entry methods must have run on
	 * this instance first.
	 */
	ServicioCifrado cifrado;
	DatosConexionDB bdRespaldar;

	DatosConexionDB conexionBD0;
	DatosConexionDB conexionBD1;
	DatosConexionDB conexionBD2;
	
	
	/**
	 * Socket of the current request, stored by the entry methods because respaldarExterno takes no
	 * socket parameter and sends the finished zip through this field.
	 */
	ESSocket contextoDB;
	/**
	 * Failure prefix of every plain-text reply; the message follows it, e.g. "0|La cadena enviada
	 * es incorrecta".
	 */
	private String ERROR = "0|";
	/**
	 * Temporary working folder. Being static, one value is shared by all instances and threads:
	 * respaldarDD and respaldaRestauraBD set it to Respaldos/temporal, respaldar to
	 * Constantes.TEMPORAL and prepararZipAmazon back to Respaldos/temporal, so prepararZip reads
	 * whichever was assigned last.
	 */
	private static String carpetaTemp;
	/**
	 * Relative folder used for "L" backups when the request gives no location.
	 */
	private static String CARPETARESPALDOS = "Respaldos2k";
	/**
	 * Matched against the names of the unzipped legacy package to tell the XML entry apart from
	 * the documents zip.
	 */
	private static String xmlINFOBDAPL = "INFOBDAPL";
	private static String separator = File.separator ;

	/**
	 * Backup request that also carries a repository zip for the client's rfc. Fields read: 0 type,
	 * 1 location, 2 size of the incoming zip, 7 and 8 aliases, 9 and 10 backup data, 11 backup
	 * name, 12 system folder, 13 "1" to get a copy back, 14 rfc, 15 XML size, and 17 and 18
	 * (encrypted zip password and version), the last two only when there are exactly 19 fields.
	 * "L" replies "1|host:path|users0|users1|repoFileCount"; "I" replies with the S3 result or an
	 * XML error string.
	 */
	public String respaldarDD(ESSocket contextoDB, String cadenaSolicitud, CadenaSolicitud cadSol) {

		GrupoZip grupozip = null;
		String nombreZip = null;
		String rutaZipDocs = null;
		Long sizeL = null;
		String nombreRespaldo = null;
		Boolean solicitaRespaldo = null;
		String rfc = "";
		String resp = "";
		String path = "";
		boolean banError = false;
		// Two counters handed to the group-backup calls and reported as the third and fourth reply
		// fields.
		int usuariosConectados[] = new int[2];

		try {

			// Trimmed once here; the later prefix-stripping substring relies on the header fields
			// being re-joined exactly as they appear in this trimmed string.
			cadenaSolicitud = cadenaSolicitud.trim();
			String[] parametrosRespaldo = cadenaSolicitud.split("\\|");
			// Relative to the working directory, so it is the same folder the finally block later
			// empties through user.dir.
			carpetaTemp = "Respaldos" + separator + "temporal";
			this.contextoDB = contextoDB;

			System.out.println(cadenaSolicitud.replace("DB_PASSWORD", ""));

			ManejoArchivos.creaDir(carpetaTemp);
			cifrado = new ServicioCifrado();
			String pswZip = null;
			String versionFb=null;

			// With exactly 19 fields the zip password comes from field 17: it is decrypted with
			// flag false and split on '.', and if there are at least two parts the second is
			// processed again with flag true, otherwise the password is "". With any other count
			// pswZip stays null, and prepararZip treats null like "" and writes the zip without a
			// password.
			if (parametrosRespaldo.length == 19) {
				pswZip = (cifrado.procesarCifrado(parametrosRespaldo[17], false).split("\\.").length > 1)
						? cifrado.procesarCifrado(cifrado.procesarCifrado(parametrosRespaldo[17], false).split("\\.")[1], true) : "";
			  versionFb =parametrosRespaldo[18] ;
			}

			tipoRespaldo = parametrosRespaldo[0];
			ubicacionRespaldo = parametrosRespaldo[1];
			String sistema = parametrosRespaldo[12];
			// Only the exact text "1" after trimming asks for a copy; "01" or "si" do not.
			solicitaRespaldo = parametrosRespaldo[13].trim().equals("1") ? true : false;
			 rfc =parametrosRespaldo[14];
			
			// Makes sure the repository folder for this rfc exists before obtenerZipRepositorioDD
			// is called with the same rfc.
			ManejoArchivos.creaDir(ArchivoProperties.getRepo()+SolicitudRespaldarTodo.separator+rfc);

			String hora = Herramientas.getDateTime();

			// Field 11 plus the timestamp, e.g. "Nomina" becomes "Nomina_<hora>.zip"; the bare
			// field 11 also names the destination folder, which is why it is validated next.
			nombreRespaldo = parametrosRespaldo[11] + "_" + hora + ".zip";
			String nombreRespaldoCarp = parametrosRespaldo[11];
			System.out.println(nombreRespaldoCarp);

			// Any of ~"#%&*:<>?/\{|} anywhere in the name rejects it with code 170; e.g. "Nomina
			// A" passes and "Nomina/A" is rejected.
			if (!validarNombreRespaldo(nombreRespaldoCarp)) {

				throw new C2kServerException(170, "SolicitudRespaldarTodo", "respaldar", null,
						"El nombre del respaldo no puede tener los caracteres: ~\"#%&*:<>?/\\{|}.");

			}

			// A non-numeric size throws NumberFormatException, which the generic catch turns into
			// "0|" plus its message.
			long sizeZipCliente = Long.parseLong(parametrosRespaldo[2]);
			// The millisecond timestamp makes names differ between requests received in different
			// milliseconds within the shared temp folder.
			nombreZip = "docsenviado" + new Date().getTime() + ".zip";
			rutaZipDocs = carpetaTemp + SolicitudRespaldarTodo.separator + nombreZip;

			// Current client protocol, chosen when field 15 exists and is a positive XML size. The
			// order is a handshake the client follows: receive the zip, write "cerrar", read lines
			// until one contains "xml" or the stream ends, write "ok", then receive field-15 bytes
			// as INFOBDAPL.XML in carpetaTemp, where prepararZip later looks for it.
			if (parametrosRespaldo.length >= 16 && Integer.parseInt(parametrosRespaldo[15]) > 0) {
				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.INFO,
							"Su sistema de respaldos se encuentra actualizado");

				ManejoArchivos ma = new ManejoArchivos();
				ma.recibirZipBuffer2(contextoDB, rutaZipDocs, sizeZipCliente);
				contextoDB.getBos().write(("cerrar" + '\n').getBytes());
				contextoDB.getBos().flush();

				System.out.println(parametrosRespaldo[15]);
				System.out.println("nuevo metodo");
				String res = contextoDB.getBr().readLine();
				System.out.println("recibí: " + res);
				while (res != null) {
					if (res.contains("xml")) {
						System.out.println("xml ok");
						break;
					}
					res = contextoDB.getBr().readLine();
				}
				contextoDB.getBos().write(("ok" + '\n').getBytes());
				contextoDB.getBos().flush();
				System.out.println("***");
				String nombreXML = "INFOBDAPL.XML";
				String rutaXML = carpetaTemp + separator + nombreXML;
				new ManejoArchivos().recibirArchivo(contextoDB, rutaXML, Integer.parseInt(parametrosRespaldo[15]));
			} else {

				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.WARNING, 
							"La petición de respaldo proviene de un sistema desactualizado");

				new ManejoArchivos().recibirArchivo(contextoDB, rutaZipDocs, sizeZipCliente);
				FuncionesZip funcionesZip = new FuncionesZip();
				List<String> archivosdocs = funcionesZip.unZip(rutaZipDocs, carpetaTemp + separator);
				String arch0 = archivosdocs.get(0);
				rutaZipDocs = arch0.toUpperCase().contains(xmlINFOBDAPL) ? carpetaTemp + separator + archivosdocs.get(1)
						: carpetaTemp + separator + archivosdocs.get(0);
				System.out.println("ruta zip documentos: " + rutaZipDocs);
			}

			// Number of repository files, returned as the fifth field of the "L" reply and passed
			// to the S3 upload for "I".
			int totalFilesRepo = UtilidadesRespaldos.obtenerZipRepositorioDD(rfc);

			 // The name contains "repo", which makes prepararZip and prepararZipAmazon keep the
			 // file's own name instead of renaming it to docs_<group name>.
			 String rutaZipRepo = carpetaTemp +SolicitudRespaldarTodo.separator
						+ "repo_"+ rfc+".zip";
			

			if (tipoRespaldo.equals("L")) {

				// Drops the first three header fields by the length of their re-joined text, e.g.
				// "L|dir|2048|A|B" leaves "A|B", which prepararZip receives as the company
				// parameters.
				String subcadsolicitud = cadenaSolicitud
						.substring((tipoRespaldo + "|" + ubicacionRespaldo + "|" + parametrosRespaldo[2] + "|")
								.length());

				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.INFO,
							"subcadsolicitud " + subcadsolicitud.replace("DB_PASSWORD", ""));

				if (ubicacionRespaldo.trim().isEmpty()) {
					ubicacionRespaldo = CARPETARESPALDOS;
					ManejoArchivos.creaDir(CARPETARESPALDOS);
				}

				// Here the repository zip, not the received documents zip, is packed together with
				// the group zip and the XML into carpetaTemp/temp_<group name>.
				grupozip = prepararZip(rutaZipRepo, carpetaTemp,subcadsolicitud, usuariosConectados, pswZip);

				/* Origen */
				File archivo0 = new File(carpetaTemp + SolicitudRespaldarTodo.separator + "temp_" + grupozip.getNombreArchivoZip());

				// The temp_ zip only exists if prepararZip reached its compression step, so its
				// absence is reported as a failed backup.
				if (archivo0.exists()) {
					DatosRespaldo datosresp = new DatosRespaldo();
					datosresp.setDatosRespaldo("", "", "", "", "", "", parametrosRespaldo[9], parametrosRespaldo[10], "",
							parametrosRespaldo[7], parametrosRespaldo[8], "");
					// Destination is location/system/name; generarCarpetasLocal writes cadenaInfo
					// into name.info only when it creates the folder, so an existing folder keeps
					// its first .info.
					path = generarCarpetasLocal(ubicacionRespaldo + separator + sistema, datosresp.cadenaInfo(),
							nombreRespaldoCarp);

					System.out.println(">>" + path);
					// renameTo reports failure by returning false rather than throwing, e.g. when
					// the target is on another file system or not writable, so its result is
					// checked.
					if (!archivo0.renameTo(new File(path + separator + nombreRespaldo))) {
						throw new C2kServerException(400, "SolicitudRespaldarTodo", "respaldarDD",
								null, "Hubo un error al crear el archivo en la ubicación: " + path);
					}

					// Same text as nombreRespaldo, built from the same field and the same hora, so
					// it names the file just moved.
					String nombreZipFinal = nombreRespaldoCarp + "_" + hora + ".zip";

					if (solicitaRespaldo) {
						System.out.println("Cliente solicitó copia del respaldo");

						File file = new File(path + separator + nombreZipFinal);
						sizeL = file.length();

						System.out.println("rutafinalrespaldo: " + path + separator + nombreZipFinal);
						System.out.println("tamaño envío: " + sizeL);
						System.out.println("enviar a cliente el archivo: " + nombreZipFinal);
						String res = new ManejoArchivos().enviaRespaldoPaginado(file.getAbsolutePath(), sizeL,
								contextoDB, nombreZipFinal);

						// Any answer other than "OK" returns before the clean-up below; the
						// finally block still empties the temp folder.
						if (!res.equals("OK"))
							return ERROR + "Error en envío de respaldo";
					}

					String hostIp = "";
					InetAddress addr = InetAddress.getLocalHost();
					String hostname = addr.getHostName();

					// Reply prefix "serverHostName[clientHost]:", e.g. "srv[cliente]:".
					hostIp = hostname + "[" + cadSol.getHost() + "]:";

					// The location is appended to user.dir, so the reported path assumes a
					// location relative to the working directory.
					resp = hostIp + System.getProperty("user.dir") + separator + path
							+ separator + nombreZipFinal;

					// Removes the temp_ zip (normally already moved), the group zip, the name the
					// documents zip was received under and the documents path.
					new ManejoArchivos().eliminarArchivoAbsoluta(
							carpetaTemp + SolicitudRespaldarTodo.separator + "temp_" + grupozip.getNombreArchivoZip());

					new ManejoArchivos().eliminarArchivoAbsoluta(
							carpetaTemp + SolicitudRespaldarTodo.separator + grupozip.getNombreArchivoZip());
					new ManejoArchivos().eliminarArchivoAbsoluta(carpetaTemp + SolicitudRespaldarTodo.separator + nombreZip);
					new ManejoArchivos().eliminarArchivoAbsoluta(rutaZipDocs);

					// Success reply, e.g.
					// "1|srv[cliente]:/app/Respaldos2k/Sys/Nomina/Nomina_<hora>.zip|1|0|12".
					return "1|" + resp + "|" + usuariosConectados[0] + "|" + usuariosConectados[1] + "|" + totalFilesRepo;
					
				} else {
					throw new C2kServerException(400, "SolicitudRespaldarTodo", "respaldarDD", null,
							"Hubo un error al crear el respaldo ");
				}
			} else if (tipoRespaldo.equals("I")) {

				ubicacionRespaldo = parametrosRespaldo[1];
				// Account data by position: 0 user, 1 password, 2 contract, 3 MAC, 4 host, 5
				// system, 6 ejercicio, 7 backup date. Five to seven parts pass the check below but
				// fail at index 5 to 7 with ArrayIndexOutOfBoundsException, which the outer catch
				// answers.
				String[] parametrosAmazon = ubicacionRespaldo.split(";");
				DatosRespaldoAmazon dataRespAmz = new DatosRespaldoAmazon();
				RespaldoXmlException error = new RespaldoXmlException();

				// split drops trailing empty strings, so only a value made solely of ';' (e.g.
				// ";;") yields zero parts; an empty string yields one part and takes the error
				// path of the five-part check.
				if (parametrosAmazon.length > 0) {
					if (parametrosAmazon.length > 4) {
						dataRespAmz.setUsuarioRespaldoNube(parametrosAmazon[0]);
						dataRespAmz.setContrasenaRespaldoNube(parametrosAmazon[1]);
						dataRespAmz.setContrato(parametrosAmazon[2]);
						dataRespAmz.setMac(parametrosAmazon[3]);
						dataRespAmz.setHost(parametrosAmazon[4]);
						
						sistema= parametrosAmazon[5];
						dataRespAmz.setEjercicio(parametrosAmazon[6]);
						dataRespAmz.setFechaRespaldo(parametrosAmazon[7]);
					} else {
						if (Constantes.BITACORA_CRITICA)
							LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
									LoggerPrincipal.TipoLog.ERROR, 
									"La cadena enviada es incorrecta");

						String string = error.getError("11", "La cadena enviada es incorrecta");
						return string;
					}
				} else {
					String string = error.getError("11", "La cadena enviada es incorrecta").replace("\n", "")
							.replace("\r", "");
					return string;
				}

				// ubicacionRespaldo still equals field 1 here, so the same prefix length as in the
				// "L" branch is removed.
				String subcadsolicitud = cadenaSolicitud
						.substring((tipoRespaldo + "|" + ubicacionRespaldo + "|" + parametrosRespaldo[2] + "|")
								.length());

				System.out.println(subcadsolicitud);
				listaEmpresasnoSepudo = new ArrayList<>();
				ManejoArchivos manejoArchivos = new ManejoArchivos();
				GrupoZip zipAmazon =new GrupoZip(carpetaTemp);
				// First six of the fourteen positional fields that subirArchivo maps by name
				// (usuario, contrasenia, host, mac, nombreEquipo, sistema), so the contract lands
				// in nombreEquipo; the assignment after the upload copy appends the other eight.
				String solicitudamazon =dataRespAmz.getUsuarioRespaldoNube() + "|"
						+ dataRespAmz.getContrasenaRespaldoNube() + "|" + dataRespAmz.getHost() + "|"
						+ dataRespAmz.getMac() + "|" + dataRespAmz.getContrato()
						+ "|"+ sistema +"|";

				System.out.println(">> solicitud amazon");

				
				grupozip =new GrupoZip(carpetaTemp);
				
				System.out.println("Ubicación del respaldo: " + carpetaTemp);

				/*************
				 * PARA GZIP PASO 1, '|'.join(param[0:9])
				*************/

				String[] param = subcadsolicitud.split("\\|");

				// Only the first nine company fields are kept and versionFb is appended as a
				// tenth, e.g. "a|b|c|d|e|f|g|h|i|" plus the version; fewer than nine fields throw
				// ArrayIndexOutOfBoundsException.
				String parametrosEmpresa = "";
				for (int i = 0; i < 9; i++) {
					parametrosEmpresa += param[i] + "|";
				}
				
				parametrosEmpresa += versionFb;

				// Builds the group zip in carpetaTemp that prepararZipAmazon packs next.
				grupozip.generarBkGrupoSinRestriccion(parametrosEmpresa, usuariosConectados);

				// DESPUES PASO 2, NOMTRE ZIP TEMP Y SEPARAR DE DOCS Y REPOSITORIOS

				zipAmazon = prepararZipAmazon( rutaZipRepo, carpetaTemp,grupozip, pswZip);
				// The name returned by prepararZipAmazon already starts with a separator, so none
				// is added between folder and name.
				String nombreZipFinal = zipAmazon.getRutaGuardar() + zipAmazon.getNombreArchivoZip();

				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.INFO,
							"nombreZipFinal -> " + nombreZipFinal);

				if (solicitaRespaldo) {
					
					System.out.println("Cliente solicitó copia respaldo");

					path = zipAmazon.getRutaGuardar();
					File file = new File(nombreZipFinal);
					sizeL = file.length();
					System.out.println("rutafinalrespaldo: " + nombreZipFinal);
					System.out.println("tamaño envío: " + sizeL);
					System.out.println("enviar a cliente el archivo: " + nombreZipFinal);
					// The client is told the name nombreRespaldo, not the temp_ name used on disk.
					new ManejoArchivos().enviaRespaldoPaginado(nombreZipFinal, sizeL, contextoDB, nombreRespaldo);
				}

				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO,"Up Amazon");
	
				// Completes the fourteen positional fields: backup name, company, reference,
				// ejercicio, aliases from fields 7 and 8, type "M" and backup date.
				solicitudamazon += nombreRespaldo + "|" + grupozip.getNombreEmpresa() + "|"
						+ grupozip.getReferencia() + "|" + dataRespAmz.getEjercicio() + "|"
						+ parametrosRespaldo[7] + "|" + parametrosRespaldo[8] + "|" + "M" + "|"
						+ dataRespAmz.getFechaRespaldo();

				System.out.println(">> subiendo archivo...");
				System.out.println("id encriptado -> " + dataRespAmz.getContrato());

				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO,"IAM");

				DataIAM dataIam = null;
				try {
					// Fetches the upload credentials for the account; ExceptionPocoEsperada
					// becomes an XML error carrying its own code and text, after the temp folder
					// is emptied.
					dataIam = DataManager.getDataIAM(dataRespAmz);
					if (Constantes.BITACORA)
						LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO,"Retorné de IAM");

				} catch (ExceptionPocoEsperada e) {
					if (Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarTraza(SolicitudCrearEmp.class,
								LoggerPrincipal.TipoLog.ERROR, "La cadena enviada es incorrecta", e);

					String string = error.getError(e.getClvError() + "",e.getInfoError().replace("\n", "").replace("\r", ""));
					File dirTemp = new File(
							System.getProperty("user.dir") + separator + "Respaldos"+ separator + "temporal");

					if (dirTemp.list().length != 0) {
						System.out.println("Eliminando Temporales...");
						new ManejoArchivos().eliminaContenidoDirectorio(
								System.getProperty("user.dir") + separator + "Respaldos"+ separator + "temporal");
						dirTemp.mkdirs();
					}
					return string;

				}

				// On success the group zip and the packed zip are deleted. A RespaldoException
				// only records the company's message and sets banError, while
				// CadenaRecibidaException ends the request with code 11.
				try {
					if (Constantes.TRAZA) {
						System.out.println("1.-" + dataIam.getAccessKey().getAccessKeyId());
						System.out.println("2.-****");
						System.out.println("3.-" + zipAmazon);
						System.out.println("4.-" + solicitudamazon);
						System.out.println("5.-" + dataIam);
					}
					resp = subirArchivo(zipAmazon, solicitudamazon, dataIam, usuariosConectados,totalFilesRepo);
					// ? eliminar zip grupo y zip sin cifrar
					manejoArchivos.eliminarArchivoAbsoluta(
							grupozip.getRutaGuardar() + separator + grupozip.getNombreArchivoZip());
					manejoArchivos.eliminarArchivoAbsoluta(nombreZipFinal);

				} catch (RespaldoException e) {
					if (Constantes.BITACORA_CRITICA) {
						LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
								LoggerPrincipal.TipoLog.ERROR, "RespaldoException: " + e.getMessage(), e);
					}
					listaEmpresasnoSepudo.add(e.getMessage());
					banError = true;
				} catch (CadenaRecibidaException e) {
					if (Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
								LoggerPrincipal.TipoLog.ERROR, "La cadena enviada es incorrecta", e);

					String string = error.getError("11", "La cadena enviada es incorrecta" )
							.replace("\n", "").replace("\r", "");
					File dirTemp = new File(
							System.getProperty("user.dir") + separator + "Respaldos"+ separator + "temporal");

					if (dirTemp.list().length != 0) {
						System.out.println("Eliminando Temporales...");
						new ManejoArchivos().eliminaContenidoDirectorio(
								System.getProperty("user.dir") + separator + "Respaldos" + separator + "temporal");
						dirTemp.mkdirs();
					}
					return string;

				}
				if (banError) {
					String cadenaLista = "";

				
					for (int n = 0; n < listaEmpresasnoSepudo.size(); n++) {
						cadenaLista += listaEmpresasnoSepudo.get(n) + "||";
					}
	
					// Joining example: ["A: x", "B: y"] gives "A: x||B: y||", and dropping the
					// last two characters leaves "A: x||B: y", sent under code 312.
					cadenaLista = cadenaLista.substring(0, cadenaLista.length() - 2);
					String string = error.getError("312", cadenaLista)
							.replace("\n", "").replace("\r", "");

					return string;
				}
				System.out.println("----- Terminó respaldo Amazon ----- res: \n" + resp);
				// CR and LF are removed so the reply goes out as a single line.
				return resp.replace("\n", "").replace("\r", "");
			} else {
				return ERROR + new CadenaRecibidaException("SolicitudRespaldo", "respaldardd").getMessage();

			}
		} catch (C2kServerException ex) {
			if (Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
						LoggerPrincipal.TipoLog.ERROR, "Error al respaldar", ex);
			return ERROR + ex.getMessage();
		} catch (ArrayIndexOutOfBoundsException errorIndice) {
			if (Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
						LoggerPrincipal.TipoLog.ERROR, "Error al respaldar", errorIndice);
			return ERROR + "La cadena enviada es incorrecta";
		} catch (Exception e) {
			if (Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
						LoggerPrincipal.TipoLog.ERROR, "Error al respaldar", e);
			return ERROR + e.getMessage();
		} finally {

			// The finally runs after every return above, successful ones included, so anything
			// that must survive has already been moved out of the temp folder; mkdirs makes sure
			// the folder exists again after its content is removed.
			File dirTemp = new File(System.getProperty("user.dir") + separator + "Respaldos"+ separator + "temporal");

			if (dirTemp.list().length != 0) {

				System.out.println("Eliminando Temporales...");
				new ManejoArchivos().eliminaContenidoDirectorio(System.getProperty("user.dir") + separator + "Respaldos"
						+ separator + "temporal");
				dirTemp.mkdirs();
			}
		}

	}

	/**
	 * Main backup request, able to cover several companies: segments separated by "||" each
	 * describe one company, and the first also carries the header fields. Header fields read: 0
	 * type, 1 location, 2 size of the documents zip (0 or less means none is sent), 4 a value
	 * masked in the log, 7 to 10 backup data, 11 name, 12 system, 13 copy flag, 15 XML size, 16
	 * upload type and 17 encrypted zip password. Replies follow respaldarDD, except that "L" ends
	 * in "|0" and "E" has its own replies.
	 */
	public String respaldar(ESSocket contextoDB, String cadenaSolicitud, CadenaSolicitud cadSol) {

		String resp = "";
		GrupoZip grupozip = null;
		String nombreZip = null;
		String rutaZipDocs = null;
		Long sizeL = null;
		String nombreRespaldo = null;
		boolean banError = false;
		int usuariosConectados[] = new int[2];
		String pswZip = null;
		String sistema = "";
		String path = "";

		cifrado = new ServicioCifrado();
		this.contextoDB = contextoDB;

		carpetaTemp = Constantes.TEMPORAL;
		ManejoArchivos.creaDir(carpetaTemp);

		cadenaSolicitud = cadenaSolicitud.trim();

		// e.g. "L|dir|0|...||a|b|c" gives two segments; with a single segment the whole trimmed
		// string is parsed and empresas[0] is that same string.
		String[] empresas = cadenaSolicitud.split("\\|\\|");
		String[] parametrosPeticionRespaldo = (empresas.length > 1) ? empresas[0].split("\\|")
				: cadenaSolicitud.split("\\|");

		String versionFb=null;		
		// Read before the try, so a request with fewer than five fields throws
		// ArrayIndexOutOfBoundsException to the caller instead of getting a "0|" reply.
		String pswFb=parametrosPeticionRespaldo[4];

		try {
			tipoRespaldo = parametrosPeticionRespaldo[0];

			// Same password derivation as in respaldarDD, but here any count of 18 or more fields
			// enables it.
			if (parametrosPeticionRespaldo.length >= 18) {
				pswZip = (cifrado.procesarCifrado(parametrosPeticionRespaldo[17], false).split("\\.").length > 1)
						? cifrado.procesarCifrado(cifrado.procesarCifrado(parametrosPeticionRespaldo[17], false).split("\\.")[1], true) : "";
			}

			String hora = Herramientas.getDateTime();
			nombreRespaldo = parametrosPeticionRespaldo[11] + "_" + hora + ".zip";
			String nombreRespaldoCarp = parametrosPeticionRespaldo[11];
			System.out.println("Nombre carpeta respaldo: " + nombreRespaldoCarp);

			if (!validarNombreRespaldo(nombreRespaldoCarp)) {

				throw new C2kServerException(170, "SolicitudRespaldarTodo", "respaldar", null,
						"El nombre del respaldo no puede contener los caracteres: ~\"#%&*:<>?/\\{|}.");

			}

			nombreZip = "docsenviado" + new Date().getTime() + ".zip";
			rutaZipDocs = carpetaTemp + separator + nombreZip;
			long tamanio = Long.parseLong(parametrosPeticionRespaldo[2]);

			// Without documents rutaZipDocs becomes "", which makes prepararZip and
			// prepararZipAmazon pack only the group zip and the XML.
			if (tamanio > 0) {
				// ruta y archivo que se creará en servidor que recibirá todos los documentos
				// del cliente
				if (parametrosPeticionRespaldo.length >= 16 && Integer.parseInt(parametrosPeticionRespaldo[15]) > 0) {

					if (Constantes.BITACORA)
						LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
								LoggerPrincipal.TipoLog.INFO, 
								"Su sistema de respaldos se encuentra actualizado");

					ManejoArchivos ma = new ManejoArchivos();
					ma.recibirZipBuffer2(contextoDB, rutaZipDocs, tamanio);
					contextoDB.getBos().write(("cerrar" + '\n').getBytes());
					contextoDB.getBos().flush();
					System.out.println(parametrosPeticionRespaldo[15]);
			
					String res = contextoDB.getBr().readLine();
					System.out.println("recibí str: " + res);
					while (res != null) {
						if (res.contains("xml")) {
							System.out.println("xml ok");
							break;
						}
						res = contextoDB.getBr().readLine();
					}
					contextoDB.getBos().write(("ok" + '\n').getBytes());
					contextoDB.getBos().flush();
					System.out.println("***");
					String nombreXML = "INFOBDAPL.XML";
					String rutaXML = carpetaTemp + separator + nombreXML;
					new ManejoArchivos().recibirArchivo(contextoDB, rutaXML,
							Long.parseLong(parametrosPeticionRespaldo[15]));
				} else {
					if (Constantes.BITACORA)
						LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
								LoggerPrincipal.TipoLog.WARNING, 
								"La petición de respaldo proviene de un sistema desactualizado");

					new ManejoArchivos().recibirArchivo(contextoDB, rutaZipDocs, tamanio);
					FuncionesZip funcionesZip = new FuncionesZip();
					List<String> archivosdocs = funcionesZip.unZip(rutaZipDocs, carpetaTemp + separator);
					String arch0 = archivosdocs.get(0);
					// The entry name is compared as-is here, so only an upper-case INFOBDAPL in
					// the name marks the XML entry.
					rutaZipDocs = arch0.contains(xmlINFOBDAPL) ? carpetaTemp + separator + archivosdocs.get(1)
							: carpetaTemp + separator + archivosdocs.get(0);
					System.out.println("ruta zip documentos: " + rutaZipDocs);
				}

			} else {
				rutaZipDocs = "";
			}

			if (tipoRespaldo.equals("L")) {

				ubicacionRespaldo = parametrosPeticionRespaldo[1];
				// Only the first segment carries the header; the later segments already start with
				// company fields.
				empresas[0] = empresas[0].substring(
						(tipoRespaldo + "|" + ubicacionRespaldo + "|" + parametrosPeticionRespaldo[2] + "|").length());
				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.INFO, "empresa[0] " + empresas[0].replace(pswFb, ""));
				// Si el cliente no proporcionó una ubicación
				if (ubicacionRespaldo.trim().isEmpty() || ubicacionRespaldo.length() < 1) {
					ubicacionRespaldo = CARPETARESPALDOS;
					ManejoArchivos.creaDir(CARPETARESPALDOS);
				}

				// With several companies the documents package is the file nombreZip in
				// carpetaTemp, and any company failing aborts the whole request with code 400 and
				// the joined messages, even when the others were packed.
				if (empresas.length > 1) {
					grupozip = respaldarVariasEmpresas(nombreZip, carpetaTemp, empresas, versionFb, usuariosConectados, pswZip);
					if (!listaEmpresasnoSepudo.isEmpty()) {
						throw new C2kServerException(400, "SolicitudRespaldarTodo", "respaldar", null,
								String.join("||", listaEmpresasnoSepudo));
					}
				} else {
					// A single company gets the received documents zip, which prepararZip renames
					// to docs_<group name>.
					grupozip = prepararZip(rutaZipDocs, carpetaTemp, empresas[0], usuariosConectados, pswZip);
				}

				File archivo0 = new File(carpetaTemp + separator + "temp_" + grupozip.getNombreArchivoZip());

				if (archivo0.exists()) {
					// GUARDAR AQUÍ BKP PARA RESPALDO
					DatosRespaldo datosresp = new DatosRespaldo();
					// Unlike respaldarDD, field 12 goes into the backup data, and the system part
					// of the folder is taken from datosresp.getSistema().
					datosresp.setDatosRespaldo("", "", "", "", "", parametrosPeticionRespaldo[12],
							parametrosPeticionRespaldo[9], parametrosPeticionRespaldo[10], "",
							parametrosPeticionRespaldo[7], parametrosPeticionRespaldo[8], "");

					path = generarCarpetasLocal(ubicacionRespaldo + separator + datosresp.getSistema(),
							datosresp.cadenaInfo(), nombreRespaldoCarp);
					System.out.println(">>" + path);
					if (!archivo0.renameTo(new File(path + separator + nombreRespaldo))) {
						throw new C2kServerException(400, "SolicitudRespaldarTodo", "respaldar",
								null, "Hubo un error al crear el archivo en la ubicación: " + path);
					}

					String nombreZipFinal = nombreRespaldoCarp + "_" + hora + ".zip";

					// Parsed as an integer here, so "01" also asks for a copy and a non-number
					// ends in the generic catch.
					Boolean clienteSolicitaRespaldo = Integer.parseInt(parametrosPeticionRespaldo[13].trim()) == 1 ? true
							: false;

					if (clienteSolicitaRespaldo) {
						System.out.println("Cliente solicitó copia del respaldo");
						File file = new File(path + separator + nombreZipFinal);
						sizeL = file.length();
						System.out.println("rutafinalrespaldo: " + path + separator + nombreZipFinal);
						System.out.println("tamaño envío: " + sizeL);
						System.out.println("enviar a cliente el archivo: " + nombreZipFinal);
						String res = new ManejoArchivos().enviaRespaldoPaginado(file.getAbsolutePath(), sizeL,
								contextoDB, null);

						if (!res.equals("OK")) {
							String string = ERROR + "Error en envío de respaldo";
							return string;
						}
					}

					// The reply prefix is built by Herramientas.getHost from the client host,
					// instead of the local host lookup used in respaldarDD.
					String hostIp = Herramientas.getHost(cadSol.getHost());
				
					resp = hostIp + System.getProperty("user.dir") + separator + path + separator + nombreZipFinal;
					new ManejoArchivos().eliminarArchivoAbsoluta(carpetaTemp + separator + "temp_"
							+ grupozip.getNombreArchivoZip());
					System.out.println("----");

					new ManejoArchivos()
							.eliminarArchivoAbsoluta(carpetaTemp + separator + grupozip.getNombreArchivoZip());
					new ManejoArchivos().eliminarArchivoAbsoluta(carpetaTemp + separator + nombreZip);
					new ManejoArchivos().eliminarArchivoAbsoluta(rutaZipDocs);
					
					// The fifth field is fixed at 0 because no repository files are counted on
					// this path.
					return "1|" + resp + "|" + usuariosConectados[0] + "|" + usuariosConectados[1]
							+ "|0";
				} else {
					throw new C2kServerException(400, "SolicitudRespaldarTodo", "respaldar", null,
							"Hubo un error al crear el respaldo ");
				}
			} else if (tipoRespaldo.equals("E")) {
				// The "E" header must have a single space as its location: the prefix "E|
				// |<size>|" is removed by length, e.g. "E| |0|a|b" leaves "a|b".
				System.out.println(empresas.toString());

				empresas[0] = empresas[0].substring((tipoRespaldo + "| |" + parametrosPeticionRespaldo[2] + "|")
						.length());

				// Each company's zip is built in carpetaTemp and sent over contextoDB, so the
				// client receives the file before this reply.
				respaldarExterno(empresas, nombreRespaldo);
				banError = !listaEmpresasnoSepudo.isEmpty();

				// Failures are reported with a success prefix, "1|" plus the joined messages, e.g.
				// "1|A||B"; with no failure the branch falls through to the last return of the
				// method.
				if (banError) {
					String cadenaLista = "";

					for (int n = 0; n < listaEmpresasnoSepudo.size(); n++) {
						cadenaLista += listaEmpresasnoSepudo.get(n) + "||";
					}

					cadenaLista = cadenaLista.substring(0, cadenaLista.length() - 2);
					String string = "1|" + cadenaLista;

					return string;

				}

			} else if (tipoRespaldo.equals("I")) {

				DatosRespaldoAmazon dataRespAmz = new DatosRespaldoAmazon();
				ubicacionRespaldo = parametrosPeticionRespaldo[1];
				String[] parametrosCuenta = ubicacionRespaldo.split(";");
				RespaldoXmlException error = new RespaldoXmlException();

				if (parametrosCuenta.length > 0) {
					if (parametrosCuenta.length > 4) {
						dataRespAmz.setUsuarioRespaldoNube(parametrosCuenta[0]);
						dataRespAmz.setContrasenaRespaldoNube(parametrosCuenta[1]);
						dataRespAmz.setContrato(parametrosCuenta[2]);
						dataRespAmz.setMac(parametrosCuenta[3]);
						dataRespAmz.setHost(parametrosCuenta[4]);
						sistema= parametrosCuenta[5];
						dataRespAmz.setEjercicio(parametrosCuenta[6]);
						dataRespAmz.setFechaRespaldo(parametrosCuenta[7]);

					} else {

						if (Constantes.BITACORA_CRITICA)
							LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
									LoggerPrincipal.TipoLog.ERROR, "La cadena enviada es incorrecta");
						String string = error.getError("11", "La cadena enviada es incorrecta");
						return string;
					}
				} else {
					String string = error.getError("11", "La cadena enviada es incorrecta").replace("\n", "")
							.replace("\r", "");

					return string;

				}

				empresas[0] = empresas[0].substring(
						(tipoRespaldo + "|" + ubicacionRespaldo + "|" + parametrosPeticionRespaldo[2] + "|")
								.length());

				System.out.println(empresas[0]);
				listaEmpresasnoSepudo = new ArrayList<>();
				ManejoArchivos manejoArchivos = new ManejoArchivos();
				GrupoZip zipAmazon =new GrupoZip(carpetaTemp);

				String solicitudamazon =dataRespAmz.getUsuarioRespaldoNube() + "|"
						+ dataRespAmz.getContrasenaRespaldoNube() + "|" + dataRespAmz.getHost() + "|"
						+ dataRespAmz.getMac() + "|" + dataRespAmz.getContrato()
						+ "|"+ sistema +"|";

				System.out.println(">> solicitud amazon");

				// Each company runs the whole pipeline on its own: group zip, packing with its own
				// copy of the documents zip, optional copy to the client, credentials and upload.
				// resp keeps only the last successful upload's reply.
				for (int i = 0; i < empresas.length; i++) {

					grupozip = new GrupoZip(carpetaTemp);

					System.out.println("Ubicación del respaldo: " + carpetaTemp);

					grupozip.generarBkGrupoSinRestriccion(empresas[i] + "|" + versionFb, usuariosConectados);

					// prepararZipAmazon moves a documents zip that is not a repo zip, so each company gets a copy
					String rutaZipDocsEmpresa = rutaZipDocs;
					if (!rutaZipDocs.isEmpty() && !rutaZipDocs.contains("repo")) {
						rutaZipDocsEmpresa = rutaZipDocs + "_" + i;
						// REPLACE_EXISTING overwrites a leftover copy with the same index; e.g.
						// "Respaldos/temporal/docsenviado1700.zip" is copied to
						// "Respaldos/temporal/docsenviado1700.zip_0" for the first company.
						Files.copy(Paths.get(rutaZipDocs), Paths.get(rutaZipDocsEmpresa), StandardCopyOption.REPLACE_EXISTING);
					}
					zipAmazon = prepararZipAmazon(rutaZipDocsEmpresa, carpetaTemp, grupozip, pswZip);
					String nombreZipFinal = zipAmazon.getRutaGuardar() + zipAmazon.getNombreArchivoZip();

					if (Constantes.BITACORA)
						LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
								LoggerPrincipal.TipoLog.INFO,
								"nombreZipFinal -> " + nombreZipFinal);

					// Parsed again on each pass; 1 sends this company's packed zip to the client
					// before its upload.
					int solicitaRespaldo = Integer.parseInt(parametrosPeticionRespaldo[13].trim());

					if (solicitaRespaldo == 1) {
						System.out.println("Cliente solicitó copia respaldo");
						path = zipAmazon.getRutaGuardar();
						File file = new File(nombreZipFinal);
						sizeL = file.length();
						System.out.println("rutafinalrespaldo: " + nombreZipFinal);
						System.out.println("tamaño envío: " + sizeL);
						System.out.println("enviar a cliente el archivo: " + nombreZipFinal);
						new ManejoArchivos().enviaRespaldoPaginado(nombreZipFinal, sizeL, contextoDB, nombreRespaldo);
					}

					if (Constantes.BITACORA)
						LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO,"Up Amazon");

					String[] camposEmpresa = empresas[i].split("\\|"); // sus alias de aplicación y empresa
					// Fields 4 and 5 of the company's own segment become aliasbd0 and aliasbd1,
					// and header field 16 gives the type, "M" when empty; a header with fewer than
					// 17 fields ends in ArrayIndexOutOfBoundsException.
					String solicitudEmpresa = solicitudamazon + nombreRespaldo + "|" + grupozip.getNombreEmpresa() + "|"
							+ grupozip.getReferencia() + "|" + dataRespAmz.getEjercicio() + "|"
							+ camposEmpresa[4] + "|" + camposEmpresa[5] + "|"
							+ (parametrosPeticionRespaldo[16].isEmpty() ? "M" : parametrosPeticionRespaldo[16]) + "|"
							+ dataRespAmz.getFechaRespaldo();

					System.out.println(">> subiendo archivo...");
					System.out.println("id encriptado -> " + dataRespAmz.getContrato());

					if (Constantes.BITACORA)
						LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO,"IAM");

					DataIAM dataIam = null;
					// A credentials failure ends the whole request; companies uploaded in earlier
					// passes stay uploaded.
					try {
						dataIam = DataManager.getDataIAM(dataRespAmz);
						if (Constantes.BITACORA)
							LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO,"Retorné de IAM");

					} catch (ExceptionPocoEsperada e) {
						if (Constantes.BITACORA_CRITICA)
							LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
									LoggerPrincipal.TipoLog.ERROR, "La cadena enviada es incorrecta", e);
					
						String string = error.getError(e.getClvError() + "",e.getInfoError().replace("\n", "").replace("\r", ""));

						// eliminar archivo de la carpeta de temporal
						File dirTemp = new File(System.getProperty("user.dir") + separator + Constantes.TEMPORAL);

						if (dirTemp.list().length != 0) {

							System.out.println("Eliminando Temporales...");
							new ManejoArchivos().eliminaContenidoDirectorio(
									System.getProperty("user.dir") + separator + Constantes.TEMPORAL);
							dirTemp.mkdirs();

						}

						return string;

					}

					// Only RespaldoException lets the loop continue with the next company;
					// CadenaRecibidaException and any other exception end the request with codes
					// 11 and 15.
					try {
						if (Constantes.TRAZA) {
							System.out.println("1.-" + dataIam.getAccessKey().getAccessKeyId());
							System.out.println("2.-****");
							System.out.println("3.-" + zipAmazon);
							System.out.println("4.-" + solicitudEmpresa);
							System.out.println("5.-" + dataIam);
						}
						resp = subirArchivo(zipAmazon, solicitudEmpresa, dataIam, usuariosConectados,0);
						// ? eliminar zip grupo y zip sin cifrar
						manejoArchivos.eliminarArchivoAbsoluta(
								grupozip.getRutaGuardar() + separator + grupozip.getNombreArchivoZip());
						manejoArchivos.eliminarArchivoAbsoluta(nombreZipFinal);

					} catch (RespaldoException e) {
						if (Constantes.BITACORA_CRITICA) {
							LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
									LoggerPrincipal.TipoLog.ERROR, "RespaldoException: " + e.getMessage(), e);
						}
						listaEmpresasnoSepudo.add(e.getMessage());
						banError = true;

					} catch (CadenaRecibidaException e) {

						if (Constantes.BITACORA_CRITICA)
							LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
									LoggerPrincipal.TipoLog.ERROR, "La cadena enviada es incorrecta", e);

						String string = error.getError("11", "La cadena enviada es incorrecta" )
								.replace("\n", "").replace("\r", "");

						File dirTemp = new File(System.getProperty("user.dir") + separator + Constantes.TEMPORAL);

						if (dirTemp.list().length != 0) {

							System.out.println("Eliminando Temporales...");
							new ManejoArchivos().eliminaContenidoDirectorio(
									System.getProperty("user.dir") + separator + Constantes.TEMPORAL);

							dirTemp.mkdirs();

						}

						return string;
					}catch (Exception e) {
						if (Constantes.BITACORA_CRITICA)
							LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
									LoggerPrincipal.TipoLog.ERROR, "Error no identificado ", e);

						String string = error.getError("15", "Error no esperado. Detalle: "+e.getMessage() )
								.replace("\n", "").replace("\r", "");
						
						File dirTemp = new File(System.getProperty("user.dir")+separator+"Respaldos"
								+ separator+"temporal");
						
					
						if (dirTemp.list().length != 0) {
							
							System.out.println("Eliminando Temporales...");
							new ManejoArchivos().eliminaContenidoDirectorio(System.getProperty("user.dir")+separator
									+ Constantes.TEMPORAL);
							
							dirTemp.mkdirs();
							
						}
						
						return string;
					}

				}

				if (banError) {
					String cadenaLista = "";

					for (int n = 0; n < listaEmpresasnoSepudo.size(); n++) {
						cadenaLista += listaEmpresasnoSepudo.get(n) + "||";
					}

					// Same joining as in respaldarDD: trailing "||" removed, the list sent under
					// code 312.
					cadenaLista = cadenaLista.substring(0, cadenaLista.length() - 2);
					String string = error.getError("312", cadenaLista)
							.replace("\n", "").replace("\r", "");

					return string;
				}

				System.out.println("Termino por aquí ----- res: \n" + resp);
				String string = resp.replace("\n", "").replace("\r", "");

				return string;

			} else {

				return ERROR + new CadenaRecibidaException("SolicitudRespaldo", "respaldar").getMessage();
			}

		} catch (C2kServerException | RespaldoException ex) {
			if (Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
						LoggerPrincipal.TipoLog.ERROR, "Error al respaldar", ex);
			return ERROR + ex.getMessage();
		} catch (ArrayIndexOutOfBoundsException errorIndice) {
			if (Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
						LoggerPrincipal.TipoLog.ERROR, "Error al respaldar", errorIndice);
			return ERROR + "La cadena enviada es incorrecta";
		} catch (Exception e) {
			if (Constantes.BITACORA_CRITICA)
				LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
						LoggerPrincipal.TipoLog.ERROR, "Error al respaldar", e);
			return ERROR + e.getMessage();
		} finally {

			File dirTemp = new File(
					System.getProperty("user.dir") + separator + "Respaldos"
							+ separator + "temporal");

			if (dirTemp.list().length != 0) {

				System.out.println("Eliminando Temporales...");
				new ManejoArchivos()
						.eliminaContenidoDirectorio(System.getProperty("user.dir") + separator + Constantes.TEMPORAL);
				dirTemp.mkdirs();
			}
		}

		// Reached only by an "E" request in which no company failed; resp is still "" there, so
		// the reply looks like "1||0|0".
		return "1|" + resp + "|" + usuariosConectados[0] + "|" + usuariosConectados[1];
	}

	/**
	 * Maps the fourteen positional fields of solicitud onto a DatosRespaldo, records the zip's
	 * size and sends it through ClienteWsRespaldos. A C2kServerException is rethrown as
	 * RespaldoException carrying the zip's company name and reference, so callers can list the
	 * failure per company.
	 */
	public String subirArchivo(GrupoZip zip, String solicitud) throws RespaldoException {

		try {
			/* solicitud con almacen */
			DatosRespaldo respaldo = new DatosRespaldo();
			String[] parametros = { "usuario", "contrasenia", "host", "mac", "nombreEquipo", "sistema", "nombreRespaldo",
					"empresa", "referencia", "ejercicio", "aliasbd0", "aliasbd1", "tipoRespaldo", "fechaRespaldo" };
			respaldo.setDesdeSolicitud(solicitud, parametros);
			File archivo = new File(zip.getRutaGuardar() + separator + zip.getNombreArchivoZip());
			respaldo.setTamanioArchivo(archivo.length());

			return new ClienteWsRespaldos().subirArchivoLocal(respaldo, archivo);

		} catch (C2kServerException e) {
			throw new RespaldoException(zip.getNombreEmpresa(), zip.getReferencia(), e.getMessage());

		}

	}

	/**
	 * S3 upload used by the "I" branches. The fourteen positional fields of solicitud fill a
	 * DatosRespaldo: six account fields, then name, company, reference, ejercicio, two aliases,
	 * type and date. That object, a DataRespaldos summary, the zip folder and an S3 connection
	 * built from data go to publicarRespaldoS3, whose reply is returned. Every failure is wrapped
	 * first as C2kServerException code 301 and then rethrown as RespaldoException with the company
	 * name and reference.
	 */
	public static String subirArchivo(GrupoZip zip, String solicitud, DataIAM data, int[] usuariosConectados, int totalArchivosRepo)
			throws RespaldoException, C2kServerException {
		try {
			/* solicitud con almacen */
			DatosRespaldo respaldo = new DatosRespaldo();
			String[] parametros = { "usuario", "contrasenia", "host", "mac", "nombreEquipo", "sistema", "nombreRespaldo",
					"empresa", "referencia", "ejercicio", "aliasbd0", "aliasbd1", "tipoRespaldo", "fechaRespaldo" };
			respaldo.setDesdeSolicitud(solicitud, parametros);
			System.out.println("solicitud->" + solicitud);

			// Name without its last extension, e.g. "Nomina_x.zip" gives "Nomina_x"; with no '.'
			// lastIndexOf returns -1, substring throws and the outer catch turns that into a
			// RespaldoException.
			String nombreArchivosinExt = respaldo.getNombreRespaldo().substring(0,
					respaldo.getNombreRespaldo().lastIndexOf("."));
			// Attribute-style summary, e.g. empresa="A" referencia="R" ejercicio="E" aliasbd0="X"
			// aliasbd1="Y".
			String infoEmpresa = "empresa=\"" + respaldo.getEmpresa() + "\" referencia=\"" + respaldo.getReferencia()
					+ "\" ejercicio=\"" + respaldo.getEjercicio() + "\" aliasbd0=\"" + respaldo.getAliasbd0()
					+ "\" aliasbd1=\"" + respaldo.getAliasbd1() + "\"";

			System.out.println(infoEmpresa);

			System.out.println("getUsuario->" + respaldo.getUsuario() + " getContrasenia->****"
					+ " getHost->" + respaldo.getHost() + " getMac->" + respaldo.getMac()
					+ " getNombreEquipo->" + respaldo.getNombreEquipo() + " getSistema->" + respaldo.getSistema());

			String tipoRespaldo = respaldo.getTipoRespaldo();

			String fechahora = respaldo.getFechaRespaldo();

			// With prepararZipAmazon the name already starts with a separator; java.io.File
			// collapses the doubled separator, so the path still resolves.
			File archivo = new File(zip.getRutaGuardar() + File.separator + zip.getNombreArchivoZip());

			respaldo.setTamanioArchivo(archivo.length());

			System.out.println("size file -> " + respaldo.getTamanioArchivo());
			

			if (Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO, "subirArchivo");

			// Host and MAC travel as one "host->mac" value; "1" and the null argument are the same
			// for every upload.
			DataRespaldos datos = new DataRespaldos(respaldo.getUsuario(), respaldo.getContrasenia(),
					respaldo.getHost() + "->" + respaldo.getMac(), respaldo.getNombreEquipo(),
					archivo.getAbsolutePath(), nombreArchivosinExt, infoEmpresa, tipoRespaldo, null, "1",
					fechahora);

			if (Constantes.TRAZA)
				LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO, "Antes de S3");

			// The SDK's client exception and any other exception both become code 301, so the two
			// catches give the same result.
			try {

				ConnectS3 s3 = new ConnectS3(data);

				if (Constantes.TRAZA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO,
							"Después de S3");
				 String respx= new PrincipalRespaldos().publicarRespaldoS3(respaldo, datos, zip.getRutaGuardar(),
					respaldo.getNombreRespaldo(), s3, data, usuariosConectados, totalArchivosRepo,new DatosRespaldoAutomatico());
				 return respx;
			} catch (SdkClientException e) {
				e.printStackTrace();
				throw new C2kServerException(301, "ServicioWSRespaldos", "descargar", e,
						"Excepción poco esperada");
			} catch (Exception e) {
				e.printStackTrace();
				throw new C2kServerException(301, "ServicioWSRespaldos", "descargar", e,
						"Excepción poco esperada");
			}

		} catch (C2kServerException e) {
			System.out.println(e.getMessage());
			System.out.println("zip.getNombreEmpresa()->" + zip.getNombreEmpresa());
			System.out.println("zip.getReferencia()->" + zip.getReferencia());
			throw new RespaldoException(zip.getNombreEmpresa(), zip.getReferencia(), e.getMessage());
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new RespaldoException(zip.getNombreEmpresa(), zip.getReferencia(), e.getMessage());
		}

	}

	/*******Respaldo automatico********/
	
	public static String subirArchivoV2(GrupoZip zip,DataIAM dataIam, int[] usuariosConectados,
			int totalArchivosRepo, DatosRespaldoAmazon paramsRespaldoAutom) throws RespaldoException, C2kServerException {
		
		// Upload path for automatic backups with the same steps as subirArchivo. All data comes
		// from a DatosRespaldoAmazon object instead of a positional string, and that object is
		// also passed to publicarRespaldoS3 as the automatic-backup data. Failures are wrapped the
		// same way, code 301 and then RespaldoException.
		if (Constantes.TRAZA)
			LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "[subirArchivoV2]");
		
		try {

			// The base name comes from getNombreZipRespaldo, while publicarRespaldoS3 receives
			// getNombreRespaldo; a name without '.' fails as in subirArchivo.
			String nombreArchivosinExt = paramsRespaldoAutom.getNombreZipRespaldo().substring(0,
					paramsRespaldoAutom.getNombreZipRespaldo().lastIndexOf("."));
			String infoEmpresa = "empresa=\"" + paramsRespaldoAutom.getEmpresa() + "\" referencia=\"" + paramsRespaldoAutom.getReferencia()
					+ "\" ejercicio=\"" + paramsRespaldoAutom.getEjercicio() + "\" aliasbd0=\"" + paramsRespaldoAutom.getAliasbd0()
					+ "\" aliasbd1=\"" + paramsRespaldoAutom.getAliasbd1() + "\"";

			
			if (Constantes.TRAZA) {
				LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "[infoEmpresa->" + infoEmpresa + "]");
				LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "getUsuario->" + paramsRespaldoAutom.getUsuario() + " getContrasenia->****"
						+ " getHost->" + paramsRespaldoAutom.getHost() + " getMac->" + paramsRespaldoAutom.getMac()
						+ " getNombreEquipo->" + paramsRespaldoAutom.getNombreEquipo() + " getSistema->" + paramsRespaldoAutom.getSistema());
			}

			
			File archivo = new File(zip.getRutaGuardar() + File.separator + zip.getNombreArchivoZip());

			paramsRespaldoAutom.setTamanioArchivo(archivo.length());

			if (Constantes.TRAZA)
				LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "[ Tamaño archivo -> " + paramsRespaldoAutom.getTamanioArchivo() + " ]");

			if (Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO, "[subirArchivo]");
			
			// The contract goes in the slot that subirArchivo fills from nombreEquipo, which
			// matches the field order respaldar builds for "I" uploads.
			DataRespaldos datos = new DataRespaldos(paramsRespaldoAutom.getUsuarioRespaldoNube(), paramsRespaldoAutom.getContrasenaRespaldoNube(),
					paramsRespaldoAutom.getHost() + "->" + paramsRespaldoAutom.getMac(), paramsRespaldoAutom.getContrato(),
					archivo.getAbsolutePath(), nombreArchivosinExt, infoEmpresa, paramsRespaldoAutom.getTipoRespaldo().toString(), null, "1",
					paramsRespaldoAutom.getFechaRespaldo());

			try {

				if (Constantes.TRAZA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO, "[Antes de S3]");

				ConnectS3 s3 = new ConnectS3(dataIam);

				if (Constantes.TRAZA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class, LoggerPrincipal.TipoLog.INFO, "[Después de S3]");


				return new PrincipalRespaldos().publicarRespaldoS3(paramsRespaldoAutom, datos,
						zip.getRutaGuardar(), paramsRespaldoAutom.getNombreRespaldo(), s3, dataIam,
						usuariosConectados, totalArchivosRepo, paramsRespaldoAutom);

			} catch (SdkClientException e) {
				throw new C2kServerException(301, "ServicioWSRespaldos", "descargar", e,
						"Excepción poco esperada");
			} catch (Exception e) {
				throw new C2kServerException(301, "ServicioWSRespaldos", "descargar", e,
						"Excepción poco esperada");
			}

		} catch (C2kServerException e) {
			System.out.println("zip.getNombreEmpresa()->" + zip.getNombreEmpresa());
			System.out.println("zip.getReferencia()->" + zip.getReferencia());
			throw new RespaldoException(zip.getNombreEmpresa(), zip.getReferencia(), e.getMessage());
		} catch (Exception e) {
			throw new RespaldoException(zip.getNombreEmpresa(), zip.getReferencia(), e.getMessage());
		}

	}
	
	/**
	 * Reads only usuario, contrasenia and nombreEquipo, in that order, from solicitud and returns
	 * what PrincipalRespaldos.validadDataRespaldo answers.
	 */
	public String validaInfoRespaldos(String solicitud, ESSocket contextoDB)
			throws RespaldoException, C2kServerException {

		DatosRespaldo respaldo = new DatosRespaldo();
		String[] parametros = { "usuario", "contrasenia", "nombreEquipo" };

		respaldo.setDesdeSolicitud(solicitud, parametros);
		System.out.println("solicitud->" + solicitud);

		System.out.println("getUsuario->" + respaldo.getUsuario() + " getContrasenia->****"
				+ " getNombreEquipo->" + respaldo.getNombreEquipo());

		return new PrincipalRespaldos().validadDataRespaldo(respaldo);

	}

	public String upFile2Aws() throws RespaldoException {

		return "";
	}

	/**
	 * Packs several companies into one zip. The documents package zipdocs in ubicacionRespaldo is
	 * unpacked first. Each company needs at least eight fields and a documents zip named after its
	 * sixth field plus ".zip", from which prepararZip builds its temp_ zip. The temp_ zips of the
	 * companies that succeeded go into temp_<zipdocs> under the request password. The returned
	 * GrupoZip is named zipdocs so the caller's "temp_" + name finds that outer zip.
	 */
	public GrupoZip respaldarVariasEmpresas(String zipdocs, String ubicacionRespaldo, String[] empresas, String versionFb, int[] usuariosConectados, String pswZip)
			throws C2kServerException, ExceptionPocoEsperada {

		FuncionesZip funcionesZip = new FuncionesZip();
		List<String> archivosdocs = funcionesZip
				.unZip(ubicacionRespaldo + separator + zipdocs, ubicacionRespaldo);
		listaEmpresasnoSepudo = new ArrayList<>();
		GrupoZip grupozip = null;
		ArrayList<ArchivoBasico> archivogpo = new ArrayList<>();

		for (int i = 0; i < empresas.length; i++) {
			try {
				String[] parametros = empresas[i].split("\\|");
				// The i-th unpacked entry is only printed, but a package with fewer entries than
				// companies makes get(i) throw, which counts as that company's failure.
				System.out.println("en zip docs " + archivosdocs.get(i));

				int numeroParametros = parametros.length;
				if (numeroParametros < 8) {
					throw new CadenaRecibidaException("SolicitudRespaldarTodo", "respaldarVariasEmpresas");
				}

				// AQUI SE GENERAN LOS GRUPOS DE VARIAS EMPRESAS
				grupozip = prepararZip(ubicacionRespaldo + separator + parametros[5] + ".zip",
			
				ubicacionRespaldo, (empresas[i] + "|" + versionFb), usuariosConectados, ""); // se garantiza que es sin contraseña

				archivogpo.add(new ArchivoBasico(grupozip.getNombreArchivoZip(), ubicacionRespaldo + separator + "temp_" + grupozip.getNombreArchivoZip()));

			} catch (Exception e) {
				listaEmpresasnoSepudo.add(e.getMessage());
			}
		}
		new FuncionesZip4j().comprimirArchivoBasicoEncy(archivogpo, ubicacionRespaldo + separator + "temp_" + zipdocs,
				(pswZip != null && !pswZip.isEmpty()) ? cifrado.procesarCifrado(pswZip, false) : "");
		grupozip = new GrupoZip(ubicacionRespaldo);
		grupozip.setNombreArchivoZip(zipdocs);
		return grupozip;
	}

	/**
	 * For each company generarBkGrupo writes a zip in carpetaTemp, and a RespaldoException only
	 * records the message. With more than one company the zips that were built are combined into
	 * carpetaTemp/nombreRespaldo and the last GrupoZip is renamed to it. The resulting file is
	 * sent through contextoDB, which respaldar stored beforehand.
	 */
	public void respaldarExterno(String[] empresas, String nombreRespaldo) throws C2kServerException {
		System.out.println(empresas[0]);
		listaEmpresasnoSepudo = new ArrayList<>();
		ManejoArchivos manejoArchivos = new ManejoArchivos();
		GrupoZip grupozip = null;
		ArrayList<ArchivoBasico> zipempresa = new ArrayList<>();

		for (int i = 0; i < empresas.length; i++) {

			grupozip = new GrupoZip(carpetaTemp);

			try {

				grupozip.generarBkGrupo(empresas[i]);
				zipempresa.add(new ArchivoBasico(grupozip.getNombreArchivoZip(), carpetaTemp + separator + grupozip.getNombreArchivoZip()));

			} catch (RespaldoException e) {
				listaEmpresasnoSepudo.add(e.getMessage());
			}
		}

		if (empresas.length > 1) {
			String grupo = nombreRespaldo;
			new FuncionesZip().comprimirArchivoBasico(zipempresa, carpetaTemp + separator + grupo);
			grupozip.setNombreArchivoZip(grupo);
		}
		manejoArchivos.enviaRespaldo(grupozip.getRutaGuardar() + separator
				+ grupozip.getNombreArchivoZip(), contextoDB);

	}

	/**
	 * Builds the group zip for parametrosEmpresa in ubicacionRespaldo and writes
	 * ubicacionRespaldo/temp_<group name>. It holds the documents or repository zip when zipdocs
	 * is not empty, then the group zip, then carpetaTemp/INFOBDAPL.XML when it exists. The
	 * password is processed through cifrado with flag false, and null or "" means none. On
	 * C2kServerException the documents zip and the group zip are deleted before rethrowing; other
	 * exceptions propagate unchanged.
	 */
	public GrupoZip prepararZip(String zipdocs, String ubicacionRespaldo, String parametrosEmpresa,
			int[] usrsConectados, String pswZip) throws Exception {

		GrupoZip grupozip = new GrupoZip(ubicacionRespaldo);

		try {

			grupozip.generarBkGrupoSinRestriccion(parametrosEmpresa, usrsConectados);
			ArrayList<ArchivoBasico> archivosCarpeta = new ArrayList<>();

			ArchivoBasico archivo;
			// A repository zip keeps its own name, while a documents zip is renamed, e.g.
			// "Respaldos/temporal/docsenviado1.zip" becomes "Respaldos/temporal/docs_<group
			// name>"; paths are thus expected to be exactly two folders deep.
			if (zipdocs.contains("repo")) {
				archivo = new ArchivoBasico();
				String separador = Pattern.quote(separator);
				String[] rutaZipRFC = zipdocs.split(separador);
				int tam = rutaZipRFC.length;
				archivo.setNombreArchivo(rutaZipRFC[tam - 1]);
				System.out.println("nombre archivo: " + archivo.getNombreArchivo());

				// se mueve el zip a la carpeta formada por los dos primeros niveles de la ruta
				File d = new File(zipdocs);
				// Escaping the separator makes it a literal in the regex on both '/' and '\'
				// systems.
				String [] ruta = zipdocs.split("\\"+File.separator);
				String rutaArchivo = ruta[0]+(File.separator)+ruta[1] +(File.separator)+ archivo.getNombreArchivo();
				if (!d.renameTo(new File(rutaArchivo))) {
					throw new C2kServerException(301, "SolicidudRespaldarTodo", "prepararZip", null,
							"Ocurrió un error al preparar el zip de respaldo, por favor verifíque que el directorio ServidorDatos tiene los permisos necesarios");
				}

				archivo.setRutaArchivo(rutaArchivo);
				System.out.println("ruta archivo: " + archivo.getRutaArchivo());
				archivosCarpeta.add(archivo);
			} else if (!zipdocs.isEmpty() && !zipdocs.contains("repo")) {

				archivo = new ArchivoBasico();
				archivo.setNombreArchivo("docs_" + grupozip.getNombreArchivoZip());
				System.out.println("nombre archivo: " + archivo.getNombreArchivo());
				File d = new File(zipdocs);
				
				String [] ruta = zipdocs.split("\\"+File.separator);
				String rutaArchivo = ruta[0]+(File.separator)+ruta[1] +(File.separator)+ archivo.getNombreArchivo();
				if (!d.renameTo(new File(rutaArchivo))) {
					throw new C2kServerException(301, "SolicidudRespaldarTodo", "prepararZip", null,
							"Ocurrió un error al preparar el zip de respaldo, por favor verifíque que el directorio ServidorDatos tiene los permisos necesarios");
				}
				archivo.setRutaArchivo(rutaArchivo);
				System.out.println("ruta archivo: " + archivo.getRutaArchivo());
				archivosCarpeta.add(archivo);
			}

			archivo = new ArchivoBasico();
			archivo.setNombreArchivo(grupozip.getNombreArchivoZip());
			archivo.setRutaArchivo(ubicacionRespaldo+separator + grupozip.getNombreArchivoZip());
			archivosCarpeta.add(archivo);
			// The XML is always looked up in carpetaTemp, whatever ubicacionRespaldo is; a missing
			// file only logs a warning and the zip is made without it.
			String rutaXmlInfoBD = carpetaTemp + separator + "INFOBDAPL.XML";
			File xml = new File(rutaXmlInfoBD);
			
			if(xml.exists()) {				
				archivosCarpeta.add(new ArchivoBasico("INFOBDAPL.XML", rutaXmlInfoBD));
			}else {
				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.WARNING, 
							"El archivo INFOBDAPL.XML no existe, verifique");
			}
			 	
			FuncionesZip4j funcionZip4j =  new FuncionesZip4j();
			funcionZip4j.comprimirArchivoBasicoEncy(archivosCarpeta,
					ubicacionRespaldo + separator + "temp_" + grupozip.getNombreArchivoZip(),
					(pswZip != null && !pswZip.isEmpty()) ? cifrado.procesarCifrado(pswZip, false) : "");

			return grupozip;

		}  catch (C2kServerException e) {
			e.printStackTrace();
			ManejoArchivos manejoArchivos = new ManejoArchivos();

			if (!zipdocs.equals(""))
				manejoArchivos.eliminaArchivo(zipdocs);

			manejoArchivos.eliminaArchivo(ubicacionRespaldo + separator + grupozip.getNombreArchivoZip());
			throw e;

		} 

	}
	// respaldo metodo para amazon

	public static GrupoZip prepararZipAmazon(String zipdocs, String ubicacionRespaldo, GrupoZip grupozip, String pswEncy)
			throws Exception, C2kServerException {
		
		// Static counterpart of prepararZip for uploads: it takes an already built GrupoZip and
		// packs the same files into ubicacionRespaldo/temp_<group name>. It returns a new GrupoZip
		// on ubicacionRespaldo named after that file with a leading separator. It uses its own
		// ServicioCifrado, so it works without an instance, and it resets the static carpetaTemp
		// to Respaldos/temporal before looking for the XML.
		GrupoZip zipCompleto =  new GrupoZip(ubicacionRespaldo);
		String  fSeparator = File.separator;
		ArchivoBasico archivoAdicionales  = null;
		
		try {
			
			ArrayList<ArchivoBasico> archivosCarpeta = new ArrayList<>();
			ServicioCifrado c = new ServicioCifrado();

			if (zipdocs.contains("repo")) {
				archivoAdicionales = new ArchivoBasico();
				String[] rutaZipRFC = zipdocs.split(Pattern.quote(separator));
				int tam = rutaZipRFC.length;
				archivoAdicionales.setNombreArchivo(rutaZipRFC[tam - 1]);
				
				LoggerPrincipal.registrarInfo(ManejoArchivos.class,LoggerPrincipal.TipoLog.INFO, "nombre archivo repo:  "+archivoAdicionales.getNombreArchivo());
				
				File d = new File(zipdocs);
				String [] ruta = zipdocs.split("\\"+File.separator);
				String rutaArchivo = ruta[0]+(File.separator)+ruta[1] +(File.separator)+ archivoAdicionales.getNombreArchivo();
				
				if (!d.renameTo(new File(rutaArchivo))) {
				
					throw new C2kServerException(301, "SolicidudRespaldarTodo", "prepararZip", null,
							"Ocurrió un error al preparar el zip de respaldo, por favor verifíque que el directorio ServidorDatos tiene los permisos necesarios");
				}

				
				archivoAdicionales.setRutaArchivo(rutaArchivo);
				LoggerPrincipal.registrarInfo(ManejoArchivos.class,LoggerPrincipal.TipoLog.INFO, "ruta archivo:  "+archivoAdicionales.getRutaArchivo());
	      		
				archivosCarpeta.add(archivoAdicionales);
			} else if (!zipdocs.isEmpty() && !zipdocs.contains("repo")) {

				archivoAdicionales = new ArchivoBasico();
				archivoAdicionales.setNombreArchivo("docs_" + grupozip.getNombreArchivoZip());
				
				File d = new File(zipdocs);
				String [] ruta = zipdocs.split("\\"+File.separator);
				String rutaArchivo = ruta[0]+(File.separator)+ruta[1] +(File.separator)+ archivoAdicionales.getNombreArchivo();
				
				if (!d.renameTo(new File(rutaArchivo))) {
				
					throw new C2kServerException(301, "SolicidudRespaldarTodo", "prepararZip", null,
							"Ocurrió un error al preparar el zip de respaldo, por favor verifíque que el directorio ServidorDatos tiene los permisos necesarios");
				}
				archivoAdicionales.setRutaArchivo(rutaArchivo);
				LoggerPrincipal.registrarInfo(ManejoArchivos.class,LoggerPrincipal.TipoLog.INFO,"ruta archivo docs:  "+archivoAdicionales.getRutaArchivo());
				archivosCarpeta.add(archivoAdicionales);
			}

			archivoAdicionales = new ArchivoBasico();
			archivoAdicionales.setNombreArchivo(grupozip.getNombreArchivoZip());
			archivoAdicionales.setRutaArchivo(ubicacionRespaldo + fSeparator + grupozip.getNombreArchivoZip());
			archivosCarpeta.add(archivoAdicionales);
		
			carpetaTemp = "Respaldos" + fSeparator + "temporal";
			String rutaXmlInfoBD = carpetaTemp + fSeparator + "INFOBDAPL.XML";
			File xml = new File(rutaXmlInfoBD);
			if(xml.exists()) {				
				archivosCarpeta.add(new ArchivoBasico("INFOBDAPL.XML", rutaXmlInfoBD));
			}else {
				if (Constantes.BITACORA)
					LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.WARNING, 
							"El archivo INFOBDAPL.XML no existe, verifique");
				
				if (Constantes.BITACORA)
					BitacoraPrincipal.logGenera("El archivo INFOBDAPL.XML no existe, verifique", "warning",null);
			}
			 	
			FuncionesZip4j funcionZip4j =  new FuncionesZip4j();
			funcionZip4j.comprimirArchivoBasicoEncy(archivosCarpeta,
					ubicacionRespaldo + fSeparator + "temp_" + grupozip.getNombreArchivoZip(),
					(pswEncy != null && !pswEncy.isEmpty()) ? c.procesarCifrado(pswEncy, false) : "");
			
			
			zipCompleto.setNombreArchivoZip(fSeparator + "temp_" + grupozip.getNombreArchivoZip());

		}catch (C2kServerException e) {
			e.printStackTrace();
			ManejoArchivos manejoArchivos = new ManejoArchivos();
			if (!zipdocs.equals(""))
				manejoArchivos.eliminaArchivo(zipdocs);

			manejoArchivos.eliminaArchivo(ubicacionRespaldo + fSeparator + grupozip.getNombreArchivoZip());
			throw e;

		} finally {
			// Deletes the file last held in archivoAdicionales; after a normal run that is the
			// group zip just packed, so only the temp_ zip remains.
			ManejoArchivos manejoArchivos = new ManejoArchivos();
				manejoArchivos.eliminaArchivo(archivoAdicionales.getRutaArchivo());
		}
		
		return zipCompleto;
	}

	/**
	 * Length is tested before trimming, so "   " passes, trims to "", and new File("").canWrite()
	 * is false, giving "0|"; a path that does not exist also gives "0|" with no text, and only an
	 * empty string gets the "La cadena enviada es incorrecta" message.
	 */
	public String puedeEscribir(String cadenasolicitud) {

		File archivo;

		if (cadenasolicitud.length() > 0) {
			cadenasolicitud = cadenasolicitud.trim();
			archivo = new File(cadenasolicitud);
			if (archivo.canWrite()) {
				return "1|";
			} else {
				return ERROR;
			}
		} else {
			return ERROR + "La cadena enviada es incorrecta";
		}
	}

	/**
	 * Creates ruta/nombreRespaldo and, only when mkdirs creates it, appends datoscliente to
	 * nombreRespaldo.info inside it; an existing folder is reused untouched. e.g. ruta
	 * "Respaldos2k/Sys" and name "Nomina" return "Respaldos2k/Sys/Nomina". Any exception, a failed
	 * write included, becomes C2kServerException code 41.
	 */
	public String generarCarpetasLocal(String ruta, String datoscliente, String nombreRespaldo)
			throws C2kServerException {

		try {

			String cad_ruta = ruta + separator + nombreRespaldo;
			// Encoding to UTF-8 and decoding again returns the same text for strings without lone
			// surrogates; these results are only printed.
			cad_ruta = new String(cad_ruta.getBytes("UTF-8"), "UTF-8");
			System.out.println("cad_ruta: " + cad_ruta);

			String cad_rutaInf = ruta + separator + nombreRespaldo + separator + nombreRespaldo
					+ ".info";
			cad_rutaInf = new String(cad_rutaInf.getBytes("UTF-8"), "UTF-8");
			System.out.println("cad_rutaInf: " + cad_rutaInf);

			File directorio = new File(ruta + separator + nombreRespaldo);

			if (!directorio.exists()) {

				if (directorio.mkdirs()) {
					File archivo = new File(
							ruta + separator + nombreRespaldo + separator + nombreRespaldo + ".info");
					FileWriter escribir;
					String texto = datoscliente;
					escribir = new FileWriter(archivo, true);
					escribir.write(texto);
					escribir.close();
				}
			}

			return ruta + separator + nombreRespaldo;

		} catch (Exception ex) {
			throw new C2kServerException(41, "solicitudRespaldarTodo", "generaRespaldoC2K", ex,
					"Error al crear el respaldo");
		}

	}

	/**
	 * find() looks for any one of the listed characters, so a single one anywhere rejects the
	 * name; "" and names with spaces or accents pass.
	 */
	public boolean validarNombreRespaldo(String nombre) {

		String patronpk = "[~\"#%&\\*:<>\\?/\\\\{\\|\\}]+";
		Pattern patpk = Pattern.compile(patronpk);
		Matcher matins = patpk.matcher(nombre);

		return !matins.find();
	}

	/**
	 * For peticion "P" it creates Respaldos2k/P with P.info.info holding "P". It then creates
	 * Respaldos2k/P2/P2, with Respaldos2k/P2/P2.info holding "P2". Only when Respaldos2k/P3/P3 is
	 * missing, it creates that folder plus two fixed folders with accented names. It returns "ok "
	 * and the three paths joined by " ++++ ", the first of which, Respaldos2k/P/P, is never
	 * created.
	 */
	public String creaDir(String peticion) throws IOException {

		String nombreRespaldo = peticion;
		String ruta = "Respaldos2k" + separator + nombreRespaldo;
		String cad_rutaInf = ruta + separator + nombreRespaldo + ".info";
		String nombreDirFinal = ruta + separator + nombreRespaldo;

		File directorio = new File(ruta);

		if (!directorio.exists()) {

			if (directorio.mkdirs()) {
				File archivo = new File(cad_rutaInf + ".info");
				FileWriter escribir;
				String texto = nombreRespaldo;
				escribir = new FileWriter(archivo, true);
				escribir.write(texto);
				escribir.close();
			}
		}

		nombreRespaldo = peticion + "2";
		ruta = "Respaldos2k" + separator + nombreRespaldo;
		cad_rutaInf = ruta + separator + nombreRespaldo + ".info";
		
		String nombreDirFinal2 = ruta + separator + nombreRespaldo;

		byte[] txt2 = nombreDirFinal2.getBytes(StandardCharsets.UTF_8);
		nombreDirFinal2 = new String(txt2, StandardCharsets.UTF_8);

		File directorio2 = new File(nombreDirFinal2);

		if (!directorio2.exists()) {

			if (directorio2.mkdirs()) {
				File archivo2 = new File(ruta + separator + nombreRespaldo + ".info");
				FileWriter escribir2;
				String texto = nombreRespaldo;
				escribir2 = new FileWriter(archivo2, true);
				escribir2.write(texto);
				escribir2.close();
			}
		}

		nombreRespaldo = peticion + "3";
		ruta = "Respaldos2k" + separator + nombreRespaldo;
		cad_rutaInf = ruta + separator + nombreRespaldo + ".info";
		String nombreDirFinal3 = ruta + separator + nombreRespaldo;

		nombreDirFinal3 = new String(nombreDirFinal3.getBytes("UTF-8"), "UTF-8");

		File directorio3 = new File(nombreDirFinal3);
		
		  if (!directorio3.exists()) {

			  directorio3.mkdirs();
			  
			  String rt1 = "Respaldos2k" + separator + "Grupo Cìas con acéntos ñ, y comas_3";
			  File directorio4 = new File(new String(("Respaldos2k"+ separator+"Grupo Cìas con acéntos ñ, y comas_4").getBytes("UTF-8"), "UTF-8"));
			  directorio4.mkdirs();
			  
			  File directorio5 = new File(new String(("Respaldos2k"+ separator+"Grupo Cìas con acéntos ñ, y comas_5").getBytes("UTF-8"), "UTF-8"));
			  directorio5.mkdirs();

			CreadDir direst = new CreadDir();
			

		}

		return "ok " + nombreDirFinal + " ++++ " + nombreDirFinal2 + " ++++ " + nombreDirFinal3;
	}
	
	
	/**
	 * Rebuilds one database file by backing it up and restoring it. It needs at least six fields:
	 * user, password, host, port, database name and version. It stops while the connection count
	 * is above 1 or when ManagerBDExclusiva will not grant the name. It then renames <name>.FDB to
	 * <name>_O.FDB, backs up the _O file, restores that backup as <name>T, renames <name>T.FDB to
	 * <name>.FDB and deletes the backup and the _O file. Replies are "1|" or "0|" plus a reason.
	 */
	public String respaldaRestauraBD(ESSocket contextoDB, String cadenaSolicitud) throws CadenaRecibidaException, RespaldoException {
		
			String separador = File.separator;
			carpetaTemp = "Respaldos" + separador + "temporal";
			this.contextoDB = contextoDB;
			System.out.println("solicitud->" + cadenaSolicitud.replace("DB_PASSWORD", ""));
			String archivoRespaldobd = "";

			cadenaSolicitud = cadenaSolicitud.trim();
			String[] parametrosRespaldo = cadenaSolicitud.split("\\|");
			int numeroParametros = parametrosRespaldo.length;
			if (numeroParametros < 6) {
				throw new CadenaRecibidaException("respaldarBD", "respaldarBD");
			}

			bdRespaldar = new DatosConexionDB();
			bdRespaldar.setUsuario(parametrosRespaldo[0]);
			bdRespaldar.setPasswd(parametrosRespaldo[1]);
			bdRespaldar.setHost(parametrosRespaldo[2]);
			bdRespaldar.setPuerto(parametrosRespaldo[3]);
			bdRespaldar.setBase(parametrosRespaldo[4]);
			bdRespaldar.setVersionFb(parametrosRespaldo[5]);
			String directorioDatos = "";

			directorioDatos = ArchivoProperties.getRutaDatos();

			String nombreBDOriginal = parametrosRespaldo[4];
			Consultas consulta = new Consultas(bdRespaldar);
			System.out.println("respaldando: " + bdRespaldar.getBase());

			try {
				consulta.abrirConexion();
				// Only a count of 0 or 1 lets the rebuild go on; no lock has been taken yet, so
				// this return needs no release.
				if (consulta.usuariosConectados() > 1) {
					if (Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
								LoggerPrincipal.TipoLog.ERROR, "la base de datos " + bdRespaldar.getBase()
										+ " está en uso y no puede respaldarse.");
					return "0|La base de datos " + bdRespaldar.getBase() + " está en uso y no puede respaldarse.";
				}
				// Claims the database name; the success path and both catches below call liberaBD
				// for it.
				if (!ManagerBDExclusiva.getSingletonObject().setBD(bdRespaldar.getBase())) {
					if (Constantes.BITACORA_CRITICA)
						LoggerPrincipal.registrarInfo(SolicitudRespaldarTodo.class,
								LoggerPrincipal.TipoLog.ERROR, "la base de datos " + bdRespaldar.getBase()
										+ " esta en uso y no puede respaldarse");
					return "0|La base de datos " + bdRespaldar.getBase() + " esta en uso y no puede respaldarse";
				}

				// renombrar BD ORIGINA*REVISAR
				File bdOriginal = new File(
						directorioDatos + separador + bdRespaldar.getBase() + ".FDB");
				File bdNueva = new File(
						directorioDatos + separador + bdRespaldar.getBase() + "_O.FDB");

				// The rename result is only printed; the backup then reads the _O file, since the
				// base name now carries the _O suffix.
				boolean res = bdOriginal.renameTo(bdNueva);
				System.out.println(
						"Se renombró BD original: " + res + " a -> " + bdRespaldar.getBase() + "_O.FDB");
				bdRespaldar.setBase(bdRespaldar.getBase() + "_O");
				// generaBackups' result is joined to directorioDatos, so it is used as a file name
				// inside that folder.
				archivoRespaldobd = directorioDatos + separador + new FuncionesBaseDatos().generaBackups(bdRespaldar, directorioDatos);

				// restaurar BD original
				DatosConexionDB bdRestaurar = new DatosConexionDB();
				bdRestaurar.setUsuario(parametrosRespaldo[0]);
				bdRestaurar.setPasswd(parametrosRespaldo[1]);
				bdRestaurar.setHost(parametrosRespaldo[2]);
				bdRestaurar.setPuerto(parametrosRespaldo[3]);
				// Restoring under the T suffix leaves the _O file untouched until the restored
				// file has been renamed into place.
				bdRestaurar.setBase(parametrosRespaldo[4] + "T");
				bdRestaurar.setVersionFb(parametrosRespaldo[5]);
				System.out.println("Restaurando en BD: " + bdRestaurar.getBase() + ".FDB");
				new FuncionesBaseDatos().restoreBackupOldReestruct(archivoRespaldobd, bdRestaurar);

				System.out
						.println("Renombrar BD: " + bdRestaurar.getBase() + ".FDB a " + nombreBDOriginal + ".FDB");
				bdOriginal = new File(
						directorioDatos + separador + bdRestaurar.getBase() + ".FDB");
				bdNueva = new File(
						directorioDatos + separador + nombreBDOriginal + ".FDB");
				res = bdOriginal.renameTo(bdNueva);
				System.out.println(
						"Se renombró BD restaurada: " + res + " a -> " + nombreBDOriginal + ".FDB");

				// ELIMINAR BD ORIGINAL
				new ManejoArchivos().eliminarArchivoAbsoluta(archivoRespaldobd);
				new ManejoArchivos().eliminarArchivoAbsoluta(
						directorioDatos + separador + nombreBDOriginal + "_O.FDB");
				System.out.println("Se eliminó BD original: " + parametrosRespaldo[4] + "_O.FDB");

			} catch (ExceptionDB ex) {

				if (Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.ERROR, "Error al crear la base de datos >", ex);
				File bdOriginal = new File(
						directorioDatos + separador + nombreBDOriginal + "_O.FDB");
				File bdNueva = new File(directorioDatos + separador + nombreBDOriginal + ".FDB");
				bdOriginal.renameTo(bdNueva);
				ManagerBDExclusiva.getSingletonObject().liberaBD(nombreBDOriginal);
				return "0|" + ex.getMessage();

			} catch (C2kServerException e) {
				
				File bdOriginal = new File(
						directorioDatos + separador + nombreBDOriginal + "_O.FDB");
				File bdNueva = new File(directorioDatos + separador + nombreBDOriginal + ".FDB");
				bdOriginal.renameTo(bdNueva);

				ManagerBDExclusiva.getSingletonObject().liberaBD(nombreBDOriginal);
				if (Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarTraza(SolicitudRespaldarTodo.class,
							LoggerPrincipal.TipoLog.ERROR,
							"No se pudo restaurar la base de datos > " + bdRespaldar.getBase(), e);
				return "0|" + e.getMessage();

			} finally {
				// Closes the query after any of the paths above, the early "0|" returns included.
				consulta.cierraConsulta();
			}

			ManagerBDExclusiva.getSingletonObject().liberaBD(nombreBDOriginal);

			return "1|";
		
	}
	
	/**
	 * Runs generarRespaldoFbk once against a connection built from fixed values and prints any
	 * failure.
	 */
	public static void main(String[] args) {
		
		SolicitudRespaldarTodo respalda = new SolicitudRespaldarTodo();
		DatosConexionDB conexion = new DatosConexionDB();
		conexion.setVersionFb("25");
		conexion.setUsuario("C2KUSR");
		conexion.setPasswd("DB_PASSWORD");
		conexion.setHost("localhost");
		conexion.setPuerto("3050");
		conexion.setBase("DD_REGM_1");

		try {

			respalda.generarRespaldoFbk(conexion);

		} catch (CadenaRecibidaException e) {

			e.printStackTrace();
		} catch (RespaldoException e) {

			e.printStackTrace();
		}
	
	}
	
	/**
	 * Backs up one database into user.dir/Respaldos and returns generaBackups' result. With more
	 * than one connection it only logs a warning and goes on without claiming the name. Otherwise
	 * it claims the name from ManagerBDExclusiva and throws RespaldoException code 91 when
	 * refused. actualizaRol runs and the connection is closed before the backup starts. An
	 * ExceptionDB becomes a RespaldoException after the name is released.
	 */
	public String generarRespaldoFbk(DatosConexionDB datosConexionBd) throws CadenaRecibidaException, RespaldoException {

		String directorioActual = System.getProperty("user.dir");
		String carpetaRespaldos = directorioActual + File.separator + "Respaldos";

		String archivoRespaldoBd = "";
		Consultas consulta = new Consultas(datosConexionBd);
		System.out.println("respaldando aBD " + datosConexionBd.getBase());
		try {

			consulta.abrirConexion();
			
			final int usuariosConectados = consulta.usuariosConectados();
			
			if( usuariosConectados > 1) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.WARNING,
							"La base de datos: "+ datosConexionBd.getBase() +" tiene "+ (usuariosConectados-1) +" conexión(es) activa(s).");
				}
					
			}else if(!ManagerBDExclusiva.getSingletonObject().setBD(datosConexionBd.getBase())) {
				if (Constantes.BITACORA_CRITICA)
					LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.FATAL,
							"La base de datos: "+ datosConexionBd.getBase() +" se encuentra en uso y no puede respaldarse");
				throw new RespaldoException("", "", 91, "GrupoZip", "generarBkGrupo",
						"La base de datos: " + datosConexionBd.getBase() + " se encuentra en uso y no puede respaldarse");
					
			}


			if (Constantes.BITACORA)
				LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.INFO, "Actualiza ROL sys");

			consulta.actualizaRol();
			consulta.cierraConsulta();
			archivoRespaldoBd = new FuncionesBaseDatos().generaBackups(datosConexionBd, carpetaRespaldos);
		} catch (ExceptionDB ex) {
			consulta.cierraConsulta();
			ManagerBDExclusiva.getSingletonObject().liberaBD(datosConexionBd.getBase());
			throw new RespaldoException("", "", ex.getMessage());
		} finally {
			if (consulta != null) {
				consulta.cierraConsulta();
			}
		}

		// The name is released only after the backup file has been written.
		ManagerBDExclusiva.getSingletonObject().liberaBD(datosConexionBd.getBase());
		return archivoRespaldoBd;
	}

}
