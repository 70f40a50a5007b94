/*
 * Reads the Firebird admin password for the Docker setup from a properties file and keeps it in
 * static state for the rest of the program. cargarIniProperties opens the file in the folder given
 * by ArchivoProperties, stores the ISC_PASSWORD value, logs it masked and closes the shared stream
 * in its finally block. getPasswordFb then returns the stored value, which stays null until a load
 * finds the key.
 */
package com.c2k.archivos;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ConfigNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ArchivoPropertiesFirebirdDckr {

    private static FileInputStream in;
    /**
     * File name only; it is joined to the Docker Firebird folder with the platform separator.
     */
    private static String archivoConfiguracionFB = "SYSDBA.password";
    /**
     * Left null if the file lacks ISC_PASSWORD, and also before any load has run.
     */
    private static String passwordFb;

    public static void cargarIniProperties() throws C2kServerException {
        Properties propiedades = new Properties();
        try {
            in = new FileInputStream(ArchivoProperties.getRutaArchivoFbDocker() + File.separator + archivoConfiguracionFB);
            propiedades.load(in);
            
            passwordFb=propiedades.getProperty("ISC_PASSWORD");
            // Only whether the password is present is logged, as "null" or "****", never its
            // value.
            LoggerPrincipal.registrarInfo(
                    ArchivoPropertiesFirebirdDckr.class,
                    LoggerPrincipal.TipoLog.INFO,
                    "PW->" + (passwordFb == null ? "null" : "****"));

            // A missing key is logged as an error but not thrown, so callers must handle a null
            // from getPasswordFb.
            if (propiedades.getProperty("ISC_PASSWORD") == null) {
                LoggerPrincipal.registrarInfo(
                        ArchivoPropertiesFirebirdDckr.class,
                        LoggerPrincipal.TipoLog.ERROR,
                        "No se pudo leer un atributo del archivo properties."
                );
            }
        } catch (FileNotFoundException ex) {
            // This catch must come before the IOException one, because FileNotFoundException is a
            // subclass and Java rejects a catch that can never be reached.
            throw new ConfigNotFoundException("ArchivoPropiedadesFirebirdDckr", "cargarIniProperties", ex);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            // Any NullPointerException raised while building the path or loading is reported to
            // callers as error code 12.
            throw new C2kServerException(12, "ArchivoPropiedadesFirebirdDckr", "cargarIniProperties", npe, "El archivo de configuración del firebird no es compatible.");
        } catch (IOException ex) {
            throw new C2kServerException(10, "ArchivoPropiedadesFirebirdDckr", "cargarIniProperties", ex, "Error al leer el archivo de configuración");
        } finally {
            // Runs on success and on every exception, so the stream is closed even when the load
            // fails.
            cierraArchivo();
        }
    }

    /**
     * Works on the static stream shared with cargarIniProperties; a failed close is only logged,
     * so it never hides the load's own exception.
     */
    private static void cierraArchivo() {
        try {
            if (in != null) {
                in.close();
                LoggerPrincipal.registrarInfo(
                        ArchivoProperties.class,
                        LoggerPrincipal.TipoLog.WARNING,
                        "close cfp"
                );
            }
        } catch (IOException ex) {
            LoggerPrincipal.registrarTraza(
                    ArchivoProperties.class,
                    LoggerPrincipal.TipoLog.FATAL,
                    "No se pudo cerrar el archivo CNF/config.properties ",
                    ex);
        }
    }

    public static String getPasswordFb() {
        return passwordFb;
    }

}
