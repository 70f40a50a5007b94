package com.c2k.objetosActualizacion;

import com.c2k.creacionBD.ColumnaActualizada;
import com.c2k.excepciones.C2kServerException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class EstadoDobleCambio extends EstadoColumnaDestino {

	public EstadoDobleCambio(){
	}
	
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException, C2kServerException {
		Double val = null;
		val = convierteADoble(campo.getTipoOriginal(), rs.getString(nombrecol));
		// wasNull refers to the getString just read; a blank text source also turns into NULL.
		if(rs.wasNull() || val == null){
			insert.setNull(cont, Types.DOUBLE);
		}else{
			insert.setDouble(cont, val);//posicion modulo ,valor
		}
}
	
	/**
	 * Integer, decimal and text sources become Double; source types not listed return null, which
	 * is stored as NULL without any error. Text that is not numeric throws NumberFormatException, not
	 * C2kServerException.
	 */
	public Double convierteADoble(String tipoDatoOrig,String valor) throws C2kServerException{
		Double regreso = null;
		if(valor == null){
			return null;
		}
		switch(tipoDatoOrig){
		case "INTEGER":
			regreso = Double.parseDouble(valor);
			break;
		case "SMALLINT":
		case "FLOAT":
		case "DOUBLE PRECISION":
		case "NUMERIC":
		case "DECIMAL":
			regreso = Double.parseDouble(valor);
			break;
		case "BIGINT":
		case "BLOB":
		case "TIMESTAMP":
		case "TIME":
		case "DATE":
			throw new C2kServerException(601,"EstadoDobleCambio","convierteaDoble",null,"Error en traspaso de blob/bigint doble");
		case "VARCHAR":
		case "CHAR":
			// Empty or all-blank text, such as a padded CHAR, counts as empty.
			if(valor.trim().equals("")){
				regreso = null;
			}else{
				regreso = Double.parseDouble(valor);
			}
			
			break;
		default:
			break;
		}
		return regreso;
	}

}
