/*
 * Compares stored procedures between the original database (conexiono) and a second one
 * (conexiont) and produces CREATE OR ALTER or DROP statements. Procedures are loaded through
 * ExtractorMetadatos and matched by name with buscar. buscarCambiosProcsv1 and declararProcs run
 * their statements straight away on baseOriginal, so setBaseOriginal must be called first.
 * buscarCambiosProcs only gathers its statements in cambiosejecutar and sets cambios for the
 * caller to read.
 */
package com.c2k.creacionBD;

import com.c2k.conexion.ConexionJDBC;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosActualizacion.ExtractorMetadatos;
import com.c2k.objetosBaseDatos.Campo;
import com.c2k.objetosBaseDatos.Procedimiento;

import java.util.ArrayList;
import java.util.List;

public class ComparadorProcedimientos {
    Consultas baseOriginal;
    Consultas baseTemp;	

	ExtractorMetadatos edbd;

	/**
	 * Not cleared between calls, so repeated buscarCambiosProcs calls keep appending to it.
	 */
	List<String> cambiosejecutar;
	private boolean cambios=false;
	
	public ComparadorProcedimientos(){
		edbd=new ExtractorMetadatos();
		cambiosejecutar=new ArrayList<>();
	}

	public void setBaseOriginal(Consultas baseOriginal) {
		this.baseOriginal = baseOriginal;
	}
	public void setBaseTemp(Consultas baseTemp) {
		this.baseTemp = baseTemp;
	}
	
	/**
	 * Emits a create-or-alter for every procedure on the second side, whether it changed or not.
	 * After that it adds a drop for each original that is missing there and runs the whole batch
	 * in one ejecutaQueryLista call.
	 */
	public void buscarCambiosProcsv1(List<String> procsbd1 ,List<String> procsbdt,ConexionJDBC conexiont,ConexionJDBC conexiono) throws C2kServerException{
		List<Procedimiento> listaNva = new ArrayList<>();
		List<Procedimiento> listaOriginal = new ArrayList<>();
		
		List<String> queris= new ArrayList<>();   //lista de querys a ejecutar
		try {
			listaNva=edbd.listaProcedimientosTypeof(conexiont, procsbdt);
			listaOriginal=edbd.listaProcedimientosTypeof(conexiono, procsbd1);
			for (Procedimiento procNvo: listaNva){			
				queris.add(crearProcedimiento(procNvo));
			}
		} catch (C2kServerException e) {
			throw e;
		}
		
		for (Procedimiento procNvo: listaOriginal){			
			Procedimiento procoriginal=buscar(listaNva, procNvo);
			if (procoriginal==null)
				queris.add("drop procedure "+procNvo.getNombre()+";");
		}		
		try {
			if (queris.size()>0)
				baseOriginal.ejecutaQueryLista(queris);
		} catch (C2kServerException e) {
			throw e;
		}
	}
	
	
	/**
	 * A procedure is queued when it is new, when its parameters changed, or when its trimmed body
	 * text differs. Originals with no counterpart on the second side are queued as drops.
	 */
	public void buscarCambiosProcs(List<String> procsbd1 ,List<String> procsbdt,ConexionJDBC conexiont,ConexionJDBC conexiono) throws C2kServerException{
		List<Procedimiento> listaNva = new ArrayList<>();
		List<Procedimiento> listaOriginal = new ArrayList<>();
		try {
			listaNva=edbd.listaProcedimientosTypeof(conexiont, procsbdt);
			listaOriginal=edbd.listaProcedimientosTypeof(conexiono, procsbd1);
			for (Procedimiento procNvo: listaNva){
				Procedimiento procoriginal=buscar(listaOriginal, procNvo);
				if (procoriginal!=null){					
					if (cambioParametro(procoriginal, procNvo)){
						System.out.println(">> "+procNvo.getNombre());
						cambios =true;
						cambiosejecutar.add(crearProcedimiento(procNvo));								
					}else{
						// Trimming both bodies means that surrounding whitespace alone is not
						// treated as a change.
						if (!procoriginal.getCuerpo().trim().equals(procNvo.getCuerpo().trim()) ){
							System.out.println(procoriginal.getCuerpo() +"-----"+procNvo.getCuerpo());
							System.out.println(">>>> "+procNvo.getNombre());
						cambiosejecutar.add(crearProcedimiento(procNvo));
						cambios =true;
						}						
					}				
				}else{
					System.out.println(">>>> nuevo "+procNvo.getNombre());
					cambios =true;
					cambiosejecutar.add(crearProcedimiento(procNvo));			
				}			
			}
		} catch (C2kServerException e) {
			throw e;
		}
		
		for (Procedimiento procNvo: listaOriginal){
			Procedimiento procoriginal=buscar(listaNva, procNvo);
			if (procoriginal==null){
							cambios =true;
							cambiosejecutar.add("drop procedure "+procNvo.getNombre()+";");
				}			//se tiene que borrar ese sp
			
		}
		
	}
	
	/**
	 * Runs the stub statements for the original procedures first and then those for the second
	 * side, both on baseOriginal. Empty lists are skipped.
	 */
	public void declararProcs(List<String> procsbdt,List<String> procsbdo,ConexionJDBC conexiont,ConexionJDBC conexiono) throws C2kServerException{		
		List<String> listaNva = new ArrayList<>();
		List<String> listaOriginal = new ArrayList<>();
		try {
			listaNva=edbd.crearProcedimientoBlanco(conexiont, procsbdt);
			listaOriginal=edbd.crearProcedimientoBlanco(conexiono, procsbdo);
			if (listaOriginal.size()>0)
				baseOriginal.ejecutaQueryLista(listaOriginal);
			if (listaNva.size()>0)
				baseOriginal.ejecutaQueryLista(listaNva);
		} catch (C2kServerException e) {
			throw e;
		}		
	}
	
	/**
	 * Linear search by exact, case-sensitive name that returns the first match, or null when none
	 * matches.
	 */
	public Procedimiento buscar(List<Procedimiento> lista, Procedimiento buscar){
		for(Procedimiento proc :lista){
			if (buscar.getNombre().equals(proc.getNombre())){
				return proc;				
			}				
		}
		return null;
	}
	
	/**
	 * Returns true when a parameter of the new procedure, input or output, is absent from the
	 * original's matching list. List.contains decides presence, so it rests on Campo's equals.
	 */
	public boolean cambioParametro(Procedimiento porig, Procedimiento pnvo){
		List<Campo> listaParamOri = porig.getParametrosin();
		
		for(Campo parmnvo :pnvo.getParametrosin()){
			if (!listaParamOri.contains(parmnvo)){
				return true;
			}
		}
		
		listaParamOri = porig.getParametrosout();
		for(Campo parmonvo :pnvo.getParametrosout()){
			if (!listaParamOri.contains(parmonvo)){
				return true;
			}
		}
		return false;
		
	}
	
	
	/**
	 * For name P, inputs (A INTEGER), outputs (R VARCHAR(10)) and body "begin end", this gives
	 * "CREATE OR ALTER PROCEDURE P(A INTEGER) RETURNS (R VARCHAR(10)) as begin end". Either
	 * parameter clause is left out when its list is empty.
	 */
	public String crearProcedimiento(Procedimiento proc) throws ExceptionDB{
		String crear="CREATE OR ALTER PROCEDURE "+proc.getNombre();
		String listacampos = "";

		for(Campo parmnvo :proc.getParametrosin()){
			listacampos+=parmnvo.getNombre()+ " "+parmnvo.getTipo()+",";
		}
		
		// lastIndexOf(",") cuts only the trailing comma, so commas inside a type such as
		// NUMERIC(15,2) are kept.
		crear+= (listacampos.length()>0 ? "("+listacampos.substring(0,listacampos.lastIndexOf(","))+")" : "");

		listacampos = "";		
		for(Campo parmnvo :proc.getParametrosout()){
			listacampos+=parmnvo.getNombre()+ " "+parmnvo.getTipo()+",";
		}
		crear+= (listacampos.length()>0 ? " RETURNS ("+listacampos.substring(0,listacampos.lastIndexOf(","))+")" : "");
		crear+= " as "+ proc.getCuerpo();
		return crear;
	}
	
	public List<String> getCambiosejecutar() {
		return cambiosejecutar;
	}

	/**
	 * Replaces the accumulating list, which lets a caller reset or share it between comparisons.
	 */
	public void setCambiosejecutar(List<String> cambiosejecutar) {
		this.cambiosejecutar = cambiosejecutar;
	}

	public boolean isCambios() {
		return cambios;
	}

	public void setCambios(boolean cambios) {
		this.cambios = cambios;
	}

}
