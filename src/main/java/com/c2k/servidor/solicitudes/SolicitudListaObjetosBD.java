/*
 * Lists the tables, views and stored procedures of a Firebird database as one "|"-joined string.
 * Connection data comes either from a raw request parsed by CadenaSolicitud.analizaSolicitud or
 * from a parsed CadenaSolicitud plus an alias, and the resulting DatosConexionDB is kept in an
 * instance field. The listarTablas, listarVistas and listarProcedimientos paths first ask
 * SolicitudVersionEmp for the engine version to set the port on conexionDBEmp. Every path then
 * opens a Consultas, fetches the names and closes it. Database errors come back as "0|" plus the
 * message rather than being thrown.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.exceptiones.ExceptionControlada;

import java.util.ArrayList;
import java.util.List;

public class SolicitudListaObjetosBD {
	
	/**
	 * These fields hold the last connection data used by the matching list method; each call
	 * replaces its field, and asignaPuertoConexion reads only conexionDBEmp.
	 */
	DatosConexionDB conexionDBApl;
	DatosConexionDB conexionDB1;
	DatosConexionDB conexionDBEmp;

	public SolicitudListaObjetosBD(){
		
	}
	
	public String listarObjetosBDApl(String peticion){
		
    	try {
    		conexionDBApl = CadenaSolicitud.analizaSolicitud(peticion);//analizar parámetros del mensaje recibido
		} catch (C2kServerException e) {
			// The parse error's message is returned as the reply, with no "0|" prefix added here.
			return e.getMessage();
		}	
		String res = obtenerTabViewsStores(conexionDBApl);
		return res;		
	}
	
	public String listarObjetosBD1(CadenaSolicitud peticion, String aliasbd1){
		conexionDB1 = new DatosConexionDB(peticion, aliasbd1);
		
		System.out.println("****--"+peticion.getHost()+"--"+peticion.getPuerto()+"--"+peticion.getUsuario());
		String  res = obtenerTabViewsStores(conexionDB1);
		return res;
	}
	
	public String listarObjetosBDEmp(CadenaSolicitud peticion, String aliasbd2){
		conexionDBEmp = new DatosConexionDB(peticion, aliasbd2);	
		String res = obtenerTabViewsStores(conexionDBEmp);
		return res;			
	}
	
	public String listarTablas(CadenaSolicitud peticion, String aliasbd2){		
		conexionDBEmp = new DatosConexionDB(peticion, aliasbd2);	
		String respuesta = "";		
		try {			
			// Must run after conexionDBEmp is assigned above, since it reads and updates that
			// field; a failed version query ends the listing with the exception's message.
			asignaPuertoConexion();		
			respuesta = obtenerTables(conexionDBEmp);	
			return respuesta;			
		} catch (ExceptionControlada e) {			
			return e.getMessage();
		}	
		
	}	
	
	public String listarVistas(CadenaSolicitud peticion, String aliasbd2){		
		conexionDBEmp = new DatosConexionDB(peticion, aliasbd2);	
		String respuesta = "";		
		try {			
			asignaPuertoConexion();		
			respuesta = obtenerViews(conexionDBEmp);		
			return respuesta;			
		} catch (ExceptionControlada e) {			
			return e.getMessage();
		}	
		
	}
	
	public String listarProcedimientos(CadenaSolicitud peticion, String aliasbd2){		
		conexionDBEmp = new DatosConexionDB(peticion, aliasbd2);	
		String respuesta = "";		
		try {			
			asignaPuertoConexion();		
			respuesta = obtenerStores(conexionDBEmp);	
			return respuesta;			
		} catch (ExceptionControlada e) {			
			return e.getMessage();
		}	
		
	}
	
	/**
	 * Tables and views come first, then stored procedures appended to the same list, each group in
	 * the order Consultas returns it.
	 */
	public String obtenerTabViewsStores (DatosConexionDB contextoDB){
		Consultas consulta = new Consultas(contextoDB);
		List<String> tablas = new ArrayList<String>();
		try {
			consulta.abrirConexion();
			tablas = consulta.getTablesAndViews();
			tablas.addAll(consulta.getStoreProcs());
		}catch (ExceptionDB e) {
			consulta.cierraConsulta();
			return "0|"+e.getMessage();
		}finally{
			consulta.cierraConsulta();
		}		
		// Each name is trimmed and followed by "|", then the last separator is cut: ["CLIENTES ",
		// "VENTAS"] becomes "CLIENTES|VENTAS|" and then "CLIENTES|VENTAS"; an empty list stays "".
		String lista ="";
		for (String res: tablas){
			lista = lista+res.trim()+"|";
		}		
		if(lista!=null && lista.length()>1){
			lista = lista.substring(0, lista.length()-1);
		}
		return lista;		
	}
	
	/**
	 * Same as obtenerTabViewsStores without the stored procedures.
	 */
	public String obtenerTabViews (DatosConexionDB contextoDB){
		Consultas consulta = new Consultas(contextoDB);
		List<String> tablas = new ArrayList<String>();
		try {
			consulta.abrirConexion();
			tablas = consulta.getTablesAndViews();
		}catch (ExceptionDB e) {
			consulta.cierraConsulta();
			return "0|"+e.getMessage();
		}finally{
			consulta.cierraConsulta();
		}		
		String lista ="";
		for (String res: tablas){
			lista = lista+res.trim()+"|";
		}
		if(lista!=null && lista.length()>1){
			lista = lista.substring(0, lista.length()-1);
		}
		return lista;		
	}
	
	/**
	 * Joins table names only, in the same way, and returns "0|" plus the message on a database
	 * error.
	 */
	public String obtenerTables (DatosConexionDB contextoDB){
		Consultas consulta = new Consultas(contextoDB);		
		List<String> tablas = new ArrayList<String>();
		try {
			consulta.abrirConexion();
			tablas = consulta.getTables();
		}catch (ExceptionDB e) {
			consulta.cierraConsulta();
			return "0|"+e.getMessage();
		}finally{
			consulta.cierraConsulta();
		}		
			
		String lista ="";
		for (String res: tablas){			
			lista = lista+res.trim()+"|";
		}
		if(lista!=null && lista.length()>1){
			lista = lista.substring(0, lista.length()-1);
		}
		return lista;		
	}
	
	/**
	 * Views only, joined and trimmed the same way.
	 */
	public String obtenerViews (DatosConexionDB contextoDB){
		Consultas consulta = new Consultas(contextoDB);
		List<String> tablas = new ArrayList<String>();
		try {
			consulta.abrirConexion();
			tablas = consulta.getViews();
		}catch (ExceptionDB e) {
			consulta.cierraConsulta();
			return "0|"+e.getMessage();
		}finally{
			consulta.cierraConsulta();
		}		
		
			
		String lista ="";
		for (String res: tablas){
			lista = lista+res.trim()+"|";
		}	
		if(lista!=null && lista.length()>1){
			lista = lista.substring(0, lista.length()-1);
		}
		return lista;		
	}
	
	/**
	 * Stored procedures only, joined the same way; a single name comes back with no separator.
	 */
	public String obtenerStores (DatosConexionDB contextoDB){
		Consultas consulta = new Consultas(contextoDB);
		List<String > stores = new ArrayList<String>();		
		try {
			consulta.abrirConexion();
			stores = consulta.getStoreProcs();
		}catch (ExceptionDB e) {
			consulta.cierraConsulta();
			return "0|"+e.getMessage();
		}finally{
			consulta.cierraConsulta();
		}		
		

		String lista ="";
		for (String res: stores){			
			lista = lista+res.trim()+"|";
		}		
		if(lista!=null && lista.length()>1){
			lista = lista.substring(0, lista.length()-1);
		}
		return lista;		
	}
	
	/**
	 * Sets the port on conexionDBEmp from its reported version: "25" selects Constantes.PUERTOFB,
	 * "30" selects Constantes.PUERTOFB3, and any other version leaves the port unchanged. A reply
	 * not starting with "1" becomes an ExceptionControlada with code 501 and the reply as its
	 * text, which the listing methods catch.
	 */
	private void asignaPuertoConexion() throws ExceptionControlada {
		
		// obtener puerto fb según la versión de la bd
		SolicitudVersionEmp solicitud = new SolicitudVersionEmp();
		String respuestaVersion = solicitud.obtenerVersionBD(conexionDBEmp, false);
		if (respuestaVersion.startsWith("1")) {
			// asignar puerto al objeto conexion
			if(respuestaVersion.split("\\|")[1].equals("25")){
				conexionDBEmp.setPuerto(String.valueOf(Constantes.PUERTOFB));
			}else if(respuestaVersion.split("\\|")[1].equals("30")){
				conexionDBEmp.setPuerto(String.valueOf(Constantes.PUERTOFB3));
			}
		} else {
			throw new ExceptionControlada(501,respuestaVersion);
			
		}	
		
	}
	
}
