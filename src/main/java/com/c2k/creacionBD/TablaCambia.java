/*
 * Maps the columns shared by two versions of a table, recording each column's original and new
 * type and size, and marks the table as changed when any shared column's type differs. The
 * comparing constructor does all the work; the no-argument one leaves columnasPasan null until
 * setColumnasPasan is called.
 */
package com.c2k.creacionBD;

import com.c2k.constantes.Constantes;
import com.c2k.objetosBaseDatos.Campo;
import com.c2k.objetosBaseDatos.Tabla;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TablaCambia{
	
	/**
	 * Keyed by column name. A column that exists in only one of the tables never appears here.
	 */
	private Map<String, ColumnaActualizada> columnasPasan;
	private boolean conCambios = false;
	
	public TablaCambia(){
		
	}
	
	public Map<String, ColumnaActualizada> getColumnasPasan() {
		return columnasPasan;
	}
	
	public void setColumnasPasan(Map<String, ColumnaActualizada> columnasPasan) {
		this.columnasPasan = columnasPasan;
	}
	
	public boolean isConCambios() {
		return conCambios;
	}

	public void setConCambios(boolean conCambios) {
		this.conCambios = conCambios;
	}

	public TablaCambia(Tabla tablaorig, Tabla tablanva) {
		columnasPasan=new HashMap<String, ColumnaActualizada>();
		List<Campo> listaCamposOri=tablaorig.getCampos();
		List<Campo> listaCamposNva=tablanva.getCampos();
		Campo campoorig;
		for(Campo camponvo: listaCamposNva){
			// Computed columns of the new table are skipped.
			if(!camponvo.isCalculado()){
				campoorig=buscar(listaCamposOri, camponvo);
				if(campoorig!=null){
					ColumnaActualizada columna=new ColumnaActualizada();
					columna.setNombre(camponvo.getNombre());
					columna.setTipoOriginal(campoorig.getTipo());
					columna.setTipoDestino(camponvo.getTipo());
					columna.setTamannoDestino(camponvo.getTamanno());
					columna.setTamannoOriginal(campoorig.getTamanno());
					// Only a type difference sets the flags; a size change is recorded but leaves
					// cambio and conCambios false.
					if(!camponvo.getTipo().equals(campoorig.getTipo())){
						columna.setCambio(true);
						if(Constantes.TRAZA){
							System.out.println("cambio "+camponvo.getNombre()+"->"+camponvo.getTipo()+" "+
									campoorig.getTipo());
						}
						conCambios=true;
					}
					columnasPasan.put(camponvo.getNombre(), columna);
				}				
			}
		}
		
	}
	
	/**
	 * Matches by exact, case-sensitive name and returns the first hit, or null.
	 */
	public Campo buscar(List<Campo> listaCampos, Campo campoBuscar){
		for(Campo campo: listaCampos){			
			if(campoBuscar.getNombre().equals(campo.getNombre())){
				return campo;
			}
		}		
		return null;	
	}
	
	
}
