/*
 * Parses a text source value into a java.sql.Date and binds it to an insert parameter. Sources
 * that are not text, and text that cannot be parsed, both raise C2kServerException 601. A null
 * value is bound as a null Date.
 */
package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;
import com.c2k.excepciones.C2kServerException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EstadoDateCambio extends EstadoColumnaDestino {
	public EstadoDateCambio(){
	}
	
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException, C2kServerException {
		
		insert.setDate(cont,convierteaDate(campo.getTipoOriginal(),rs.getString(nombrecol),campo.getTipoDestino()));
}
	
	/** Convierte una cadena (con o sin hora) a fecha; solo se admiten origenes CHAR y VARCHAR.*/
	public Date convierteaDate(String tipoDatoOrig,String valor,String tipoDatosDes) throws C2kServerException{
		Date regreso = null;
		if(valor == null){
			return regreso;
		}
		switch(tipoDatoOrig){
		case "CHAR":
		case "VARCHAR":
			try {
				SimpleDateFormat dateFormat= null;
				// The pattern is chosen by content: ':' with '.' uses the millisecond form, ':'
				// alone uses whole seconds, and otherwise the value is treated as a date only. hh
				// is the 1-12 clock hour field, and the pattern has no AM/PM marker.
				if(valor.contains(":")){
					dateFormat = new SimpleDateFormat(valor.contains(".") ? "yyyy-MM-dd hh:mm:ss.SSS" : "yyyy-MM-dd hh:mm:ss");
				}else{
					dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				}
				java.util.Date parsedDate;
				// DateFormat.parse need not consume the whole string, so any text after a matching
				// prefix is ignored.
				parsedDate = dateFormat.parse(valor);
				// The Date keeps the full millisecond value, including any time of day that was
				// parsed.
				regreso =  new Date(parsedDate.getTime());
			} catch (ParseException e) {
				throw new C2kServerException(601,"EstadoDateCambio","convierteaDate",null,"Error en traspaso a fecha ");
			}
			break;
		default:
			throw new C2kServerException(601,"EstadoDateCambio","convierteaDate",null,"Error en traspaso a fecha ");
		}
		
		
		return regreso;
	}
}
