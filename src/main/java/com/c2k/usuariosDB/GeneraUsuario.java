package com.c2k.usuariosDB;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;

/**
 * Builds the application's database user from CNF/config.properties and records whether the
 * properties file needs to change.
 */
public class GeneraUsuario {

	private Boolean cambiaArchivoProperties = false;
	
	/**
	 * Constructor para crear el usuario de la base de datos en base a los parametros que vienen en el CNF/config.properties
	 * @param versionFb Es la version de firebird que se usa actualmente
	 * @throws C2kServerException 
	 */
	public GeneraUsuario(String versionFb) throws C2kServerException 
	{
		System.out.println("Genera usuarios FB_" + versionFb);
		
		Usuarios userC2K = new Usuarios();

		try {
			
			userC2K.setUsuarioFirebird(ArchivoProperties.getUsrdb());
			userC2K.setContrasennaFirebird(ArchivoProperties.getPswdb());
			userC2K.setUsuario(ArchivoProperties.getUsrsys());
			userC2K.setNombre("AdministradorSystem");
			userC2K.setApellidoMaterno("Control2000");
			userC2K.setApellidoPaterno("Control2000");
			userC2K.setContrasenna(ArchivoProperties.getPswsys());
			
			// Only "25" and "30" set a port. Any other version leaves the port unset on the
			// Usuarios object.
			if (versionFb.equals("25"))
				userC2K.setPuerto(Constantes.PUERTOFB + "");
				
			if (versionFb.equals("30"))
				userC2K.setPuerto(Constantes.PUERTOFB3 + "");

			// The result of existeUsuario decides getCambiaArchivoProperties. It stays false if
			// this line is never reached.
			cambiaArchivoProperties = new AdminUsuarios().existeUsuario(userC2K, versionFb);

		} catch (C2kServerException e) {
			// Wraps the failure with code 410, keeping the original as its cause.
			throw new C2kServerException(410,"GeneraUsuario", "GeneraUsuario", e,"Error al generar usuario");
		}
	}
	
	

	/**
	 * Getter de cambiaArchivoProperties
	 * @return Boolean
	 */
	public Boolean getCambiaArchivoProperties() {
		return cambiaArchivoProperties;
	}

	/**
	 * Setter de cambiaArchivoProperties
	 * cambiaArchivoProperties - Boolean
	 */
	public void setCambiaArchivoProperties(Boolean cambiaArchivoProperties) {
		this.cambiaArchivoProperties = cambiaArchivoProperties;
	}
}
