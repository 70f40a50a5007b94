/*
 * Handles a client's backup request against S3 storage and produces the XML reply as a string.
 * publicarRespaldoS3 reads the paginado text to choose between a single unpaged backup and a paged
 * upload (first, middle or last block). It resolves the contract number from the server name, has
 * Directorios write the backup, then lists the S3 folder above the resulting path and stamps the
 * first folder with the request's aliases, exercise and reference. validadDataRespaldo asks the
 * Respaldos SOAP service in "tieneContrato" mode whether the user may back up, and then either
 * throws, returns an error XML, or returns the service's reply. Both methods reset and fill the
 * shared respuesta field, so its contents reflect the latest call on this instance.
 */
package com.c2k.respaldos.procesos;

import a.ServicioCifrado;

import com.c2k.bitacoraLog.BitacoraPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.RespaldoXmlException;
import com.c2k.exceptiones.ExceptionControlada;
import com.c2k.exceptiones.ExceptionPocoEsperada;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.respaldos.DatosRespaldoAutomatico;
import com.c2k.respaldos.s3.ConnectS3;
import com.c2k.respaldos.s3.DataIAM;
import com.c2k.serilizacion.SerializacionXML;
import com.c2k.utilidades.DataListar;
import com.c2k.utilidades.DataRespaldos;
import com.c2k.utilidades.ObjectResponse;
import com.c2k.utils.Directorios;
import com.c2k.ws.respaldos.consumo.ClienteWsRespaldos;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.JAXBException;

import mx.com.c2k.ws.soap.respaldos.Respaldos;
import mx.com.c2k.ws.soap.respaldos.RespaldosService;

import org.jdom2.JDOMException;

public class PrincipalRespaldos {	
	
	/**
	 * Reply object kept on the instance; each public method overwrites its Error and Respuesta
	 * before doing any work, and publicarRespaldoS3 also hands it to generaRespaldoC2K, which
	 * receives it as an argument.
	 */
	private Respaldos2000 respuesta = new Respaldos2000();
	/*
	 * 
	 * Aqui se mandan a llamar todos los objetos necesarios para respaldar el  
	 * archivo que el cliente esta solicitando
	 * @param DatosRespaldo datosRespaldo, objeto que tiene los datos reales que vienen del cliente  
	 * @param DataRespaldos dataCliente, objeto que contiene lo datos sobre nombre y path de respaldo
	 * @param ConnectS3 s3, objeto necesario para conectase Amazon S3
	 * @param DataIAM data, objeto necesario para poder realizar la contactacion con Amazon S3
	 * @throws C2kServerException
	*/
	public String publicarRespaldoS3(DatosRespaldo datosRespaldo,DataRespaldos dataCliente, String ruta, String rutaarchivo, ConnectS3 s3, DataIAM data, int[] usuariosConectados, int totArchivos, DatosRespaldoAutomatico datosRespaldoAutomatico)
			throws C2kServerException {
		System.out.println("[publicarRespaldoS3]");
		// Error starts as number "0" with an empty message; the catch blocks below overwrite both,
		// and the success paths keep number "0".
		Respaldos2000.Error error = new Respaldos2000.Error();
		Respaldos2000.Respuesta resp = new Respaldos2000.Respuesta();
		Respaldos2000.Respuesta.Lista list = null;
		error.setNumero("0");
		error.setMensaje("");
		respuesta.setError(error);
		respuesta.setRespuesta(new Respaldos2000.Respuesta());
		
		// Stays empty only if an exception is thrown before a branch assigns it; every path that
		// reaches the S3 listing has set it from generaRespaldoC2K.
		String pathFinal="";
		
		try {
	
			// A paginado without "/" means one unpaged upload and is itself the byte count, e.g.
			// "8192" sets bytesxLeer to 8192; anything else is a paged value
			// "flag/bytes/size[/segment]". A non-numeric value makes new Integer throw
			// NumberFormatException, which lands in the generic catch.
			if (dataCliente.getPaginado().contains("/")==false) {
				
				dataCliente.setBytesxLeer(new Integer(dataCliente.getPaginado()));
				
				System.out.println("[ Contrato -> "+dataCliente.getNombreServidor()+" ]");
				
				// Asks the service "puedeRespaldar" with an empty path before anything is
				// generated; the backup is only built once this call returns normally.
				ClienteWsRespaldos.peticionGeneralWsRespaldo(dataCliente, datosRespaldo, "puedeRespaldar", "");
               
				// On the unpaged path the success message carries the two counters and the file
				// total joined by "|", e.g. {3, 5} and 12 give "3|5|12"; paged requests leave the
				// message empty.
				error.setMensaje(usuariosConectados[0]+"|"+usuariosConectados[1]+"|"+totArchivos);
				
				Directorios dir = new Directorios();
				int contrato=0;

				// el contrato puede venir codificado en el nombre del servidor
				if (dataCliente.getNombreServidor().chars().allMatch(Character::isDigit)) {
					// A server name such as "1042" is parsed directly; an empty name also passes
					// allMatch and then fails in parseInt.
					contrato=Integer.parseInt(dataCliente.getNombreServidor());
				}else {
					// Names that are not purely numeric go through ServicioCifrado first, and its result must
					// parse as an int.
					ServicioCifrado decodificador = new ServicioCifrado();
					contrato=Integer.parseInt(decodificador.procesarCifrado(dataCliente.getNombreServidor(),false));
					System.out.println("contrato deco -> "+contrato);
				}
			
				// The three flags after the contract are false here; the paged branches pass
				// true,true,false for the first block, true,false,true for the last and
				// true,false,false for middle blocks. The last argument here is whether
				// getRespaldosMes() is at least 1.
				pathFinal = dir.generaRespaldoC2K(dataCliente, contrato, false, false,
						false, respuesta, ruta, rutaarchivo, s3, data, datosRespaldo,datosRespaldoAutomatico.getRespaldosSemanal(),datosRespaldoAutomatico.getRespaldosMes()>=1);
                
                		// Printed only when tracing is on; the password field is replaced by a
                		// fixed mask.
                		if (Constantes.TRAZA) {
            	            System.out.println("dataCliente.getUsuario()->"+dataCliente.getUsuario()+
            	                               " dataCliente.getPassword()->"+"****"+
            	                               " datosRespaldo.getHost()->"+datosRespaldo.getHost()+
            	                               " datosRespaldo.getMac()->"+datosRespaldo.getMac()+
            	                               " contrato->"+dataCliente.getNombreServidor()+
            	                               " pathFinal->"+pathFinal+
            	                               " datosRespaldo.getTamanioArchivo()->"+(datosRespaldo.getTamanioArchivo()/1000)+
            	                               " array->"+null+
            	                               " dataCliente.getPaginado()->"+dataCliente.getPaginado()+
            	                               " dataCliente.getFechaActual()->"+dataCliente.getFechaActual()+
            	                               "  ...registraRespaldo");
            	        }
	            		// Registers the backup with the final path only after generation returned;
	            		// a failure in generaRespaldoC2K skips this call.
	            		ClienteWsRespaldos.peticionGeneralWsRespaldo(dataCliente,datosRespaldo, "registraRespaldo",pathFinal);
				
				// fechaActual must match dd/MM/yyyy HH:mm:ss; otherwise ParseException reaches the
				// generic catch after the backup has already been registered.
				Date fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(dataCliente.getFechaActual());		                
                String nom=new SimpleDateFormat("dd.MM.yyyy HH.mm.ss_D").format(fecha).toString()+"_"+ dataCliente.getTipoRespaldo();
			}else {
				System.out.println("dataCliente.getPaginado()->"+dataCliente.getPaginado());
				// numeros[0] is the block flag, numeros[1] the bytes to read, numeros[2] a size
				// logged times 1024 and numeros[3], when present, a path segment for the temp
				// cleanup; e.g. "-1/4096/20/abc" sets bytesxLeer to 4096 and logs 20480. Fewer
				// than two parts throws ArrayIndexOutOfBoundsException into the generic catch.
				String[] numeros = dataCliente.getPaginado().split("/");
				
				dataCliente.setBytesxLeer(new Integer(numeros[1]));
				// el id del documento es el contrato, leído del nombre del servidor como en la rama sin paginar
				ObjectResponse response=new ObjectResponse();
				// Same reading as the unpaged branch, kept in ObjectResponse as idDoc and reused
				// by every call below.
				response.setIdDoc(dataCliente.getNombreServidor().chars().allMatch(Character::isDigit) ? Integer.parseInt(dataCliente.getNombreServidor())
						: Integer.parseInt(new ServicioCifrado().procesarCifrado(dataCliente.getNombreServidor(),false)));
				Directorios dir = new Directorios();
				
				/*Recibe metodo por parte de cliente*/
				
				if (numeros[0].equals("1")) { // SOLO METODO PRIMERA PAGINA
					// First block: only numeros[0] and numeros[1] are read, so "1/4096" is enough
					// here.
					pathFinal = dir.generaRespaldoC2K(dataCliente, response.getIdDoc(), true,
							true, false, respuesta, ruta, rutaarchivo, s3, data, datosRespaldo,datosRespaldoAutomatico.getRespaldosSemanal(),datosRespaldoAutomatico.getRespaldosMes()>=1);
				}else {
					// Non-first blocks need a third part; a missing one throws here before any
					// generation.
					System.out.println("(new Integer(numeros[2]) * 1024)->"+(new Integer(numeros[2])* 1024));
					if (numeros[0].equals("-1")){ // ULTIMO BLOQUE, se envia el listado
						pathFinal = dir.generaRespaldoC2K(dataCliente, response.getIdDoc(), true,
								false, true, respuesta, ruta, rutaarchivo, s3, data, datosRespaldo,datosRespaldoAutomatico.getRespaldosSemanal(),datosRespaldoAutomatico.getRespaldosMes()==1);
						System.out.println("Ultima Pagina");
						// The reply body becomes the directory listing; the success path later
						// replaces it with the S3 listing, so this listing is only serialized when
						// a caught exception interrupts the remaining steps.
						respuesta.setRespuesta(dir.ListaDirectorio(
								new DataListar(dataCliente.getUsuario(),dataCliente.getPassword(),dataCliente.getEquipo(),
										dataCliente.getNombreServidor(),datosRespaldo.getSistema()+"/"+dataCliente.getNombreRespaldo(),""),
								 response.getIdDoc()));
					
                        String[] parPag = null;
                        parPag= dataCliente.getPaginado().split("/");

                        // The cleanup needs the fourth paginado part; with three parts no temp
                        // file is removed.
                        if (parPag.length>=4) {
                            String baseTemp = "../../tmp/cache/respaldos2000/CARP_"+response.getIdDoc();
                            String rutaTemp = baseTemp+"/"+dataCliente.getNombreServidor()+"/C2K/"+dataCliente.getPath()+"/"+dataCliente.getNombreRespaldo()+"/"+parPag[3]+"/"+dataCliente.getNombreRespaldo()+".zip";
                            // The zip is deleted only when its normalized path lies strictly
                            // inside the CARP_<idDoc> cache folder, so a segment like ".." that
                            // climbs out of it leaves everything untouched.
                            if (estaDentroDe(baseTemp, rutaTemp)) {
                                dir.eliminaTemp(rutaTemp);
                            }
                        }
					}else { //BLOQUES CENTRALES
						// Middle blocks pass whether getRespaldosMes() equals 1 as the last
						// argument, like the last block.
						pathFinal = dir.generaRespaldoC2K(dataCliente,response.getIdDoc(), true,
								false, false, respuesta, ruta, rutaarchivo, s3, data, datosRespaldo,datosRespaldoAutomatico.getRespaldosSemanal(),datosRespaldoAutomatico.getRespaldosMes()==1);
					}
				}
			}
			
			// pathFinal needs at least five "/"-separated parts; fewer throws
			// ArrayIndexOutOfBoundsException into the generic catch. For "a/b/c/d/e/f.zip" the
			// listing prefix is "a/b/c/d/e/".
			String[] pathRaiz = pathFinal.split("/");

			list = s3.listarObjetos(
					data.getAccessKey().getUserName(),
					pathRaiz[0]+"/"+pathRaiz[1]+"/"+pathRaiz[2]+"/"+pathRaiz[3]+"/"+pathRaiz[4]+"/"  // lista a partir de los primeros cinco niveles de la ruta
					);

            // The listing must contain at least one Carpeta; the first one is treated as the
            // parent folder and carries the request metadata.
            Carpeta carpPadre = list.getCarpeta().get(0);

           carpPadre.setAliasbd0(datosRespaldo.getAliasbd0());
           carpPadre.setAliasbd1(datosRespaldo.getAliasbd1());
		   // ejercicio must be numeric text; otherwise NumberFormatException lands in the generic
		   // catch after the S3 listing was already fetched.
		   carpPadre.setEjercicio(Integer.parseInt(datosRespaldo.getEjercicio()));
		   carpPadre.setReferencia(datosRespaldo.getReferencia());

		   list.getCarpeta().set(0, carpPadre);

			resp.setLista(list);
			
			respuesta.setError(error);
			// On success the reply body becomes the S3 listing; error is the same object set at
			// the start.
			respuesta.setRespuesta(resp);
			
		} catch (ExceptionControlada e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarInfo(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR,
						"Respaldos; ExcepcionControlada " + e.getInfoError());
			}
			// Controlled and unexpected exceptions keep the XML path: their code and text go into
			// Error and the reply is still serialized below.
			error.setNumero(e.getClvError()+"");
			error.setMensaje(e.getInfoError());
		} catch (ExceptionPocoEsperada e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarInfo(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR,
						"Respaldos; ExcepcionPocoEsperada " + e.getInfoError());
			}
			error.setNumero(e.getClvError()+"");
			error.setMensaje(e.getInfoError());
			// getTrows supplies the underlying throwable whose stack is printed; the reply itself
			// is unaffected.
			e.getTrows().printStackTrace();			
		} catch(C2kServerException c2k){
			System.out.println("catch esperado ok ");
			// C2kServerException skips serialization and returns a hand-built Error element with
			// the exception number and message.
			return "<Respaldos2000><Error Numero=\""+c2k.getNumExcepcion()+"\" Mensaje=\""+c2k.getMessage()+"\"/></Respaldos2000>";
		}  catch (Exception e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR,
						"Respaldos; Excepcion " + e.getMessage(), e);
			}
			// Any other failure keeps number "0", the same value as success, so only the message
			// text tells it apart.
			error.setNumero("0");
			error.setMensaje(e.getMessage());
		}
		
		// Se genera el xml de respuesta
		try {
			System.out.println("respuesta->"+respuesta);
			// Serializes whatever respuesta holds at this point, success or error.
			String respuestaRespaldos = new SerializacionXML().getStringRespaldos(respuesta);
			System.out.println("respuestaRespaldos->"+respuestaRespaldos);
			return respuestaRespaldos;
		} catch (JAXBException j) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR,
						"Respaldos; JAXBException " + j.getMessage(), j);
			}
			// Fixed error 1011 is returned when the reply cannot be marshalled.
			return "<Respaldos2000><Error Numero=\"1011\" Mensaje=\"No se ha podido completar el proceso de Respaldar debido a que no fue posible Serializar la respuesta\"/></Respaldos2000>";	
		}
	}
	
	/**
	 * Both paths are made absolute against the working directory and normalized before comparing,
	 * so ".." segments are resolved first; e.g. base "t/CARP_7" and ruta "t/CARP_7/../x.zip"
	 * normalize to "t/x.zip" and return false.
	 */
	private static boolean estaDentroDe(String base, String ruta) {
		Path raiz = Paths.get(base).toAbsolutePath().normalize();
		Path destino = Paths.get(ruta).toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements, so "CARP_70" is not inside "CARP_7"; a
		// path equal to the base is excluded.
		return destino.startsWith(raiz) && !destino.equals(raiz);
	}
	
	/**
	 * Resets the shared reply with an empty error number, calls respaldar in "tieneContrato" mode
	 * with only user, password and equipment name filled, then inspects the returned XML. Parse
	 * failures return error XML 101, 102 or 103; otherwise the raw reply, without CR and LF, is
	 * returned.
	 */
	public String validadDataRespaldo(DatosRespaldo datosRespaldo) throws C2kServerException {
		Respaldos2000.Error error = new Respaldos2000.Error();
		
		//inicializa el objeto de salida
		error.setNumero("");
		error.setMensaje("");
		respuesta.setError(error);
		respuesta.setRespuesta(new Respaldos2000.Respuesta());
		
		String respuestaWs = "";
		Respaldos servicioRespaldos = new RespaldosService().getRespaldosPort();

		RespaldoXmlException rxe = new RespaldoXmlException();
		// The byte array argument is passed as null; this check sends no file content.
		byte[] empty = null;
		try {
			// aqui estamos validando en respaldos web si el cliente puede respaldar su información.
			respuestaWs = servicioRespaldos.respaldar(datosRespaldo.getUsuario(), datosRespaldo.getContrasenia(), "", "", datosRespaldo.getNombreEquipo(), "", "", "", "",
					empty, "", "", "tieneContrato");
			System.out.println("nombre servidor -> "+datosRespaldo.getNombreEquipo());
			if (Constantes.BITACORA) {
				LoggerPrincipal.registrarInfo(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.INFO,
						"respuestaWs --> " + respuestaWs);
			}			
		} catch (Exception e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR,
						"Error al comunicarse con el web service de Respaldos." + e, e);
			}
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR,
						"Error al cargar archivo " + 
						datosRespaldo.getHost() + ":" + 
						datosRespaldo.getMac() + ";" + 
						datosRespaldo.getEmpresa() + ";" + 
						datosRespaldo.getSistema()
						, e);		
			}
			// Only these two exception types return early, as codes 80 and 81; any other exception
			// falls through with respuestaWs still empty, which then goes to the XML parser below.
			if (e instanceof ConnectException) {
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR,
							"Error al comunicarse con el servidor de Respaldos. Intente más tarde." + e, e);
				}
				return rxe.getError("80", "ServicioWSRespaldos; validaDataRes; " + e
						+ "; Error al comunicarse con el servidor de Respaldos. Intente más tarde.");				
			} else if (e instanceof RemoteException) {
				System.out.println(Constantes.BITACORA_CRITICA);
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR,
							"ServicioWSRespaldos. Error al comunicarse con el servidor de Respaldos. " + e, e);
				}
				return rxe.getError("81", "ServicioWSRespaldos; validaDataRes; " + e
						+ "; Error al comunicarse con el servidor de Respaldos. Intente más tarde.");				
			}
		}
		
		//Se lee la respuesta del ws de Respaldos y se valida si se puede respaldar el archivo.
		try {
			SerializacionXML serializacionXml = new SerializacionXML();
			
			System.out.println("respuestaWs ............................. \n" + respuestaWs);
			Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);
			String restemp="ok";
			System.out.println(" datosRespaldo.getTamanioArchivo()->"+datosRespaldo.getTamanioArchivo());
			// Both conditions are required: a non-empty service message with a zero or negative
			// file size is not thrown but returned to the client inside the raw reply.
			if (!(objRespuesta.getError().getMensaje().isEmpty()) && datosRespaldo.getTamanioArchivo() > 0 ) {
				restemp = objRespuesta.getError().getMensaje().replace("\n","").replace("\r","");
				System.out.println("Ocurrió un error : " + restemp);				
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR, "SolicitudRespaldos2k; validaDataRes; " + 
							"Error: " + objRespuesta.getError().getMensaje());
				}
				if (Constantes.BITACORA_CRITICA) {
		            BitacoraPrincipal.logGenera("SolicitudRespaldos2k; validaDataRes; " + 
							"Error: " + objRespuesta.getError().getMensaje(), "severe", null);
				}
				// The service's error number must be numeric; a NumberFormatException is not among
				// the catches below and propagates to the caller. CR and LF are already stripped
				// from the message passed along.
				throw new C2kServerException(Integer.parseInt(objRespuesta.getError().getNumero()), "Respaldos", "puedeRespaldar", null, restemp);
			} 

			// Only the shared field changes here; the returned string is the service reply, not
			// respuesta.
			error.setNumero("0");
			System.out.println("restemp->"+restemp);
		} catch(JAXBException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR, 
						"SolicitudRespaldos2k; validaDataRes; " + "Error al leer el xml de Respaldos", e);
			}
			// JAXB and JDOM parse failures map to 101 and 102, I/O failures to 103, each with the
			// exception message appended.
			return rxe.getError("101", "ServicioWSRespaldos; SerializaRespuesta; " + 
					"Error al leer el xml de Respaldos" + e.getMessage());
		} catch(JDOMException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.ERROR, 
						"SolicitudRespaldos2k; validaDataRes; " + "Error al leer el xml de Respaldos", e);		
			}
			return rxe.getError("102", "ServicioWSRespaldos; SerializaRespuesta; " + 
					"Error al leer el xml de Respaldos" + e.getMessage());
		} catch(IOException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(PrincipalRespaldos.class, LoggerPrincipal.TipoLog.INFO, 
						"SolicitudRespaldos2k; validaDataRes; " + "Error al leer el archivo de Respaldos", e);
			}
			return rxe.getError("103", "ServicioWSRespaldos; SerializaRespuesta; " + 
					"Error al leer el archivo de Respaldos" + e.getMessage());
		}
		return respuestaWs.replace("\n","").replace("\r",""); // se regresan todos los posibles errores al cliente.
	}
}
