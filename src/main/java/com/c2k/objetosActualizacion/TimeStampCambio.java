/*
 * Turns a source column value, read as text, into a java.sql.Timestamp and binds it into a
 * prepared insert as one kind of EstadoColumnaDestino. insertarDato reads the column through
 * getString, passes the text and the column's original type to convierteaTimeStamp, and binds
 * either the result or SQL NULL. Only DATE, TIME, CHAR and VARCHAR sources are converted; any
 * other source type raises C2kServerException 601.
 */
package com.c2k.objetosActualizacion;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.ColumnaActualizada;
import com.c2k.excepciones.C2kServerException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStampCambio  extends EstadoColumnaDestino{

    public TimeStampCambio() {
    }

    @Override
    public void insertarDato(PreparedStatement insert, ColumnaActualizada campo, ResultSet rs, String nombrecol, int cont) throws SQLException, C2kServerException {
        Timestamp valt = convierteaTimeStamp(campo.getTipoOriginal(), rs.getString(nombrecol), campo.getTipoDestino());
        // wasNull reports on the getString just made, so a SQL NULL column and a null conversion
        // result both end up as setNull.
        if (rs.wasNull() || valt == null) {
            // Type code 0 is java.sql.Types.NULL.
            insert.setNull(cont,0);
        } else
            insert.setTimestamp(cont, valt);
    }

     public Timestamp convierteaTimeStamp(String tipoDatoOrig, String valor, String tipoDatosDes) throws C2kServerException {
        Timestamp regreso = null;
        // A null value returns before the type switch, so null data never raises the
        // unsupported-type error.
        if (valor == null) return regreso;
        switch (tipoDatoOrig) {
            case "DATE":
            case "TIME":
            case "CHAR":
            case "VARCHAR":
                try {
                    Date parsedDate = null;
                    ParseException ultimoError = null;
                    // Patterns run from longest to shortest because SimpleDateFormat.parse may
                    // stop before the end of the text. "2020-01-05 10:30:00" fails the first
                    // pattern, which needs milliseconds, and matches the second, so the time is
                    // kept; trying yyyy-MM-dd first would drop it.
                    for (String patron : new String[]{"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss"}) {
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat(patron);
                            parsedDate = dateFormat.parse(valor);
                            break;
                        } catch (ParseException e) {
                            ultimoError = e;
                        }
                    }
                    // The date is still null here only when all four patterns failed, so
                    // ultimoError holds the HH:mm:ss failure.
                    if (parsedDate == null) throw ultimoError;
                    regreso = new Timestamp(parsedDate.getTime());
                } catch (ParseException pe) {
                    if (Constantes.BITACORA_CRITICA)
                        LoggerPrincipal.registrarTraza(TimeStampCambio.class, LoggerPrincipal.TipoLog.ERROR, "Error en traspaso de char/varchar/date/time a timestamp " + pe.getMessage(), pe);
                    throw new C2kServerException(601, "EstadoStampCambio", "convierteaTimestamp", null, "Error en traspaso de time a timestamp");
                }
                break;
            default:
                throw new C2kServerException(601, "TimeStampCambio", "convierteaTimeStamp", null, "Error en traspaso a timestamp dato origen no considerado");
        }
        return regreso;
     }


}
