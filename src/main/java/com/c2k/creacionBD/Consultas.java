package com.c2k.creacionBD;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.ConexionJDBC;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.ActualizacionBDException;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosBaseDatos.Campo;
import com.c2k.objetosBaseDatos.Tabla;
import com.c2k.servidor.solicitudes.SolicitudActualizarEmp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.firebirdsql.jdbc.FBSQLException;

/**
 * Clase de uso general para ejecutar consultas a cualquier BD con la que se conecte
 * Utiliza internamente ConexionJDBC para ejecutar las operaciones
 *
 */
public class Consultas {

    /**
     * temporalCount is never read or written in this class.
     */
    int temporalCount = 0;
    //Conexion a la base de datos y datos de la base de datos actual
    DatosConexionDB datosConexion;
    ConexionJDBC    conn = null;

    /**
     * Constructor a partir de datos de conexión.
     * @param datosConexion datos de la base de datos a la que se va a acceder
     */
    public Consultas(DatosConexionDB datosConexion){
        this.datosConexion = datosConexion;
        // The ConexionJDBC is created here, but no database link is opened until abrirConexion is
        // called.
        conn = new ConexionJDBC(this.datosConexion);
    }

    /**
     * Abre el acceso a la DB en cuestión (del objeto actual)
     * @throws ExceptionDB
     */
    public void abrirConexion() throws ExceptionDB {
        // Every query method on this object needs this call first, since they all use the same
        // ConexionJDBC.
        conn.setConnection();
    }

    /**
     * Cierra la conexión que tenga activa actualmente el objeto (si hay).
     */
    public void cierraConsulta(){
        conn.closeConnection();
    }

    /**
     * Obtiene un valor de tipo String desde ejecutar la consulta pasada como argumento en la base de datos actual
     * del objeto.
     * @param sql    consulta SQL a realizar.
     * @return el valor de la primera columna de la última fila; si la consulta no devuelve filas, regresa un string vacío.
     * @throws C2kServerException
     */
    public String regresaString(String sql) throws C2kServerException {
        String  id = "";
        ResultSet rs = null;

        try {
            rs = conn.executeQuery(sql);
            // Every row is read, but only the last row's first column is kept. With no rows the
            // result is "", and a SQL NULL in that column comes back as null.
            while (rs.next()) {
                id = rs.getString(1);
            }
        }catch(ExceptionDB | SQLException e){
            throw new C2kServerException(120,"Consultas","regresaString", e, "No se pudo ejecutar el query "+sql+" de la base de datos en Consultas.regresaString en "+conn.getBase());
        }finally{
           try {
               if (rs != null && !rs.isClosed()) {
                  rs.close();
               }
            }catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Ejecutar una consulta de tipo select en la base de datos de conexión del objeto actual; la consulta
     * debe ser de un solo campo y altamente recomendable que solo devuelva una fila.
     * @param sql cadena con la consulta SQL a ejecutar
     * @return un valor entero con el resultado obtenido
     * @throws ExceptionDB
     */
   public int regresaInt(String sql) throws ExceptionDB {
       int id = 0;
       ResultSet rs = null;

       try {
           rs = conn.executeQuery(sql);
           // Like regresaString, the last row wins. No rows, or a SQL NULL, gives 0.
           while (rs.next()) {
               id = rs.getInt(1);
           }
       }catch(Exception e){
           throw new ExceptionDB(120," Consultas","regresaInt"," Error al ejecutar consulta",e);
       }finally{
          try {
             if (rs != null && !rs.isClosed()) {
                 rs.close();
              }
          }catch (SQLException e) {
              e.printStackTrace();
          }
       }
       return id;
   }

   /**
    * Realizar consulta y devolver los valores de las columnas indicadas de todas las filas en una Lista
    * @param sql
    * @param numeroColumnas
    * @return
    * @throws C2kServerException
    */
   public List<String> consultaResultado(String sql, int numeroColumnas) throws C2kServerException{
       List<String> lista = new ArrayList<>();
       ResultSet rs = null;

       try {
           rs = conn.executeQuery(sql);
           while (rs.next()) {
               // Values are flattened row by row into one list. For example, 2 rows with
               // numeroColumnas=3 give 6 entries, where index r*3+c is row r, column c+1. A count
               // larger than the real number of columns makes getString throw.
               for (int n=0;n<numeroColumnas;n++){
                   lista.add(rs.getString(n+1));
               }
           }
       }catch(SQLException e){
           throw new C2kServerException(120,"Consultas","consultaResultado", e, "No se pudo ejecutar el query de la base de datos en Consultas.consultaResultado de >"+conn.getBase());
       }finally{
          try {
             if (rs != null && !rs.isClosed()) {
                 rs.close();
              }
          }catch (SQLException e) {
              e.printStackTrace();
          }
       }
       return lista;
   }

   /**
    * Ejecutar los grupos de sentencias de un script, confirmando cada grupo por separado.
    * @param listaquerys
    * @throws ExceptionDB
    * @throws ActualizacionBDException
    */
   public void ejecutaSQLTrans(List<String[]> listaquerys) throws ExceptionDB, ActualizacionBDException {
       Connection conexion = null;

       conexion = conn.getConn();
       String consulta = "";
       try {
           // Autocommit is switched off for the whole script and switched back on in the finally
           // block, whether the script committed or failed.
           conexion.setAutoCommit(false);
           
           // Patron para omitir lineas que terminan en un comentario /* ... */
           String patron = "/\\*.*\\*/\\s*$";
           // The pattern is compiled once, outside the loops, and reused for every statement.
           Pattern pat = Pattern.compile(patron);
           
           int contadorsillo = 0;
           // Each String[] in the list is one commit group. Its statements run in order on the
           // shared connection, and the group is committed before the next group starts. A failure
           // therefore keeps every group already committed and rolls back only the group that was
           // running.
           for (String []querys : listaquerys)// operaciones contenidas por cada objeto 'query' (o las que se eligieron mandar junto)
           {
               if(Constantes.TRAZA) System.out.println("QUERIES-> "+contadorsillo);
               for(int n=0; n<querys.length; n++) {
                   if(Constantes.TRAZA) System.out.println("query no-> "+n);
                   if(!querys[n].trim().equals("") && (!querys[n].trim().contains("SET SQL DIALECT")&&!querys[n].trim().equals("COMMIT WORK")&&!querys[n].trim().contains("SET TERM"))
                           && !pat.matcher(querys[n].trim()).find() )
                   {
                       consulta = querys[n];
                       // A new Statement is created for every statement that is not skipped, and
                       // none of them is closed in this method.
                       Statement stmt_query = conexion.createStatement();
                       if(Constantes.TRAZA) System.out.println("consulta: "+consulta);
                       try{
                          stmt_query.execute(consulta);
                       }catch(SQLException e){
                    	   System.out.println("consulta excepcion-> "+consulta);
                    	   e.printStackTrace();
                    	   // Only a Firebird exception with error code 335544351 can be ignored.
                    	   // Even then it is ignored only when the message, with its newlines
                    	   // replaced by spaces, names one of the two listed primary-key indexes.
                    	   // Any other message with that code is rethrown, and so is any other
                    	   // code or a non-Firebird SQLException.
                    	   if (!(e instanceof FBSQLException) || ((FBSQLException) e).getErrorCode()!=335544351) throw(e);
                    	   if (e instanceof FBSQLException){
                    		  FBSQLException a = (FBSQLException) e;
                    		  // The message is flattened with replace("\n", " ") because the
                    		  // driver can split its text over several lines, and the contains
                    		  // checks must match the index name on one line.
                    		  if (a.getErrorCode()==335544351){
                    			  System.out.println("MENSAJE ->"+a.getMessage().replace("\n", " "));
                    			  if (a.getMessage().replace("\n", " ").contains("Index PK_TUSUARIOS already exists")){
                    				  System.out.println("if -> "+a.getMessage());
                    			  }else if (a.getMessage().replace("\n", " ").contains("Index PK_TUSUARIOS_CONFIGURACION already exists")){
                      				  System.out.println("eif -> "+a.getMessage());
                    			  }else{
                                      System.out.println("else -> "+e.getMessage());
                    				  // Rethrowing here leaves the inner catch and lands in the
                    				  // outer catch, which rolls back the current group and then
                    				  // maps the error code to an exception type.
                    				  throw(e);
                    			  }
                             }
                          }
                       }
                   }
               }
               contadorsillo++;
               // The commit comes after the counter increment and only after every statement in
               // the group has run or been ignored.
               conexion.commit();
           }
           if(Constantes.TRAZA) System.out.println("fin del ciclo");
           if(Constantes.TRAZA) System.out.println("fin commit");

       }catch(SQLException e){
           e.printStackTrace();
           try{
               conexion.rollback();
           }catch(SQLException e2){
               // A failed rollback is only logged, and only when BITACORA_CRITICA is set. The
               // original exception is still the one translated and thrown below.
               if (Constantes.BITACORA_CRITICA)
                   LoggerPrincipal.registrarTraza(ComandoIsql.class, LoggerPrincipal.TipoLog.ERROR, "No se pudieron deshacer los cambios en "+this.conn.getBase()+" Consultas.ejecutaSQL de >" , e);
           }
           // Code 335544351 becomes ActualizacionBDException and code 335544466 becomes an
           // ExceptionDB with a foreign-key message. Every other failure becomes a generic script
           // error. The rollback always runs before any of these exceptions is thrown.
           if (e instanceof FBSQLException){
              FBSQLException a = (FBSQLException) e;
              if (a.getErrorCode()==335544351){
                  throw new ActualizacionBDException(conn.getBase(),"Consultas","ejecutaSQLTrans",a);
              }
              if (a.getErrorCode()==335544466){
                  throw new ExceptionDB(120," Consultas","ejecutaSQLTrans","Error en el script SQL, "+" Restricción de llave foránea:",a);
              }
           }
           throw new ExceptionDB(120," Consultas","ejecutaSQLTrans","Error en el script SQL, el archivo puede estar mal construido:",e);
       }finally{
           try{
               conexion.setAutoCommit(true);
           }catch(SQLException e){
               e.printStackTrace();
           }
       }
   }

   /**
    * Devuelve un listado de nombre de tablas existentes en la base de datos del objeto actual; esto
    * tanto tablas como vistas.
    * @return List<String> lista que contiene el nombre de todas las tablas y vistas de la base de datos
    * @throws ExceptionDB
    */
   public List<String> getTablesAndViews() throws ExceptionDB{
        List<String> lista = new ArrayList<>();
        ResultSet    rs = null;

        try {
           // Relations with SYSTEM_FLAG=0 are returned, padded as Firebird stores them. Unlike
           // listaTablasBD, these names are not trimmed.
           rs = conn.executeQuery("SELECT RDB$RELATION_NAME FROM RDB$RELATIONS WHERE RDB$SYSTEM_FLAG=0 ORDER BY RDB$RELATION_NAME;");
           while (rs.next()) {
              lista.add(rs.getString("RDB$RELATION_NAME"));
           }
        }catch(ExceptionDB e2){
            throw(e2);
        }catch(SQLException e1){
            throw new ExceptionDB(120," Consultas","getTablesAndViews"," Error al consultar las tablas",e1);
        }finally{
           try {
              if (rs != null && !rs.isClosed()) {
                  rs.close();
               }
           }catch (SQLException e1) {
               e1.printStackTrace();
           }
        }
        return lista;
   }

   /**
    * Devolver una lista de nombres de todas las tablas existentes en la base de datos
    * del objeto actual.
    * @return <List><String>, con el nombre de todas las tablas.
    * @throws ExceptionDB
    */
   public List<String> getTables() throws ExceptionDB {
       List<String>    lista = new ArrayList<String>();
       ResultSet       rs = null;

       try {
          // RELATION_TYPE 0 filters to tables, while getViews uses type 1 for views.
          rs = conn.executeQuery("SELECT RDB$RELATION_NAME FROM RDB$RELATIONS WHERE RDB$SYSTEM_FLAG=0 AND  RDB$RELATION_TYPE = 0 ORDER BY RDB$RELATION_NAME;");
          while (rs.next()) {
              lista.add(rs.getString("RDB$RELATION_NAME"));
          }
       }catch(ExceptionDB e2){
           throw(e2);
       }catch(SQLException e){
           throw new ExceptionDB(120," Consultas","getTables"," Error al consultar las tablas",e);
       }finally{
          try {
             if (rs != null && !rs.isClosed()) {
                 rs.close();
              }
          }catch (SQLException e) {
              e.printStackTrace();
          }
       }

       return lista;
  }

  /**
   * Devuelve una lista con el nombre de todas las vistas existentes en la base de datos
   * del objeto actual (de conexión).
   * @return <List><String> lista con el nombre de todas las vistas de la base de datos
   * @throws ExceptionDB
   */
 public List<String> getViews() throws ExceptionDB {
      List<String>    lista = new ArrayList<String>();
      ResultSet       rs    = null;

      try {
         rs = conn.executeQuery("SELECT RDB$RELATION_NAME FROM RDB$RELATIONS WHERE RDB$SYSTEM_FLAG=0 AND  RDB$RELATION_TYPE = 1 ORDER BY RDB$RELATION_NAME;");
         while (rs.next()) {
             lista.add(rs.getString("RDB$RELATION_NAME"));
         }
      }catch(ExceptionDB e2){
          throw(e2);
      }catch(SQLException e){
          throw new ExceptionDB(120," Consultas","getViews"," Error al consultar las vistas",e);
      }finally{
         try {
            if (rs != null && !rs.isClosed()) {
                rs.close();
             }
         }catch (SQLException e) {
             e.printStackTrace();
         }
      }

      return lista;
 }

 /**
  * Obtener lista con nombre de procedimientos desde la base de datos especificada
  * en el objeto.
  * @return <List><String> nombres procedimientos en la base de datos
  * @throws ExceptionDB
  */
 public List<String> getStoreProcs() throws ExceptionDB {
     List<String> lista = new ArrayList<String>();
     ResultSet    rs    = null;

     try {
        // There is no system-flag filter, so the list includes every row of RDB$PROCEDURES, and
        // the names are not trimmed.
        rs = conn.executeQuery("SELECT RDB$PROCEDURE_NAME as nombre FROM RDB$PROCEDURES;");
        while (rs.next()) {
            lista.add(rs.getString("nombre"));
        }

     }catch(Exception e){
         throw new ExceptionDB(120," Consultas","getStoreProcs"," Error al consultar procedimientos",e);
     }finally{
         try {
            if (rs != null && !rs.isClosed()) {
                rs.close();
             }
         }catch (SQLException e) {
             e.printStackTrace();
         }
     }

     return lista;
 }

 /**
  * Método para obtener lista con el nombre de todos los generadores existentes en la
  * base de datos especificada en el objeto.
  * @return <List><String> con todos los nombres de generadores de la base de datos actual
  * @throws ExceptionDB
  */
 public List<String> listaGeneradores() throws ExceptionDB {
     List<String>   lista = new ArrayList<String>();
     ResultSet      rs    = null;

     try {
        // Names are trimmed in SQL, so they can be compared directly with names supplied by
        // callers.
        rs = conn.executeQuery("SELECT trim(RDB$GENERATOR_NAME) AS nombre "+
                               " FROM RDB$GENERATORS WHERE RDB$SYSTEM_FLAG = 0;");
        while (rs.next()) {
            lista.add(rs.getString("nombre"));
        }

     }catch(Exception e){
         throw new ExceptionDB(120," Consultas","listaGeneradores"," Error al ejecutar consulta",e);
     }finally{
         try {
            if (rs != null && !rs.isClosed()) {
                rs.close();
             }
         }catch (SQLException e) {
             e.printStackTrace();
         }
     }

     return lista;
 }

 /**
  * Listar tablas existentes en la base de datos, junto con sus campos correspondientes.
  * @return List<Tabla> un listado con todas las tablas con sus campos respectivos de la base de datos
  * @throws C2kServerException
  */

 public List<Tabla> listaTablasBD() throws C2kServerException{
     List<Tabla> listTablas = new ArrayList<Tabla>();
     ResultSet rs = null, rscalc = null;
     // A second connection, built from the same connection data, runs the per-table column
     // queries. The tables query and the primary-key queries use the object's own connection, so
     // both connections stay open while the loop runs. The finally block always closes this second
     // connection, but it leaves the object's own connection open.
     ConexionJDBC con2 = new ConexionJDBC(datosConexion);//para las consultas de campos

     try{
        rs = conn.executeQuery("SELECT RDB$RELATION_NAME FROM RDB$RELATIONS WHERE RDB$VIEW_BLR is null AND RDB$SYSTEM_FLAG=0;");
        while (rs.next())
            listTablas.add(new Tabla(rs.getString("RDB$RELATION_NAME").trim()));

        // The tables result set is closed before the loop, and rs is then reused for each
        // primary-key query. Only the last primary-key result set reaches the finally block.
        rs.close();
        con2.setConnection();
        Statement stmt_query = con2.getConn().createStatement();
        Statement stmt_query2 = conn.getConn().createStatement();
        for (Tabla tabla : listTablas){
           //1ero traemos los campos
           List<Campo> listCampos = new ArrayList<Campo>();
           String sqlcalc = "  SELECT      F.RDB$COMPUTED_SOURCE as computed, "+
                        "  trim(R.RDB$FIELD_NAME)            AS NombreColumna, "+
                        "  trim(R.RDB$DESCRIPTION)           AS DescripcionColumna, "+
                        "   CASE F.RDB$FIELD_TYPE "+
                        "                      WHEN 261  THEN 'BLOB SUB_TYPE '||RDB$FIELD_SUB_TYPE ||' SEGMENT SIZE '||RDB$SEGMENT_LENGTH "+
                        " WHEN 14  THEN 'CHAR' "+
                        "                      WHEN 37  THEN 'VARCHAR' "+
                        "                       WHEN 27  THEN  'DOUBLE PRECISION' "+
                        "                      WHEN 10  THEN  'FLOAT' "+
                        "                       WHEN 16  THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL',  'BIGINT')) "+
                        "   WHEN 8   THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL',  'INTEGER')) "+
                        "  WHEN 7   THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL',  'SMALLINT')) "+
                        " WHEN 12  THEN 'DATE' "+
                        "       WHEN 13  THEN 'TIME' "+
                        "       WHEN 35  THEN  'TIMESTAMP' "+
                        " ELSE  'VARCHAR ' END  \t\t\tAS TipoColumna, "+
                        "  F.RDB$FIELD_SUB_TYPE  \tAS SubTipoColumna, "+
                        "F.RDB$FIELD_LENGTH    \tAS size, F.RDB$FIELD_SCALE     \tAS scale,    R.RDB$NULL_FLAG \t\t \tAS nullflag, "+
                        "  trim(R.RDB$FIELD_SOURCE) AS dominio "+
                        "FROM   RDB$RELATION_FIELDS R "+
                        "   LEFT JOIN     RDB$FIELDS F   ON R.RDB$FIELD_SOURCE = F.RDB$FIELD_NAME WHERE  R.RDB$RELATION_NAME='"+literalSQL(tabla.getTblNombre())+"' "+
                        " ORDER BY  R.RDB$FIELD_POSITION;";
           rscalc = stmt_query.executeQuery(sqlcalc);
           while (rscalc.next()){
              boolean calculado=false, nullflag = false;
              int tamanio=0;
              String dominio="";
              // A non-null computed source marks the column as calculated. NULL_FLAG is read as
              // text, and only the exact value "1" marks the column as non-nullable.
              if (rscalc.getString("computed")!=null)
                 calculado=true;
              if (rscalc.getString("nullflag")!=null&&rscalc.getString("nullflag").equals("1"))
                 nullflag=true;

              tamanio = rscalc.getInt("size");
              int escala = rscalc.getInt("scale");
              dominio = rscalc.getString("dominio");
              Campo campo = new Campo(rscalc.getString("NombreColumna"),rscalc.getString("TipoColumna"),
                    (rscalc.getString("TipoColumna").toUpperCase().equals("NUMERIC"))?escala:tamanio,
                    calculado,nullflag);
              campo.setDominio(dominio);
              listCampos.add(campo);
           }
           tabla.setCampos(listCampos);
           //2do traemos los pKs
           String sqlpk = "SELECT  RDB$FIELD_NAME FROM RDB$INDEX_SEGMENTS S LEFT JOIN "+
                      " RDB$RELATION_CONSTRAINTS C ON S.RDB$INDEX_NAME = C.RDB$INDEX_NAME WHERE C.RDB$RELATION_NAME   = '"+literalSQL(tabla.getTblNombre())+"' "+
                      "AND C.RDB$CONSTRAINT_TYPE = 'PRIMARY KEY' "+
                     "ORDER BY S.RDB$FIELD_POSITION";
           rs = stmt_query2.executeQuery(sqlpk);
           List<String> listapk=new ArrayList<String>();
           while (rs.next()){
        	   // Primary-key field names come back padded, so they are trimmed. The segments are
        	   // ordered by field position, which keeps the list in key order. For example, a key
        	   // on (EMP, ID) gives ["EMP", "ID"].
        	   listapk.add(rs.getString(1).trim());
           }
           tabla.setLlavePrimaria(listapk);
        }

     }catch(Exception e){
         e.printStackTrace();
         throw new C2kServerException(120,"Consultas","listaTablasBD", e, "No se pudo ejecutar el query de la base de datos en Consultas.imprimeTablas de >"+conn.getBase());
     }finally{
        con2.closeConnection();
        //cerrando resultSets
         if (rs != null){
             try {
                if (!rs.isClosed())
                  rs.close();
             }catch (SQLException e) {
                 e.printStackTrace();
             }
         }
         try {
            if (rscalc != null && !rscalc.isClosed()) {
                rscalc.close();
             }
         }catch (SQLException e) {
             e.printStackTrace();
         }
     }
     return listTablas;
 }

 /**
  * Obtiene la llave principal (field name) de una tabla y la asigna a la tabla.
  * @param tabla
  * @throws C2kServerException
  */
 public void obtenerPrimaryKey (Tabla tabla) throws C2kServerException{
	 ResultSet rs = null;
     try {
        //2do traemos los pKs
        String sqlpk = "SELECT  RDB$FIELD_NAME FROM RDB$INDEX_SEGMENTS S LEFT JOIN "+
		                 " RDB$RELATION_CONSTRAINTS C ON S.RDB$INDEX_NAME = C.RDB$INDEX_NAME WHERE C.RDB$RELATION_NAME   = '"+literalSQL(tabla.getTblNombre())+"' "+
		                 "AND C.RDB$CONSTRAINT_TYPE = 'PRIMARY KEY' "+
		                "ORDER BY S.RDB$FIELD_POSITION";
        rs = conn.executeQuery(sqlpk);
        List<String> listapk=new ArrayList<String>();
        while (rs.next()){
       	   listapk.add(rs.getString(1).trim());
        }
        tabla.setLlavePrimaria(listapk);
     }catch(Exception e){
         e.printStackTrace();
         throw new C2kServerException(120,"Consultas","obtenerPrimaryKey", e, "No se pudo ejecutar el PK de la tabla en Consultas.obtenerPrimaryKey de >"+conn.getBase());
     }finally{
        //cerrando resultSets	
         if (rs != null){
             try {
                if (!rs.isClosed())
                  rs.close();
             }catch (SQLException e) {
                 e.printStackTrace();
             }
         }
     }
 }
 /*Lista tablas
  * Lista las tablas de la base de datos con sus llaves primarias, usando solo la conexión del objeto.
  */
 public List<Tabla> listaTablasBDV2() throws C2kServerException{   
     List<Tabla> listTablas = new ArrayList<Tabla>();
     ResultSet rs = null;

     try{
        rs = conn.executeQuery("SELECT RDB$RELATION_NAME FROM RDB$RELATIONS WHERE rdb$view_blr is null AND RDB$SYSTEM_FLAG=0;");
        
        while (rs.next()){
            listTablas.add(new Tabla(rs.getString("RDB$RELATION_NAME").trim())); 
        }
        // Closing rs here lets the finally block skip it, because isClosed() is already true.
        rs.close();
            
     	for (Tabla tabla : listTablas){
        	String sqlpk = "SELECT\tRDB$FIELD_NAME\tFROM RDB$INDEX_SEGMENTS S LEFT JOIN "+
                      " RDB$RELATION_CONSTRAINTS C ON S.RDB$INDEX_NAME = C.RDB$INDEX_NAME WHERE C.RDB$RELATION_NAME   = '"+literalSQL(tabla.getTblNombre())+"' "+
                      "AND C.RDB$CONSTRAINT_TYPE = 'PRIMARY KEY' "+
                     "order by S.RDB$FIELD_POSITION";
           	
           	// Each primary-key query goes through the object's own ConexionJDBC. The rs2 result
           	// sets are not closed in this method.
           	ResultSet rs2 = conn.executeQuery(sqlpk);
           	List<String> listapk=new ArrayList<String>();
           	while (rs2.next()){
           		listapk.add(rs2.getString(1).trim());
           	}
           	tabla.setLlavePrimaria(listapk);
        }

     }catch(Exception e){
         e.printStackTrace();
         throw new C2kServerException(120,"Consultas","listaTablasBD", e, "No se pudo ejecutar el query de la base de datos en Consultas.imprimeTablas de >"+conn.getBase());
     }finally{
         //cerrando resultSets
         if (rs != null){
             try {
                if (!rs.isClosed())
                  rs.close();
             }catch (SQLException e) {
                 e.printStackTrace();
             }
         }
     }
     return listTablas;
 }
 /**
  * Listar tablas existentes en la base de datos, junto con sus campos correspondientes.
  * @return List<Tabla> un listado con todas las tablas con sus campos respectivos de la base de datos
  * @throws C2kServerException
  */

 public List<Tabla> listaTablasBDV2_() throws C2kServerException{
     List<Tabla> listTablas = new ArrayList<Tabla>();
     ResultSet rs = null;
     ConexionJDBC con2 = new ConexionJDBC(datosConexion);//para las consultas de campos
     try{
        rs = conn.executeQuery("SELECT RDB$RELATION_NAME FROM RDB$RELATIONS WHERE rdb$view_blr is null AND RDB$SYSTEM_FLAG=0;");
        while (rs.next())
            listTablas.add(new Tabla(rs.getString("RDB$RELATION_NAME").trim()));

        rs.close();
        con2.setConnection();
        Statement stmt_query = con2.getConn().createStatement();
        Statement stmt_query2 = conn.getConn().createStatement();
        for (Tabla tabla : listTablas){
           // Column metadata is read through the second connection's statement, while primary keys
           // are read through the main connection. The two result sets never share a Statement.
           tabla.setCampos(listaCampos(tabla.getTblNombre(), stmt_query));
           String sqlpk = "SELECT";
   		   sqlpk+=	"\tRDB$FIELD_NAME";
   		   sqlpk+="\tFROM RDB$INDEX_SEGMENTS S LEFT JOIN ";
   		   sqlpk+=" RDB$RELATION_CONSTRAINTS C ON S.RDB$INDEX_NAME = C.RDB$INDEX_NAME";
   		   sqlpk+=" WHERE C.RDB$RELATION_NAME   = '"+literalSQL(tabla.getTblNombre())+"' ";
   		   sqlpk+="AND ";
   		   sqlpk+="C.RDB$CONSTRAINT_TYPE = 'PRIMARY KEY' ";
   		   sqlpk+="order by S.RDB$FIELD_POSITION";
           // Each primary-key result set is left to the Statement. A JDBC Statement closes its
           // previous ResultSet when it runs the next query.
           ResultSet rs2 = stmt_query2.executeQuery(sqlpk);
           List<String> listapk=new ArrayList<String>();
           while (rs2.next()){
        	   listapk.add(rs2.getString(1).trim());
           }
           tabla.setLlavePrimaria(listapk);
        }

     }catch(Exception e){
         e.printStackTrace();
         throw new C2kServerException(120,"Consultas","listaTablasBD", e, "No se pudo ejecutar el query de la base de datos en Consultas.imprimeTablas de >"+conn.getBase());
     }finally{
         con2.closeConnection();
         //cerrando resultSets
         if (rs != null){
             try {
                if (!rs.isClosed())
                  rs.close();
             }catch (SQLException e) {
                 e.printStackTrace();
             }
         }
     }
     return listTablas;
 }

/**
 * Listar campos existentes en una tabla
 * @return List<Campo> de una tabla
 * @throws C2kServerException
 */

 public List<Campo> listaCampos(String tabla,Statement statement) throws C2kServerException{
     List<Campo> listCampos = new ArrayList<Campo>();
     String sqlcalc = "  SELECT     F.RDB$COMPUTED_SOURCE AS computed, "+
        	"R.RDB$FIELD_NAME      \tAS NombreColumna, "+
        	"R.RDB$DESCRIPTION        AS DescripcionColumna, "+
        	"rdb$field_source         AS dominio, "+
        	"F.RDB$FIELD_SUB_TYPE     AS SubTipoColumna, "+
        	"F.RDB$FIELD_LENGTH\t\tAS size, "+
        	"F.RDB$FIELD_SCALE       \tAS scale, "+
        	"R.RDB$NULL_FLAG \t\t\tAS nullflag, "+
        	"CASE F.RDB$FIELD_TYPE "+
        	"                      WHEN 261  THEN 'BLOB SUB_TYPE '||RDB$FIELD_SUB_TYPE ||' SEGMENT SIZE '||RDB$SEGMENT_LENGTH "+
        	"                       WHEN 14   THEN 'CHAR ('||RDB$FIELD_LENGTH||')' "+
        	"                      WHEN 37   THEN 'VARCHAR  ('||RDB$FIELD_LENGTH||')' "+
        	"                       WHEN 27   THEN 'DOUBLE PRECISION' "+
        	"                      WHEN 10 \t THEN 'FLOAT' "+
        	"                       WHEN 16 \t THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',  'BIGINT')) "+
        	"                      WHEN 8 \t THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',  'INTEGER')) "+
        	"                       WHEN 7 \t THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',  'SMALLINT')) "+
        	"                       WHEN 12 \t THEN 'DATE' "+
        	"                       WHEN 13   THEN 'TIME' "+
        	"                       WHEN 35   THEN  'TIMESTAMP' "+
        	"                       ELSE  'VARCHAR  ('||RDB$FIELD_LENGTH||')' END  AS TipoColumna,"+
        	"\tR.RDB$FIELD_POSITION AS posicion "+
        	"FROM   RDB$RELATION_FIELDS R "+
        	"LEFT JOIN     RDB$FIELDS F   ON R.RDB$FIELD_SOURCE = F.RDB$FIELD_NAME WHERE  R.RDB$RELATION_NAME='"+literalSQL(tabla)+"' "+
        	" ORDER BY  R.RDB$FIELD_POSITION;";
     ResultSet rs = null;
     try {
        // The statement belongs to the caller, and only the result set is closed here. The
        // Statement is left open for the next table.
        rs = statement.executeQuery(sqlcalc);
        while (rs.next()){
           boolean calculado=false, nullflag = false;
           int tamanio=0;
           String tipo="",dominio="",calculo="";
           int posicion = 0;
           // The computed source is kept as text only for computed columns. Other columns keep an
           // empty string, so the trim below never sees null from this value.
           if (rs.getString("computed")!=null){
              calculado=true;
              calculo = rs.getString("computed");
           }
           if (rs.getString("nullflag")!=null&&rs.getString("nullflag").equals("1"))
              nullflag=true;
           tamanio = rs.getInt("size");
           int escala = rs.getInt("scale");
           dominio = rs.getString("dominio");
           tipo =  rs.getString("TipoColumna");
           posicion = rs.getInt("posicion");

           // The name, type and domain are trimmed here because this query, unlike the one in
           // listaTablasBD, does not trim them in SQL. The size passed is always the raw field
           // length, whatever the type.
           Campo campo = new Campo(rs.getString("NombreColumna").trim(),tipo.trim(),
                 tamanio,
                 calculado,nullflag);
           // dominio is read straight from RDB$FIELD_SOURCE. If that column is null, trim() throws
           // NullPointerException, which is not an SQLException and so reaches the caller
           // unwrapped.
           campo.setDominio(dominio.trim());
           campo.setPosicion(posicion);
           campo.setCalculo(calculo.trim());
           listCampos.add(campo);
        }
     }catch(SQLException e){
         e.printStackTrace();
         throw new C2kServerException(120,"Consultas","listaTablasBD", e, "No se pudo ejecutar el query de la base de datos en Consultas.imprimeTablas de >"+conn.getBase());
     }finally{
         //cerrando resultSets
         if (rs != null){
             try {
                if (!rs.isClosed())
                  rs.close();
             }catch (SQLException e) {
                 e.printStackTrace();
             }
         }
     }
     return listCampos;
 }


/**
 * Devolver mapa con las versiones de Numero y Version de catalogo de base de datos.
 * @return Map<String,Double>
 * @throws ExceptionDB
 */
 public Map<String,Double> traerVersionNC() throws ExceptionDB {
     Map<String,Double> lista = new HashMap<String,Double>();
     ResultSet          rs    = null;

     try{
       rs = conn.executeQuery("SELECT nombre,  par.valorf, par.valors from par where par.nombre='sNCDcc' or (par.nombre='rVerDcc')");

       while (rs.next()) {
          // Only the row named sNCDcc goes to "NC", read from valors. Any other returned row goes
          // to "Version", read from valorf. With duplicate names, the last row read wins. A
          // missing row leaves its key out of the map.
          if(rs.getString("nombre").equals("sNCDcc")){
             lista.put("NC",rs.getDouble("valors"));
          }else{
             lista.put("Version",rs.getDouble("valorf"));
          }
       }

     }catch(SQLException e){
         e.printStackTrace();
         throw new ExceptionDB(120," Consultas","traerVersionNC"," Error al ejecutar consulta",e);
     }finally{
         try {
            if (rs != null && !rs.isClosed()) {
                rs.close();
             }
         }catch (SQLException e) {
             e.printStackTrace();
         }
     }

     return lista;
 }

/**
 * Alterar secuencia de generador
 * @param generador 
 * @param inicial
 * @throws ExceptionDB
 */
 public void alteraSecuencia(String generador,int inicial) throws ExceptionDB{
     // The generator name and the start value are concatenated without quoting, so the caller must
     // pass a valid identifier.
     String sql = "ALTER SEQUENCE "+generador+" RESTART WITH "+inicial;
     conn.execute(sql);
 }

/**
 * Devolver metadatos (campos) por nombre de tabla
 * @param nombreTabla
 * @return List<Campo>
 * @throws ExceptionDB
 */
 public List<Campo> regresaMetadatos(String nombreTabla) throws ExceptionDB{
     return conn.regresaMetadatos(nombreTabla);
 }

/**
 * Ejecutar un comando tipo SQL (INSERT, DELETE, UPDATE o DDL)
 * @param sql
 * @throws ExceptionDB
 */
 public void ejecuta(String sql) throws ExceptionDB  {
	 System.out.println("Execute "+sql);
	 try {
		 conn.execute(sql);
	 }catch(ExceptionDB e){
		 e.printStackTrace();
		 throw e;
	 }
 }

 /**
  * Contar el número de filas que existe en una tabla
  * @param tabla
  * @return
  * @throws ExceptionDB
  */
public int contarFilas(String tabla) throws ExceptionDB{
  int id = 0;
  ResultSet rs = null;

  try {
      // The table name is concatenated as an identifier, not as a literal, so literalSQL is not
      // applied here.
      rs = conn.executeQuery("SELECT count(*) total FROM "+tabla+";");
      while (rs.next()) {
          id = rs.getInt("total");
      }
  }catch(Exception e){
      throw new ExceptionDB(120," Consultas","contarFilas"," Error al ejecutar consulta en "+conn.getBase(),e);
  }finally{
      try {
         if (rs != null && !rs.isClosed()) {
             rs.close();
          }
      }catch (SQLException e) {
          e.printStackTrace();
      }
  }
  return id;
}

/**
 * Obtener el valor máximo de la llave indicada en una tabla
 * @param tabla
 * @param pk
 * @return
 * @throws ExceptionDB
 */
public int ultimoId(String tabla, String pk) throws ExceptionDB{
	int id = 0;
	ResultSet rs = null;

	try {
		// MAX over an empty table returns NULL, which getInt turns into 0. The same 0 comes back
		// for an empty table and for a maximum of 0.
		rs = conn.executeQuery("SELECT MAX("+pk+") total FROM "+tabla+";");
		while (rs.next()) {
			id = rs.getInt("total");
		}
		System.out.println("****MAXIMO ID de tabla "+tabla+ "es -> "+id);
	}catch(Exception e){
		throw new ExceptionDB(120," Consultas","contarFilas"," Error al ejecutar consulta",e);
	}finally{
		try {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	return id;
}

/**
 * Obtener el número de conexiones a la base de datos especificada.
 * @return
 * @throws ExceptionDB
 */
public int usuariosConectados() throws ExceptionDB{
  int total=0;
  ResultSet rs = null;

  try{
     // The count covers every attachment visible in the monitoring table, including this object's
     // own connection.
     rs = conn.executeQuery("SELECT COUNT(*) total FROM MON$ATTACHMENTS;");
     while (rs.next()) {
         total = rs.getInt("total");
     }

  }catch(SQLException e){
      throw new ExceptionDB(120," ConexionJDBC","executeQuery","No se pudo ejecutar el query de la base de datos en Consultas.regresaInt de >"+conn.getBase(), e);
  }finally{
      try {
         if (rs != null && !rs.isClosed()) {
             rs.close();
          }
      }catch (SQLException e) {
          e.printStackTrace();
      }
  }
  System.out.println("Conexiones activas -> "+total);
  return total;
}

/**
 * Copiar contenido de una tabla en otra tabla
 * @param tablaOrigen
 * @param tablaDestino
 * @throws C2kServerException
 */
public void copiarTabla(String tablaOrigen, String tablaDestino) throws C2kServerException{
  //1. verificar que tengan el mismo número de columnas
  String sql = " SELECT  COUNT(RDB$RELATION_NAME) columnas ";
     sql+= " FROM    RDB$RELATION_FIELDS WHERE   RDB$RELATION_NAME='"+literalSQL(tablaDestino)+"'";
  // Only the column counts are compared. Names, types and order are not checked before the INSERT
  // ... SELECT *, which pairs columns by position.
  int total = regresaInt(sql);
  sql = " SELECT  COUNT(RDB$RELATION_NAME) columnas ";
  sql+= " FROM    RDB$RELATION_FIELDS WHERE   RDB$RELATION_NAME='"+literalSQL(tablaOrigen)+"'";
  // Two tables that do not exist both count 0, so the check passes and the INSERT is what fails.
  if (total!=regresaInt(sql)){
    // The cause is passed as null because this is a validation failure, not a wrapped exception.
    throw new C2kServerException(120,"Consultas","copiaTabla",null,"El número de columnas de las tablas no coincide. Verificar");
  }
  //2. insertar rows
  sql = "Insert into "+tablaDestino+" select * from "+tablaOrigen+" ;";
  conn.execute(sql);
}

/**
 * Ejecutar lista de querys en una sola transacción.
 * @param lista
 * @throws C2kServerException
 */
public void ejecutaQueryLista(List<String> lista) throws C2kServerException{
        Connection conexion = null;
        String consulta = "";
        try{
            conexion = conn.getConn();
            // All statements in the list share one transaction. Any exception rolls back
            // everything, and the finally block always restores autocommit, whether the batch
            // committed or failed.
            conexion.setAutoCommit(false);
            Statement stmt_query = conexion.createStatement();
            for (int i=0;i<lista.size();i++){
                consulta = lista.get(i);
                if (Constantes.TRAZA) System.out.println(">>"+consulta);
                // Null or empty entries are skipped with a message instead of failing the batch.
                // Whitespace-only entries are still sent to the driver.
                if (consulta!=null && !consulta.isEmpty()){
                    stmt_query.execute(consulta);
                }else{
                   System.out.println("consulta vacía");
                }
            }

            conexion.commit();
            stmt_query.close();
            System.out.println("Ejecuté: "+lista.size()+" queries");

        }catch(Exception e){
            e.printStackTrace();
            try{
                // If getConn() threw before the connection was assigned, conexion is still null
                // here and in the finally block.
                conexion.rollback();
            }catch(SQLException e2){
               if (Constantes.BITACORA_CRITICA)
                  LoggerPrincipal.registrarTraza(ComandoIsql.class, LoggerPrincipal.TipoLog.ERROR, "Error al deshacer cambios en "+ this.conn.getBase() +" Consultas.ejecutaQueryLista" , e);
            }
                // The batch error is rethrown after the rollback attempt, so the caller sees the
                // statement failure, not the rollback failure.
                throw new C2kServerException(120,"Consultas","ejecutaQueryLista", e, "Error al ejecutar la consulta ");
        }finally{
            try {
                // Autocommit is restored even after a rollback. Later single statements on this
                // connection depend on it to commit by themselves.
                conexion.setAutoCommit(true);
            }catch(SQLException e) {
               if (Constantes.BITACORA_CRITICA)
                 LoggerPrincipal.registrarTraza(ComandoIsql.class, LoggerPrincipal.TipoLog.ERROR, "Error al deshacer cambios Consultas.ejecutaQueryLista> ", e );                
            }
        }
}

/**
 * Llenar tabla trb_table con las Vistas existentes en una base de datos.
 * @throws ExceptionDB
 */
public void llenarTrbtable() throws ExceptionDB{
   try {
      // The whole refill runs as one EXECUTE BLOCK, so the delete and the insert happen only if
      // TRB_TABLE exists. If it does not exist, the block does nothing and no error is raised. The
      // inner SQL is a quoted string, so its literals would need doubled quotes.
      String sql = "EXECUTE BLOCK AS BEGIN ";
           sql+= "if(exists(SELECT 1 FROM rdb$relations WHERE upper(rdb$relation_name) = upper('trb_table'))) THEN ";
           sql+= "begin ";
           sql+= "execute statement 'delete from TRB_TABLE'; ";
           sql+= "execute statement 'INSERT INTO TRB_TABLE (table_name, table_alias)";
           sql+= "   SELECT  trim(rdb$relation_name), coalesce(rdb$description, trim(rdb$relation_name)) AS descripcion ";
           sql+= "FROM  rdb$relations R ";
           // Only views (relation_type=1) are inserted. Their description is used as the alias,
           // with the trimmed name as the fallback.
           sql+= "WHERE rdb$relation_type=1' ; end END; ";
      		          
      conn.execute(sql);
   }catch(Exception e){
      throw new ExceptionDB(120," Consultas","llenarTrbtable"," Error al ejecutar consulta",e);
   }    
}


/**
 * Llenar tabla trb_field con los campos existentes para las vistas en una base de datos.
 * @throws ExceptionDB
 */
public void llenarTrbfield() throws ExceptionDB{
   String sql="";

   try{
      sql = " EXECUTE BLOCK AS BEGIN ";
      sql+= "if (exists(SELECT 1 FROM rdb$relations WHERE upper(rdb$relation_name) = upper('trb_field'))) THEN ";
      sql+= "begin ";

      sql+= "execute statement 'delete from TRB_FIELD'; ";

      sql+= "execute statement '";
      sql+= "insert into TRB_FIELD (";
      sql+= "    table_name,";
      sql+= "    field_name,";
      sql+= "    field_alias,";
      sql+= "    datatype,";
      sql+= "    selectable,";
      sql+= "    searchable,";
      sql+= "    sortable,";
      sql+= "    autosearch,";
      sql+= "    mandatory) ";
      sql+= "SELECT trim(v.RDB$relation_NAME), ";
      sql+= "  trim(F.RDB$FIELD_NAME)           , coalesce(F.RDB$DESCRIPTION,trim(v.RDB$relation_NAME)) AS DescripcionColumna, ";
      sql+= "/*I.RDB$COMPUTED_SOURCE as computed,*/ ";
      sql+= " CASE  I.RDB$FIELD_TYPE ";
      // The quotes are doubled because this text lives inside the execute statement string
      // literal. Types not listed here get the text 'tipo no identificado'.
      sql+= "      WHEN 261 THEN ''dtBLOB'' ";
      sql+= "   WHEN 14 THEN ''dtChar'' ";
      sql+= "    WHEN 27 THEN ''dtDouble'' ";
      sql+= "  WHEN 10 THEN ''dtDouble'' ";
      sql+= "  WHEN 16 THEN ''dtLargeInt'' ";
      sql+= "WHEN 8 THEN ''dtInteger'' ";
      sql+= "  WHEN 7 THEN ''dtInteger'' ";
      sql+= "  WHEN 12 THEN ''dtDate'' ";
      sql+= "    WHEN 13 THEN ''dtTime'' ";
      sql+= "    WHEN 35 THEN ''dtDateTime'' ";
      sql+= "WHEN 37 THEN ''dtString'' ";
      sql+= "  ELSE ''tipo no identificado'' ";
      sql+= "  END AS Tipos, ";
      sql+= "/*   I.RDB$FIELD_SUB_TYPE  AS TipoColumna,*/ ";
      // The five flag columns, from selectable to mandatory, are always set to 'T' for every
      // field.
      sql+= "    ''T'', ";
      sql+= "    ''T'', ";
      sql+= "     ''T'', ";
      sql+= "    ''T'' , ";
      sql+= "    ''T'' ";

      sql+= "FROM rdb$relations  v  inner join "+
            " RDB$RELATION_FIELDS f on v.RDB$relation_NAME=f.RDB$RELATION_NAME "+
            "    LEFT JOIN     RDB$FIELDS I   ON F.RDB$FIELD_SOURCE = I.RDB$FIELD_NAME WHERE F.RDB$SYSTEM_FLAG = 0 and rdb$relation_type=1'; end END; ";

      conn.execute(sql);
   }catch(Exception e){
      e.printStackTrace();
      throw new ExceptionDB(120," Consultas","llenarTrbfield","No se pudo actualizar trb_field de >"+conn.getBase(), e);
   }
}

 /**
  * Obtener el propietario de una base de datos especificada.
  * @return String
  * @throws ExceptionDB
  */
 public String propietarioDB() throws ExceptionDB{
     String propietario="";
     ResultSet rs = null;
     try {
        // The owner is taken from the system relations. If DISTINCT returns more than one owner,
        // the last row read wins. With no rows, the result is "".
        rs = conn.executeQuery("SELECT DISTINCT trim(RDB$OWNER_NAME) AS DATABASE_OWNER FROM RDB$RELATIONS WHERE (RDB$SYSTEM_FLAG = 1);");
        while (rs.next()) {
           propietario = rs.getString("DATABASE_OWNER");
        }
        rs.close();
     }catch(SQLException e){
      throw new ExceptionDB(120," ConexionJDBC","executeQuery","No se pudo ejecutar el query en >"+conn.getBase(), e);
  }finally{
      try {
         if (rs != null && !rs.isClosed()) {
             rs.close();
          }
      }catch (SQLException e) {
          e.printStackTrace();
      }
     }
     return propietario;
   }

   /**
    * Verificar si la base de datos del objeto actual es SYSDBA
    * @return
    * @throws ExceptionDB
    */
   public boolean esdbDeSysdba() throws ExceptionDB{
       // The comparison ignores case, so any casing of sysdba counts as a match.
       return (propietarioDB().toLowerCase().equals("sysdba")) ? true : false;
   }

/**
 * Buscar el trigger que depende del generador
 * @param generador
 * @return
 * @throws ExceptionDB
 */
public String buscarDependenciaGenerador(String generador) throws ExceptionDB{
      String trigger="";
      ResultSet rs = null;

      try {
          // DEPENDENT_TYPE=2 keeps only trigger dependents. When several triggers use the
          // generator, only the last row is returned, and the name is not trimmed.
          rs  = conn.executeQuery("select RDB$DEPENDENT_NAME nombre from RDB$DEPENDENCIES where rdb$depended_on_name='"+literalSQL(generador)+"'"+" and RDB$DEPENDENT_TYPE=2");
          while (rs.next()) {
              trigger = rs.getString("nombre");
          }

      }catch(Exception e){
          throw new ExceptionDB(120," Consultas","buscarDependenciaGenerador"," Error al ejecutar consulta",e);
      }finally{
          try {
             if (rs != null && !rs.isClosed()) {
                 rs.close();
              }
          }catch (SQLException e) {
              e.printStackTrace();
          }
      }
      return trigger;
}

/**
 * Buscar la tabla asociada a una secuencia a través del trigger que la usa
 * @param generador
 * @return
 * @throws ExceptionDB
 */
public String buscarTablaGenerador(String generador) throws ExceptionDB{
  String trigger="";
  String tabla = "";
  ResultSet rs = null;
  try {
     trigger = buscarDependenciaGenerador(generador);
     // The trigger is looked up only when a dependency was found. Otherwise the result is ""
     // without a second query.
     if ((trigger!=null)&&!trigger.equals("")){
        rs  = conn.executeQuery("SELECT "+
                        "  trim(RDB$RELATION_NAME) AS table_name"+
                     " FROM RDB$TRIGGERS WHERE RDB$SYSTEM_FLAG=0 and RDB$TRIGGER_TYPE=1 and trim(RDB$TRIGGER_NAME) ='"+literalSQL(trigger)+"'");
        while (rs.next()) {
            tabla = rs.getString("table_name");
        }
     }
  }catch(Exception e){
      throw new ExceptionDB(120," Consultas","buscarTablaGenerador"," Error al ejecutar consulta",e);
  }finally{
      try {
         if (rs != null && !rs.isClosed()) {
             rs.close();
          }
      }catch (SQLException e) {
          e.printStackTrace();
      }
  }
  return tabla;
}

/**
 * Renombrar el rol SYSDBA a C2K
 * @throws ExceptionDB
 */
public void actualizaRol() throws ExceptionDB{
      String sql;
      // This updates the system table directly, through executeUpdate, and the role name is fixed
      // in the SQL.
      sql = "UPDATE RDB$ROLES SET RDB$ROLE_NAME = 'C2K' WHERE RDB$ROLE_NAME = 'SYSDBA';";
      conn.executeUpdate(sql);
}

//-----------------------------------------Metodos de FB25 ------------------------------

/**
 * Contar el número de bases de datos de TGRUPOS_EMPRESAS que están en versión FB25 o sin versión.
 * @return Integer
 * @throws ExceptionDB
 */
public int contarRegistrosFB25_TGE() throws ExceptionDB{
  int id = 0;
  ResultSet rs = null;

  try {
      // Rows count when BASE_DATOS is set and VERSION_FB is either NULL or '25'. The other two
      // counters apply the same rule to their own tables.
      rs = conn.executeQuery("SELECT COUNT(*) FROM TGRUPOS_EMPRESAS WHERE BASE_DATOS IS NOT NULL AND BASE_DATOS != '' AND (VERSION_FB IS NULL OR VERSION_FB = '25');");
      while (rs.next()) {
          id = rs.getInt(1);
      }
  }catch(Exception e){
	  LoggerPrincipal.registrarTraza(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "ERROR AL REALIZAR CONSULTA. ", e);
      throw new ExceptionDB(120," Consultas","contarFilas"," Error al ejecutar consulta en "+conn.getBase(),e);
  }finally{
      try {
         if (rs != null && !rs.isClosed()) {
             rs.close();
          }
      }catch (SQLException e) {
          e.printStackTrace();
      }
  }
  return id;
}
/**
 * Contar el número de bases de datos de TEMPRESAS que están en versión FB25 o sin versión.
 * @return Integer
 * @throws ExceptionDB
 */
public int contarRegistrosFB25_TE() throws ExceptionDB{
  int id = 0;
  ResultSet rs = null;

  try {
      rs = conn.executeQuery("SELECT COUNT(*) FROM TEMPRESAS WHERE BASE_DATOS IS NOT NULL AND BASE_DATOS != '' AND (VERSION_FB IS NULL OR VERSION_FB = '25');");
      while (rs.next()) {
          id = rs.getInt(1);
      }
  }catch(Exception e){
	  LoggerPrincipal.registrarTraza(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "ERROR AL REALIZAR CONSULTA. ", e);
      throw new ExceptionDB(120," Consultas","contarFilas"," Error al ejecutar consulta en "+conn.getBase(),e);
  }finally{
      try {
         if (rs != null && !rs.isClosed()) {
             rs.close();
          }
      }catch (SQLException e) {
          e.printStackTrace();
      }
  }
  return id;
}

/**
 * Contar el número de bases de datos de TEJERCICIOS_EMPRESAS que están en versión FB25 o sin versión.
 * @return Integer
 * @throws ExceptionDB
 */
public int contarRegistrosFB25_TEE() throws ExceptionDB{
  int id = 0;
  ResultSet rs = null;

  try {
      rs = conn.executeQuery("SELECT COUNT(*) FROM TEJERCICIOS_EMPRESAS WHERE BASE_DATOS IS NOT NULL AND BASE_DATOS != '' AND (VERSION_FB IS NULL OR VERSION_FB = '25');");
      while (rs.next()) {
          id = rs.getInt(1);
      }
  }catch(Exception e){
    LoggerPrincipal.registrarTraza(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "ERROR AL REALIZAR CONSULTA. ", e);
      throw new ExceptionDB(120," Consultas","contarFilas"," Error al ejecutar consulta en "+conn.getBase(),e);
  }finally{
      try {
         if (rs != null && !rs.isClosed()) {
             rs.close();
          }
      }catch (SQLException e) {
          e.printStackTrace();
      }
  }
  return id;
}

/**
 * Registrar la versión de la base de datos en la tabla que corresponde según el alias.
 * @param aliasEmpresa
 * @param versionEmp
 * @throws ExceptionDB
 */
public void guardaVersionBD(String aliasEmpresa, String versionEmp) throws ExceptionDB {
      System.out.println("[guardaVersionBD : " + versionEmp + "]");
	  try {         
		 // Aliases starting with C2K_EMPRESAS first try TGRUPOS_EMPRESAS and fall back to
		 // TEMPRESAS only when executeUpdate returns false. Aliases starting with DD_ go straight
		 // to TEMPRESAS, and every other alias goes to TEJERCICIOS_EMPRESAS.
		 if(aliasEmpresa.startsWith("C2K_EMPRESAS")) {
        	 LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "Actualiza registro A2");
        	 boolean terminoOk = conn.executeUpdate("UPDATE TGRUPOS_EMPRESAS SET VERSION_FB = '"+ literalSQL(versionEmp) +"' WHERE BASE_DATOS = '" +literalSQL(aliasEmpresa)+"'");
        	 LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "Registro ok-> " +terminoOk);
        	 if (!terminoOk){
             	LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "Actualiza registro DD");
        		 terminoOk = conn.executeUpdate("UPDATE TEMPRESAS SET VERSION_FB = '"+ literalSQL(versionEmp) +"' WHERE BASE_DATOS = '" +literalSQL(aliasEmpresa) + "'");
        		 LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.INFO, "Registro ok-> " +terminoOk);
        	 }
         }
         else if(aliasEmpresa.startsWith("DD_")) {
             conn.executeUpdate("UPDATE TEMPRESAS SET VERSION_FB = '"+ literalSQL(versionEmp) +"' WHERE BASE_DATOS = '" +literalSQL(aliasEmpresa) + "'");
         }
         else{
             conn.executeUpdate("UPDATE TEJERCICIOS_EMPRESAS SET VERSION_FB = '"+ literalSQL(versionEmp) +"' WHERE BASE_DATOS = '" +literalSQL(aliasEmpresa) + "'");
         }
      }
      catch(Exception e) {
    	  LoggerPrincipal.registrarTraza(SolicitudActualizarEmp.class, LoggerPrincipal.TipoLog.WARNING, "No se pudo registrar la versión de la base de datos en base de aplicaciones.", e);
      }
  }

/**
 * Preparar un valor para usarse dentro de una cadena literal SQL delimitada con comillas simples.
 * @param valor
 * @return el valor con las comillas simples duplicadas
 */
 private static String literalSQL(String valor) {
     // Only single quotes are doubled. For example, a'b becomes a''b, and null stays null, which
     // the concatenation then renders as the word null.
     return (valor == null) ? null : valor.replace("'", "''");
 }

}
