/*
 * Reads the user triggers of two databases, matches them by name, and builds DDL that would make
 * the conexiono set match the conexiont set. Triggers that are only in the new set, or whose body,
 * event, position or table differ, add statements to actualizar. Triggers that are only in the
 * original set add a drop to borrar. The lists are replaced on each buscarCambios call, and the
 * getters return null before the first call. cambios is never set back to false, so a reused
 * instance keeps true from an earlier run.
 */
package com.c2k.objetosActualizacion;

import com.c2k.conexion.ConexionJDBC;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosBaseDatos.Trigger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ComparadorTriggers {

	
	private List<String> actualizar;
	private List<String> borrar;
	/**
	 * Starts false and is only ever set to true afterwards.
	 */
	private boolean cambios;
	
	public ComparadorTriggers(){
		cambios = false;
	}
	
	public void buscarCambios(ConexionJDBC conexiont,ConexionJDBC conexiono) throws C2kServerException{
		List<Trigger> listaNva = new ArrayList();
		List<Trigger> listaOriginal = new ArrayList();
		try {
			// The lists are created before either query runs, so a failing getTriggers leaves them
			// empty instead of null.
			actualizar = new ArrayList();
			borrar = new ArrayList();
			listaNva = getTriggers(conexiont);
			listaOriginal = getTriggers(conexiono);
	
			// First pass: each trigger of the new database is looked up by name in the original
			// list, with a linear scan per trigger.
			for (Trigger procNvo : listaNva){
				Trigger procoriginal = buscar(listaOriginal,procNvo);
				if(procoriginal != null){
					comparar(procoriginal, procNvo);
				}else{
					// A name that exists only in the new database produces just a CREATE, with no
					// preceding drop.
					cambios = true;
					actualizar.add(crear(procNvo));
					//crear trigger nuevo
				}
			}
		} catch (C2kServerException e) {
			throw e;
		}
		// Second pass: an original trigger with no same-named trigger in the new list is scheduled
		// for removal.
		for(Trigger procNvo : listaOriginal){
			Trigger procoriginal = buscar(listaNva,procNvo);
			if(procoriginal == null){
				//borrar trigger que ya no existe
				cambios=true;
				borrar.add("drop trigger "+procNvo.getNombre()+";");
			}
		}
		
	}
	
	/**
	 * Maps each row to a Trigger with its name, table, combined event text, position and body. A
	 * SQLException is printed and rethrown as ExceptionDB code 120.
	 */
	public List<Trigger> getTriggers(ConexionJDBC conn) throws ExceptionDB{
		ResultSet resultSet = null;
		List<Trigger> lista = new ArrayList();
		try {
			// Only user triggers are read (system flag 0); the type codes not listed yield "null"
			// after the state in the event.
			resultSet = conn.executeQuery(" SELECT trim(RDB$TRIGGER_NAME) AS trigger_name,"
					+ " trim(RDB$RELATION_NAME) AS table_name,"
					+ " CASE RDB$TRIGGER_INACTIVE WHEN 1 THEN 'INACTIVE' ELSE 'ACTIVE' END AS trigger_active,"
					+ " CASE RDB$TRIGGER_TYPE "
					+ " WHEN 1 THEN 'before insert'"
					+ "   WHEN 2 THEN 'after insert'"
					+ " WHEN 3 THEN 'before update'"
					+ " WHEN 4 THEN 'after update'"
					+ " WHEN 5 THEN 'before delete'"
					+ " WHEN 6 THEN 'after delete'"
					+ " WHEN 17 THEN 'before insert or update'"
					+ " WHEN 18 THEN 'after insert or update'"
					+ " WHEN 25 THEN 'before insert or delete'"
					+ " WHEN 26 THEN 'after insert or delete'"
					+ " WHEN 27 THEN 'before update or delete'"
					+ " WHEN 28 THEN 'after update or delete'"
					+ " WHEN 113 THEN 'before insert or update or delete'"
					+ " WHEN 114 THEN 'after insert or update or delete'"
					+ " END AS trigger_event,"
					+ " RDB$TRIGGER_SEQUENCE as trig_position, RDB$TRIGGER_SOURCE AS trigger_body,"
					+ " RDB$DESCRIPTION AS trigger_comment"
					+ " FROM RDB$TRIGGERS"
					+ " WHERE RDB$SYSTEM_FLAG=0;");
			while (resultSet.next()) {
				Trigger trig = new Trigger();
				
				trig.setNombre(resultSet.getString("trigger_name"));
				trig.setTabla(resultSet.getString("table_name"));
				// The active state leads the event, as CREATE TRIGGER takes it, so a change in it
				// is compared and recreated with the event.
				trig.setEvento(resultSet.getString("trigger_active") + " " + resultSet.getString("trigger_event"));
				// The sequence number is read as text, for example "0", so that it can be trimmed,
				// compared and concatenated as a string.
				trig.setPosicion(resultSet.getString("trig_position"));
				trig.setCuerpo(resultSet.getString("trigger_body"));
				
				lista.add(trig);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ExceptionDB(120, "ExtractMetadatos", "crearDominio",
					"Error al ejecutar consulta", e);	
		}
		return lista;
	}
	
	/**
	 * When any field differs, the drop of the original name is appended before the CREATE of the
	 * new definition, so the two run in that order. For example, bodies "AS BEGIN END" and " AS
	 * BEGIN END\n" count as equal.
	 */
	public void comparar(Trigger triggerorig,Trigger triggernva) throws C2kServerException{
		// Text is trimmed before comparison, so whitespace at the edges alone does not count as a
		// change; a null body raises NullPointerException, while a null table matches only
		// another null. Position is compared only when the new trigger has one.
		if(!triggernva.getCuerpo().trim().equals(triggerorig.getCuerpo().trim())
				|| !iguales(triggernva.getEvento(), triggerorig.getEvento())
				|| (triggernva.getPosicion() != null && !triggernva.getPosicion().trim().equals(triggerorig.getPosicion().trim()))
				|| !iguales(triggernva.getTabla(), triggerorig.getTabla())){
			cambios = true;
			actualizar.add("drop trigger "+triggerorig.getNombre());
			actualizar.add(crear(triggernva));
		}
	}
	
	private boolean iguales(String a, String b){
		// A null-safe trimmed comparison: (null, null) is true, (null, "x") is false, and (" a",
		// "a ") is true.
		return a == null ? b == null : b != null && a.trim().equals(b.trim());
	}
	
	/**
	 * Joins the parts with single spaces. For example, T1, EMP, "ACTIVE before insert", "0" and
	 * "AS BEGIN END" give "CREATE TRIGGER T1 FOR EMP ACTIVE before insert POSITION 0 AS BEGIN
	 * END".
	 */
	public String crear(Trigger triger){
		return "CREATE TRIGGER " 
	            +triger.getNombre() 
	            +" FOR "+ triger.getTabla()
	            + " "+ triger.getEvento()
	            + " POSITION "+ triger.getPosicion()
	            + " "+ triger.getCuerpo();
	}
	
	/**
	 * Returns the first entry whose name equals exactly and case-sensitively, or null. Names come
	 * already trimmed by the query.
	 */
	public Trigger buscar(List<Trigger> lista,Trigger buscar){
		for (Trigger campo:lista){
			if(buscar.getNombre().equals(campo.getNombre())){
				return campo;
			}
		}
		return null;
	}

	/**
	 * Returns the live list itself, not a copy made here, so callers can see and alter its
	 * contents.
	 */
	public List<String> getActualizar() {
		return actualizar;
	}

	public List<String> getBorrar() {
		return borrar;
	}

	public boolean isCambios() {
		return cambios;
	}
	
	
}
