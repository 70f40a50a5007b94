/*
 * Manages Firebird server accounts through Jaybird's FBUserManager: it turns a Usuarios object
 * into connection settings and a User record, then adds, updates, deletes or lists accounts. The
 * userManager and user fields are shared by every method, so each call overwrites the host, port
 * and credentials left by the previous one. existeUsuario is the main path: it lists accounts,
 * creates the requested one if absent and reports whether properties must change. Along the way,
 * listaUsuarios may prompt for a new password on Windows, store it through ArchivoProperties and
 * trigger a restart.
 */
package com.c2k.usuariosDB;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.servidor.Principal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.jdbc.FBSQLException;
import org.firebirdsql.management.FBUser;
import org.firebirdsql.management.FBUserManager;
import org.firebirdsql.management.User;
import org.firebirdsql.management.UserManager;

public class AdminUsuarios {

	/**
	 * Connects with the pure-Java connection type; one manager per AdminUsuarios instance.
	 */
	private UserManager userManager = new FBUserManager(GDSType.getType("PURE_JAVA"));
	/**
	 * A single User object is reused, and construyeUsuario overwrites its fields on every call, so
	 * eliminaUsuario's log shows the name from the last build.
	 */
	private User user = new FBUser();

	
	/**
	 * Logs in with the Firebird admin credentials (getUsuarioFirebird/getContrasennaFirebird),
	 * while the returned User carries the account being managed. The port is set only for a
	 * non-empty string, otherwise the manager keeps its previous port; new Integer throws
	 * NumberFormatException on text such as "30a".
	 */
	private User construyeUsuario(Usuarios usuario) {

		userManager.setHost("127.0.0.1"); 
		System.out.println("USUARIO---->"+usuario.toString());
		if (usuario.getPuerto()!=null && !usuario.getPuerto().isEmpty())
			userManager.setPort(new Integer(usuario.getPuerto())); 
		userManager.setUser(usuario.getUsuarioFirebird());
		userManager.setPassword(usuario.getContrasennaFirebird());

		user.setUserName(usuario.getUsuario());
		user.setPassword(usuario.getContrasenna());
		user.setFirstName(usuario.getNombre());
		user.setMiddleName(usuario.getApellidoMaterno());
		user.setLastName(usuario.getApellidoPaterno());
		return user;
	}

	/**
	 * Unlike the other methods, logs in as the managed account itself and falls back to
	 * Constantes.PUERTOFB when no port is given. Both SQL and I/O failures become
	 * C2kServerException code 160.
	 */
	public void asignaPermisos(Usuarios usuario) throws C2kServerException{
		userManager.setHost("localhost"); 
		if (usuario.getPuerto()!=null && !usuario.getPuerto().isEmpty())
			userManager.setPort(new Integer(usuario.getPuerto())); 
		else
			userManager.setPort(Constantes.PUERTOFB);
		userManager.setUser(usuario.getUsuario());
		userManager.setPassword(usuario.getContrasenna());
		System.out.println(userManager.getUser());
		try {
			userManager.setAdminRoleMapping();
		} catch (SQLException e) {
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"asignaPermisos", e, "No se puede asignar Permisos al usuario "+usuario.getUsuario());
		} catch (IOException e) {
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"asignaPermisos", e, "No se puede asignar Permisos al usuario faltan archivos para escribir la configuracion "+usuario.getUsuario());
		}
	}
	public void creaUsuario(Usuarios usuario)throws C2kServerException{
		try{
			// The role mapping runs only after add succeeds; a failed add skips it.
			userManager.add(construyeUsuario(usuario));
			userManager.setAdminRoleMapping();
		} catch (SQLException e) {
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"creaUsuario", e, "Error al crear usuario "+usuario.getUsuario()+" bd");
		} catch (IOException e) {
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"creaUsuario", e, "Error al crear usuario "+usuario.getUsuario()+" bd");
		}
	}

	public void actualizaUsuario(Usuarios usuario)throws C2kServerException {
		try {
			userManager.update(construyeUsuario(usuario));
		} catch (SQLException e) {
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"actualizaUsuario", e, "Error al actualizar usuario "+usuario.getUsuario()+" bd");
		} catch(IOException e){
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"actualizaUsuario", e, "Error al actualizar usuario "+usuario.getUsuario()+" bd");
		}
	}

	/**
	 * Failures are logged as FATAL and not rethrown, so callers cannot tell that a delete failed.
	 */
	public void eliminaUsuario(Usuarios usuario) {
		try {
			userManager.delete(construyeUsuario(usuario));
		} catch (SQLException e) {
			LoggerPrincipal.registrarTraza(AdminUsuarios.class,LoggerPrincipal.TipoLog.FATAL,"No se puede eliminar el usuario "+user.getUserName(), e);
		} catch (IOException e) {
			LoggerPrincipal.registrarTraza(AdminUsuarios.class,LoggerPrincipal.TipoLog.FATAL,"No se puede eliminar el usuario "+user.getUserName(), e);
		}

	}
	
	/**
	 * Copies config.properties byte for byte to copia.properties, loads the copy, prompts for a
	 * password and writes it back to the copy under PSWDB; the original file is only read.
	 */
	public void ingresaUsrPswFB2(Usuarios usuario) throws C2kServerException{
	     Properties propiedades = new Properties();

	        
	    
		File tempCNF = new File("C:\\TempCNF");
		tempCNF.mkdirs();
		
		
	    File propOriginal = new File("C:\\Program Files\\C2K_CS\\SD2000\\CNF\\config.properties");
	    File propCopia = new File("C:\\Program Files\\C2K_CS\\SD2000\\CNF\\copia.properties");

        
		InputStream in = null;
		try {
			in = new FileInputStream(propOriginal);
		} catch (FileNotFoundException e2) {
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"ingresaUsrPswFB2", e2, "No se encontró el archivo de configuracion "+propOriginal.getPath());
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(propCopia);
		} catch (FileNotFoundException e2) {
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"ingresaUsrPswFB2", e2, "No se puede escribir el archivo de configuracion "+propCopia.getPath());
		}

		byte[] buf = new byte[63];
		int len;	
		try 
		{
			// Copies in 63-byte chunks until read returns -1 at end of file, so the copy keeps the
			// original bytes, including comments.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e2) {	
			e2.printStackTrace();
		}
		
		try {
			propiedades.load(new FileInputStream(propCopia));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Object[] botones ={"Probar conexión", "Aceptar", "Cancelar"};
		String pssUserFB = ((String)JOptionPane.showInputDialog(null ,"No se ha logrado conectar con FireBird"
											                        +"\nProporcione la contraseña del usuario sysdba para Firebird"
		                                                            ,"Configuración Firebird",-1,null ,null ,""));  
		// A null result means the dialog was cancelled, and the copy stays an exact duplicate of
		// the original.
		if (pssUserFB == null)
			return;
		String nameUserFB="";                                                     
		try {
			  String nusuario = System.getProperty("user.name");
			  System.out.println("El nombre de usuario es :: " + nusuario);
			  OutputStream output = new FileOutputStream(propCopia);
			  propiedades.setProperty("PSWDB",pssUserFB);
			  // store rewrites the whole copy from the loaded keys plus a header comment, so the
			  // original comments and key order are not kept.
			  propiedades.store(output,"El archivo de propiedades S.D. ha sido modificado:  ");
			  output.close();
	    } catch (IOException io) {
	      //se produjo un error
	      io.printStackTrace();
	    }
	}
	
	/**
	 * If the stored password equals the checked literal, it is replaced with a fixed value.
	 * Otherwise the user is prompted: a non-empty answer is saved, an empty one shows an error,
	 * and both of those cases call Principal.ejecutaAlSalir. A cancelled dialog changes nothing.
	 */
	public void ingresaUsrPswFB(Usuarios usuario) throws C2kServerException {
		ArchivoProperties props = new ArchivoProperties();
		String pss = ArchivoProperties.getPswdb();
		if(pss.trim().equals("masterkey"))
		{
			ArchivoProperties.setPswdb("CONTRASENNA_PLACEHOLDER");
			String comment = "El archivo de propiedades S.D. ha sido modificado:  ";
			ArchivoProperties.guardarProperties(comment);
			Principal.ejecutaAlSalir();
		}
		else
		{
			String pssUserFB = ((String)JOptionPane.showInputDialog(null ,"No se ha logrado conectar con FireBird"
												                        +"\nProporcione la contraseña del usuario sysdba para Firebird"
			                                                            ,"Configuración Firebird",JOptionPane.INFORMATION_MESSAGE,null ,null ,""));  
			// Logs only whether a value was entered, masking it as "****".
			System.out.println("pssUserFB-->'"+(pssUserFB == null ? null : "****")+"'");  
			if(pssUserFB!=null)                                           
				if(!pssUserFB.isEmpty())
				{
					ArchivoProperties.setPswdb(pssUserFB);
					String comment = "El archivo de propiedades S.D. ha sido modificado:  ";
					ArchivoProperties.guardarProperties(comment);
					Principal.ejecutaAlSalir();
				}
				else
				{
					System.out.println("valor empty");
					JOptionPane.showMessageDialog(null, "La contraseña no puede estar vacía", "Error", JOptionPane.ERROR_MESSAGE);
					Principal.ejecutaAlSalir();
				}
		}
	}
  	/**
  	 * Registering the hook does not stop the JVM; restart.exe is launched only when the JVM later
  	 * shuts down, and each call adds another hook. ingresaUsrPswFB calls Principal.ejecutaAlSalir,
  	 * not this method.
  	 */
  	public void ejecutaAlSalir() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			
			@Override
			public void run() {
				System.out.println("El servidor de datos se ejecutará al cerrar la JVM, espere un momento..");

				try {
					// The command is the working directory plus the separator and "restart.exe",
					// e.g. "C:\\App\\restart.exe".
					Runtime.getRuntime().exec(System.getProperty("user.dir") + File.separator + "restart.exe");
				} catch (IOException e) {
					LoggerPrincipal.registrarTraza(AdminUsuarios.class, LoggerPrincipal.TipoLog.FATAL,"AdminUsuario.ejecutaAlSalir -> No se encontró el ejecutable SD2000", e);
					JOptionPane.showMessageDialog(null,"No se pudo iniciar el servicio", "Error al iniciar SD2000: ",0);
				}			
			}
			
		});

	}	
	public Map listaUsuarios(Usuarios usuario)throws C2kServerException {
		Map usuarios;
		try{
		// Called only to configure userManager; the returned User is ignored.
		construyeUsuario(usuario);
		usuarios = userManager.getUsers();

		}catch(FBSQLException e1)
		{
			// Error code 335544727 maps to C2kServerException code 100. Code 335544472 maps to 161
			// on non-Windows systems; on Windows it prompts through ingresaUsrPswFB and then still
			// falls through to code 160.
			if(e1.getErrorCode()==335544727)
			{
				throw new C2kServerException(100,AdminUsuarios.class.getSimpleName(),"listaUsuarios", e1, "Error al conectar con FB, verifique");
			}
			if(e1.getErrorCode()==335544472)
			{ 
				if(!System.getProperty("os.name").toLowerCase().contains("windows"))
				{
					throw new C2kServerException(161,AdminUsuarios.class.getSimpleName(),"listaUsuarios", e1, "No se ha logrado conectar con FireBird, porfavor edite CNF/config.properties y en PSWDB escriba su password.");
				}else
				{
					ingresaUsrPswFB(usuario);	
				}
			}
			throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"listaUsuarios", e1, "Error al obtener lista de usuarios de la bd");
		}catch(Exception e2)
		{
			e2.printStackTrace();
				throw new C2kServerException(160,AdminUsuarios.class.getSimpleName(),"listaUsuarios", e2, "Error al obtener lista de usuarios de la bd");
		}
		return usuarios;
	}
	/**
	 * The map is read before any account is created, so an account created here is not reflected
	 * in it. The method returns true only when "C2KUSR" is present and versionFb is "25" (sets
	 * Creausr) or "30" (sets Creausr3); any other version returns false.
	 */
	public Boolean existeUsuario(Usuarios usuario,String versionFb)throws C2kServerException {
		Map usuarios = listaUsuarios(usuario);
        Boolean cambiaArchivoProperties=false;

		// Keys are account names, matched exactly against getUsuario.
		if (usuarios.get(usuario.getUsuario()) == null) {
			this.creaUsuario(usuario);
		}
		if (usuarios.get("C2KUSR") != null) {
			if(versionFb.equals("25")){
				ArchivoProperties.setCreausr(1);
				cambiaArchivoProperties=true;
			}else if(versionFb.equals("30")){
				ArchivoProperties.setCreausr3(1);
				cambiaArchivoProperties=true;				
			}
		}
		return cambiaArchivoProperties;
	}
}
