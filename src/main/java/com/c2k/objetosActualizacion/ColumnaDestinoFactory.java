/*
 * Builds a ColumnaDestino for a destination SQL type name and gives it the state object for that
 * type family. The cambio flag picks the Cambio or the SinCambio variant. The two BLOB families
 * ignore the flag. Names are matched exactly and case-sensitively, so forms such as "varchar" or
 * "VARCHAR(20)" reach the error branch.
 */
package com.c2k.objetosActualizacion;

import com.c2k.excepciones.C2kServerException;

public class ColumnaDestinoFactory {
    /**
     * The switch below matches literal strings, not these constants, so editing a value here does
     * not change which names are accepted.
     */
    static final String CHAR = "CHAR";
    static final String VARCHAR = "VARCHAR";
    static final String INTEGER = "INTEGER";
    static final String SMALL = "SMALLINT";
    static final String DATE = "DATE";
    static final String TIME = "TIME";
    static final String TIMESTAMP = "TIMESTAMP";
    static final String BLOB = "BLOB";
    static final String BLOB_SUB_TYPE_1 = "BLOB SUB_TYPE 1";
    static final String BLOB_SUB_TYPE_0 = "BLOB SUB_TYPE 0";
    static final String BIGINT = "BIGINT";
    static final String DOUBLE = "DOUBLE PRECISION";
    static final String FLOAT = "FLOAT";
    static final String NUMERIC = "NUMERIC";
    static final String DECIMAL = "DECIMAL";

    public ColumnaDestinoFactory() {
    }

    /**
     * Returns a new column on each call. For example, ("SMALLINT", false) gets an
     * EstadoEnteroSinCambio and ("NUMERIC", true) gets an EstadoDobleCambio. A null tipoDestino
     * makes the string switch throw NullPointerException before any case is tried.
     */
    public ColumnaDestino getColumnaDestino(String tipoDestino, boolean cambio) throws C2kServerException {
        ColumnaDestino columna = new ColumnaDestino();
        switch(tipoDestino) {
            case "CHAR":
            case "VARCHAR":
                if (cambio) {
                    columna.setEstado(new EstadoCadenaCambio());
                } else {
                    columna.setEstado(new EstadoCadenaSinCambio());
                }
                break;
            case "INTEGER":
            case "SMALLINT":
            case "BIGINT":
                if (cambio) {
                    columna.setEstado(new EstadoEnteroCambio());
                } else {
                    columna.setEstado(new EstadoEnteroSinCambio());
                }
                break;
            case "DATE":
                if (cambio) {
                    columna.setEstado(new EstadoDateCambio());
                } else {
                    columna.setEstado(new EstadoDateSinCambio());
                }
                break;
            case "TIME":
                if (cambio) {
                    columna.setEstado(new EstadoTimeCambio());
                } else {
                    columna.setEstado(new EstadoTimeSinCambio());
                }
                break;
            case "TIMESTAMP":
                if (cambio) {
                    columna.setEstado(new TimeStampCambio());
                } else {
                    columna.setEstado(new TimeStampSinCambio());
                }
                break;
            case "FLOAT":
            case "DOUBLE PRECISION":
            case "NUMERIC":
            case "DECIMAL":
                if (cambio) {
                    columna.setEstado(new EstadoDobleCambio());
                } else {
                    columna.setEstado(new EstadoDobleSinCambio());
                }
                break;
            // The text BLOB subtype gets the same state whether cambio is true or false.
            case "BLOB SUB_TYPE 1":
                columna.setEstado(new EstadoBlobUnoCambio());
                break;
            // Plain BLOB and subtype 0 share one state, and cambio is not consulted.
            case "BLOB":
            case "BLOB SUB_TYPE 0":
                columna.setEstado(new BlobCeroCambio());
                break;
            default:
                // Any unlisted name is reported as error 601, with the rejected type name placed
                // at the start of the message.
                throw new C2kServerException(601, "ColumnaDestinoFactory", "getColumnaDestino", null, tipoDestino + " tipo no considerado= ");
        }

        return columna;
    }
}
