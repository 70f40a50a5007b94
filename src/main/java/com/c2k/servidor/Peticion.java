/*
 * Serves one client request on one assigned port and then frees the port. run opens a ServerSocket
 * and accepts a single connection. It reads the first line as a command word followed by a
 * pipe-separated argument string, maps the word to a TipoSolicitud, and hands the arguments to the
 * matching handler. It writes the handler's status line back, then closes every stream and returns
 * the port to ManagerConexion. postConstructor starts a watchdog thread that shares hora, min,
 * vivo and puerto with run. If no client arrives within the allowed minutes, the watchdog connects
 * to the same port and sends "cerrar", which unblocks accept and makes run release the port.
 */
package com.c2k.servidor;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.funcionesAdicionales.Adicionales;
import com.c2k.servidor.solicitudes.CadenaSolicitud;
import com.c2k.servidor.solicitudes.SolicitarEliminar;
import com.c2k.servidor.solicitudes.SolicitarObtenerAlias;
import com.c2k.servidor.solicitudes.SolicitudActualizarEmp;
import com.c2k.servidor.solicitudes.SolicitudAliasAplicacion;
import com.c2k.servidor.solicitudes.SolicitudBDDisponible;
import com.c2k.servidor.solicitudes.SolicitudCopiarTabla;
import com.c2k.servidor.solicitudes.SolicitudCrearApl;
import com.c2k.servidor.solicitudes.SolicitudCrearEmp;
import com.c2k.servidor.solicitudes.SolicitudEnviarArchivos;
import com.c2k.servidor.solicitudes.SolicitudExiste;
import com.c2k.servidor.solicitudes.SolicitudFechaHora;
import com.c2k.servidor.solicitudes.SolicitudListaObjetosBD;
import com.c2k.servidor.solicitudes.SolicitudMigracionFirebird;
import com.c2k.servidor.solicitudes.SolicitudRecibirZip;
import com.c2k.servidor.solicitudes.SolicitudRespaldarTodo;
import com.c2k.servidor.solicitudes.SolicitudRespaldos2k;
import com.c2k.servidor.solicitudes.SolicitudRestaurar;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Clase encargada de hacer el manejo del tipo de solicitud con el cliente. El
 * objeto {@link Peticion} determina el tiempo de vida que tendrá, una vez
 * asignado un puerto.
 */
public class Peticion extends Thread {
	/**
	 * Listening socket for this port; it accepts exactly one connection and is closed in the
	 * finally block of run.
	 */
	private ServerSocket servidor = null;
	private Socket socketServicio = null;
	private PrintWriter Pw = null;
	private BufferedReader Br = null;
	private InputStream iS = null;
	private BufferedOutputStream bos = null;
	/**
	 * Command word, the first whitespace-separated token of the request line; it stays "" when the
	 * line has no tokens.
	 */
	private String solicitud = "";
	/**
	 * Reply line for the client; an empty value makes run send "0|" instead.
	 */
	private String status = "";
	/**
	 * Bundles the socket streams for handlers that exchange more data than a single reply line.
	 */
	private ESSocket entradaSalida = null;
	/**
	 * GMT hour (Calendar.HOUR, so 0 to 11) and minute recorded by resetHora; the watchdog measures
	 * elapsed time from them.
	 */
	private int hora = 0, min = 0;
	/**
	 * Allowed idle time in minutes; the watchdog closes the port once more than this has passed
	 * without a client.
	 */
	private final int timeLife = 1;
	/**
	 * Keeps the watchdog loop running; the watchdog clears it on expiry, and run clears it as soon
	 * as a client is accepted.
	 */
	boolean vivo = true;
	String CHARSET = "UTF-8";
	private int puerto = 0;

	/**
	 * Constructor.
	 * 
	 * @param puerto
	 *            Puerto el cual se le debe asignar un tiempo de vida.
	 */
	public Peticion(int puerto) {
		// Only stores the port; no socket is opened until run executes.
		this.puerto = puerto;
	}

	/**
	 * Starts the watchdog thread and returns at once; the thread keeps checking until vivo becomes
	 * false or it is interrupted.
	 */
	public void postConstructor() {
		Thread cierre = new Thread() {
			@Override
			public void run() {
				try {
					System.out.println("..en post-constructor..");
					while (vivo) {
						// Checks every 30 seconds, so a port may stay open up to about half a
						// minute past the limit.
						Thread.sleep(30000);
						Calendar cal = Calendar.getInstance(TimeZone
								.getTimeZone("GMT"));
						int minute = cal.get(Calendar.MINUTE);
						int hour = cal.get(Calendar.HOUR);

						// cambio de hora, incluido el paso de 11 a 0
						if (hour != hora) {
							if (((min - 60) * -1) + minute > timeLife) {
								vivo = false;
								// Connecting to its own port unblocks the accept in run, and the
								// "cerrar" line is the command run answers by freeing the port and
								// closing; run reads only up to the first CRLF.
								try (Socket sock = new Socket("localhost",
										puerto)) {
									// pW es el flujo de salida tipo
									// PrintWriter para el socket
									PrintWriter pW = new PrintWriter(
											sock.getOutputStream(), true);
									pW.println("cerrar\r\n");
									if (Constantes.BITACORA) {
										LoggerPrincipal.registrarInfo(
												Peticion.class,
														LoggerPrincipal.TipoLog.INFO,
												"Cierre de puerto. Tiempo excedido. "
														+ puerto);
									}

								} catch (IOException ioe) {
									ioe.printStackTrace();
									if (Constantes.BITACORA_CRITICA) {
										LoggerPrincipal.registrarTraza(
												Peticion.class,
														LoggerPrincipal.TipoLog.INFO,
												"Error al cerrar el puerto: "
														+ puerto, ioe);
									}
								}
							}
						} else {
							// Same hour, so elapsed minutes are minute - min. Example: min 10 with
							// minute 12 gives 2 > 1 and the port closes; minute 11 gives 1 and it
							// stays open.
							if (minute - min > timeLife) {
								vivo = false;
								try (Socket sock = new Socket("localhost",
										puerto)) {
									// pW es el flujo de salida tipo
									// PrintWriter para el socket
									PrintWriter pW = new PrintWriter(
											sock.getOutputStream(), true);
									pW.println("cerrar\r\n");
									if (Constantes.BITACORA) {
										LoggerPrincipal
												.registrarInfo(
														Peticion.class,
														LoggerPrincipal.TipoLog.WARNING,
														"Cierre de puerto. Tiempo excedido. "
																+ puerto);
									}

								} catch (IOException ioe) {
									ioe.printStackTrace();
									if (Constantes.BITACORA_CRITICA) {
										LoggerPrincipal
												.registrarTraza(
														Peticion.class,
														LoggerPrincipal.TipoLog.WARNING,
														"Error al cerrar el puerto: "
																+ puerto, ioe);
									}
								}
							}

						}
					}// fin while

				} catch (InterruptedException ite) {
					ite.printStackTrace();
					if (Constantes.BITACORA_CRITICA) {
						LoggerPrincipal.registrarTraza(Peticion.class,
								LoggerPrincipal.TipoLog.FATAL,
								"InterruptedException", ite);
					}
				}

			}// fin run
		};// fin thread
		cierre.start();

	}// fin post-constructor

	public void run() {
		try {
			// Records the start time before listening, so the watchdog counts idle time from this
			// point.
			resetHora();
			// Socket principal que atiende las peticiones del
			// cliente
			servidor = new ServerSocket(puerto);
			try {
				System.out.println("Esperando petición en puerto: " + puerto);
				// Cuando llegue llamada de un cliente, lo acepta el
				// socket y lo redirige al socket de servicio.
				socketServicio = servidor.accept();
				System.out.println("llegó petición");
				// A real client arrived, so the watchdog loop ends on its next wake.
				vivo = false;
				// Pw es el flujo de salida tipo PrinterWriter para el socket
				Pw = new PrintWriter(new OutputStreamWriter(
						socketServicio.getOutputStream(), CHARSET), true);
				// Br es el flujo de entrada tipo BufferedReader para el socket
				Br = new BufferedReader(new InputStreamReader(
						socketServicio.getInputStream(), CHARSET));
				// The first line is read from this raw stream byte by byte, so Br has not buffered
				// anything beyond that line before the handlers use it.
				iS = socketServicio.getInputStream();
				bos = new BufferedOutputStream(
						socketServicio.getOutputStream());
				int in;
				String cadenaRecibida = "";
				final StringBuilder str = new StringBuilder();
				// lee primera cadena para analizar
				while ((in = iS.read()) != -1) {
					str.append((char) in);
					cadenaRecibida = str.toString();
					if (cadenaRecibida.contains("\r\n")) {
						break;
					}
				}
				// Encoding the Latin-1 chars back gives the exact bytes received, which are then
				// decoded as UTF-8. Example: bytes C3 A9 become "é" rather than two separate
				// chars.
				final byte[] txt = cadenaRecibida
						.getBytes(StandardCharsets.ISO_8859_1);
				cadenaRecibida = new String(txt, StandardCharsets.UTF_8);
				// Drops the line terminator; a line without '\r' makes indexOf return -1 and
				// substring throw, which the outer catch logs.
				cadenaRecibida = cadenaRecibida.substring(0,
						cadenaRecibida.indexOf("\r"));
				// Tokens are whitespace-separated; more than one token means an argument string
				// follows the command.
				StringTokenizer tokens = new StringTokenizer(cadenaRecibida);
				int cantidad = tokens.countTokens();
				if (cantidad > 0) {
					solicitud = tokens.nextToken();
				}
				// The watchdog's own message; the port is handed back, all streams are closed and
				// the request ends without dispatching anything.
				if (solicitud.equals("cerrar")) {
					ManagerConexion.getSingletonObject().setGetPuertoLibre(
							puerto);
					System.out.println("cerrando..");
					if (Br != null) {
						Br.close();
					}
					if (Pw != null) {
						Pw.close();
					}
					if (iS != null) {
						iS.close();
					}
					if (bos != null) {
						bos.close();
					}
					if (socketServicio != null) {
						socketServicio.close();
					}
					if (servidor != null) {
						servidor.close();
					}
					return;
				}

				CadenaSolicitud cadenaSol = new CadenaSolicitud();
				String cadena = "";

				if (Constantes.BITACORA) {
					// The request is logged with a fixed literal removed and the second pipe field
					// masked. Example: "existe u|secret|x" is logged as "existe u|****|x".
					LoggerPrincipal.registrarInfo(
							Peticion.class,
							LoggerPrincipal.TipoLog.INFO,
							(cadenaRecibida.replace("SafmJydP", "")).replaceFirst(
									"\\|[^|]*", "|****"));
				}
				String[] campos = null;
				String bd2 = "";
				if (cantidad > 1) {
					// cadena is everything after the command and one separator. Example: "listaemp
					// u|p|h|3050|db" gives cadena "u|p|h|3050|db" and campos [u, p, h, 3050, db];
					// split drops trailing empty fields.
					cadena = cadenaRecibida.substring(solicitud.length() + 1,
							cadenaRecibida.length());
					campos = cadena.split("\\|");

					// Fields 0 and 1 are taken as user and password only when at least two fields
					// exist.
					if (campos.length > 1) {
						cadenaSol.setUsuario(campos[0]);
						cadenaSol.setContrasena(campos[1]);
					}
				}

				entradaSalida = new ESSocket();
				entradaSalida.setBr(Br);
				entradaSalida.setPw(Pw);
				entradaSalida.setIs(iS);
				entradaSalida.setBos(bos);
				if (Constantes.BITACORA) {
					LoggerPrincipal.registrarInfo(
							Peticion.class,
							LoggerPrincipal.TipoLog.INFO,
							"[ Solicitaron ** "
									+ solicitud.toUpperCase()
									+ " ** en puerto: *"
									+ puerto
									+ "*, "
									+ "ip *"
									+ socketServicio.getRemoteSocketAddress()
											.toString().replace("/", "") + "* ]");
				}
				// Set for listing commands whose result does not start with "0", so large listing
				// replies are kept out of the log.
				boolean omitirEnBitacora = false;
				TipoSolicitud tipoSolicitud = null;
				// Names are matched case-insensitively; an unknown or empty command maps to
				// DEFAULT and gets "0|La operación no existe".
				try {
					tipoSolicitud = TipoSolicitud.valueOf(solicitud
							.toUpperCase());
				} catch (IllegalArgumentException ex) {
					tipoSolicitud = TipoSolicitud.DEFAULT;
				}
				// Every case stores its reply in status; handlers given entradaSalida may also
				// read or write extra data on the socket themselves.
				switch (tipoSolicitud) {
				case UPDB:
					System.out.println(cadena);
					status = new Adicionales().upBd(cadena, entradaSalida);
					break;
				case ENVIARZIP:
					status = new SolicitudEnviarArchivos().enviarZip(cadena,
							entradaSalida);
					break;
				case RESPALDARDD:
					// Needs at least six fields; fewer make this index throw, the outer catch logs
					// it and the client gets no status line.
					cadenaSol.setHost(campos[5]);
					status = new SolicitudRespaldarTodo().respaldarDD(
							entradaSalida, cadena, cadenaSol);
					break;
				case VALIDADATOSR2:
					status = new SolicitudRespaldarTodo().validaInfoRespaldos(
							cadena, entradaSalida);
					break;
				case BORRARAMAZON:
					status = new SolicitudRespaldos2k().borrarRespaldosS3(
							cadena, entradaSalida);
					break;
				case DESCARGARRESPALDODD:
					status = new SolicitudRespaldos2k().descargarRespaldoDD(
							cadena, entradaSalida);
					break;
				case TESTCREADIRECTORIO:
					System.out.println(cadena);
					status = new SolicitudRespaldarTodo().creaDir(cadena);
					break;
				case RECIBIRZIP:
					status = new SolicitudRecibirZip().reicibirZip(
							entradaSalida, cadena);
					break;
				case LISTAREPOSITORIOS:
					status = new SolicitudRespaldos2k().listarRepositorios(
							cadena);
					break;
				case LISTAALIASAPL:
					status = new SolicitudAliasAplicacion().listarAliasApl();
					break;
				case LISTARAMAZON:
					status = new SolicitudRespaldos2k().listarRespaldos2k(
							cadena, entradaSalida);
					break;
				case DESCARGARAMAZON:
					status = new SolicitudRespaldos2k().descargarRespaldos2k(
							cadena, entradaSalida);
					break;
				case COPIARTABLA:
					status = new SolicitudCopiarTabla().copiarTabla(cadena);
					break;
				case TEST:
					status = "ok";
					System.out.println("Test de conexión.");
					break;
				case RESPALDARAMAZON:
					status = new SolicitudRespaldos2k().respaldarManual(cadena,
							entradaSalida);
					break;
				case RESPALDARS3AUTOMATICO:
					status = new SolicitudRespaldos2k().respaldarAutomaticoS3(
							cadena, entradaSalida);
					break;
				case VERSION:
					// Fixed identification text returned as-is.
					status = "Control 2000 - Servidor de Datos - Version: 3.5.0.0 - N.C. 240905";
					break;
				case OBTENERPUERTO:
					status = new SolicitudMigracionFirebird()
							.obtenerPuertoFB(cadena);
					break;
				case RESTAURARFDB:
					status = new SolicitudRestaurar().restaurarEmpresa(
							entradaSalida, cadena);
					break;
				case GUARDAVERSIONFB:
					status = new SolicitudExiste().guardarVersionBd(cadena);
					break;
				case ENVIAR:
					status = new SolicitudEnviarArchivos().enviar(cadena,
							entradaSalida);
					break;
				case OBTENER:
					status = new SolicitarObtenerAlias().solicitarAlias(
							entradaSalida, cadena);
					break;
				case EXISTEVERSION:
					status = new SolicitudExiste().existeBdVersion(cadena);
					break;
				case EXISTE:
					status = new SolicitudExiste().existebd(cadena);
					break;
				case PUERTOBD:
					status = new SolicitudExiste().obtenerPuertoBd(cadena);
					break;
				case DISPONIBLE:
					status = new SolicitudBDDisponible().usuariosConectadosBD(cadena);
					break;
				case BORRARLOCAL:
					status = new SolicitudRespaldos2k().borrarRespaldosLocal(cadena, entradaSalida);
					break;
				case CONSULTASALDOS:
					status = new SolicitudRespaldos2k().consultar(cadena, true, null);
					break;
				case PUEDEDESCARGARDD:
					status = new SolicitudRespaldos2k().puedeDescargarArchivosS3(cadena, true, null);
					break;
				case REGISTRADD:
					status = new SolicitudRespaldos2k().descuentaDescargaS3(cadena, true, null);
					break;
				case ACTUALIZADD:
					status = new SolicitudRespaldos2k().actualizaSaldoS3(cadena, true, null);
					break;
				case RESPALDAREST:
					status = new SolicitudRespaldarTodo().respaldaRestauraBD(entradaSalida, cadena);
					break;
				case RESTAURAR:
					// RESTAURAR and RESTAURAR2 call the same method and differ only in the last
					// argument, 0 versus 1.
					status = new SolicitudRestaurar().restaurarBasico(entradaSalida, cadena,0);
					break;
				case RESTAURAR2:
					status = new SolicitudRestaurar().restaurarBasico(entradaSalida, cadena,1);
					break;
				case REGISTRARBD:
					status = new SolicitudRestaurar().registrarBase(entradaSalida, cadena);
					break;
				case DESCARGARRESPALDO:
					status = new SolicitudRespaldos2k().descargarRespaldosFB(cadena,entradaSalida);
					break;
				case LISTARS3:
					status = new SolicitudRespaldos2k().listContentS3(cadena,entradaSalida);
					break;
				case RESPALDAR:
					// Same six-field requirement as RESPALDARDD; campos[5] becomes the host.
					cadenaSol.setHost(campos[5]);
					status = new SolicitudRespaldarTodo().respaldar(entradaSalida, cadena, cadenaSol);
					break;
				case FECHAHORA:
					status = new SolicitudFechaHora().fechaHora();
					break;
				case LISTAAPL:
					status = new SolicitudListaObjetosBD()
							.listarObjetosBDApl(cadena);
					// A reply starting with "0" is logged; any other reply to this listing is not.
					if (!status.startsWith("0")) {
						omitirEnBitacora = true;
					}
					break;
				case LISTAEMP:
					// Requires user, password, host, port and database. When fields are missing,
					// status is set but the thrown exception skips the reply, so the client
					// receives nothing.
					if (campos.length < 5) {
						status = "0|La cadena enviada es incorrecta";
						throw new C2kServerException(61, "CadenaSolicitud",
								"analizaSolicitud",
								(new ArrayIndexOutOfBoundsException()),
								"La cadena enviada es incorrecta");
					}
					cadenaSol.setHost(campos[2]);
					cadenaSol.setPuerto(campos[3]);
					bd2 = campos[4];
					status = new SolicitudListaObjetosBD().listarObjetosBDEmp(
							cadenaSol, bd2);
					if (!status.startsWith("0")) {
						omitirEnBitacora = true;
					}
					break;
				case CREARAPL:
					status = new SolicitudCrearApl().crearBDAplisql(entradaSalida, cadena);
					break;
				case CREAREMP:
					status = new SolicitudCrearEmp().crearBDEmpi(cadena, entradaSalida);
					break;
				case CREARAPLR2:
					status = new SolicitudCrearApl().crearBDR2(entradaSalida, cadena);
					break;
				case ACTUALIZAVERSIONEMP:
					status = new SolicitudActualizarEmp()
							.actualizarVersionFbBd(cadena);
					break;
				case ACTUALIZAREMP:
					// ACTUALIZAREMP and ACTUALIZARAPL share this method and differ only in the
					// third argument, "E" or "A".
					status = new SolicitudActualizarEmp().actualizarBDEmp(
							entradaSalida, cadena, "E");
					break;
				case ACTUALIZARAPL:
					status = new SolicitudActualizarEmp().actualizarBDEmp(
							entradaSalida, cadena, "A");
					break;
				case ELIMINARAPL:
					// ELIMINARAPL and ELIMINAYRESP make the identical call; ELIMINAREMP differs
					// only by passing false.
					status = new SolicitarEliminar().eliminaBaseDatos(cadena, true);
					break;
				case ELIMINAREMP:
					status = new SolicitarEliminar().eliminaBaseDatos(cadena, false);
					break;
				case ELIMINAYRESP:
					status = new SolicitarEliminar().eliminaBaseDatos(cadena, true);
					break;
				case LISTATBL:
					// Same five-field check as LISTAEMP, but only the host (field 2) and database
					// (field 4) are used; the port field is ignored.
					if (campos.length < 5) {
						status = "0|La cadena enviada es incorrecta";
						throw new C2kServerException(61, "CadenaSolicitud",
								"analizaSolicitud",
								(new ArrayIndexOutOfBoundsException()),
								"La cadena enviada es incorrecta");
					}
					bd2 = campos[4];
					cadenaSol.setHost(campos[2]);
					status = new SolicitudListaObjetosBD().listarTablas(
							cadenaSol, bd2);
					if (!status.startsWith("0")) {
						omitirEnBitacora = true;
					}
					break;
				case LISTAVST:
					// Same five-field check; host and database come from fields 2 and 4.
					if (campos.length < 5) {
						status = "0|La cadena enviada es incorrecta";
						throw new C2kServerException(61, "CadenaSolicitud",
								"analizaSolicitud",
								(new ArrayIndexOutOfBoundsException()),
								"La cadena enviada es incorrecta");
					}
					bd2 = campos[4];
					cadenaSol.setHost(campos[2]);
					status = new SolicitudListaObjetosBD().listarVistas(
							cadenaSol, bd2);
					if (!status.startsWith("0")) {
						omitirEnBitacora = true;
					}
					break;
				case LISTAPRC:
					// Same five-field check; host and database come from fields 2 and 4.
					if (campos.length < 5) {
						status = "0|La cadena enviada es incorrecta";
						throw new C2kServerException(61, "CadenaSolicitud",
								"analizaSolicitud",
								(new ArrayIndexOutOfBoundsException()),
								"La cadena enviada es incorrecta");
					}
					bd2 = campos[4];
					cadenaSol.setHost(campos[2]);
					status = new SolicitudListaObjetosBD().listarProcedimientos(
							cadenaSol, bd2);
					if (!status.startsWith("0")) {
						omitirEnBitacora = true;
					}
				break;
				case PUEDEESCRIBIR:
					status = new SolicitudRespaldarTodo().puedeEscribir(cadena);
					break;
				default:
					status = "0|La operación no existe";
				}
				// An empty reply is replaced by "0|", and the request line is logged with the
				// literal removed but without masking.
				if (!status.isEmpty()) {
					if (!omitirEnBitacora && Constantes.BITACORA) {
						LoggerPrincipal.registrarInfo(Peticion.class,
								LoggerPrincipal.TipoLog.INFO,
								"Enviando al Cliente -> " + status);
					}
					Pw.println(status);
				} else {
					if (Constantes.BITACORA_CRITICA) {
						LoggerPrincipal.registrarInfo(
								Peticion.class,
								LoggerPrincipal.TipoLog.INFO,
								"Hubo un error en la petición:"
										+ (cadenaRecibida.replace(
												"SafmJydP", "")));
					}
					Pw.println("0|");
				}
				// Keeps the connection open 1.4 seconds after the reply before the finally block
				// closes it.
				Thread.sleep(1400);
			} catch (Exception ex) {
				// Se registra la traza del error ocurrido en la petición.
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(Peticion.class,
							LoggerPrincipal.TipoLog.FATAL,
							"Ocurrió un error en el transcurso de la petición >"
									+ solicitud, ex);
				}
			} finally {
				// Runs on every path after accept, including the "cerrar" return, so the port
				// always goes back to ManagerConexion here.
				ManagerConexion.getSingletonObject().setGetPuertoLibre(puerto);
				// Readers and writers are closed before the socket, and the listening socket last;
				// each is nulled so this object keeps no references.
				if (Br != null) {
					Br.close();
					Br = null;
				}
				if (Pw != null) {
					Pw.close();
					Pw = null;
				}
				if (iS != null) {
					iS.close();
					iS = null;
				}
				if (bos != null) {
					bos.close();
					bos = null;
				}
				if (socketServicio != null) {
					socketServicio.close();
					socketServicio = null;
				}
				if (servidor != null) {
					servidor.close();
					servidor = null;
				}
				status = null;
				solicitud = null;
				entradaSalida = null;
				if (Constantes.BITACORA) {
					System.out.println("A.TOTAL ->\t"
							+ Runtime.getRuntime().totalMemory());
					System.out.println("A.LIBRE ->\t"
							+ Runtime.getRuntime().freeMemory());
				}
				// Requests a collection after each request; with logging on, memory is printed
				// before and after.
				System.gc();
				Runtime.getRuntime().gc();
				if (Constantes.BITACORA) {
					System.out.println("D.LIBERADA ->\t"
							+ Runtime.getRuntime().freeMemory());
				}
				if (Constantes.BITACORA) {
					LoggerPrincipal.registrarInfo(Peticion.class,
							LoggerPrincipal.TipoLog.INFO,
							"Terminó solicitud de -> " + puerto);
				}
			}
		} catch (IOException ioEx) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(Peticion.class,
						LoggerPrincipal.TipoLog.FATAL,
						"com.c2k.servidor.Peticion.run(), ", ioEx);
			}
		}
	}

	/**
	 * Stores the current GMT hour and minute that the watchdog compares against; Calendar.HOUR is
	 * the 12-hour field, 0 to 11.
	 */
	public void resetHora() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		setHora(cal.get(Calendar.HOUR));
		setMin(cal.get(Calendar.MINUTE));
	}

	/**
	 * Synchronized accessors for hora and min; the watchdog reads the fields directly.
	 */
	public synchronized int getHora() {
		return hora;
	}

	public synchronized void setHora(int hora) {
		this.hora = hora;
	}

	public synchronized int getMin() {
		return min;
	}

	public synchronized void setMin(int min) {
		this.min = min;
	}
}
