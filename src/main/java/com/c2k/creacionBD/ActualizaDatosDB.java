/*
 * Copies data from an original Firebird database into a database created for a new version. It
 * also extends the new schema with the user-defined extra columns listed in TCAMPOS_ADICIONALES.
 * buscarListaTablas loads the table lists of both databases. llenarTablas then walks the new list
 * twice over one JDBC connection with auto-commit off. The first pass copies the user, extra-field
 * and catalog tables, after which primary keys are added, orphan user settings are deleted and
 * each extra field becomes an ALTER TABLE plus a rebuilt view; the second pass fills every
 * remaining table either from per-table script inserts or from the original database. Table copies
 * run server-side as one EXECUTE BLOCK per table, built by insertENUno, that reads the original
 * through EXECUTE STATEMENT ... ON EXTERNAL DATA SOURCE.
 */
package com.c2k.creacionBD;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.ConexionJDBC;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosActualizacion.ColumnaDestino;
import com.c2k.objetosActualizacion.ColumnaDestinoFactory;
import com.c2k.objetosBaseDatos.Campo;
import com.c2k.objetosBaseDatos.Tabla;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.firebirdsql.jdbc.FBSQLException;

/**
 * Keeps state between calls. buscarListaTablas must run before llenarTablas, traspasarDatosObj or
 * traspasarDatosObjconConversion, because these read listaOriginal, listaNva and consultaO without
 * null checks. consultaN is replaced in turn by buscarListaTablas, buscarListaTablasNva and
 * llenarTablas.
 */
public class ActualizaDatosDB {

    /**
     * Query helper for the original database, created in buscarListaTablas and used later through
     * contarFilas to skip tables that have no rows.
     */
    private Consultas consultaO;
    /**
     * Query helper for the new database; buscarTipoActualizacion reads TACTUALIZACION through
     * whichever instance is current.
     */
    private Consultas consultaN;

    /**
     * Tables of the original database as returned by listaTablasBD; buscar looks up the
     * counterpart of each new table here.
     */
    List<Tabla> listaOriginal;
    /**
     * Tables of the new database; llenarTablas iterates it twice, and buscarListaTablasNva reloads
     * it after extra columns are added.
     */
    List<Tabla> listaNva;

    /**
     * Linear search that returns the first listed table equal to buscarTabla under Tabla.equals,
     * or null when none matches. Callers read null as "no counterpart in the original database"
     * and copy nothing for that table.
     */
    public Tabla buscar(List<Tabla> listaTablas, Tabla buscarTabla) {
        for (Tabla tabla : listaTablas) {
            if (buscarTabla.equals(tabla)) {
                return tabla;
            }
        }
        return null;
    }

    /**
     * Joins the map keys with ", " in key-set order. Keys ID and NOMBRE give "ID, NOMBRE, ", and
     * cutting at the last comma (index 10) leaves "ID, NOMBRE". An empty map has no comma, so
     * substring(0, -1) throws StringIndexOutOfBoundsException; the map must not be empty.
     */
    public static String miImplodeNombre(Map<String, Campo> listMap) {
        Set<String> columnas = listMap.keySet();
        StringBuilder builder = new StringBuilder();
        for (String s : columnas) {
            builder.append(s);
            builder.append(", ");
        }
        String cadena = builder.substring(0, builder.lastIndexOf(","));
        return cadena;
    }

    /**
     * Same join as miImplodeNombre for a map of ColumnaActualizada. traspasarDatosObjconConversion
     * calls it only after checking that getColumnasPasan() is not empty, and uses the result as
     * its SELECT list, so the selected columns follow key-set order.
     */
    public static String miImplodeNombreCol(Map<String, ColumnaActualizada> listMap) {
        Set<String> columnas = listMap.keySet();
        StringBuilder builder = new StringBuilder();
        for (String s : columnas) {
            builder.append(s);
            builder.append(", ");
        }
        String cadena = builder.substring(0, builder.lastIndexOf(","));
        return cadena;
    }

    /**
     * Reads the REEMPLAZAR flag for one table from TACTUALIZACION in the new database through
     * consultaN, which must already be open; llenarTablas opens it just before its second pass.
     * The table name goes between single quotes in the SQL text, and the result is returned
     * unchanged.
     */
    public String buscarTipoActualizacion(String nombreTabla) throws C2kServerException {
        String sql = new StringBuilder("SELECT REEMPLAZAR  FROM  TACTUALIZACION WHERE NOMBRE_TABLA='")
                .append(nombreTabla).append("'").toString();
        String resultado = consultaN.regresaString(sql);
        return resultado;

    }

    /**
     * Copies all rows of one table into the new database, but only when the table exists in
     * listaOriginal, consultaO counts more than zero rows and TablaCambia finds at least one
     * column to carry over. The copy is a single statement committed at once, so each table is
     * committed on its own. On any failure the statement and the caller's connection are closed
     * before a C2kServerException with code 110 is thrown, so the caller cannot keep using that
     * connection.
     */
    public void traspasarDatosObj(List<Tabla> listaOriginal, Tabla tablaNueva, DatosConexionDB baseOriginal, Connection conexionbdnva) throws C2kServerException {
        Tabla tablaoriginal = buscar(listaOriginal, tablaNueva);
        if (Constantes.TRAZA) {
            System.out.println(new StringBuilder("tablaNueva.getCampos()->").append(tablaNueva.getCampos().toString()).toString());
        }
        // The row count runs only after the lookup succeeds, so a table new in this version costs
        // no count query.
        if (tablaoriginal != null && consultaO.contarFilas(tablaNueva.getTblNombre()) > 0) {
            if (Constantes.TRAZA) {
                System.out.println(new StringBuilder("..insertando registros de ").append(tablaoriginal.getTblNombre())
                        .append("-origen a ").append(tablaNueva.getTblNombre()).append("-nueva").toString());
            }

            TablaCambia tablaCambios;

            // An empty getColumnasPasan means the two versions share no column to carry over, so
            // nothing is inserted and nothing is logged.
            if ((tablaCambios = new TablaCambia(tablaoriginal, tablaNueva)).getColumnasPasan().size() > 0) {

                PreparedStatement insert = null;
                String query = "";

                try {

                    // insertENUno only builds text; the statement runs on the new database, which
                    // reaches the original database through the block itself.
                    query = insertENUno(tablaCambios, tablaoriginal, tablaNueva, baseOriginal);

                    insert = conexionbdnva.prepareStatement(query);
                    insert.executeUpdate();
                    // conexionbdnva has auto-commit off (set in llenarTablas), so this commit is
                    // what makes the copied rows durable.
                    conexionbdnva.commit();
                    insert.close();
                } catch (FBSQLException ex) {
                    try {
                        if (insert != null) {
                            insert.close();
                        }
                        if (conexionbdnva != null) {
                            conexionbdnva.close();
                        }
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    // La consulta lleva la contraseña de la base original; no se muestra
                    String passwd = baseOriginal.getPasswd();
                    // The replace is skipped for a null or empty password because String.replace
                    // with an empty target inserts "****" before every character. With passwd
                    // "abc", each occurrence of abc in the query prints as ****.
                    String queryMostrar = passwd == null || passwd.isEmpty() ? query : query.replace(passwd, "****");
                    System.out.println(new StringBuilder("Query que falló: ").append(queryMostrar).toString());
                    throw new C2kServerException(110, "ActualizarDatosBD", "traspasarDatosObj", ex,
                            new StringBuilder("Error al traspasar los datos de ").append(tablaoriginal.getTblNombre())
                                    .append(" por: ").append(ex.getMessage()).toString());

                } catch (Exception e) {
                    try {
                        if (insert != null) {
                            insert.close();
                        }
                        if (conexionbdnva != null) {
                            conexionbdnva.close();
                        }
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    String passwd = baseOriginal.getPasswd();
                    throw new C2kServerException(110, "ActualizarDatosBD", "traspasarDatosObj", e,
                            new StringBuilder("Error al ejecutar ").append(passwd == null || passwd.isEmpty() ? query : query.replace(passwd, "****")).toString());
                } finally {
                    if (insert != null) {
                        try {
                            insert.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only after a successful copy; when the table is missing, empty or shares
                // no columns, the method returns without logging.
                if (Constantes.BITACORA) {
                    LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO,
                            new StringBuilder("Traspaso instantaneo de ").append(tablaoriginal.getTblNombre()).toString());
                }
            }
        }
    }

    /**
     * Runs the whole data load into the new database over one connection opened here, and returns
     * true once both passes finish; failures arrive only as C2kServerException. The first loop
     * copies five named tables so that users, settings and extra-field metadata exist before keys
     * and extra columns are created. The second loop handles every table that is not in
     * tablasSistema. TACTUALIZACION, TRB_TABLE and TRB_FIELD are in tablasSistema but not in the
     * first loop, so they keep the rows the new database already holds.
     */
    public boolean llenarTablas(DatosConexionDB baseOrig, DatosConexionDB baseNva, Map<String, List<String>> insertsScript) throws C2kServerException {

        ConexionJDBC conexion = null;
        Connection conexionbdnva = null;
        // Names the second pass skips: the five tables copied by the first loop and three that
        // keep the new database's own content.
        ArrayList<String> tablasSistema = new ArrayList<>();
        tablasSistema.add("TACTUALIZACION");
        tablasSistema.add("TRB_TABLE");
        tablasSistema.add("TRB_FIELD");
        tablasSistema.add("TUSUARIOS");
        tablasSistema.add("TUSUARIOS_CONFIGURACION");
        tablasSistema.add("TCAMPOS_ADICIONALES");
        tablasSistema.add("TCATALOGOS_ADICIONALES");
        tablasSistema.add("TLISTAS_CATALOGOS");

        try {
            conexion = new ConexionJDBC(baseNva);
            conexion.setConnection();
            conexionbdnva = conexion.getConn();
            // With auto-commit off, traspasarDatosObj and the DDL steps decide when to commit; the
            // finally block commits whatever is still pending and restores auto-commit before
            // closing.
            conexionbdnva.setAutoCommit(false);

            // The flags record whether the new version has these tables at all, which decides
            // below whether keys, orphan cleanup and extra columns are handled.
            boolean existeTbCmpAdicionales = false;
            boolean existeConfiguracionUsuarios = false;

            // Copies happen in listaNva order, not in the order of the checks below; each table
            // matches at most one check, and each traspasarDatosObj call commits its own table.
            for (Tabla tablanva : listaNva) {
                if (Constantes.TRAZA) {
                    System.out.println(new StringBuilder("*-*-*-*-*->").append(tablanva).toString());
                }

                if ("TUSUARIOS".equals(tablanva.getTblNombre())) {
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, "Llenar primero tabla TUSUARIOS");
                    }
                    traspasarDatosObj(listaOriginal, tablanva, baseOrig, conexionbdnva);
                }
                if ("TUSUARIOS_CONFIGURACION".equals(tablanva.getTblNombre())) {
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, "Llenar primero tabla TUSUARIOS_CONFIGURACION");
                    }
                    traspasarDatosObj(listaOriginal, tablanva, baseOrig, conexionbdnva);
                    existeConfiguracionUsuarios = true;
                }
                if ("TCAMPOS_ADICIONALES".equals(tablanva.getTblNombre())) {
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, "Llenar primero tabla TCAMPOS_ADICIONALES");
                    }
                    traspasarDatosObj(listaOriginal, tablanva, baseOrig, conexionbdnva);
                    existeTbCmpAdicionales = true;
                }
                if ("TCATALOGOS_ADICIONALES".equals(tablanva.getTblNombre())) {
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, "Llenar primero tabla TCATALOGOS_ADICIONALES");
                    }
                    traspasarDatosObj(listaOriginal, tablanva, baseOrig, conexionbdnva);
                }
                if ("TLISTAS_CATALOGOS".equals(tablanva.getTblNombre())) {
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, "Llenar primero tabla TLISTAS_CATALOGOS");
                    }
                    traspasarDatosObj(listaOriginal, tablanva, baseOrig, conexionbdnva);
                }
            }

            // Crear PK a partir de la creación de la versión nueva despues
            // de llenar las tablas anteriores.
            if (existeConfiguracionUsuarios || existeTbCmpAdicionales) {

                // Shared by every statement below; each step reassigns them, and only the last
                // ones assigned are closed after the block.
                PreparedStatement ps = null;
                ResultSet rs = null;

                // Both primary keys are added only when TUSUARIOS_CONFIGURACION exists. They are
                // committed before the cleanup runs, so a later failure does not undo them.
                if (existeConfiguracionUsuarios) {

                    String sql = "ALTER TABLE TUSUARIOS ADD CONSTRAINT PK_TUSUARIOS PRIMARY KEY (IDUSUARIO);";
                    ps = conexionbdnva.prepareStatement(sql);
                    ps.executeUpdate();

                    sql = "ALTER TABLE TUSUARIOS_CONFIGURACION ADD CONSTRAINT PK_TUSUARIOS_CONFIGURACION PRIMARY KEY (IDUSUARIO, IDSISTEMA, NOMBRE_CLASE);";
                    ps = conexionbdnva.prepareStatement(sql);
                    ps.executeUpdate();

                    conexionbdnva.commit();

                    // Deletes settings rows whose IDUSUARIO has no row in TUSUARIOS. The delete is
                    // not committed here; it becomes durable at the next commit on this
                    // connection, whether in the extra-field step, a table copy in the second loop
                    // or the finally block.
                    sql = "DELETE FROM TUSUARIOS_CONFIGURACION TUC WHERE TUC.idusuario IN "
                            + "(SELECT DISTINCT idusuario FROM TUSUARIOS_CONFIGURACION TUC WHERE "
                            + "TUC.idusuario NOT IN(SELECT IDUSUARIO FROM TUSUARIOS))";

                    ps = conexionbdnva.prepareStatement(sql);
                    int response = ps.executeUpdate();

                    if (Constantes.TRAZA) {
                        System.out.println(new StringBuilder("Se eliminó la configuración de usuarios inexistentes: ").append(response).toString());
                    }
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, new StringBuilder("Se eliminó ")
                                .append(response).append(" configuraciones de usuarios inexistentes").toString());
                    }
                }

                if (existeTbCmpAdicionales) {
                    // All extra-field definitions are read into memory before any DDL runs; ps and
                    // rs are reassigned for each column afterwards.
                    ArrayList<Object[]> rowsCamposAdicionales = new ArrayList<>();
                    String query = "SELECT * FROM TCAMPOS_ADICIONALES";
                    ps = conexionbdnva.prepareStatement(query);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        // Slots used below: [1] the field name, also used as the column comment;
                        // [2] the catalog code that picks table and view; [3] the type code; [4]
                        // the width for text; [6] the column name. getShort and getInt return 0
                        // for SQL NULL, so a null CATALOGO or TIPO_CAMPO acts as code 0.
                        Object[] campos = new Object[18];
                        campos[0] = new Integer(rs.getInt("IDCAMPO_ADICIONAL"));
                        campos[1] = new String(rs.getString("NOMBRE") == null ? "" : rs.getString("NOMBRE"));
                        campos[2] = new Integer(rs.getShort("CATALOGO"));
                        campos[3] = new Short(rs.getShort("TIPO_CAMPO"));
                        campos[4] = new Short(rs.getShort("AMPLITUD"));
                        campos[5] = new String(rs.getString("LISTA") == null ? "" : rs.getString("LISTA"));
                        // The stored name gets the prefix A_, so a NOMBRE_COLUMNA of COLOR becomes
                        // A_COLOR; a null name becomes the empty string, which
                        // esIdentificadorValido rejects.
                        campos[6] = new String(rs.getString("NOMBRE_COLUMNA") == null ? "" : new StringBuilder("A_").append(rs.getString("NOMBRE_COLUMNA")).toString());
                        campos[7] = new String(rs.getString("GRUPO") == null ? "" : rs.getString("GRUPO"));
                        campos[8] = new String(rs.getString("MASCARA") == null ? "" : rs.getString("MASCARA"));
                        campos[9] = new String(rs.getString("DESCRIPCION") == null ? "" : rs.getString("DESCRIPCION"));
                        campos[10] = new Short(rs.getShort("ORDEN"));
                        campos[11] = new Integer(rs.getInt("IDLISTA"));
                        campos[12] = new Integer(rs.getInt("IDCATALOGO_ADICIONAL"));
                        campos[13] = new Short(rs.getShort("TIPO_ACCESO"));
                        campos[14] = new Short(rs.getShort("VISIBLE_CAPTURA"));
                        campos[15] = new String(rs.getString("ETIQUETA") == null ? "" : rs.getString("ETIQUETA"));
                        campos[16] = new Short(rs.getShort("CREADO"));

                        rowsCamposAdicionales.add(campos);
                    }

                    String update = "";
                    String vista = "";
                    String nombreTabla = "";

                    if (rowsCamposAdicionales.size() > 0) {
                        for (Object[] row : rowsCamposAdicionales) {
                            // The name is spliced into ALTER TABLE, CREATE OR ALTER VIEW and
                            // COMMENT ON text, so it must be a letter followed by letters, digits,
                            // _ or $. A_COLOR passes; A_COLOR 1 fails on the space and stops the
                            // whole method.
                            if (!esIdentificadorValido(row[6].toString())) {
                                throw new C2kServerException("ActualizaDatosDB", "llenarTablas", null,
                                        new StringBuilder("Nombre de columna no válido para el campo adicional: ").append(row[1].toString()).toString());
                            }
                            update = new StringBuilder("ALTER TABLE ").toString();
                            // The catalog code picks the base table that gets the column and the
                            // view that must expose it. Codes 1, 2 and 7 all add to TEVENTOS but
                            // rebuild different views. Any other code logs and throws, ending
                            // llenarTablas before later fields are handled.
                            switch (Integer.parseInt(row[2].toString())) {
                                case 0: // Cliente
                                    update = new StringBuilder(update).append("TCLT_CAMPOS_ADICIONALES ").toString();
                                    nombreTabla = "TCLT_CAMPOS_ADICIONALES";
                                    vista = "VPERSONAS_CLIENTES";

                                    break;
                                case 1: // Eventos
                                    update = new StringBuilder(update).append("TEVENTOS ").toString();
                                    nombreTabla = "TEVENTOS";
                                    vista = "VEVENTOS";
                                    break;
                                case 2: // Llamadas
                                    update = new StringBuilder(update).append("TEVENTOS ").toString();
                                    nombreTabla = "TEVENTOS";
                                    vista = "VLLAMADAS";
                                    break;
                                case 3: // Pedidos
                                    update = new StringBuilder(update).append("TPEDIDOS ").toString();
                                    nombreTabla = "TPEDIDOS";
                                    vista = "VPEDIDOS";
                                    break;
                                case 4: // Cotizaciones
                                    update = new StringBuilder(update).append("TCOTIZACIONES ").toString();
                                    nombreTabla = "TCOTIZACIONES";
                                    vista = "VCOTIZACIONES";
                                    break;
                                case 5: // Partidas Cotización
                                    update = new StringBuilder(update).append("TPARTIDAS_COTIZACION ").toString();
                                    nombreTabla = "TPARTIDAS_COTIZACION";
                                    vista = "VPARTIDAS_COTIZACION";
                                    break;
                                case 6: // Partidas Pedidos
                                    update = new StringBuilder(update).append("TPARTIDAS_PEDIDOS ").toString();
                                    nombreTabla = "TPARTIDAS_PEDIDOS";
                                    vista = "VPARTIDAS_PEDIDOS";
                                    break;
                                case 7: // Correos
                                    update = new StringBuilder(update).append("TEVENTOS ").toString();
                                    nombreTabla = "TEVENTOS";
                                    vista = "VCORREOS";
                                    break;
                                case 8: // Contratos
                                    update = new StringBuilder(update).append("TCONTRATOS ").toString();
                                    nombreTabla = "TCONTRATOS";
                                    vista = "VCONTRATOS";
                                    break;
                                case 9: // Asuntos
                                    update = new StringBuilder(update).append("TASUNTOS ").toString();
                                    nombreTabla = "TASUNTOS";
                                    vista = "VASUNTOS";
                                    break;
                                default:
                                    if (Constantes.BITACORA_CRITICA) {
                                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.ERROR, "No existe el catálogo del campo adicional");
                                    }
                                    if (Constantes.BITACORA_CRITICA) {
                                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.ERROR, "Verifíque catálogos: TCLT_CAMPOS_ADICIONALES, TEVENTOS, TLLAMADAS, TPEDIDOS, TCOTIZACIONES, TPARTIDAS_COTIZACION, TPARTIDAS_PEDIDOS, TCORREOS, TCONTRATOS, TASUNTOS");
                                    }
                                    throw new C2kServerException("ActualizaDatosDB", "llenarTablas", null, "No está registrado el catálogo al cual se quiere agregar el campo adicional.");
                            }

                            // The type code picks the column type by domain name. With catalog 3,
                            // type 0, width 40 and column A_COLOR, the statement is ALTER TABLE
                            // TPEDIDOS ADD A_COLOR VARCHAR(40);. Code 5 adds two columns in one
                            // statement: A_X of type ID and A_X_TEXTO of type TEXTO_LIBRE.
                            switch (Integer.parseInt(row[3].toString())) {
                                case 0: // Texto
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" VARCHAR(").append(row[4]).append(");").toString();
                                    break;
                                case 1: // Memo
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" MEMO;").toString();
                                    break;
                                case 2: // Entero
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" ENTERO;").toString();
                                    break;
                                case 3: // Fecha
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" FECHA;").toString();
                                    break;
                                case 4: // Logico
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" LOGICO_NUMERO;").toString();
                                    break;
                                case 5: // Texto libre
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" ID, ").toString();
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append("_TEXTO").append(" TEXTO_LIBRE;").toString();
                                    break;
                                case 6: // Hora
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" HORA;").toString();
                                    break;
                                case 7: // Catálogo
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" ID; ").toString();
                                    break;
                                case 8: // Decimal
                                    update = new StringBuilder(update).append("ADD ").append(row[6].toString())
                                            .append(" FLOTANTE").toString();
                                    break;
                            }

                            if (Constantes.TRAZA) {
                                System.out.println(new StringBuilder("\nNuevo campo adicional: ").append(update).toString());
                            }
                            if (Constantes.BITACORA) {
                                LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, new StringBuilder("Campo Adicional: ").append(update).toString());
                            }

                            // No commit here; the DDL, view and comment statements of every field
                            // are committed together after the loop.
                            ps = conexionbdnva.prepareStatement(update);
                            ps.executeUpdate();

                            // Actualizar las vistas.
                            String declaraciones = new StringBuilder("SELECT RDB$FIELD_NAME  FROM RDB$RELATION_FIELDS ")
                                    .append("WHERE RDB$RELATION_NAME  = '").append(vista).append("' ")
                                    .append("ORDER BY RDB$FIELD_POSITION ASC").toString();
                            // Two Firebird system-table reads drive the view rebuild: the view's
                            // current column names from RDB$RELATION_FIELDS in position order, and
                            // its stored SELECT text from RDB$VIEW_SOURCE.
                            String select = new StringBuilder("SELECT RDB$VIEW_SOURCE FROM RDB$RELATIONS       ")
                                    .append("WHERE RDB$RELATION_NAME  = '").append(vista).append("'").toString();

                            // The header repeats every existing view column and then the new one.
                            // A catalog field also adds NAME_CLAVE and NAME_NOMBRE, and free text
                            // adds NAME_TEXTO, matching the expressions appended after AS below.
                            StringBuilder alterVista = new StringBuilder();
                            alterVista.append("CREATE OR ALTER VIEW ");
                            alterVista.append(new StringBuilder(vista).append("(\n").toString());

                            if (Constantes.TRAZA) {
                                System.out.println(new StringBuilder("Modificando vista: ").append(vista).append("...").toString());
                            }

                            ps = conexionbdnva.prepareStatement(declaraciones);
                            rs = ps.executeQuery();

                            while (rs.next()) {
                                alterVista.append(new StringBuilder("\t").append(rs.getString(1)).append(",\n").toString());
                            }
                            alterVista.append(new StringBuilder("\t").append(row[6].toString()).toString());

                            if (Integer.parseInt(row[3].toString()) == 7) { // Catálogo
                                alterVista.append(new StringBuilder("\t,\n\t").append(row[6].toString()).append("_CLAVE").toString());
                                alterVista.append(new StringBuilder("\t,\n\t").append(row[6].toString()).append("_NOMBRE").toString());
                            } else if (Integer.parseInt(row[3].toString()) == 5) { // Texto libre
                                alterVista.append(new StringBuilder("\t,\n\t").append(row[6].toString()).append("_TEXTO").toString());
                            }

                            alterVista.append("\t)\n");

                            if (Constantes.TRAZA) {
                                System.out.println(new StringBuilder("query select: ").append(select).toString());
                            }

                            ps = conexionbdnva.prepareStatement(select);
                            rs = ps.executeQuery();
                            rs.next();

                            String resSelect = rs.getString(1);
                            // Splits the stored SELECT at the last "from", ignoring case.
                            // resSelect keeps everything before it minus the one character just
                            // before from, and seccionFrom keeps from onward. For SELECT
                            // tpedidos.id FROM tpedidos WHERE tpedidos.activo = 1, resSelect is
                            // SELECT tpedidos.id and seccionFrom is FROM tpedidos WHERE
                            // tpedidos.activo = 1.
                            int posFrom = resSelect.toLowerCase().lastIndexOf("from");
                            if (Constantes.TRAZA) {
                                System.out.println(new StringBuilder("posFrom: ").append(posFrom).toString());
                            }

                            String seccionFrom = resSelect.substring(posFrom, resSelect.length());
                            resSelect = resSelect.substring(0, posFrom - 1);
                            posFrom = resSelect.length();

                            if (Constantes.TRAZA) {
                                System.out.println(new StringBuilder("posFrom2: ").append(posFrom).toString());
                            }

                            // The last "where" inside the FROM part is cut off into seccionWhere,
                            // so that new joins can go between the FROM list and the WHERE. In the
                            // example seccionFrom becomes "FROM tpedidos " and seccionWhere
                            // becomes "WHERE tpedidos.activo = 1".
                            int posWhere = seccionFrom.toLowerCase().lastIndexOf("where");
                            if (Constantes.TRAZA) {
                                System.out.println(new StringBuilder("posWhere: ").append(posWhere).toString());
                            }

                            String seccionWhere = "";
                            boolean existeWhere = false;
                            if (posWhere != -1) { // Sí existe Where
                                seccionWhere = seccionFrom.substring(posWhere, seccionFrom.length());

                                if (Constantes.TRAZA) {
                                    System.out.println(new StringBuilder("SECCION WHERE->").append(seccionWhere).toString());
                                }

                                seccionFrom = seccionFrom.substring(0, posWhere);

                                existeWhere = true;
                            }

                            // New expressions are qualified with the base table's lowercase name.
                            // The example becomes AS SELECT tpedidos.id, tpedidos.a_color,
                            // followed by FROM tpedidos WHERE tpedidos.activo = 1 and a semicolon.
                            alterVista.append("AS ");
                            alterVista.append(resSelect);
                            alterVista.append(",\n\t");
                            alterVista.append(new StringBuilder(nombreTabla.toLowerCase()).append(".").append(row[6].toString().toLowerCase()).toString());

                            // A catalog field joins TLISTAS_CATALOGOS under alias l_ plus the
                            // column name and exposes its clave and nombre; the left join keeps
                            // rows whose field is null or has no matching list entry.
                            if (Integer.parseInt(row[3].toString()) == 7) { // Catálogo
                                alterVista.append(",\n\t");
                                alterVista.append(new StringBuilder("l_").append(row[6].toString().toLowerCase()).append(".clave").append(",\n\t").toString());
                                alterVista.append(new StringBuilder("l_").append(row[6].toString().toLowerCase()).append(".nombre").append(" \n").toString());

                                alterVista.append(seccionFrom);
                                alterVista.append(new StringBuilder("left join tlistas_catalogos l_").append(row[6].toString().toLowerCase()).append(" on (")
                                        .append(nombreTabla.toLowerCase()).append(".").append(row[6].toString().toLowerCase()).append(" = ").append("l_").append(row[6].toString().toLowerCase()).append(".idlista_catalogo)\n").toString());
                            } else if (Integer.parseInt(row[3].toString()) == 5) { // Texto libre
                                alterVista.append(new StringBuilder(",\n\t").append(nombreTabla.toLowerCase()).append(".").append(row[6].toString().toLowerCase()).append("_texto\n").toString());

                                alterVista.append(seccionFrom);
                            } else {

                                alterVista.append(new StringBuilder("\n").append(seccionFrom).toString());
                            }

                            if (existeWhere) {
                                alterVista.append(seccionWhere);
                            }

                            alterVista.append(";");

                            if (Constantes.TRAZA) {
                                LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, new StringBuilder("code view -> ").append(alterVista).toString());
                            }

                            // CREATE OR ALTER VIEW replaces the view under the same name. The
                            // comment is then set on the view column, with single quotes in the
                            // field name doubled, so O'Brien is written as 'O''Brien'.
                            ps = conexionbdnva.prepareStatement(alterVista.toString());
                            ps.executeUpdate();

                            String insertDescription = new StringBuilder("COMMENT ON COLUMN ").append(vista).append(".").append(row[6].toString()).append(" IS '").append(row[1].toString().replace("'", "''")).append("';").toString();
                            if (Constantes.TRAZA) {
                                System.out.println(insertDescription);
                            }
                            ps = conexionbdnva.prepareStatement(insertDescription);
                            ps.execute();
                        }

                        // Commits all extra-field statements at once, then reloads listaNva so
                        // that the second pass builds its column mappings from the widened tables.
                        conexionbdnva.commit();

                        buscarListaTablasNva(baseNva);
                    }
                }
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            }

            // A fresh helper is needed because buscarListaTablas and buscarListaTablasNva close
            // theirs in finally; buscarTipoActualizacion reads through this one.
            consultaN = new Consultas(baseNva);
            consultaN.abrirConexion();
            for (Tabla tablanva : listaNva) {

                if (tablasSistema.contains(tablanva.getTblNombre())) {
                    if (Constantes.TRAZA) {
                        System.out.println(new StringBuilder("Soy ").append(tablanva.getTblNombre())
                                .append(" y conservo mi información").toString());
                    }
                } else {
                    // A REEMPLAZAR of "1" keeps the new version's rows and runs the script's
                    // inserts for this table; any other value, null included, copies the rows from
                    // the original database.
                    String tipoact = buscarTipoActualizacion(tablanva.getTblNombre());
                    if (tipoact != null && tipoact.equals("1")) {
                        if (Constantes.BITACORA) {
                            LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO,
                                    new StringBuilder("table ").append(tablanva.getTblNombre())
                                            .append(" ---> conserva nuevos datos del script").toString());
                        }
                        if (Constantes.TRAZA) {
                            System.out.println(new StringBuilder("Soy ").append(tablanva.getTblNombre())
                                    .append(" y reemplazo datos viejos por nuevos datos del Script").toString());
                        }
                        // Reemplazo datos por los del script de la nueva versión
                        consultaN.ejecutaQueryLista(insertsScript.get(tablanva.getTblNombre()));
                    } else {
                        if (Constantes.TRAZA) {
                            System.out.println(new StringBuilder("Soy ").append(tablanva.getTblNombre())
                                    .append(" y recupero datos de BD Original").toString());
                        }
                        traspasarDatosObj(listaOriginal, tablanva, baseOrig, conexionbdnva);
                    }
                }
            }
            return true;
        } catch (SQLException e1) {
            if (Constantes.BITACORA_CRITICA) {
                LoggerPrincipal.registrarTraza(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.ERROR, "Error durante el proceso de actualización ", e1);
            }
            if (conexionbdnva != null) {
                try {
                    conexionbdnva.close();
                } catch (SQLException e) {
                    if (Constantes.BITACORA_CRITICA) {
                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, new StringBuilder("Error al cerrar conexión a ").append(conexion.getBase()).toString());
                    }
                }
            }
            throw new C2kServerException(120, "ActualizaDatos", "traspasarDatos", e1, new StringBuilder("Error en la conexion ").append(baseNva.getBase()).toString());
        } catch (C2kServerException e1) {
            if (Constantes.BITACORA_CRITICA) {
                LoggerPrincipal.registrarTraza(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.ERROR, "C2K. Error durante el proceso de actualización", e1);
            }
            if (conexionbdnva != null) {
                try {
                    conexionbdnva.close();
                } catch (SQLException e) {
                    if (Constantes.BITACORA_CRITICA) {
                        LoggerPrincipal.registrarTraza(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.ERROR, new StringBuilder("Error al cerrar conexión a ").append(conexion.getBase()).toString(), e);
                    }
                }
            }
            throw e1;
        } finally {
            consultaO.cierraConsulta();
            consultaN.cierraConsulta();
            if (conexionbdnva != null) {
                try {
                    System.out.println("*Cierre de conexiones*");
                    conexionbdnva.commit();
                    conexionbdnva.setAutoCommit(true);
                    conexionbdnva.close();
                } catch (SQLException e) {
                    if (Constantes.BITACORA_CRITICA) {
                        LoggerPrincipal.registrarTraza(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.ERROR, new StringBuilder("Error al cerrar conexión a ").append(conexion.getBase()).toString(), e);
                    }
                }
            }
            if (conexion != null) {
                conexion.closeConnection();
            }
        }
    }

    /**
     * Builds one Firebird EXECUTE BLOCK that the new database runs to fetch every row of the table
     * from the original through EXECUTE STATEMENT ... ON EXTERNAL DATA SOURCE, inserting each
     * fetched row locally. Each transfer column becomes a local variable of its original type, an
     * entry in both the SELECT and INSERT lists, and an INTO target. All of these are built in one
     * key-set pass, so their positions line up.
     */
    public String insertENUno(TablaCambia tablaCambios, Tabla tablaoriginal, Tabla tablanva, DatosConexionDB conexionOriginal) {

        String insertcols = "";
        String declareVariables = "";
        String variables = "";

        for (String nombrecol : tablaCambios.getColumnasPasan().keySet()) {
            // Sql Insert
            insertcols = new StringBuilder(insertcols).append(nombrecol).append(",").toString();

            // Local Variables
            declareVariables = tablaCambios.getColumnasPasan().get(nombrecol).getTipoOriginal().contains("VARCHAR")
                    || tablaCambios.getColumnasPasan().get(nombrecol).getTipoOriginal().contains("CHAR")
                    || tablaCambios.getColumnasPasan().get(nombrecol).getTipoOriginal().contains("NUMERIC")
                    ? new StringBuilder(declareVariables).append("declare variable ").append(nombrecol).append(" ")
                            .append(tablaCambios.getColumnasPasan().get(nombrecol).getTipoOriginal()).append(" (")
                            .append(tablaCambios.getColumnasPasan().get(nombrecol).getTamannoOriginal() < 0
                            ? new StringBuilder("15, ").append(tablaCambios.getColumnasPasan().get(nombrecol).getTamannoOriginal() * -1).toString()
                            : tablaCambios.getColumnasPasan().get(nombrecol).getTamannoOriginal())
                            .append(");").toString()
                    : new StringBuilder(declareVariables).append("declare variable ").append(nombrecol).append(" ")
                            .append(tablaCambios.getColumnasPasan().get(nombrecol).getTipoOriginal()).append(";").toString();

            // Inserts Columnas formato local variables
            variables = new StringBuilder(variables).append(":").append(nombrecol).append(",").toString();
        }

        // The INSERT names the original table; since it runs inside the block on the new database,
        // rows land in the table of that name there.
        String cadinsert = new StringBuilder("INSERT INTO ")
                .append(tablaoriginal.getTblNombre())
                .append("(").append(insertcols.substring(0, insertcols.lastIndexOf(",")))
                .append(")  ")
                .append("values ( ").append(variables.substring(0, variables.lastIndexOf(",")))
                .append(");").toString();

        if (Constantes.TRAZA) {
            System.out.println(cadinsert);
        }

        // Spaces are stripped from the table name only in this SELECT, which is sent to the
        // original database.
        String sql = new StringBuilder("SELECT ")
                .append(insertcols.substring(0, insertcols.lastIndexOf(",")))
                .append(" FROM ").append(tablaoriginal.getTblNombre().replace(" ", ""))
                .append(";").toString();
        if (Constantes.TRAZA) {
            System.out.println(sql);
        }

        // lcComando holds the column list plus 60 characters for SELECT, FROM, the table name and
        // the semicolon; with insertcols ID,NOMBRE,IMPORTE, (18 characters) it is VARCHAR(78). The
        // SELECT sits between single quotes, and the original database path, user and password are
        // written into the ON EXTERNAL DATA SOURCE clause as literals.
        String execute = new StringBuilder(" EXECUTE BLOCK AS ")
                .append(declareVariables)
                .append(" DECLARE VARIABLE lcComando VARCHAR(")
                .append((insertcols.length() + 60)).append(");")
                .append(" BEGIN ")
                .append(" lcComando = '").append(sql).append("';")
                .append(" FOR EXECUTE STATEMENT lcComando")
                .append("  ON EXTERNAL DATA SOURCE '")
                .append(conexionOriginal.getBase()).append("'")
                .append("  AS USER '")
                .append(conexionOriginal.getUsuario()).append("'")
                .append("  PASSWORD '")
                .append(conexionOriginal.getPasswd()).append("'")
                .append("  INTO ")
                .append(variables.substring(0, variables.lastIndexOf(",")))
                .append("   DO ")
                .append(cadinsert)
                .append("    SUSPEND;")
                .append(" END").toString();
        if (Constantes.TRAZA) {
            // La contraseña de la base original no se muestra en la traza
            String passwd = conexionOriginal.getPasswd();
            // Same empty-password guard as in traspasarDatosObj, since replacing an empty string
            // would scatter **** through the whole block.
            System.out.println(passwd == null || passwd.isEmpty() ? execute : execute.replace(passwd, "****"));
        }

        return execute;
    }

    /**
     * Nombres de las tablas de la base original y de la nueva versión
     *
     * @param baseOrig
     * @param baseNva
     * @throws C2kServerException
     */
    public void buscarListaTablas(DatosConexionDB baseOrig, DatosConexionDB baseNva) throws C2kServerException {
        try {

            // Opens one helper per database, reads both table lists into the fields and closes
            // both helpers in finally. consultaO stays assigned afterwards for the contarFilas
            // calls made during copies.
            consultaN = new Consultas(baseNva);
            consultaN.abrirConexion();

            consultaO = new Consultas(baseOrig);
            consultaO.abrirConexion();

            listaOriginal = consultaO.listaTablasBD();
            listaNva = consultaN.listaTablasBD();

        } catch (ExceptionDB ex) {
            throw ex;
        } catch (C2kServerException e) {
            throw e;
        } finally {
            consultaN.cierraConsulta();
            consultaO.cierraConsulta();
        }
    }

    /**
     * Nombres de las tablas de la nueva versión
     *
     * @param baseNva
     * @throws C2kServerException
     */
    public void buscarListaTablasNva(DatosConexionDB baseNva) throws C2kServerException {
        try {
            // Reloads only listaNva. consultaN is replaced by a new helper that is closed again
            // before returning; llenarTablas calls this after adding extra columns.
            consultaN = new Consultas(baseNva);
            consultaN.abrirConexion();

            listaNva = consultaN.listaTablasBD();

        } catch (ExceptionDB ex) {
            throw ex;
        } catch (C2kServerException e) {
            throw e;
        } finally {

            consultaN.cierraConsulta();

        }
    }

    public List<Tabla> getListaOriginal() {
        // Returns the field itself, so callers share the list with this object.
        return listaOriginal;
    }

    private static boolean esIdentificadorValido(String nombre) {
        // Null and the empty string fail; the first character must be a letter.
        return nombre != null && nombre.matches("[A-Za-z][A-Za-z0-9_$]*");
    }

    public List<Tabla> getListaNva() {
        // Returns the field itself, so the list is shared with this object.
        return listaNva;
    }

    /**
     * Alternative copy of one table. When TablaCambia reports changes, rows are read from the
     * original over a separate ConexionJDBC and inserted one by one through per-column converters;
     * otherwise the EXECUTE BLOCK from insertENUno is used, as in traspasarDatosObj. It calls
     * consultaO.contarFilas, so buscarListaTablas must have run first.
     */
    public void traspasarDatosObjconConversion(List<Tabla> listaOriginal, Tabla tablanva,
            DatosConexionDB baseOriginal, Connection conexionbdnva) throws C2kServerException {
        ConexionJDBC consultaDatos;
        consultaDatos = new ConexionJDBC(baseOriginal);
        Tabla tablaoriginal = buscar(listaOriginal, tablanva);
        if (tablaoriginal != null) {
            if (consultaO.contarFilas(tablanva.getTblNombre()) > 0) {
                System.out.println("pasando " + tablaoriginal.getTblNombre() + " a " + tablanva.getTblNombre());
                TablaCambia tablaCambios = new TablaCambia(tablaoriginal, tablanva);
                if (tablaCambios.getColumnasPasan().size() > 0) {
                    if (tablaCambios.isConCambios()) {
                        if (Constantes.BITACORA) {
                            LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, "esta tabla cambio-> " + tablaoriginal.getTblNombre());
                        }
                        // The SELECT list, the placeholder list and the converter array all come
                        // from iterating the same getColumnasPasan key set. Result column n,
                        // placeholder n and columnaDestino[n-1] therefore refer to the same
                        // column, as long as the map is not changed between the loops.
                        String select = "select " + miImplodeNombreCol(tablaCambios.getColumnasPasan())
                                + " from " + tablaoriginal.getTblNombre();
                        ResultSet rs = consultaDatos.executeQuery(select);
                        String cadinsert = "";
                        String insertcols = "";
                        String inputs = "";
                        for (String nombrecol : tablaCambios.getColumnasPasan().keySet()) {
                            insertcols += nombrecol + ",";
                            inputs += "?,";

                        }
                        // With columns ID and NOMBRE in table T, this yields INSERT INTO
                        // T(ID,NOMBRE) values (?,?).
                        cadinsert = "INSERT INTO " + tablaoriginal.getTblNombre()
                                + "(" + insertcols.substring(0, insertcols.lastIndexOf(",")) + ") "
                                + "values (" + inputs.substring(0, inputs.lastIndexOf(",")) + ")";
                        try {
                            int cont = 0, j = 0;
                            // One converter per column, chosen by target type and by whether the
                            // column changed; the converters are built once and reused for every
                            // row.
                            ColumnaDestinoFactory columnaFactory = new ColumnaDestinoFactory();
                            ColumnaDestino[] columnaDestino = new ColumnaDestino[tablaCambios.getColumnasPasan().size()];
                            for (String nombrecol : tablaCambios.getColumnasPasan().keySet()) {
                                ColumnaActualizada campo = tablaCambios.getColumnasPasan().get(nombrecol);
                                columnaDestino[cont] = columnaFactory.getColumnaDestino(campo.getTipoDestino(), campo.isCambio());
                                cont++;
                            }

                            // For each row a statement is prepared; each converter binds its value
                            // at the 1-based index cont, while j walks the converter array. The
                            // row is then inserted and committed alone, so a failure partway
                            // through leaves the earlier rows committed.
                            while (rs.next()) {
                                cont = 1;
                                j = 0;
                                PreparedStatement insert = conexionbdnva.prepareStatement(cadinsert);
                                for (String nombrecol : tablaCambios.getColumnasPasan().keySet()) {
                                    ColumnaActualizada campo = tablaCambios.getColumnasPasan().get(nombrecol);
                                    columnaDestino[j].insertarDato(insert, campo, rs, nombrecol, cont);
                                    cont++;
                                    j++;
                                }
                                insert.executeUpdate();
                                conexionbdnva.commit();
                                insert.close();
                            }
                            rs.close();
                        } catch (SQLException ex) {
                            throw new C2kServerException("ActualizarDatosBD", "traspasarDatosObj", ex,
                                    "Error al ejecutar " + cadinsert);
                        } finally {
                            if (rs != null) {
                                try {
                                    rs.close();
                                } catch (SQLException ex) {
                                    if (Constantes.BITACORA_CRITICA) {
                                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.ERROR, "Error al cerrar resultset " + cadinsert);
                                    }
                                }
                            }
                        }
                    } else {
                        // Without column changes the table goes through the server-side block from
                        // insertENUno, with the same close-the-connection-and-throw handling as
                        // traspasarDatosObj.
                        PreparedStatement insert = null;
                        String query = "";

                        try {

                            query = insertENUno(tablaCambios, tablaoriginal, tablanva, baseOriginal);

                            insert = conexionbdnva.prepareStatement(query);
                            insert.executeUpdate();
                            conexionbdnva.commit();
                            insert.close();
                        } catch (FBSQLException ex) {
                            try {
                                if (insert != null) {
                                    insert.close();
                                }
                                if (conexionbdnva != null) {
                                    conexionbdnva.close();
                                }
                            } catch (SQLException e1) {
                                e1.printStackTrace();
                            }
                            throw new C2kServerException(110, "ActualizarDatosBD", "traspasarDatosObj", ex,
                                    "Error al traspasar los datos de " + tablaoriginal.getTblNombre() + " por:" + ex.getMessage());

                        } catch (Exception e) {
                            try {
                                if (insert != null) {
                                    insert.close();
                                }
                                if (conexionbdnva != null) {
                                    conexionbdnva.close();
                                }
                            } catch (SQLException e1) {
                                e1.printStackTrace();
                            }
                            throw new C2kServerException(110, "ActualizarDatosBD", "traspasarDatosObj", e,
                                    "Error al ejecutar " + query);
                        }
                    }
                    // Logged after either path finishes without throwing.
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(ActualizaDatosDB.class, LoggerPrincipal.TipoLog.INFO, "TRASPASAR simple " + tablaoriginal.getTblNombre());
                    }

                }
            }
        }
    }

}
