/*
 * A mutable holder that attaches calendar positions and keep flags to a backup Archivo. The
 * positions are day of year, day of week and week of year, and the two year-related values each
 * have a MasDeUnAnio counterpart. The keep flags are conservarUltimodeMes and conservarRespaldo.
 * The class has only plain getters and setters, with no checks or derived values.
 */
package com.c2k.respaldos;

import com.c2k.xml.respaldos.Archivo;

public class ArchivoRespaldo {
    /**
     * The int fields start at 0 until set, so an unset value cannot be told apart from a real 0.
     */
    private int diaDelAnio;
    private int diaDelAnioMasDeUnAnio;
    private int diaSemana;
    private int semanaDelAnio;
    private int semanaDelAnioMasDeUnAnio;
    /**
     * The keep flags are Boolean wrappers and stay null until set; unboxing an unset flag into a
     * boolean throws NullPointerException.
     */
    private Boolean conservarUltimodeMes;
    private Archivo archivo;
    private Boolean conservarRespaldo;
    public int getDiaDelAnio() {
        return diaDelAnio;
    }
    public void setDiaDelAnio(int diaDelAnio) {
        this.diaDelAnio = diaDelAnio;
    }
    public int getDiaDelAnioMasDeUnAnio() {
        return diaDelAnioMasDeUnAnio;
    }
    public void setDiaDelAnioMasDeUnAnio(int diaDelAnioMasDeUnAnio) {
        this.diaDelAnioMasDeUnAnio = diaDelAnioMasDeUnAnio;
    }
    public int getDiaSemana() {
        return diaSemana;
    }
    public void setDiaSemana(int diaSemana) {
        this.diaSemana = diaSemana;
    }
    public int getSemanaDelAnio() {
        return semanaDelAnio;
    }
    public void setSemanaDelAnio(int semanaDelAnio) {
        this.semanaDelAnio = semanaDelAnio;
    }

    public Boolean getConservarUltimodeMes() {
        return conservarUltimodeMes;
    }
    public void setConservarUltimodeMes(Boolean conservarUltimodeMes) {
        this.conservarUltimodeMes = conservarUltimodeMes;
    }
    public Archivo getArchivo() {
        return archivo;
    }

    public void setArchivo(Archivo archivo) {
        this.archivo = archivo;
    }
    public Boolean getConservarRespaldo() {
        return conservarRespaldo;
    }
    public void setConservarRespaldo(Boolean conservarRespaldo) {
        this.conservarRespaldo = conservarRespaldo;
    }
    public int getSemanaDelAnioMasDeUnAnio() {
        return semanaDelAnioMasDeUnAnio;
    }
    public void setSemanaDelAnioMasDeUnAnio(int semanaDelAnioMasDeUnAnio) {
        this.semanaDelAnioMasDeUnAnio = semanaDelAnioMasDeUnAnio;
    }

}
