package com.c2k.conexion;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosBaseDatos.Campo;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.firebirdsql.jdbc.FBSQLException;

/**
 * JDBC Connection to the database.
 */
public class ConexionJDBC implements Serializable {

	private static final long serialVersionUID = 1L;
	private DatosConexionDB infoConexion;
	private ResultSet rs = null;
	private CallableStatement cs = null;
	private Statement stmt_query;
	/**
	 * Shared one-based position counter; executeProcedure resets it to 1 before the input loop and
	 * again before the output loop.
	 */
	private int parameterIndex = 0;
	/**
	 * Marked transient so a serialized instance never carries an open connection; after
	 * deserialization it is null and the next call that checks for null reconnects.
	 */
	private transient Connection conn = null;

	/**
	 *
	 * @param info is the object that contains all the information necessary to
	 * connect to the DB.
	 */
	public ConexionJDBC(DatosConexionDB info) {

		this.infoConexion = info;
	}

	/**
	 * Performs the connection to the database.
	 *
	 * @exception com.c2k.excepciones.ExceptionDB when an error occurs opening
	 * communication with DB.
	 */
	public void setConnection() throws com.c2k.excepciones.ExceptionDB {
		try {
			// Connecting is lazy and idempotent: an existing connection is reused, so calling this
			// twice opens only one connection.
			if (conn == null) {
				Class.forName("org.firebirdsql.jdbc.FBDriver");
				Properties props = new Properties();

				props.setProperty("user", infoConexion.getUsuario());
				props.setProperty("password", infoConexion.getPasswd());
				// Every connection opened here uses the ISO8859_1 character set.
				props.setProperty("encoding", "ISO8859_1");
				System.out.println("conectando.. en jdbc");
				conn = DriverManager.getConnection(infoConexion.getRutaBD(), props);
				System.out.println("conectado ok");

			}
		} catch (SQLException ex) {
            // The message check needs both fragments; any other SQLException, including other
            // on-disk structure mismatches, falls through to error 100.
            if (ex.getLocalizedMessage().contains("unsupported on-disk structure for file") && 
            		ex.getLocalizedMessage().contains("found 12.0, support 11.2")) {
            	throw new ExceptionDB(
    	                379,
    	                "ConexionJDBC",
    	                "setConnection",
    	                "La base no corresponde al tipo de versión de FB con la que se intenta conectar. "
    	                        + infoConexion.getBase(), ex);
            } else {
            

			throw new ExceptionDB(
					100,
					"ConexionJDBC",
					"setConnection",
					"Error al abrir la comunicacion con la Base de Datos: "
					+ infoConexion.getBase(), ex);
            }
		} catch (ClassNotFoundException ex) {
			// The missing driver gets error 300, apart from SQL failures (100 or 379), so callers
			// can tell them apart by number.
			ex.printStackTrace();
			throw new ExceptionDB(
					300,
					"ConexionJDBC",
					"setConnection",
					"Error al abrir la comunicacion con la Base de Datos: "
					+ infoConexion.getBase() + ", problemas con el Driver!", ex);
		}

	}

	/**
	 * Disconnects from the DB.
	 */
	public void closeConnection() {
		try {
			// The connection is closed before its statements; the later isClosed checks are still
			// made on each statement and result set.
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			if (stmt_query != null && !stmt_query.isClosed()) {
				stmt_query.close();
			}
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			// All fields are nulled only if every close succeeded; an SQLException leaves them
			// set, so the next lazy connect check still sees the old connection.
			conn = null;
			cs = null;
			stmt_query = null;
			rs = null;
		} catch (SQLException e) {
			String mensaje = "ExceptionDB Numero()-> 120 \n Mensaje()-> Ha ocurrido una excepcion al intentar cerrar una conexion! \n";
			if (com.c2k.constantes.Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConexionJDBC.class, LoggerPrincipal.TipoLog.ERROR, mensaje, e);
			}
		}
	}

	/**
	 * Executes a SQL SELECT statement in the database.
	 *
	 * @param sql the SQL statement to execute.
	 * @return a ResultSet with the values of the query.
	 * @exception com.c2k.excepciones.ExceptionDB it's something goes wrong
	 */
	public ResultSet executeQuery(String sql)
			throws com.c2k.excepciones.ExceptionDB {
		try {
			if (conn == null) {
				setConnection();
			}
			// The earlier statement is closed here, which also closes its result set.
			if (stmt_query != null) {
				stmt_query.close();
			}
			stmt_query = null;
			rs = null;
			stmt_query = conn.createStatement();
			rs = stmt_query.executeQuery(sql);
		} catch (SQLException e) {
			throw new ExceptionDB(120,
					" ConexionJDBC",
					"executeQuery",
					" Error al ejecutar " + sql, e);
		}
		// The returned ResultSet belongs to the shared statement, so the next call on this object
		// replaces it; read it fully first.
		return rs;

	}

	/**
	 * Performs operations like create tables, add FOREIGN KEY or PRIMARY KEY, etc.
	 *
	 * @param sql the SQL statement to execute.
	 * @exception com.c2k.excepciones.ExceptionDB it's something goes wrong
	 */
	public void execute(String sql) throws com.c2k.excepciones.ExceptionDB {
		try {
			if (conn == null) {
				setConnection();
			}
			if (stmt_query != null) {
				stmt_query.close();
			}
			stmt_query = null;
			rs = null;
			stmt_query = conn.createStatement();
			stmt_query.execute(sql);
		} catch (Exception e) {
			e.printStackTrace();
			
			// setConnection already throws ExceptionDB, so it is rethrown unchanged instead of
			// being wrapped again.
			if (e instanceof ExceptionDB) {
				throw (ExceptionDB) e;
			} else if (e instanceof SQLException) {
								
				if (e.getMessage().contains("Token unknown")) {
					System.out.println("Error en: " + sql);
					throw new ExceptionDB(120,
							"ConexionJDBC",
							"execute",
							"Se encontró un token desconocido en query: " + sql.substring(0, Math.min(22, sql.length())) + "...", (SQLException) e);
					} else {
						throw new ExceptionDB(120,
								"ConexionJDBC",
								"execute",
								"Error al ejecutar(" + sql + ")", (SQLException) e);				
					}

			} else {
				throw new ExceptionDB(120,
						"ConexionJDBC",
						"execute",
						"Error al ejecutar(" + sql + ")", e);
			}
		}
	}

	/**
	 * Executes a SQL UPDATE statement in the database.
	 *
	 * @param sql the SQL statement to execute.
	 * @return true if the number of rows affected is 1 else false.
	 * @exception com.c2k.excepciones.ExceptionDB it's something goes wrong
	 */
	public boolean executeUpdate(String sql)
			throws com.c2k.excepciones.ExceptionDB {

		try {
			if (conn == null) {
				setConnection();
			}
			if (stmt_query != null) {
				stmt_query.close();
			}
			stmt_query = null;
			rs = null;
			stmt_query = conn.createStatement();
			int ok = stmt_query.executeUpdate(sql);
			// Any count other than exactly one, including zero or several rows, returns false even
			// though the statement ran.
			if (ok == 1) {

				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ExceptionDB) {
				throw ((ExceptionDB) e);
			} else if (e instanceof SQLException) {
				throw new ExceptionDB(120,
						"ConexionJDBC",
						"execute",
						"Error al ejecutar(" + sql + ")", (SQLException) e);

			} else {
				throw new ExceptionDB(120,
						"ConexionJDBC",
						"execute",
						"Error al ejecutar(" + sql + ")", e);
			}
		}
	}

	/**
	 * Executes a Stored Procedure with parameters.
	 *
	 * @param callSQL SQL to executing.
	 * @param listParam the parameters in in
	 * @param listOut the parameters in out.
	 * @return ResultSet with the values where the Stored Procedure was executed.
	 * @exception com.c2k.excepciones.ExceptionDB it's something goes wrong
	 */
	public ResultSet executeProcedure(String callSQL, List<String> listParam, HashMap<Integer, String> listOut) throws ExceptionDB {
		try {

			Iterator<Integer> itData;
			Integer intTypeData = null;

			if (conn == null) {
				setConnection();
			}
			cs = conn.prepareCall(callSQL);
			parameterIndex = 1;
			for (String param_in : listParam) {
				// A null input parameter is bound as an empty string, not as SQL NULL.
				if (param_in == null) {
					cs.setString(parameterIndex, "");
				} else {
					// A value such as "new Date()2024-01-31 10:15:00" is parsed from position 10
					// on, after the ten-character marker, and bound as a java.sql.Date; a bad
					// timestamp makes parse throw, which ends as ExceptionDB 120.
					if (param_in.contains("new Date()")) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						java.util.Date dat = formatter.parse(param_in.substring(10, param_in.length()));
						cs.setDate(parameterIndex, new Date(dat.getTime()));
					} else {
						cs.setString(parameterIndex, param_in);
					}
				}
				parameterIndex++;
			}


			parameterIndex = 1;
			// Output parameters are registered at positions 1..n, the same positions the inputs
			// used, and in HashMap key order, so the map keys are the SQL type codes.
			itData = listOut.keySet().iterator();
			while (itData.hasNext()) {
				intTypeData = itData.next();
				cs.registerOutParameter(this.parameterIndex, intTypeData.intValue());
				parameterIndex++;
			}
			rs = cs.executeQuery();


		} catch (Exception e) {
			// Any failure closes the whole connection, not only the statement, so the next call
			// reconnects.
			closeConnection();
			if (e instanceof ExceptionDB) {
				throw (ExceptionDB) e;
			} else {
				String parametros = "";
				for (String param : listParam) {
					// The message lists every input value, each followed by ", ".
					parametros = parametros + param + ", ";
				}

				if (e instanceof SQLException) {
					throw new ExceptionDB(
							120,
							"ConexionJDBC",
							"executeProcedure",
							"(" + callSQL + ") (" + parametros + ")",
							(SQLException) e);
				} else {
					throw new ExceptionDB(120,
							"ConexionJDBC",
							"executeProcedure",
							"(" + callSQL + ") (" + parametros + ")", e);
				}
			}



		}
		return rs;
	}

	/**
	 * Releases the resources used by a Stored Procedure.
	 */
	public void desocupaProcedureRS() {
		try {
			if (rs != null && !rs.isClosed()) {
				rs.close();
				// Each field is nulled only after a successful close, so a field that was already
				// closed keeps its reference.
				rs = null;
			}

			if (cs != null && !cs.isClosed()) {
				cs.close();
				cs = null;
			}


		} catch (Exception e) {
			if (e instanceof SQLException) {
				if (com.c2k.constantes.Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(ConexionJDBC.class, LoggerPrincipal.TipoLog.ERROR,
							"ExceptionDB Numero()-> 120 \n Mensaje()-> Ha ocurrido una excepción al intentar cerrar un ResultSet o un CallableStatement!", e);
				}
			}
		}
	}

	/**
	 * Reads the column metadata (name and type) of a table and closes the connection afterwards.
	 *
	 * @param nombreTabla Name of the table to which you need to generate the list of columns.
	 * @return the list of columns of the table.
	 * @exception com.c2k.excepciones.ExceptionDB it's something goes wrong
	 */
	public List<Campo> regresaMetadatos(String nombreTabla)
			throws com.c2k.excepciones.ExceptionDB {
		List<Campo> listaColumnas = new ArrayList<Campo>();
		try {
			if (conn == null) {
				setConnection();
			}
			DatabaseMetaData metaDatos = conn.getMetaData();
			// Column 4 of getColumns is the column name and column 6 is the type name, as defined
			// by DatabaseMetaData.
			ResultSet rs2 = metaDatos.getColumns(null, null, nombreTabla, null);
			while (rs2.next()) {
				Campo columna = new Campo();
				columna.setNombre(rs2.getString(4));
				columna.setTipo(rs2.getString(6));
				listaColumnas.add(columna);
			}
			return listaColumnas;
		} catch (SQLException e) {
			throw new ExceptionDB(120,
					"ConexionJDBC",
					"regresaMetadatos",
					"No se pudo ejecutar el query de la base de datos en ConexionJDBC.regresaMetadatos de >"
					+ infoConexion.getBase(), e);
		} finally {
			// The connection is always closed afterwards, even when the metadata read succeeds.
			closeConnection();
		}
	}

	/**
	 * Executes a list of SQL statements in the database, each one in its own transaction.
	 *
	 * @param lista list of SQL sentences to execute.
	 * @return "ok" if the process finished, else the message of the connection error.
	 */
	public String ejecutaQueryLista(List<List<String>> lista) {
		try {

			if (conn == null) {
				setConnection();
			}

			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarInfo(ConexionJDBC.class,
						LoggerPrincipal.TipoLog.INFO,
						"Modificando Base de Datos->" + this.infoConexion.getBase());
			}

			for (int n = 0; n < lista.size(); n++) {
				for (int m = 0; m < lista.get(n).size(); m++) {
					try {
						// Auto-commit is turned off so each statement is committed or rolled back
						// alone; one failure does not undo earlier statements.
						conn.setAutoCommit(false);
						stmt_query = conn.createStatement();
						stmt_query.execute(lista.get(n).get(m));
						conn.commit();
					}
					catch (Exception e) {



						if (Constantes.BITACORA_CRITICA) {
							LoggerPrincipal.registrarTraza(ConexionJDBC.class,
									LoggerPrincipal.TipoLog.ERROR,
									"Error al ejecutar la consulta en " + this.infoConexion.getBase(),
									e);
						}

						// Firebird error codes 335544351 and 335544665 are logged as warnings and
						// the batch goes on; other Firebird errors are logged as errors and the
						// batch also goes on.
						if (e instanceof FBSQLException) {
							FBSQLException fbException = (FBSQLException)e;
							if (fbException.getErrorCode() == 335544351) {
								if (Constantes.BITACORA_CRITICA) {
									LoggerPrincipal.registrarInfo(
											ConexionJDBC.class,
											LoggerPrincipal.TipoLog.WARNING,							
											"ALREADY EXISTS-> "
											+ fbException.getMessage().replace('\n', ' ') + ", en el query >" + lista.get(n).get(m));
								}
							} else
							if (fbException.getErrorCode() == 335544665) {
								if (Constantes.BITACORA_CRITICA) {
									LoggerPrincipal.registrarInfo(
											ConexionJDBC.class,
											LoggerPrincipal.TipoLog.WARNING,
											"VIOLACION DE LLAVE PRIMARIA-> "
											+ fbException.getMessage().replace('\n', ' ') + ", en el query >" + lista.get(n).get(m));
								}								
							} else {
								if (Constantes.BITACORA_CRITICA) {
									LoggerPrincipal.registrarTraza(
											ConexionJDBC.class,
											LoggerPrincipal.TipoLog.ERROR,
											"FBSQLException en el query >" + lista.get(n).get(m),
											e);
								}								
							}
						} else {
							String sentencia = lista.get(n).get(m);
							if (sentencia.contains("NEW_CHANGE")) {
								// Removing from the list being indexed moves later statements down
								// by one position, so the index is moved back to match.
								int pos = lista.get(n).indexOf("SET GENERATOR NEW_CHANGE_ID TO 0;");
								if (pos >= 0) {
									lista.get(n).remove(pos);
									if (pos <= m) {
										m--;
									}
								}
							}
							
							if (!sentencia.contains("TRIGGER")
									|| !sentencia.contains("NEW_CHANGE")) {
	
								if (Constantes.BITACORA_CRITICA) {
									LoggerPrincipal.registrarTraza(ConexionJDBC.class,
										LoggerPrincipal.TipoLog.ERROR,
										"Ocurrió un error no se pudo ejecutar el query >" + sentencia, e);
								}
							}
						}
						// If the rollback fails, the exception reaches the outer handler, which
						// stops the batch and returns its message.
						conn.rollback();
					}
				}
			}
			// "ok" means the loop finished, not that every statement worked; single failures are
			// only logged.
			return "ok";

		} catch (Exception e) {

			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConexionJDBC.class,
						LoggerPrincipal.TipoLog.ERROR,
						"Existe un error con la conexion de la base de datos " + this.infoConexion.getBase() + ", no se pueden crear los metadatos > ",
						e);
			}

			String string = e.getMessage();
			// The connection is closed here and again in finally; after the first call the fields
			// are null, so the second does nothing.
			closeConnection();
			return string;
		} finally {
			closeConnection();
		}

	}

	public Connection getConn() {
		return conn;
	}

	/**
	 * This connects the same way as setConnection but passes the raw ClassNotFoundException or
	 * SQLException on to the caller.
	 */
	public void pruebaConexion() throws ClassNotFoundException, SQLException {
		if (conn == null) {
			Class.forName("org.firebirdsql.jdbc.FBDriver");
			Properties props = new Properties();
			props.setProperty("user", infoConexion.getUsuario());
			props.setProperty("password", infoConexion.getPasswd());
			props.setProperty("encoding", "ISO8859_1");
			conn = DriverManager.getConnection(infoConexion.getRutaBD(), props);
		}

	}

	public String getBase() {
		return this.infoConexion.getBase();
	}
}
