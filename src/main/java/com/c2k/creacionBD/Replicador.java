/*
 * Synchronizes two databases by reading each one's CHANGES table, keeping only the latest change
 * per row, and replaying the surviving origin changes on the destination. replicar opens both
 * Consultas and tags entries "O" or "D" into listaFinal. It then runs procesaTablaFinal and
 * ejecuta in that order, and ejecuta closes both connections when it ends. Rows are rebuilt from
 * origin values matched by position to the destination's column metadata, so both tables need the
 * same column order.
 */
package com.c2k.creacionBD;

import com.c2k.conexion.DatosConexionDB;
import com.c2k.excepciones.C2kServerException;
import com.c2k.objetosBaseDatos.Campo;

import java.util.ArrayList;
import java.util.List;

public class Replicador {

	private List<ChangesBD> listaFinal;
	/**
	 * Entries that are older than another change to the same row; procesaTablaFinal gathers them
	 * and then removes them from listaFinal.
	 */
	private List<ChangesBD> listaBorrar;
	private Consultas consultaOrigen;
	private Consultas consultaDestino;
	
	public Replicador(){
		listaFinal= new ArrayList<ChangesBD>();
		listaBorrar=new ArrayList<ChangesBD>();		
	}
	
	public void replicar(DatosConexionDB baseOrigen, DatosConexionDB baseDestino) throws Exception{
		String sql;
		consultaOrigen= new Consultas(baseOrigen);
		consultaOrigen.abrirConexion();
		sql="SELECT * FROM CHANGES;";		
		// Origin entries are tagged "O"; ejecuta replays only these.
		listaFinal.addAll(new ListaCambios().regresaLista(consultaOrigen.consultaResultado(sql, 7),"O"));
		consultaDestino= new Consultas(baseDestino);
		consultaDestino.abrirConexion();
		sql="SELECT * FROM CHANGES;";
		// Destination entries are tagged "D". They are never executed, but they can outdate an
		// origin change to the same row during pruning.
		listaFinal.addAll(new ListaCambios().regresaLista(consultaDestino.consultaResultado(sql, 7),"D"));
		procesaTablaFinal(listaFinal);
		ejecuta(listaFinal);
		return;
	}
	
	
	// Deja solo el cambio más reciente de cada registro (tabla, atributo, valor)
	private void procesaTablaFinal(List<ChangesBD> listado ){
		
		// Every pair is compared. Example: an origin change to T.ID=5 at 10:00 and a destination
		// change to the same row at 11:00 leave only the destination entry, so nothing is replayed
		// for that row. Entries with equal timestamps all survive.
		for(int n=0; n<listado.size(); n++){
			for(int m=0; m<listado.size(); m++){
				if(listado.get(n).getAtributo().equals(listado.get(m).getAtributo()) &&
				listado.get(n).getTabla().equals(listado.get(m).getTabla()) &&
				listado.get(n).getValorAtributo().equals(listado.get(m).getValorAtributo()) ){
					if(listado.get(n).getFechaCambio().after(listado.get(m).getFechaCambio())){
						if(!listaBorrar.contains(listado.get(m))){
							listaBorrar.add(listado.get(m));
						}
					}
				}				
			}
		}
		// This removes from the listaFinal field rather than from the parameter; replicar passes
		// that same list.
		listaFinal.removeAll(listaBorrar);
		
	}
	
	
	private void ejecuta(List<ChangesBD> listado) throws C2kServerException{
		try{
		for(int n=0; n<listado.size(); n++){
			if(listado.get(n).getBaseOD().equals("O")){
				// The destination's column count tells consultaResultado how many origin values to
				// read, and valores.get(j) pairs with listaColumnas.get(j).
				List<Campo> listaColumnas=consultaDestino.regresaMetadatos(listado.get(n).getTabla());
				String sql=new String("Select * from "+listado.get(n).getTabla()+" where "+
				listado.get(n).getAtributo()+"='"+literal(listado.get(n).getValorAtributo())+"';");
				List<String> valores=consultaOrigen.consultaResultado(sql, listaColumnas.size());
				String query;
				String tipoOperacion=listado.get(n).getTipo();
				switch(tipoOperacion){
				case "I":
				// Any type other than "D" or "U" takes the insert path.
				default:
					String consulta="INSERT INTO "+ listado.get(n).getTabla()+" (";
					for(int j=0; j<listaColumnas.size(); j++){
						consulta=consulta+listaColumnas.get(j).getNombre()+",";						
					}
						// Strips the trailing comma left by the loop.
						consulta=consulta.substring(0, consulta.length()-1);
						consulta=consulta+") values (";
					for(int j=0; j<listaColumnas.size(); j++){
						// INTEGER values go in unquoted; every other type is quoted after its
						// single quotes are doubled.
						if(listaColumnas.get(j).getTipo().equals("INTEGER")){
							consulta=consulta+valores.get(j)+",";
						}else{
							consulta=consulta+"'"+literal(valores.get(j))+"',";
						}
					}
					consulta=consulta.substring(0, consulta.length()-1);
					consulta=consulta+");";
					consultaDestino.ejecuta(consulta);					
					break;
				case "D":
					query=new String("Delete from "+listado.get(n).getTabla()+" where "+
					listado.get(n).getAtributo()+"='"+literal(listado.get(n).getValorAtributo())+"';");
					consultaDestino.ejecuta(query);
					break;
				case "U":
					// Sets every destination column, the key column included, to the origin row's
					// values.
					String consultaUpdate="UPDATE "+listado.get(n).getTabla()+" SET ";
					for(int j=0; j<listaColumnas.size(); j++){
						if(listaColumnas.get(j).getTipo().equals("INTEGER")){
							consultaUpdate=consultaUpdate+listaColumnas.get(j).getNombre()+"="+valores.get(j)+",";
						}else{
							consultaUpdate=consultaUpdate+listaColumnas.get(j).getNombre()+"='"+literal(valores.get(j))+"',";
						}
					}
					consultaUpdate=consultaUpdate.substring(0, consultaUpdate.length()-1);
					consultaUpdate=consultaUpdate+" WHERE "+listado.get(n).getAtributo()+"='"+				
					literal(listado.get(n).getValorAtributo())+"';";
					consultaDestino.ejecuta(consultaUpdate);
					break;
				}
			}
		}
		}finally{
			consultaOrigen.cierraConsulta();
			consultaDestino.cierraConsulta();
		}
	}
	
	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String literal(String valor){
		// Example: O'Neil becomes O''Neil, and null stays null.
		return valor==null ? null : valor.replace("'", "''");
	}
	
}
