/*
 * Compares the table lists of an update and of an original database and collects SQL text for the
 * differences. buscarCambiosTablas matches tables by exact name. Pairs present on both sides go to
 * TablaCambiav2, which receives the cambios and traspasos lists, and tables only in the update get
 * a CREATE TABLE rebuilt from the RDB$ system tables of the temporary connection. borrarTablas
 * then lists drop statements for tables found only in the original. The setters for consultaN and
 * consultaO must run first, and the list getters return null until a comparison has run;
 * llenarTablasMej separately reloads the tables flagged in TACTUALIZACION from a script's insert
 * statements.
 */
package com.c2k.creacionBD;

import com.c2k.conexion.ConexionJDBC;
import com.c2k.excepciones.C2kServerException;
import com.c2k.objetosBaseDatos.Tabla;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ComparadorTablas Descripcion: Compara las tablas
 */
public class ComparadorTablas {
	
	
	/**
	 * Create table statements for tables found only in the update list; rebuilt on each call of
	 * buscarCambiosTablas.
	 */
	List<String> nuevas;
	/**
	 * Drop statements for tables found only in the original list; rebuilt on each call of
	 * borrarTablas.
	 */
	List<String> borrar;

	/**
	 * Shared with TablaCambiav2.comparar, which may append to it and to traspasos for each table
	 * present on both sides.
	 */
	List<String> cambios;
	List<String> traspasos;
	/**
	 * consultaN serves the update database and consultaO the original one; both must be set before
	 * the methods that use them run.
	 */
	Consultas consultaN;
	Consultas consultaO;
	/**
	 * Raised when a new table is found or when cambios or borrar end up non-empty; nothing in this
	 * class sets it back to false, so it stays true across later calls.
	 */
	private boolean concambios=false;
	
	/**
	 * @param consultaN the consultaN to set
	 */
	public void setConsultaN(Consultas consultaN) {
		this.consultaN = consultaN;
	}

	/**
	 * @param consultaO the consultaO to set
	 */
	public void setConsultaO(Consultas consultaO) {
		this.consultaO = consultaO;
	}

	public void buscarCambiosTablas(ConexionJDBC conexionOriginal, ConexionJDBC connTemp, List<Tabla> listaNva, List<Tabla> listaOriginal) throws C2kServerException {

		Date inicio = new Date();
		List<String> tablasSistema = new ArrayList<String>();
		
		tablasSistema.add("TACTUALIZACION");
		tablasSistema.add("TRB_TABLE");
		tablasSistema.add("TRB_FIELD");
		
		cambios = new ArrayList<String>();
		try {
			this.nuevas = new ArrayList<String>();
			traspasos = new ArrayList<String>();
			// Example: update [A, C] and original [A, B] send A to TablaCambiav2, build a create
			// for C, and borrarTablas later adds a drop for B.
			for (Tabla tablanva : listaNva) {
				Tabla tablaoriginal = buscar(listaOriginal, tablanva);

				if (tablaoriginal != null) {

					new TablaCambiav2().comparar(tablaoriginal, tablanva, conexionOriginal, cambios,
							traspasos, consultaO);

				} else {
					concambios=true;
					// The definition is read from connTemp using the same name for source and
					// result, since a new table has no original copy to compare with.
					nuevas.add(crearTabla(connTemp, tablanva.getTblNombre(), tablanva.getTblNombre()).toString());
				}
			}

			// Runs after the loop so that borrar is non-null for the size check below.
			borrarTablas(this.consultaN, this.consultaO, listaNva, listaOriginal);
			if (cambios.size() > 0 || borrar.size() > 0)
			concambios=true;

		} catch (C2kServerException e) {
			throw e;
		}

		System.out.println("fin cambios tablas " + inicio + " " + new Date());

	}
	

	/**
	 * Genera las sentencias para borrar las tablas que existen en la base de
	 * datos original y no estan en la actualizacion
	 * 
	 * @param consultaN
	 *            Consultas de la actualizacion
	 * @param consultaO
	 *            Consultas de la base de datos original
	 * @param listaNva
	 *            Lista de tablas de la actualizacion
	 * @param listaOriginal
	 *            Lista de tablas de la base de datos original
	 * @throws C2kServerException
	 */
	public void borrarTablas(Consultas consultaN, Consultas consultaO, List<Tabla> listaNva, List<Tabla> listaOriginal) throws C2kServerException {

		borrar = new ArrayList<String>();

		for (int i = 0; i < listaOriginal.size(); i++) {
			// Each original table with no equal name in the update list gets a drop; for example B
			// becomes drop table B; .
			if (buscar(listaNva, listaOriginal.get(i)) == null) {
				borrar.add("drop table " + listaOriginal.get(i).getTblNombre() + ";");
			}
		}
	}
	
	/**
	 * Linear search that returns the first element whose name equals the sought one exactly, case
	 * included; returns null when none matches or the list is empty.
	 */
	public Tabla buscar(List<Tabla> lista, Tabla buscar) {

		for (Tabla tabla : lista) {

			if (buscar.getTblNombre().equals(tabla.getTblNombre()))
				return tabla;
		}

		return null;

	}
	
	public StringBuffer crearTabla(ConexionJDBC conntemp, String tabla, String nombrenueva) throws C2kServerException {

		// For each column, dominio gives the user domain name when the field source does not
		// contain RDB; otherwise it gives a type text built from the field type, where the sub
		// type chooses NUMERIC or DECIMAL with precision and absolute scale, and VARCHAR of the
		// field length is the fallback. Single quotes in the table name are doubled so it stays
		// inside the literal, and rows come in field position order.
		String sql = "select R.RDB$RELATION_NAME AS tabla, "
				+ "R.RDB$FIELD_NAME            AS NombreColumna,"
				+ " iif(POSITION('RDB',R.RDB$FIELD_SOURCE)>0," + " CASE F.RDB$FIELD_TYPE"
				+ " WHEN 261  THEN 'BLOB SUB_TYPE '||RDB$FIELD_SUB_TYPE ||' SEGMENT SIZE '||RDB$SEGMENT_LENGTH"
				+ " WHEN 14  THEN 'CHAR ('||RDB$FIELD_LENGTH||')'" + " WHEN 37  THEN 'VARCHAR  ('||RDB$FIELD_LENGTH||')'"
				+ " when 27 then  'DOUBLE PRECISION'" + " when 10 then  'FLOAT'"
				+ " WHEN 16 then IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||F.RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',"
				+ "IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||F.RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')', "
				+ " 'BIGINT')) " + "WHEN 8 then IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||F.RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',"
				+ "IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||F.RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')', "
				+ " 'INTEGER')) "
				+ "WHEN 7 THEN IIf (RDB$FIELD_SUB_TYPE=1,'NUMERIC ('||F.RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')',"
				+ "IIF(RDB$FIELD_SUB_TYPE=2,'DECIMAL('||F.RDB$FIELD_PRECISION||','||ABS(RDB$FIELD_SCALE)||')', "
				+ " 'SMALLINT')) " + "WHEN 12 then 'DATE'" + " WHEN 13 THEN 'TIME'"
				+ " WHEN 35 THEN  'TIMESTAMP'" + " ELSE  'VARCHAR  ('||RDB$FIELD_LENGTH||')'"
				+ " END , R.RDB$FIELD_SOURCE) as dominio, F.RDB$COMPUTED_SOURCE as computado,"
				+ " R.RDB$DESCRIPTION           AS DescripcionColumna,"
				+ " R.RDB$DEFAULT_SOURCE         AS ValorPorDefecto,"
				+ " R.RDB$NULL_FLAG             AS ColumnaNoNula,"
				+ " F.RDB$FIELD_LENGTH          AS LongitudColumna,"
				+ " F.RDB$FIELD_PRECISION       AS PrecisionColumna,"
				+ " F.RDB$FIELD_SCALE           AS EscalaColumna,"
				+ " F.RDB$FIELD_TYPE  AS TipoColumna," + " F.RDB$FIELD_SUB_TYPE        AS SubTipoColumna,"
				+ " COLL.RDB$COLLATION_NAME     AS CollationColumna,"
				+ " CSET.RDB$CHARACTER_SET_NAME AS CharsetColumna" + " FROM RDB$RELATION_FIELDS R"
				+ " LEFT JOIN " + "  RDB$FIELDS F" + " ON R.RDB$FIELD_SOURCE = F.RDB$FIELD_NAME"
				+ " LEFT JOIN " + "            RDB$COLLATIONS COLL"
				+ " ON R.RDB$COLLATION_ID = COLL.RDB$COLLATION_ID and coll.RDB$CHARACTER_SET_ID=F.RDB$CHARACTER_SET_ID"
				+ " LEFT JOIN" + " RDB$CHARACTER_SETS CSET" + " ON F.RDB$CHARACTER_SET_ID = CSET.RDB$CHARACTER_SET_ID"
				+ " WHERE R.RDB$RELATION_NAME='" + String.valueOf(tabla).replace("'", "''") + "' "
				+ " ORDER BY  R.RDB$FIELD_POSITION";

		ResultSet rscalc = conntemp.executeQuery(sql);
		StringBuffer sbCrear = new StringBuffer();
		sbCrear.append("create table ");
		sbCrear.append(nombrenueva + " (");

		try {
			while (rscalc.next()) {
				// Each column contributes its name, then a computed expression or a type, then its
				// default and nullability, then a comma.
				sbCrear.append(rscalc.getString("NombreColumna") + " ");

				// Computed columns take their expression in place of a type.
				if (rscalc.getString("computado") != null)
					sbCrear.append(" COMPUTED BY " + rscalc.getString("computado"));
				else
					sbCrear.append(rscalc.getString("dominio"));
				if(rscalc.getString("ValorPorDefecto")!= null) {
					// The default source is a blob whose JDBC positions start at 1, so this reads
					// its whole content and decodes it with the platform charset.
					String algo = new String(rscalc.getBlob("ValorPorDefecto").getBytes(1,(int)rscalc.getBlob("ValorPorDefecto").length()));
					sbCrear.append(" "+algo);
				}
				// Only a null flag of 1 adds not null; a null or any other value leaves the column
				// nullable.
				if(rscalc.getString("ColumnaNoNula")!= null && rscalc.getString("ColumnaNoNula").equals("1")) {
							sbCrear.append(" not null");
				}
			    
				
				sbCrear.append(",");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// SQL errors are printed and rethrown, wrapped with code 120 and the query text.
			throw new C2kServerException(120, "CompararTablas", "getMetaDatos", e,
					"Error al hacer la consulta " + sql);
		}
		
		// Cuts at the last comma to drop the trailing one, so create table T (A INTEGER,B DATE,
		// becomes create table T (A INTEGER,B DATE);. With no column rows there is no comma and
		// substring fails, so the table must have at least one column.
		sbCrear = new StringBuffer(sbCrear.substring(0, sbCrear.lastIndexOf(",")));
		sbCrear.append(");");
		
		return sbCrear;
	}
	
	public String buscarTipoActualizacion(String nombreTabla) throws C2kServerException {
			
		String sql = "SELECT REEMPLAZAR "
				+ " FROM  TACTUALIZACION WHERE NOMBRE_TABLA='"+String.valueOf(nombreTabla).replace("'", "''")+"'";
		// Returns the REEMPLAZAR value of one table from the update database; single quotes in the
		// name are doubled.
		String resultado = this.consultaN.regresaString(sql);
			
			return resultado;
		}
		
		public List<String> buscarActualizacion() throws C2kServerException {
				
			String sql = "SELECT NOMBRE_TABLA "
					+ " FROM  TACTUALIZACION WHERE REEMPLAZAR=1 ";
			// Table names whose REEMPLAZAR is 1, taken from the first column of each row of the
			// update database.
			List<String> resultado = this.consultaN.consultaResultado(sql,1);
				
				return resultado;
			}
		
		public void llenarTablasMej(Map<String,List<String>> insertsScript) throws C2kServerException {
			try{
				// The TACTUALIZACION inserts run first on the update database, so
				// buscarActualizacion sees the flags this script sets.
				if(insertsScript.get("TACTUALIZACION") != null && insertsScript.get("TACTUALIZACION").size()>0)
				this.consultaN.ejecutaQueryLista(insertsScript.get("TACTUALIZACION"));
				List<String> tablasCambian = buscarActualizacion();
				
				for(String tablanva: tablasCambian) {
					// Each flagged table is emptied on the original database before its script
					// inserts run, so its rows are replaced rather than added to; the map key must
					// match the name stored in TACTUALIZACION.
					consultaO.ejecuta("delete from "+tablanva);
					consultaO.ejecutaQueryLista(insertsScript.get(tablanva));
				}
			}catch(C2kServerException e1){
				throw e1;
			}

		}

		/**
		 * @return the nuevas
		 */
		public List<String> getNuevas() {
			return nuevas;
		}

		/**
		 * @return the borrar
		 */
		public List<String> getBorrar() {
			return borrar;
		}

		

		/**
		 * @return the concambios
		 */
		public boolean isConcambios() {
			return concambios;
		}

		/**
		 * @return the cambios
		 */
		public List<String> getCambios() {
			return cambios;
		}

		/**
		 * @return the traspasos
		 */
		public List<String> getTraspasos() {
			return traspasos;
		}

		/**
		 * @param traspasos the traspasos to set
		 */
		public void setTraspasos(List<String> traspasos) {
			this.traspasos = traspasos;
		}

}
