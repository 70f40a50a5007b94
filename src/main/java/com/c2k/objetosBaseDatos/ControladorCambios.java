/*
 * Sets up change tracking in a Firebird database. crearTablaCambios creates the CHANGES log table,
 * its primary key and an ID-assigning trigger. crearTriggerCambios then adds insert, update and
 * delete triggers to each other table, and each of them writes one CHANGES row per affected
 * record. The per-table triggers insert into CHANGES and rely on its ID trigger, so
 * crearTablaCambios must run first. Each method opens its own Consultas connection, sends its
 * statements as one list through ejecutaQueryLista and closes the connection in a finally block.
 */
package com.c2k.objetosBaseDatos;

import com.c2k.conexion.DatosConexionDB;
import com.c2k.creacionBD.Consultas;
import com.c2k.excepciones.C2kServerException;

import java.util.ArrayList;
import java.util.List;

public class ControladorCambios {

    public void crearTablaCambios(DatosConexionDB datosConexion, boolean crearGeneradores, List<Tabla> listaTablas) throws C2kServerException
    {
        System.out.println("Creando tabla changes..");
        Consultas consulta= new Consultas(datosConexion);
        consulta.abrirConexion();
        try {
            ArrayList<String> listaQueries = new ArrayList<String>();
            // Unlike the blocks below, these statements have no existence check, so
            // crearGeneradores should be true only when the generators are absent. Setting
            // NEW_CHANGE_ID to 0 makes the first GEN_ID(NEW_CHANGE_ID,1) return 1.
            if (crearGeneradores) {
                listaQueries.add("CREATE GENERATOR NEW_CHANGE_ID;");
                listaQueries.add("SET GENERATOR NEW_CHANGE_ID TO 0;");
                listaQueries.add("CREATE GENERATOR NEW_TEAM_ID;");
                listaQueries.add("SET GENERATOR NEW_TEAM_ID TO 0;");
            }

            // Wrapping the DDL in EXECUTE BLOCK with an rdb$relations lookup makes this step
            // repeatable. The DDL goes through execute statement because it cannot appear directly
            // in a PSQL block.
            listaQueries.add(
                    "EXECUTE BLOCK AS BEGIN " +
                            " if (not exists(SELECT 1 FROM rdb$relations WHERE UPPER(rdb$relation_name) = UPPER('CHANGES')))" +
                            " THEN execute statement 'CREATE TABLE CHANGES (" +
                            "CHANGE_ID INTEGER NOT NULL," +
                            "CHANGE_TYPE CHAR(1) NOT NULL," +
                            "SOURCE_KEY_FIELD VARCHAR(31) NOT NULL," +
                            "SOURCE_KEY VARCHAR(31) NOT NULL," +
                            "SOURCE_TABLE VARCHAR(31),USERNAME VARCHAR(31)," +
                            "FECHAMOV TIMESTAMP NOT NULL);'; END;");

            // The key is added only when CHANGES has no PRIMARY KEY constraint yet, so a rerun
            // does not try to add a second key.
            listaQueries.add(
                    "EXECUTE BLOCK AS BEGIN " +
                            " if (not exists(SELECT 1 FROM rdb$relation_constraints WHERE UPPER(rdb$relation_name) = UPPER('CHANGES') AND rdb$constraint_type = 'PRIMARY KEY'))" +
                            " THEN execute statement 'ALTER TABLE CHANGES ADD PRIMARY KEY (CHANGE_ID);'; END;");

            // This trigger fills CHANGE_ID from NEW_CHANGE_ID, which is why the change triggers
            // below leave that column out; the generator must already exist when the trigger is
            // created.
            listaQueries.add(
                    "EXECUTE BLOCK AS BEGIN " +
                            " if (not exists(SELECT 1 FROM rdb$triggers WHERE UPPER(rdb$trigger_name) = UPPER('CHANGES_NEWID')))" +
                            " THEN execute statement 'CREATE TRIGGER CHANGES_NEWID FOR CHANGES ACTIVE BEFORE INSERT POSITION 0 AS BEGIN NEW.CHANGE_ID = GEN_ID(NEW_CHANGE_ID,1); END;'; END;");

            // List order matters: generators first, then the table, then its key, then the trigger
            // that fills CHANGE_ID.
            consulta.ejecutaQueryLista(listaQueries);
        }finally{
            consulta.cierraConsulta();
        }
    }

    public void crearTriggerCambios(DatosConexionDB datosConexion, List<Tabla> listaTablas) throws C2kServerException
    {
        ArrayList<String> listaConsultas = new ArrayList<String>();
        String campoindice="",nombreTabla="";
        Consultas consulta= new Consultas(datosConexion);
        try {

            consulta.abrirConexion();
            for (int n=0; n<listaTablas.size(); n++)
            {
                nombreTabla = listaTablas.get(n).getTblNombre();
                // CHANGES is skipped so its own inserts are not logged. Tables without a primary
                // key are skipped because the triggers need a key column. Only the first key
                // column is recorded, so a composite key logs just its first part.
                if (!nombreTabla.equals("CHANGES") && listaTablas.get(n).getLlavePrimaria().size() > 0) {
                    campoindice="";
                    campoindice = listaTablas.get(n).getLlavePrimaria().get(0);
                    // The 21-character cut applies only to the trigger name, which keeps the
                    // 9-character TEAMSDEL_, TEAMSINS_ or TEAMSUPD_ prefix plus the name at 30
                    // characters at most. FOR and SOURCE_TABLE still use the full table name.
                    if (nombreTabla.length() > 21)
                        nombreTabla=nombreTabla.substring(0,21);

                    // Delete triggers read the key from OLD because there is no NEW row on delete.
                    // For a table CLIENTES keyed by ID_CLIENTE, deleting row 7 logs
                    // ('D','ID_CLIENTE',7,'CLIENTES',USER,current_timestamp), and CHANGES_NEWID
                    // supplies CHANGE_ID.
                    listaConsultas.add(
                            "CREATE TRIGGER TEAMSDEL_" + nombreTabla + " FOR " + listaTablas.get(n).getTblNombre() + " ACTIVE "
                                    + "AFTER DELETE POSITION 0 "
                                    + "AS "
                                    + "BEGIN "
                                    + "INSERT INTO CHANGES "
                                    + "(CHANGE_TYPE, SOURCE_KEY_FIELD, "
                                    + "SOURCE_KEY, SOURCE_TABLE,USERNAME,FECHAMOV) "
                                    + "VALUES "
                                    + "('D','" + campoindice + "',OLD." + campoindice + ",'" + listaTablas.get(n).getTblNombre() + "',USER,current_timestamp); "
                                    + "END;");

                    listaConsultas.add("CREATE TRIGGER TEAMSINS_" + nombreTabla + " FOR " + listaTablas.get(n).getTblNombre() + " ACTIVE "
                            + "AFTER INSERT POSITION 0"
                            + " AS"
                            + " BEGIN"
                            + " INSERT INTO CHANGES"
                            + "(CHANGE_TYPE, SOURCE_KEY_FIELD,"
                            + " SOURCE_KEY, SOURCE_TABLE,USERNAME,FECHAMOV)"
                            + " VALUES"
                            + " ('I','" + campoindice + "',NEW." + campoindice + ",'" + listaTablas.get(n).getTblNombre() + "',USER,current_timestamp);"
                            + " END;");
                    // Updates log the key's NEW value, so when the key column itself changes, only
                    // the row's new key is recorded.
                    listaConsultas.add("CREATE TRIGGER TEAMSUPD_" + nombreTabla + " FOR " + listaTablas.get(n).getTblNombre() + " ACTIVE "
                            + "AFTER UPDATE POSITION 0"
                            + " AS"
                            + " BEGIN"
                            + " INSERT INTO CHANGES"
                            + " (CHANGE_TYPE, SOURCE_KEY_FIELD,"
                            + " SOURCE_KEY, SOURCE_TABLE,USERNAME,FECHAMOV)"
                            + " VALUES"
                            + " ('U','" + campoindice + "',NEW." + campoindice + ",'" + listaTablas.get(n).getTblNombre() + "',USER,current_timestamp);"
                            + " END;");

                }
            }
            consulta.ejecutaQueryLista(listaConsultas);
        }finally{
            consulta.cierraConsulta();
        }
    }
}
