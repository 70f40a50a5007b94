/*
 * Describes a table by its name, its columns and its primary-key column names. Identity rests on
 * the name alone: equals and hashCode use only tblNombre, and two null names count as equal. The
 * constructors and setters store the given lists themselves, not copies. The lists start empty, so
 * getLlavePrimaria().size() works unless null is passed in.
 */
package com.c2k.objetosBaseDatos;

import java.util.ArrayList;
import java.util.List;

public class Tabla {
    private String tblNombre;
    private List<Campo> campos=new ArrayList<Campo>();
    /**
     * Order matters here: ControladorCambios uses the first entry as the key column its change
     * triggers record.
     */
    private List<String> llavePrimaria=new ArrayList<String>();

    public Tabla()
    {
    }

    public Tabla(String tblNombre, List<Campo> campos)
    {
        this.tblNombre = tblNombre;
        this.campos = campos;
    }

    public Tabla(String tblNombre)
    {
        this.tblNombre = tblNombre;
    }

    public String getTblNombre() {
        return tblNombre;
    }

    public void setTblNombre(String tblNombre) {
        this.tblNombre = tblNombre;
    }

    public List<Campo> getCampos() {
        return campos;
    }

    public void setCampos(List<Campo> campos) {
        this.campos = campos;
    }

    public List<String> getLlavePrimaria() {
        return llavePrimaria;
    }

    public void setLlavePrimaria(List<String> llavePrimaria) {
        this.llavePrimaria = llavePrimaria;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (tblNombre != null ? tblNombre.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Tabla)) {
            return false;
        }
        Tabla other = (Tabla) object;
        if ((this.tblNombre == null && other.tblNombre != null) || (this.tblNombre != null && !this.tblNombre.equals(other.tblNombre))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Tabla[ tblNombre=" + tblNombre + " ]";
    }
}
