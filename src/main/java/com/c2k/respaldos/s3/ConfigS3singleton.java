package com.c2k.respaldos.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.ConexionJDBC;
import com.c2k.constantes.Constantes;

public class ConfigS3singleton {
	
	private static ConfigS3singleton unicaInstancia = null;
	public AWSCredentials credentials = null;
	
	/**
	 * Se implementa singleton para mantener en memoria las credenciales de AWS.
	 * Esto para no estar leyendo el archivo siempre de disco
	 * @return unicaInstancia
	 * @throws AmazonClientException
	 */
	synchronized public static ConfigS3singleton getUnicaInstancia(String perfilUsuario) throws AmazonClientException {
		
		// The profile is read only on the first call; later calls return the same instance
		// whatever perfilUsuario they pass.
		if (unicaInstancia == null) {
			// The instance is assigned only after a successful read, so if leeArchvio throws,
			// later calls read again.
			ConfigS3singleton instancia = new ConfigS3singleton();
			instancia.leeArchvio(perfilUsuario);
			unicaInstancia = instancia;
		}
		
		return unicaInstancia;
	}
	
	public void leeArchvio(String perfilUsuario) throws AmazonClientException {
		
		try {
			// This replaces any credentials held before; on failure the old value is kept, because
			// the assignment never runs.
			credentials = (new ProfileCredentialsProvider(perfilUsuario)).getCredentials();
		} catch (Exception e) {
			if(Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConexionJDBC.class, LoggerPrincipal.TipoLog.ERROR, "Cannot load the credentials from the credential profiles file. Please make sure that your credentials file is at the correct "
						+ "location (\\home\\ec2-user\\.aws\\credentials), and is in valid format. [ConfigS3singleton] leeArchvio >> "+e.toString(), e);
			}
			
			throw new AmazonClientException("Cannot load the credentials from the credential profiles file. Please make sure that your credentials file is at the correct "
					+ "location (\\home\\ec2-user\\.aws\\credentials), and is in valid format.", e);
		}
	}

	public AWSCredentials getCredentials() {
		return credentials;
	}
}
