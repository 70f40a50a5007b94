/*
 * Loads config.properties into static fields, giving defaults for optional keys that are absent,
 * and writes the full set back when any such key was missing, so the file on disk is completed on
 * first load. cargarIniProperties is the entry point and fills the fields that guardarProperties
 * later serializes, so the save depends on a prior load. escribeCreaUsr, leePssDB and
 * existeUsuario open config.properties themselves to read or update one key, and they neither read
 * nor update the static fields. guardarIniConfiguracionSD writes only PUERTO to ini.properties.
 */
package com.c2k.archivos;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal.TipoLog;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ConfigNotFoundException;
import com.c2k.encDes.DecBaseSC;
import com.c2k.exceptiones.ExceptionPocoEsperada;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/*
 *@descripcion Contiene todos los atributos de lecturas de los
 * archivos de properties.
 *
 */
public class ArchivoProperties {
    /**
     * usradm, pswadm, usrsys, pswsys and usrdb hold what DecBaseSC().desencriptar returned on
     * load, and they pass through encriptar again on save; pswdb is kept exactly as read.
     */
    private static String usradm;
    private static String pswadm;
    private static String rutafirebird;
    private static String rutafirebird_3_0;
    private static String usrdb;
    private static String pswdb;
    private static String usrsys;
    private static String pswsys;
    /**
     * creausr and creausr3 default to 0 when their keys are absent; they are logged on load but
     * not consulted elsewhere in this class.
     */
    private static int creausr;
    private static int creausr3;
    /**
     * Resolved against the working directory, so the file used depends on where the process
     * starts. Only cargarIniProperties and guardarProperties use this field; the single-key
     * methods build the same path themselves, so setRutaArchivo does not redirect them.
     */
    private static String rutaArchivo = "CNF"+File.separator+"config.properties";
    private static String rutaIni = "CNF"+File.separator+"ini.properties";
    /**
     * puerto is never loaded from any file here; it must be set with setPuerto before
     * guardarIniConfiguracionSD, because Properties.setProperty rejects a null value.
     */
    private static String puerto;
    /**
     * Stream shared between the open in cargarIniProperties and the close in cierraArchivo, so the
     * finally block can reach it whichever way the try exits.
     */
    private static FileInputStream in;
    private static String rutaDatos;
    /**
     * Default for rutaDatos when PATHBD is absent; with user.dir /srv/app and '/' as separator it
     * becomes /srv/app/Datos.
     */
    private static String pathDatos = System.getProperty("user.dir")+ File.separator + "Datos";
    /**
     * puertofb and puertofb3 fall back to Constantes.PUERTOFB and Constantes.PUERTOFB3 when PRTFB
     * or PRTFB3 is absent.
     */
    private static int puertofb;
    private static int puertofb3;
    private static String rutaCert;
    private static String pwCert;
    private static String pathCrt = "CNF"+File.separator+"security"+File.separator+"cacerts";
    /**
     * The Boolean wrappers stay null until cargarIniProperties assigns them, so their getters can
     * return null before a load.
     */
    private static Boolean  btcr;
    private static Boolean  btcr_crtc;
    /**
     * The initial value doubles as the default: cargarIniProperties replaces it only when RPSDD is
     * present. rutaArchivoFbDocker below follows the same pattern with PTHFLFBDCKR.
     */
    private static String repo = "DocumentosDigitales" + File.separator + "REPOSITORIO" ;
    private static Boolean apl3_migrada;
    private static Boolean busca_puertos_fb;
    private static Boolean isDocker;
    private static String rutaArchivoFbDocker = File.separator + "opt" + File.separator + "firebird";
    private static Boolean actualizaPswSuperUser;

    /**
     * Método estático que se usa para obtener las propiedades del archivo
     * config.properties
     * @throws C2kServerException  con el tipo de error 10
     */
    public static void cargarIniProperties() throws C2kServerException{
        // nulo records whether any optional key was absent; the rewrite it triggers runs only
        // after the input stream is closed.
        Properties propiedades = new Properties();
        boolean nulo =false;

        try {
            in = new FileInputStream(rutaArchivo);
            propiedades.load(in);
            ArchivoProperties.rutafirebird    = propiedades.getProperty("RUTAFIREBIRD");
            // RUTAFB30 falls back to an empty string, while RUTAFIREBIRD has no fallback and stays
            // null when absent.
            ArchivoProperties.rutafirebird_3_0    = propiedades.getProperty("RUTAFB30") != null ? propiedades.getProperty("RUTAFB30") : "";
            // USRDB, USRSYS, PSWSYS, USRADM and PSWADM go through DecBaseSC().desencriptar. An
            // ExceptionPocoEsperada from it becomes C2kServerException 12, whose message says a
            // user is not in base 64.
            ArchivoProperties.usrdb           = new DecBaseSC().desencriptar(propiedades.getProperty("USRDB"));
            ArchivoProperties.pswdb           = propiedades.getProperty("PSWDB");
            ArchivoProperties.usrsys          = new DecBaseSC().desencriptar(propiedades.getProperty("USRSYS"));
            ArchivoProperties.pswsys          = new DecBaseSC().desencriptar(propiedades.getProperty("PSWSYS"));
            ArchivoProperties.usradm          = new DecBaseSC().desencriptar(propiedades.getProperty("USRADM"));
            ArchivoProperties.pswadm          = new DecBaseSC().desencriptar(propiedades.getProperty("PSWADM"));
            // Each optional key takes the file value when present and a default otherwise; numbers
            // go through Integer.parseInt, so PRTFB=3050 gives 3050.
            ArchivoProperties.creausr      =  (propiedades.getProperty("CREAUSR")!= null)?Integer.parseInt(propiedades.getProperty("CREAUSR")):0;
            ArchivoProperties.creausr3      =  (propiedades.getProperty("CREAUSR3")!= null)?Integer.parseInt(propiedades.getProperty("CREAUSR3")):0;
            ArchivoProperties.rutaDatos     = (propiedades.getProperty("PATHBD")!= null)    ?propiedades.getProperty("PATHBD")    : pathDatos;
            ArchivoProperties.puertofb      = (propiedades.getProperty("PRTFB")!= null)      ?Integer.parseInt(propiedades.getProperty("PRTFB")): Constantes.PUERTOFB;
            ArchivoProperties.puertofb3     = (propiedades.getProperty("PRTFB3")!= null)      ?Integer.parseInt(propiedades.getProperty("PRTFB3")): Constantes.PUERTOFB3;
            ArchivoProperties.rutaCert      = (propiedades.getProperty("PATHCERT")!= null)  ?propiedades.getProperty("PATHCERT")  : pathCrt;
            ArchivoProperties.pwCert        = (propiedades.getProperty("PWCERT")!= null)   ?propiedades.getProperty("PWCERT")    : "changeit";
            // A flag is true only when its value is exactly "T", so "t" or "true" give false. When
            // the key is absent, BTCR, BTCR_CRTC and ACTSUSR default to true, while FND_PRTSFB and
            // ISDOCKER default to false.
            ArchivoProperties.btcr          = (propiedades.getProperty("BTCR")!= null)      ?propiedades.getProperty("BTCR").equals("T")    : true  ;
            ArchivoProperties.btcr_crtc     = (propiedades.getProperty("BTCR_CRTC")!= null)      ?propiedades.getProperty("BTCR_CRTC").equals("T")    : true  ;
            ArchivoProperties.repo     = (propiedades.getProperty("RPSDD")!= null)      ?propiedades.getProperty("RPSDD")    : repo  ;
            ArchivoProperties.rutaArchivoFbDocker = (propiedades.getProperty("PTHFLFBDCKR")!= null)? propiedades.getProperty("PTHFLFBDCKR"): rutaArchivoFbDocker;
            ArchivoProperties.apl3_migrada    = (propiedades.getProperty("APL3OK")!= null)    ? propiedades.getProperty("APL3OK").equals("1")    : false; //0 falso, 1 verdadero
            ArchivoProperties.busca_puertos_fb    = (propiedades.getProperty("FND_PRTSFB")!= null)    ? propiedades.getProperty("FND_PRTSFB").equals("T")   : false;
            ArchivoProperties.isDocker    = (propiedades.getProperty("ISDOCKER")!= null)    ? propiedades.getProperty("ISDOCKER").equals("T")   : false;
            ArchivoProperties.actualizaPswSuperUser    = (propiedades.getProperty("ACTSUSR")!= null)    ? propiedades.getProperty("ACTSUSR").equals("T")   : true;
            LoggerPrincipal.registrarInfo(ArchivoProperties.class, TipoLog.INFO,"USER->"+ArchivoProperties.creausr);
            LoggerPrincipal.registrarInfo(ArchivoProperties.class, TipoLog.INFO,"USER3->"+ArchivoProperties.creausr3);


            // Any absent optional key marks the file for rewriting. CREAUSR is not in this list,
            // so a file lacking only CREAUSR keeps creausr at 0 in memory and is not rewritten.
            if ( propiedades.getProperty("PATHBD")== null   ||
                 propiedades.getProperty("PRTFB")== null    ||
                 propiedades.getProperty("PATHCERT")== null ||
                 propiedades.getProperty("PWCERT") == null  ||
                 propiedades.getProperty("BTCR")   == null  ||
                 propiedades.getProperty("BTCR_CRTC")   == null  ||
                 propiedades.getProperty("RPSDD") == null   ||
                 propiedades.getProperty("PRTFB3") == null  ||
                 propiedades.getProperty("CREAUSR3") == null||
                 propiedades.getProperty("APL3OK") == null  ||
                 propiedades.getProperty("RUTAFB30") == null||
                 propiedades.getProperty("FND_PRTSFB") == null||
                 propiedades.getProperty("ISDOCKER") == null ||
                 propiedades.getProperty("PTHFLFBDCKR") == null ||
                 propiedades.getProperty("ACTSUSR") == null
            ){
                 nulo=true;
            }


            // An absent FND_PRTSFB sets Constantes.PRIMERA_VEZ_CHECK_PUERTOSFB. Because that
            // absence also triggers the rewrite, which stores FND_PRTSFB, later loads of the same
            // file no longer set the flag. It is never cleared here.
            if (propiedades.getProperty("FND_PRTSFB") == null){
              LoggerPrincipal.registrarInfo(ArchivoProperties.class, TipoLog.INFO,"Check Puertos FB primera vez");
              Constantes.PRIMERA_VEZ_CHECK_PUERTOSFB = true;
            }

            LoggerPrincipal.registrarInfo(ArchivoProperties.class, TipoLog.INFO,"rutaDatos -> "+rutaDatos);
            LoggerPrincipal.registrarInfo(ArchivoProperties.class, TipoLog.INFO,"puertoFB -> "+puertofb);
            LoggerPrincipal.registrarInfo(ArchivoProperties.class, TipoLog.INFO,"puertoFB3 -> "+puertofb3);
        } catch (FileNotFoundException e){
            throw new ConfigNotFoundException("ArchivoProperties","cargarIniProperties",e);
        }catch (NullPointerException e) {
            e.printStackTrace();
            throw new C2kServerException(12,"ArchivoProperties","cargarIniProperties",e,"El archivo de configuración del Servidor de Datos se encuentra desactualizado y no es compatible.");
        }
        catch (ExceptionPocoEsperada e) {
            throw new C2kServerException(12,"ArchivoProperties","cargarIniProperties",e,"Un usuario del archivo de configuración no está en base 64.");
        }
        catch (IOException e) {
            throw new C2kServerException(10,"ArchivoProperties","cargarIniProperties",e,"Error al leer el archivo de configuración");
        }finally {
            // Runs on success and on every exception, so the input stream is released before any
            // rethrow reaches the caller.
            cierraArchivo();
        }

        // Reached only when the load succeeded. The rewrite stores the defaults just assigned; for
        // example, a file without PRTFB is saved with PRTFB set to Constantes.PUERTOFB.
        if (nulo) {
            guardarProperties("El archivo de propiedades S.D. ha sido actualizado: ");
        }
    }


    /**
     * Método estático que se usa para guardar las propiedades en el archivo
     * config.properties
     * @param msj con el msj a mostrar si se guardaron las propiedades satisfactoriamente
     * @throws C2kServerException  con el tipo de error 10
     */
    public static void guardarProperties(String msj) throws C2kServerException {
        // The Properties is built from the static fields alone, not from the file, so only the
        // keys listed here survive a save. Properties.store also writes msj and a timestamp as
        // header comments.
        Properties propiedades = new Properties();
        FileOutputStream fos = null;
        try {
            // setProperty throws NullPointerException on a null value. Unboxing a null Boolean
            // field below does the same. So cargarIniProperties must have filled these fields
            // first. The file is opened, and so truncated, only once every value is set.
            propiedades.setProperty("RUTAFIREBIRD"  , rutafirebird);
            propiedades.setProperty("RUTAFB30"  , rutafirebird_3_0);
            // Usernames and PSWSYS and PSWADM pass through encriptar, mirroring desencriptar on
            // load, so a load followed by a save keeps their stored form. PSWDB is written exactly
            // as held.
            propiedades.setProperty("USRDB"         , new DecBaseSC().encriptar(usrdb));
            propiedades.setProperty("PSWDB"         , pswdb);
            propiedades.setProperty("USRSYS"        , new DecBaseSC().encriptar(usrsys));
            propiedades.setProperty("PSWSYS"        , new DecBaseSC().encriptar(pswsys));
            propiedades.setProperty("USRADM"        , new DecBaseSC().encriptar(usradm));
            propiedades.setProperty("PSWADM"        , new DecBaseSC().encriptar(pswadm));
            propiedades.setProperty("CREAUSR"       , String.valueOf(creausr));
            propiedades.setProperty("CREAUSR3"       , String.valueOf(creausr3));
            propiedades.setProperty("PATHBD"        , rutaDatos);
            propiedades.setProperty("PRTFB"         , String.valueOf(puertofb));
            propiedades.setProperty("PRTFB3"         , String.valueOf(puertofb3));
            propiedades.setProperty("PATHCERT"      , rutaCert);
            propiedades.setProperty("PWCERT"        , pwCert);
            // Flags are written as "T" or "F" and APL3OK as "1" or "0". These are the exact values
            // cargarIniProperties reads as true.
            propiedades.setProperty("BTCR"          , btcr ? "T" : "F"  );
            propiedades.setProperty("BTCR_CRTC"     , btcr_crtc ? "T" : "F"  );
            propiedades.setProperty("RPSDD"         , repo  );
            propiedades.setProperty("APL3OK"         , (apl3_migrada ? "1" : "0")  );
            propiedades.setProperty("FND_PRTSFB"    , busca_puertos_fb ? "T" : "F" );
            propiedades.setProperty("ISDOCKER"    , isDocker ? "T" : "F"  );
            propiedades.setProperty("PTHFLFBDCKR", rutaArchivoFbDocker  );
            propiedades.setProperty("ACTSUSR", actualizaPswSuperUser ? "T" : "F"  );
            fos  = new FileOutputStream(rutaArchivo);
            propiedades.store(fos, msj);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ConfigNotFoundException("ArchivoProperties", "guardarProperties",e);
        } catch (IOException e) {
            throw new C2kServerException(10,"ArchivoProperties","guardarProperties",e,"Error al escribir el archivo de configuración");
        }  finally {
            // A close failure is logged at ERROR and not rethrown, so the caller sees success even
            // though the file may be incomplete.
            if(fos!=null){
                try {
                    fos.close();
                    LoggerPrincipal.registrarInfo(ArchivoProperties.class,TipoLog.WARNING,"close fos prop");
                    fos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    LoggerPrincipal.registrarInfo(ArchivoProperties.class,TipoLog.ERROR,"Error al  cerrar fos. Validar integridad config.properties");
                }
            }
        }
    }

    /**
     * Método estático que se usa para guardar las propiedades en el archivo
     * ini.properties
     * @param msj con el msj a mostrar si se guardaron las propiedades satisfactoriamente
     * @throws C2kServerException  con el tipo de error 10
     */
    public static void guardarIniConfiguracionSD(String msj) throws C2kServerException {
        // Writes a fresh ini.properties holding only PUERTO, so any other keys in that file are
        // dropped.
        OutputStreamWriter owriter = null;
        Properties propiedades = new Properties();
        try {
            owriter = new OutputStreamWriter(new FileOutputStream(rutaIni),StandardCharsets.UTF_8);
            propiedades.setProperty("PUERTO"        , puerto);
            propiedades.store(owriter, msj);
            owriter.flush();
            owriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ConfigNotFoundException("ArchivoProperties", "guardarIniConfiguracionSD",e);
        } catch (IOException e) {
            throw new C2kServerException(10,"ArchivoProperties","guardarIniConfiguracionSD",e,"Error al escribir el archivo ini.properties");
        } finally {
            // Covers the exception paths; after the close in the try block, this second close on
            // the same writer has no further effect.
            if(owriter!=null){
                try {
                    owriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A close failure is logged at FATAL instead of thrown, so it cannot replace an exception
     * already leaving cargarIniProperties.
     */
    private static void cierraArchivo() {
        try{
            if(in != null ) {
                in.close();
                LoggerPrincipal.registrarInfo(ArchivoProperties.class,TipoLog.WARNING,"close cfp");
            }
        } catch (IOException e){
            LoggerPrincipal.registrarTraza(ArchivoProperties.class, TipoLog.FATAL,"No se pudo cerrar el archivo CNF/config.properties ",e);
        }
    }

    /**
     * Loads every key, closes the input, then reopens the same file for writing with CREAUSR
     * replaced, so other keys are kept. The value is stored exactly as given, for example "1". The
     * static creausr is not changed. Read failures give error 410 and write failures give error
     * 41.
     */
    public static void escribeCreaUsr(String valor) throws C2kServerException {
        Properties propiedades = new Properties();
        try (FileInputStream fileProperties = new FileInputStream("CNF" + File.separator+"config.properties")){
            //Cargar el listado de propiedades con el archivo .properties
            propiedades.load(fileProperties);
        } catch (FileNotFoundException e) {
            throw new ConfigNotFoundException("AliasFB","escribeRutaProperties",e);
        } catch (IOException e) {
            throw new C2kServerException(410,"AliasFB","escribeRutaProperties",e,"Error al abrir archivo de configuración");
        }
        // The read stream is already closed here, because opening this output truncates the file
        // that was just read.
        try (OutputStream output = new FileOutputStream("CNF" + File.separator+"config.properties")) {
            //Actualizar CREAUSR con el nuevo valor
            propiedades.setProperty("CREAUSR",valor);
            //Sobreescribir archivo .properties
            propiedades.store(output,"El archivo de propiedades S.D. ha sido modificado:  " );
        } catch (IOException io) {
            throw new C2kServerException(41,"AliasFB","escribeRutaProperties",io,"No se pudo escribir en el archivo config.properties.");
        }
    }

    /**
     * Reads PSWDB from disk on every call, in its stored form, without DecBaseSC.
     * Properties.getProperty returns null when the key is absent.
     */
    public static String leePssDB() throws C2kServerException {
        Properties propiedades = new Properties();
        try (FileInputStream fileProperties = new FileInputStream("CNF" + File.separator+"config.properties")){
            //Cargar el listado de propiedades con el archivo .properties
            propiedades.load(fileProperties);
            return propiedades.getProperty("PSWDB");

        } catch (FileNotFoundException e) {
            throw new ConfigNotFoundException("AliasFB","escribeRutaProperties",e);
        } catch (IOException e) {
            throw new C2kServerException(410,"AliasFB","escribeRutaProperties",e,"Error al abrir archivo de configuraciÃ³n");
        }
    }

    /**
     *
     * @return boolean si la propiedad existe (existe = 1, no existe = 0)
     * @throws C2kServerException con el código 410
     * @throws C2kServerException con el código 41
     */
    public boolean existeUsuario() throws C2kServerException {
        Properties propiedades = new Properties();
        FileInputStream fileProperties = null;
        FileOutputStream output = null;
        boolean existe=false;
        try {
            fileProperties = new FileInputStream("CNF" + File.separator+"config.properties");
            //Cargar el listado de propiedades con el archivo .properties
            propiedades.load(fileProperties);
            // Returns true only when CREAUSR equals "1"; "0" or any other value gives false.
            if(propiedades.getProperty("CREAUSR")!=null){
                existe = propiedades.getProperty("CREAUSR").toString().equals("1");
                System.out.println("CREAUSR existe, valor: "+existe);
                // The input is closed in both branches before the else branch reopens the same
                // path for writing.
                fileProperties.close();
            }else {
                // When CREAUSR is absent, the file is rewritten with CREAUSR=0 plus every key just
                // loaded, and the method returns false.
                fileProperties.close();
                try {
                    output = new FileOutputStream("CNF" + File.separator+"config.properties");
                    System.out.println("Properties no contiene la propiedad 'CREAUSR'");
                    LoggerPrincipal.registrarInfo(ArchivoProperties.class,LoggerPrincipal.TipoLog.INFO,"Properties no contiene la propiedad 'CREAUSR' ");
                    propiedades.setProperty("CREAUSR","0");
                    propiedades.store(output,"El archivo de propiedades S.D. ha sido modificado:  " );
                    output.close();
                    System.out.println("Se grabó propiedad 'CREAUSR' en config.properties");
                    LoggerPrincipal.registrarInfo(ArchivoProperties.class,LoggerPrincipal.TipoLog.INFO,"Se grabó propiedad 'CREAUSR' en config.properties ");
                    existe=false;
                } catch (IOException e){
                    // A write failure gives error 41, while open or read failures are caught below
                    // as error 410.
                    throw new C2kServerException(41,"ArchivoConfig","escribeRutaProperties",e,"No se pudo escribir en el archivo config.properties.");
                }

            }
        } catch (FileNotFoundException e) {
            throw new ConfigNotFoundException("ArchivoConfig","existeUsuario",e);
        } catch (IOException e) {
            throw new C2kServerException(410,"ArchivoConfig","existeUsuario",e,"Error al abrir archivo de configuración");
        }

        return existe;
    }

    //Getters y Setters
    public static String getUsradm() {
        return usradm;
    }

    public static void setUsradm(String usradm) {
        ArchivoProperties.usradm = usradm;
    }

    public static String getPswadm() {
        return pswadm;
    }

    public static void setPswadm(String pswadm) {
        ArchivoProperties.pswadm = pswadm;
    }

    public static String getRutafirebird() {
        return rutafirebird;
    }

    public static void setRutafirebird(String rutafirebird) {
        ArchivoProperties.rutafirebird = rutafirebird;
    }

    /**
     * Returns the value after DecBaseSC().desencriptar, not the text stored in the file.
     */
    public static String getUsrdb() {
        return usrdb;
    }

    public static void setUsrdb(String usrdb) {
        ArchivoProperties.usrdb = usrdb;
    }

    public static String getPswdb() {
        return pswdb;
    }

    /**
     * The value is written back to PSWDB by guardarProperties exactly as set.
     */
    public static void setPswdb(String pswdb) {
        ArchivoProperties.pswdb = pswdb;
    }

    public static String getUsrsys() {
        return usrsys;
    }

    public static void setUsrsys(String usrsys) {
        ArchivoProperties.usrsys = usrsys;
    }

    public static String getPswsys() {
        return pswsys;
    }

    public static void setPswsys(String pswsys) {
        ArchivoProperties.pswsys = pswsys;
    }

    public static int getCreausr() {
        return creausr;
    }

    public static void setCreausr(int creausr) {
        ArchivoProperties.creausr = creausr;
    }

    public static String getRutaArchivo() {
        return rutaArchivo;
    }

    /**
     * Changes the file used by cargarIniProperties and guardarProperties only.
     */
    public static void setRutaArchivo(String rutaArchivo) {
        ArchivoProperties.rutaArchivo = rutaArchivo;
    }

    /**
     * After cargarIniProperties returns, this stream has already been closed by cierraArchivo.
     */
    public static FileInputStream getIn() {
        return in;
    }

    /**
     * Replacing the stream changes what the next cierraArchivo call closes.
     */
    public static void setIn(FileInputStream in) {
        ArchivoProperties.in = in;
    }

    /**
     * Holds only what setPuerto stored, because no load method assigns puerto.
     */
    public static String getPuerto() {
        return puerto;
    }

    public static void setPuerto(String puerto) {
        ArchivoProperties.puerto = puerto;
    }

    public static String getRutaDatos() {
        return rutaDatos;
    }

    public static void setRutaDatos(String rutaDatos) {
        ArchivoProperties.rutaDatos = rutaDatos;
    }

    public static int getPuertofb() {
        return puertofb;
    }

    public static void setPuertofb(int puertofb) {
        ArchivoProperties.puertofb = puertofb;
    }

    public static String getRutaCert() {
        return rutaCert;
    }

    public static void setRutaCert(String rutaCert) {
        ArchivoProperties.rutaCert = rutaCert;
    }

    public static String getPwCert() {
        return pwCert;
    }

    public static void setPwCert(String pwCert) {
        ArchivoProperties.pwCert = pwCert;
    }

    /**
     * Returns null before cargarIniProperties has run.
     */
    public static Boolean getBtcr() {
        return btcr;
    }

    public static void setBtcr(Boolean btcr) {
        ArchivoProperties.btcr = btcr;
    }

    public static Boolean getBtcr_crtc() {
        return btcr_crtc;
    }

    public static void setBtcr_crtc(Boolean btcr_crtc) {
        ArchivoProperties.btcr_crtc = btcr_crtc;
    }

    public static String getRepo() {
        return repo;
    }

    public static void setRepo(String repo) {
        ArchivoProperties.repo = repo;
    }

    public static String getRutafirebird_3_0() {
        return rutafirebird_3_0;
    }

    public static void setRutafirebird_3_0(String rutafirebird_3_0) {
        ArchivoProperties.rutafirebird_3_0 = rutafirebird_3_0;
    }

    public static int getPuertofb3() {
        return puertofb3;
    }

    public static void setPuertofb3(int puertofb3) {
        ArchivoProperties.puertofb3 = puertofb3;
    }

    public static int getCreausr3() {
        return creausr3;
    }

    public static void setCreausr3(int creausr3) {
        ArchivoProperties.creausr3 = creausr3;
    }

    public static Boolean getApl3_migrada() {
        return apl3_migrada;
    }

    public static void setApl3_migrada(Boolean apl3_migrada) {
        ArchivoProperties.apl3_migrada = apl3_migrada;
    }

    public static Boolean getBusca_puertos_fb() {
        return busca_puertos_fb;
    }

    public static void setBusca_puertos_fb(Boolean busca_puertos_fb) {
        ArchivoProperties.busca_puertos_fb = busca_puertos_fb;
    }

    /**
     * Neither isDocker nor rutaArchivoFbDocker has a setter, so only cargarIniProperties changes
     * them.
     */
    public static Boolean getIsDocker() {
        return isDocker;
    }

    public static String getRutaArchivoFbDocker() {
        return rutaArchivoFbDocker;
    }

    /**
     * Defaults to true when ACTSUSR is absent from the file.
     */
    public static Boolean getActualizaPswSuperUser() {
        return actualizaPswSuperUser;
    }

    public static void setActualizaPswSuperUser(Boolean actualizaPswSuperUser) {
        ArchivoProperties.actualizaPswSuperUser = actualizaPswSuperUser;
    }
}
