/*
 * Works out the index statements that turn the original database's indexes into those of the
 * second database. buscarCambiosIndices walks the second list, reads each index from conexiont,
 * and reads it from conexiono when the same name exists there. Indexes that differ get a drop
 * followed by a create, new ones only a create, and names only in the original a drop. soniguales
 * decides "differ", and crearIndices writes the CREATE text.
 */
package com.c2k.creacionBD;

import com.c2k.conexion.ConexionJDBC;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosActualizacion.ExtractorMetadatos;
import com.c2k.objetosBaseDatos.Indice;

import java.util.ArrayList;
import java.util.List;

public class ComparadorIndices {
    Consultas baseOriginal;	

	ExtractorMetadatos edbd;
	
	/**
	 * Replaced with a fresh list on every buscarCambiosIndices call.
	 */
	private List<String> listacambios;
	/**
	 * Set to true by any call that finds changes and never reset to false.
	 */
	private boolean cambios=false;
	
	public ComparadorIndices(){
		edbd=new ExtractorMetadatos();
	}

	public void setBaseOriginal(Consultas baseOriginal) {
		this.baseOriginal = baseOriginal;
	}

	public void buscarCambiosIndices(List<String> indicesbd1,List<String> indicesbdt,ConexionJDBC conexiont,ConexionJDBC conexiono) throws C2kServerException  {
		
		try {
			listacambios =new ArrayList<String>();
			
			for (String indicenvo :indicesbdt){
				Indice indt=edbd.traerIndice(conexiont, indicenvo);
				if(indicesbd1.contains(indicenvo)){
					Indice indiceo=edbd.traerIndice(conexiono, indicenvo);
					if (!soniguales(indiceo,indt))
						{
						// The drop comes before the create because the index is recreated under
						// the same name.
						listacambios.add("DROP INDEX "+indt.getNombre()+";");
						listacambios.add(crearIndices(indt));
						}
						
				}
				else
					{
					listacambios.add(crearIndices(indt));
					}
							
			}
			for(String indice :indicesbd1){
				if (!indicesbdt.contains(indice))
						listacambios.add("DROP INDEX "+ indice + ";");
			}
			if (listacambios.size()>0)
				cambios=true;				
		} catch(C2kServerException e){
			throw e;
		}
	
	}
	
	/**
	 * Fields are compared as sets in both directions, so order is ignored: [A,B] against [B,A]
	 * counts as equal. A null field list only matches another null or empty list.
	 */
	public boolean soniguales(Indice indiceorig,Indice indicenva) throws ExceptionDB{
		List<String> listaCamposOri = indiceorig.getCampos();
		List<String> listaCamposNva = indicenva.getCampos();
		
		if (listaCamposNva!=null){
			for(String camponvo :listaCamposNva){
				if(listaCamposOri==null || !listaCamposOri.contains(camponvo))
					return false;
			}
		}
		if (listaCamposOri!=null){
			for(String campo :listaCamposOri){
				if(listaCamposNva==null || !listaCamposNva.contains(campo))
					return false;
			}
		}
		// The expression is checked only when the original has one, so an original without an
		// expression never differs by expression.
		if (indiceorig.getExpresion()!=null && !indiceorig.getExpresion().equals(indicenva.getExpresion()))
			return false;
		if (indiceorig.isUnico()!=indicenva.isUnico() )
				return false;		
		
		return true;		
	}
	
	/**
	 * For fields [A,B], unique, name IX on table T, this returns "CREATE UNIQUE INDEX IX ON T
	 * (A,B);". The expression must be non-null. When it is empty, at least one field is needed so
	 * the trailing comma can be cut.
	 */
	public String crearIndices(Indice indice) throws ExceptionDB {
		String crear ="CREATE ";
		String listacampos = "";
		for(int i=0;i<indice.getCampos().size();i++){
			listacampos+=indice.getCampos().get(i)+",";
		}
		if (indice.isUnico())
			crear+="UNIQUE ";
		crear	+="INDEX "+indice.getNombre() + " ON "+indice.getTabla();
				
		// A non-empty expression takes priority, and the field list is then left unused.
		if (!indice.getExpresion().equals("") ){
				crear+= " computed by ("+indice.getExpresion()+")";
		}else{
			crear+= " ("+listacampos.substring(0,listacampos.lastIndexOf(","))+");";
		}
		return crear;
	}
	public List<String> getListacambios() {
		return listacambios;
	}

	public boolean isCambios() {
		return cambios;
	}
	
}
