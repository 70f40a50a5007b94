package com.c2k.creacionBD;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.ConexionJDBC;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CrearBDException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosBaseDatos.Campo;
import com.c2k.objetosBaseDatos.ControladorCambios;
import com.c2k.objetosBaseDatos.Tabla;
import com.c2k.servidor.ESSocket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaObjetos {
    /**
     * Connection settings used by ejecutaScriptCrear to open its own JDBC connection;
     * actualizarBase overwrites it with the temporary database's settings.
     */
    DatosConexionDB datosConexion;
    /**
     * Reader that decodes the script bytes as ISO8859_1; br wraps it, and both are replaced each
     * time abrirArchivo runs.
     */
    InputStreamReader fr = null;
    /**
     * Query helper for the database being updated; it is only assigned in actualizarBase, so
     * actualizarCharset, insertarTactualizacion and actualizarGeneradores need that assignment
     * first.
     */
    Consultas consultasmiConexion;
    /**
     * Single forward cursor over the script shared by every reading method; the only way back to
     * the start is posicionarArchivo, which reopens the file.
     */
    BufferedReader br;
    /**
     * Path of the open script, kept so posicionarArchivo can reopen it and error messages can name
     * it.
     */
    String nombreArchivo;
    /**
     * Insert statements grouped by target table name as built by prepararInsert;
     * insertarTactualizacion and the data copy in actualizarBase read it.
     */
    Map<String, List<String>> inserts;
    /**
     * Statement groups that run before any data is loaded, each array being one block of script
     * text split by its terminator.
     */
    List<String[]> listacrear;
    List<String[]> listatablas;
    /**
     * Statement groups read after the insert section (alter, trigger and SET TERM blocks),
     * executed after the data.
     */
    List<String[]> listacambios;
    String[] crear;
    /**
     * Statements read by analizarScriptAct up to the triggers header, which become the first group
     * of listacambios.
     */
    String[] alter;
    String[] descripciones;
    /**
     * Pieces of the section after the triggers header; actualizarGeneradores scans them for BEFORE
     * INSERT triggers that call GEN_ID.
     */
    String[] trigers;

    /**
     * Leaves datosConexion null; actualizarBase sets it itself, while ejecutaScriptCrear needs the
     * constructor that takes connection data.
     */
    public MetaObjetos() {
    }

    public MetaObjetos(DatosConexionDB datosConexion) {
        this.datosConexion = datosConexion;
    }

    /**
     * Opens the script and wraps it in br, which resets the read position to the file start.
     * File.length() returns 0 both for an empty file and for a path that does not exist, so both
     * fail here with code 420 before any stream is opened; the FileNotFoundException branch covers
     * a path with a length that still cannot be opened as a file.
     */
    public void abrirArchivo(String archivo) throws C2kServerException {
        try {
            nombreArchivo = archivo;
            File file = new File(archivo);
            if (file.length() <= 0) {
                throw new C2kServerException(420, " MetaDatos",
                        "abrirArchivo", null, "Error al recibir archivo " + nombreArchivo);
            }

            // ISO8859_1 maps every byte to one character, so decoding cannot fail on the file's
            // content; only an unsupported charset name would raise the exception below.
            fr = new InputStreamReader(new FileInputStream(nombreArchivo), "ISO8859_1");
        } catch (FileNotFoundException e) {
            throw new C2kServerException(420, " MetaDatos", "abrirArchivo", e, "No se encontro el archivo " + nombreArchivo);
        } catch (UnsupportedEncodingException e) {
            throw new C2kServerException(83, " MetaDatos", "abrirArchivo", e, "Error por codificacion del archivo " + nombreArchivo);
        }

        br = new BufferedReader(fr);
    }

    /**
     * The null checks let this run when abrirArchivo never succeeded; actualizarBase calls it in
     * finally even after analizarScriptAct has already closed both readers.
     */
    public void cerrarArchivo() throws C2kServerException {
        try {
            if (br != null) {
                br.close();
            }
            if (fr != null) {
                fr.close();
            }
        } catch (IOException e) {
            throw new C2kServerException(420, " MetaDatos", "abrirArchivo", e, "No se encontro el archivo " + nombreArchivo);
        }
    }

    /**
     * Builds a database from the script in three passes: creation statements up to the first
     * insert or the primary keys header, the insert block up to that header, then every SET TERM
     * block after it. All of them then run on one JDBC connection with auto-commit off, so one
     * failing statement rolls back the whole script. insertarRegistros set to false skips only the
     * inserts. Returns true on success; failures surface as exceptions.
     */
    public boolean ejecutaScriptCrear(boolean insertarRegistros) throws C2kServerException {
        String s = "";
        StringBuffer sb = new StringBuffer();
        StringBuffer sbinserts = new StringBuffer();
        StringBuffer osb = new StringBuffer();
        boolean ban = false;
        boolean banterm = false;
        String setterm = "set term";
        // Found anywhere in a lowercased line, so 'SET TERM ^ ;' matches; the new terminator is
        // still read at a fixed offset, which assumes the phrase starts the line and is followed
        // by one space.
        Pattern patterm = Pattern.compile(setterm);
        String nvotermino = ";";
        String patronfin = "^insert into";
        Pattern patins = Pattern.compile(patronfin);
        String patronpk = "^/\\**\\s*primary keys\\s*\\**/$";
        Pattern patpk = Pattern.compile(patronpk);
        listacrear = new ArrayList<>();
        listacambios = new ArrayList<>();
        String[] querytablas = null, insert = null;
        try {


            /*Comienza lectura de sentencias de creación de tablas*/
            /**Se atiende en especial la sentencia set term**/
            lectura:
            while ((s = br.readLine()) != null) {
                // Blank lines are dropped before any pattern test, so they never reach a statement
                // buffer.
                if (s.length() <= 0) {
                    continue;
                }
                Matcher matins = patins.matcher(s.toLowerCase());
                Matcher matpk = patpk.matcher(s.toLowerCase());
                // The first line starting with 'insert into' ends the creation section: it opens
                // the insert block, and ban records that more inserts follow.
                if (matins.find()) {
                    sbinserts.append(s + "\n");
                    ban = true;
                    if (sb.length() > 0) {
                        querytablas = sb.toString().split(";");
                        listacrear.add(querytablas);
                        break;
                    }
                    break;
                }
                // Reaching the primary keys header without any insert leaves ban false, so the
                // insert pass below is skipped and reading resumes right after the header.
                if (matpk.find()) {
                    if (sb.length() > 0) {
                        querytablas = sb.toString().split(";");
                        listacrear.add(querytablas);
                        break;
                    }
                    break;
                }
                if (!banterm) {
                    Matcher matterm = patterm.matcher(s.toLowerCase());
                    // On the first SET TERM, text gathered so far is flushed with the current
                    // terminator, still ';' at this point. For 'SET TERM ^ ;', pos is 8 and the
                    // character at index 9 is '^', which leerSentenciasSimples then uses to split
                    // the following block into listacrear.
                    if (matterm.find()) {
                        if (sb.length() > 0) {
                            String[] query = sb.toString().split(nvotermino);
                            listacrear.add(query);
                        }
                        int pos = setterm.length();
                        nvotermino = s.substring(pos + 1, pos + 2);
                        banterm = true;
                        // leerSentenciasSimples stops at the next SET TERM line; with banterm set,
                        // all later lines go to osb and are split on ';' once an insert or the
                        // primary keys header is reached.
                        nvotermino = leerSentenciasSimples(nvotermino, listacrear);
                    } else {
                        sb.append(s + "\n");
                    }
                } else {
                    // This line is the first one after the SET TERM block, so it is appended
                    // before the inner loop reads on.
                    osb.append(s + "\n");
                    while ((s = br.readLine()) != null) {
                        if (s.length() <= 0) {
                            continue;
                        }
                        matins = patins.matcher(s.toLowerCase());
                        matpk = patpk.matcher(s.toLowerCase());
                        if (matins.find()) {
                            sbinserts.append(s + "\n");
                            ban = true;
                            if (osb.length() > 0) {
                                String[] query = osb.toString().split(";");
                                listacrear.add(query);
                                // The labelled break leaves both loops at once, so the outer loop
                                // does not read past the insert line.
                                break lectura;
                            }
                            break lectura;
                        }
                        if (matpk.find()) {
                            if (osb.length() > 0) {
                                String[] query = osb.toString().split(";");
                                listacrear.add(query);
                                break lectura;
                            }
                            break lectura;
                        }
                        osb.append(s + "\n");
                    }
                }
            }


            /**Se leen los inserts restantes hasta la sección de llaves primarias**/
            if (ban) {
                // Continues the insert block up to the primary keys header; the header line is
                // consumed, so the next read starts in the statements after it.
                while ((s = br.readLine()) != null) {
                    if (s.length() <= 0) {
                        continue;
                    }
                    Matcher mat = patpk.matcher(s.toLowerCase());
                    if (!mat.matches()) {
                        sbinserts.append(s + "\n");
                    } else {
                        break;
                    }
                }
            }
            ban = false;
            // One insert per piece; with no inserts this yields a single empty piece, which the
            // blank check below skips.
            insert = sbinserts.toString().split(";");
            // Reads the blocks after the primary keys header, alternating terminators until a read
            // returns the terminator it was given. Trace: read(';') stops at 'SET TERM ^ ;' and
            // returns '^'; read('^') splits the trigger bodies on '^', stops at 'SET TERM ; ^' and
            // returns ';'; read(';') hits end of file and returns its default ';', equal to
            // termant, so the loop ends.
            String term = leerSentenciasSimples(";", listacambios);
            String termant = ";";
            while (!term.equals(termant)) {
                termant = term;
                term = leerSentenciasSimples(termant, listacambios);
            }
            // The script is fully read here and the readers are closed before any database work,
            // so reading again needs abrirArchivo.
            br.close();
            fr.close();
        } catch (IOException e) {
            throw new C2kServerException(81, " MetaDatos", "ejecutaScriptCrear", e, "Error al leer el script");
        }
        ConexionJDBC conexiondb = new ConexionJDBC(datosConexion);
        conexiondb.setConnection();
        Connection c = conexiondb.getConn();
        String cons = "";

        try {
            // With auto-commit off every statement below belongs to one transaction, committed
            // only at the end.
            c.setAutoCommit(false);

            int i = 0;
            String patron = "/\\*.*\\*/\\s*$";
            Pattern pat = Pattern.compile(patron);
            Statement st = c.createStatement();
            // Creation statements run first, then inserts, then the changes, so inserts find their
            // tables and the changes run against loaded rows.
            for (String[] inst : listacrear) {
                for (i = 0; i < inst.length; i++) {
                    // cons holds the piece being tried so the error thrown below can name it.
                    cons = inst[i];
                    // Script directives are not sent: COMMIT WORK would end the single transaction
                    // early, and SET SQL DIALECT and SET TERM are script-tool commands rather than
                    // SQL.
                    if (!inst[i].trim().equals("") && !inst[i].trim().toUpperCase().equals("COMMIT WORK") && !inst[i].trim().toUpperCase().contains("SET SQL DIALECT") && !inst[i].trim().toUpperCase().contains("SET TERM")) {
                        if (!pat.matcher(inst[i].trim()).find()) {
                            st.execute(inst[i]);
                        }
                    }
                }
            }
            if (insertarRegistros) {
                if (insert != null) {
                    for (i = 0; i < insert.length; i++) {
                        if (!insert[i].trim().equals("") && !pat.matcher(insert[i]).find() && !insert[i].trim().toUpperCase().equals("COMMIT WORK")) {
                            cons = insert[i];
                            st.execute(insert[i]);
                        }
                    }
                }
            }
            // Each piece is passed whole to the driver, so trigger and procedure bodies split on
            // their own terminator keep their inner semicolons.
            for (String[] inst : listacambios) {
                for (i = 0; i < inst.length; i++) {
                    if (!inst[i].trim().equals("") && !inst[i].trim().toUpperCase().equals("COMMIT WORK") && !inst[i].trim().toUpperCase().contains("SET TERM") && !pat.matcher(inst[i]).find()) {
                        cons = inst[i];
                        st.execute(inst[i]);
                    }
                }
            }
            c.commit();
        } catch (SQLException ex) {
            try {
                // A failing statement discards everything executed so far; a failed rollback is
                // only logged, and the original SQL error is still the one thrown.
                c.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarTraza(MetaObjetos.class, LoggerPrincipal.TipoLog.ERROR,
                            "No se pudieron deshacer los cambios en " + conexiondb.getBase() + " MetaObjetos.ejecutaScriptCrear de >" + conexiondb.getBase(), e);
                }
            }
            conexiondb.closeConnection();
            throw new ExceptionDB(120, " MetaDatos",
                    "ejecutaScriptCrear", " Error al ejecutar consulta " + cons, ex);
        }
        conexiondb.closeConnection();
        return true;
    }

    /**
     * Splits an update script into listacrear (statements before and within the tables section),
     * inserts (per-table insert lists) and listacambios (alter and trigger sections plus later SET
     * TERM blocks) without touching the database. It reads br in one forward pass, so it must
     * follow abrirArchivo, and it leaves both readers closed. Returns true when the pass
     * completes.
     */
    public boolean analizarScriptAct() throws C2kServerException, IOException {
        // Start time, logged together with the end time when Constantes.BITACORA is on.
        String inicio = new Date().toString();
        Map<String, List<String>> insertTmp = new HashMap<>();
        StringBuffer sb = new StringBuffer();
        StringBuffer sbinserts = new StringBuffer();
        StringBuffer osb = new StringBuffer();
        int ban = 0;
        int banterm = 0;
        String line = null;
        String setterm = "set term";
        String nvotermino = ";";
        String patronfin = "^insert into";
        Pattern patterm = Pattern.compile(setterm);
        Pattern patins = Pattern.compile(patronfin);
        Pattern pattablas, patpk;

        listacrear = new ArrayList<String[]>();
        /*Comienza lectura de sentencias de creacion de tablas*/
        /**Se atiende en especial la sentencia set term**/
        pattablas = Pattern.compile("^/\\**\\s*tables\\s*\\**/$");
        patpk = Pattern.compile("^/\\**\\s*primary keys\\s*\\**/$");
        lectura:
        while ((line = br.readLine()) != null) {
            if (line.length() <= 0) {
                continue;
            }
            Matcher mattablas = pattablas.matcher(line.toLowerCase());
            // Lines before the tables header get the same SET TERM handling as in
            // ejecutaScriptCrear, with banterm as 0 or 1 instead of a boolean.
            if (!mattablas.matches()) {
                if (banterm == 0) {
                    Matcher matterm = patterm.matcher(line.toLowerCase());
                    if (matterm.find()) {
                        if (sb.length() > 0) {
                            String[] query = sb.toString().split(nvotermino);
                            listacrear.add(query);
                        }
                        int pos = setterm.length();
                        nvotermino = line.substring(pos + 1, pos + 2);
                        banterm = 1;
                        nvotermino = leerSentenciasSimples(nvotermino, listacrear);
                    } else {
                        sb.append(line + "\n");
                    }
                } else {
                    osb.append(line + "\n");
                    while ((line = br.readLine()) != null) {
                        if (line.length() <= 0) {
                            continue;
                        }
                        mattablas = pattablas.matcher(line.toLowerCase());
                        if (mattablas.matches()) {
                            if (osb.length() > 0) {
                                String[] query = osb.toString().split(";");
                                listacrear.add(query);
                                System.out.println(listacrear.size());
                                break lectura;
                            }
                            break lectura;
                        }
                        osb.append(line + "\n");
                    }
                }
            } else {
                // Tables header reached before any SET TERM: the preamble is flushed split on ';'
                // and the header line itself is dropped.
                if (sb.length() > 0) {
                    String[] query = sb.toString().split(";");
                    listacrear.add(query);
                }
                break;
            }
        }

        /**Se leen las sentencias de tablas hasta el primer insert o las llaves primarias**/
        Matcher matpk;
        sb = new StringBuffer();
        String[] querytablas = null;
        // Table section: lines, blank ones included, gather until the first insert line or the
        // primary keys header and join listacrear as one ';'-split group.
        while ((line = br.readLine()) != null) {
            Matcher matins = patins.matcher(line.toLowerCase());
            matpk = patpk.matcher(line.toLowerCase());
            if (matins.find()) {
                System.out.println("firstInsert ::: " + line);
                sbinserts.append(line + "\n");
                ban = 1;
                if (sb.length() > 0) {
                    querytablas = sb.toString().split(";");
                    listacrear.add(querytablas);
                    break;
                }
                break;
            }
            if (matpk.matches()) {
                if (sb.length() > 0) {
                    querytablas = sb.toString().split(";");
                    listacrear.add(querytablas);
                    break;
                }
                break;
            }
            sb.append(line + "\n");
        }
        String[] inst = null;
        inserts = new HashMap<>();
        int contadorInserts = 0;
        if (ban == 1) {
            while ((line = br.readLine()) != null) {
                Matcher mat = patpk.matcher(line.toLowerCase());
                if (!mat.matches()) {
                    // Inserts go to prepararInsert in batches rather than as one string.
                    // contadorInserts counts lines, not statements: after 50001 lines have been
                    // appended, the next line ending in ';' is appended too and closes the batch,
                    // so a batch holds at least 50002 lines and never cuts a multi-line statement.
                    if (contadorInserts <= 50000 || !line.trim().endsWith(";")) {
                        sbinserts.append(line + "\n");
                        contadorInserts++;
                    } else {
                        // The batch is only closed on a line that ends a statement, so a
                        // statement spanning several lines stays within one batch.
                        sbinserts.append(line + "\n");
                        contadorInserts++;
                        inst = sbinserts.toString().split(";");
                        // Each batch is grouped by table; a table whose inserts straddle two
                        // batches gets both parts appended to the same list in inserts.
                        insertTmp = prepararInsert(inst);
                        for (Map.Entry<String, List<String>> entry : insertTmp.entrySet()) {
                            String nombreTabla = entry.getKey();
                            List<String> lst = new ArrayList<>();
                            if (inserts.containsKey(nombreTabla)) {
                                lst = inserts.get(nombreTabla);
                                lst.addAll(entry.getValue());
                                inserts.put(nombreTabla, lst);
                                System.out.println("Key tabla nuevos inserts a\u00f1adidos = " + nombreTabla);
                            } else {
                                inserts.put(nombreTabla, entry.getValue());
                                System.out.println("Key tabla nueva = " + nombreTabla);
                            }
                        }
                        // Buffer and counter restart for the next batch; clearing insertTmp
                        // empties only the map, not the lists already moved into inserts.
                        sbinserts.delete(0, sbinserts.length());
                        sbinserts = new StringBuffer();
                        contadorInserts = 0;
                        insertTmp.clear();
                    }
                } else {
                    break;
                }
            }

            // The last partial batch, the lines after the final flush up to the primary keys
            // header, goes through the same grouping and merge.
            inst = sbinserts.toString().split(";");
            insertTmp.clear();
            insertTmp = prepararInsert(inst);
            for (Map.Entry<String, List<String>> entrada : insertTmp.entrySet()) {
                if (inserts.containsKey(entrada.getKey())) {
                    List<String> lst = new ArrayList<>();
                    System.out.println("size inicio: " + lst.size());
                    lst = inserts.get(entrada.getKey());
                    System.out.println("size anterior: " + lst.size());
                    lst.addAll(entrada.getValue());
                    System.out.println("size ahora: " + lst.size());
                    inserts.put(entrada.getKey(), lst);
                    System.out.println("Key tabla ultimos inserts a\u00f1adidos = " + entrada.getKey());
                } else {
                    inserts.put(entrada.getKey(), entrada.getValue());
                    System.out.println("Key tabla nueva = " + entrada.getKey());
                }
            }
        }


        insertTmp.clear();
        for (Map.Entry<String, List<String>> entrada : inserts.entrySet()) {
            System.out.println("Key = " + entrada.getKey() + ", Tot Inserts = " + entrada.getValue().size());
        }


        /**Se lee la sentencia para establecer alter tablas**/
        ban = 0;
        // alter receives the section after the primary keys header, ending at the triggers header
        // or at a second SET TERM line if that comes first.
        patronfin = "^/\\**\\s*triggers\\s*\\**/$";
        alter = leerSentenciasAct(patronfin);
        /**Se lee la sentencia para establecer triggers*/
        patronfin = "^/\\**\\s*Stored Procedures\\s*\\**/$";
        trigers = leerSentenciasAct(patronfin);
        // alter and trigers become the first two groups of listacambios, followed by whatever SET
        // TERM blocks the loop below reads until the terminator stops changing.
        listacambios = new ArrayList<String[]>();
        listacambios.add(alter);
        listacambios.add(trigers);
        String term = leerSentenciasSimples(";", listacambios);
        String termant = ";";
        while (!term.equals(termant)) {
            termant = term;
            term = leerSentenciasSimples(termant, listacambios);
        }
        // The pass ends with the readers closed; cerrarArchivo in actualizarBase still runs
        // afterwards.
        br.close();
        fr.close();
        if (Constantes.BITACORA) {
            LoggerPrincipal.registrarInfo(MetaObjetos.class, LoggerPrincipal.TipoLog.INFO,
                    "analizar script: inicio" + inicio + " fin" + new Date().toString());
        }
        return true;
    }

    /**
     * Another way to split a script: it follows analizarScriptAct up to the tables header, then
     * skips to the views header and uses the text from that header to the indices header as the
     * block passed to prepararInsert. Following sections are read with leerSentenciasAct: the
     * first is discarded, the next goes to trigers and the one after becomes masproc. listacambios
     * gets alter, trigers and masproc, then the later SET TERM blocks.
     */
    public boolean analizarScriptAct2() throws C2kServerException, IOException {
        String inicio = new Date().toString();
        String s = null;
        StringBuffer sb = new StringBuffer();
        StringBuffer sbinserts = new StringBuffer();
        StringBuffer osb = new StringBuffer();
        boolean ban = false;
        boolean banterm = false;
        String setterm = "set term";
        Pattern patterm = Pattern.compile(setterm);
        String nvotermino = ";";
        String patronfin = "^insert into";
        Pattern patindices = null, pattablas = null;
        listacrear = new ArrayList<>();
        /*Comienza lectura de sentencias de creación de tablas*/
        /**Se atiende en especial la sentencia set term**/
        pattablas = Pattern.compile("^/\\**\\s*tables\\s*\\**/$");
        lectura:
        while ((s = br.readLine()) != null) {
            if (s.length() <= 0) {
                continue;
            }
            Matcher mattablas = pattablas.matcher(s.toLowerCase());
            if (!mattablas.matches()) {
                if (!banterm) {
                    Matcher matterm = patterm.matcher(s.toLowerCase());
                    if (matterm.find()) {
                        if (sb.length() > 0) {
                            String[] query2 = sb.toString().split(nvotermino);
                            listacrear.add(query2);
                        }
                        int pos = setterm.length();
                        nvotermino = s.substring(pos + 1, pos + 2);
                        banterm = true;
                        nvotermino = leerSentenciasSimples(nvotermino, listacrear);
                    } else {
                        sb.append(s + "\n");
                    }
                } else {
                    osb.append(s + "\n");
                    while ((s = br.readLine()) != null) {
                        if (s.length() <= 0) {
                            continue;
                        }
                        mattablas = pattablas.matcher(s.toLowerCase());
                        if (mattablas.matches()) {
                            if (osb.length() > 0) {
                                String[] query = osb.toString().split(";");
                                listacrear.add(query);
                                break lectura;
                            }
                            break lectura;
                        }
                        osb.append(s + "\n");
                    }
                }
            } else {
                if (sb.length() > 0) {
                    String[] query = sb.toString().split(";");
                    listacrear.add(query);
                }
                break;
            }
        }
        /**Se leen las sentencias hasta la sección de vistas**/
        Matcher matvis, mat;
        sb = new StringBuffer();
        String[] querytablas = null;
        patronfin = "^/\\**\\s*Stored Procedures\\s*\\**/$";
        Pattern patvistas = Pattern.compile("^/\\**\\s*views\\s*\\**/$");
        patindices = Pattern.compile("^/\\**\\s*indices\\s*\\**/$");
        ArrayList<String[]> listaVistas = new ArrayList<>();
        // Lines between the tables section and the views header are split on ';' into listaVistas;
        // the views header line itself starts sbinserts.
        while ((s = br.readLine()) != null) {
            matvis = patvistas.matcher(s.toLowerCase());
            if (!matvis.find()) {
                sb.append(s + "\n");
            } else {
                sbinserts.append(s + "\n");
                ban = true;
                if (sb.length() > 0) {
                    querytablas = sb.toString().split(";");
                    listaVistas.add(querytablas);
                }
                break;
            }
        }
        // The block runs from the views header to the indices header, which is consumed and not
        // kept.
        if (ban) {
            while ((s = br.readLine()) != null) {
                mat = patindices.matcher(s.toLowerCase());
                if (!mat.matches()) {
                    sbinserts.append(s + "\n");
                } else {
                    break;
                }
            }
        }
        String[] inst = null;
        ban = false;
        inst = sbinserts.toString().split(";");
        // prepararInsert groups this block by the table named after 'insert into'; pieces before
        // any such phrase are keyed by the empty name.
        inserts = prepararInsert(inst);

        /**Se omiten las sentencias hasta la sección de triggers**/
        patronfin = "^/\\**\\s*triggers\\s*\\**/$";
        leerSentenciasAct(patronfin);
        /**Se lee la sentencia para establecer triggers*/
        patronfin = "^/\\**\\s*Stored Procedures\\s*\\**/$";
        trigers = leerSentenciasAct(patronfin);
        /**Se leen los procedimientos almacenados hasta las descripciones*/
        patronfin = "^/\\**\\s*descriptions\\s*\\**/$";
        String[] masproc = leerSentenciasAct(patronfin);
        listacambios = new ArrayList<String[]>();
        listacambios.add(alter);
        listacambios.add(trigers);
        listacambios.add(masproc);
        String term = leerSentenciasSimples(";", listacambios);
        String termant = ";";
        while (!term.equals(termant)) {
            termant = term;
            term = leerSentenciasSimples(termant, listacambios);
        }
        for (int i = 0; i < masproc.length; i++) {
            System.out.println("proc " + masproc[i]);
        }
        System.out.println("tot proc" + masproc.length);
        br.close();
        fr.close();
        if (Constantes.BITACORA) {
            LoggerPrincipal.registrarInfo(MetaObjetos.class, LoggerPrincipal.TipoLog.INFO,
                    "analizar script: inicio" + inicio + " fin" + new Date().toString());
        }
        return true;
    }


    /**
     * Metodo que actualiza el charset de la base a ISO8859_1 y su colación por defecto.
     *
     * @throws C2kServerException
     */
    public void actualizarCharset() throws C2kServerException {
        // Writes the default character set straight into the Firebird system table rdb$database,
        // then makes the Spanish case- and accent-insensitive collation the default for that set;
        // consultasmiConexion must already be open.
        String sql = "UPDATE rdb$database SET rdb$character_set_name='ISO8859_1';";
        consultasmiConexion.ejecuta(sql);
        sql = " ALTER CHARACTER SET ISO8859_1 SET DEFAULT COLLATION ES_ES_CI_AI;";
        consultasmiConexion.ejecuta(sql);
    }

    /**
     * Reads br up to a line that matches referFin as a whole (compared lowercased; that line is
     * consumed and not returned) or up to a second SET TERM line, and returns the gathered text
     * split into statements. The first SET TERM line only sets the terminator and is dropped.
     * Blank lines are kept, so some pieces may be only whitespace.
     */
    public String[] leerSentenciasAct(String referFin) throws C2kServerException {
        Pattern pat = Pattern.compile(referFin);
        String termino = ";";
        StringBuffer sb = new StringBuffer();
        boolean banterm = false;
        try {
            String s;
            while ((s = br.readLine()) != null) {
                Matcher mat = pat.matcher(s.toLowerCase());
                if (!mat.matches()) {
                    if (s.toUpperCase().contains("SET TERM")) {
                        if (banterm) {
                            break;
                        }
                        int pos = "SET TERM".length();
                        // Fixed offset: in 'SET TERM ^ ;' the character at index 9, '^', becomes
                        // the terminator.
                        termino = s.substring(pos + 1, pos + 2);
                        banterm = true;
                    } else {
                        sb.append(s + "\n");
                    }
                } else {
                    break;
                }
            }
            String[] inst = sb.toString().split(";");
            if (!termino.equals(";")) {
                // With a custom terminator every occurrence of that character becomes '¬' and the
                // split happens there, so 'CREATE TRIGGER ... BEGIN x = 1; END^' stays one piece
                // with its inner ';'.
                inst = sb.toString().replace(termino, "¬").split("¬");
            }
            return inst;
        } catch (IOException e) {
            throw new C2kServerException(81, "MetaDatos",
                    "leerSentencias", e, "Error al leer el archivo " + nombreArchivo);
        }
    }

    /**
     * Groups consecutive insert statements by target table. The name comes from each piece
     * containing 'insert into' in any case and position; pieces without it inherit the previous
     * name. COMMIT WORK pieces, comment-only pieces and blank or null pieces are dropped, except
     * the first piece, which is always kept. When the name changes, the finished list is stored
     * with put, which replaces any earlier list under that name, so only a table's last
     * consecutive run survives.
     */
    public Map<String, List<String>> prepararInsert(String[] cadenas) {
        Map<String, List<String>> inserts = new HashMap<>();
        String patronfin = "insert into";
        Pattern pat = Pattern.compile(patronfin);
        String tablaant = "", nombreTabla = "", query;
        List<String> sentencias = new ArrayList<>();
        int posparentesis;
        query = cadenas[0];
        String patron = "\\s*/\\*.*\\*/\\s*$";
        Pattern patcoment = Pattern.compile(patron);
        Matcher matins = pat.matcher(query.toLowerCase());

        if (Constantes.TRAZA) {
            System.out.println("primer querie: " + query);
        }

        if (matins.find()) {
            // Example: for 'INSERT INTO CLIENTES (ID) VALUES (1)' the text after the phrase and
            // one space is 'CLIENTES (ID) VALUES (1)'; '(' is at index 9, the space before it is
            // dropped and the name is 'CLIENTES'.
            String auxiliar = query.substring(matins.end() + 1);
            posparentesis = auxiliar.indexOf("(");
            nombreTabla = (auxiliar.charAt(posparentesis - 1) == ' ') ? auxiliar.substring(0, posparentesis - 1).trim() : auxiliar.substring(0, posparentesis).trim();
        }
        tablaant = nombreTabla;
        sentencias.add(query.trim());
        for (int i = 1; i < cadenas.length; i++) {
            query = cadenas[i];

            if (Constantes.TRAZA) {
                System.out.println("query: " + query);
            }

            if (query != null && !query.trim().isEmpty()) {
                matins = pat.matcher(query.toLowerCase());

                if (matins.find()) {
                    String auxiliar = query.substring(matins.end() + 1);
                    posparentesis = auxiliar.indexOf("(");
                    nombreTabla = (auxiliar.charAt(posparentesis - 1) == ' ') ? auxiliar.substring(0, posparentesis - 1).trim() : auxiliar.substring(0, posparentesis).trim();
                }
                if (!query.contains("COMMIT WORK")) {
                    if (!patcoment.matcher(query).matches()) {
                        if (nombreTabla.equals(tablaant)) {
                            sentencias.add(query.trim());
                        } else {
                            // The finished group goes under the previous table's name before a new
                            // group starts with this piece.
                            inserts.put(tablaant, sentencias);
                            sentencias = new ArrayList<>();
                            sentencias.add(query.trim());
                        }
                    }
                }
                // tablaant advances even for dropped pieces, so a skipped COMMIT WORK, which keeps
                // the current name, does not split a table's group.
                tablaant = nombreTabla;
            } else {
                System.out.println("Se encontró una querie null, ésta será ignorada");
            }
        }
        // The last open group is stored after the loop; with no 'insert into' anywhere, everything
        // lands under the empty name.
        inserts.put(tablaant, sentencias);
        return inserts;
    }

    /**
     * Runs only the group keyed exactly 'TACTUALIZACION' through consultasmiConexion; other groups
     * are not touched here. inserts must already be built by an analysis method, and a script
     * without that table does nothing.
     */
    public void insertarTactualizacion() throws C2kServerException {
        System.out.println("Insertando TACTUALIZACION");


        if (Constantes.TRAZA) {
            System.out.println("TACTUALIZACION " + inserts.get("TACTUALIZACION"));
        }
        if (inserts.get("TACTUALIZACION") != null) {
            consultasmiConexion.ejecutaQueryLista(inserts.get("TACTUALIZACION"));
        }
    }

    /**
     * Rewinds by closing and reopening the script, then discards lines until one whose lowercased
     * text contains a match for patron. Returns true with br just past that line, or false with br
     * at end of file.
     */
    public boolean posicionarArchivo(String patron) throws IOException,
            C2kServerException {
        br.close();
        abrirArchivo(nombreArchivo);
        Pattern pat = Pattern.compile(patron);
        String s = null;
        boolean ban = false;
        while ((s = br.readLine()) != null) {
            Matcher mat = pat.matcher(s.toLowerCase());
            if (!mat.find()) {
                continue;
            }
            ban = true;
            break;
        }
        return ban;
    }

    /**
     * Reads non-blank lines up to the next line containing 'set term' (consumed), splits the text
     * on termino, appends the pieces to lista and returns the terminator named on that line, or
     * ';' when end of file comes first. Callers chain it, feeding each returned terminator into
     * the next call, to walk alternating SET TERM blocks. Even an empty read adds one array
     * holding a single empty string.
     */
    public String leerSentenciasSimples(String termino, List<String[]> lista) throws C2kServerException {
        String referFin = "set term";
        Pattern pat = Pattern.compile(referFin);
        String nvotermino = ";";
        StringBuffer sb = new StringBuffer();
        try {
            String s;
            while ((s = br.readLine()) != null) {
                if (s.length() <= 0) {
                    continue;
                }
                Matcher mat = pat.matcher(s.toLowerCase());
                if (!mat.find()) {
                    sb.append(s + "\n");
                } else {
                    int pos = referFin.length();
                    // Example: 'SET TERM ; ^' gives ';', the terminator for the block that follows
                    // it.
                    nvotermino = s.substring(pos + 1, pos + 2);
                    break;
                }
            }
            String instr[] = sb.toString().split(";");
            if (!termino.equals(";")) {
                instr = sb.toString().replace(termino, "¬").split("¬");
            }
            if (instr != null && instr.length > 0) {
                lista.add(instr);
            }
        } catch (IOException e) {
            throw new C2kServerException(81, "MetaDatos",
                    "leerSentencias", e, "Error al leer el archivo " + nombreArchivo);
        }
        return nvotermino;
    }

    /**
     * For each piece in trigers containing both BEFORE INSERT and GEN_ID, extracts table,
     * generator and key column, asks ultimoId for the table's last id and sets the generator to
     * it. Needs trigers from an analysis method and consultasmiConexion open. Example: 'CREATE
     * TRIGGER T1 FOR CLIENTES ACTIVE BEFORE INSERT ... NEW.ID = GEN_ID(GEN_CLIENTES_ID, 1);'
     * yields table CLIENTES, generator GEN_CLIENTES_ID and key ID.
     */
    public void actualizarGeneradores() throws ExceptionDB {
        String BI = "BEFORE INSERT";
        String GENID = "GEN_ID";
        Pattern pat = Pattern.compile("CREATE TRIGGER\\s.*FOR\\s");
        Pattern patNew = Pattern.compile("NEW\\..*\\s");
        String nombreGen = "";
        String llave = "", nombreTabla = "";
        int posini;
        String temp;
        Matcher mat;

        for (String triger : trigers) {
            System.out.println(triger);
            if (triger.toUpperCase().contains(BI) && triger.toUpperCase().contains(GENID)) {
                mat = pat.matcher(triger.toUpperCase());
                if (mat.find()) {
                    // The table name is the text after 'FOR ' up to the next space.
                    nombreTabla = triger.substring(mat.end());
                    nombreTabla = nombreTabla.substring(0, nombreTabla.indexOf(' '));
                    posini = triger.toUpperCase().indexOf(GENID);
                    temp = triger.substring(posini);
                    // posini moves past the '(' after GEN_ID, found within temp and added back to
                    // reach the same spot in triger; the generator name runs from there to the
                    // first ','.
                    posini += (temp.indexOf("(") + 1);
                    nombreGen = triger.substring(posini);
                    nombreGen = nombreGen.substring(0, nombreGen.indexOf(","));
                }
                mat = patNew.matcher(triger.toUpperCase());
                if (mat.find()) {
                    // The match starts at 'NEW.', so the key is the text between its dot and the
                    // first space after it.
                    llave = triger.substring(mat.start());
                    llave = llave.substring(llave.indexOf(".") + 1, llave.indexOf(' '));
                }
                int filas = consultasmiConexion.ultimoId(nombreTabla, llave);
                consultasmiConexion.alteraSecuencia(nombreGen, filas);
            }
        }
    }

    /**
     * Parses one CREATE TABLE statement into a Tabla: the name lies between 'CREATE TABLE ' and
     * the first '(', and the column list between that '(' and the last ')', split on commas.
     * Without 'CREATE TABLE ' a Tabla with nothing set is returned. Example: 'CREATE TABLE
     * CLIENTES (ID INTEGER NOT NULL, SALDO NUMERIC(15,2))' gives name CLIENTES and pieces 'ID
     * INTEGER NOT NULL', ' SALDO NUMERIC(15' and '2)'.
     */
    public Tabla dequeryaObjetoTabla(String sentencia) {
        sentencia = sentencia.trim();
        Pattern patcreate = Pattern.compile("CREATE TABLE ");
        Matcher mat = patcreate.matcher(sentencia.toUpperCase());
        Tabla tabla = new Tabla();
        if (mat.find()) {
            String nombre = sentencia.substring(mat.end(), sentencia.indexOf("("));
            tabla.setTblNombre(nombre.trim());
            sentencia = sentencia.substring(sentencia.indexOf("(") + 1, sentencia.lastIndexOf(")"));
            String[] campos = sentencia.split(",");
            tabla.setCampos(dequeryaObjetoCampo(campos));
        }

        return tabla;
    }

    /**
     * Builds one Campo per column definition; the first token is the column name and the second
     * starts the type.
     */
    public List<Campo> dequeryaObjetoCampo(String[] sentencias) {
        List<Campo> camposlist = new ArrayList<>();
        for (int i = 0; i < sentencias.length; i++) {
            String sentencia = sentencias[i];
            if (Constantes.BITACORA) {
                LoggerPrincipal.registrarInfo(MetaObjetos.class, LoggerPrincipal.TipoLog.INFO,
                        "La sentencia es " + sentencia);
            }
            int pos = sentencia.indexOf("(");
            // The comma split cuts precision and scale apart, so a piece with '(' but no ')' is
            // rejoined with the next one and that piece is skipped: ' SALDO NUMERIC(15' plus '2)'
            // becomes ' SALDO NUMERIC(15,2)'.
            if (pos > -1 && sentencia.indexOf(")") < 0) {
                sentencia += "," + sentencias[i + 1];
                i++;
            }
            Campo campo = new Campo();
            StringTokenizer tokens = new StringTokenizer(sentencia);
            campo.setNombre(tokens.nextToken());
            String definiciones = tokens.nextToken();
            pos = definiciones.indexOf("(");
            // Without a size, the type is the second token plus every remaining token, e.g.
            // 'INTEGER NOT NULL'; with a size, only the text before '(' is the type and later
            // tokens are not read.
            if (pos <= -1) {
                while (tokens.hasMoreTokens()) {
                    definiciones += " " + tokens.nextToken();
                }
                campo.setTipo(definiciones);
            } else {
                campo.setTipo(definiciones.substring(0, pos));
                if (definiciones.indexOf(")") > -1) {
                    // '15,2' sets size 15 and decimals 2; '20' sets size 20 only. A non-numeric
                    // size is logged and no size setter is called.
                    String tamanio = definiciones.substring(pos + 1, definiciones.indexOf(")"));
                    if (!tamanio.equals("")) {
                        try {
                            if (tamanio.indexOf(",") > -1) {
                                String[] vals = tamanio.split(",");
                                campo.setTamanno(Integer.parseInt(vals[0]));
                                campo.setDecimales(Integer.parseInt(vals[1]));
                            } else {
                                campo.setTamanno(Integer.parseInt(tamanio));
                            }
                        } catch (NumberFormatException e1) {
                            if (Constantes.BITACORA_CRITICA) {
                                LoggerPrincipal.registrarTraza(MetaObjetos.class, LoggerPrincipal.TipoLog.ERROR,
                                        "Error al convertir tamaño del campo", e1);
                            }
                        }
                    }
                }
            }
            camposlist.add(campo);
        }
        return camposlist;
    }

    /**
     * Runs a full update into the database described by conexionTemp: reads archivoDicSQL, creates
     * the schema, loads TACTUALIZACION, copies data from datosbdOrig, applies the change
     * statements and resets generators. Each step uses what the earlier ones built, so their order
     * must hold. With crearCambios, ControladorCambios creates a changes table before the copy and
     * its triggers at the very end, over the table list from buscarListaTablas;
     * crearGeneradorCambios only reaches the table creation.
     */
    public void actualizarBase(ESSocket es, DatosConexionDB datosbdOrig, DatosConexionDB conexionTemp,
                               String archivoDicSQL, boolean crearCambios, boolean crearGeneradorCambios)
            throws CrearBDException, C2kServerException {

        datosConexion = conexionTemp;
        nombreArchivo = archivoDicSQL;
        abrirArchivo(nombreArchivo);
        consultasmiConexion = new Consultas(datosConexion);
        consultasmiConexion.abrirConexion();
        // Only for version "25" are the default charset and collation changed, before any script
        // statement runs.
        if (conexionTemp.getVersionFb().equals("25")) {
            actualizarCharset();
            System.out.println("Asignación de codificación de caracteres correcta en FB25.");
        }
        try {
            if (analizarScriptAct()) {
                System.out.println("Terminó análisis script");
                consultasmiConexion.ejecutaSQLTrans(listacrear);
                System.out.println("Terminó ejecuta SQL Trans");
                insertarTactualizacion();
                System.out.println("Terminó inserción tabla TACTUALIZACION");

                ActualizaDatosDB ad = new ActualizaDatosDB();
                ad.buscarListaTablas(datosbdOrig, conexionTemp);
                ControladorCambios tablaChanges = null;
                if (crearCambios) {
                    tablaChanges = new ControladorCambios();
                    tablaChanges.crearTablaCambios(datosConexion, crearGeneradorCambios,
                            ad.getListaNva());
                }
                String inicio = new Date().toString();
                ad.llenarTablas(datosbdOrig, datosConexion, inserts);
                if (Constantes.BITACORA) {
                    LoggerPrincipal.registrarInfo(MetaObjetos.class, LoggerPrincipal.TipoLog.INFO,
                            "3. Tiempo tomado en llenar Tablas: inicio: >" + inicio + "<  Fin: >"
                                    + (new Date().toString()) + "<");
                }
                // Runs after llenarTablas, so the alter and trigger statements read after the
                // primary keys header are not in place yet while rows are copied.
                consultasmiConexion.ejecutaSQLTrans(listacambios);
                if (Constantes.BITACORA) {
                    LoggerPrincipal.registrarInfo(MetaObjetos.class, LoggerPrincipal.TipoLog.INFO,
                            "4. Actualizando generadores.. inicio >" + (new Date().toString()) + "<");
                }

                // Generators are reset from the tables and generators actually present in
                // conexionTemp, not from trigers.
                actualizarGeneradoresCrear(conexionTemp);

                if (crearCambios) {
                    tablaChanges.crearTriggerCambios(datosConexion, ad.getListaNva());
                }
            }
        } catch (IOException e) {
            if (Constantes.BITACORA_CRITICA) {
                LoggerPrincipal.registrarTraza(MetaObjetos.class, LoggerPrincipal.TipoLog.ERROR,
                        "Ocurrió un error durante el proceso de actualización.. ", e);
            }
            throw new C2kServerException(81, "MetaObjetos",
                    "actualizarBase", e, "Error al leer el archivo script");
        } finally {
            // Runs on success and on every exception, so the script and the connection are always
            // closed here.
            cerrarArchivo();
            consultasmiConexion.cierraConsulta();
        }
    }

    /**
     * For each table except CHANGES, looks for a generator named GEN_<table>_ID and sets it to
     * ultimoId for the table's first primary key column. Uses its own Consultas on conexionDB,
     * closed at the end.
     */
    public void actualizarGeneradoresCrear(DatosConexionDB conexionDB) throws C2kServerException {
        Consultas consulta = null;
        List<Tabla> tablas;
        List<String> generadores;
        try {
            consulta = new Consultas(conexionDB);
            tablas = consulta.listaTablasBD();
            generadores = consulta.listaGeneradores();
        } catch (C2kServerException ex) {
            consulta.cierraConsulta();
            throw ex;
        }
        for (Tabla tabla : tablas) {
            if (tabla.getTblNombre().equals("CHANGES")) {
                continue;
            }
            // A name longer than 31 characters is also looked up cut to 31: table
            // DETALLE_MOVIMIENTOS_INVENTARIO gives GEN_DETALLE_MOVIMIENTOS_INVENTARIO_ID (37
            // characters), searched as GEN_DETALLE_MOVIMIENTOS_INVENTA.
            if (("GEN_" + tabla.getTblNombre() + "_ID").length() > 31) {
                if (generadores.contains(("GEN_" + tabla.getTblNombre() + "_ID").substring(0, 31))) {
                    int registros = consulta.ultimoId(tabla.getTblNombre(), tabla.getLlavePrimaria().get(0));
                    if (Constantes.TRAZA) {
                        System.out.println("--->Encontré GEN_" + tabla.getTblNombre() + "_ID");
                        System.out.println("--->Recorté " + ("GEN_" + tabla.getTblNombre() + "_ID").substring(0, 31));
                    }
                    consulta.alteraSecuencia(("GEN_" + tabla.getTblNombre() + "_ID").substring(0, 31), registros);
                }
            }
            // The full name is checked as well, so for names of 31 characters or fewer this is the
            // only lookup; a matching table must have at least one primary key column for get(0).
            if (generadores.contains("GEN_" + tabla.getTblNombre() + "_ID")) {
                System.out.println(tabla.getTblNombre());
                System.out.println(tabla.getLlavePrimaria().get(0));
                int registros = consulta.ultimoId(tabla.getTblNombre(), tabla.getLlavePrimaria().get(0));
                if (Constantes.TRAZA) {
                    System.out.println(" -> Encontré GEN_" + tabla.getTblNombre() + "_ID" + " -> no. registros: " + registros);
                }
                consulta.alteraSecuencia("GEN_" + tabla.getTblNombre() + "_ID", registros);
            }
        }
        consulta.cierraConsulta();
    }
}
