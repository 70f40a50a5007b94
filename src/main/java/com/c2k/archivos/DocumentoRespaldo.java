/*
 * Holds one entry of a backup request: the parametro as received, the aliasInternet name used for
 * its zip, the file it points at and a size. The constructors fill the parametro and alias from
 * one text value or from the first two elements of an array.
 */
package com.c2k.archivos;

import com.c2k.excepciones.CadenaRecibidaException;

public class DocumentoRespaldo {

    private String aliasInternet;
    private ArchivoBasico archivo;
    private String parametro;
    private long tamanio;

    public DocumentoRespaldo() {
    }

    /**
     * A single value serves as both parametro and alias.
     */
    public DocumentoRespaldo(String linea) {
        parametro = linea;
        aliasInternet = linea;
    }

    /**
     * Needs at least two elements, parametro first and alias second; any further ones are ignored
     * and a shorter array throws CadenaRecibidaException.
     */
    public DocumentoRespaldo(String[] linea) throws CadenaRecibidaException {
        if (linea.length > 1) {
            this.parametro = linea[0];
            this.aliasInternet = linea[1];
        } else {
            throw new CadenaRecibidaException("DocumentoRespaldo", "DocumentoRespaldo");
        }
    }

    public String getAliasInternet() {
        return aliasInternet;
    }

    public void setAliasInternet(String aliasInternet) {
        this.aliasInternet = aliasInternet;
    }

    public ArchivoBasico getArchivo() {
        return archivo;
    }

    public void setArchivo(ArchivoBasico archivo) {
        this.archivo = archivo;
    }

    public String getParametro() {
        return parametro;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }

    @Override
    public String toString() {
        // Shows only the parametro, which after zipping holds the original source path.
        return "parametro->" + getParametro();
    }

    /**
     * @return the tamanio
     */
    public long getTamanio() {
        return tamanio;
    }

    /**
     * @param tamanio the tamanio to set
     */
    public void setTamanio(long tamanio) {
        this.tamanio = tamanio;
    }

}
