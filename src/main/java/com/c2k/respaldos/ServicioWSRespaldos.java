/*
 * Client-side facade over the SOAP respaldos port for uploading, deleting, listing and downloading
 * backups and querying balances. iniciarServicio must run first to obtain the port. Each method
 * then copies DatosRespaldo fields into the port call's positional arguments, padding unused ones
 * with "". Failures are rethrown as C2kServerException: code 302 for a connection failure during
 * upload, otherwise 301.
 */
package com.c2k.respaldos;

import com.c2k.excepciones.C2kServerException;

import java.net.ConnectException;
import java.rmi.RemoteException;

import mx.com.c2k.ws.soap.respaldos.Respaldos;
import mx.com.c2k.ws.soap.respaldos.RespaldosService;

public class ServicioWSRespaldos {

	/**
	 * Null until iniciarServicio runs, so every call below depends on that step having happened.
	 */
	Respaldos servicioRespaldos;
	
	public void iniciarServicio(){
		RespaldosService servicio = new RespaldosService();	
		servicioRespaldos = servicio.getRespaldosPort();
	}
	
	public String subirArchivo(DatosRespaldo solicitudws, String nombreRespaldo, String paginacion, byte[] bytes) throws C2kServerException{
		
		// Builds one attribute-style string, for example empresa="E" referencia="R" ejercicio="0"
		// aliasbd0="X" aliasbd1="Y", which is sent as a single argument.
		String infoEmpresa = "empresa=\""+solicitudws.getEmpresa()+"\" " +
				"referencia=\""+solicitudws.getReferencia()+"\" " +
				"ejercicio=\""+solicitudws.getEjercicio()+"\" " +
				"aliasbd0=\""+solicitudws.getAliasbd0()+"\" " +
				"aliasbd1=\""+solicitudws.getAliasbd1()+"\"";
		String res="";
		String tipoRespaldo = solicitudws.getTipoRespaldo();
		String fechahora = solicitudws.getFechaRespaldo();
		System.out.println("Enviando " + solicitudws.getUsuario() + " " + solicitudws.getHost() + " " +  solicitudws.getMac() +" " +  solicitudws.getNombreEquipo() + " " +  solicitudws.getSistema() + " " + nombreRespaldo);
		System.out.println("bytes "+bytes.length+" "+tipoRespaldo);
		System.out.println(paginacion);
		try {							
			// The arguments are positional, so this order must match the port's respaldar
			// signature; the final "" fills its last parameter.
			res = servicioRespaldos.respaldar(solicitudws.getUsuario(), solicitudws.getContrasenia(), solicitudws.getHost(), solicitudws.getMac(), solicitudws.getNombreEquipo(),solicitudws.getSistema(), nombreRespaldo, infoEmpresa, tipoRespaldo, bytes, paginacion, fechahora, "");
		} catch (Exception e) {
			// Connection exceptions are rethrown with code 302; any other exception is
			// rethrown with code 301.
			if(e instanceof ConnectException) {
				throw new C2kServerException(302, "ServicioWSRespaldos", "subirArchivo", e, "Error al comunicarse con el servidor de Respaldos. Intente más tarde.");
			} else {
				throw new C2kServerException(301, "ServicioWSRespaldos", "subirArchivo", e, "Error al cargar archivo");
			}
		}
		return res;
	}
	
	/**
	 * Sends the caller's XML with the client identity. The reply is flattened to one line by
	 * turning each CR and LF into a space, so "a\r\nb" becomes "a  b".
	 */
	public String borrarArchivos(DatosRespaldo cliente, String xml) throws C2kServerException{
		String res="";
		try {					
			res = servicioRespaldos.borrar(cliente.getUsuario(), cliente.getContrasenia(), cliente.getHost(), cliente.getMac(), cliente.getNombreEquipo(), xml, "", "");
		} catch (Exception e) {
			throw new C2kServerException(301, "PeticionWSRespaldos", "borrarArchivos", e, "Error al comunicarse con el servidor de Respaldos. Intente más tarde.");
		}		
		return res.replace("\n", " ").replace("\r", " ");		
	}
	
	
	public String listarRespaldos(DatosRespaldo cliente, boolean conPath) throws C2kServerException{
		String respuestaWS = "";
		String path = "";
		// The Java "\\" is a single backslash, so sistema "A2" and empresa "E" give the path A2\E;
		// without conPath an empty path is sent.
		if(conPath) path = cliente.getSistema()+"\\"+cliente.getEmpresa();
		try {
			respuestaWS = servicioRespaldos.listar(cliente.getUsuario(), cliente.getContrasenia(), cliente.getHost(), cliente.getMac(), cliente.getNombreEquipo(), path, "","");
		} catch (Exception e) {
			throw new C2kServerException(301, "PeticionWSRespaldos", "listarRespaldos", e, "Error al comunicarse con el servidor de Respaldos. Intente más tarde.");
		}
		return respuestaWS;		
	}
	
	/**
	 * Only the user and password are sent; the five remaining parameters are blank.
	 */
	public String listarRepositorios(DatosRespaldo cliente) throws C2kServerException{
		String res="";
		try {
			res = servicioRespaldos.listarRepositorios(cliente.getUsuario(), cliente.getContrasenia(), "", "", "","","");			
		} catch (Exception e) {
			throw new C2kServerException(301, "PeticionWSRespaldos", "listarRepositorios", e, "Error al comunicarse con el servidor de Respaldos. Intente más tarde.");
		}		
		return res;
	}
	
	/**
	 * The size is sent as decimal text (482 becomes "482"), and pagina selects the piece; the
	 * returned bytes are passed on as received.
	 */
	public byte[] descargar(DatosRespaldo cliente, long tamanioArchivo, String path, String pagina) throws C2kServerException{
		byte[] archivo=null;
		try { 			
			archivo = servicioRespaldos.descargar(cliente.getUsuario(), cliente.getContrasenia(), cliente.getHost(), cliente.getMac(), cliente.getNombreEquipo(), path, pagina, Long.toString(tamanioArchivo), "","");
			System.out.println("en serv"+archivo);
		} catch (Exception e) {
			throw new C2kServerException(301, "ServicioWSRespaldos", "descargar", e, "Error al comunicarse con el servidor de Respaldos. Intente más tarde.");
		}		
		return archivo; 
	}
	
	/**
	 * The literal "saldo" sits between mac and nombreEquipo, and sistema comes last, matching
	 * consultar's parameter order. Any failure is printed and then rethrown with code 301.
	 */
	public String consultaSaldos(DatosRespaldo datosContrato) throws C2kServerException{
		System.out.println("[consultaSaldos]");
		String respuestaWS = "";
		try {
			System.out.println("...consultando saldos...");
			System.out.println("cliente.getUsuario() -> "+datosContrato.getUsuario()+"\n"+
								"cliente.getHost() -> "+datosContrato.getHost()+"\n"+
								"cliente.getMac() -> "+datosContrato.getMac()+"\n"+
								"cliente.getNombreEquipo() -> "+datosContrato.getNombreEquipo());
				
			respuestaWS = servicioRespaldos.consultar(datosContrato.getUsuario(), datosContrato.getContrasenia(), datosContrato.getHost(), datosContrato.getMac(), "saldo", datosContrato.getNombreEquipo(), datosContrato.getSistema());
			System.out.println("respuestaWS->"+respuestaWS);
			return respuestaWS;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ERROR->"+e.getMessage());
			throw new C2kServerException(301, "PeticionWSRespaldos", "consulta", e, "Error al comunicarse con el servidor de Respaldos. Intente más tarde.");
		}
	}
}
