/*
 * Binds a source column value as a string into a prepared insert, cutting it to the destination
 * length when the source is declared longer.
 */
package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EstadoCadenaCambio extends EstadoColumnaDestino {
	public EstadoCadenaCambio(){
	}
	
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException {
		// Prints the column's name and types, and then the column label, to standard output for
		// every row that is copied.
		System.out.println(campo.getNombre()+" "+campo.getTipoDestino()+" "+campo.getTipoOriginal());
		System.out.println(nombrecol+" ");
		insert.setString(cont, convierteACadena(campo.getTamannoOriginal(),rs.getString(nombrecol),campo.getTamannoDestino()));
	}
	
	/** Recorta el valor al tamaño destino cuando el campo origen es mayor que el destino.*/
	public String convierteACadena(int tamanioOrig,String valor,int tamanioDes){
		String regreso = null;
		if(valor == null){
			return null;
		}
		regreso = valor;
		// A source size of 0 skips truncation. For example, sizes 10 to 5 turn "abcdefgh" into
		// "abcde", while sizes 5 to 10 keep the text as it is.
		if(tamanioOrig != 0 && tamanioOrig > tamanioDes && valor.length() > tamanioDes){
			regreso = valor.substring(0, tamanioDes);
		}
		return regreso;
	}

}
