/*
 * Converts a source column's text to a Long and binds it into a prepared insert. Blank text, and
 * source types that are not listed, become SQL NULL. Several source types are refused with
 * C2kServerException 601.
 */
package com.c2k.objetosActualizacion;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.ColumnaActualizada;
import com.c2k.excepciones.C2kServerException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class EstadoEnteroCambio extends EstadoColumnaDestino {

	
	public EstadoEnteroCambio(){
	}
	
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException, C2kServerException {
		// The value is always read as a string and then parsed according to the declared source
		// type.
		Long vall = convierteaLong(campo.getTipoOriginal(), rs.getString(nombrecol),campo.getTipoDestino());
		// wasNull reports on the getString call just made, so it must stay immediately after that
		// read.
		if(rs.wasNull() || vall == null){
			insert.setNull(cont, Types.NULL);
		}else{
			insert.setLong(cont, vall);//posicion modulo ,valor
		}
}
	
	public Long convierteaLong(String tipoDatoOrig,String valor,String tipoDatosDes) throws C2kServerException{
		Long regreso = null;
		if(valor == null){
			return null;
		}
		switch(tipoDatoOrig){
		// An INTEGER source always throws. The destination only decides whether the error is also
		// logged, which happens for SMALLINT when BITACORA_CRITICA is set.
		case "INTEGER":
			if(tipoDatosDes.equals("SMALLINT")){
				if(Constantes.BITACORA_CRITICA)LoggerPrincipal.registrarTraza(EstadoEnteroCambio.class, LoggerPrincipal.TipoLog.ERROR,
						"Error en traspaso de integer a small ", new NumberFormatException());
			}
			throw new C2kServerException(601,"EstadoEnteroCambio","convierteaLong",null,"Error en traspaso de entero a small");
		case "SMALLINT":
		case "FLOAT":
		case "NUMERIC":
		case "DECIMAL":
		case "DOUBLE PRECISION":
			// Text with a decimal point is truncated toward zero by the long cast, so "12.9" gives
			// 12 and "-3.7" gives -3. Non-numeric text throws NumberFormatException.
			if(valor.contains(".")){
				regreso = (long) Double.parseDouble(valor);
			}else{
				// Long.parseLong does not trim here, unlike the text branch below, so surrounding
				// spaces raise NumberFormatException.
				regreso = Long.parseLong(valor);
			}
			break;
		case "BIGINT":
		case "TIMESTAMP":
		case "TIME":
		case "DATE":
		case "BLOB":
			if(Constantes.BITACORA_CRITICA)LoggerPrincipal.registrarTraza(EstadoEnteroCambio.class, LoggerPrincipal.TipoLog.ERROR,
					"Error en traspaso de bigint a integer/small ", new NumberFormatException());
			throw new C2kServerException(601,"EstadoEnteroCambio","convierteaLong",null,"Error en traspaso de blob/bigint long");
		case "VARCHAR":
		case "CHAR":
			// Blank or space-padded empty text, such as from a CHAR column, becomes NULL instead
			// of a parse error.
			if(valor.trim().isEmpty()){
				regreso = null;
			}else if(valor.contains(".")){
				regreso = (long) Double.parseDouble(valor);
			}else{
				regreso = Long.parseLong(valor.trim());
			}
			
			break;
		// Unlisted source types return null, which insertarDato binds as NULL without any error.
		default:
			break;
		}
		return regreso;
	}

	
}
