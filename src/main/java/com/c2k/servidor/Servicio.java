/*
 * Runs the data server's listener thread. It reads the listening port from CNF/ini.properties and
 * binds it, which also stops a second instance from starting. It then loads the Firebird ports and
 * log flags through ArchivoProperties, optionally detects which Firebird versions are installed,
 * sets the JVM SSL and DNS-cache properties, and on Windows makes sure the database users and
 * aliases exist, saving the properties once if anything changed. It then loops on accept: a "test"
 * line reserves a port, replies "1|port" and starts a Peticion thread on it, while "cerrar" or
 * "reiniciar" from the local machine closes the listener and then exits or rebinds. All
 * configuration passes through static Constantes fields, so the setup calls in run must keep their
 * order.
 */
package com.c2k.servidor;

import com.c2k.alias.AliasFB;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.ArchivoPropertiesFirebirdDckr;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.herramientas.Herramientas;
import com.c2k.servidor.solicitudes.SolicitudMigracionFirebird;
import com.c2k.usuariosDB.AdminUsuarios;
import com.c2k.usuariosDB.GeneraUsuario;
import com.c2k.usuariosDB.Usuarios;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.Security;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Thread whose run method is the whole life of the server: setup followed by the accept loop. It
 * only returns when the loop flag is cleared by a shutdown request.
 */
public class Servicio extends Thread {

	/**
	 * Icon name passed to Principal.cambiaStatus once the Windows setup has finished.
	 */
	private static String icoActivado= "C2000.png";
	/**
	 * Listening socket shared between testPortBusy and run. Shutdown sets it to null and
	 * "reiniciar" recreates it on the same port.
	 */
	private static ServerSocket servidor;
	/**
	 * Connection being served right now; the finally block closes it after every request.
	 */
	private Socket socketServicio = null;
	/**
	 * Accept-loop flag. A local "cerrar" or "reiniciar" clears it, and "reiniciar" sets it back to
	 * true after rebinding.
	 */
	private boolean bandera= true;
	/**
	 * Kept as a field so the catch block can log the request line that failed.
	 */
	private String solicitud="";
        /**
         * Copied from Constantes after Firebird detection; checkExistUserC2K reads these to decide
         * which versions get their user created.
         */
        private Boolean existeFB2= false;
        private Boolean existeFB3= false;
	
	public void run() {
                String os;
		try {
                        // Setup order matters: leerPuerto sets Constantes.PUERTO before
                        // testPortBusy binds it, and setPortFB loads the stored Firebird ports
                        // before buscaVersionesFB compares against them.
                        bandera = true;
			//se lee el archivo ini para saber qué puerto se establecerá
			leerPuerto();			
			testPortBusy();	//si el puerto está ocupado se cierra la instancia actual
			setPortFB(); //se establecen en constantes puertos FB25 y FB30
                        setValoresBitacora();
                        setEncuentraPuertos(); //indica si se deben buscar los puertos de firebird
                        // Collects whether any setup step changed the configuration, so the
                        // properties file is written at most once, further down.
                        Boolean cambioAliasProp= false;                  
                        // Ports are detected when the config asks for a search or on the first
                        // check; otherwise existence is inferred from the stored ports being
                        // non-zero.
                        if(Constantes.BUSCA_PUERTOSFB || Constantes.PRIMERA_VEZ_CHECK_PUERTOSFB){
                            if(buscaVersionesFB()){
                                cambioAliasProp= true;
                            }
                            // Cleared after the first detection, so later checks in this JVM
                            // depend only on the configured search flag.
                            Constantes.PRIMERA_VEZ_CHECK_PUERTOSFB= false;
                        }else{
                            setFBActivos();
                        }
                                                              
                        // Copied after both branches, because each branch writes the Constantes
                        // existence flags.
                        existeFB2= Constantes.EXISTE_FB_2;
                        existeFB3= Constantes.EXISTE_FB_3;

                        // Keystore and truststore both point at the same certificate file,
                        // resolved against the working directory and using the same password. As
                        // JVM-wide javax.net.ssl properties, they are picked up by SSL sockets
                        // created later with the default context.
                        System.setProperty("javax.net.ssl.keyStore", System.getProperty("user.dir") +""+File.separator+ArchivoProperties.getRutaCert());
                        System.setProperty("javax.net.ssl.keyStorePassword", ArchivoProperties.getPwCert());
                        System.setProperty("javax.net.ssl.trustStore", System.getProperty("user.dir") +""+File.separator+ArchivoProperties.getRutaCert());
			System.setProperty("javax.net.ssl.trustStorePassword", ArchivoProperties.getPwCert());
                        
                        // A TTL of zero turns off the JVM cache for both successful and failed DNS
                        // lookups, so every lookup goes to the resolver.
                        Security.setProperty("networkaddress.cache.ttl", "0");
                        Security.setProperty("networkaddress.cache.negative.ttl", "0");
                        
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Encode > *"+System.getProperty("file.encoding")+"*");
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Chrset > *"+Charset.defaultCharset()+"*");
			
			// Lower-cased so that contains("windows") matches names such as "Windows 10".
			os = System.getProperty("os.name").toLowerCase();
                     if(os.contains("windows")){
                        //se comprueba si en los Firebird de este equipo existe el usuario C2KUSR
                       
                        if(this.checkExistUserC2K()){
                            cambioAliasProp= true;
                        }
                        
                // Checks the Firebird aliases; a change also forces the properties to be saved.
                Boolean cambio= testPathFirebird();//solo en prod windows
                        if(cambio){
                            cambioAliasProp= true;
                        }
                   
                        Principal.cambiaStatus(false, true, icoActivado,"Servidor de Datos (SD)\nVersión: 3.5.0.0 NC: 240905\nActivo");
                    }else
                        
                    if(!os.contains("windows")){
			//Linux: se ajusta la máscara de permisos
			
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"OS > "+System.getProperty("os.name"));                        
                        
                        // The command runs through Herramientas.ejecutarConsola; if it fails, the
                        // error is logged and startup carries on.
                        String comando = "sh -c umask 011";
                        
                        try{
                            Herramientas.ejecutarConsola(comando);
                        }catch(C2kServerException e){
                            LoggerPrincipal.registrarTraza(Servicio.class, LoggerPrincipal.TipoLog.FATAL,  "Ocurrió un error al ejecutar el comando: ", e);
				e.printStackTrace();
                        }                        
		}
                     
                     // Single save point for every change made by detection, user creation or
                     // alias checks.
                     if(cambioAliasProp){
                        try {
				ArchivoProperties.guardarProperties("El archivo de propiedades S.D. ha sido modificado: "+" ");
			} catch (C2kServerException e) {
				LoggerPrincipal.registrarTraza(AdminUsuarios.class, LoggerPrincipal.TipoLog.FATAL, "No se pudo escribir el archivo config.properties", e);
				System.out.println(e.getMessage());
			}
	LoggerPrincipal.registrarInfo(AdminUsuarios.class, LoggerPrincipal.TipoLog.INFO,"Se actualizaron valores en config.properties ");
                    }
                        // Each accepted connection carries exactly one request line and is closed
                        // before the next accept.
                        while(bandera){
			PrintWriter Pw=null;
			try {
				socketServicio = servidor.accept();
				BufferedReader Br = new BufferedReader(new InputStreamReader(socketServicio.getInputStream()));// leer solicitud
                                // If the client closes without sending a line, readLine returns
                                // null and trim throws. The catch below logs it and the finally
                                // closes the socket.
                                solicitud = Br.readLine().trim();
                                // Only clients on the loopback address may stop or restart the
                                // server.
                                boolean origenLocal= socketServicio.getInetAddress().isLoopbackAddress();
				if(Constantes.BITACORA){
				    LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Solicitud recibida en "+Constantes.PUERTO+" "+solicitud);
				}
				
				// Matching uses contains, so any line that includes the word counts. A remote
				// "cerrar" falls through to the "test" check, and a line matching neither gets no
				// reply.
				if(origenLocal && (solicitud.contains("cerrar") || solicitud.contains("reiniciar"))){
					if(Constantes.BITACORA){
						LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Solicitando cerrar");
					}
					
					bandera=false;					
				}else if(solicitud.contains("test")){
					if(Constantes.BITACORA){
						LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Solicitando puerto ");
					}
					
					// The port is reserved before replying, so the client receives the same number
					// the new Peticion will serve.
					int puerto= ManagerConexion.getSingletonObject().setGetPuertoLibre(0); //se reserva el puerto libre
                                        Peticion hilo= new Peticion(puerto);
					Pw = new PrintWriter(socketServicio.getOutputStream(), true);
					// Reply format is "1|<port>"; for example, a reserved port 2005 is sent as
					// "1|2005".
					Pw.println("1|" + puerto);
					Pw.close();
					if(Constantes.BITACORA){
					LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Devolviendo puerto: "+""+puerto);
                                        }
                                        // The Peticion is prepared and started only after the
                                        // reply has been sent and the writer closed.
                                        hilo.postConstructor();
                                        hilo.start();  //le digo al hilo que se empiece a ejecutar
				}
				
				// Closing the reader also closes the socket's input stream, which closes the
				// socket itself.
				Br.close(); //me cierra la conexión con el cliente
				
				// Shutdown path: the listener is closed and dropped, so a later rebind starts with
				// a fresh ServerSocket.
				if(!bandera){	
					servidor.close();
					servidor=null;					
					if(Pw!=null){
						Pw.close();
					}
					if(socketServicio != null) {
						socketServicio.close();
					}
					socketServicio = null;
					System.gc();
					Runtime.getRuntime().gc();
				}
				// Restart rebinds the same Constantes.PUERTO and sets the flag back, so the while
				// loop keeps accepting.
				if(origenLocal && solicitud.contains("reiniciar")){
					bandera=true;
					servidor = new ServerSocket(Constantes.PUERTO);
				}
				// Closing ends the whole process, not just this thread.
				if(origenLocal && solicitud.contains("cerrar")){
					System.exit(0);
				}
			
			} catch (Exception e) {
				
					e.printStackTrace();
					if(Constantes.BITACORA_CRITICA){						
						LoggerPrincipal.registrarTraza(Servicio.class, LoggerPrincipal.TipoLog.FATAL, "Ocurrió un error en el transcurso de la petición >"+solicitud, e);
					}
			} finally {
				 
				// Runs after both success and failure, so a failed request still releases its
				// writer and socket.
				if(Pw!=null){
					Pw.close();
				}
				if(socketServicio != null) {
					socketServicio.close();
				}
				System.gc();
				Runtime.getRuntime().gc();
			} 
		}
		
		} catch (SecurityException | IOException e) {			
			e.printStackTrace();
			if(Constantes.BITACORA_CRITICA){
			LoggerPrincipal.registrarTraza(Servicio.class, LoggerPrincipal.TipoLog.FATAL,	this+"->Excepción en com.c2k.servidor.Servicio.run()-> ", e);
			}
			System.exit(0);		
                          }
		
	}
	
    /**
     * On Windows, asks SolicitudMigracionFirebird for a "flag|port" string for versions 25 and 30,
     * where flag "1" means installed, and returns true when a stored port changed. For example, a
     * stored PUERTOFB of 3050 and a reply of "1|3051" updates both the constant and the properties
     * to 3051 and returns true. A version that is not found only has its stored port reset to 0;
     * its EXISTE flag is set to true on a find and is never set to false here.
     */
    private Boolean buscaVersionesFB(){
	        if(Constantes.BITACORA){
		LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"[buscaVersionesFB]");
		}
    Boolean cambioArchivoProp= false;
    String os = System.getProperty("os.name").toLowerCase();
    if(os.contains("windows")){
        SolicitudMigracionFirebird solMig= new SolicitudMigracionFirebird();
                        String fb25= solMig.obtenerPuertoFirebird("25"); //trae bandera | puerto
                        String fb30= new SolicitudMigracionFirebird().obtenerPuertoFirebird("30");
                        // split takes a regex, so the pipe must be escaped; otherwise each
                        // character would become its own element.
                        String[] masterFb25= fb25.split("\\|");
                        String[] masterFb30= fb30.split("\\|");
                        int puerto;
                        if(masterFb25[0].equals("1")){
                            Constantes.EXISTE_FB_2= true;
                            puerto= Integer.parseInt(masterFb25[1]);
                            if(Constantes.PUERTOFB != puerto){                                
                                Constantes.PUERTOFB= puerto;
                                ArchivoProperties.setPuertofb(Constantes.PUERTOFB);
                                cambioArchivoProp= true;
                            }
                            if(Constantes.BITACORA){
                                LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Se encontró una versión de FB_2_5 con puerto: "+Constantes.PUERTOFB);
                            }
                        }else{
                            //no se encontró FB2.5, se limpia su puerto
                            if(ArchivoProperties.getPuertofb() != 0){
                                ArchivoProperties.setPuertofb(0);
                                cambioArchivoProp= true;
                            }                            
                        }
                        if(masterFb30[0].equals("1")){
                            Constantes.EXISTE_FB_3= true;
                            puerto= Integer.parseInt(masterFb30[1]);
                            if(Constantes.PUERTOFB3 != puerto){
                                Constantes.PUERTOFB3= puerto;
                                ArchivoProperties.setPuertofb3(Constantes.PUERTOFB3);
                                cambioArchivoProp= true;
                            }                            
                            if(Constantes.BITACORA){
                                LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Se encontró una versión de FB_3_0 con puerto: "+Constantes.PUERTOFB3);
                            }
                        }else{
                            //no se encontró FB3.0, se limpia su puerto
                            if(ArchivoProperties.getPuertofb3() != 0){
                                ArchivoProperties.setPuertofb3(0);                                
                                cambioArchivoProp= true;
                            }
                        }
    }else{//@Linux Unix Mac
        existeFB3= true;
        Constantes.EXISTE_FB_3= true;
        ArchivoProperties.setPuertofb3(Constantes.PUERTOFB3);        
        if(Constantes.BITACORA){
            LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Se encontró una versión de FB_3_0 con puerto: "+Constantes.PUERTOFB3);
        }        
        
        existeFB2= false;
        Constantes.EXISTE_FB_2= false;        
        ArchivoProperties.setPuertofb(Constantes.PUERTOFB);        
        if(Constantes.BITACORA){
            LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Se encontró una versión de FB_2_5 con puerto: "+Constantes.PUERTOFB);
        }
        
        cambioArchivoProp= false;
    }
    return cambioArchivoProp;
}	
	
	/**
	 * Loads PUERTO and PUERTOHOSTEXTERNO into Constantes, falling back to 2000 for each. If the
	 * file is missing, it is created with both keys set to 2000. The pattern requires a non-zero
	 * first digit, so "", "0" or "02000" fall back to 2000, while "2500" is taken as is.
	 * PUERTOSIGUIENTE is always PUERTO + 1, for example 2000 gives 2001.
	 */
	private void leerPuerto(){
		File file = new File("CNF"+File.separator+"ini.properties");
		Properties props = new Properties();
		String puerto="";
                String puertoExterno="";
		try {
                    if(!file.exists()){
			// If the CNF directory does not exist, createNewFile throws IOException. The trace is
			// printed and the Constantes ports keep their previous values.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			props.setProperty("PUERTO", "2000");
                        props.setProperty("PUERTOHOSTEXTERNO", "2000");
			props.store(fos, null);
			fos.flush();
			fos.close();
			Constantes.PUERTO= 2000;
                        Constantes.PUERTOHOSTEXTERNO= 2000;
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.WARNING,"El archivo ini.properties no existía. Se creó el archivo y se estableció el puerto 2000 por defecto");
                    }else{
			
			FileInputStream in = new FileInputStream(file);
			props.load(in);
                        puerto= props.getProperty("PUERTO")!=null?props.getProperty("PUERTO"):"";
			if(puerto.matches("[1-9]+[0-9]*")){
                            System.out.println("Puerto en INI >> "+puerto);
                            LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Puerto en ini>>"+puerto+". Se estableció el puerto>>"+puerto);
                            Constantes.PUERTO= Integer.parseInt(puerto);                                                    
                        }else{
                            LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.FATAL,"Hubo un problema al obtener el valor de la "
                                    + "clave 'PUERTO' del archivo de propiedades. Se estableció el puerto '2000' por defecto");
                            Constantes.PUERTO= 2000;
                        }
                        
                        puertoExterno= props.getProperty("PUERTOHOSTEXTERNO")!=null?props.getProperty("PUERTOHOSTEXTERNO"):"";
			if(puertoExterno.matches("[1-9]+[0-9]*")){
                            System.out.println("Puerto externo en INI >> "+puertoExterno);
                            LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Puerto externo en ini >>"+puertoExterno+". Se estableció el puerto>>"+puertoExterno);
                            Constantes.PUERTOHOSTEXTERNO= Integer.parseInt(puertoExterno);
                        }else{
                            LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.WARNING,"Hubo un problema al obtener el valor de la "
                                    + "clave 'PUERTOHOSTEXTERNO' del archivo de propiedades. Se estableció el puerto host externo en '2000' por defecto");
                            Constantes.PUERTOHOSTEXTERNO= 2000;
                        }
                        
                        in.close();
                    }
                Constantes.PUERTOSIGUIENTE= Constantes.PUERTO+1;
				
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads only PUERTO and sets PUERTOSIGUIENTE in every branch. Unlike leerPuerto, this pattern
	 * accepts leading zeros, so "02000" parses as 2000.
	 */
	private void setCerficado(){
		File file = new File("CNF"+File.separator+"ini.properties");
		Properties props = new Properties();
		String puerto="";
		try {
			if(!file.exists()){
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				props.setProperty("PUERTO", "2000");
				props.store(fos, null);
				fos.flush();
				fos.close();
				Constantes.PUERTO= 2000;
                                Constantes.PUERTOSIGUIENTE= 2001;
				LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.WARNING,"El archivo ini.properties no existía. Se creó el archivo y se estableció el puerto 2000 por defecto");
			}else{
                            FileInputStream in = new FileInputStream(file);
                            props.load(in);
                            puerto= props.getProperty("PUERTO")!=null?props.getProperty("PUERTO"):"";
                            if(puerto.matches("[0-9]+[0-9]*")){
                                System.out.println("Puerto en INI >> "+puerto);
                                LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"Puerto en ini>>"+puerto+". Se estableció el puerto>>"+puerto);
                                Constantes.PUERTO= Integer.parseInt(puerto);
                                Constantes.PUERTOSIGUIENTE= Constantes.PUERTO + 1;
                            }else{
                                LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.FATAL,"Hubo un problema al obtener el valor de la "
                                        + "clave 'PUERTO' del archivo de propiedades. Se estableció el puerto '2000' por defecto");
                                Constantes.PUERTO= 2000;
                                Constantes.PUERTOSIGUIENTE= 2001;
                            }
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each Firebird version whose creation flag in the properties is 0 and which exists on
	 * this machine, runs GeneraUsuario for "25" or "30". It returns true if either run reports a
	 * change to the properties; an error shows a dialog and ends the process.
	 */
	private Boolean checkExistUserC2K(){
            Boolean cambiaConfigProperties= false;
            try {                

                
                if(ArchivoProperties.getCreausr() == 0 && this.existeFB2){
                        LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.WARNING,"PROPERTIES: NO EXISTE EL USUARIO C2KUSR FB25");
                        GeneraUsuario genUs= new GeneraUsuario("25");
                        // Only ever sets the result to true, so a second run reporting no change
                        // cannot undo a change reported by the first.
                        if(genUs.getCambiaArchivoProperties()){
                            cambiaConfigProperties= genUs.getCambiaArchivoProperties();
                        }
                       
                }
                
                if(ArchivoProperties.getCreausr3() == 0 && this.existeFB3){
                        LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.WARNING,"PROPERTIES: NO EXISTE EL USUARIO C2KUSR3 FB30");
                        
                        GeneraUsuario genUs= new GeneraUsuario("30");
                        if(genUs.getCambiaArchivoProperties()){
                            cambiaConfigProperties= genUs.getCambiaArchivoProperties();
                        }
                   
                     }
                } catch (C2kServerException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Error al iniciar el Servidor de Datos: ", JOptionPane.ERROR_MESSAGE);
                    System.exit(0);
                }

                return cambiaConfigProperties;
	}

    /**
     * Builds a Usuarios from the configured database user and password, using the Firebird
     * password from ArchivoPropertiesFirebirdDckr, and updates it on the PUERTOFB3 port. A failure
     * is logged as a warning and is not rethrown.
     */
    private void updateSuperUsuario(){
        AdminUsuarios admin = new AdminUsuarios();
        Usuarios userC2K = new Usuarios();
        userC2K.setUsuarioFirebird(ArchivoProperties.getUsrdb());
        userC2K.setContrasennaFirebird(ArchivoPropertiesFirebirdDckr.getPasswordFb());
        userC2K.setUsuario(ArchivoProperties.getUsrdb());
        userC2K.setContrasenna(ArchivoProperties.getPswdb());
        userC2K.setPuerto(Constantes.PUERTOFB3+"");
       
        try{
            admin.actualizaUsuario(userC2K);
               
        }catch(C2kServerException e){
            LoggerPrincipal.registrarTraza(Servicio.class, LoggerPrincipal.TipoLog.WARNING,  "Error al actualizar super usuario", e);
        }
    }
    
    /**
     * Separate entry point that runs the same super-user update with fixed values on port 3051,
     * without the server setup.
     */
    public static void main(String[] args){
        AdminUsuarios admin = new AdminUsuarios();
        Usuarios userC2K = new Usuarios();
        userC2K.setUsuarioFirebird("SYSDBA");
        userC2K.setContrasennaFirebird("<firebird-password>");
        userC2K.setUsuario("SYSDBA");
        userC2K.setContrasenna("<password>");
        userC2K.setPuerto("3051");
       
        try{
            admin.actualizaUsuario(userC2K);
               
        }catch(C2kServerException e){
            LoggerPrincipal.registrarTraza(Servicio.class, LoggerPrincipal.TipoLog.WARNING,  "Error al actualizar super usuario", e);
        }
    }
    
	
	/**
	 * Loads the ini properties through ArchivoProperties and copies both Firebird ports into
	 * Constantes. It must run before the other ArchivoProperties getters used in run; a load
	 * failure ends the process.
	 */
	private void setPortFB(){
                try {
                        ArchivoProperties.cargarIniProperties();
                        Constantes.PUERTOFB= ArchivoProperties.getPuertofb(); 
                        Constantes.PUERTOFB3= ArchivoProperties.getPuertofb3();
                 } catch (C2kServerException e1) {
                        LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.FATAL, "Ocurrió un error al iniciar el Servidor de Datos, se ha abortado el proceso");
                        System.exit(0);
                }
	}
        
        /**
         * Copies the configured "search Firebird ports" switch that run checks before detection.
         */
        private void setEncuentraPuertos(){
            Constantes.BUSCA_PUERTOSFB= ArchivoProperties.getBusca_puertos_fb();
        }
        
        /**
         * A version counts as installed when its stored port is non-zero; for example, a stored 0
         * for puertofb makes EXISTE_FB_2 false.
         */
        private void setFBActivos(){
            Constantes.EXISTE_FB_2= ArchivoProperties.getPuertofb() != 0;
            Constantes.EXISTE_FB_3= ArchivoProperties.getPuertofb3() != 0;            
            LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "ExisteFB2 -> "+Constantes.EXISTE_FB_2);
            LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO, "ExisteFB3 -> "+Constantes.EXISTE_FB_3);            
        }
        
        /**
         * Copies the migrated-application flag from the properties into Constantes.APL_MIGRADA.
         */
        private void setAplMigrada(){
            Constantes.APL_MIGRADA= ArchivoProperties.getApl3_migrada();
        }
        
        /**
         * Copies the two log switches that decide whether the info and critical messages in run
         * are written.
         */
        private void setValoresBitacora(){
            Constantes.BITACORA= ArchivoProperties.getBtcr();
            Constantes.BITACORA_CRITICA= ArchivoProperties.getBtcr_crtc();
        }
	
	/**
	 * Binding the port doubles as the single-instance check. On success the socket stays open and
	 * becomes the listener run accepts on; if the port is busy, the process exits.
	 */
	private static void testPortBusy(){
		try {
			servidor = new ServerSocket(Constantes.PUERTO);
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.INFO,"localport "+servidor.getLocalPort());
		} catch (IOException e) {
			LoggerPrincipal.registrarInfo(Servicio.class, LoggerPrincipal.TipoLog.FATAL, "Puerto ocupado, probablemente el Servidor de Datos "
					+ "ya está ejecutándose. Se cerrará la instancia actual.");
			System.exit(0);
		}
	}

	/**
	 * On Windows, checks the 2.5 and 3.0 aliases through AliasFB, and either one reporting a
	 * change makes the result true. Any C2kServerException is logged and ends the process; on
	 * other systems it returns false.
	 */
	private Boolean testPathFirebird(){
        //solo aplica para windows
		 Boolean cambiaArchivoProperties= false;
		 try{			 
			 String os = System.getProperty("os.name").toLowerCase();
			
	
			 if(os.contains("windows")){
				 AliasFB alias= new AliasFB();                                  
				 
                                 if(alias.buscarAliasFb_2_5()){
                                     cambiaArchivoProperties= true;
                                 }
                                 if(alias.buscarAliasFb_3_0()){
                                     cambiaArchivoProperties= true;
                                 }
			 }
			 
		 }catch(C2kServerException e2){
			 LoggerPrincipal.registrarTraza(Servicio.class, LoggerPrincipal.TipoLog.FATAL, "Excepción en testPathFirebird -> ", e2);
			 System.exit(0);
		 }
		 
		 return cambiaArchivoProperties;
	}		
	
	

}
