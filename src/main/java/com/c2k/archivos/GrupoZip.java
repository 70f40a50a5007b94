/*
 * Backs up one or two databases named in a pipe-separated request into a zip, and unpacks such
 * zips to find the backup files to restore. The two generarBkGrupo methods fill bdRespaldar and
 * archivoRespaldobd, back up each base while holding it through ManagerBDExclusiva, and then call
 * comprimirCarpeta. That method zips the backups, plus INFOBDAPL.XML when present, into
 * rutaGuardar and deletes the sources. The descomprimir variants extract a zip and scan its file
 * names for .fbk entries, leaving the chosen paths in nombreEmpresa and baseCero. All results live
 * in instance fields, so the getters reflect whichever method last wrote them.
 */
package com.c2k.archivos;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.FuncionesBaseDatos;
import com.c2k.creacionBD.ManagerBDExclusiva;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CadenaRecibidaException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.excepciones.RespaldoException;
import com.c2k.sd.domain.PeticionSD;
import com.c2k.servidor.solicitudes.SolicitudVersionEmp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GrupoZip {

    /**
     * Three slots filled from index 0 by the generarBkGrupo methods; slots left null are skipped
     * by the backup loops.
     */
    private DatosConexionDB[] bdRespaldar;
    /**
     * Each entry is CARPETARESPALDOS plus the value returned by generaBackups, in the order the
     * bases were backed up; comprimirCarpeta reads, zips and deletes these paths.
     */
    private List<String> archivoRespaldobd;
    /**
     * Holds only the zip's file name, without rutaGuardar or the Respaldos prefix.
     */
    private String nombreArchivoZip;
    private String rutaGuardar;
    /**
     * Set from request field 6 by the backup methods, but the descomprimir methods overwrite it
     * with the path or name of the company .fbk they select.
     */
    private String nombreEmpresa;
    private String referencia;
    /**
     * Path of the .fbk chosen as the APL base by descomprimir, descomprimir3 and descomprimir4, or
     * a bare file name when set by descomprimir2.
     */
    private String baseCero;
    /**
     * Relative prefix, so it resolves against the process working directory; it is also stripped
     * from stored paths to form entry and zip names.
     */
    final String CARPETARESPALDOS = "Respaldos" + File.separator;

    /**
     * rutaGuardar is used only as the folder that receives the zip; the backups themselves are
     * written under Respaldos.
     */
    public GrupoZip(String rutaGuardar) {
        this.rutaGuardar = rutaGuardar;
    }

    /**
     * Requires archivoRespaldobd to be filled by a generarBkGrupo method; with an empty list,
     * get(0) throws IndexOutOfBoundsException, which the catch below does not handle.
     */
    public void comprimirCarpeta() throws C2kServerException {

        // Relative path, resolved against the working directory like the entries in
        // archivoRespaldobd.
        String rutaXmlInfoBD = CARPETARESPALDOS + "temporal" + File.separator + "INFOBDAPL.XML";
        File xml = new File(rutaXmlInfoBD);
        try {
            List<ArchivoBasico> archivos = new ArrayList<>();
            for (String arch : archivoRespaldobd) {
                System.out.println("agrego -> " + arch);
                // The entry name inside the zip drops the Respaldos prefix, so a file stored as
                // Respaldos/EMP_A.fbk is zipped as EMP_A.fbk and read from its relative path.
                archivos.add(new ArchivoBasico(arch.replace(CARPETARESPALDOS, ""), arch));
            }

            // A missing XML does not stop the zip; it is only logged when critical logging is on.
            if (xml.exists()) {
                archivos.add(new ArchivoBasico("INFOBDAPL.XML", rutaXmlInfoBD));
            } else {
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.WARNING, "El archivo INFOBDAPL.XML no existe, verifique");
                }
            }

            if (archivoRespaldobd.size() > 1) {
                // With two backups, the zip is named after the second one, otherwise after the
                // first; the last four characters are cut as an extension, so Respaldos/EMP_A.fbk
                // becomes Respaldos/EMP_A.zip, and the next line trims it to EMP_A.zip.
                nombreArchivoZip = archivoRespaldobd.get(1).substring(0, archivoRespaldobd.get(1).length() - 4) + ".zip";
            } else {
                nombreArchivoZip = archivoRespaldobd.get(0).substring(0, archivoRespaldobd.get(0).length() - 4) + ".zip";
            }
            nombreArchivoZip = nombreArchivoZip.replace(CARPETARESPALDOS, "");
            new FuncionesZip().comprimirArchivoBasico(archivos, this.rutaGuardar + File.separator + nombreArchivoZip);
            System.out.println("Se creó el archivo: " + this.rutaGuardar + File.separator + nombreArchivoZip);

            //eliminar del origen
            ManejoArchivos manejoArchivos = new ManejoArchivos();
            // On success, only the backup files are removed; INFOBDAPL.XML stays in the temporal
            // folder.
            for (String respaldo : archivoRespaldobd) {
                manejoArchivos.eliminaArchivo(respaldo);
            }

        } catch (C2kServerException ex) {

            // On a compression failure, both the backups and the XML are removed before the same
            // exception is rethrown, so no partial backup is left in Respaldos.
            for (String respaldo : archivoRespaldobd) {
                new ManejoArchivos().eliminaArchivo(respaldo);
            }
            if (xml.exists()) {
                new ManejoArchivos().eliminaArchivo(rutaXmlInfoBD);
            }
            throw ex;
        }
    }

    /**
     * Expects at least eight pipe fields: user, password, host, port, first base, second base,
     * company name and reference, for example u|p|h|3050|BASE1| |Emp|Ref. String.split drops
     * trailing empty fields, so empty values in fields 6 and 7 at the end leave fewer than eight
     * parts and lead to CadenaRecibidaException.
     */
    public void generarBkGrupo(String cadenaRecibida) throws CadenaRecibidaException, RespaldoException {
        // se omite la contraseña (segundo parámetro) del mensaje
        String[] partesCadena = cadenaRecibida.split("\\|");
        // Every occurrence of the second field's text is removed from the printed copy; a string
        // with no pipe is printed unchanged.
        String basesMsj = partesCadena.length > 1 ? cadenaRecibida.replace(partesCadena[1], "") : cadenaRecibida;
        System.out.println(basesMsj);
        String directorioActual = System.getProperty("user.dir");
        String carpetaRespaldo = directorioActual + File.separator + "Respaldos";
        String[] parametros = cadenaRecibida.split("\\|");
        int numeroParametros = parametros.length;
        // A fresh array and list on each call, so results from an earlier call on the same
        // instance do not reach the zip.
        bdRespaldar = new DatosConexionDB[3];
        archivoRespaldobd = new ArrayList<>();
        int j = 0;
        if (numeroParametros >= 8) {
            // A base field that is empty or a single space is skipped; in the example above, only
            // BASE1 is backed up.
            if (parametros[4].length() > 0 && !parametros[4].equals(" ")) {
                System.out.println("*" + parametros[4] + "*");
                bdRespaldar[j] = new DatosConexionDB();
                bdRespaldar[j].setUsuario(parametros[0]);
                bdRespaldar[j].setPasswd(parametros[1]);
                bdRespaldar[j].setHost(parametros[2]);
                bdRespaldar[j].setPuerto(parametros[3]);
                bdRespaldar[j].setBase(parametros[4]);
                j++;
            }
            if (parametros[5].length() > 0 && !parametros[5].equals(" ")) {
                System.out.println("*" + parametros[5] + "*");
                bdRespaldar[j] = new DatosConexionDB();
                bdRespaldar[j].setUsuario(parametros[0]);
                bdRespaldar[j].setPasswd(parametros[1]);
                bdRespaldar[j].setHost(parametros[2]);
                bdRespaldar[j].setPuerto(parametros[3]);
                bdRespaldar[j].setBase(parametros[5]);
            }
            // These are assigned before any backup starts, so every RespaldoException below
            // carries the company and reference of this request.
            nombreEmpresa = parametros[6];
            referencia = parametros[7];
            int i = 0;
            // i counts only the non-null slots processed, and it indexes bdRespaldar when the base
            // is released.
            for (DatosConexionDB datos : bdRespaldar) {
                if (datos != null) {
                    Consultas consulta = new Consultas(datos);
                    System.out.println("respaldando " + i + " " + datos.getBase());
                    try {
                        consulta.abrirConexion();
                        // A count above one is treated as other sessions being open, and the
                        // backup is refused with code 91 instead of being run against a base in
                        // use.
                        if (consulta.usuariosConectados() > 1) {
                            if (Constantes.BITACORA_CRITICA) {
                                LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.FATAL, "La base de datos: " + datos.getBase() + " se encuentra en uso y no puede respaldarse");
                            }
                            throw new RespaldoException(nombreEmpresa, referencia, 91, "GrupoZip", "generarBkGrupo", "La base de datos: " + datos.getBase() + " se encuentra en uso y no puede respaldarse");
                        } else {
                            if (Constantes.BITACORA_CRITICA) {
                                LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.INFO, "BD v2.5 -> Actualiza rol");
                            }
                            // The role update runs before the exclusive hold is requested and
                            // before the backup file is written.
                            consulta.actualizaRol();
                            // setBD returns false when the base is already held exclusively. Each
                            // successful setBD is paired with the liberaBD release, both on success
                            // and before rethrowing an ExceptionDB.
                            if (!ManagerBDExclusiva.getSingletonObject().setBD(datos.getBase())) {
                                if (Constantes.BITACORA_CRITICA) {
                                    LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.FATAL, "La base de datos: " + datos.getBase() + " se encuentra en uso y no puede respaldarse");
                                }
                                throw new RespaldoException(nombreEmpresa, referencia, 91, "GrupoZip", "generarBkGrupo", "La base de datos: " + datos.getBase() + " se encuentra en uso y no puede respaldarse");
                            }
                            // The stored path is the relative Respaldos prefix plus the value from
                            // generaBackups, while the backup is written into the absolute
                            // carpetaRespaldo built from user.dir.
                            archivoRespaldobd.add(CARPETARESPALDOS + new FuncionesBaseDatos().generaBackups(datos, carpetaRespaldo));
                        }
                    } catch (ExceptionDB ex) {
                        ManagerBDExclusiva.getSingletonObject().liberaBD(bdRespaldar[i].getBase());
                        throw new RespaldoException(nombreEmpresa, referencia, ex.getMessage());
                    } finally {
                        // Runs on success and on every exception, so the connection opened for
                        // this base is closed before the next base or the rethrow.
                        consulta.cierraConsulta();
                    }
                    ManagerBDExclusiva.getSingletonObject().liberaBD(bdRespaldar[i].getBase());
                    i++;
                }
            }
            try {
                // Runs only after every listed base has been backed up; compression errors are
                // rewrapped as RespaldoException with this request's company and reference.
                comprimirCarpeta();
            } catch (C2kServerException ex) {
                throw new RespaldoException(nombreEmpresa, referencia, ex.getMessage());
            }
        } else {
            // Fewer than eight fields reach here, with no database touched.
            throw new CadenaRecibidaException("GrupoZip", "generarBkGrupo");
        }
    }

    /**
     * Expects the same field layout as generarBkGrupo, but field 3 is ignored because the port
     * comes from the detected version, and the field count is not checked, so a shorter string
     * fails on array indexing. usuarios must have at least two slots; it receives the number of
     * other connections per base instead of the method stopping.
     */
    public void generarBkGrupoSinRestriccion(String cadenaRecibida, int usuarios[]) throws CadenaRecibidaException, RespaldoException {
        String parametros[] = cadenaRecibida.split("\\|");
        String basesMsj = cadenaRecibida.replace(parametros[1], "");
        System.out.println(basesMsj);
        String directorioActual = System.getProperty("user.dir");
        String carpetaRespaldo = directorioActual + File.separator + "Respaldos";
        bdRespaldar = new DatosConexionDB[3];
        archivoRespaldobd = new ArrayList<>();
        int j = 0, u;

        // Fields that are blank after trimming are skipped, which covers empty values and any run
        // of spaces.
        if (!parametros[4].trim().isEmpty()) {
            System.out.println("*" + parametros[4] + "*");
            bdRespaldar[j] = new DatosConexionDB();
            bdRespaldar[j].setUsuario(parametros[0]);
            bdRespaldar[j].setPasswd(parametros[1]);
            bdRespaldar[j].setHost(parametros[2]);
            // The first version query connects on PUERTOFB, and the port is then replaced based on
            // the reported version.
            bdRespaldar[j].setPuerto(Constantes.PUERTOFB + "");
            bdRespaldar[j].setBase(parametros[4]);

            PeticionSD datosPeticion = new PeticionSD();
            SolicitudVersionEmp solicitud = new SolicitudVersionEmp();
            String respuestaVersion = solicitud.obtenerVersionBD(bdRespaldar[j], false);
            // The reply must start with "1", and its second pipe field is the version; any other
            // reply aborts the whole request. nombreEmpresa and referencia are assigned only
            // further down, so this exception carries whatever values the instance already held.
            if (!respuestaVersion.startsWith("1")) {
                throw new RespaldoException(nombreEmpresa, referencia, respuestaVersion);
            }
            datosPeticion.setVersionFb(respuestaVersion.split("\\|")[1]);
            bdRespaldar[j].setVersionFb(datosPeticion.getVersionFb());
            // "30" switches to PUERTOFB3 and "25" keeps PUERTOFB; any other version keeps the
            // initial PUERTOFB.
            switch (datosPeticion.getVersionFb()) {
                case "30":
                    bdRespaldar[j].setPuerto(Constantes.PUERTOFB3 + "");
                    break;
                case "25":
                    bdRespaldar[j].setPuerto(Constantes.PUERTOFB + "");
                    break;
            }
            j++;
        }
        // Same detection as for the first base, written into whichever slot j points to, so the
        // second base lands in slot 0 when the first field is blank.
        if (!parametros[5].trim().isEmpty()) {
            System.out.println("*" + parametros[5] + "*");
            bdRespaldar[j] = new DatosConexionDB();
            bdRespaldar[j].setUsuario(parametros[0]);
            bdRespaldar[j].setPasswd(parametros[1]);
            bdRespaldar[j].setHost(parametros[2]);
            bdRespaldar[j].setPuerto(Constantes.PUERTOFB + "");
            bdRespaldar[j].setBase(parametros[5]);
            PeticionSD datosPeticion = new PeticionSD();
            SolicitudVersionEmp solicitud = new SolicitudVersionEmp();
            String respuestaVersion = solicitud.obtenerVersionBD(bdRespaldar[j], false);
            if (!respuestaVersion.startsWith("1")) {
                throw new RespaldoException(nombreEmpresa, referencia, respuestaVersion);
            }
            datosPeticion.setVersionFb(respuestaVersion.split("\\|")[1]);
            bdRespaldar[j].setVersionFb(datosPeticion.getVersionFb());
            switch (datosPeticion.getVersionFb()) {
                case "30":
                    bdRespaldar[j].setPuerto(Constantes.PUERTOFB3 + "");
                    break;
                case "25":
                    bdRespaldar[j].setPuerto(Constantes.PUERTOFB + "");
                    break;
            }
            j++;
        }
        nombreEmpresa = parametros[6];
        referencia = parametros[7];
        int i = 0;
        // Unlike generarBkGrupo, bases with other users connected are still backed up; only the
        // counts are reported through usuarios.
        for (DatosConexionDB datos : bdRespaldar) {
            if (datos != null) {
                Consultas consulta = new Consultas(datos);
                System.out.println("respaldando " + i + " " + datos.getBase());
                try {
                    consulta.abrirConexion();

                    // When other users are connected, no exclusive hold is taken. The later liberaBD
                    // release still runs for that base.
                    if ((u = consulta.usuariosConectados()) > 1) {
                        if (Constantes.BITACORA_CRITICA) {
                            LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.WARNING, "La base de datos: " + datos.getBase() + " tiene " + (u - 1) + " conexión(es) activa(s).");
                        }
                        // With two bases, slot i matches the base's position; with a single base,
                        // its count always goes to slot 1. For example, one base with u = 3 sets
                        // usuarios[1] = 2.
                        if (j > 1) {
                            usuarios[i] = u - 1;
                        } else {
                            usuarios[1] = u - 1;
                        }
                    } else if (!ManagerBDExclusiva.getSingletonObject().setBD(datos.getBase())) {
                        if (Constantes.BITACORA_CRITICA) {
                            LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.FATAL, "La base de datos: " + datos.getBase() + " se encuentra en uso y no puede respaldarse");
                        }
                        throw new RespaldoException(nombreEmpresa, referencia, 91, "GrupoZip", "generarBkGrupo", "La base de datos: " + datos.getBase() + " se encuentra en uso y no puede respaldarse");
                    }

                    // The role update applies only to bases detected as version "25"; other
                    // versions go straight to the backup.
                    if (datos.getVersionFb().equals("25")) {
                        //actualizar rol de BD v2.5
                        if (Constantes.BITACORA_CRITICA) {
                            LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.INFO, "BD v2.5 -> Actualiza rol");
                        }
                        consulta.actualizaRol();
                    }

                    //realizar el respaldo
                    archivoRespaldobd.add(CARPETARESPALDOS + new FuncionesBaseDatos().generaBackups(datos, carpetaRespaldo));

                } catch (ExceptionDB ex) {
                    ManagerBDExclusiva.getSingletonObject().liberaBD(bdRespaldar[i].getBase());
                    throw new RespaldoException(nombreEmpresa, referencia, ex.getMessage());
                } finally {
                    consulta.cierraConsulta();
                    // Once the session is closed, a version "30" base has its user and password
                    // replaced on the same object held in bdRespaldar, so getBdRespaldar
                    // afterwards exposes the ArchivoProperties credentials.
                    if (datos.getVersionFb().equals("30")) {
                        datos.setUsuario(ArchivoProperties.getUsrdb());
                        datos.setPasswd(ArchivoProperties.getPswdb());
                    }
                }
                ManagerBDExclusiva.getSingletonObject().liberaBD(bdRespaldar[i].getBase());
                i++;
            }
        }
        try {
            comprimirCarpeta();
        } catch (C2kServerException ex) {
            throw new RespaldoException(nombreEmpresa, referencia, ex.getMessage());
        }
    }

    /**
     * Extracts the whole zip into nuevaRuta and looks for a .fbk whose name contains the base
     * alias. When conexionBDOriginal has an empty base, the alias is taken from the first suitable
     * .fbk name and written back into conexionBDOriginal. tipobase 1 stores the match path in
     * nombreEmpresa, and tipobase 0 stores it in baseCero.
     */
    public void descomprimir(String ruta, String nombreArchivo, DatosConexionDB conexionBDOriginal, int tipobase, String nuevaRuta) throws C2kServerException {
        String aliasbd = conexionBDOriginal.getBase();
        FuncionesZip funczip = new FuncionesZip();
        if (Constantes.BITACORA_CRITICA) {
            LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.INFO, ruta + File.separator + nombreArchivo + "-- " + nuevaRuta);
        }
        funczip.unZipTotal(ruta + File.separator + nombreArchivo, nuevaRuta);
        List listaArchivos = new ManejoArchivos().regresaListaRuta(nuevaRuta);
        boolean ban0 = false, ban1 = false;
        for (int i = 0; i < listaArchivos.size(); i++) {
            System.out.println("a" + i + ": " + (String) listaArchivos.get(i));
            // The extension test is case-insensitive and uses contains, so any name holding .fbk
            // anywhere qualifies.
            if (((String) listaArchivos.get(i)).toLowerCase().contains(".fbk")) {
                // The alias is derived at most once, because once aliasbd is non-empty this branch
                // is skipped for later files.
                if (aliasbd.isEmpty()) {
                    String alias = (String) listaArchivos.get(i);
                    if (tipobase == 1) {
                        // For tipobase 1, only names starting with C2K_EMPRESAS or CF2 can supply
                        // the alias; every other tipobase uses only names that start with neither.
                        if (alias.startsWith("C2K_EMPRESAS") || alias.startsWith("CF2")) {
                            String[] partes = alias.split("_");
                            // The last two underscore parts are dropped: CF2_X_Y_Z.fbk splits into
                            // CF2, X, Y and Z.fbk and yields CF2_X. Names need at least three
                            // parts, or the substring below receives a negative end.
                            for (int j = 0; j < (partes.length - 2); j++) {
                                aliasbd += partes[j] + "_";
                            } 

                            aliasbd = aliasbd.substring(0, aliasbd.length() - 1);
                            conexionBDOriginal.setBase(aliasbd);
                        }
                    } else {
                        if (!(alias.startsWith("C2K_EMPRESAS") || alias.startsWith("CF2"))) {
                            String[] partes = alias.split("_");
                            for (int j = 0; j < (partes.length - 2); j++) {
                                aliasbd += partes[j] + "_";
                            } 

                            aliasbd = aliasbd.substring(0, aliasbd.length() - 1);
                            conexionBDOriginal.setBase(aliasbd);
                        }
                    }
                }
                if (!aliasbd.isEmpty()) {
                    // Any later .fbk containing the alias overwrites the earlier match, so the
                    // last matching name in list order wins.
                    if (((String) listaArchivos.get(i)).contains(aliasbd) && tipobase == 1) {
                        nombreEmpresa = nuevaRuta + File.separator + (String) listaArchivos.get(i);
                        ban1 = true;

                    } else if (((String) listaArchivos.get(i)).contains(aliasbd) && tipobase == 0) {
                        ban0 = true;
                        baseCero = nuevaRuta + File.separator + (String) listaArchivos.get(i);
                    }
                }
            }
        }

        // Only tipobase 0 and 1 are checked, so any other value returns without error and without
        // setting either path.
        if ((tipobase == 1 && !ban1) || (tipobase == 0) && !ban0) {
            throw new C2kServerException(150, "GrupoZip", "descomprimir", null, "No se encontró el archivo fbk para restaurar BD");
        }
    }

    /**
     * Extracts with unZip into a sibling folder named after the zip, with .zip replaced by an
     * underscore, so resp.zip goes into ruta/resp_. Each listed name is sorted: names containing
     * aliasbd1 go to nombreEmpresa when tipobase is 1, and every other file goes to baseCero. Only
     * bare names are stored, the last one of each kind wins, and no error is raised when nothing
     * matches.
     */
    public void descomprimir2(String ruta, String nombreArchivo, String aliasbd1, int tipobase) throws C2kServerException {
        FuncionesZip funczip = new FuncionesZip();
        String carpetaDescomprimida = ruta + File.separator + nombreArchivo.replace(".zip", "_");
        funczip.unZip(ruta + File.separator + nombreArchivo, carpetaDescomprimida);
        List listaArchivos = new ManejoArchivos().regresaListaRuta(carpetaDescomprimida);
        for (int i = 0; i < listaArchivos.size(); i++) {
            System.out.println("zz " + (String) listaArchivos.get(i));
            if (((String) listaArchivos.get(i)).contains(aliasbd1) && tipobase == 1) {
                nombreEmpresa = (String) listaArchivos.get(i);
            } else {
                baseCero = (String) listaArchivos.get(i);
            }
        }
    }

    /**
     * Extracts the whole zip into nuevaRuta, then picks the .fbk by name prefix alone, with no
     * alias supplied. tipobase 1 accepts names starting with C2K_EMP, CF2, A2 or DD and stores the
     * path in nombreEmpresa; tipobase 0 accepts C2K_APL and stores it in baseCero. Later matches
     * overwrite earlier ones, and any other tipobase matches nothing.
     */
    public void descomprimir3(String ruta, String nombreArchivo, int tipobase, String nuevaRuta) throws C2kServerException {
        String aliasbd = "";
        FuncionesZip funczip = new FuncionesZip();
        if (Constantes.BITACORA) {
            LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.INFO, "RespaldoF -> " + ruta + File.separator + nombreArchivo + " extraeEn-> " + nuevaRuta);
        }
        //descomprimir zip
        funczip.unZipTotal(ruta + File.separator + nombreArchivo, nuevaRuta);
        List listaArchivos = new ManejoArchivos().regresaListaRuta(nuevaRuta);
        boolean okFBK = false;

        for (int i = 0; i < listaArchivos.size(); i++) {

            System.out.println("file" + i + ": " + (String) listaArchivos.get(i));

            if (((String) listaArchivos.get(i)).toLowerCase().contains(".fbk")) {
                String alias = (String) listaArchivos.get(i);
                if (tipobase == 1) /**
                 * BD de las empresas
                 */
                {
                    if (alias.startsWith("C2K_EMP") || alias.startsWith("CF2") || alias.startsWith("A2") || alias.startsWith("DD")) {
                        String[] partes = alias.split("_");
                        for (int j = 0; j < (partes.length - 2); j++) {
                            aliasbd += partes[j] + "_";
                        }
                        aliasbd = aliasbd.substring(0, aliasbd.length() - 1);
                        nombreEmpresa = nuevaRuta + File.separator + (String) listaArchivos.get(i);
                        okFBK = true;
                    }
                } else /**
                 * BD APL
                 */
                {
                    if (tipobase == 0) {
                        if (alias.startsWith("C2K_APL")) {
                            String[] partes = alias.split("_");
                            for (int j = 0; j < (partes.length - 2); j++) {
                                aliasbd += partes[j] + "_";
                            }

                            aliasbd = aliasbd.substring(0, aliasbd.length() - 1);
                            baseCero = nuevaRuta + File.separator + (String) listaArchivos.get(i);
                            okFBK = true;
                        }
                    }
                }
            }
        }

        // Error 151 is raised when no .fbk fitted the requested tipobase, leaving nothing to
        // restore.
        if (!okFBK) {
            System.out.println("No existe el archivo FBK de la base solicitada en el zip de respaldo proporcionado.");
            throw new C2kServerException(151, "GrupoZip", "descomprimir3", new NullPointerException(), "No existe el archivo FBK de la base solicitada en el zip de respaldo proporcionado.");
        }
    }

    /**
     * Works like descomprimir3, but extracts through FuncionesZip4j using pswEncy and stops at the
     * first matching .fbk. It returns the alias taken from that name, built by dropping its last
     * two underscore parts.
     */
    public String descomprimir4(String ruta, String nombreArchivo, int tipobase, String nuevaRuta, String pswEncy) throws C2kServerException {
        String aliasbd = "";
        FuncionesZip4j funczip = new FuncionesZip4j();
        if (Constantes.BITACORA_RESPALDOS) {
            LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.INFO, "RespaldoF -> " + ruta + File.separator + nombreArchivo + " extraeEn-> " + nuevaRuta);
        }
        //descomprimir zip
        funczip.unZipTotal(ruta + File.separator + nombreArchivo, nuevaRuta, pswEncy);
        List<String> listaArchivos = new ManejoArchivos().regresaListaRuta(nuevaRuta);
        boolean okFBK = false;

        for (int i = 0; i < listaArchivos.size(); i++) {

            System.out.println("file" + i + ": " + listaArchivos.get(i));

            if (listaArchivos.get(i).toLowerCase().contains(".fbk")) {
                String alias = listaArchivos.get(i);
                if (Constantes.BITACORA_RESPALDOS) {
                    LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.INFO, "tipoBase -> " + tipobase + " alias -> " + alias);
                }
                if (tipobase == 1) /**
                 * BD de las empresas
                 */
                {
                    // C2K_APL files are never taken as company bases, even though they start with
                    // the accepted C2K prefix.
                    if (!alias.startsWith("C2K_APL")) {
                        if ((alias.startsWith("C2K_EMP") || alias.startsWith("CF2") || alias.startsWith("A2") || alias.startsWith("DD"))) {
                            // A C2K_EMP name with exactly four underscore parts is skipped here.
                            // For example, C2K_EMPRESAS_A_B.fbk is skipped, while
                            // C2K_EMPRESAS_1_A_B.fbk is accepted and gives the alias
                            // C2K_EMPRESAS_1.
                            if (!alias.startsWith("C2K_EMP") || (alias.split("_").length != 4)) {
                                String[] partes = alias.split("_");
                                for (int j = 0; j < (partes.length - 2); j++) {
                                    aliasbd += partes[j] + "_";
                                }
                                aliasbd = aliasbd.substring(0, aliasbd.length() - 1);
                                nombreEmpresa = nuevaRuta + File.separator + listaArchivos.get(i);
                                okFBK = true;
                                break;
                            }
                        }
                    }
                } else /**
                 * BD APL
                 */ if (tipobase == 0 || alias.startsWith("C2K_APL")) {
                    if (!alias.startsWith("CF2") && !alias.startsWith("A2") && !alias.startsWith("DD")) {
                        // A four-part EMPRESAS name is read as an APL backup: C2K_EMPRESAS_A_B.fbk
                        // becomes C2K_APLICACIONES_1_A_B.fbk for alias derivation and gives
                        // C2K_APLICACIONES_1. A five-part EMPRESAS name has the company layout and
                        // is passed over.
                        if (alias.split("_").length < 5 && alias.contains("EMPRESAS")) {
                            alias = alias.replace("EMPRESAS", "APLICACIONES_1");
                        } else if (alias.split("_").length == 5 && alias.contains("EMPRESAS")) {
                            continue;
                        }
                        String[] partes = alias.split("_");
                        for (int j = 0; j < (partes.length - 2); j++) {
                            aliasbd += partes[j] + "_";
                        }

                        aliasbd = aliasbd.substring(0, aliasbd.length() - 1);
                        // The stored path uses the name as listed, not the rewritten alias, so it
                        // points at the real extracted file.
                        baseCero = nuevaRuta + File.separator + listaArchivos.get(i);
                        okFBK = true;
                        break;
                    }
                }
            }
        }

        if (!okFBK) {
            System.out.println("No existe el archivo FBK de la base solicitada en el zip de respaldo proporcionado.");
            throw new C2kServerException(151, "GrupoZip", "descomprimir4", new NullPointerException(), "No existe el archivo FBK de la base solicitada en el zip de respaldo proporcionado.");
        }

        if (Constantes.BITACORA_RESPALDOS) {
            LoggerPrincipal.registrarInfo(GrupoZip.class, LoggerPrincipal.TipoLog.INFO, "Alias recuperado de zip: " + aliasbd);
        }

        // Only the first accepted file's alias is returned, because the loop breaks on the first
        // match.
        return aliasbd;
    }

    /**
     * After a descomprimir call, this holds the path or name of the selected company .fbk rather
     * than the company name from the request.
     */
    public String getNombreEmpresa() {
        return nombreEmpresa;
    }

    public void setNombreEmpresa(String nombreEmpresa) {
        this.nombreEmpresa = nombreEmpresa;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    /**
     * Returns the array itself, so changes made through it, such as the credentials swapped for
     * version "30" bases, are shared with this instance.
     */
    public DatosConexionDB[] getBdRespaldar() {
        return bdRespaldar;
    }

    public void setBdRespaldar(DatosConexionDB[] bdRespaldar) {
        this.bdRespaldar = bdRespaldar;
    }

    public String getRutaGuardar() {
        return rutaGuardar;
    }

    /**
     * After comprimirCarpeta, this is only the file name; the full path is rutaGuardar, a
     * separator and this name.
     */
    public String getNombreArchivoZip() {
        return nombreArchivoZip;
    }

    public void setNombreArchivoZip(String nombreArchivoZip) {
        this.nombreArchivoZip = nombreArchivoZip;
    }

    /**
     * Stays null until a descomprimir method finds an APL .fbk.
     */
    public String getBaseCero() {
        return baseCero;
    }
}
