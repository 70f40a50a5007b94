/*
 * Compares an original and a new definition of one table and builds the SQL text that moves the
 * original to the new layout. comparar fills two caller-owned lists. cambios receives index drops
 * and recreations, column alters, additions and drops; columnasTraspasar receives scripts that
 * rebuild a column through a temporary copy. comparar also records which columns change, are new
 * or are removed. The remaining methods only format single statements, and callers must run each
 * list in order.
 */
package com.c2k.creacionBD;

import com.c2k.conexion.ConexionJDBC;
import com.c2k.excepciones.C2kServerException;
import com.c2k.objetosActualizacion.ExtractorMetadatos;
import com.c2k.objetosBaseDatos.Campo;
import com.c2k.objetosBaseDatos.Tabla;

import java.util.ArrayList;
import java.util.List;

public class TablaCambiav2 {

	private List<Campo> columnasCambian;
	private List<Campo> columnasNuevas;
	private List<Campo> columnasBorrar;
	private boolean conCambios=false;

	public List<Campo> getColumnasNuevas() {
		return columnasNuevas;
	}

	public void setColumnasNuevas(List<Campo> columnasNuevas) {
		this.columnasNuevas = columnasNuevas;
	}

	public boolean isConCambios() {
		return conCambios;
	}

	public void setConCambios(boolean conCambios) {
		this.conCambios = conCambios;
	}

	public List<Campo> getColumnasCambian() {
		return columnasCambian;
	}

	public void setColumnasCambian(List<Campo> columnasCambian) {
		this.columnasCambian = columnasCambian;
	}

	public List<Campo> getColumnasBorrar() {
		return columnasBorrar;
	}

	public void setColumnasBorrar(List<Campo> columnasBorrar) {
		this.columnasBorrar = columnasBorrar;
	}

	public void comparar(Tabla tablaorig, Tabla tablanva, ConexionJDBC baseOriginal, List<String> cambios,			
			List<String> columnasTraspasar, Consultas consulta) throws C2kServerException {
		// The three lists are recreated on every call, so they describe only the latest
		// comparison.
		this.columnasCambian = new ArrayList<Campo>();
		this.columnasNuevas = new ArrayList<Campo>();
		this.columnasBorrar = new ArrayList<Campo>();
		Campo campoorig;
		List<Campo> listaCamposOri = tablaorig.getCampos();
		List<Campo> listaCamposNva = tablanva.getCampos();
		ExtractorMetadatos exmet=new ExtractorMetadatos();
		for (Campo camponvo : listaCamposNva) {
			campoorig = buscar(listaCamposOri, camponvo);
			if (campoorig != null) {
				ColumnaActualizada columna = new ColumnaActualizada();
				columna.setNombre(camponvo.getNombre());
				columna.setTipoOriginal(campoorig.getTipo());
				columna.setTipoDestino(camponvo.getTipo());
				columna.setTamannoDestino(camponvo.getTamanno());
				columna.setTamannoOriginal(campoorig.getTamanno());
				// Calculation and default differences count only when the new column has a value;
				// a null there never flags a change.
				if (!camponvo.getDominio().equals(campoorig.getDominio())
					|| !camponvo.getTipo().equals(campoorig.getTipo())
					|| camponvo.getTamanno()!=campoorig.getTamanno() 
					||(camponvo.getCalculo()!=null && (!camponvo.getCalculo().equals(campoorig.getCalculo())))
					||(camponvo.getValorDefault()!=null && (!camponvo.getValorDefault().equals(campoorig.getValorDefault())))
					|| (camponvo.isnotNulo()!=campoorig.isnotNulo())
					) {
					columna.setCambio(true);
					this.conCambios = true;
					// BLOB or ARRAY on either side, or a shrinking VARCHAR, goes through a
					// temporary column instead of an in-place alter. Example for DESCR going from
					// VARCHAR(100) to VARCHAR(50): add DESCRT, update T set DESCRT=DESCR, drop
					// DESCR, alter DESCRT to DESCR.
					if (campoorig.getTipo().contains("BLOB") || campoorig.getTipo().contains("ARRAY")
							|| camponvo.getTipo().contains("BLOB") || camponvo.getTipo().contains("ARRAY")
							|| ((camponvo.getTipo().contains("VARCHAR") && campoorig.getTipo().contains("VARCHAR"))
									&& camponvo.getTamanno() < campoorig.getTamanno())) {
						// This renames the caller's new column object itself, so the add statement
						// and the copy target both use the T name.
						camponvo.setNombre(camponvo.getNombre() + "T");
						columnasTraspasar.add(alterTabla(tablanva.getTblNombre(), camponvo));
						columnasTraspasar.add(traspasarColumna(campoorig.getNombre(), camponvo.getNombre(), tablanva.getTblNombre()));
						// This runs before campoorig is renamed, so it drops the original column
						// name.
						columnasTraspasar.add(borrarColumna(tablanva.getTblNombre(), campoorig));
						columnasTraspasar.add(renombrarColumna(tablanva.getTblNombre(), campoorig.getNombre()));
						// Gives the original column the T name as well. Without this, the removal
						// pass below would not find it in the new list and would queue a second
						// drop.
						campoorig.setNombre(camponvo.getNombre());
					}else {
						// Indexes on the column are dropped before the alter and recreated after
						// it, in that order within cambios.
						List<String> listaindices=exmet.buscarIndicexTablaCampo(tablanva.getTblNombre(), camponvo.getNombre(), consulta);
						
						for(int i=0; i<listaindices.size(); i++) {
							cambios.add("drop index "+listaindices.get(i));
						}						
						cambios.add(alterColumn(tablanva.getTblNombre(), camponvo));
						for(int i=0; i<listaindices.size(); i++) {
							exmet.crearIndices(baseOriginal, listaindices.get(i), cambios);
						}
						// The not-null flag is written straight to the system table. It is set to
						// 1 when the new column is not null, and cleared only when the original
						// was not null and the new one is not.
						if(camponvo.isnotNulo()) {
							cambios.add("UPDATE RDB$RELATION_FIELDS SET RDB$NULL_FLAG = 1 WHERE RDB$FIELD_NAME = '"+camponvo.getNombre()+"' AND RDB$RELATION_NAME = '"+tablanva.getTblNombre()+"';");						
						} else if(campoorig.isnotNulo()) {
							cambios.add("UPDATE RDB$RELATION_FIELDS SET RDB$NULL_FLAG = NULL WHERE RDB$FIELD_NAME = '"+camponvo.getNombre()+"' AND RDB$RELATION_NAME = '"+tablanva.getTblNombre()+"';");
						}
						this.columnasCambian.add(camponvo);
					}
					
				}
			} else {
				this.columnasNuevas.add(camponvo);
				cambios.add(alterTabla(tablanva.getTblNombre(), camponvo));
				// Places the new column at one more than its getPosicion value.
				cambios.add("alter table " + tablanva.getTblNombre() + " alter "+camponvo.getNombre()+" position "+(camponvo.getPosicion()+1));
			}
		}

		// Second pass: each original column missing from the new table is dropped. If the
		// extractor returns a foreign-key statement for it, that statement is queued first.
		for (Campo camponvo : listaCamposOri) {
			campoorig = buscar(listaCamposNva, camponvo);
			if (campoorig == null) {
				this.columnasBorrar.add(camponvo);
				String borrar=new ExtractorMetadatos().eliminarLlaveForaneaxcolumna(baseOriginal, camponvo.getNombre(), tablanva.getTblNombre());
				if(!borrar.equals("")) {
					cambios.add(borrar);
				}
				cambios.add(borrarColumna(tablanva.getTblNombre(), camponvo));
			}
		}

	}
	
	public Campo buscar(List<Campo> lista, Campo buscar) {
		for (Campo campo : lista) {
			if (buscar.getNombre().equals(campo.getNombre())) {
				return campo;
			}
		}
		return null;
	}

	/**
	 * Uses the raw type when the domain name contains rdb$, otherwise the domain. Not null is
	 * added only to columns that are not computed.
	 */
	public String alterTabla(String tabla, Campo columna) {
		String alter = "alter table " + tabla;		
		alter = alter + " add " + columna.getNombre();
		if (columna.getDominio().toLowerCase().contains("rdb$")) {
			alter = alter + " " + columna.getTipo();
		} else {
			alter = alter + " " + columna.getDominio();
		}
		if (columna.getValorDefault() != null && !columna.getValorDefault().equals("")) {
			alter = alter + " default " + columna.getValorDefault();
		}
		if (columna.isCalculado()) {
			alter = alter + " computed by " + columna.getCalculo();
		}else {
			if(columna.isnotNulo()) {
				alter=alter+" not null";
			}
		}
		alter = alter+";";
		return alter;
	}

	/**
	 * A domain whose name contains rdb$ gets an alter ... type. A named domain is instead applied
	 * by updating the field's source in the system table, and BLOB types also have their collation
	 * cleared.
	 */
	public String alterColumn(String tabla, Campo columna) {
		String alter = "alter table " + tabla;		
		alter = alter + " alter " + columna.getNombre();
		
		if (columna.isCalculado()) {
			alter = alter + " computed by " + columna.getCalculo();
		} else {
			if (columna.getDominio().toLowerCase().contains("rdb$")) {
				alter = alter + " type " + columna.getTipo();
			} else {
				alter =	"update RDB$RELATION_FIELDS set\tRDB$FIELD_SOURCE = '"+columna.getDominio()+"'";
				if(columna.getTipo().toUpperCase().contains("BLOB")) {
					alter = alter + ", RDB$COLLATION_ID = NULL";
				}
				alter = alter + "\twhere (RDB$FIELD_NAME = '"+columna.getNombre()+"') and"
				+ "\t\t(RDB$RELATION_NAME = '"+tabla+"')";
			}
			// The set default clause is only appended to the alter statement, not to the system-table update.
			if (columna.getDominio().toLowerCase().contains("rdb$") && columna.getValorDefault() != null && !columna.getValorDefault().equals("")) {
				alter = alter + " set default " + columna.getValorDefault();
			}
		}
		alter = alter+";";
		return alter;
	}

	public String borrarColumna(String tabla, Campo columna) {
		String alter = "alter table " + tabla;
		alter = alter + " drop " + columna.getNombre();	
		alter = alter+";";
		return alter;
	}

	public String traspasarColumna(String colorigen, String coldestino, String tabla) {
		String sql = "update " + tabla + " set " + coldestino + "=" + colorigen+";";
		return sql;
	}

	public String renombrarColumna(String tabla, String columna) {
		String alter = "alter table " + tabla;
		// Expects the temporary column to be the given name with a trailing T, as comparar creates
		// it.
		alter = alter + " alter " + columna + "T to " + columna;
		alter = alter+";";
		return alter;
	}

}
