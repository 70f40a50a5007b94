package com.c2k.servidor.solicitudes;

import com.c2k.archivos.FuncionesZip;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.servidor.ESSocket;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.FileSystems;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Se encarga de manejar los archivos .zip de respaldo que se reciben.
 */
public class SolicitudRecibirZip {
	/**
	 * Indica que manda error
	 */
	private final String ERROR = "0|";
	/**
	 * Carpeta donde se almacenan los respaldos locales
	 */
	String CARPETARESPALDOS2K = "Respaldos2k";

	/**
	 * Obtiene el archivo .zip del respaldo, lo descomprime y envía el resultado al cliente,
	 * o los mensajes en caso de haber algún error.
	 * 
	 * La cadena de solicitud puede estar compuesta de dos formas:
	 * <br>$1L/$2Nombre archivo zip/$3Ubicación/$4Tamaño del archivo comprimido
	 * <br>$1I/$2Nombre archivo zip/$3Ubicación/$4Tamaño del archivo comprimido/$5Usuario/$6Contraseña/$7Equipo
	 * <ul>
	 * <li>$1 Tipo de respaldo que puede subirse o bajar del servidor local o internet
	 * <li>$2 Nombre del archivo .zip que se va a subir
	 * <li>$3 Ubicación del archivo .zip que se va a subir
	 * <li>$4 Tamaño del archivo .zip
	 * <li>$5 Usuario de la cuenta
	 * <li>$6 Contraseña de la cuenta
	 * <li>$7 Nombre del equipo
	 * </ul>
	 * @param contextoDB Objeto utilizado para enviar desde el servidor hacia el cliente los archivos.
	 * @param cadenaRecibida Cadena a procesar, debido al tipo de respaldo(local, internet) se obtienen parámetros diferentes.
	 * @return Cadena vacía si el envío fue correcto, en caso de error regresa el mensaje.
	 */
	public String reicibirZip (ESSocket contextoDB,String cadenaRecibida){
		// String.split drops trailing empty fields, so a request ending in "|" counts fewer fields
		// than its separators suggest.
		String[]campos = cadenaRecibida.split("\\|");
		
		int numeroDatos = campos.length;
		String nombreRespaldo ="";
		int tamanioArchivo=0;
		String rutaResp="";
		String tipoRespaldo ="";
		
		// Four fields are the minimum for either type. For "I", indexes 4 to 6 are also read; a
		// shorter string throws inside the try, and the exception message goes back after the
		// error prefix.
		if(numeroDatos>3){
			 tipoRespaldo = campos[0];
			 nombreRespaldo = campos[1];
			 rutaResp =campos[2];
			 String archivoResp="";
		     try {
		     
		    	 if(tipoRespaldo.equals("I")){
		    		//Respaldo extraido de internet
					tamanioArchivo = Integer.parseInt(campos[3]);	
					
					
					String usuario=campos[4];
					String contrasenia=campos[5];
					InetAddress addr = InetAddress.getLocalHost();
			        NetworkInterface network = NetworkInterface.getByInetAddress(addr);			         
			        String host = addr.getHostAddress();			        
			        byte[]macaddr= network.getHardwareAddress();			         
			        System.out.print("Current MAC address : ");			         
			        StringBuilder sb = new StringBuilder();
			        // Formats each byte as two uppercase hex digits joined by "-", e.g. {0x0A,
			        // 0x1B} gives "0A-1B". A null hardware address gives an empty string.
			        for (int i = 0; macaddr != null && i < macaddr.length; i++) {				         
				        sb.append(String.format("%02X%s", macaddr[i], (i < macaddr.length - 1) ? "-" : ""));
				      }				      			      
				     String mac = sb.toString();				    
					String equipo=campos[6];
					String rutaDescarga = "Respaldos"+FileSystems.getDefault().getSeparator()+nombreRespaldo;
					// The zip name comes from the client. Names that normalize outside
					// "Respaldos", such as "../x", are rejected before any file is touched.
					if(!estaDentroDeCarpeta("Respaldos", rutaDescarga))
						return ERROR+"La cadena enviada es incorrecta";
					archivoResp = rutaDescarga;
		    		// The field order is positional and must match what SolicitudRespaldos2k
		    		// expects.
		    		String cadenaSolicitud =usuario+"|"+contrasenia+"|"+host+"|"+mac+"|"+equipo+"|"+rutaResp+"|"+tamanioArchivo+"|"+nombreRespaldo;	    	 
		    		SolicitudRespaldos2k solictudRespaldos2k = new SolicitudRespaldos2k();
		    		solictudRespaldos2k.recibirRespaldoLocal(cadenaSolicitud,archivoResp);		    	
		    	}else if(tipoRespaldo.equals("L")){
					//Respaldo extraido del servidor local				    	
		    		String rutaLocal =CARPETARESPALDOS2K+FileSystems.getDefault().getSeparator()+rutaResp+FileSystems.getDefault().getSeparator()+nombreRespaldo;
		    		// Both rutaResp and nombreRespaldo come from the client. They are checked
		    		// after joining, so neither segment can climb out of the folder.
		    		if(!estaDentroDeCarpeta(CARPETARESPALDOS2K, rutaLocal))
		    			return ERROR+"La cadena enviada es incorrecta";
		    		archivoResp = rutaLocal;
		    	}
		    	
		     	
		    	System.out.println(archivoResp+"  "+nombreRespaldo);
		    	//Extrae el respaldo
		    	archivoResp = new FuncionesZip().descomprimirObtenerDocs(archivoResp,nombreRespaldo);
		    	// A null result from extraction means the requested file was not found.
		    	if(archivoResp==null)
				     return ERROR+"No se encontró el archivo solicitado";
		    	else
				     new ManejoArchivos().enviaRespaldo(archivoResp,contextoDB);
		    }catch (Exception e) {
		        //borrar archivos temporales
				new FuncionesZip().eliminarTemporales(archivoResp);
				return ERROR+e.getMessage();		    	
			}  
		     
			}else{
			return ERROR+"La cadena enviada es incorrecta";			
		}
	
		// An empty string means success; every failure starts with "0|".
		return "";
	}

	/**
	 * Indica si la ruta, una vez normalizada, queda dentro de la carpeta indicada.
	 */
	private boolean estaDentroDeCarpeta(String carpeta, String ruta) {
		try {
			Path base = Paths.get(carpeta).toAbsolutePath().normalize();
			Path destino = Paths.get(ruta).toAbsolutePath().normalize();
			return destino.startsWith(base) && !destino.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
}
