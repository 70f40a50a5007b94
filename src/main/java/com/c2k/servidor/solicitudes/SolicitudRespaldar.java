package com.c2k.servidor.solicitudes;

import com.c2k.archivos.GrupoZip;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CadenaRecibidaException;
import com.c2k.excepciones.RespaldoException;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.servidor.ESSocket;
import com.c2k.ws.respaldos.consumo.ClienteWsRespaldos;

import java.io.File;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.List;

/**
 * Se encarga de hacer un respaldo de uno o más grupos de Presupuestos, Nómina, Tesorería.
 * Se puede respaldar al Servidor Local o al repositorio de internet.
 * 
 */
public class SolicitudRespaldar {

	private String tipoRespaldo;
	private String ubicacionRespaldo;
	private List<String>listaEmpresasnoSepudo;
	String nombreBDDos;
	DatosConexionDB conexionBD0,conexionBD1,conexionBD2;
	ESSocket contextoDB;
	private String ERROR ="0|";
	

	/**
	 * Este método realiza el respaldo de uno o más grupos, se puede respaldar
	 * al servidor local, al cliente o a internet.
	 * @param cadenaSolicitud, los respaldos se separan por ||, dentro de cada respaldo
	 * se separan los archivos y se componen por aliasempresa|aliasReferencia|aliasRespaldo
	 * o empresaH|referenciaH|respaldoH
	 * @return 1|respuesta si todo se respaldó, 2|empresas que no se pudieron respaldar separadas por ||,
	 * en caso de haber error: 0|Mensaje
	 */
	public String respaldar (ESSocket contextoDB,String cadenaSolicitud){		
		this.contextoDB = contextoDB;
		
		cadenaSolicitud = cadenaSolicitud.trim();
				
		// "||" separates groups. The first chunk still carries the type and location prefix, which
		// each branch strips.
		String[]empresas = cadenaSolicitud.split("\\|\\|");
		String[]parametrosRespaldo;
		int banError=0;
		if(empresas.length>1)//ya vienen las empresas a respaldar
			parametrosRespaldo = empresas[0].split("\\|");
		else
			parametrosRespaldo = cadenaSolicitud.split("\\|");
		tipoRespaldo = parametrosRespaldo[0];
		String resp="";
		// The prefix "L|ubicacion|" is cut from the first chunk by its length, e.g.
		// "L|C:\bk|emp|ref|ali" becomes "emp|ref|ali". With a single group, empresas[0] is the
		// whole request.
		if(tipoRespaldo.equals("L") ){
			//Si es RespaldoLocal
			ubicacionRespaldo = parametrosRespaldo[1]; 
			//divide la cadena para separar las empresas
			empresas[0]= empresas[0].substring((tipoRespaldo+"|"+ubicacionRespaldo+"|").length());
			
			listaEmpresasnoSepudo = new ArrayList<String>();
			
			
			// Each group gets its own GrupoZip. A RespaldoException records the group and the loop
			// continues. Any other exception returns at once, and zips already written stay.
			for(int i=0;i<empresas.length;i++){
				GrupoZip grupozip = new GrupoZip(ubicacionRespaldo);
				try {
					//Obtener la ruta de la empresa
					grupozip.generarBkGrupo(empresas[i]);

				} catch (RespaldoException e) {
					// Error al respaldar 
					listaEmpresasnoSepudo.add(e.getMessage());
					banError=1;
				}catch(Exception e){
					return ERROR+e.getMessage();
				}
				
			}			
		}else if(tipoRespaldo.equals("E")){
			//Respaldo externo, se envía al cliente
			System.out.println(empresas.toString());
			// For "E" the location field must be a single space ("E| |"), because exactly those
			// four characters are removed.
			empresas[0]= empresas[0].substring((tipoRespaldo+"| |").length());
			System.out.println(empresas[0]);
			
			
			listaEmpresasnoSepudo = new ArrayList<String>();
			String directorioActual = System.getProperty("user.dir");
			String miubicacionRespaldo = directorioActual+FileSystems.getDefault().getSeparator()+"Respaldos";
			ManejoArchivos manejoArchivos = new ManejoArchivos();
			GrupoZip grupozip = new GrupoZip(miubicacionRespaldo);
			for(int i=0;i<empresas.length;i++){ 
				grupozip = new GrupoZip(miubicacionRespaldo);
				try {
					//Obtener la ruta de la empresa
					grupozip.generarBkGrupo(empresas[i]);
					
				} catch (RespaldoException e) {
					// Error al respaldar 
					listaEmpresasnoSepudo.add(e.getMessage());
					banError=1;
				}catch(Exception e){
					return ERROR+e.getMessage();
				}
			}
			
			try {
				// Sends the zip of the last group processed, taken from the grupozip left by the
				// loop.
				manejoArchivos.enviaRespaldo(grupozip.getRutaGuardar()+FileSystems.getDefault().getSeparator()+grupozip.getNombreArchivoZip(), contextoDB);
			}catch(Exception e){
				return ERROR+e.getMessage();
			}			
		}else if(tipoRespaldo.equals("I")){
			ubicacionRespaldo = parametrosRespaldo[1]; 
			// The account field is usuario;contraseña;sistema;ejercicio;fecha. With more than one
			// element, indexes 2 to 4 are read as well. Because split drops trailing empties, the
			// else branch is reached only when the field is all ';'.
			String[]parametrosCuenta=ubicacionRespaldo.split(";");
			String usuarioAmazon="", contraseniaAmazon="",sistema="",ejercicio="",fecha="";
			
			if(parametrosCuenta.length>0){
				usuarioAmazon = parametrosCuenta[0];
				if(parametrosCuenta.length>1){
					usuarioAmazon = parametrosCuenta[0];
					contraseniaAmazon=parametrosCuenta[1];
					sistema = parametrosCuenta[2];
					ejercicio = parametrosCuenta[3];
					fecha = parametrosCuenta[4];
				}
			}else{
				//error de las cuentas, cadena sin usuario,password
				return ERROR+"cadena incorrecta";
			}
			
			
			//divide la cadena para separar las empresas
			empresas[0]= empresas[0].substring((tipoRespaldo+"|"+ubicacionRespaldo+"|").length());
			System.out.println(empresas[0]);
			
			
			listaEmpresasnoSepudo = new ArrayList<String>();
			String directorioActual = System.getProperty("user.dir");
			String miubicacionRespaldo = directorioActual+FileSystems.getDefault().getSeparator()+"Respaldos";
			ManejoArchivos manejoArchivos = new ManejoArchivos();			
			// Host, MAC and equipo go out as fixed literal values in this request.
			String solicitudamazon = usuarioAmazon+"|"+contraseniaAmazon+"|host1|mac1|equipo1|"+sistema+"|";			
			for(int i=0;i<empresas.length;i++){ 
				GrupoZip grupozip = new GrupoZip(miubicacionRespaldo);
				try {
					//Obtener la ruta de la empresa
					grupozip.generarBkGrupo(empresas[i]);
				
					
					
					// Appends nombreZip|empresa|referencia|ejercicio|M|fecha after the account
					// prefix, giving twelve "|"-separated fields.
					String solicitudEmpresa = solicitudamazon+grupozip.getNombreArchivoZip()+"|"+grupozip.getNombreEmpresa()+"|"+grupozip.getReferencia()+"|"+ejercicio+"|M|"+fecha;
					
					// resp is overwritten per group, so the "1|" answer carries only the last
					// upload's response.
					resp =subirArchivo(grupozip, solicitudEmpresa);
					// Runs only after subirArchivo returns. If the upload throws, the local zip is
					// left in place.
					manejoArchivos.eliminarArchivoAbsoluta(grupozip.getRutaGuardar()+FileSystems.getDefault().getSeparator()+grupozip.getNombreArchivoZip()); 
					
				} catch (RespaldoException e) {
					// Error al respaldar 
					listaEmpresasnoSepudo.add(e.getMessage());
					banError=1;
				}catch(Exception e){
					return ERROR+e.getMessage();
				}
			}	
			
		}else{	
			return ERROR+(new CadenaRecibidaException("SolicitudRespaldo",
					"respaldar")).getMessage();
		}	
			
		// banError is set only together with a list entry, so removing the two trailing characters
		// is safe: ["a","b"] gives "a||b||", then "a||b".
		if(banError==1){//mandar en cadena los errores
			String cadenaLista="";
			for(int n=0;n<listaEmpresasnoSepudo.size();n++)
				cadenaLista +=listaEmpresasnoSepudo.get(n)+"||";				
			
			cadenaLista=cadenaLista.substring(0, cadenaLista.length()-2);
			return "2|"+cadenaLista;
		}
		else
			return "1|"+resp;
			
	}
	
	
	/**
	 * Wraps C2kServerException in a RespaldoException that carries the group's empresa and
	 * referencia. The caller then records the failure for that group and goes on with the rest.
	 */
	public String subirArchivo(GrupoZip zip,String solicitud) throws RespaldoException{
		try{   
			File archivo = new File(zip.getRutaGuardar()+FileSystems.getDefault().getSeparator()+zip.getNombreArchivoZip());
			String[]parametros ={"usuario", "contrasenia", "host", "mac", "nombreEquipo","sistema","nombreRespaldo","empresa","referencia","ejercicio","aliasbd0","aliasbd1","tipoRespaldo","fechaRespaldo"};
			DatosRespaldo respaldo = new DatosRespaldo();
			respaldo.setDesdeSolicitud(solicitud,parametros);
			respaldo.setTamanioArchivo(archivo.length());
			return (new ClienteWsRespaldos()).subirArchivoLocal(respaldo, archivo);    
		}catch(C2kServerException e){
			 throw new RespaldoException(zip.getNombreEmpresa(),zip.getReferencia(),e.getMessage());
		}
	}

	
	/**
	 * Hace el respaldo local de uno o más grupos.
	 * @param ubicacionRespaldo Carpeta donde se guardan los respaldos
	 * @param empresas Grupos a respaldar
	 * @return El último grupo Zip generado.
	 * @throws CadenaRecibidaException
	 */
	public GrupoZip respaldarLocal(String ubicacionRespaldo,String [] empresas)throws CadenaRecibidaException{	
		// Failures are collected in listaEmpresasnoSepudo, not thrown. The returned GrupoZip is
		// the last one even if that group failed, and it is null for an empty array.
		listaEmpresasnoSepudo = new ArrayList<String>();
		GrupoZip grupozip=null;
		for(int i=0;i<empresas.length;i++){ 
			 grupozip = new GrupoZip(ubicacionRespaldo);
			try {
				//Obtener la ruta de la empresa
				grupozip.generarBkGrupo(empresas[i]);
				
			} catch (RespaldoException e) {
				// Error al respaldar 
				listaEmpresasnoSepudo.add(e.getMessage());
			}
		}	
		return grupozip;
	}
	
	public void respaldarExterno( String[] empresas )throws C2kServerException{	
		System.out.println(empresas.toString());
		// The prefix length depends on the tipoRespaldo field, which only respaldar assigns.
		empresas[0]= empresas[0].substring((tipoRespaldo+"| |").length());
		System.out.println(empresas[0]);
		
		
		String directorioActual = System.getProperty("user.dir");
		String miubicacionRespaldo = directorioActual+FileSystems.getDefault().getSeparator()+"Respaldos";
		ManejoArchivos manejoArchivos = new ManejoArchivos();

		GrupoZip grupozip = respaldarLocal(miubicacionRespaldo,empresas);
		
		// contextoDB is also a field that only respaldar sets.
		manejoArchivos.enviaRespaldo(grupozip.getRutaGuardar()+FileSystems.getDefault().getSeparator()+grupozip.getNombreArchivoZip(), contextoDB);
		
	}

}
