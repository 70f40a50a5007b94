package com.c2k.objetosActualizacion;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.ColumnaActualizada;
import com.c2k.excepciones.C2kServerException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EstadoTimeCambio extends EstadoColumnaDestino {

	private static final String CHAR = "CHAR";
	private static final String VARCHAR = "VARCHAR";
	
	public EstadoTimeCambio(){
	}
	
	@Override
	public void insertarDato(PreparedStatement insert, ColumnaActualizada campo,ResultSet rs,String nombrecol,int cont) throws SQLException, C2kServerException {
		
		insert.setTime(cont,convierteaTime(campo.getTipoOriginal(),rs.getString(nombrecol),campo.getTipoDestino()));
		
}
	
	/** Convierte una cadena con formato de hora a Time; solo se admiten origenes CHAR y VARCHAR.*/
	public Time convierteaTime(String tipoDatoOrig,String valor,String tipoDatosDes) throws C2kServerException{
		Time regreso = null;
		if(valor == null){
			return regreso;
		}
		switch(tipoDatoOrig){
		case CHAR:
		case VARCHAR:
			try {
				SimpleDateFormat dateFormat= null;
				// The format is set only when the value has ':'; otherwise the value is
				// rejected through the ParseException handler.
				if(valor.contains(":")){
					// HH is the 0-23 hour field, and the milliseconds part is optional.
					dateFormat = new SimpleDateFormat(valor.contains(".") ? "HH:mm:ss.SSS" : "HH:mm:ss");
				} else {
					throw new ParseException(valor, 0);
				}
				Date parsedDate;
				parsedDate = dateFormat.parse(valor);
				regreso =  new Time(parsedDate.getTime());
			} catch (ParseException e) {
				if(Constantes.BITACORA_CRITICA)LoggerPrincipal.registrarTraza(EstadoTimeCambio.class, LoggerPrincipal.TipoLog.ERROR,
						"Error en traspaso de char/varchar a fecha ", e);
				throw new C2kServerException(601,"EstadoTimeCambio","convierteaTime",null,"Error en traspaso de char/varchar a fecha");
			}
			break;
		default:
			
			if(Constantes.BITACORA_CRITICA)LoggerPrincipal.registrarInfo(EstadoTimeCambio.class, LoggerPrincipal.TipoLog.ERROR,
						"Error en traspaso a fecha Origen no considerado ");
			throw new C2kServerException(601,"EstadoTimeCambio","convierteaTime",null,"Error en traspaso  a fecha");
		}
		
		
		return regreso;
	}

}
