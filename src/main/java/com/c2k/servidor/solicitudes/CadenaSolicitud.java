/*
 * Turns a client's connection request into a DatosConexionDB, either from a pipe-delimited string
 * in the order user|password|host|port|base or from a PeticionSD. Each static method builds a new
 * DatosConexionDB and reports missing or malformed input as C2kServerException code 61. The
 * PeticionSD form of validarSysdba also refuses the SYSDBA user on Firebird version "25" with code
 * 304.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.conexion.DatosConexionDB;
import com.c2k.excepciones.C2kServerException;
import com.c2k.sd.domain.PeticionSD;

/**
 * Clase con funciones de utileria para apartar (parsear) la cadena que es
 * enviada por el cliente al servidor
 */
public class CadenaSolicitud {

	/**
	 * These fields and their accessors are separate holder state: none of the static methods below
	 * reads or writes them.
	 */
	private String host;
	private String puerto;
	private String usuario;
	private String contrasena;
	private String sistema;
	
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPuerto() {
		return puerto;
	}
	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public String getContrasena() {
		return contrasena;
	}
	public void setContrasena(String contrasena) {
		this.contrasena = contrasena;
	}
	public String getSistema() {
		return sistema;
	}
	public void setSistema(String sistema) {
		this.sistema = sistema;
	}
	
	
	/**
	 * Analiza la cadena recibida por el cliente
	 * 
	 * @param cadenaRecibida cadena recibida por el cliente
	 * @return Datos de conexion procesados
	 */
	public static DatosConexionDB analizaSolicitud(String cadenaRecibida) throws C2kServerException {
		try{
		// String.split drops trailing empty fields, so "u|p|h|3050|" gives only four parts and is
		// rejected below, while a sixth or later part is ignored.
		String[] campos = cadenaRecibida.split("\\|");
		DatosConexionDB conexionBD0 = new DatosConexionDB();
		// At least five parts are required, and they map by position: user, password, host, port,
		// then base, which is taken untrimmed.
		if (campos.length > 4){
			conexionBD0.setUsuario(campos[0]);
			conexionBD0.setPasswd(campos[1]);
			conexionBD0.setHost(campos[2]);
			conexionBD0.setPuerto(campos[3]);
			conexionBD0.setBase(campos[4]);
		}else{
			throw new C2kServerException(61,CadenaSolicitud.class.getSimpleName(), "analizaSolicitud", new ArrayIndexOutOfBoundsException(), "La cadena enviada es incorrecta");
		}
		return conexionBD0;
		}catch(ArrayIndexOutOfBoundsException ex){
			throw new C2kServerException(61,CadenaSolicitud.class.getSimpleName(), "analizaSolicitud", ex, "La cadena enviada es incorrecta");
		}
	}

	/**
	 * Asigna los datos de conexión a partir de la petición recibida
	 * 
	 * @param solicitud petición con los datos de conexión
	 * @return Datos de conexion procesados
	 */
	public static DatosConexionDB asingaDatosConexion(PeticionSD solicitud) throws C2kServerException {
		try{
		DatosConexionDB conexionBD0 = new DatosConexionDB();
		// All five request values must be non-null, or code 61 is thrown and nothing is returned.
		// The port becomes its decimal text, so 3050 is stored as "3050".
		if (solicitud.getUsuario() != null
				&& solicitud.getContrasena() != null
				&& solicitud.getHost() != null
				&& solicitud.getPuerto() != null
				&& solicitud.getAliasBaseDatos() != null) {
			conexionBD0.setUsuario(solicitud.getUsuario());
			conexionBD0.setPasswd(solicitud.getContrasena());
			conexionBD0.setHost(solicitud.getHost());
			conexionBD0.setPuerto(Integer.toString(solicitud.getPuerto()));
			conexionBD0.setBase(solicitud.getAliasBaseDatos());
		}else{
			throw new C2kServerException(61, CadenaSolicitud.class.getSimpleName(), "analizaSolicitud", new ArrayIndexOutOfBoundsException(), "Faltan parámetros para realizar la tarea solicitada.");
		}
		return conexionBD0;
		}catch(ArrayIndexOutOfBoundsException ex){
			throw new C2kServerException(61,CadenaSolicitud.class.getSimpleName(), "analizaSolicitud", ex, "Faltan parámetros para realizar la tarea solicitada.");
		}
	}
	
	
	public static DatosConexionDB validarSysdba(String cadenaRecibida) throws C2kServerException{
		DatosConexionDB conexionBD0 = new DatosConexionDB();
		try{
			// There is no length check here. A string with fewer than five fields fails at the
			// first missing index, and that ArrayIndexOutOfBoundsException becomes code 61 below.
			String[] campos = cadenaRecibida.split("\\|");
			conexionBD0.setUsuario(campos[0]);
			conexionBD0.setPasswd(campos[1]);
			conexionBD0.setHost(campos[2]);
			conexionBD0.setPuerto(campos[3]);
			// Only the base is trimmed, so "u|p|h|3050|BASE \n" still yields the base "BASE".
			conexionBD0.setBase(campos[4].trim());
			return conexionBD0;
		}catch(ArrayIndexOutOfBoundsException ex){
			throw new C2kServerException(61,CadenaSolicitud.class.getSimpleName(), "validarSysdba", ex, "La cadena enviada es incorrecta");
		}
	}
	
	public static DatosConexionDB validarSysdba(PeticionSD datos) throws C2kServerException{
		DatosConexionDB conexionBD0 = new DatosConexionDB();
		try{
			conexionBD0.setUsuario(datos.getUsuario());
			conexionBD0.setPasswd(datos.getContrasena());
			conexionBD0.setHost(datos.getHost());
			// Values are copied as they come, with no null checks. The Firebird version is carried
			// along because the check below needs it.
			conexionBD0.setPuerto(datos.getPuerto()+"");
			conexionBD0.setBase(datos.getAliasBaseDatos());
			conexionBD0.setVersionFb(datos.getVersionFb());
			
			// En Firebird 2.5 no se permite el usuario SYSDBA
			if(conexionBD0.getVersionFb().equals("25")
					&& datos.getUsuario().toLowerCase().equals("sysdba")){
				throw new C2kServerException(304, CadenaSolicitud.class.getSimpleName(), "validarSysdba"
						, null, "El uso del usuario SYSDBA no está permitido");
			}
			return conexionBD0;
		}catch(ArrayIndexOutOfBoundsException ex){
			throw new C2kServerException(61,CadenaSolicitud.class.getSimpleName(), "validarSysdba", ex, "La cadena enviada es incorrecta");
		}
	}
}
