/*
 * Runs SQL scripts against a Firebird database in two ways. One way builds a command line for the
 * isql or fsql client in the configured Firebird bin folder and hands it to
 * Herramientas.ejecutarConsola. The other splits a script into per-section files and sends their
 * statements over one JDBC connection: ejecutarScriptJaybird calls agregaComentarioInsert,
 * barrerScript, splitScript and cleanComentScript in that order, then runs each section file with
 * ejecutaScript or executeMultipleInserts. Sections are linked by one shared index, used by the
 * flag list banderas, the header regexes in patrones, the terminators in delims and the section
 * paths. barrerScript must run before splitScript because it fills patrones and raises the flags
 * that splitScript follows.
 */
package com.c2k.creacionBD;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.ConexionJDBC;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.herramientas.Herramientas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComandoIsql {
	/**
	 * Start and end times in milliseconds, static so the static executors can read the start set
	 * by ejecutarScriptJaybird and print time elapsed since the whole import began.
	 */
	private static long TInicio;
	private static long TFin;
	private static long tiempo;
	/**
	 * Bin folder of the Firebird install, derived from the configured Firebird path by replacing
	 * "aliases.conf" with "bin", e.g. /opt/firebird/aliases.conf becomes /opt/firebird/bin; each
	 * command builder recomputes it before use.
	 */
	private String carpetabin = "";
	/**
	 * Statement terminator per section index, paired with patrones: indexes 3 and 12 (Stored
	 * Procedures) and 11 (Triggers) end statements with "^", every other section with ";". The
	 * list holds 14 entries, so the execution loop in ejecutarScriptJaybird visits indexes 0 to 13
	 * and never the sentinel at 14.
	 */
	static List<String> delims = Arrays.asList(";", ";", ";", "^", ";", ";", ";", ";", ";", ";", ";", "^", "^", ";");
	/**
	 * Header regexes by section index, filled by barrerScript and read afterwards by splitScript
	 * to find where each section file ends and by ejecutarScriptJaybird to name absent sections.
	 */
	static List<Pattern> patrones = new ArrayList<Pattern>();

	/**
	 *
	 * @param dirBase directorio al cual se le cambiara todo el contenido a otro owner. Por ejemplo c:/dir1/dir2/dir3
	 * @throws C2kServerException
	 */
	public void cambiarPropietarioDirLinux(String dirBase) throws C2kServerException {
		// Builds a recursive chown giving user and group firebird ownership of everything under
		// dirBase, e.g. /srv/datos gives "chown firebird:firebird -R /srv/datos"; the command is
		// echoed and run as is, with no operating-system check.
		String comando = "chown firebird:firebird -R " + dirBase;
			System.out.println(">>" + comando);
			Herramientas.ejecutarConsola(comando);

	}
	
	/**
	 * Runs a script with fsql on Windows or isql elsewhere against a database file built from the
	 * data folder and base name, then prints the run time in whole minutes.
	 */
	public void ejecutarScriptPorFSQL(DatosConexionDB conexionbd, String rutaScript) throws C2kServerException {

            String separador = File.separator;

            System.out.println("rutaScript: "+ rutaScript);
            String comando;

            // Loads the ini settings only when the Firebird path is still unknown, because the
            // next steps call replace on it and would throw on null.
            if (ArchivoProperties.getRutafirebird() == null) {
                    ArchivoProperties.cargarIniProperties();
            }

            this.carpetabin = ArchivoProperties.getRutafirebird();
            this.carpetabin = this.carpetabin.replace("aliases.conf", "bin");
            System.out.println("CarpetaBin: "+ carpetabin);
            
            comando = "cmd /c \"";

            String so = System.getProperty("os.name");
            System.out.println(so + " " +  System.getProperty("os.arch") + " "+ System.getProperty("os.version"));


            // On Windows the client is reached through cmd /c with its path in double quotes, so a
            // bin folder containing spaces stays one token; elsewhere isql in the bin folder is
            // invoked directly.
            if(so.toLowerCase().contains("windows")){
                    comando = "cmd /c \"" + this.carpetabin + "\\fsql\"";
            }else{
                    this.carpetabin = ArchivoProperties.getRutafirebird();
                    this.carpetabin = this.carpetabin.replace("aliases.conf", "bin");

                    comando = this.carpetabin + "/isql";
            }
            
            // The database is addressed by file: data folder, separator, base name and ".FDB",
            // e.g. data folder /srv/datos and base VENTAS give /srv/datos/VENTAS.FDB.
            String rutaBD = ArchivoProperties.getRutaDatos() + separador + conexionbd.getBase() + ".FDB";
            
            comando += " " + rutaBD + " -u ";
        
            comando += conexionbd.getUsuario() + " -p " + conexionbd.getPasswd();
            // -u and -p carry the credentials, -ch sets the connection character set to ISO8859_1
            // and -i names the script; -b appears here but not in ejecutarScript.
            comando += " -ch ISO8859_1 -b -i " + rutaScript;

            // La contraseña no se muestra en consola
            String passwd = conexionbd.getPasswd();
            // Every occurrence of the password text is masked before echoing; null or empty
            // passwords are skipped because replacing an empty string would insert "****" between
            // every character.
            System.out.println(">>" + (passwd == null || passwd.isEmpty() ? comando : comando.replace(passwd, "****")));

            TInicio = System.currentTimeMillis();

            Herramientas.ejecutarConsola(comando);

            TFin = System.currentTimeMillis();

            // A local tiempo is declared here, so the static field keeps its earlier value;
            // integer division gives whole minutes, e.g. 150000 ms prints 2m.
            long tiempo = TFin-TInicio;
            System.out.println("fin comando: " + tiempo / 60000 +"m");
	}

	/**
	 * Runs any client program from the Firebird bin folder: comand is appended right after the bin
	 * path and separator, so it must begin with the program name, and the credentials follow it,
	 * e.g. comand "prog args" becomes <bin>/prog args -u USER -p PASS outside Windows.
	 */
	public void executeCommand(DatosConexionDB conexionbd, String comand ) throws C2kServerException {

            String sp = File.separator;

            System.out.println("rutaScript: "+ comand);
            String comando = "";

            if (ArchivoProperties.getRutafirebird() == null) {
                    ArchivoProperties.cargarIniProperties();
            }

            this.carpetabin = ArchivoProperties.getRutafirebird();
            this.carpetabin = this.carpetabin.replace("aliases.conf", "bin");

            System.out.println("CarpetaBinFB: "+ carpetabin);
            
            comando = "cmd /c \"";

            String so = System.getProperty("os.name").toLowerCase();
            System.out.println(so + " " +  System.getProperty("os.arch") + " "+ System.getProperty("os.version"));
            if(so.contains("win")){
                    
                     comando = "cmd /c \"" + this.carpetabin + sp;
            }else{                
                    this.carpetabin = ArchivoProperties.getRutafirebird();
                    this.carpetabin = this.carpetabin.replace("aliases.conf", "bin");                    
                    comando = this.carpetabin + sp;  
                    
            }
            
            comando += comand+" -u " + conexionbd.getUsuario() + " -p " + conexionbd.getPasswd();
        
            // La contraseña no se muestra en consola
            String passwd = conexionbd.getPasswd();
            // Same masking rule as in ejecutarScriptPorFSQL; no timing is recorded for this call.
            System.out.println(">>" + (passwd == null || passwd.isEmpty() ? comando : comando.replace(passwd, "****")));

            Herramientas.ejecutarConsola(comando);
}

        /**
         * Runs a script with isql, passing the base name as given rather than a path built from
         * the data folder, and prints the elapsed time in raw milliseconds.
         */
        public void ejecutarScript(DatosConexionDB conexionbd, String rutaScrip) throws C2kServerException {
                String comando;
                
                if (ArchivoProperties.getRutafirebird() == null) {
                        ArchivoProperties.cargarIniProperties();
                }
                
                this.carpetabin = ArchivoProperties.getRutafirebird();
                this.carpetabin = this.carpetabin.replace("aliases.conf", "bin");
                System.out.println(this.carpetabin);
                comando = "cmd /c \"";
                
                String so = System.getProperty("os.name");
                System.out.println(so + " " +  System.getProperty("os.arch") + " "+ System.getProperty("os.version"));
                
                
                if(so.toLowerCase().contains("windows")){
                         comando = "cmd /c \"" + this.carpetabin + "\\isql\"";
                }else{
                        this.carpetabin = ArchivoProperties.getRutafirebird();
                }
                
                // Outside Windows the path was just reset and is converted here; on Windows it
                // already ends in bin, so this replace finds nothing and changes nothing.
                this.carpetabin = this.carpetabin.replace("aliases.conf", "bin");  
                if(!so.toLowerCase().contains("windows")){
                        comando = this.carpetabin + "/isql";
                }
                  
                comando += " -u " + conexionbd.getUsuario() + " -p " + conexionbd.getPasswd();
        
                // The database argument is conexionbd.getBase() unchanged, with no ".FDB" suffix
                // or data folder, e.g. base VENTAS is passed as VENTAS.
                comando += " " + conexionbd.getBase() + " -ch ISO8859_1  -i " + rutaScrip;
                // La contraseña no se muestra en consola
                String passwd = conexionbd.getPasswd();
                System.out.println(">>" + (passwd == null || passwd.isEmpty() ? comando : comando.replace(passwd, "****")));
                
                TInicio = System.currentTimeMillis();
                
                Herramientas.ejecutarConsola(comando);
                
                TFin = System.currentTimeMillis();
                
                long tiempo = TFin-TInicio;
                System.out.println("fin comando: " + tiempo);
	}// fin ejecutarScript


	/**
	 * Manual entry point: fills connection data for a local server on port 3050, opens a JDBC
	 * connection, then asks Consultas to create or alter a database user. Errors are printed and
	 * not rethrown, so the Consultas step still runs when the connection fails; Consultas receives
	 * the connection data, not the opened ConexionJDBC.
	 */
	public static void main(String[] args) {

        DatosConexionDB datosConexion = new DatosConexionDB();
        datosConexion.setUsuario("SYSDBA");
        datosConexion.setPuerto("3050");
        datosConexion.setBase("RESPALDOS2000");
        datosConexion.setPasswd("masterkey");
        datosConexion.setHost("localhost");
        datosConexion.setMotor("firebird");

        ConexionJDBC con = new ConexionJDBC(datosConexion);
        try {
            
            con.setConnection();
            
        } catch (ExceptionDB e) {
          
            e.printStackTrace();
        }
      
        
        Consultas consultas = new Consultas(datosConexion);
        try {
            consultas.ejecuta("CREATE OR ALTER USER C2KUSR PASSWORD '<PASSWORD>';");
        } catch (ExceptionDB e) {
           
            e.printStackTrace();
        }
    
    }

    /**
     * Requires the script to contain at least one recognised header, since both splitScript and
     * the clean-up read paths.get(0). deleteDir and closeConnection run only when every section
     * succeeds, as any failure leaves by exception.
     */
    public void ejecutarScriptJaybird(DatosConexionDB datosConexion, String rutaScript) throws C2kServerException {

        // One flag per section index, all down except the sentinel at 14. It stays raised so that
        // splitScript, searching past the last real section, stops on a pattern that matches no
        // header and keeps writing to the last file. Arrays.asList gives a fixed-size list whose
        // set calls are allowed, which is how barrerScript raises flags.
        List<Integer> banderas = Arrays.asList( 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1);
        List<String> paths = new ArrayList<String>();
        ConexionJDBC con = new ConexionJDBC(datosConexion);
        // The connection is opened once here and shared by every section run; the executors switch
        // its autocommit mode per file.
        con.setConnection();
        Runtime garbage = Runtime.getRuntime();
        Date date = new Date();
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
        System.out.println("Hora Inicio: "+hourFormat.format(date));
        TInicio = System.currentTimeMillis();

        /*************BUSCAMOS INSERTS Y AGREGAMOS COMENTARIOS PARA PODER SEPARAR DESPUES*****************/
        rutaScript = agregaComentarioInsert(rutaScript);

        /******************PONEMOS EN UN ARRAYLIST SOLO LAS RUTAS*******************************/
        paths = barrerScript(rutaScript, banderas);

        /** SEPARAMOS EL SCRIPT EN ARCHIVOS INDIVIDUALES*/
        splitScript(rutaScript, paths, banderas);

        /** ELIMINAMOS LOS COMENTARIOS GENERALES**/
        //ELIMINAR COMENTARIOS CADA UNO DE LOS ARCHIVOS DE SCRIPT
        for (String nameFile : paths) {
            System.out.println("clean script: " + nameFile);
            // cleanComentScript reads each X_tmp.sql and writes the cleaned X.sql beside it, which
            // is the name used for execution below; gc is requested after each file.
            cleanComentScript(nameFile);
            garbage.gc();
        }

        System.out.println("***");
        int j = 0;
        // j counts only raised flags, so paths.get(j) follows flag order. With flags raised at 0,
        // 4 and 6, i=0 runs domin.sql with ";", i=4 runs tables.sql as j=1, and i=6 runs
        // inserts.sql as j=2.
        for (int i = 0; i < delims.size(); i++) {
            if (banderas.get(i) == 1) {
                // Sections recognised by these file names go to executeMultipleInserts, batched
                // with one commit per file. Exceptions, both stored procedure files, unique
                // constraints and triggers run statement by statement with autocommit through
                // ejecutaScript, which also strips "^".
                if (paths.get(j).endsWith("domin_tmp.sql") || paths.get(j).endsWith("generat_tmp.sql") ||
                        paths.get(j).endsWith("tables_tmp.sql") || paths.get(j).endsWith("views_tmp.sql") ||
                        paths.get(j).endsWith("inserts_tmp.sql") || paths.get(j).endsWith("pekas_tmp.sql") ||
                        paths.get(j).endsWith("fokas_tmp.sql") ||paths.get(j).endsWith("indices_tmp.sql")||paths.get(j).endsWith("descript_tmp.sql"))
                {
                    System.out.println("execute multiple: "+ paths.get(j).replace("_tmp.sql",".sql"));
                    executeMultipleInserts(paths.get(j).replace("_tmp.sql",".sql"), delims.get(i), con);
                    garbage.gc();
                }else{
                    System.out.println("execute: "+ paths.get(j).replace("_tmp.sql",".sql"));
                    ejecutaScript(paths.get(j).replace("_tmp.sql",".sql"), delims.get(i), con);
                    garbage.gc();
                }
                j++;
            } else {
                // An absent section is reported by its header regex.
                System.out.println("\nNo hay " + patrones.get(i) + "\n");
            }
        }

        TFin = System.currentTimeMillis();
        tiempo = TFin-TInicio;
        // Float division gives fractional minutes, e.g. 90000 ms prints 1.5.
        System.out.println("fin comando: " + tiempo/60000f );

        // paths.get(0) is a file inside the timestamped directory; deleteDir strips the file name
        // and removes that whole directory with all section files.
        String pathBase = paths.get(0);
        deleteDir(pathBase);
        con.closeConnection();

        date = new Date();
        hourFormat = new SimpleDateFormat("HH:mm:ss");
        System.out.println("Hora Fin: "+hourFormat.format(date));
    }

    /** MÉTODOS USADOS POR JAYBIRD PARA IMPORTAR LA BASE DE DATOS*/
    public static void ejecutaScript(String path, String delimitador, ConexionJDBC con) throws C2kServerException {
        // Reads the file as Cp1258, joins trimmed lines with single spaces, and executes the
        // collected text with autocommit once a line contains the delimiter anywhere. E.g. lines
        // "CREATE EXCEPTION E1" and "'no existe';" run as " CREATE EXCEPTION E1 'no existe';".
        // Text after the last delimiter line is never executed, and a delimiter inside a literal
        // also ends the statement.
        String sql = "";
        String subsql = "";
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "Cp1258"));
                BufferedReader br = new BufferedReader(reader);

                Statement stmt = con.getConn().createStatement();) {
            con.getConn().setAutoCommit(true);
            subsql = br.readLine();
            while (subsql != null) {
                if (!subsql.contains(delimitador)) {
                    subsql = subsql.trim();
                    sql += " " + subsql;
                } else {
                    subsql = subsql.trim();
                    sql += " " + subsql;
                    // In "^" sections this removes every caret in the statement, not only the
                    // terminator, so procedure bodies keep their inner semicolons and reach the
                    // server without the SET TERM terminator.
                    if (sql.contains("^")) {
                        sql = sql.replace("^", "");
                    }
                    stmt.execute(sql);
                    sql = "";
                }

                subsql = br.readLine();
            }
            System.out.print("______________________________________________________________ ");
        } catch (SQLException e) {
            TFin = System.currentTimeMillis();
            tiempo = TFin-TInicio;
            System.out.println("fin comando: " + tiempo/60000 );
            try {
                con.getConn().close();
                System.out.println("Se cerró la conexión: " + con.getConn().isClosed());
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarTraza(ComandoIsql.class, LoggerPrincipal.TipoLog.ERROR, "Error al ejecutar: " + sql, e);
                }
                throw new C2kServerException("ComandoIsql", "ejecutaScript", e, "Error al ejecutar:" + sql);
            } catch (SQLException ex) {
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarTraza(ComandoIsql.class, LoggerPrincipal.TipoLog.ERROR, "Error al cerrar la conexión con la BD: " + con.getBase(), ex);
                }
            }
        } catch (FileNotFoundException e) {
            throw new C2kServerException("ComandoIsql", "ejecutaScript", e, "No se encontró el archivo");
        } catch (IOException e) {
            throw new C2kServerException(42, "ComandoIsql", "ejecutaScript", e, "Ocurrió un error al intentar leer o escribir archivo " + path);
        } finally {
            // Elapsed time counts from TInicio, set once by ejecutarScriptJaybird, so it is the
            // total import time so far, not this file's.
            TFin = System.currentTimeMillis();
            tiempo = TFin-TInicio;
            System.out.println("fin comando: " + tiempo/60000f );
        }
    }

    /**
     * Collects statements as ejecutaScript does, but adds each to a batch with autocommit off,
     * sending every 1000 and the rest at the end, then commits once. E.g. 2500 statements go out
     * as 1000, 1000 and 500 under a single commit. Carets are not stripped here, and only ";"
     * sections are routed to it.
     */
    public static void executeMultipleInserts(String path, String delimitador, ConexionJDBC con) throws C2kServerException {
        String sql = "";
        String subsql = "";
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "Cp1258"));
                BufferedReader br = new BufferedReader(reader);
                Statement stmt = con.getConn().createStatement();) {
            List<Statement> lstatements = new ArrayList<Statement>();
            con.getConn().setAutoCommit(false);
            subsql = br.readLine();
            int flagDelimiter = 0;

            while (subsql != null) {
                if (!subsql.contains(delimitador)) {
                    subsql = subsql.trim();
                    sql += " " + subsql;
                } else {
                    subsql = subsql.trim();
                    sql += " " + subsql;
                    stmt.addBatch(sql);
                    flagDelimiter++;
                    sql = "";
                    if (flagDelimiter == 1000) {
                        stmt.executeBatch();
                        flagDelimiter = 0;
                    }
                }
                subsql = br.readLine();
            }

            // EXECUTE
            stmt.executeBatch();
            con.getConn().commit();
            System.out.print("______________________________________________________________ ");
        } catch (BatchUpdateException b) {
            System.err.println("SQLException: " + b.getMessage());
            System.err.println("SQLState:  " + b.getSQLState());
            System.err.println("Message:  " + b.getMessage());
            System.err.println("Vendor:  " + b.getErrorCode());
            System.err.print("Update counts:  ");
            // The update counts come from the driver and cover the statements it reports as
            // processed before the failure.
            int[] updateCounts = b.getUpdateCounts();
            for (int i = 0; i < updateCounts.length; i++) {
                System.err.print(updateCounts[i] + "   ");
            }
            try {
                con.getConn().rollback();
                con.getConn().close();
            } catch (SQLException ex) {
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarTraza(ComandoIsql.class, LoggerPrincipal.TipoLog.ERROR, "Error al revertir la transacción en la BD: " + con.getBase(), ex);
                }
            }
            throw new C2kServerException("ComandoIsql", "executeMultipleInserts", b, "Error al ejecutar lote de: " + path);
        } catch (SQLException e) {
            // Other SQL errors close the shared connection and report the text being gathered when
            // they occurred.
            TFin = System.currentTimeMillis();
            tiempo = TFin-TInicio;
            System.out.println("fin comando: " + tiempo/60000f );
            try {
                con.getConn().close();
                System.out.println("se cerró la conexion: " + con.getConn().isClosed());
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarTraza(ComandoIsql.class, LoggerPrincipal.TipoLog.ERROR, "Error al ejecutar: " + sql, e);
                }
                throw new C2kServerException("ComandoIsql", "executeMultipleInserts", e, "Error al ejecutar:" + sql);
            } catch (SQLException e1) {
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarTraza(ComandoIsql.class, LoggerPrincipal.TipoLog.ERROR, "Error al cerrar la conexion con la BD: " + con.getBase(), e1);
                }
            }
        } catch (FileNotFoundException e) {
            throw new C2kServerException("ComandoIsql", "executeMultipleInserts", e, "No se encontro el archivo");
        } catch (IOException e) {
            throw new C2kServerException(42, "ComandoIsql", "executeMultipleInserts", e, "Ocurrio un error al intentar leer o escribir archivo " + path);
        }finally {
            TFin = System.currentTimeMillis();
            tiempo = TFin-TInicio;
            System.out.println("fin comando: " + tiempo/60000f );
        }
    }	

    /**
     * Removes the directory holding the given file: the path is split on the separator, the last
     * part dropped and the rest rejoined. E.g. "/home/u/temporal/123/domin_tmp.sql" splits to "",
     * home, u, temporal, 123, domin_tmp.sql and rejoins as "/home/u/temporal/123".
     */
    private static void deleteDir(String path){
        String separador = System.getProperty("file.separator");
        String os = System.getProperty("os.name");
        String[] lst;
        // On Windows the separator is a backslash, which split reads as a regex escape, so it is
        // prefixed with another backslash.
        if(os.toLowerCase().contains("windows")){
            lst = path.split("\\"+separador);
        }else{
            lst = path.split(separador);
        }
        path = "";
        for (int i = 0; i < lst.length-1; i++) {
            path += lst[i] + separador;
        }
        //Le quito el ultimo separador que le agrege en el for
        path = path.substring(0, path.length()-1);
        new ManejoArchivos().eliminarDirectorio(path);
    }

    /**
     * Cuts a line at the first "--" outside single-quoted text. Each quote flips the in-string
     * state, so a doubled quote inside a literal flips twice and changes nothing; e.g. "VALUES
     * ('a--b'); -- note" becomes "VALUES ('a--b'); ".
     */
    private static String quitarComentarioLinea(String linea) {
        boolean enCadena = false;
        for (int i = 0; i < linea.length(); i++) {
            char c = linea.charAt(i);
            if (c == '\'') {
                enCadena = !enCadena;
            } else if (!enCadena && c == '-' && i + 1 < linea.length() && linea.charAt(i + 1) == '-') {
                return linea.substring(0, i);
            }
        }
        return linea;
    }

    // LIMPIA COMENTARIOS DEL SCRIPT
    public static void cleanComentScript(String rutaScript) throws C2kServerException {

        Matcher match;
        Matcher match2;
        Matcher match3;
        // matches() needs the whole line: patron is a line that is one block comment, patron2 a
        // line with a block comment among other text, patron3 any line holding "--". The "--" test
        // runs first, so a line with both kinds keeps its block comment.
        Pattern patron = Pattern.compile("\\/\\*.*\\*\\/");
        Pattern patron2 = Pattern.compile(".*\\/\\*.*\\*\\/.*");
        Pattern patron3 = Pattern.compile(".*--.*");


        File myNewFile = new File(rutaScript.replace("_tmp.sql", ".sql"));



        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(rutaScript), "Cp1258"));
            // Writes the cleaned copy beside the input, named by replacing "_tmp.sql" with ".sql",
            // with CRLF line ends.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rutaScript.replace("_tmp.sql", ".sql")), "Cp1258"));
            BufferedReader br = new BufferedReader(reader);
            BufferedWriter bw = new BufferedWriter(writer);
            String linea = br.readLine();
            String cadenaOut = null;

            while (linea != null) {
                match = patron.matcher(linea);
                match2 = patron2.matcher(linea);
                match3 = patron3.matcher(linea);

                if (match3.matches()) {
                    cadenaOut = quitarComentarioLinea(linea) + "\r\n";
                    bw.write(cadenaOut);
                } else if (match.matches()) {
                    // A line that is wholly a block comment, such as a section header or its
                    // asterisk frame, is dropped with no line break at all.
                    bw.write("");
                } else if (match2.matches()) {
                    match2.find();
                    cadenaOut = linea.replaceAll("\\/\\*[^/]*\\*\\/", "") + "\r\n";
                    bw.write(cadenaOut);
                } else if (linea.contains("SET TERM") || linea.contains("COMMIT WORK") || linea.contains("SET SQL DIALECT")){
                    // SET TERM, COMMIT WORK and SET SQL DIALECT lines become empty lines;
                    // statement ends are found by the delimiter, and ejecutaScript strips the
                    // caret itself.
                    linea = linea.replaceAll(".*SET TERM.*|.*COMMIT WORK.*|.*SET SQL DIALECT.*", "");
                    bw.write(String.valueOf(linea)+"\r\n");
                }else {
                    bw.write(linea + "\r\n");
                }
                linea = br.readLine();
            }
            // Closing the writer flushes it, so the .sql file is complete before
            // ejecutarScriptJaybird runs it.
            br.close();
            reader.close();

            bw.close();
            writer.close();
            
        } catch (FileNotFoundException e) {
            throw new C2kServerException("ComandoIsql", "cleanComentScript", e, "No se encontró el archivo");
        } catch (IOException e) {
            throw new C2kServerException(42, "ComandoIsql", "cleanComentScript", e, "Ocurrio un error al intentar leer o escribir archivo " + rutaScript);
        }
    }

    //METODO PARA BARRER EL SCRIPT Y ASÍ GENERAR LOS ARCHIVOS INDIVIDUALES PARA EJECUTAR SU INSERT
    private List<String> barrerScript(String rutaScript, List<Integer> banderas) throws C2kServerException {
        // Scans the script for section header lines, raises the flag of each section found and
        // returns one path per section in a new directory under the working directory, in the
        // order the headers first appear. It also fills patrones with the header regexes.
        List<String> paths = new ArrayList<String>();
        File f;
        String linea;
        Matcher match;

        // EN ESTA LISTA METEREMOS LOS PATRONES QUE SE VAN ENCONTRANDO A LO LARGO DEL SCRIPT( SOLO LOS QUE VIENEN SEPARADOS POR /***), ES LO QUE SALE EN EL SCRIPT ENTRE ASTERISCOS
        List<String> coincidencias = new ArrayList<String>();
        // GENERAMOS LAS RUTAS DE LOS ARCHIVOS DEL SCRIPT EN BASE A SUS PATRONES
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(rutaScript), "Cp1258"));
                BufferedReader br = new BufferedReader(reader);) {


            Pattern patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Domains(\\s)*\\*{3}\\/");

            // Each pattern's index is its section number, shared with banderas, delims and the
            // routing in ejecutarScriptJaybird.
            patrones.add(0, patron);
            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Generators(\\s)*\\*{3}\\/");
            patrones.add(1, patron);

            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Exceptions(\\s)*\\*{3}\\/");
            patrones.add(2, patron);

            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Stored Procedures(\\s)*\\*{3}\\/");
            patrones.add(3, patron);

            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Tables(\\s)*\\*{3}\\/");
            patrones.add(4, patron);

            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Views(\\s)*\\*{3}\\/");
            patrones.add(5, patron);

            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Inserts(\\s)*\\*{3}\\/");
            patrones.add(6, patron);

            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Unique Constraints(\\s)*\\*{3}\\/");
            patrones.add(7, patron);

            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Primary Keys(\\s)*\\*{3}\\/");
            patrones.add(8, patron);

            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Foreign Keys(\\s)*\\*{3}\\/");
            patrones.add(9, patron);
            
            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Indices(\\s)*\\*{3}\\/");
            patrones.add(10, patron);
            
            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Triggers(\\s)*\\*{3}\\/");
            patrones.add(11, patron);
            
            // Index 12 repeats the Stored Procedures regex: the scan below matches with index 3
            // and routes a second header to flag 12, while splitScript uses index 12 as the switch
            // pattern when that flag is next.
            patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Stored Procedures(\\s)*\\*{3}\\/");
            patrones.add(12, patron);
            
             patron = Pattern.compile("\\/\\*{3}(\\s)*[^\\*]Descriptions(\\s)*\\*{3}\\/");
            patrones.add(13, patron);
            
            // Sentinel for index 14, raised from the start; it matches only a line reading exactly
            // NULLNULLNULL, so the last section runs to the end of the script.
            patron = Pattern.compile("NULLNULLNULL");
            patrones.add(14, patron);
            
            
            
            
            String separador = File.separator;
            // Unique folder per run: working directory, "temporal" and the current time in
            // milliseconds, e.g. <user.dir>/temporal/123/.
            String dirUnico = System.getProperty("user.dir") + separador + "temporal"+ separador + System.currentTimeMillis() + separador;

            f = new File(dirUnico);
            f.mkdirs();

            /*************GENERAMOS UNA LISTA CON LAS LINEAS DECOMENTARIO***************************/

            linea = br.readLine();
            patron = Pattern.compile("\\/\\*{3}[^\\*]*\\*{3}\\/");
            while (linea != null) {
                match = patron.matcher(linea);
                if (match.matches()) {
                    coincidencias.add(linea);
                }
                linea = br.readLine();
            }

            //Iteramos las linea para crear los archivos correspondientes
            for (int i = 0; i < coincidencias.size(); i++) {

                // Each header line is tested against every section regex. A raised flag blocks a
                // second path for the same section, so repeated headers add nothing, except a
                // second Stored Procedures header, which gets storeproc2 and flag 12.
                match = patrones.get(0).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(0) == 0) {
                    paths.add(new String(dirUnico + "domin_tmp.sql"));
                    banderas.set(0, 1);
                }

                match = patrones.get(1).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(1) == 0) {
                    paths.add(new String(dirUnico + "generat_tmp.sql"));
                    banderas.set(1, 1);
                }

                match = patrones.get(2).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(2) == 0) {
                    paths.add(new String(dirUnico + "except_tmp.sql"));
                    banderas.set(2, 1);
                }

                match = patrones.get(3).matcher(coincidencias.get(i));
                if (match.matches()) {
                    if (banderas.get(3) == 0) {
                        paths.add(new String(dirUnico + "storeproc_tmp.sql"));
                        banderas.set(3, 1);
                    }else if(banderas.get(12) == 0){           
                        paths.add(new String(dirUnico + "storeproc2_tmp.sql"));
                        banderas.set(12, 1);
                    }
                }

                match = patrones.get(4).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(4) == 0) {
                    paths.add(new String(dirUnico + "tables_tmp.sql"));
                    banderas.set(4, 1);
                }

                match = patrones.get(5).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(5) == 0) {
                    paths.add(new String(dirUnico + "views_tmp.sql"));
                    banderas.set(5, 1);
                }

                match = patrones.get(6).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(6) == 0) {
                    paths.add(new String(dirUnico + "inserts_tmp.sql"));
                    banderas.set(6, 1);
                }

                match = patrones.get(7).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(7) == 0) {
                    paths.add(new String(dirUnico + "unikConst_tmp.sql"));
                    banderas.set(7, 1);
                }

                match = patrones.get(8).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(8) == 0) {
                    paths.add(new String(dirUnico + "pekas_tmp.sql"));
                    banderas.set(8, 1);
                }

                match = patrones.get(9).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(9) == 0) {
                    paths.add(new String(dirUnico + "fokas_tmp.sql"));
                    banderas.set(9, 1);
                }
                
                match = patrones.get(10).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(10) == 0) {
                    paths.add(new String(dirUnico + "indices_tmp.sql"));
                    banderas.set(10, 1);
                }
                
                match = patrones.get(11).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(11) == 0) {
                    paths.add(new String(dirUnico + "triggers_tmp.sql"));
                    banderas.set(11, 1);
                }
                match = patrones.get(13).matcher(coincidencias.get(i));
                if (match.matches() && banderas.get(13) == 0) {
                    paths.add(new String(dirUnico + "descript_tmp.sql"));
                    banderas.set(13, 1);
                }
            }

        } catch (FileNotFoundException e) {
            throw new C2kServerException("ComandoIsql", "barrerScript", e, "No se encontró el archivo");
        } catch (IOException e) {
            throw new C2kServerException(42, "ComandoIsql", "barrerScript", e, "Ocurrió un error al intentar leer o escribir archivo " + rutaScript);
        }

        return paths;
    }

    // INSERCIONADOR EN LOS DIFERENTES ARCHIVOS TEMP
    public static void splitScript(String rutaScript
            , List<String> paths, List<Integer> banderas
    ) throws C2kServerException {
        // Copies the script line by line into the section files: paths.get(0) gets everything up
        // to the header of the next raised section, output then moves to paths.get(1), and so on,
        // with section order from scanning banderas upward.
        Pattern patron = null;

        // Iteramos las rutas y vemos si está encendida la bandera para escribir ahi
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(rutaScript), "Cp1258"));
                BufferedReader br = new BufferedReader(reader);) {
            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(paths.get(0)), "Cp1258"));
            BufferedWriter bw = new BufferedWriter(writer);
            String linea = br.readLine();
            Matcher match;
            int i = 1;
            int indice = 0;
            int patr = 0;
            
            System.out.println(banderas );
            boolean band = true;
            // First pass: the lowest raised flag becomes indice, the current section, and the next
            // raised flag becomes patr, whose header regex marks where that section ends.
            for(int u = 0; u < banderas.size(); u++){
               
                if (banderas.get(u) == 1 && band){
                    band = false;
                    indice = u;
                }else if (banderas.get(u) == 1){
                    patr = u;
                    break;
                }   
            }
            System.out.println("indice: "+indice);
            System.out.println("patron: "+patr);
            int u = indice+1;
            patron = patrones.get(patr);


            System.out.println("Escribo en: " + paths.get(0));

            while (linea != null) {
                // The line is written before the header test, so each section's header line ends
                // up as the last line of the previous file; cleanComentScript later drops it.
                bw.write(String.valueOf(linea) + "\r\n");
                match = patron.matcher(linea);

                if (match.matches()) {
                    System.out.println("Encontré patrón: " + patron.pattern());
                    bw.flush();
                    bw.close();
                    writer.close();
                    System.out.println("Cambió archivo salida: " + paths.get(i));
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(paths.get(i)), "Cp1258"));
                    bw = new BufferedWriter(writer);

                    band = true;
                    // Continues the flag scan from u. With flags at 0, 4, 6 and 14, the Tables
                    // header yields indice 4 and patr 6, the Inserts header indice 6 and patr 14,
                    // and the sentinel keeps the rest in the inserts file. The raised sentinel
                    // ends the scan before u passes the end of the list.
                    for(int v = 0; v < banderas.size(); v++){

                        if (banderas.get(u) == 1 && band){
                            band = false;
                            indice = u;
                        }else if (banderas.get(u) == 1){
                            patr = u;
                            break;
                        }
                        u++;
                    }
                    System.out.println("indice: "+indice);
                    System.out.println("patron: "+patr);
                    u = indice+1;
                    patron = patrones.get(patr);
                    i++;
                }
                linea = br.readLine();
            }
            bw.close();
            writer.close();

        } catch (FileNotFoundException e) {
            throw new C2kServerException("ComandoIsql", "splitScript", e, "No se encontrÃ³ el archivo");
        } catch (IOException e) {
            throw new C2kServerException(42, "ComandoIsql", "splitScript", e, "Ocurrio un error al intentar leer o escribir archivo " + rutaScript);
        } finally {
            (new ManejoArchivos()).eliminarArchivoAbsoluta(System.getProperty("user.dir") + System.getProperty("file.separator") + rutaScript);
        }

    }

    //Metodo para agregar un comentario antes del primer insert y así poder separar los inserts despues
    public static String agregaComentarioInsert(String rutaScript) throws C2kServerException {
        // Output name: a trailing ".sql" in any case is dropped and "_tmp.sql" appended, e.g.
        // "base.SQL" gives "base_tmp.sql"; a name without that ending just gains "_tmp.sql".
        String rutaOut = rutaScript.replaceAll("(?i)\\.sql$", "") + "_tmp.sql";

        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(rutaScript), "Cp1258"));
                Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rutaOut), "Cp1258"));
                BufferedReader br = new BufferedReader(reader);
                BufferedWriter bw = new BufferedWriter(writer);) {
            String linea = br.readLine();
            int coincidencias = 0;

            while (linea != null) {
                // Only the first line containing "INSERT INTO" (case-sensitive) gets the
                // three-line Inserts header before it. coincidencias works as a once-only flag,
                // and a script with no such line is copied unchanged.
                if (coincidencias == 0 && linea.contains("INSERT INTO")) {
                    System.out.println("Encontré Insert: " + linea);
                    bw.write("/******************************************************************************/\r\n");
                    // This middle line fits the Inserts regex in barrerScript, while the two frame
                    // lines of asterisks are not taken as headers.
                    bw.write("/***                                Inserts                                 ***/\r\n");
                    bw.write("/******************************************************************************/\r\n");
                    bw.write(String.valueOf(linea) + "\r\n");
                    coincidencias++;
                } else {
                    bw.write(String.valueOf(linea) + "\r\n");
                }
                linea = br.readLine();
            }
            bw.flush();

        } catch (FileNotFoundException e) {
            throw new C2kServerException("ComandoIsql", "agregaComentarioInsert", e, "No se encontró el archivo");
        } catch (IOException e) {
            throw new C2kServerException(42, "ComandoIsql", "agregaComentarioInsert", e, "Ocurrió un error al intentar leer o escribir archivo " + rutaScript);
        }

        return rutaOut;
    }

}
