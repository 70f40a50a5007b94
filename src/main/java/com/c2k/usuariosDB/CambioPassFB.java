package com.c2k.usuariosDB;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.jdbc.FBSQLException;
import org.firebirdsql.management.FBUserManager;
import org.firebirdsql.management.UserManager;

/**
 * Checks that SYSDBA can log in to the local Firebird server with the password stored in
 * CNF/config.properties. If that fails, it keeps asking the user for a new password and saves the
 * first one that works.
 */
public class CambioPassFB {
	
	private String carpetabin = "";
	private String archivoAliases = "";
	private final String archprop = "CNF" + File.separator + "config.properties";
	private final String PASSC2K = "CHANGE_ME";
	
	/**
 * @param args
 */
public static void main(String[] args) {
	// A C2kServerException means the server could not be reached or answered with an error other
	// than bad credentials. A wrong password never ends up here; it makes the check return false.
	try{
		if(new CambioPassFB().configuracionSysdba())
		{
			JOptionPane.showMessageDialog(null, "Su configuración fue exitosa", " Configuración Firebird", JOptionPane.INFORMATION_MESSAGE);
		}
		else
			System.out.println("algo salio mal");
	}catch (C2kServerException e) {
	e.printStackTrace();
	if(Constantes.BITACORA_CRITICA){
		LoggerPrincipal.registrarTraza(CambioPassFB.class, LoggerPrincipal.TipoLog.FATAL, e.getMessage() , e);
	}
	JOptionPane.showMessageDialog(null, e.getMessage(),
			"Error al cambiar la contraseña. Verifique ", JOptionPane.ERROR_MESSAGE);
	}	
}

	
	/**
	 * Comprueba haber ingresado con sysdba, en caso de que falle la contraseña de la configuracion, se pide permitir ingresar una nueva contraseña 
	 * @return
	 * @throws C2kServerException 
	 */
	public boolean configuracionSysdba() throws C2kServerException
	{
		
		String fallo = "";
		
		/*
		 * SI LA COMPROBACION CON LA CONTRASEÑA EN CNF/CONFIG.PROPERTIES FUE EXITOSA
		 */
		if(comprobarSysdba(getContraseniaConfig()))
		{
			return true;
		}
		else
		{
			
			/*
			 * LA CONTRASEÑA EN CNF/CONFIG.PROPERTIES YA NO ES VALIDA POR LO QUE SE DEBE DE HACER UNA NUEVA PETICION AL USUARIO
			 * DEL SISTEMA PARA PERMITIR INGRESAR LA NUEVA CONTRASEÑA
			 * 
			 * NOTA: SI EL USUARIO HACE CLIC EN EL BOTON CANCELAR ENTONCES SE SACA DEL WHILE
			 * */
			String nueva = "";
			// The loop ends only when a password is accepted or the user cancels. Wrong entries
			// never stop the retries.
			while(true)
			{
				nueva = cambiarContraseniadlg(fallo);
				// JOptionPane returns null when the dialog is cancelled or closed. In that case
				// the stored password stays as it was.
				if(nueva == null)
				{
					return false;
				}
				// This is set after the first attempt, so the first dialog has no error prefix and
				// every later one shows it.
				fallo = "Contraseña inválida. ";
				if(comprobarSysdba(nueva))
				{	
					break;
				}
			}
			
			/*
			 * YA QUE EL USUARIO INGRESO LA NUEVA CONTRASEÑA Y ES VALIDA LA CAMBIAMOS EN EL ARCHIVO DE CONFIGURACIONES
			 */
			this.cambiarContraseniaCnf(nueva);
		}
		
		// Reached either when the stored password worked or after a new one was saved, so true
		// means the file now holds a valid password.
		return true;
	}
	
	/**
	 * Comprueba haber ingresado con sysdba
	 * @return
	 * @throws C2kServerException 
	 */
	public boolean comprobarSysdba(String contrasenia) throws C2kServerException
	{
		try {
			UserManager userManager = new FBUserManager(GDSType
					.getType("PURE_JAVA"));
			
			userManager.setHost("localhost");
			userManager.setPort(Constantes.PUERTOFB );
			userManager.setUser("SYSDBA");
			userManager.setPassword(contrasenia);
			// Listing users is only a login probe and the result is thrown away. An exception
			// means failure; getting here means the credentials were accepted.
			userManager.getUsers(); 
						
		} catch (FBSQLException e1) {
			// Usuario o contraseña invalidos
			if (e1.getErrorCode() == 335544472){
				return false;
			}
			throw new C2kServerException(160, "AdminUsuarios", "comprobarSysdba", e1, "Error al conectar con FB");
		} catch (SQLException e) {
			e.printStackTrace();
			throw new C2kServerException(160, "AdminUsuarios", "comprobarSysdba", e, "Error al conectar con FB");
		} catch (IOException e) {
			e.printStackTrace();
			throw new C2kServerException(160, "AdminUsuarios", "comprobarSysdba", e, "Error al conectar con FB");
		}

		return true;
	}
	
	
	/**
	 * Muestra una ventana diciendo que la contraseña de sysdba no fue correcta y se ofrece ingresar una nueva
	 * @param fallo
	 * @return
	 */
	public String cambiarContraseniadlg(String fallo)
	{
		// The empty string is the initial field value. An empty input returns "" rather than null,
		// so it is tested as a password instead of being treated as a cancel.
		String s = (String) JOptionPane.showInputDialog(null, fallo
				+ "Proporcione la contraseña de sysdba para Firebird",
				"Configuración Firebird",
				JOptionPane.PLAIN_MESSAGE, null, null, "");
		
		return s;
	}
	
	
	/**
	 * Sirve para cambiar la contraseña en el archivo CNF/config.properties
	 * @throws C2kServerException 
	 */
	public void cambiarContraseniaCnf(String nuevaContrasenia) throws C2kServerException 
	{
			// The password is set first and then saved, so the saved file has the new value.
			ArchivoProperties.setPswdb(nuevaContrasenia);
			ArchivoProperties.guardarProperties(null);
	}
	
	
	
	/**
	 * Carga el archivo de configuraciones y retorna la contraseña de de FB ingresada
	 * @return
	 * @throws C2kServerException 
	 */
	public String getContraseniaConfig() throws C2kServerException
	{
		// The file is reloaded on every call, so edits on disk since the last load are picked up.
		ArchivoProperties.cargarIniProperties();
		String contrasenia = ArchivoProperties.getPswdb();
		
		return contrasenia;
	}
	
	
	
	/**
	 * Lee las propiedades de SYSDBA.password del firebird para obtener la contraseña de SYSDBA y realizar operaciones con firebird 
	 * @param rutaFirebird
	 * @return
	 * @throws IOException 
	 */
	public String leerPasFB(String rutaFirebird) throws IOException
	{
		FileInputStream archivoL = null;
		try {
			// Removes "aliases.conf" from the given path to get the Firebird folder. For example,
			// "/opt/fb/aliases.conf" becomes "/opt/fb/" plus the separator plus "SYSDBA.password".
			// The extra separator comes from the concatenation.
			archivoL = new FileInputStream(rutaFirebird.replace("aliases.conf", "") + File.separator + "SYSDBA.password");
			Properties propiedades = new Properties();
			propiedades.load(archivoL);
			
			// Returns null if the file has no ISC_PASSWD key.
			String contraseniaActual = propiedades.getProperty("ISC_PASSWD");
			
			return contraseniaActual;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (archivoL != null) {
					archivoL.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
