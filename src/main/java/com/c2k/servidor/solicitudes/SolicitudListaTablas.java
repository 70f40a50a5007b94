/*
 * Returns the table and view names of a Firebird database as one "|"-joined string. Connection
 * data is built either from a raw request or from a parsed CadenaSolicitud plus an alias, and kept
 * in one of three fields. traerTablas opens a Consultas, joins the trimmed names, drops the final
 * "|" and always closes the connection in finally. Its ExceptionDB reaches the callers, which
 * return the message as the reply.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.conexion.DatosConexionDB;
import com.c2k.creacionBD.Consultas;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;

import java.util.List;

public class SolicitudListaTablas {
	
	DatosConexionDB conexionDB0;
	DatosConexionDB conexionDB1;
	DatosConexionDB conexionDB2;
	
	public SolicitudListaTablas(){
		
	}
	
	public String solicitarTablas0(String peticion){
    	try {
    		conexionDB0 = CadenaSolicitud.analizaSolicitud(peticion);//analizar parámetros del mensaje recibido
    		return traerTablas(conexionDB0);    		
		} catch (C2kServerException e) {
			return e.getMessage();
		}	
	
	}
	
	public String solicitarTablas1(CadenaSolicitud peticion, String aliasbd1){
		conexionDB1 = new DatosConexionDB(peticion, aliasbd1);
		System.out.println("****--"+peticion.getHost()+"--"+peticion.getPuerto()+"--"+peticion.getUsuario());
		try {
			String  res = traerTablas(conexionDB1);			
			return res;
		} catch (ExceptionDB e) {
			return e.getMessage();
		}
		
	}
	
	public String solicitarTablas2(CadenaSolicitud peticion, String aliasbd2){
		conexionDB2 = new DatosConexionDB(peticion, aliasbd2);
		
		String res;
		try {
			res = traerTablas(conexionDB2);
		} catch (ExceptionDB e) {			
			res = e.getMessage();
		}	
		
		return res;
		
		
	}
	
	public String traerTablas (DatosConexionDB contextoDB) throws ExceptionDB{
		Consultas consulta = new Consultas(contextoDB);		
		try {
		consulta.abrirConexion();
		List<String> tablas = consulta.getTablesAndViews();
			
		String lista ="";
		for (String res: tablas){			
			lista = lista+res.trim()+"|";
		}		
		// For the names "A" and "B" the loop builds "A|B|" and this cut leaves "A|B"; no names
		// leave "".
		if(lista!=null && lista.length()>1)
			lista = lista.substring(0, lista.length()-1);
		return lista;
		}catch(ExceptionDB e) {
			throw e;
		}finally{
			consulta.cierraConsulta();
		}
		
	}

}
