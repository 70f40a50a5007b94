/*
 * Updates a Firebird database on this server from a SQL script. actualizarBase gets the script
 * over the client socket or from S3 and checks the server version of the target base. It may first
 * migrate a 2.5 base to 3.0, then builds a temporary copy whose name ends in T from the script and
 * swaps that copy in for the original file. The migration lives in actualizarVersionFbBd: it backs
 * the base up to an fbk, renames the old file to NAME_D.FDB, restores the backup on the 3.0 server
 * and returns the _D path, so actualizarBase can delete that file on success or move it back on
 * failure. Results are pipe-separated strings that start with "1|" or "0|". peticionSD and esWs
 * decide where parameters come from, and datosConexionBD1, filled by actualizarBase, is the target
 * restaurarOriginal restores onto.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.alias.AliasFB;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.aws.s3.ManejoArchivosS3;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.bitacoraLog.LoggerPrincipal.TipoLog;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.creacionBD.FuncionesBaseDatos;
import com.c2k.creacionBD.ManagerBDExclusiva;
import com.c2k.creacionBD.MetaObjetos;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CadenaRecibidaException;
import com.c2k.excepciones.CrearBDException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.excepciones.RespaldoException;
import com.c2k.objetos.MigracionBD;
import com.c2k.respaldos.s3.DataIAM;
import com.c2k.sd.domain.PeticionSD;
import com.c2k.servidor.ESSocket;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Date;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

/**
 * Holds the state of one update request between steps. actualizarVersionFbBd sets peticionSD back
 * to null on its handled exits, so a request given to the constructor serves that method for a
 * single call.
 */
public class SolicitudActualizarEmp {
  /**
   * Connection data of the base being updated, taken from validarSysdba in actualizarBase. Its
   * base name is switched to the temporary name while a leftover temporary base is checked, and
   * set back afterwards. restaurarOriginal restores onto whatever this holds, so it depends on
   * actualizarBase having filled it on the same instance.
   */
  private DatosConexionDB datosConexionBD1;

  /**
   * Copy of the tipo argument of actualizarBase. After the temporary base is built, "E" adds the
   * metadata-table fill and the registration of the version in the applications base.
   */
  private String tipoBase;

  /**
   * Prefix of every failure result built in this class. Callers and actualizarBase itself tell
   * failure from success by whether the string starts with "0" or "1".
   */
  private String ERROR = "0|";

  /**
   * Request data for the web-service path. actualizarVersionFbBd replaces it with a fresh object
   * when parsing a string and clears it when done.
   */
  private PeticionSD peticionSD;

  /**
   * True only when the constructor received a non-null request. It makes both public update
   * methods read host, alias and ports from peticionSD and credentials from environment variables
   * instead of splitting the received string.
   */
  private Boolean esWs = false;

  /**
   * Leaves esWs false, so parameters are parsed from the pipe-separated string. actualizarBase
   * uses this constructor when it calls actualizarVersionFbBd, which makes that call take the
   * string branch.
   */
  public SolicitudActualizarEmp() {}

  public SolicitudActualizarEmp(PeticionSD datosPeticion) {
    this.peticionSD = datosPeticion;
    // A null request keeps esWs false and behaves like the no-argument constructor.
    if (datosPeticion != null)
      esWs = true;
  }

  /**
   * Actualiza la versi&oacute;n de BD
   * 
   * @param esCliente
   *          Socket del cliente del que se recibe el script.
   * @param cadenaRecibida
   *          Los datos de la BD que se va actualizar (<b> Empacados</b>).
   * 
   * @param tipo
   *          Tipo de Actualizacion: <b>E</b> Actualizacion de Empresas <b>A</b>
   *          Actualizacion de Aplicaciones
   * @return El status de la actualizaci&oacute;n (satisfactoria o fallida) y el
   *         alias de la base actualizada si la actualizaci&oacute;n fue exitosa
   */
  public String actualizarBDEmp(ESSocket esCliente, String cadenaRecibida, String tipo) {
    // Both change-generation flags are passed as false. They only travel through generaBDTmp to
    // MetaObjetos.actualizarBase.
    return actualizarBase(esCliente, cadenaRecibida, false, false, tipo);
  }

  /**
   * Genera el respaldo fbk de la BD para actualizar su version de firebird
   * 
   * @param datosConexion
   *          Objeto con datos de conexion BD a actualizar obtenidos en sistema.
   * @return El nombre del archivo fbk generado
   */
  public String actualizarVersionFbBdApl(DatosConexionDB datosConexion)
      throws CadenaRecibidaException, RespaldoException, C2kServerException {
    SolicitudRespaldarTodo solResp = new SolicitudRespaldarTodo();
    String archivoFbk = null;
    // The returned fbk name is later looked up under the relative folder "Respaldos" by
    // actualizarVersionFbBd, which moves it to "Respaldos25" after the restore.
    archivoFbk = solResp.generarRespaldoFbk(datosConexion);
    return archivoFbk;
  }

  /**
   * Actualiza la version de firebird de la BD
   * 
   * @param cadenaPeticion
   *          Datos de conexion de la BD separados por "|".
   * @return Estatus de la operación.
   */
  public String actualizarVersionFbBd(String cadenaPeticion) {
    // [0] = usuario [1] = contraseña [2] = host [3] = puerto [4] = puerto FB3 [5] = aliasBD
    String[] datosPeticion = cadenaPeticion.split("\\|");
    // Declared outside the try because the second phase, after the backup, reuses the migration
    // data and the FB3 port.
    MigracionBD migracion = null;
    DatosConexionDB datosConexion = null;
    String puerto30 = null;
    try {
      migracion = new MigracionBD();
      // Web-service branch: only the Firebird credentials come from USUARIO_FB and PASSWORD_FB.
      // Host, port and alias must already be on peticionSD, and the 3.0 port comes from
      // getPuertoFb3.
      if ( esWs ) {
        peticionSD.setUsuario(System.getenv( "USUARIO_FB" ) );
        peticionSD.setContrasena(System.getenv( "PASSWORD_FB" ) );
        puerto30 = String.valueOf(peticionSD.getPuertoFb3());
      } else {
        // String branch, using the six-field layout in the comment above, for example
        // "u|p|h|P25|P30|EMP01". Fewer than six fields raise ArrayIndexOutOfBoundsException,
        // handled below. A non-numeric port raises NumberFormatException, which propagates to the
        // caller.
        this.peticionSD = new PeticionSD();
        puerto30 = datosPeticion[ 4 ];
        peticionSD.setUsuario(datosPeticion[ 0 ] );
        peticionSD.setContrasena(datosPeticion[ 1 ] );
        peticionSD.setHost(datosPeticion[ 2 ] );
        peticionSD.setPuerto(Integer.parseInt(datosPeticion[ 3 ] ) );
        peticionSD.setAliasBaseDatos(datosPeticion[ 5 ] );
      }
      // The source is marked as 2.5, so the connection built next and the fbk backup both target
      // the 2.5 server.
      peticionSD.setVersionFb( "25");
      // The database field is left empty here. The alias is set on the next lines and is what the
      // backup uses.
      datosConexion = new DatosConexionDB(peticionSD.getHost(),
          String.valueOf(peticionSD.getPuerto() ), "",
          peticionSD.getUsuario(), peticionSD.getContrasena() );
      datosConexion.setBase(peticionSD.getAliasBaseDatos());
      datosConexion.setVersionFb(peticionSD.getVersionFb());
      migracion.setAliasBD(peticionSD.getAliasBaseDatos());
      migracion.setDatosConexion(datosConexion);
      // Both NAME.FDB and NAME_D.FDB must resolve inside the data folder. For example, alias
      // "../otra" normalizes outside it and is rejected before any file is touched. Only the path
      // is checked here, not whether the file exists.
      if ( !estaEnRutaDatos( migracion.getAliasBD() + ".FDB" )
          || !estaEnRutaDatos( migracion.getAliasBD() + "_D.FDB" ) ) {
        this.peticionSD = null;
        return ERROR + "El alias de la base de datos no es válido";
      }
      
      // The fbk is produced through a fresh instance, then stored on the migration object for the
      // restore and the later move. Up to here nothing on disk has been renamed, so the catches
      // below only return a message.
      if ( Constantes.BITACORA )
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, "Generar FBK vFB2.5");
      /******************************************************
       * Genera respaldo FBK
       ******************************************************/
      migracion.setArchivoFbk( new SolicitudActualizarEmp().actualizarVersionFbBdApl( datosConexion ));
    } catch ( ArrayIndexOutOfBoundsException out ) {
      // Raised when the string has fewer than six fields.
      this.peticionSD = null;
      return ERROR + "Los parámetros enviados son incorrectos";
    } catch ( C2kServerException e ) {
      // Backup failure before any rename: only the references are cleared and the message is
      // returned after the "0|" prefix.
      migracion = null;
      this.peticionSD = null;
      datosConexion = null;
      return ERROR + e.getMessage();
    } catch ( RespaldoException e ) {
      // Backup failures of this type get the extra "R.E. " marker after the "0|" prefix.
      migracion = null;
      this.peticionSD = null;
      datosConexion = null;
      return ERROR + "R.E. " + e.getMessage();
    }

    /**************************************************************************
     * Si se genera respaldo correctamente tras actualizar, procede a crear BD
     * con versi&oacute;n FB 3.0
     **************************************************************************/
    if ( Constantes.BITACORA )
      LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
          TipoLog.INFO, "Renombrar BD_25 en directorio origen.");
    // Antes de proceder a la generaci&oacute;n de la BD 3.0 se renombra la
    // versi&oacute;n de la BD 2.5 en directorio
    String antiguaBaseDatos = ArchivoProperties.getRutaDatos()
        + File.separator + migracion.getAliasBD() + ".FDB";
    // Destination of the rename, for example <data>/EMP01_D.FDB. This path goes back to the caller
    // as the third field of the success result.
    String antBD_delete = ArchivoProperties.getRutaDatos() + File.separator
        + migracion.getAliasBD() + "_D.FDB";
    Path origenPath = FileSystems.getDefault().getPath(antiguaBaseDatos );
    Path destinoPath = FileSystems.getDefault().getPath(antBD_delete );
    // Lets the catch below move the file back only if the rename really happened.
    boolean bdRenombrada = false;

    try {
      /***********************************************
       * Restaura BD Modificando alias e indicador de vFB_3.0 a BD 2_5
       **********************************************/
      migracion.getDatosConexion().setPuerto( puerto30);
      // From here on the connection points at the 3.0 server, using the port set just before this
      // line, so the restore below creates the new file there.
      migracion.getDatosConexion().setVersionFb( "30");
      try {
        // REPLACE_EXISTING overwrites a NAME_D.FDB left behind by an earlier run. The rename has
        // to come before the restore, which writes a new file at the original path.
        Files.move(origenPath, destinoPath, REPLACE_EXISTING );
        bdRenombrada = true;
      } catch ( IOException e1 ) {
        if ( Constantes.BITACORA_CRITICA )
          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
              TipoLog.WARNING,
              "No se pudo renombrar BD original: " + antiguaBaseDatos);
        e1.printStackTrace();
        // Failing to rename goes to the catch below with bdRenombrada still false, so no move back
        // is attempted.
        throw new C2kServerException( 401, "SolicitudActualizarEmp",
            "actualizarVersionFbBd", e1,
            "No se pudo renombrar BD original: " + antiguaBaseDatos);
      }
      
      // restoreBackup returns a pipe-separated string. Only its first field is kept as the name of
      // the new FDB file.
      if ( Constantes.BITACORA )
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, "Restaurar BD en FBv3.0");
      /**********************************************
       * Restaura respaldo
       **********************************************/
      migracion.setArchivoFdb(new FuncionesBaseDatos().restoreBackup(
          migracion.getArchivoFbk(), migracion.getDatosConexion() ).split(
          "\\|" )[ 0 ]);

      /**********************************************
       * Mueve archivo de respaldo a la carpeta Respaldos25
       **********************************************/
      String rutaRespaldos2_5 = "Respaldos25";
      // Both backup folders are relative, so they resolve against the process working directory,
      // where the fbk generator is expected to have written the file.
      ManejoArchivos.creaDir(rutaRespaldos2_5 );
      File archivoFbkRespaldos = new File("Respaldos"
          + File.separator + migracion.getArchivoFbk() );
      File archivoFbkRespaldos2_5 = new File(rutaRespaldos2_5
          + File.separator + migracion.getArchivoFbk() );
      Path origenPathFbk = FileSystems.getDefault().getPath(
          archivoFbkRespaldos.getAbsolutePath() );
      Path destinoPathFbk = FileSystems.getDefault().getPath(
          archivoFbkRespaldos2_5.getAbsolutePath() );
      try {
        if ( Constantes.BITACORA )
          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
              TipoLog.INFO, "Mover respaldo v2.5 a carpeta destino.");
        // The 2.5 fbk is kept aside in Respaldos25, replacing any file with the same name.
        Files.move(origenPathFbk, destinoPathFbk, REPLACE_EXISTING );
      } catch ( IOException e1 ) {
        e1.printStackTrace();
        if ( Constantes.BITACORA_CRITICA )
          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
              TipoLog.WARNING, "No se pudo mover archivo de respaldo: "
                  + archivoFbkRespaldos + " a la carpeta de respaldos25");
        // A failed move still counts as a failed migration: the catch below puts the 2.5 file back
        // under its original name.
        throw new C2kServerException(
            401,
            "SolicitudActualizarEmp",
            "actualizarVersionFbBd",
            e1,
            "No se pudo mover archivo de respaldo: " + archivoFbkRespaldos
                + " a la carpeta de respaldos25. " + e1.getMessage() );
      }
      // Success format "1|ALIAS|_D path", for example "1|EMP01|<data>/EMP01_D.FDB". actualizarBase
      // reads fields 1 and 2.
      return "1|" + migracion.getAliasBD() + "|" + antBD_delete;
    } catch ( C2kServerException e ) {
      // Rollback puts NAME_D.FDB back under NAME.FDB only if it was renamed. REPLACE_EXISTING lets
      // it overwrite any 3.0 file the restore already wrote there. A failed move back is only
      // printed and does not change the returned message.
      try {
        if ( Constantes.BITACORA )
          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
              TipoLog.WARNING,
              "Error durante el proceso. Se regresa base original v2.5 a su lugar de origen");
        if ( bdRenombrada )
          Files.move(destinoPath, origenPath, REPLACE_EXISTING );
      } catch ( IOException io ) {
        io.printStackTrace();
        System.err.println( io );
      }
      return ERROR + e.getMessage();
    }finally {
      // Runs on every exit of the second phase, including the success return, so the request
      // passed to the constructor is not reused.
      migracion = null;
      this.peticionSD = null;
      datosConexion = null;
    }
  }

  /**
   * Main update flow. It reads the parameters and gets the script, checks the Firebird version and
   * the alias paths, and may migrate 2.5 to 3.0. It then removes a leftover temporary base,
   * requires the original to be free, backs it up to an fbk, builds NAMET from the script and
   * swaps it in, restoring the fbk if the swap fails. It returns "1|ALIAS" on success or
   * "0|message" on failure. Unchecked exceptions other than ArrayIndexOutOfBoundsException are not
   * turned into a status.
   */
  public String actualizarBase(ESSocket esCliente, String cadenaRecibida,
      boolean crearCambios, boolean creargeneradoresCambios, String tipo) {
    String inicio = ( new Date() ).toString();
    this.tipoBase = tipo;
    // The script file name comes from the current milliseconds, for example
    // "temporal1700000000000.sql". The finally at the end deletes it on every exit.
    String scriptSQL = "temporal" + new Date().getTime() + ".sql";
    String respaldoBdOriginal = "";
    // Starts as "0|". Only a fully successful build and swap sets it to "1|", which the finally
    // uses to choose between deleting and restoring the migrated 2.5 file.
    String status = ERROR;
    String nombreBaseOriginal = "";
    PeticionSD datosPeticion = new PeticionSD();
    // Set from the third field returned by a successful migration. Together with
    // procesoMigracionVersionFbBd it tells the finally which _D file to delete or move back.
    String rutaBaseVersionAnterior = null; // Ruta de base de datos 2.5 ya que
    // el proceso contin&uacute;a con la versi&oacute;n 3.0
    String mensajeEnUso = "";
    String puertoFBConexion = "";
    String versionFBConexion = "";
    String baseTemporal = "";
    Boolean procesoMigracionVersionFbBd = false;
    Boolean errorAlRestaurarOriginal = false;
    // Migration to 3.0 happens only when this is true. It is true on the web-service path, or when
    // field 5 of the string equals "FB3".
    Boolean peticionSistemaVigente = false;
    // Field 6 of the string names the applications base. Left empty, the version registration step
    // for "E" is skipped.
    String baseAplicaciones = "";
    try {
      String PATHDATOS = "";
      // Web-service path: AWS keys come from environment variables and the port from PUERTO_FB.
      // The script is downloaded as NAME_VERSION.sql, for example nombre "emp" and version "12"
      // give "emp_12.sql", saved under the local name scriptSQL.
      if ( esWs ) {
        DataIAM datosIAM = new DataIAM();
        datosIAM.getAccessKey().setAccessKeyId(System.getenv( "KEY_ID_AWS" ) );
        datosIAM.getAccessKey().setSecretAccessKey(System.getenv( "SECRET_KEY_AWS" ) );
        datosIAM.getAccessKey().setUserName(System.getenv( "USER_NAME_AWS" ) );
        datosPeticion = peticionSD;
        peticionSistemaVigente = true;
        System.out.println( datosPeticion.toString() );
        datosPeticion.setVersionFb( "30");
        datosPeticion.setPuerto(Integer.parseInt( System
            .getenv( "PUERTO_FB" ) ) );
        datosConexionBD1 = CadenaSolicitud.validarSysdba(datosPeticion );
        ManejoArchivosS3.descargarScriptS3(datosIAM, datosPeticion.getNombreScript()
            + "_" + datosPeticion.getVersionScript() + ".sql", scriptSQL );
      } else {
        // Fields 5 and 6 are optional and checked by length first, so a short string does not fail
        // here. validarSysdba still parses the whole string.
        String[] parametrosRecibidos = cadenaRecibida.split("\\|");
        if ( parametrosRecibidos.length > 5
            && parametrosRecibidos[ 5 ].equals( "FB3" ) )
          peticionSistemaVigente = true;
        if ( parametrosRecibidos.length > 6 )
          baseAplicaciones = parametrosRecibidos[ 6 ];
        try {
          datosConexionBD1 = CadenaSolicitud.validarSysdba(cadenaRecibida );
          datosPeticion.setUsuario(datosConexionBD1.getUsuario());
          datosPeticion.setContrasena(datosConexionBD1.getPasswd());
        } catch ( C2kServerException ex ) {
          // This returns before the script exists. The outer finally still runs, but with status
          // "0|" and no migration it only attempts to delete the script file.
          return new StringBuilder( ERROR ).append( ex.getMessage() ).toString();
        }
        // Reads the script sent over the client socket into the local file.
        new ManejoArchivos().recibirScript(esCliente, scriptSQL );
      }
      if ( Constantes.BITACORA )
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, "Terminé de crear el dic " + scriptSQL);

      /*******************************************************
       * Validar versi&oacute;n de firebird BD a Actualizar. Si viene FBd3 en
       * parametro seguir con flujo normal de actualizaci&oacute;n.
       *******************************************************/

      SolicitudVersionEmp solicitud = new SolicitudVersionEmp();
      // A successful answer looks like "1|VERSION|…", and field 1 becomes the Firebird version.
      // Any other answer is returned to the caller unchanged.
      String respuestaVersion = solicitud.obtenerVersionBD(datosConexionBD1, false );
      if ( !respuestaVersion.startsWith("1" ) )
        return respuestaVersion;
      datosPeticion.setVersionFb(respuestaVersion.split("\\|" )[ 1 ]);

      /*********************************************************
       * Actualizaci&oacute;n de Versi&oacute;n de Aplicaciones /Empresas
       ********************************************************/
      datosConexionBD1.setVersionFb(datosPeticion.getVersionFb());
      datosPeticion.setAliasBaseDatos(datosConexionBD1.getBase());
      // The alias must resolve inside the data folder as NAME.FDB, NAME_D.FDB and NAMET.FDB, for
      // example EMP01.FDB, EMP01_D.FDB and EMP01T.FDB. The two extra names are the migration
      // backup and the temporary base built later.
      if ( !estaEnRutaDatos( datosConexionBD1.getBase() + ".FDB" )
          || !estaEnRutaDatos( datosConexionBD1.getBase() + "_D.FDB" )
          || !estaEnRutaDatos( datosConexionBD1.getBase() + "T.FDB" ) )
        return ERROR + "El alias de la base de datos no es válido";
      /*******************************************************
       * Actualizar Versi&oacute;n de empresa proceso de actualización.
       *******************************************************/
      if ( tipo.equals( "E" ) ) {
        /*******************************************************
         * Actualizar Versi&oacute;n de empresa con versi&oacute;n de FB Actual 2.5
         * Se verifica si el proceso de Migraci&oacute;n se puede ejecutar
         *******************************************************/
        if ( datosConexionBD1.getVersionFb().equals(
            "25")
            && Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3
            && peticionSistemaVigente ) {
          /*******************************************************
           * Actualizaci&oacute;n de Versi&oacute;n FB a 3.0
           *******************************************************/
          datosPeticion.setPuertoFb3( ArchivoProperties.getPuertofb3() );
          // For companies, migration runs only for a 2.5 base when both servers are flagged as
          // present and the request is current. The string built next follows the six-field layout
          // actualizarVersionFbBd parses, with the 3.0 port in field 4.
          datosPeticion.setVersionFb( "30");
          String cadena = new StringBuilder( datosConexionBD1.getUsuario() )
              .append( "|" ).append( datosConexionBD1.getPasswd() ).append( "|" )
              .append( datosConexionBD1.getHost() ).append( "|" )
              .append( datosConexionBD1.getPuerto() ).append( "|" )
              .append( datosPeticion.getPuertoFb3() ).append( "|" )
              .append( datosPeticion.getAliasBaseDatos() ).toString();
          // The password text is removed from the logged copy of the string.
          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
              TipoLog.INFO, "Cadena petición: "
                  + cadena.replace( String.valueOf( datosConexionBD1.getPasswd() ), "" ) );
          // A new instance without a request has esWs false, so actualizarVersionFbBd parses this
          // string instead of reading peticionSD.
          String respuestaActualizacion = new SolicitudActualizarEmp()
              .actualizarVersionFbBd( cadena );
          // Set before the result is checked. On failure rutaBaseVersionAnterior stays null, so
          // the finally has no _D file to move back.
          procesoMigracionVersionFbBd = true;
          if ( respuestaActualizacion.startsWith( "0" ) )
            return respuestaActualizacion;

          // Takes the alias and the _D path from the "1|ALIAS|path" answer.
          String[] respuestaAcVerBD = respuestaActualizacion.split( "\\|" );
          datosPeticion.setAliasBaseDatos( respuestaAcVerBD[ 1 ] );
          rutaBaseVersionAnterior = respuestaAcVerBD[ 2 ];
          // Later steps must use the restored 3.0 base, so the connection switches to the 3.0 port
          // and version.
          datosConexionBD1.setPuerto( String.valueOf( Constantes.PUERTOFB3 ) );
          datosConexionBD1.setVersionFb( "30");
          PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
          /*******************************************************
           * Agrega alias en versi&oacute;n 3.0.
           *******************************************************/
          AliasFB manejoAlias = new AliasFB();
          // Registers an alias line of the form "EMP01 = <data>/EMP01.FDB" for the 3.0 server.
          manejoAlias.agregaAlias( datosPeticion.getAliasBaseDatos() + " = "
              + PATHDATOS + datosPeticion.getAliasBaseDatos() + ".FDB",
              datosConexionBD1.getVersionFb() );
        }
      } else if ( tipo.equals( "A" ) ) {
        // Applications bases are updated either way; the origin of the request only decides later
        // whether migration is allowed.
        if ( peticionSistemaVigente )
          LoggerPrincipal
              .registrarInfo(SolicitudActualizarEmp.class, TipoLog.WARNING,
                  "La petición proviene de un sistema vigente." );
        else
          LoggerPrincipal
              .registrarInfo(SolicitudActualizarEmp.class, TipoLog.WARNING,
                  "La petición proviene de un sistema obsoleto." );
        /*******************************************************
         * Actualizar Versi&oacute;n de Aplicaciones con versi&oacute;n de FB
         * Actual 2.5
         *******************************************************/
        if ( datosConexionBD1.getVersionFb().equals(
            "25")
            && Constantes.EXISTE_FB_2 && Constantes.EXISTE_FB_3) {
          
          // The three counters start at 10. If counting fails, they stay positive and the
          // migration is skipped. Only an ExceptionDB mentioning "Column unknown" gets a specific
          // log entry.
          Consultas consulta = new Consultas(datosConexionBD1 );
          consulta.abrirConexion();
          int totalFb25_TE = 10;
          int totalFb25_TEE = 10;
          int totalFb25_TGE = 10;
          try {
            totalFb25_TE = consulta.contarRegistrosFB25_TE();
            totalFb25_TEE = consulta.contarRegistrosFB25_TEE();
            totalFb25_TGE = consulta.contarRegistrosFB25_TGE();
          } catch ( ExceptionDB ebd ) {
            if ( ebd.getMessage().contains("Column unknown") )
              LoggerPrincipal
                  .registrarInfo(SolicitudActualizarEmp.class, TipoLog.INFO,
                      "No se puede actualizar versión de FB de BD Aplicaciones. "
                      + " La base de datos no contiene los campos necesarios para determinar si"
                      + " se puede actualizar." );
          } finally {
            consulta.cierraConsulta();
            consulta = null;
          }
          // Migration is allowed only when none of the three counts is above zero, and then only
          // for a current request. Otherwise the applications base stays on 2.5.
          if ( totalFb25_TE <= 0 && totalFb25_TEE <= 0 && totalFb25_TGE <= 0 ) {
            if ( peticionSistemaVigente ) {
              LoggerPrincipal
                  .registrarInfo(SolicitudActualizarEmp.class, TipoLog.INFO,
                      "Comienza proceso de migración de versión de FB de la base de datos "
                      + "Aplicaciones a 3.0" );
              // Same steps as the company migration: six-field string, fresh instance, then
              // switching the connection to the 3.0 base and registering its alias.
              datosPeticion.setPuertoFb3( ArchivoProperties.getPuertofb3() );
              datosPeticion.setVersionFb( "30");
              // Construcci&oacute;n de cadena a enviar a m&eacute;todo
              // actualizar.
              String cadena = new StringBuilder( datosConexionBD1.getUsuario() )
                  .append( "|" ).append( datosConexionBD1.getPasswd() )
                  .append( "|" ).append( datosConexionBD1.getHost() )
                  .append( "|" ).append( datosConexionBD1.getPuerto() )
                  .append( "|" ).append( datosPeticion.getPuertoFb3() )
                  .append( "|" ).append( datosPeticion.getAliasBaseDatos() )
                  .toString();
              LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                  TipoLog.INFO, "Cadena petición: "
                      + cadena.replace( String.valueOf( datosConexionBD1.getPasswd() ), "" ) );
              String respuestaMigracion = new SolicitudActualizarEmp()
                  .actualizarVersionFbBd( cadena );
              procesoMigracionVersionFbBd = true;
              // A "0" answer from the migration is returned as the final result of the update.
              if ( respuestaMigracion.startsWith( "0" ) )
                return respuestaMigracion;

              String[] respuestaAcVerBD = respuestaMigracion.split( "\\|" );
              datosPeticion.setAliasBaseDatos( respuestaAcVerBD[ 1 ] );
              rutaBaseVersionAnterior = respuestaAcVerBD[ 2 ];
              datosConexionBD1.setPuerto( String.valueOf( Constantes.PUERTOFB3 ) );
              datosConexionBD1.setVersionFb( "30");
              PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
              /*******************************************************
               * Agrega alias en versi&oacute;n 3.0.
               *******************************************************/
              AliasFB manejoAlias = new AliasFB();
              manejoAlias.agregaAlias( datosPeticion.getAliasBaseDatos() + " = "
                  + PATHDATOS + datosPeticion.getAliasBaseDatos() + ".FDB",
                  datosConexionBD1.getVersionFb() );
            }
          } else {
            LoggerPrincipal
            .registrarInfo(SolicitudActualizarEmp.class, TipoLog.INFO,
                "No se puede actualizar versión de FB de BD Aplicaciones."
                    + " Algunas bases no se han actualizado a la versión 3.0 de FB."
                    + " La base de Aplicaciones se mantendrá en versión FB 2.5" );
          }

        }
        // Sets the request port from the resulting version for applications bases only. Versions
        // other than "25" and "30" leave the port unchanged.
        switch ( datosPeticion.getVersionFb() ) {
        case "25":
          datosPeticion.setPuerto( Constantes.PUERTOFB );
          break;
        case "30":
          datosPeticion.setPuerto( Constantes.PUERTOFB3 );
          break;
        }
      }
      // Captured before the base field is switched to the temporary name, so the original name can
      // be put back and used for the swap. The temporary name is the original plus "T", for
      // example EMP01T.
      nombreBaseOriginal = datosConexionBD1.getBase();
      baseTemporal = nombreBaseOriginal + "T";
      Consultas consulta = null;

      /*********************************************************
       * Generaci&oacute;n BD Temporal
       ********************************************************/
      AliasFB manejoAlias = new AliasFB();
      PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
      // A temporary base left from an earlier run gets its version read, its port set to match,
      // its alias registered and its connections checked. If nobody else uses it, it is deleted,
      // and the connection is then set back to the original base.
      if ( new File(ArchivoProperties.getRutaDatos() + File.separator
          + baseTemporal + ".FDB").exists() ) {
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, "La base " + baseTemporal + " ya existe en directorio.");
        // The connection temporarily points at the temporary base. The three setters after
        // eliminarBaseTemporal restore version, port and name.
        datosConexionBD1.setBase(baseTemporal);
        versionFBConexion = datosConexionBD1.getVersionFb();
        puertoFBConexion = datosConexionBD1.getPuerto();
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, "Determina version de BDT: " + baseTemporal
                + " existente en directorio");
        respuestaVersion = solicitud.obtenerVersionBD(datosConexionBD1, false );
        if ( !respuestaVersion.startsWith("1" ) )
          return respuestaVersion;
        datosPeticion.setVersionFb(respuestaVersion.split("\\|" )[ 1 ]);
        datosConexionBD1.setVersionFb(datosPeticion.getVersionFb());
        if ( datosConexionBD1.getVersionFb().equals(
            "25") ) {
          datosConexionBD1.setPuerto( String
              .valueOf( Constantes.PUERTOFB ) );
        } else if ( datosConexionBD1.getVersionFb().equals(
            "30") ) {
          datosConexionBD1.setPuerto( String
              .valueOf( Constantes.PUERTOFB3 ) );
        }
        manejoAlias.agregaAlias(
            baseTemporal.toUpperCase() + " = " + PATHDATOS + baseTemporal
                + ".FDB", datosConexionBD1.getVersionFb() );
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, "Verifica que BDT: " + baseTemporal
                + " no se encuentre en uso.");
        /*******************************************************
         * Validar que base temporal no se encuentre en uso.
         *******************************************************/
        try {
          consulta = new Consultas(datosConexionBD1 );
          consulta.abrirConexion();
          // More than one connected user means someone besides this connection is on the base, so
          // the update stops.
          if ( consulta.usuariosConectados() > 1 ) {
            ManagerBDExclusiva.getSingletonObject().liberaBD( baseTemporal );
            consulta.cierraConsulta();
            return "0|La actualización no pudo continuar, debido a que otro proceso de"
                + " actualización está ocupando la base de datos temporal.";
          } else {
            ManagerBDExclusiva.getSingletonObject().liberaBD( baseTemporal );
          }
        } catch ( Exception e ) {
          // Failing to connect to the temporary base is not fatal: it is assumed idle and deleted.
          LoggerPrincipal
              .registrarInfo(SolicitudActualizarEmp.class, TipoLog.WARNING,
                  "No se pudo establecer comunicación con la base: " + baseTemporal
                  + ", para determinar si esta en uso. Se procede a eliminar baseT antigua." );
        } finally {
          if ( consulta != null )
            consulta.cierraConsulta();
        }
        // The Exception passed here only provides the log message. eliminarBaseTemporal drops the
        // base only if its file exists.
        eliminarBaseTemporal( datosConexionBD1, new Exception("Al iniciar el proceso de "
            + "actualización ya existía la BD temporal."));
        datosConexionBD1.setVersionFb(versionFBConexion);
        datosConexionBD1.setPuerto(puertoFBConexion);
        datosConexionBD1.setBase(nombreBaseOriginal);
      }
      try {
        // Fixed pause before the original is checked. An interruption is only printed and the flow
        // continues.
        Thread.sleep(3000 );
      } catch ( InterruptedException e3 ) {
        e3.printStackTrace();
      }

      /*******************************************************
       * Validar que base original no se encuentre en uso.
       *******************************************************/

      LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
          TipoLog.INFO, "Verifica disponibilidad de BDO: "
              + datosConexionBD1.getBase());
      try {
        consulta = new Consultas(datosConexionBD1 );
        consulta.abrirConexion();
        // Same rule as for the temporary base. Here any connection failure in the catch below also
        // stops the update, because the original must be reachable to back it up.
        if ( consulta.usuariosConectados() > 1 ) {
          ManagerBDExclusiva.getSingletonObject().liberaBD( nombreBaseOriginal );
          consulta.cierraConsulta();
          mensajeEnUso = "0|La base de datos: " + nombreBaseOriginal
              + " se encuentra en uso y no puede actualizarse";
          return mensajeEnUso;
        }
      } catch ( Exception e ) {
        e.printStackTrace();
        return "0|" + "No se pudo establecer comunicación con la base: "
            + nombreBaseOriginal + " ERROR: " + e.getMessage();
      } finally {
        if ( consulta != null )
          consulta.cierraConsulta();
        consulta = null;
      }
      // The original is marked as exclusive here. Every later exit path calls liberaBD on it again.
      ManagerBDExclusiva.getSingletonObject().setBD( nombreBaseOriginal );
      /*******************************************************
       * FIN Validar que base original no se encuentre en uso.
       *******************************************************/

      /*******************************************************
       * Generar fbk de base original.
       *******************************************************/
      String currentDir = System.getProperty( "user.dir" );
      // An absolute folder under the working directory. The fbk name returned here is later
      // deleted through the relative path "Respaldos/NAME", which java.io resolves to the same
      // folder.
      String carpetaRespaldo = currentDir + File.separator + "Respaldos";
      try {
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, "Inicio backups BD0");
        // Holds the name of the backup of the original. It stays empty only if this call fails,
        // and restores below run only when it is non-empty.
        respaldoBdOriginal = new FuncionesBaseDatos().generaBackups(
            datosConexionBD1, carpetaRespaldo );
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, "Finaliza proceso backups BD0");
      } catch ( ExceptionDB e2 ) {
        e2.printStackTrace();
        // On backup failure the lock is released and the script deleted before returning. The
        // finally then tries to delete the script again.
        ManagerBDExclusiva.getSingletonObject().liberaBD( nombreBaseOriginal );
        new ManejoArchivos().eliminaArchivo( scriptSQL );
        return ERROR + e2.getMessage();
      }
      /*******************************************************
       * FIN Generar fbk de base original.
       *******************************************************/

      DatosConexionDB conexionBDtemp = null;
      Consultas consultaAct = null;
      Consultas consultaApl = null;
      try {
        // Copy of the original connection pointing at the temporary base, so the build never
        // writes to the original file.
        conexionBDtemp = new DatosConexionDB(datosConexionBD1.getHost(),
            datosConexionBD1.getPuerto(), datosConexionBD1.getBase(),
            datosConexionBD1.getUsuario(), datosConexionBD1.getPasswd() );
        conexionBDtemp.setVersionFb( datosConexionBD1.getVersionFb() );
        conexionBDtemp.setBase(baseTemporal);

        try {
          // Fixed pause before the temporary base is created. An interruption is only printed.
          Thread.sleep(10000 );
        } catch ( InterruptedException e2 ) {
          e2.printStackTrace();
        }
        LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
            TipoLog.INFO, conexionBDtemp.getPuerto() + ":"
                + conexionBDtemp.getVersionFb() + ":" + conexionBDtemp.getBase() );
        // generaBDTmp returns exactly "1|" on success, hence the equality test. On failure it has
        // already deleted the temporary file.
        status = generaBDTmp(conexionBDtemp, datosConexionBD1,
            scriptSQL, crearCambios,
            creargeneradoresCambios, esCliente );
        if ( status.equals( "1|" ) ) {
          // Only company bases get the two metadata tables filled in the temporary base. When an
          // applications base was named, the company's alias and version are also recorded there.
          if ( tipoBase.equals( "E" ) ) {
            consultaAct = new Consultas(conexionBDtemp );
            consultaAct.abrirConexion();
            try {
              consultaAct.llenarTrbtable();
              consultaAct.llenarTrbfield();
              /*
               * Registro de la version de la BD Empresa en la BD Aplicaciones
               */
              if ( !baseAplicaciones.isEmpty() ) {
                // The port argument given here is replaced below once the applications base
                // reports version 25 or 30.
                DatosConexionDB dataApl = new DatosConexionDB(
                    conexionBDtemp.getHost(), "25", baseAplicaciones,
                    conexionBDtemp.getUsuario(), conexionBDtemp.getPasswd(),
                    conexionBDtemp.getMotor() );

                /*
                 * Consulta version actual de FB en BD Aplicaciones
                 */
                SolicitudVersionEmp solicitudVE = new SolicitudVersionEmp();
                String respuestaVerEmp = solicitudVE.obtenerVersionBD(dataApl,
                    false );
                Boolean errorDeterminarVersion = false;
                /*
                 * Se da formato a dato de version BD Aplicacion
                 */
                if ( respuestaVerEmp.startsWith( "1" ) ) {
                  dataApl.setVersionFb( respuestaVerEmp.split("\\|" )[ 1 ] );
                  if ( dataApl.getVersionFb().equals(
                      "25") ) {
                    dataApl.setPuerto( String
                        .valueOf( Constantes.PUERTOFB ) );
                  } else if ( dataApl.getVersionFb().equals(
                      "30") ) {
                    dataApl.setPuerto( String
                        .valueOf( Constantes.PUERTOFB3 ) );
                  }
                } else {
                  if ( Constantes.BITACORA_CRITICA )
                    LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                        TipoLog.ERROR,
                        "No se pudo asignar la versión de la empresa en la base de alicaciones > "
                            + respuestaVerEmp);
                  errorDeterminarVersion = true;
                }
                /*
                 * Solo si se pudo determinar la version de FB de la BD de
                 * aplicaciones se guarda la version de la empresa.
                 */
                if ( !errorDeterminarVersion ) {
                  consultaApl = new Consultas(dataApl );
                  consultaApl.abrirConexion();
                  // Records the company alias with the version of the updated base, which is "30"
                  // after a migration.
                  consultaApl.guardaVersionBD(
                      datosPeticion.getAliasBaseDatos(),
                      datosConexionBD1.getVersionFb() );
                  consultaApl.cierraConsulta();

                }
                dataApl = null;
              }

            } catch ( ExceptionDB e ) {
              // Cleanup on a database error: both locks released, temporary file and alias
              // removed, then rethrown to the ExceptionDB catch below, which sets the status.
              status = ERROR + e.getMessage();
              if ( Constantes.BITACORA_CRITICA )
                LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                    TipoLog.ERROR,
                    "No se pudo actualizar la base de datos > " + status);
              ManagerBDExclusiva.getSingletonObject().liberaBD( baseTemporal );
              ManagerBDExclusiva.getSingletonObject().liberaBD( nombreBaseOriginal );
              new ManejoArchivos().eliminaArchivoDatos( baseTemporal
                  + ".FDB" );
              manejoAlias = new AliasFB();
              PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
              manejoAlias.borraAlias( baseTemporal.toUpperCase() + " = "
                  + PATHDATOS + baseTemporal + ".FDB",
                  conexionBDtemp.getVersionFb() );
              throw e;
            } catch ( Throwable thr ) {
              // Any other failure gets the same cleanup. Java's precise rethrow means only the
              // checked types of the try are declared, so unchecked errors leave this method once
              // its finally blocks have run.
              status = ERROR + thr.getMessage();
              if ( Constantes.BITACORA_CRITICA )
                LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                    TipoLog.ERROR,
                    "No se pudo actualizar la base de datos > " + status);
              ManagerBDExclusiva.getSingletonObject().liberaBD( baseTemporal );
              ManagerBDExclusiva.getSingletonObject().liberaBD( nombreBaseOriginal );
              new ManejoArchivos().eliminaArchivoDatos( baseTemporal
                  + ".FDB" );
              manejoAlias = new AliasFB();
              PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
              manejoAlias.borraAlias( baseTemporal.toUpperCase() + " = "
                  + PATHDATOS + baseTemporal + ".FDB",
                  conexionBDtemp.getVersionFb() );
              throw thr;
            } finally {
              // Closes both queries on every exit of the block. consultaApl may already have been
              // closed on the success path.
              consultaAct.cierraConsulta();
              consultaAct = null;
              if ( consultaApl != null ) {
                consultaApl.cierraConsulta();
                consultaApl = null;
              }
            }
          }
          if ( Constantes.BITACORA )
            LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                TipoLog.INFO,
                "Termina proceso de actualización, se renombran archivos.");
          // Locks are released before the original file is deleted.
          ManagerBDExclusiva.getSingletonObject().liberaBD( baseTemporal );
          ManagerBDExclusiva.getSingletonObject().liberaBD( nombreBaseOriginal );
          // The call returns a message. Failure is reported only when the original file still
          // exists and the message is not empty; otherwise the swap goes ahead.
          String respuesta2 = new ManejoArchivos().eliminaArchivoDatosRestringido( nombreBaseOriginal
              + ".FDB" );
          File arch = new File(ArchivoProperties.getRutaDatos() + File.separator
              + nombreBaseOriginal + ".FDB" );
          if ( arch.exists() && !respuesta2.isEmpty() ) {
            if ( Constantes.BITACORA_CRITICA )
              LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                  TipoLog.ERROR,
                  "No se pudo actualizar la base de datos > " + arch.getName() );
            status = ERROR + "No se pudo actualizar la base de datos. " + respuesta2;
          } else {
            arch = null;

            if ( Constantes.BITACORA )
              LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                  TipoLog.INFO, "Renombrando base T...");
            try {
              String ubicArchivoBaseTemporal = ArchivoProperties.getRutaDatos()
                  + File.separator + baseTemporal + ".FDB";
              String ubicArchivoBaseOriginal = ArchivoProperties.getRutaDatos()
                  + File.separator + nombreBaseOriginal + ".FDB";

              File archivoBaseTemporal = new File(ubicArchivoBaseTemporal );
              File archivoBaseOriginal = new File(ubicArchivoBaseOriginal );
              if ( Constantes.BITACORA_CRITICA )
                LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                    TipoLog.INFO, "c_ex: " + archivoBaseTemporal.canExecute()
                        + " c_rd: " + archivoBaseTemporal.canRead() + " c_wr: "
                        + archivoBaseTemporal.canWrite() );

              // Permissions are set on the temporary file before renaming it over the original
              // name.
              archivoBaseTemporal.setReadable(true );
              archivoBaseTemporal.setWritable(true );
              if ( Constantes.BITACORA_CRITICA )
                LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                    TipoLog.INFO, "c_ex: " + archivoBaseTemporal.canExecute()
                        + " c_rd: " + archivoBaseTemporal.canRead() + " c_wr: "
                        + archivoBaseTemporal.canWrite() );
              boolean existeBdFinal = false;

              // File.renameTo is tried first. If it returns false, Files.move with
              // REPLACE_EXISTING is the fallback, and success is judged by the final file existing
              // while the temporary one is gone.
              if ( archivoBaseTemporal.renameTo(archivoBaseOriginal ) ) {
                if ( Constantes.BITACORA )
                  LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                      TipoLog.INFO,
                      "Se renombró BD temporal i-1: " + archivoBaseTemporal.getName() );
                manejoAlias = new AliasFB();
                PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
                manejoAlias.borraAlias( baseTemporal.toUpperCase() + " = "
                    + PATHDATOS + baseTemporal + ".FDB",
                    datosConexionBD1.getVersionFb() );
                // Alias of the temporary base removed and status set to success. The fbk of the
                // original is deleted further below.
                status = "1|";
              } else {
                if ( Constantes.BITACORA_CRITICA )
                  LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                      TipoLog.WARNING,
                      "No se pudo renombrar BD temporal i-1" );
                archivoBaseTemporal = null;
                archivoBaseOriginal = null;
                Path pathBDTemporal = FileSystems.getDefault().getPath(
                    ubicArchivoBaseTemporal );
                Path pathBDFinal = FileSystems.getDefault().getPath(
                    ubicArchivoBaseOriginal );
                try {
                  Files.move(pathBDTemporal, pathBDFinal, REPLACE_EXISTING );
                  if ( Files.exists( pathBDFinal ) && !Files.exists( pathBDTemporal ) ) {
                    existeBdFinal = true;
                    if ( Constantes.BITACORA )
                      LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                          TipoLog.INFO,
                          "Se renombró BD temporal i-2" );
                  }
                } catch ( IOException e ) {
                  if ( Constantes.BITACORA_CRITICA )
                    LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                        TipoLog.ERROR,
                        "No se pudo renombrar BD temporal i-2 " + e.getMessage() );
                  // A failed move sets the status. existeBdFinal stays false, so the restore
                  // branch below runs.
                  status = ERROR + "No se pudo renombrar BD temporal";
                  if ( Constantes.BITACORA_CRITICA )
                    LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
                        TipoLog.ERROR,
                        "No se pudo actualizar la base de datos > " + status, e );
                }
                if ( existeBdFinal ) {
                  manejoAlias = new AliasFB();
                  PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
                  manejoAlias.borraAlias( baseTemporal.toUpperCase() + " = "
                      + PATHDATOS + baseTemporal + ".FDB",
                      conexionBDtemp.getVersionFb() );
                  status = "1|";
                } else {
                  if ( Constantes.BITACORA_CRITICA )
                    LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                        TipoLog.WARNING,
                        "No se pudo renombrar BD temporal i2" );
                  if ( Constantes.BITACORA_CRITICA )
                    LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                        TipoLog.ERROR,
                        "Error al intentar mover el archivo > "
                            + ubicArchivoBaseTemporal + " a " + ubicArchivoBaseOriginal );
                  /*******************************************************
                   * Restauraci&oacute;n de Base de Datos Original.
                   *******************************************************/
                  if ( !respaldoBdOriginal.isEmpty() ) {
                    // Whatever sits at the original path is deleted first, then the fbk is
                    // restored onto datosConexionBD1, which holds the original name again at this
                    // point.
                    try {
                      LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                          TipoLog.INFO, "Restaura Base de Datos Original..." );
                      if ( Files.exists( pathBDFinal ) ) {
                        if ( Files.deleteIfExists( pathBDFinal ) )
                          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                              TipoLog.INFO, "Se eliminó aBD_O, restaura fbk_BdO" );
                        else
                          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                              TipoLog.INFO, "No se eliminó aBD_O, procede restauración fbk_BdO" );
                      }
                      restaurarOriginal( respaldoBdOriginal );
                    } catch ( Exception e1 ) {
                      e1.printStackTrace();
                      LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
                          TipoLog.ERROR, "No se pudo restaurar el respaldo de la Base de Datos Original: "
                              + pathBDFinal.getFileName(), e1 );
                      // Keeps the fbk on disk so the base can be restored by hand.
                      errorAlRestaurarOriginal = true;
                    }
                  }
                }
              }
            } catch ( Exception ex ) {
              // Any failure during the swap restores the original from the fbk, deleting a partial
              // file first.
              status = ERROR + ex.getMessage();
              if ( !respaldoBdOriginal.equals( "" ) ) {
                try {
                  File fArchivoOriginal = new File(ArchivoProperties.getRutaDatos()
                      + File.separator + nombreBaseOriginal + ".FDB" );
                  if ( fArchivoOriginal.exists() )
                    fArchivoOriginal.delete();
                  restaurarOriginal( respaldoBdOriginal );

                } catch ( Exception e1 ) {
                  e1.printStackTrace();
                  if ( Constantes.BITACORA_CRITICA )
                    LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
                        TipoLog.ERROR, "No se pudo restaurar a la version anterior > ", e1 );
                  errorAlRestaurarOriginal = true;
                }
              }
            }
          }
        } else {
          // The build failed and generaBDTmp already deleted the temporary file, so only its alias
          // is removed here.
          if ( Constantes.BITACORA_CRITICA )
            LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                TipoLog.WARNING, "Borrar alias temporal.. " );
          manejoAlias = new AliasFB();
          PATHDATOS = ArchivoProperties.getRutaDatos() + File.separator;
          manejoAlias.borraAlias( baseTemporal.toUpperCase() + " = " + PATHDATOS
              + baseTemporal + ".FDB",
              conexionBDtemp.getVersionFb() );
        }
        // The fbk of the original is deleted unless a restore failed. In that case it is kept and
        // a fatal entry names it.
        if ( !errorAlRestaurarOriginal )
          new ManejoArchivos().eliminaArchivo( "Respaldos" + File.separator
              + respaldoBdOriginal );
        else if ( Constantes.BITACORA_CRITICA )
          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
              TipoLog.FATAL, "No se pudo restaurar BD Original."
                  + "Se conserva el archivo fbk : " + respaldoBdOriginal
                  + " en el equipo para restaurar la base de forma manual.");

        // Released again on the normal path. The earlier branches may already have released both
        // names.
        ManagerBDExclusiva.getSingletonObject().liberaBD( baseTemporal );
        ManagerBDExclusiva.getSingletonObject().liberaBD( nombreBaseOriginal );

        if ( Constantes.BITACORA )
          LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
              TipoLog.INFO, "actualización inicio " + inicio + " fin "
                  + ( new Date() ).toString() + " estatus: " + status);
      } catch ( CrearBDException e ) {
        // Thrown by generaBDTmp, which declares this exception.
        status = ERROR + e.getMessage();
      } catch ( ExceptionDB e ) {
        if ( Constantes.BITACORA_CRITICA )
          LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
              TipoLog.ERROR, "No se pudo actualizar > ", e );
        status = ERROR + e.getMessage();
      }
    }
    catch ( C2kServerException e ) {
      // Covers the calls above that declare C2kServerException, for example validation, the S3
      // download or the version check.
      if ( Constantes.BITACORA_CRITICA )
        LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
            TipoLog.ERROR, "No se pudo actualizar > ", e );
      status = ERROR + e.getMessage();
    } catch ( ArrayIndexOutOfBoundsException out ) {
      if ( Constantes.BITACORA_CRITICA )
        LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
            TipoLog.ERROR, "El numero de parámetros es incorrecto", out );
      // Usually raised by indexing a split result with too few fields.
      status = ERROR + "El número de parámetros es incorrecto";
    } finally {
      // Runs on every exit, including the early returns, so the downloaded or received script
      // never stays on disk.
      System.out.println( "SCRIPT SQL -> " + scriptSQL );
      new ManejoArchivos().eliminaArchivo(scriptSQL);
      // After a successful update the migrated 2.5 file NAME_D.FDB is deleted. After a failure
      // with migration it is moved back: for example "<data>/EMP01_D.FDB" with base EMP01 becomes
      // "<data>/EMP01.FDB", replacing the 3.0 file.
      if ( status.startsWith( "1" ) ) {
        if ( rutaBaseVersionAnterior != null
            && !rutaBaseVersionAnterior.isEmpty() ) {
          Path pathBDFB25 = FileSystems.getDefault().getPath(
              rutaBaseVersionAnterior );
          try {
            Files.delete( pathBDFB25);
            if ( Constantes.BITACORA )
              LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                  TipoLog.INFO, "Proceso ok, se eliminó BD_vFB25");
          } catch ( IOException e1 ) {
            e1.printStackTrace();
            if ( Constantes.BITACORA_CRITICA )
              LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
                  TipoLog.ERROR, "Ocurrió un error al intentar eliminar BD_vFB25",e1 );
          }
        }
      } else {
        if ( procesoMigracionVersionFbBd && rutaBaseVersionAnterior != null
            && !rutaBaseVersionAnterior.isEmpty() ) {
          Path pathBDFB25 = FileSystems.getDefault().getPath(
              rutaBaseVersionAnterior );
          Path pathBDFB25Origen = FileSystems.getDefault().getPath(
              rutaBaseVersionAnterior.replace(datosConexionBD1.getBase()
                  + "_D", datosConexionBD1.getBase() ) );
          if ( Constantes.BITACORA_CRITICA )
            LoggerPrincipal.registrarInfo( SolicitudActualizarEmp.class,
                TipoLog.ERROR,
                "Error en actualización. Se procede a restauración de BD_vFB25." );
          try {
            Files.move(pathBDFB25, pathBDFB25Origen, REPLACE_EXISTING );
          } catch ( IOException e1 ) {
            e1.printStackTrace();
            if ( Constantes.BITACORA_CRITICA )
              LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
                  TipoLog.ERROR,
                  "NO SE PUDO RESTAURAR LA BASE DE DATOS "
                      + "VERSION FB2.5. RENOMBRE MANUALMENTE LA BASE "
                      + datosConexionBD1.getBase() + "_D", e1 );
          }
        }
      }
    }
    // Success gets the alias appended, for example "1|" becomes "1|EMP01". After a migration the
    // alias is the one returned by actualizarVersionFbBd.
    if ( status.startsWith( "1" ) )
      status = status + datosPeticion.getAliasBaseDatos();
    return status;
  }

  /**
   * Creates the empty temporary base and a role C2K in it, then MetaObjetos applies the script
   * using the original base as reference. It returns "1|" on success. On any exception it returns
   * "0|La base no se pudo actualizar. …" after deleting the temporary base. Credentials on
   * conexionTemp are switched only around the role creation and are put back before MetaObjetos
   * runs.
   */
  private String generaBDTmp(DatosConexionDB conexionTemp,
      DatosConexionDB conexionOriginal, String diccionario,
      boolean creaCambios, boolean crearGeneradoresCambios,
      ESSocket es) throws CrearBDException {
    String status = "0|";
    Consultas consultas = new Consultas(conexionTemp );
    
    try {
      new FuncionesBaseDatos().generarBase(conexionTemp );

      String usuarioTemp = conexionTemp.getUsuario();
      String pswTemp = conexionTemp.getPasswd();
      if ( conexionTemp.getVersionFb().equals(
          "30") ) {
        // On 3.0 the role is created with the user and password from the properties file. The
        // request's credentials are restored right after the query is closed.
        conexionTemp.setUsuario(ArchivoProperties.getUsrdb() );
        conexionTemp.setPasswd(ArchivoProperties.getPswdb() );
      }
      consultas.abrirConexion();
      System.out.println( conexionTemp.getUsuario() );
      consultas.ejecuta( "CREATE ROLE C2K;");
      consultas.cierraConsulta();
      conexionTemp.setUsuario(usuarioTemp);
      conexionTemp.setPasswd(pswTemp);
      MetaObjetos metaObjetos = new MetaObjetos(conexionTemp );

      metaObjetos.actualizarBase(es,conexionOriginal,
          conexionTemp, diccionario, creaCambios,
          crearGeneradoresCambios );
      status = "1|";
    }catch ( C2kServerException e ) {
      // Both catches clean up the same way: the temporary file is dropped through
      // eliminarBaseTemporal and the error becomes part of the "0|" message.
      eliminarBaseTemporal(conexionTemp, e);
      status = "0|La base no se pudo actualizar. " + e.getMessage();
    }catch ( Exception e ) {
      eliminarBaseTemporal(conexionTemp, e);
      status = "0|La base no se pudo actualizar. " + e.getMessage();
    }finally {
      // Closes the query on every exit. On success it was already closed after CREATE ROLE.
      if ( consultas != null )
        consultas.cierraConsulta();
      consultas = null;
    }

    return status;
  }

  /**
   * True only when the name resolves strictly inside the data folder after normalizing.
   * "EMP01.FDB" gives <data>/EMP01.FDB and passes. "../x.FDB" leaves the folder and fails, and a
   * name that normalizes to the folder itself fails through the equality check. Path.startsWith
   * compares whole elements, so a sibling folder such as "datos2" does not match "datos". A string
   * the file system rejects raises InvalidPathException and yields false.
   */
  private static boolean estaEnRutaDatos(String nombreArchivo) {
    try {
      String carpeta = ArchivoProperties.getRutaDatos() + File.separator;
      Path base = FileSystems.getDefault().getPath( carpeta ).toAbsolutePath().normalize();
      Path ruta = FileSystems.getDefault().getPath( carpeta + nombreArchivo )
          .toAbsolutePath().normalize();
      return !ruta.equals( base ) && ruta.startsWith( base );
    } catch ( InvalidPathException e ) {
      return false;
    }
  }

  /**
   * Restores the fbk onto datosConexionBD1, so it must run after actualizarBase filled that field.
   * The result of restoreBackup is ignored.
   */
  public void restaurarOriginal(String archivoRespaldo) throws SQLException, C2kServerException {
    new FuncionesBaseDatos().restoreBackup(archivoRespaldo, this.datosConexionBD1 );
  }

  /**
   * Logs the cause, then drops the database named by conexiont only if its file exists under the
   * data folder. A failure to drop is only logged, so callers continue either way.
   */
  public void eliminarBaseTemporal(DatosConexionDB conexiont, Throwable e) {
    if ( Constantes.BITACORA_CRITICA )
      LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
          TipoLog.INFO, "Error en generaBDTmp " + e.getMessage(), e );
    File arch = new File(ArchivoProperties.getRutaDatos() + File.separator
        + conexiont.getBase() + ".FDB" );
    if ( arch.exists() ) {
      try {

        new FuncionesBaseDatos().eliminaBaseDatos(conexiont );
      } catch ( ExceptionDB e1 ) {
        if ( Constantes.BITACORA_CRITICA )
          LoggerPrincipal.registrarTraza( SolicitudActualizarEmp.class,
              TipoLog.WARNING, "Error en borrar base temporal"
                  + e1.getMessage(), e1 );
      }
    }
  }

}
