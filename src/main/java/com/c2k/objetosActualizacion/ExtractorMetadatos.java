package com.c2k.objetosActualizacion;

import com.c2k.conexion.ConexionJDBC;
import com.c2k.creacionBD.Consultas;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosBaseDatos.Campo;
import com.c2k.objetosBaseDatos.Indice;
import com.c2k.objetosBaseDatos.Procedimiento;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

///Clase encargada de sacar los metadatos no contenidos en la lista Json
public class ExtractorMetadatos {

    /** metodo que nos traera los nombre de los dominios . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de los dominios
     * */
    public List<String> listaNomDominios(Consultas consulta) throws C2kServerException {
        // Each list method returns the first column of its query through
        // Consultas.consultaResultado.
        List<String> lista;
        // POSITION('RDB', name) < 1 keeps only names that do not contain RDB anywhere. This drops
        // the automatically generated domains and also any user domain whose name contains that
        // text.
        String sql = "select trim(rdb$field_name) as dominio from RDB$FIELDS WHERE RDB$SYSTEM_FLAG=0 AND POSITION('RDB',rdb$field_name)<1;";
        lista = consulta.consultaResultado(sql, 1);
        return lista;
    }

    /** metodo que nos traera los nombre de los generadores . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de los generadores
     * */
    public List<String> listaGeneradores(Consultas consulta) throws C2kServerException {
        List<String> lista;
        String sqldominios = "SELECT trim(RDB$GENERATOR_NAME) as nombre  FROM RDB$GENERATORS WHERE RDB$SYSTEM_FLAG=0 ;";
        lista = consulta.consultaResultado(sqldominios, 1);
        return lista;
    }

    /** metodo que nos traera los nombre de las tablas de la base de datos . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de las tablas
     * */
    public List<String> listaTablas(Consultas consulta) throws C2kServerException {
        List<String> lista;
        // A null rdb$view_blr excludes views, which are also stored in RDB$RELATIONS, so only base
        // tables are returned.
        String sqldominios = "SELECT trim(RDB$RELATION_NAME) FROM RDB$RELATIONS WHERE rdb$view_blr is null AND RDB$SYSTEM_FLAG=0;";

        lista = consulta.consultaResultado(sqldominios, 1);
        return lista;
    }

    /** metodo que nos traera los nombre de las vistas de la base de datos . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de las vistas
     * */
    public List<String> listaVistas(Consultas consulta) throws C2kServerException {
        List<String> lista;
        // Only views that reference at least one relation appear here, and the names are not
        // trimmed, so they may carry trailing spaces.
        String sqldominios = "SELECT distinct RDB$VIEW_NAME as nombre FROM RDB$VIEW_RELATIONS";
        lista = consulta.consultaResultado(sqldominios, 1);
        return lista;
    }

    /** metodo que nos traera los nombre de los procedimientos de la base de datos . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de los procedimientos
     * */
    public List<String> listaProcedimientos(Consultas consulta) throws C2kServerException {
        List<String> lista;

        String sqldominios = " SELECT trim(RDB$PROCEDURE_NAME) FROM RDB$PROCEDURES where RDB$SYSTEM_FLAG=0;";

        lista = consulta.consultaResultado(sqldominios, 1);
        return lista;
    }

    /** metodo que nos traera los nombre de los triggers de la base de datos . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de los triggers
     * */
    public List<String> listaTriggers(Consultas consulta) throws C2kServerException {
        List<String> lista;
        String sqldominios = "SELECT trim(RDB$TRIGGER_NAME) FROM RDB$TRIGGERS WHERE RDB$SYSTEM_FLAG=0;";
        lista = consulta.consultaResultado(sqldominios, 1);
        return lista;
    }

    /** metodo que nos traera los nombre de las llaves primarias de la base de datos . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de los llaves primarias
     * */
    public List<String> listaLlavesPrimarias(Consultas consulta) throws C2kServerException {
        List<String> lista;
        // Primary-key constraint names, sorted by name.
        String sql = "SELECT trim(rdb$constraint_name) FROM  rdb$relation_constraints   as rc WHERE  rc.rdb$constraint_type = 'PRIMARY KEY' order by rdb$constraint_name";
        lista = consulta.consultaResultado(sql, 1);
        return lista;
    }

    /** metodo que nos traera los nombre de las llaves foraneas de la base de datos . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de los llaves foraneas
     * */
    public List<String> listaLlavesForaneas(Consultas consulta) throws C2kServerException {
        List<String> lista;
        // All foreign-key constraint names, including any that are not user-defined, since no
        // system-flag filter applies.
        String sql = "select trim(rdb$constraint_name)  from rdb$ref_constraints";
        lista = consulta.consultaResultado(sql, 1);
        return lista;
    }

    /** metodo que nos traera los nombre de los indices de la base de datos . 
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre de los indices
     * */

    public List<String> listaIndices(Consultas consulta) throws C2kServerException {
        List<String> lista;
        // Unique indices, which include primary-key indices, foreign-key indices and system
        // indices are excluded. This leaves only plain user indices.
        String sql = "SELECT trim(RDB$INDEX_NAME)  FROM RDB$INDICES  WHERE (RDB$UNIQUE_FLAG IS NULL or RDB$UNIQUE_FLAG=0)  AND RDB$FOREIGN_KEY IS NULL and  rdb$system_flag=0;";
        lista = consulta.consultaResultado(sql, 1);
        return lista;
    }

    /** metodo que nos traera un indice de la base de datos . 
     * @param conn objeto de conexcion JDBC
     * @param nombreIndice nombre del indice
     * @throws ExceptionDB error de SQL
     * @return Indice objeto indice traido desde base de datos
     * */
    public Indice traerIndice(ConexionJDBC conn, String nombreIndice) throws ExceptionDB {

        ResultSet resultSet = null;

        try {
            Indice indice = new Indice();
            // The name is compared with UPPER(...), so the argument must already be uppercase to
            // match. The IS NULL filter on the constraint type skips indices that back a
            // constraint.
            resultSet = conn.executeQuery("SELECT RDB$UNIQUE_FLAG,trim(RDB$INDICES.RDB$INDEX_NAME), RDB$INDICES.RDB$RELATION_NAME, RDB$INDEX_SEGMENTS.RDB$FIELD_NAME AS nombre, "
                    + "         RDB$INDICES.RDB$DESCRIPTION AS description, coalesce(RDB$EXPRESSION_SOURCE,'') as computedby, "
                    + "         (RDB$INDEX_SEGMENTS.RDB$FIELD_POSITION ) AS field_position "
                    + "    FROM RDB$INDICES LEFT JOIN RDB$INDEX_SEGMENTS ON RDB$INDICES.RDB$INDEX_NAME = RDB$INDEX_SEGMENTS.RDB$INDEX_NAME LEFT JOIN RDB$RELATION_CONSTRAINTS ON RDB$RELATION_CONSTRAINTS.RDB$INDEX_NAME = RDB$INDICES.RDB$INDEX_NAME "
                    + "   WHERE "
                    + "   UPPER(RDB$INDICES.RDB$INDEX_NAME)='" + literal(nombreIndice) + "' -- index name\n"
                    + "     AND RDB$RELATION_CONSTRAINTS.RDB$CONSTRAINT_TYPE IS NULL"
                    + " ORDER BY RDB$INDEX_SEGMENTS.RDB$FIELD_POSITION");
            List<String> listacampos = new ArrayList<>();
            String banderau = "";
            String tabla = "";
            String expresion = "";
            // There is one row per index segment, ordered by position. The unique flag, table and
            // expression are the same on every row, so keeping the last row's values is enough.
            while (resultSet.next()) {
                listacampos.add(resultSet.getString("nombre"));
                banderau = resultSet.getString(1);
                tabla = resultSet.getString(3);
                expresion = resultSet.getString("computedby");
            }
            // The flag arrives as a string. Only "1" marks the index unique; both null and 0 leave
            // the default.
            if (banderau != null) {
                if (banderau.equals("1")) {
                    indice.setUnico(true);
                }
            }
            indice.setTabla(tabla);
            indice.setNombre(nombreIndice);
            indice.setExpresion(expresion);

            indice.setCampos(listacampos);
            resultSet.close();
            return indice;
        } catch (SQLException e) {
            e.printStackTrace();
            // Every SQL error is rethrown as ExceptionDB with code 120 after its stack trace is
            // printed.
            throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
        }
    }

    /** metodo que nos traera los nombre de indices de una tabla en especifico. 
     * @param tabla nombre de la tabla.
     * @param campo nombre del campo.
     * @param consulta objeto que agrupa consultas
     * @throws C2kServerException error de SQL
     * @return List String con el nombre del indice
     * */
    public List<String> buscarIndicexTablaCampo(String tabla, String campo, Consultas consulta) throws C2kServerException {
        List<String> lista;
        // Matches non-unique, non-foreign-key user indices that have a segment on the given column
        // of the given table. Both names are compared exactly, with no UPPER.
        String sql = "SELECT     trim(RDB$INDICES.RDB$INDEX_NAME)   FROM RDB$INDICES"
                + "\t inner join RDB$INDEX_SEGMENTS "
                + "on RDB$INDICES.RDB$INDEX_NAME = RDB$INDEX_SEGMENTS.RDB$INDEX_NAME"
                + "\t    WHERE "
                + "(RDB$UNIQUE_FLAG IS NULL or RDB$UNIQUE_FLAG=0)"
                + "\t    AND RDB$FOREIGN_KEY IS NULL and  rdb$system_flag=0 and"
                + "\t    (RDB$FIELD_NAME = '" + literal(campo) + "')"
                + "\t and        (RDB$RELATION_NAME = '" + literal(tabla) + "');";

        lista = consulta.consultaResultado(sql, 1);
        return lista;
    }

    /** metodo que convierte los nombres de dominios en un arreglo con el comando pata crear dominios
     * @param conn objeto de conexcion JDBC
     * @param dominios arreglo de nombres de dominio
     * @throws ExceptionDB por error de SQL
     * @return List<String> lista de comandos para crear dominios
     * */
    public List<String> crearDominio(ConexionJDBC conn, List<String> dominios) throws ExceptionDB {
        // crear is reassigned at the start of each row, so no text carries over between domains.
        String crear = "";
        List<String> lista = new ArrayList<>();
        for (String dominio : dominios) {
            ResultSet resultSet = null;
            try {
                // The CASE turns RDB$FIELD_TYPE into a DDL type. For the integer types 7, 8 and
                // 16, sub-type 1 becomes NUMERIC, sub-type 2 becomes DECIMAL, and any other value
                // becomes SMALLINT, INTEGER or BIGINT. Any type code not listed falls back to
                // VARCHAR of RDB$FIELD_LENGTH.
                resultSet = conn.executeQuery("select trim(rdb$field_name) as dominio, CASE F.RDB$FIELD_TYPE"
                        + "    WHEN 261  THEN 'BLOB SUB_TYPE '||RDB$FIELD_SUB_TYPE ||' SEGMENT SIZE '||RDB$SEGMENT_LENGTH"
                        + "    WHEN 14  THEN 'CHAR ('||RDB$FIELD_LENGTH||')'"
                        + "    WHEN 37  THEN 'VARCHAR  ('||RDB$FIELD_LENGTH||')'"
                        + "    when 27 then  'DOUBLE PRECISION'"
                        + "    when 10 then  'FLOAT'"
                        + "    WHEN 16 then IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',  'BIGINT'))"
                        + "    WHEN 8 then IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',  'INTEGER'))"
                        + "    WHEN 7 THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',  'SMALLINT'))"
                        + "    WHEN 12 then 'DATE'"
                        + "    WHEN 13 THEN 'TIME'"
                        + "    WHEN 35 THEN  'TIMESTAMP'"
                        + "    ELSE  'VARCHAR  ('||RDB$FIELD_LENGTH||')' END AS field_type, RDB$FIELD_LENGTH as tamanio , RDB$FIELD_SUB_TYPE, RDB$FIELD_SCALE, RDB$DEFAULT_SOURCE   as omision  , RDB$NULL_FLAG as nulo, RDB$VALIDATION_SOURCE as checar, RDB$COLLATION_NAME as colacion"
                        + " from RDB$FIELDS  F LEFT JOIN RDB$COLLATIONS C ON C.RDB$CHARACTER_SET_ID=F.RDB$CHARACTER_SET_ID AND C.RDB$COLLATION_ID=F.RDB$COLLATION_ID "
                        + "WHERE rdb$field_name='" + literal(dominio) + "';");

                while (resultSet.next()) {
                    // Names that start with RDB are lowercased before quoting. Because the name is
                    // double-quoted, its case is kept exactly as written, so this stops the domain
                    // from landing in the RDB prefix in uppercase.
                    crear = "CREATE DOMAIN \"" + (resultSet.getString("dominio").startsWith("RDB") ? resultSet.getString("dominio").toLowerCase() : resultSet.getString("dominio")) + "\" AS " + resultSet.getString("field_type");
                    // The default and check sources are appended verbatim. They already carry
                    // their DEFAULT and CHECK keywords, so only a space is added.
                    if (resultSet.getString("omision") != null) {
                        crear += " " + resultSet.getString("omision");
                    }
                    // RDB$NULL_FLAG is read as a boolean, so both null and 0 mean nullable and
                    // only a non-zero value adds NOT NULL.
                    if (resultSet.getBoolean("nulo")) {
                        crear += " NOT NULL";
                    }
                    if (resultSet.getString("checar") != null) {
                        crear += " " + resultSet.getString("checar");
                    }
                    lista.add(crear);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
            }

        }
        return lista;
    }

    /** metodo que convierte los nombres de generadores en un arreglo con el comando pata crear generadores
     * @param conn objeto de conexcion JDBC
     * @param generadores arreglo de nombres de generadores
     * @throws ExceptionDB por error de SQL
     * @return List<String> lista de comandos para crear generadores
     * */
    public List<String> crearGenerador(ConexionJDBC conn, List<String> generadores) throws ExceptionDB {
        String crear = "";
        String crear2 = "";
        List<String> lista = new ArrayList<>();

        for (String generador : generadores) {
            ResultSet resultSet = null;
            try {
                // Returns at most one row for the given user generator name.
                resultSet = conn.executeQuery("SELECT trim(RDB$GENERATOR_NAME) as nombre  FROM RDB$GENERATORS WHERE RDB$SYSTEM_FLAG=0 "
                        + "AND RDB$GENERATOR_NAME='" + literal(generador) + "' ;");

                while (resultSet.next()) {
                    // The generator is recreated with its counter set to 0. The value can be moved
                    // later with actualizarGenerador.
                    crear = "CREATE GENERATOR " + resultSet.getString("nombre") + ";";
                    crear2 = " SET GENERATOR " + resultSet.getString("nombre") + " TO 0";

                }
                resultSet.close();
                lista.add(crear);
                lista.add(crear2);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new ExceptionDB(120, "ExtractMetadatos", "crearGenerador", "Error al ejecutar consulta", e);
            }
        }

        return lista;

    }

    /** metodo que transforma un arreglo en un lista sql
     * @param valores lista de nombres de los elementos
     * @return String lista de valores para un in sql
     * */
    public String listaIn(List<String> valores) {
        // Builds an SQL IN list without quoting, so text values must arrive already quoted. For
        // example ["1","2"] gives "in (1,2)". The final substring replaces the trailing comma with
        // ")".
        String in = "in (";
        for (int i = 0; i < valores.size(); i++) {
            in += valores.get(i) + ",";
        }
        in = in.substring(0, in.length() - 1) + ")";
        return in;
    }

    /** metodo que genera el comando para crear una vista y lo agrega a la lista
     * @param conn objeto de conexcion JDBC
     * @param nombreVista nombre de la vista
     * @param lista lista donde se agrega el comando para crear la vista
     * @throws ExceptionDB por error de SQL
     * */
    public void crearVistas(ConexionJDBC conn, String nombreVista, List<String> lista) throws ExceptionDB {
        String crear = "CREATE OR ALTER VIEW " + nombreVista + "(";
        ResultSet resultSet = null;
        try {
            // The column list comes from the dependencies recorded for the view, ordered by
            // RDB$FIELD_POSITION, so the column order matches the view definition.
            resultSet = conn.executeQuery("SELECT trim(d.RDB$DEPENDENT_NAME) AS view_name, "
                    + " trim(r.RDB$FIELD_NAME) AS nombre "
                    + " FROM RDB$DEPENDENCIES d "
                    + " LEFT JOIN RDB$RELATION_FIELDS r ON d.RDB$DEPENDENT_NAME = r.RDB$RELATION_NAME "
                    + " AND d.RDB$FIELD_NAME = r.RDB$BASE_FIELD "
                    + " AND d.RDB$DEPENDED_ON_NAME = (SELECT vr.RDB$RELATION_NAME FROM RDB$VIEW_RELATIONS vr WHERE vr.RDB$VIEW_NAME = r.RDB$RELATION_NAME AND vr.RDB$VIEW_CONTEXT = r.RDB$VIEW_CONTEXT) "
                    + " WHERE UPPER(d.RDB$DEPENDENT_NAME)='" + literal(nombreVista) + "'"
                    + "  AND r.RDB$SYSTEM_FLAG = 0"
                    + "  AND d.RDB$DEPENDENT_TYPE = 1 "
                    + "\tORDER BY r.RDB$FIELD_POSITION");
            String listacampos = "";
            while (resultSet.next()) {
                listacampos += resultSet.getString("nombre") + ",";
            }
            resultSet.close();
            // Requires at least one column row. With no rows, lastIndexOf returns -1 and substring
            // throws StringIndexOutOfBoundsException, which is not caught here.
            crear += listacampos.substring(0, listacampos.lastIndexOf(",")) + ") as";
            resultSet = conn.executeQuery("SELECT trim(rdb$view_source)  FROM RDB$RELATIONS"
                    + " WHERE RDB$VIEW_SOURCE IS NOT NULL"
                    + "   AND UPPER(RDB$RELATION_NAME) = '" + literal(nombreVista) + "';");
            while (resultSet.next()) {

                // The stored view source is the text after AS in the original definition, so it is
                // appended directly after "as".
                crear += resultSet.getString(1) + ";";
            }
            lista.add(crear);

        } catch (SQLException e) {
            e.printStackTrace();
            throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
        }

    }

    /** metodo que genera los comandos para crear los procedimientos en blanco, solo con sus parametros y un cuerpo vacio
     * @param conn objeto de conexcion JDBC
     * @param listaProcedimientos nombres de los procedimientos 
     * @throws ExceptionDB por error de SQL
     * @return List<String> lista de procedimientos creados en blanco
     * */
    public List<String> crearProcedimientoBlanco(ConexionJDBC conn, List<String> listaProcedimientos) throws ExceptionDB {

        List<String> lista = new ArrayList<>();
        for (String proc : listaProcedimientos) {
            ResultSet consulta = null;
            try {
                // Parameters whose source is an automatically created RDB$ domain are rewritten to
                // a plain type. Parameters that use a named domain keep that domain's name. Rows
                // are ordered by direction and then by number, so inputs come first and each group
                // keeps its declared order.
                String cons = "select trim(p.RDB$PROCEDURE_NAME) proc,trim(RDB$PARAMETER_NAME) parametro,"
                        + "IIF(POSITION('RDB',rdb$field_source)>0 , "
                        + "CASE rdb$fields.RDB$FIELD_TYPE WHEN 261  THEN 'BLOB SUB_TYPE '||RDB$FIELD_SUB_TYPE ||' SEGMENT SIZE '||RDB$SEGMENT_LENGTH "
                        + "WHEN 14  THEN 'CHAR ('||RDB$FIELD_LENGTH||')' WHEN 37  THEN 'VARCHAR  ('||RDB$FIELD_LENGTH||')' when 27 then  'DOUBLE PRECISION' "
                        + "when 10 then  'FLOAT' WHEN 16 then IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',  'BIGINT')) "
                        + "WHEN 8 then IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',  'INTEGER')) "
                        + "WHEN 7 THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||(-RDB$FIELD_SCALE)||')',  'SMALLINT')) "
                        + "WHEN 12 then 'DATE' WHEN 13 THEN 'TIME' WHEN 35 THEN  'TIMESTAMP' ELSE  'VARCHAR  ('||RDB$FIELD_LENGTH||')' END ,rdb$field_source)  tipo_dato, "
                        + "rdb$parameter_type tipo,rdb$parameter_numbeR, RDB$PROCEDURE_SOURCE cuerpo from rdb$procedures p "
                        + "inner join rdb$procedure_parameters pp on p.RDB$PROCEDURE_NAME=pp.RDB$PROCEDURE_NAME inner join rdb$fields on rdb$fields.rdb$field_name = pp.rdb$field_source where  p.RDB$PROCEDURE_NAME='" + literal(proc) + "'"
                        + " ORDER BY rdb$parameter_type, rdb$parameter_numbeR;";

                consulta = conn.executeQuery(cons);

                List<Campo> parametrosin = new ArrayList<>();
                List<Campo> parametrosout = new ArrayList<>();
                String cuerpo = "";
                String listacampos = "";
                String listacamposout = "";
                // The inner joins drop procedures that have no parameters. For such a procedure
                // the loop never runs and the plain header with "EXIT" is produced.
                while (consulta.next()) {

                    // A direction of 0 marks an input parameter and 1 marks an output parameter.
                    if (consulta.getString("tipo").equals("0")) {
                        parametrosin.add(new Campo(consulta.getString("parametro"), consulta.getString("tipo_dato"), 0, false));
                        listacampos += consulta.getString("parametro") + " " + consulta.getString("tipo_dato") + ",";
                    }
                    if (consulta.getString("tipo").equals("1")) {
                        parametrosout.add(new Campo(consulta.getString("parametro"), consulta.getString("tipo_dato"), 0, false));
                        listacamposout += consulta.getString("parametro") + " " + consulta.getString("tipo_dato") + ",";
                    }
                    cuerpo = consulta.getString("cuerpo");
                }
                consulta.close();
                String crear = "CREATE OR ALTER PROCEDURE " + proc;
                crear += listacampos.length() > 0 ? "(" + listacampos.substring(0, listacampos.lastIndexOf(",")) + ")" : "";
                // A procedure with outputs gets a body with SUSPEND, so it stays selectable. One
                // without outputs gets EXIT. Either way the body is empty and only the signature
                // is reproduced.
                if (listacamposout.length() > 0) {
                    crear += " RETURNS (" + listacamposout.substring(0, listacamposout.lastIndexOf(",")) + ")";
                    crear += " as BEGIN  SUSPEND; END";
                } else {
                    crear += " as BEGIN  EXIT; END";
                }

                lista.add(crear);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
            }

        }
        return lista;

    }

    /** metodo que genera el comando para crear un indice y lo agrega a la lista
     * @param conn objeto de conexcion JDBC
     * @param nombreIndice nombre del indice
     * @param lista lista donde se agrega el comando para crear el indice
     * @throws ExceptionDB por error de SQL
     * */
    public void crearIndices(ConexionJDBC conn, String nombreIndice, List<String> lista) throws ExceptionDB {
        String crear = "CREATE ";
        ResultSet consulta = null;
        try {
            // This is the same query as traerIndice. One row per segment, ordered by position,
            // builds the column list.
            consulta = conn.executeQuery(
                    "SELECT RDB$UNIQUE_FLAG,trim(RDB$INDICES.RDB$INDEX_NAME), RDB$INDICES.RDB$RELATION_NAME, RDB$INDEX_SEGMENTS.RDB$FIELD_NAME AS nombre, "
                    + "         RDB$INDICES.RDB$DESCRIPTION AS description, coalesce(RDB$EXPRESSION_SOURCE,'') as computedby, "
                    + "         (RDB$INDEX_SEGMENTS.RDB$FIELD_POSITION ) AS field_position "
                    + "    FROM RDB$INDICES LEFT JOIN RDB$INDEX_SEGMENTS ON RDB$INDICES.RDB$INDEX_NAME = RDB$INDEX_SEGMENTS.RDB$INDEX_NAME "
                    + "LEFT JOIN RDB$RELATION_CONSTRAINTS ON RDB$RELATION_CONSTRAINTS.RDB$INDEX_NAME = RDB$INDICES.RDB$INDEX_NAME "
                    + "   WHERE "
                    + "   UPPER(RDB$INDICES.RDB$INDEX_NAME)='" + literal(nombreIndice) + "'"
                    + "     AND RDB$RELATION_CONSTRAINTS.RDB$CONSTRAINT_TYPE IS NULL"
                    + " ORDER BY RDB$INDEX_SEGMENTS.RDB$FIELD_POSITION");
            String listacampos = "";
            String banderau = "";
            String tabla = "";
            String expresion = "";
            while (consulta.next()) {
                listacampos += consulta.getString("nombre") + ",";
                banderau = consulta.getString(1);
                tabla = consulta.getString(3);
                expresion = consulta.getString("computedby");
            }
            if (banderau != null) {
                if (banderau.equals("1")) {
                    crear += "UNIQUE ";
                }
            }
            crear += "INDEX " + nombreIndice + " ON " + tabla;
            // The computedby column is '' for non-expression indices, which selects the
            // column-list branch. An index with no rows also leaves expresion as "" and then fails
            // on an empty column list.
            if (!expresion.equals("")) {
                crear += " computed by (" + expresion + ")";
            } else {
                crear += " (" + listacampos.substring(0, listacampos.lastIndexOf(",")) + ");";
            }
            consulta.close();

            lista.add(crear);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
        }

    }

    /** metodo que convierte los nombres de las llaves primarias en un arreglo con el comando pata crear llaves primarias
     * @param conn objeto de conexcion JDBC
     * @param listaTablas nombres de las llaves primarias a crear
     * @throws ExceptionDB por error de SQL
     * @return List<String> lista de comandos para crear llaves primarias
     * */
    public List<String> crearLlavePrimaria(ConexionJDBC conn, List<String> listaTablas) throws ExceptionDB {
        List<String> lista = new ArrayList<>();

        for (String nombreLlave : listaTablas) {

            ResultSet resultSet = null;
            try {
                // The segments of the primary key's index are read in field order, so composite
                // keys keep their column order.
                resultSet = conn.executeQuery("Select trim(rc.rdb$relation_name) tabla, "
                        + " trim(s.rdb$index_name) nombre,trim(rdb$field_name) campo"
                        + "\tFrom rdb$index_segments s"
                        + " LEFT JOIN rdb$relation_constraints rc ON (rc.rdb$index_name = s.rdb$index_name)"
                        + " Where rdb$constraint_name = '" + literal(nombreLlave) + "'"
                        + " and rc.rdb$constraint_type = 'PRIMARY KEY'"
                        + " order by rdb$field_position");
                String listacampos = "";
                String tabla = "";
                String indice = "";
                while (resultSet.next()) {
                    listacampos += resultSet.getString("campo") + ",";
                    tabla = resultSet.getString("tabla");
                    indice = resultSet.getString("nombre");
                }
                // The table name comes from the last row. If there are no rows, tabla stays "" and
                // the substring below throws.
                String crear = "ALTER TABLE " + tabla + " ADD CONSTRAINT ";
                // las llaves con nombre generado por el sistema se crean sin nombre
                if (nombreLlave.contains("INTEG_")) {
                    nombreLlave = "";
                    crear = "ALTER TABLE " + tabla + " ADD ";
                }
                crear += nombreLlave + " PRIMARY KEY (" + listacampos.substring(0, listacampos.lastIndexOf(",")) + ")";

                // The index name comes from the left-joined constraint row, so it can be null. In
                // that case no USING INDEX clause is added.
                if (indice != null) {
                    crear += "USING INDEX " + indice + " ;";
                }
                resultSet.close();
                lista.add(crear);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
            }
        }
        return lista;
    }

    /** metodo que genera los comandos para eliminar llaves primarias
     * @param conn objeto de conexcion JDBC
     * @param listaLlave nombres de las llaves primarias
     * @throws ExceptionDB por error de SQL
     * @return List<String> lista de comandos para eliminar las llaves
     * */
    public List<String> eliminarLlaveP(ConexionJDBC conn, List<String> listaLlave) throws ExceptionDB {
        List<String> lista = new ArrayList<>();

        for (String nombreLlave : listaLlave) {

            ResultSet resultSet = null;
            try {
                // Finds the table that owns the primary key. If there is no row, tabla stays ""
                // and the command has no table name.
                resultSet = conn.executeQuery("Select trim(rc.rdb$relation_name) tabla"
                        + " From  rdb$relation_constraints rc"
                        + " Where rdb$constraint_name = '" + literal(nombreLlave) + "'"
                        + " and rc.rdb$constraint_type = 'PRIMARY KEY'");
                String tabla = "";
                while (resultSet.next()) {
                    tabla = resultSet.getString("tabla");
                }
                String crear = "ALTER TABLE " + tabla + " drop CONSTRAINT " + nombreLlave + ";";
                resultSet.close();
                lista.add(crear);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
            }
        }
        return lista;
    }

    /** metodo que genera los comandos para eliminar llaves foraneas
     * @param conn objeto de conexcion JDBC
     * @param listaLlave nombres de las llaves foraneas
     * @throws ExceptionDB por error de SQL
     * @return List<String> lista de comandos para eliminar las llaves
     * */
    public List<String> eliminarLlaveF(ConexionJDBC conn, List<String> listaLlave) throws ExceptionDB {
        List<String> lista = new ArrayList<>();

        for (String nombreLlave : listaLlave) {

            ResultSet resultSet = null;
            try {
                // Looks up the child table of the foreign key by the constraint name.
                resultSet = conn.executeQuery("select  trim(rcc.rdb$relation_name) AS tabla "
                        + ",rc.rdb$constraint_name AS fk_name from rdb$ref_constraints AS rc "
                        + "inner join rdb$relation_constraints AS rcc on rc.rdb$constraint_name = rcc.rdb$constraint_name "
                        + "where    rc.rdb$constraint_name  ='" + literal(nombreLlave) + "';");

                String tabla = "";
                while (resultSet.next()) {
                    tabla = resultSet.getString("tabla");
                }
                String crear = "ALTER TABLE " + tabla + " drop CONSTRAINT " + nombreLlave + ";";
                resultSet.close();
                lista.add(crear);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
            }
        }
        return lista;
    }

    /** metodo que convierte los nombres de las llaves foraneas en un sql con el comando para crear llaves foraneas
     * @param conn objeto de conexcion JDBC
     * @param listaLlaves nombres de las llaves para obtener sus datos para hacer un sql con eel comando para llaves foraneas
     * @throws ExceptionDB por error de SQL
     * @return List<String> lista de comandos para crear llaves foraneas
     * */
    public List<String> crearLlaveForanea(ConexionJDBC conn, List<String> listaLlaves) throws ExceptionDB {
        List<String> lista = new ArrayList<>();

        for (String nombreLlave : listaLlaves) {
            ResultSet resultSet = null;
            try {
                // Each row pairs one child column with one parent column, and the rows are ordered
                // by the child segment position. Both lists are built in the same loop, so their
                // positions correspond.
                resultSet = conn.executeQuery(
                        "select trim(rcc.rdb$relation_name) AS child_table,"
                        + "trim(rc.rdb$constraint_name) AS nombre, "
                        + "trim(isc.rdb$field_name) AS child_column, "
                        + "trim(rcp.rdb$relation_name) AS parent_table, "
                        + "trim(isp.rdb$field_name) AS parent_column, "
                        + "trim(rc.rdb$delete_rule) AS delete_rule, "
                        + "trim(rc.rdb$update_rule) AS update_rule "
                        + "from rdb$ref_constraints AS rc "
                        + "inner join rdb$relation_constraints AS rcc on rc.rdb$constraint_name = rcc.rdb$constraint_name "
                        + "inner join rdb$index_segments AS isc on rcc.rdb$index_name = isc.rdb$index_name "
                        + "inner join rdb$relation_constraints AS rcp on rc.rdb$const_name_uq  = rcp.rdb$constraint_name "
                        + "inner join rdb$index_segments AS isp on rcp.rdb$index_name = isp.rdb$index_name and isp.rdb$field_position = isc.rdb$field_position "
                        + "where    rc.rdb$constraint_name  ='" + literal(nombreLlave) + "'"
                        + " order by isc.rdb$field_position;");

                String listacampos = "";
                // If the foreign key has no rows, the lists stay empty and substring throws, which
                // surfaces as ExceptionDB.
                String listacamposPadre = "";
                String crear = "";
                String crear2 = "";
                String crear3 = "";
                String crear4 = "";
                while (resultSet.next()) {
                    listacampos += resultSet.getString("child_column") + ",";
                    listacamposPadre += resultSet.getString("parent_column") + ",";

                    crear = "ALTER TABLE " + resultSet.getString("child_table") + " ADD CONSTRAINT ";

                    crear2 = resultSet.getString("nombre") + " FOREIGN KEY (";
                    crear3 = ") REFERENCES " + resultSet.getString("parent_table") + "(";
                    // An update rule of RESTRICT omits ON UPDATE. A delete rule of RESTRICT is
                    // written as NO ACTION. Any other rule is copied as stored.
                    crear4 = ")"
                            + ((resultSet.getString("update_rule").equals("RESTRICT")) ? "" : " ON UPDATE " + resultSet.getString("update_rule")) + " ON DELETE " + (resultSet.getString("delete_rule").equals("RESTRICT") ? "NO ACTION" : resultSet.getString("delete_rule"));

                }
                crear += crear2 + listacampos.substring(0, listacampos.lastIndexOf(",")) + crear3 + listacamposPadre.substring(0, listacamposPadre.lastIndexOf(",")) + crear4;
                resultSet.close();
                lista.add(crear);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
            }
        }
        return lista;
    }

    /** metodo que devuelve un String con un sql para eliminar las llaves foraneas de cierta tabla
     * @param conn objeto de conexcion JDBC
     * @param columna nombre de la columna donde buscar las llaves
     * @param tabla nombre de la tabla donde se encuentra la columna a buscar
     * @throws ExceptionDB por error de SQL
     * @return String devuele un sql para eliminar la llave foranea
     * */
    public String eliminarLlaveForaneaxcolumna(ConexionJDBC conn, String columna, String tabla) throws ExceptionDB {
        String crear = "";
        ResultSet resultSet = null;

        try {
            // The match is on the parent (referenced) column and table. The result holds one drop
            // command for each matching foreign key, or "" if none matches.
            String sql = "select trim(rcc.rdb$relation_name) AS child_table,trim(rc.rdb$constraint_name) AS nombre, trim(isc.rdb$field_name) AS child_column, trim(rcp.rdb$relation_name) AS parent_table, trim(isp.rdb$field_name) AS parent_column from "
                    + "rdb$ref_constraints AS rc inner join rdb$relation_constraints AS rcc "
                    + "                         on rc.rdb$constraint_name = rcc.rdb$constraint_name inner join rdb$index_segments AS isc "
                    + "                         on rcc.rdb$index_name = isc.rdb$index_name inner join rdb$relation_constraints AS rcp on rc.rdb$const_name_uq  = rcp.rdb$constraint_name "
                    + "inner join rdb$index_segments AS isp on rcp.rdb$index_name = isp.rdb$index_name "
                    + "where isp.rdb$field_name  ='" + literal(columna) + "'"
                    + " and rcp.rdb$relation_name='" + literal(tabla) + "';";

            resultSet = conn.executeQuery(sql);

            while (resultSet.next()) {
                crear += "ALTER TABLE " + resultSet.getString("child_table") + " DROP CONSTRAINT " + resultSet.getString("nombre") + ";";
            }
            resultSet.close();
            return crear;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
        }

    }

    /** metodo que trae los procedimientos con sus parametros, usando TYPE OF COLUMN cuando el parametro hace referencia a una columna
     * @param conn objeto de conexcion JDBC
     * @param listaProcedimientos nombres de los procedimientos
     * @throws ExceptionDB por error de SQL
     * @return List<Procedimiento> lista de procedimientos
     * */
    public List<Procedimiento> listaProcedimientosTypeof(ConexionJDBC conn, List<String> listaProcedimientos) throws ExceptionDB {

        List<Procedimiento> lista = new ArrayList<>();
        for (String proc : listaProcedimientos) {

            ResultSet consulta = null;

            try {

                // When the parameter is bound to a table column (pp.rdb$field_name is not null),
                // the type is written as TYPE OF COLUMN table.column. Otherwise the same type
                // mapping as crearProcedimientoBlanco is used.
                String cons = "select trim(p.RDB$PROCEDURE_NAME) proc,trim(RDB$PARAMETER_NAME) parametro, "
                        + "IIF(pp.rdb$field_name is null,"
                        + "IIF(POSITION('RDB',rdb$field_source)>0 , "
                        + "CASE rdb$fields.RDB$FIELD_TYPE WHEN 261  THEN 'BLOB SUB_TYPE '||RDB$FIELD_SUB_TYPE ||' SEGMENT SIZE '||RDB$SEGMENT_LENGTH "
                        + "WHEN 14  THEN 'CHAR ('||RDB$FIELD_LENGTH||')' WHEN 37  THEN 'VARCHAR  ('||RDB$FIELD_LENGTH||')' when 27 then  'DOUBLE PRECISION' "
                        + "when 10 then  'FLOAT' WHEN 16 then IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_LENGTH||','||RDB$FIELD_SCALE||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_LENGTH||','||RDB$FIELD_SCALE||')',  'BIGINT')) "
                        + "WHEN 8 then IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_LENGTH||','||RDB$FIELD_SCALE||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_LENGTH||','||RDB$FIELD_SCALE||')',  'INTEGER')) "
                        + "WHEN 7 THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_LENGTH||','||RDB$FIELD_SCALE||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_LENGTH||','||RDB$FIELD_SCALE||')',  'SMALLINT')) "
                        + "WHEN 12 then 'DATE' WHEN 13 THEN 'TIME' WHEN 35 THEN  'TIMESTAMP' ELSE  'VARCHAR  ('||RDB$FIELD_LENGTH||')' END ,rdb$field_source), "
                        + "'TYPE OF COLUMN '||trim(pp.rdb$relation_name)||'.' ||trim(pp.rdb$field_name)) "
                        + " tipo_dato, "
                        + "rdb$parameter_type tipo,rdb$parameter_numbeR, RDB$PROCEDURE_SOURCE cuerpo from rdb$procedures p "
                        + "inner join rdb$procedure_parameters pp on p.RDB$PROCEDURE_NAME=pp.RDB$PROCEDURE_NAME "
                        + "inner join rdb$fields on rdb$fields.rdb$field_name = pp.rdb$field_source where  p.RDB$PROCEDURE_NAME='" + literal(proc) + "'"
                        + " ORDER BY rdb$parameter_type, rdb$parameter_numbeR;";

                consulta = conn.executeQuery(cons);

                List<Campo> parametrosin = new ArrayList<>();
                List<Campo> parametrosout = new ArrayList<>();
                String cuerpo = "";

                while (consulta.next()) {

                    if (consulta.getString("tipo").equals("0")) {
                        parametrosin.add(new Campo(consulta.getString("parametro"), consulta.getString("tipo_dato"), 0, false));
                    }
                    if (consulta.getString("tipo").equals("1")) {
                        parametrosout.add(new Campo(consulta.getString("parametro"), consulta.getString("tipo_dato"), 0, false));
                    }
                    // The procedure source is the same on every row, so the last row's value is
                    // kept. A procedure with no parameters yields no rows, and then the body stays
                    // "".
                    cuerpo = consulta.getString("cuerpo");
                }

                // The name is set from the argument, not from the query. Because of that, a
                // procedure is listed even when it has no parameter rows.
                Procedimiento oproc = new Procedimiento();
                oproc.setNombre(proc);
                oproc.setParametrosin(parametrosin);
                oproc.setParametrosout(parametrosout);
                oproc.setCuerpo(cuerpo);
                consulta.close();
                lista.add(oproc);

            } catch (SQLException e) {
                e.printStackTrace();
                throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
            }
        }
        return lista;

    }

    /** metodo que lee los triggers de la base de datos y arma sus comandos de creacion
     * @param conn objeto de conexcion JDBC
     * @throws ExceptionDB por error de SQL
     * */
    public void crearTriggers(ConexionJDBC conn) throws ExceptionDB {
        // The commands are built into a local list only.
        String crear = "";
        ResultSet resultSet = null;
        List<String> lista = new ArrayList<>();
        try {
            // The CASE maps RDB$TRIGGER_TYPE to the event text of the DDL. Codes not listed give
            // null, which is printed as "null".
            resultSet = conn.executeQuery(" SELECT trim(RDB$TRIGGER_NAME) AS trigger_name,"
                    + " trim(RDB$RELATION_NAME) AS table_name,"
                    + " CASE RDB$TRIGGER_INACTIVE WHEN 1 THEN 'INACTIVE' ELSE 'ACTIVE' END AS trigger_active,"
                    + " CASE RDB$TRIGGER_TYPE  WHEN 1 THEN 'before insert'   WHEN 2 THEN 'after insert' WHEN 3 THEN 'before update' "
                    + "WHEN 4 THEN 'after update' WHEN 5 THEN 'before delete' WHEN 6 THEN 'after delete' WHEN 17 THEN 'before insert or update' "
                    + "WHEN 18 THEN 'after insert or update' WHEN 25 THEN 'before insert or delete' WHEN 26 THEN 'after insert or delete' "
                    + "WHEN 27 THEN 'before update or delete' WHEN 28 THEN 'after update or delete' WHEN 113 THEN 'before insert or update or delete' "
                    + "WHEN 114 THEN 'after insert or update or delete' END AS trigger_event,"
                    + " RDB$TRIGGER_SEQUENCE as trig_position,"
                    + " RDB$TRIGGER_SOURCE AS trigger_body,"
                    + " RDB$DESCRIPTION AS trigger_comment "
                    + "FROM RDB$TRIGGERS "
                    + "WHERE RDB$SYSTEM_FLAG=0;");

            while (resultSet.next()) {
                // The trigger source already starts with AS, so it is appended directly after
                // POSITION.
                crear = "CREATE TRIGGER " + resultSet.getString("trigger_name") + " FOR " + resultSet.getString("table_name") + " " + resultSet.getString("trigger_event") + " POSITION " + resultSet.getString("trig_position") + " " + resultSet.getString("trigger_body");
                lista.add(crear);

            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio", "Error al ejecutar consulta", e);
        }

    }
    /**sirve para actualizar contador de los generadores*/
    public void actualizarGenerador(ConexionJDBC conn, List<String[]> generadores) throws ExceptionDB {
        // id carries over between entries but is always overwritten, because an aggregate query
        // returns exactly one row.
        int id = 0;
        try {
            for (String[] generador : generadores) {
                // Each entry is read as: [0] the sequence name, [1] the column, [2] the table.
                // These are inserted into the SQL unquoted.
                ResultSet rs = conn.executeQuery("SELECT max(" + generador[1] + ") total FROM " + generador[2] + ";");
                while (rs.next()) {
                    // MAX over an empty table gives NULL, and getInt returns 0 for NULL, so the
                    // sequence restarts at 0.
                    id = rs.getInt("total");
                }
                String sql = "ALTER SEQUENCE " + generador[0] + " RESTART WITH " + id;
                rs.close();
                // Each sequence is restarted immediately, one per entry. A failure stops the loop,
                // and the restarts already done stay applied.
                conn.execute(sql);
            }
        } catch (Exception e) {
            throw new ExceptionDB(120, " ExtractorMetadatos", "actualizarGenerador", " Error al ejecutar consulta", e);

        }

    }

    /** duplica las comillas simples para usar el valor dentro de un literal sql */
    private static String literal(String valor) {
        // Single quotes are doubled so a name can sit inside a quoted SQL literal; for example O'X
        // becomes O''X. A null input returns null, and string concatenation then inserts the text
        // null into the query.
        return valor == null ? null : valor.replace("'", "''");
    }

}
