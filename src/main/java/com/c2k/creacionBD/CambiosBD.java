/*
 * Builds SQL statements that bring one database's domains and generators in line with another's.
 * Each ajustar call compares two name lists with ComparacionBD, asks ExtractorMetadatos for
 * creation statements over conexiont, and formats drops locally. Results pile up in the two lists
 * across calls, so a caller can adjust domains and then generators and read both lists once.
 */
package com.c2k.creacionBD;

import com.c2k.conexion.ConexionJDBC;
import com.c2k.excepciones.C2kServerException;
import com.c2k.objetosActualizacion.ComparacionBD;
import com.c2k.objetosActualizacion.ExtractorMetadatos;

import java.util.ArrayList;
import java.util.List;

public class CambiosBD {
	private List<String> borrar ;	
	private List<String> actualizar ;
	
	private boolean cambios=false;
	ExtractorMetadatos ed =new ExtractorMetadatos();
	/**
	 * Passed to the extractor by both ajustar methods, so setConexiont has to be called before
	 * them.
	 */
	ConexionJDBC conexiont;
	
	public CambiosBD(){
		borrar = new ArrayList<String>();
		actualizar = new ArrayList<String>();
	}
	
	public void setConexiont(ConexionJDBC conexiont){
		this.conexiont=conexiont;
	}
	public void ajustarDominios(List<String> listaDominios1,List<String> listaDominiost) throws C2kServerException {
		ComparacionBD compbd =new ComparacionBD();
		// The second list is passed first; the names returned as new are created from conexiont.
		compbd.compararTotalObj(listaDominiost,listaDominios1); 
		//busco nuevos y cambios
		actualizar.addAll(ed.crearDominio(conexiont, compbd.getNuevas()));
		// Drops and creations accumulate across calls.
		listadrop(compbd.getBorrar(),"DOMAIN",borrar);
		// Stays true once any call finds differences.
		cambios=cambios || compbd.isCambios();
	}
	
	public void ajustarGeneradores(List<String> generadoresbd1,List<String> generadoresbdt) throws C2kServerException	{
		ComparacionBD compbd =new ComparacionBD();
		compbd.compararTotalObj(generadoresbdt,generadoresbd1);
		actualizar.addAll(ed.crearGenerador(conexiont, compbd.getNuevas()));
		listadrop(compbd.getBorrar(),"GENERATOR",borrar);
		cambios=cambios || compbd.isCambios();
	}
	
	/**
	 * Appends one statement per name to the given list, e.g. name X with type "GENERATOR" adds
	 * "drop GENERATOR X;"; an empty name list adds nothing.
	 */
	public void listadrop(List<String> listaObjetos,String tipoobjetotabla,List<String> drop) {
		for (String nombre: listaObjetos){
			drop.add("drop "+tipoobjetotabla +" "+nombre+";");
			}
	}
	
	
	public List<String> getBorrar() {
		return borrar;
	}

	public List<String> getActualizar() {
		return actualizar;
	}

	public boolean isCambios() {
		return cambios;
	}

	
	
}
