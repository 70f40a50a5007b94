/*
 * Creates a new application database from a SQL script and answers with a pipe-prefixed status
 * string: "1|" on success, "0|" plus a message on failure. A request arrives either as a
 * pipe-separated string read from a socket or as a PeticionSD passed to the constructor, which
 * switches on web-service mode. Web-service mode takes AWS credentials and a port from environment
 * variables and downloads the script from S3, while socket mode reads the script from the
 * ESSocket. Both entry points check administrator access through CadenaSolicitud and save the
 * script under the name held in the diccionario field. They create the database file only if it is
 * absent, run the script through ComandoIsql and then update generators. If a later step fails and
 * the database file exists, the database is dropped.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.alias.ControladorListaAliases;
import com.c2k.alias.Listaaliases;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.aws.s3.ManejoArchivosS3;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.ComandoIsql;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.FuncionesBaseDatos;
import com.c2k.creacionBD.MetaObjetos;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosBaseDatos.ControladorCambios;
import com.c2k.objetosBaseDatos.Tabla;
import com.c2k.respaldos.s3.DataIAM;
import com.c2k.sd.domain.PeticionSD;
import com.c2k.servidor.ESSocket;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SolicitudCrearApl {

    /**
     * Name of the local script file; each creation method sets it and reads it again at its end to
     * delete the file, so it carries state only within a single call.
     */
    private String diccionario;
    /**
     * Connection data returned by CadenaSolicitud.validarSysdba; its base name is uppercased and
     * then used for the .FDB path, the status text and cleanup.
     */
    DatosConexionDB conexionDB;
    /**
     * Set from request field 7, where "T" gives true; crearBDR2 resets it to false for any other
     * value, while crearBDAplisql only ever sets it to true.
     */
    private boolean insertaRegistros = false;
    /**
     * True only when the object is built through the PeticionSD constructor; it makes
     * crearBDAplisql use environment-variable credentials and an S3 script instead of the socket.
     */
    private boolean esWs;
    private PeticionSD peticionSd;

    /**
     * Socket mode: esWs stays false, so each request is parsed from the pipe-separated string.
     */
    public SolicitudCrearApl() {
    }

    /**
     * Web-service mode: the given request is kept and used in place of parsing the peticion
     * string.
     */
    public SolicitudCrearApl(PeticionSD peticion) {
        peticionSd = peticion;
        esWs = true;
        System.out.println(peticion.toString());

    }

    /**
     * Método para la creación de una Base de Datos nueva, a partir de un script.
     *
     *
     * @param contextoDB
     * @param peticion
     * @return .-1| mensaje de petición exitosa<br>
     * .-0| Mensaje de error en petición<br>
     */
    public String crearBDAplisql(ESSocket contextoDB, String peticion) {
        // Default success status; it stays "1|" when the database file already exists and is
        // replaced by "1|" plus the base name once a new database is built.
        String status = "1|";
        Consultas consultas = null;
        File arch = null;
        // Marks a request from a current system; when both server flags are set it picks version
        // "30" over "25".
        boolean peticionSistemaVigente = false;
        PeticionSD datosPeticion = new PeticionSD();
        DataIAM datosIAM = new DataIAM();

        if (esWs) {
            // The credentials come from environment variables and are used only for the S3 script
            // download further down.
            datosIAM.getAccessKey().setAccessKeyId(System.getenv("KEY_ID_AWS"));
            datosIAM.getAccessKey().setSecretAccessKey(System.getenv("SECRET_KEY_AWS"));
            datosIAM.getAccessKey().setUserName(System.getenv("USER_NAME_AWS"));
            datosPeticion = peticionSd;
            peticionSistemaVigente = true;
            System.out.println(datosPeticion.toString());
            // Version "30" and the PUERTO_FB port are the web-service defaults; the selection
            // below can override them, and if neither server flag is set they are kept. A missing
            // or non-numeric PUERTO_FB makes Integer.parseInt throw outside any try.
            datosPeticion.setVersionFb("30");
            datosPeticion.setPuerto(Integer.parseInt(System.getenv("PUERTO_FB")));

        } else {
            // String.split drops trailing empty fields, so the request needs at least eight
            // fields: 0 user, 1 password, 2 host, 4 alias, 5 description, 6 system and 7 insert
            // flag, plus an optional field 8. Field 3 is not read here. For example
            // "u|p|h|x|ventas|Ventas Norte|SYS|T|FB3" marks the request as current and sets
            // insertaRegistros.
            String[] campos = peticion.split("\\|");

            datosPeticion.setUsuario(campos[0]);
            datosPeticion.setContrasena(campos[1]);
            datosPeticion.setHost(campos[2]);
            datosPeticion.setAliasBaseDatos(campos[4].trim());
            datosPeticion.setDescripcionBd(campos[5]);
            datosPeticion.setSistema(campos[6]);

            // Field 8 is optional; only the exact text "FB3" marks the request as coming from a
            // current system.
            if (campos.length > 8) {
                if (campos[8].equals("FB3")) {
                    peticionSistemaVigente = true;
                }
            }

            if (campos[7].equals("T")) {
                insertaRegistros = true;
            }
        }

        // The two server flags choose the version. Only FB3 gives "30" on PUERTOFB3. Both flags
        // give "30" for a current request and otherwise "25" on PUERTOFB. Only FB2 gives "25".
        // Example: with both flags set, a socket request without field 8 logs a warning and uses
        // "25".
        if (Constantes.EXISTE_FB_3 && !Constantes.EXISTE_FB_2) {
            datosPeticion.setVersionFb("30");
            datosPeticion.setPuerto(Constantes.PUERTOFB3);
        } else if (Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3 && peticionSistemaVigente) {
            // el sistema es vigente

            LoggerPrincipal.registrarInfo(SolicitudCrearApl.class,
                LoggerPrincipal.TipoLog.INFO,
                "La petición de acualización proviene de un sistema vigente.");

            datosPeticion.setVersionFb("30");
            datosPeticion.setPuerto(Constantes.PUERTOFB3);

        } else if (Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3 && !peticionSistemaVigente) {
            // sistema obsoleto
            LoggerPrincipal.registrarInfo(SolicitudCrearApl.class,
                LoggerPrincipal.TipoLog.WARNING,
                "La petición de acualización proviene de un sistema obsoleto.");

            datosPeticion.setVersionFb("25");
            datosPeticion.setPuerto(Constantes.PUERTOFB);

        } else if (Constantes.EXISTE_FB_2 && !Constantes.EXISTE_FB_3) {
            datosPeticion.setVersionFb("25");
            datosPeticion.setPuerto(Constantes.PUERTOFB);
        }

        try {

            // The description is checked before any connection or file work, so a bad description
            // returns "0|" with no database to clean up.
            validaDescripcion(datosPeticion.getDescripcionBd());

            // validarSysdba turns the request into connection data; if it fails, the catch below
            // handles it the same way as a bad description, before anything is created.
            conexionDB = CadenaSolicitud.validarSysdba(datosPeticion);
        } catch (C2kServerException ex) {
            // A socket client still uploads its script, so it is read into a throwaway file
            // before "0|" is returned.
            if (!esWs) {
                try {
                    new ManejoArchivos().recibirScript(contextoDB, "basura.sql");
                    // The throwaway file is removed right away, since only reading the uploaded
                    // stream matters.
                    new File("basura.sql").delete();
                } catch (C2kServerException e) {
                    if (Constantes.BITACORA_CRITICA) {
                        LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                            LoggerPrincipal.TipoLog.ERROR,
                            "Error al recibir el script", e);
                    }
                }
            }
            // The caller gets "0|" plus the exception message; neither the database nor the script
            // file exists yet at this point.
            return new StringBuilder("0|").append(ex.getMessage()).toString();
        }

        try {
            // The base name is uppercased before any use, so a base "ventas" maps to the file
            // VENTAS.FDB and the status "1|VENTAS".
            conexionDB.setBase(conexionDB.getBase().toUpperCase());
            // The script name carries the current epoch milliseconds, as in Dic_<millis>.sql, so
            // each call gets its own relative file name.
            diccionario = new StringBuilder("Dic_").append(new Date().getTime()).append(".sql").
                toString();
            boolean crearCambios = false, crearGeneradores = false;
            // Path of the database file under ArchivoProperties.getRutaDatos(). Whether it exists
            // decides whether the database is created and, in the catch blocks, whether there is a
            // database to drop.
            arch = new File(new StringBuilder(String.valueOf(ArchivoProperties.getRutaDatos())).
                append(File.separator).append(conexionDB.getBase()).append(".FDB").toString());

            // The script is fetched before the existence check, so a socket client's upload is
            // always read even when no database is created.
            if (esWs) {
                // The S3 object name is built from the request's script version and is stored
                // locally under diccionario; for example, version 5 gives C2K_Aplicaciones_5.sql.
                ManejoArchivosS3.descargarScriptS3(
                    datosIAM, new StringBuilder("C2K_Aplicaciones_").append(datosPeticion.
                        getVersionScript()).append(".sql").toString(), diccionario);
            } else {
                new ManejoArchivos().recibirScript(contextoDB, diccionario);
            }

            // When the file already exists, nothing is built and the method falls through to
            // delete the script and return plain "1|".
            if (!arch.exists()) {
                if (Constantes.BITACORA) {
                    LoggerPrincipal.registrarInfo(SolicitudCrearApl.class,
                        LoggerPrincipal.TipoLog.INFO, "No existe BD0. Creando...");
                }
                // generarBase0 creates the empty database, and a Consultas opened on it runs the
                // version-specific setup.
                new FuncionesBaseDatos().generarBase0(conexionDB);
                consultas = new Consultas(conexionDB);

                // Only version "25" runs extra setup before the script: it creates role C2K and
                // sets the default character set ISO8859_1 with collation ES_ES_CI_AI. For "30"
                // the switch does nothing.
                switch (datosPeticion.getVersionFb()) {
                    case "25":
                        consultas.ejecuta("CREATE ROLE C2K;");
                        String sql =
                            "update rdb$database set rdb$character_set_name='ISO8859_1';";
                        consultas.ejecuta(sql);
                        sql =
                            " ALTER CHARACTER SET ISO8859_1 SET DEFAULT COLLATION ES_ES_CI_AI;";
                        consultas.ejecuta(sql);

                        break;
                }

                // The status is set before the script runs, but if the script fails the catch
                // below returns instead, so this value reaches the caller only after the later
                // steps succeed.
                status = new StringBuilder("1|").append(conexionDB.getBase()).toString();

                // Script failures are handled here rather than in the outer catches, so that the
                // script file is also deleted before returning.
                try {
                    new ComandoIsql().ejecutarScriptJaybird(conexionDB, diccionario);
                } catch (Exception e) {
                    // Consultas is closed before the drop so that its connection to the database
                    // being removed is released first.
                    try {
                        if (consultas != null) {
                            consultas.cierraConsulta();
                        }
                        if (Constantes.BITACORA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.WARNING,
                                new StringBuilder(
                                    "Por error en solicitud: 'ejecutarScriptJaybird', se eliminó base mal"
                                    + " construída: ").
                                append(conexionDB.getBase()).toString(), e);
                        }
                        new FuncionesBaseDatos().eliminaBaseDatos(conexionDB);

                    } catch (ExceptionDB ex) {
                        if (Constantes.BITACORA_CRITICA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.ERROR,
                                new StringBuilder(
                                    "Error al eliminar bd ").append(conexionDB.getBase()).
                                toString(), e);
                        }
                    }
                    // Deletes diccionario from the working directory, which is where a relative
                    // file name resolves.
                    new ManejoArchivos().eliminarArchivoAbsoluta(
                        new StringBuilder(String.valueOf(System.getProperty("user.dir"))).append(File.separator).
                            append(diccionario).toString());
                    return new StringBuilder("0|").append(e.getMessage()).toString();
                }
                if (crearCambios) {
                    List<Tabla> listaOriginal = consultas.listaTablasBD();
                    ControladorCambios tablaChanges = new ControladorCambios();
                    tablaChanges.crearTablaCambios(conexionDB, crearGeneradores, listaOriginal);
                    tablaChanges.crearTriggerCambios(conexionDB, listaOriginal);
                }
                // Consultas is closed before the generator update and the alias registration, both
                // of which take conexionDB directly.
                consultas.cierraConsulta();
                new MetaObjetos().actualizarGeneradoresCrear(conexionDB);
                ControladorListaAliases controladorla = new ControladorListaAliases();

                // The new database is registered as an alias with its uppercased name, the request
                // description and the system. A failure here goes to the outer catches, which drop
                // the database.
                Listaaliases.Aliases.Alias alias = new Listaaliases.Aliases.Alias();
                alias.setNombre(conexionDB.getBase());

                alias.setDescripcion(datosPeticion.getDescripcionBd());
                alias.setSistema(datosPeticion.getSistema());
                controladorla.agregarNodoAlias(alias);
            }
        } catch (C2kServerException e) {
            // Any C2kServerException after validation drops the database if its .FDB file exists
            // at this point, and closes Consultas first if it was opened.
            if (arch != null) {
                if (arch.exists()) {
                    try {
                        if (consultas != null) {
                            consultas.cierraConsulta();
                        }
                        if (Constantes.BITACORA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.WARNING,
                                new StringBuilder(
                                    "Por error en la solicitud: 'CrearApl.crearBDAplisql', se eliminó base mal "
                                    + "construída: ").append(conexionDB.getBase()).toString(), e);
                        }
                        new FuncionesBaseDatos().eliminaBaseDatos(conexionDB);

                    } catch (ExceptionDB ex) {
                        // A failed drop is only logged; the original error message is still what
                        // the method returns.
                        if (Constantes.BITACORA_CRITICA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.ERROR,
                                new StringBuilder(
                                    "Error al eliminar bd ").append(conexionDB.getBase()).
                                toString(),
                                ex);
                        }
                    }
                }
            }
            return new StringBuilder("0|").append(e.getMessage()).toString();
        } catch (Exception e) {
            // Any other exception gets the same cleanup, and the error itself is also logged when
            // BITACORA_CRITICA is on.
            if (arch != null) {
                if (arch.exists()) {
                    try {
                        if (consultas != null) {
                            consultas.cierraConsulta();
                        }
                        if (Constantes.BITACORA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.WARNING,
                                new StringBuilder(
                                    "Por error en solicitud: 'CrearApl.crearBDAplisql', se eliminó base mal"
                                    + " construída: ").append(conexionDB.getBase()).toString(), e);
                        }
                        new FuncionesBaseDatos().eliminaBaseDatos(conexionDB);

                    } catch (ExceptionDB ex) {
                        if (Constantes.BITACORA_CRITICA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.ERROR,
                                new StringBuilder(
                                    "Error al eliminar bd ").append(conexionDB.getBase()).toString(),
                                e);
                        }
                    }
                }
            }
            if (Constantes.BITACORA_CRITICA) {
                LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                    LoggerPrincipal.TipoLog.ERROR,
                    new StringBuilder(
                        "Error en solicitud 'CrearApl.crearBDAplisql' ").
                    append(conexionDB.getBase()).toString(),
                    e);
            }
            return new StringBuilder("0|").append(e.getMessage()).toString();
        }
        // Reached on success and when the database already existed: the script file is removed and
        // the status is returned.
        new ManejoArchivos().eliminarArchivoAbsoluta(
            new StringBuilder(String.valueOf(System.getProperty("user.dir"))).append(System.getProperty(
                "file.separator")).append(diccionario).toString());
        if (Constantes.BITACORA) {
            LoggerPrincipal.registrarInfo(SolicitudCrearApl.class,
                LoggerPrincipal.TipoLog.INFO, new StringBuilder("Finaliza crear -> ").
                append(status).toString());
        }
        return status;
    }

    /**
     * Método para validar los caracteres de la descripción usados para la bd de Aplicación.
     *
     * @param descripcion Descripción de la BD
     * @throws C2kServerException con mensaje y causa de que no se completó la solicitud.
     */
    private void validaDescripcion(String descripcion) throws C2kServerException {
        // Allowed characters are ASCII letters and digits, accented vowels in both cases, space,
        // ñ, Ñ, underscore, hyphen, parentheses, brackets, braces, #, @ and &. The trailing * lets
        // an empty description pass. "Ventas_Norte (2)" passes, while "a.b" fails on the dot. The
        // description must not be null.
        if (!descripcion.matches(
            "([0-9]|[a-z]|[A-Z]|[áéíóúÁÉÍÓÚ]|[ ñÑ_\\-\\(\\)\\[\\]\\{\\}#@\\&])*")) {
            if (Constantes.BITACORA) {
                LoggerPrincipal.registrarInfo(SolicitudCrearApl.class,
                    LoggerPrincipal.TipoLog.WARNING,
                    "La 'descripción' de la base de datos de Aplicación contiene caracteres no válidos");
            }
            // The nested cause quotes the rejected text, while the last argument carries a fixed
            // message without it; code 93 identifies the failure.
            throw new C2kServerException(93, "SolicitudCrearApl",
                "validaDescripcion",
                new Exception(new StringBuilder("La descripción '").append(descripcion).
                    append(
                        "' para la base de datos de Aplicación, contiene caracteres no válidos").
                    toString()), "La descripción de la base de datos de Aplicación, contiene caracteres no válidos");
        }
    }

    /**
     * Socket-only variant that builds the database with generarBase and names the script after the
     * base. It registers no alias and returns plain "1|" on success instead of the base name.
     */
    public String crearBDR2(ESSocket contextoDB, String peticion) {
        String status = "1|";
        File base = null;
        Consultas consultas = null;
        PeticionSD datosPeticion = new PeticionSD();
        // The port is parsed from field 3 but replaced whenever either server flag chooses one. A
        // missing field among 0 to 6 is caught below, while a non-numeric field 3 throws
        // NumberFormatException out of the method.
        String[] campos = peticion.split("\\|");
        try {
            datosPeticion.setUsuario(campos[0]);
            datosPeticion.setContrasena(campos[1]);
            datosPeticion.setHost(campos[2]);
            datosPeticion.setPuerto(Integer.parseInt(campos[3]));
            datosPeticion.setAliasBaseDatos(campos[4].trim());
            datosPeticion.setDescripcionBd(campos[5]);
            datosPeticion.setSistema(campos[6]);

            // Here the newer server is chosen whenever it is present, whatever FB2 or field 8
            // says.
            if (Constantes.EXISTE_FB_3) {
                datosPeticion.setVersionFb("30");
                datosPeticion.setPuerto(Constantes.PUERTOFB3);
            } else if (Constantes.EXISTE_FB_2 && !Constantes.EXISTE_FB_3) {
                datosPeticion.setVersionFb("25");
                datosPeticion.setPuerto(Constantes.PUERTOFB);
            }

        } catch (ArrayIndexOutOfBoundsException out) {
            return "0|Los datos de la petición son incorrectos o faltan parámetros";
        }
        try {
            conexionDB = CadenaSolicitud.validarSysdba(datosPeticion);
        } catch (C2kServerException ex) {
            try {
                // The client's script is still read into basura.sql, so the socket stream is
                // consumed before "0|" is returned.
                new ManejoArchivos().recibirScript(contextoDB, "basura.sql");
            } catch (C2kServerException e) {
                e.printStackTrace();
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                        LoggerPrincipal.TipoLog.ERROR,
                        "Error al recibir el script", e);
                }
            }
            return new StringBuilder("0|").append(ex.getMessage()).toString();
        }
        try {
            conexionDB.setBase(conexionDB.getBase().toUpperCase());
            // The script name is derived from the uppercased base, so VENTAS gives Dic_VENTAS.sql.
            diccionario = new StringBuilder("Dic_").append(conexionDB.getBase()).append(".sql").
                toString();
            // Field 7 is read inside this try, so a request with only seven fields reaches the
            // generic catch before base is assigned; nothing is dropped, and "0|" plus the
            // exception message is returned.
            if (campos[7].equals("T")) {
                insertaRegistros = true;
            } else {
                insertaRegistros = false;
            }
            boolean crearCambios = false, crearGeneradores = false;
            base = new File(new StringBuilder(String.valueOf(ArchivoProperties.getRutaDatos())).
                append(File.separator).append(conexionDB.getBase()).append(".FDB").toString());
            // The script is received before the existence check, so the upload is consumed even
            // when the database already exists.
            new ManejoArchivos().recibirScript(contextoDB, diccionario);
            if (!base.exists()) {
                if (Constantes.BITACORA) {
                    LoggerPrincipal.registrarInfo(SolicitudCrearApl.class,
                        LoggerPrincipal.TipoLog.INFO, "No existe BDR2. Creando...");
                }
                // generarBase creates the database, and the setup for version "25" matches that of
                // crearBDAplisql.
                new FuncionesBaseDatos().generarBase(conexionDB);
                consultas = new Consultas(conexionDB);
                if (datosPeticion.getVersionFb().equals("25")) {
                    consultas.ejecuta("CREATE ROLE C2K;");
                    String sql = "UPDATE rdb$database SET rdb$character_set_name='ISO8859_1';";
                    consultas.ejecuta(sql);
                    sql =
                        " ALTER CHARACTER SET ISO8859_1 SET DEFAULT COLLATION ES_ES_CI_AI;";
                    consultas.ejecuta(sql);
                }
                status = "1|";
                // Script errors are not caught here; they reach the catches below, which drop the
                // database because its file now exists.
                new ComandoIsql().ejecutarScriptJaybird(conexionDB, diccionario);

                if (crearCambios) {
                    List<Tabla> listaOriginal = consultas.listaTablasBD();
                    ControladorCambios tablaChanges = new ControladorCambios();
                    tablaChanges.crearTablaCambios(conexionDB, crearGeneradores, listaOriginal);
                    tablaChanges.crearTriggerCambios(conexionDB, listaOriginal);
                }
                consultas.cierraConsulta();
                new MetaObjetos().actualizarGeneradoresCrear(conexionDB);
            }
        } catch (C2kServerException e) {
            if (base != null) {
                if (base.exists()) {
                    try {
                        if (consultas != null) {
                            consultas.cierraConsulta();
                        }
                        if (Constantes.BITACORA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.WARNING,
                                new StringBuilder(
                                    "Por error en solicitud: 'CrearApl.crearBDAplisql', se eliminó base mal "
                                    + "construída: ").append(conexionDB.getBase()).toString(), e);
                        }
                        new FuncionesBaseDatos().eliminaBaseDatos(conexionDB);

                    } catch (ExceptionDB ex) {
                        if (Constantes.BITACORA_CRITICA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.ERROR,
                                new StringBuilder(
                                    "Error al eliminar bd ").append(conexionDB.getBase()).
                                toString(),
                                e);
                        }
                    }
                }
            }
            return new StringBuilder("0|").append(e.getMessage()).toString();
        } catch (Exception e) {
            if (base != null) {
                if (base.exists()) {
                    try {
                        if (consultas != null) {
                            consultas.cierraConsulta();
                        }
                        if (Constantes.BITACORA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.WARNING,
                                new StringBuilder(
                                    "Por error en solicitud: 'solicitudCrearApl.crearBDAplisql', se eliminó base mal"
                                    + " construída: ").append(conexionDB.getBase()).toString(), e);
                        }
                        new FuncionesBaseDatos().eliminaBaseDatos(conexionDB);

                    } catch (ExceptionDB ex) {
                        if (Constantes.BITACORA_CRITICA) {
                            LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                                LoggerPrincipal.TipoLog.ERROR,
                                new StringBuilder(
                                    "Error al eliminar bd ").append(conexionDB.getBase()).toString(),
                                e);
                        }
                    }
                }
            }
            if (Constantes.BITACORA_CRITICA) {
                LoggerPrincipal.registrarTraza(SolicitudCrearApl.class,
                    LoggerPrincipal.TipoLog.ERROR,
                    new StringBuilder(
                        "Eror en solicitud 'CrearApl.crearBDAplisql'").
                    append(conexionDB.getBase()).toString(),
                    e);
            }
            // Besides dropping the database, this path deletes the script file before returning.
            new ManejoArchivos().eliminarArchivoAbsoluta(
                new StringBuilder(String.valueOf(System.getProperty("user.dir"))).append(System.getProperty(
                    "file.separator")).append(diccionario).toString());
            return new StringBuilder("0|").append(e.getMessage()).toString();
        } finally {
            // Clearing these locals in finally does not change the status already chosen for
            // return.
            consultas = null;
            datosPeticion = null;
            campos = null;

        }
        // On success, or when the database already existed, the script file is deleted and "1|" is
        // returned.
        new ManejoArchivos().eliminarArchivoAbsoluta(
            new StringBuilder(String.valueOf(System.getProperty("user.dir"))).append(System.getProperty(
                "file.separator")).append(diccionario).toString());
        if (Constantes.BITACORA) {
            LoggerPrincipal.registrarInfo(SolicitudCrearApl.class,
                LoggerPrincipal.TipoLog.INFO, new StringBuilder("Finaliza crear -> ").
                append(status).toString());
        }

        return status;
    }

}
