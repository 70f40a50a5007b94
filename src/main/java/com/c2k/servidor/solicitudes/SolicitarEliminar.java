/*
 * Deletes a Firebird database file from the server data folder after backing it up, and answers
 * "1|" on success or "0|" plus a message. Connection data comes from a pipe-delimited string
 * through CadenaSolicitud.analizaSolicitud. When the object is built with a PeticionSD, it comes
 * from that request instead, with Firebird credentials taken from environment variables.
 * eliminaBaseDatos runs these steps in order: parse, confine the file to the data folder, read its
 * Firebird version, reserve it in ManagerBDExclusiva and back it up, check connected users,
 * release and recheck availability, then delete it and remove its alias entries.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.alias.AliasFB;
import com.c2k.alias.ControladorListaAliases;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.FuncionesBaseDatos;
import com.c2k.creacionBD.ManagerBDExclusiva;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.sd.domain.PeticionSD;

import java.io.File;
import java.io.IOException;

/**
 * Solicitar eliminar una base de datos del servidor
 */
public class SolicitarEliminar {
	private String nombreBDBorrar;
    private DatosConexionDB conexionBDBorrar;
    /**
     * This is the prefix for the backup-failure answers, followed by the cause's message.
     */
    private String ERROR = "0|";
    
    private PeticionSD peticionSd;
    /**
     * This flag is true only when the object is built with a PeticionSD. The no-argument
     * constructor leaves it false, so eliminaBaseDatos parses its string argument instead.
     */
    private boolean esWs;
    
    public SolicitarEliminar() {
    	
	}
    
    public SolicitarEliminar(PeticionSD peticionSd) {
		this.peticionSd=peticionSd;
		this.esWs=true;
	}
    /**
     * Elimina una base de datos del servidor, después de ejecutar una copia de seguridad de la base de datos en una carpeta en el servidor.
     * 
	 * @param peticion Datos de conexión a la base de datos
	 * @param isBD0 indica si también se borra el nodo de la lista de aliases
	 * @return 1| (Eliminada) o 0| Codigo error
	 */
    public String eliminaBaseDatos(String peticion, boolean isBD0) {
    	this.conexionBDBorrar = new DatosConexionDB();
    	String fbk = "";
		String respaldosFBK="";
		try {
		    if(esWs){
		    	// USUARIO_FB and PASSWORD_FB replace any credentials in the request. If either is
		    	// unset it becomes null, asingaDatosConexion throws code 61, and the method
		    	// answers "0|" plus that message.
		    	peticionSd.setUsuario(System.getenv().get("USUARIO_FB"));
				peticionSd.setContrasena(System.getenv().get("PASSWORD_FB"));
		    	this.conexionBDBorrar=CadenaSolicitud.asingaDatosConexion(peticionSd);
		    }else{
		    	this.conexionBDBorrar=CadenaSolicitud.analizaSolicitud(peticion);
		    }
			this.nombreBDBorrar = this.conexionBDBorrar.getBase();
			
			// The file name is the base in upper case plus .FDB, so base "emp" maps to EMP.FDB
			// inside the data folder.
			File bd = new File(ArchivoProperties.getRutaDatos() + File.separator + this.nombreBDBorrar.toUpperCase() + ".FDB");
			// The file's canonical parent must be the data folder itself. A base such as "../otra"
			// or "sub/otra" is therefore refused before anything is touched.
			if (!estaEnCarpeta(bd, new File(ArchivoProperties.getRutaDatos() + File.separator))) {
				return "0|Los parámetros enviados son incorrectos.";
			}
			if (!bd.exists()) {	// si no existe la base de datos sólo borrar el registro de aliases.conf
				
				
				// With no file to back up, only the aliases.conf entry is removed, once for each
				// installed Firebird version ("25" and/or "30"), and the call still reports
				// success.
				if (Constantes.EXISTE_FB_2){
					this.borrarRegistroAlias("25"); //Versión 2.5
				}
				if(Constantes.EXISTE_FB_3) {
					this.borrarRegistroAlias("30");	//Versión 3
				}
				
				if (isBD0) {
					new ControladorListaAliases().borrarNodoAlias(this.conexionBDBorrar.getBase());
				}
				
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(SolicitarEliminar.class,
							LoggerPrincipal.TipoLog.INFO,
							"El archivo de la base de datos no existía > " + this.nombreBDBorrar.toUpperCase() + ".FDB. Se ha borrado unicamente el registro en el archivo aliases.conf de Firebird");
				}
				return "1|";
			}
			
			SolicitudVersionEmp solicitud = new SolicitudVersionEmp();
			String respuestaVersion = solicitud.obtenerVersionBD(this.conexionBDBorrar, false);
			
			// A reply such as "1|30" sets version "30", and any reply not starting with "1" goes
			// back to the caller unchanged. A bare "1" has no second field, so the split throws
			// and the method ends with the parameters error below.
			if(respuestaVersion.startsWith("1")){
				this.conexionBDBorrar.setVersionFb(respuestaVersion.split("\\|")[1]);
			}else {
			  return respuestaVersion;
			}
			
			
		// Generando respaldo
			String thisDir = System.getProperty("user.dir");
			// Backups are written to RespaldosFBK under the process working directory.
			respaldosFBK = thisDir + File.separator+ "RespaldosFBK";
			String nombreBase =conexionBDBorrar.getBase();
			try {
				// The database is reserved for exclusive use before the backup, and every exit
				// path below releases it with liberaBD.
				ManagerBDExclusiva.getSingletonObject().setBD(nombreBase);
				fbk= new FuncionesBaseDatos().generaBackups(this.conexionBDBorrar, respaldosFBK);	
			} catch (ExceptionDB e2) {
				// When the backup fails, the reservation is released and ManejoArchivos is asked
				// to delete the path built from respaldosFBK and fbk. The deletion is then
				// cancelled, with the cause appended to ERROR.
				ManagerBDExclusiva.getSingletonObject().liberaBD(nombreBase);
				
				
				
				ManejoArchivos ma = new ManejoArchivos();
				ma.eliminarArchivoAbsoluta(
						new StringBuilder(respaldosFBK).append(File.separator).append(fbk).toString());
				return this.ERROR +
						"Ocurrio un error al generar el respaldo de seguridad de la base de datos, la operacion se ha cancelado. "
						+ e2.getMessage();
			}	catch(Exception e){
				ManagerBDExclusiva.getSingletonObject().liberaBD(nombreBase);
				
				ManejoArchivos ma = new ManejoArchivos();
				ma.eliminarArchivoAbsoluta(
						new StringBuilder(respaldosFBK).append(File.separator).append(fbk).toString());
				return this.ERROR +
						"Ocurrio un error al generar el respaldo de seguridad de la base de datos, la operacion se ha cancelado. "
						+ e.getMessage();
			}
			
			Consultas consulta = new Consultas(conexionBDBorrar);
			System.out.println(this.nombreBDBorrar);
			try{
				consulta.abrirConexion();
				// One connection is tolerated. Two or more mean the base is in use, so the new
				// backup file is deleted, the reservation is released and the deletion is refused.
				if(consulta.usuariosConectados()>1){
					System.out.println("fbk->"+fbk);
					ManejoArchivos ma = new ManejoArchivos();
					ma.eliminarArchivoAbsoluta(
							new StringBuilder(respaldosFBK).append(File.separator).append(fbk).toString());
					ManagerBDExclusiva.getSingletonObject().liberaBD(nombreBDBorrar);
					return "0|La base de datos " + this.nombreBDBorrar + " se encuentra en uso y no podra eliminarse.";
				}
			}catch(Exception e){
				ManejoArchivos ma = new ManejoArchivos();
				ma.eliminarArchivoAbsoluta(
						new StringBuilder(respaldosFBK).append(File.separator).append(fbk).toString());
				ManagerBDExclusiva.getSingletonObject().liberaBD(nombreBDBorrar);
				return "0|Error al consultar los usuarios conectados.";
			}finally{
				// This runs on every path through the block, including the early returns above, so
				// cierraConsulta is called each time.
				consulta.cierraConsulta();
			}
			
			
			// The reservation is dropped before bdDisponible is asked. If the base is then
			// reported unavailable, the method refuses and keeps the backup it already wrote.
			ManagerBDExclusiva.getSingletonObject().liberaBD(nombreBDBorrar);
			if (!ManagerBDExclusiva.getSingletonObject().bdDisponible(nombreBDBorrar)) {
				return "0|La base de datos " + this.nombreBDBorrar + " se encuentra en uso y no podra eliminarse.";
			}
			new FuncionesBaseDatos().eliminaBaseDatos(this.conexionBDBorrar);
			if (isBD0) {
				new ControladorListaAliases().borrarNodoAlias(this.conexionBDBorrar.getBase());
			}
			
			// Only the aliases.conf entry for the version read earlier is removed here, whereas
			// the missing-file branch clears every installed version.
			this.borrarRegistroAlias(this.conexionBDBorrar.getVersionFb());
		} catch (C2kServerException e) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal
						.registrarTraza(
								SolicitarEliminar.class,
								LoggerPrincipal.TipoLog.ERROR,
								"Ocurrió un error al querer eliminar la base de datos > "
										+ this.nombreBDBorrar, e);
			}
			return "0|" + e.getMessage();
		} catch (ArrayIndexOutOfBoundsException out) {
			return "0|Los parámetros enviados son incorrectos.";
		}
		// Reached only after deletion and alias cleanup finished without an exception.
		if (Constantes.BITACORA) {
			LoggerPrincipal.registrarInfo(SolicitarEliminar.class,
					LoggerPrincipal.TipoLog.INFO,
					"Trash " + this.nombreBDBorrar.toUpperCase());
		}

		return "1|";
	}

	/**
	 * Indica si el archivo se encuentra directamente dentro de la carpeta indicada
	 */
	private static boolean estaEnCarpeta(File archivo, File carpeta) {
		try {
			// getCanonicalFile resolves ".." and symbolic links before the parents are compared.
			// An IOException counts as being outside the folder.
			File padre = archivo.getCanonicalFile().getParentFile();
			return padre != null && padre.equals(carpeta.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Solicitar borrar el registro en el archivo aliases.conf
	 * 
	 * @throws C2kServerException Excepción en caso de presentarse error en la ejecución
	 */
	private void borrarRegistroAlias(String versionFb) throws C2kServerException {
		// The removed line has the form NAME = <data folder>/NAME.FDB with the base in upper case,
		// for example "EMP = <datos>/EMP.FDB". versionFb ("25" or "30" in the calls above) is
		// passed on to AliasFB.borraAlias.
		String alias = "";
		alias = this.conexionBDBorrar.getBase().toUpperCase()+ " = "
				+ ArchivoProperties.getRutaDatos() + File.separator
				+this.conexionBDBorrar.getBase().toUpperCase() +".FDB";
		
		System.out.println("Remover alias: " + alias);
		AliasFB aliasfb = new AliasFB();
		aliasfb.borraAlias(alias, versionFb);
	}
}
