/*
 * Carries the parameters of one backup request: login data, host and machine identity, company,
 * reference, fiscal-period and database-alias values, and the backup's name, type, route, date,
 * compression type and size. It can be filled all at once through setDatosRespaldo, field by field
 * through setters, or from a pipe-delimited request through setDesdeSolicitud, which writes fields
 * by reflection. setPswEncy and setDesdeSolicitud send pswEncy through ServicioCifrado, and
 * toString masks both password fields.
 */
package com.c2k.respaldos;

import a.ServicioCifrado;

import com.c2k.excepciones.C2kServerException;
import com.c2k.exceptiones.ExceptionPocoEsperada;

import java.lang.reflect.Field;
import java.util.Arrays;

public class DatosRespaldo {
    private String usuario;
    private String contrasenia;
    private String host;
    private String mac;
    private String nombreEquipo;
    private String sistema;
    private String empresa;
    private String referencia;
    private String ejercicio;
    private String aliasbd0;
    private String aliasbd1;
    private String nombreRespaldo;
    private String tipoRespaldo;
    private String ruta;
    private String fechaRespaldo;
    private String tipoZip;
    /**
     * Default folder name; setCARPETARESPALDOS2K can replace it.
     */
    private String CARPETARESPALDOS2K = "Respaldos2k";
    private long tamanioArchivo;
    private String pswEncy,contrato;
    /**
     * Package-private; it stays null until setPswEncy first runs, and each call to setPswEncy
     * creates a new instance.
     */
    ServicioCifrado cifrado;
    public DatosRespaldo(){}

    /**
     * Stores pswEncy exactly as given. Only setPswEncy, and setDesdeSolicitud through it, run the
     * value through ServicioCifrado.
     */
    public void setDatosRespaldo(String usuario, String contrasenia, String host, String mac, String nombreEquipo, String sistema, String empresa, String referencia, String ejercicio, String aliasbd0, String aliasbd1, String pswEncy){
        this.usuario = usuario;
        this.contrasenia = contrasenia;
        this.host = host;
        this.mac = mac;
        this.nombreEquipo = nombreEquipo;
        this.sistema = sistema;
        this.empresa = empresa;
        this.referencia = referencia;
        this.ejercicio = ejercicio;
        this.aliasbd0 = aliasbd0;
        this.aliasbd1 = aliasbd1;
        this.pswEncy = pswEncy;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getContrasenia() {
        return contrasenia;
    }

    public void setContrasenia(String contrasenia) {
        this.contrasenia = contrasenia;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSistema() {
        return sistema;
    }

    public void setSistema(String sistema) {
        this.sistema = sistema;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNombreEquipo() {
        return nombreEquipo;
    }

    public void setNombreEquipo(String nombreEquipo) {
        this.nombreEquipo = nombreEquipo;
    }

    public String getEjercicio() {
        return ejercicio;
    }

    public void setEjercicio(String ejercicio) {
        this.ejercicio = ejercicio;
    }

    public String getAliasbd0() {
        return aliasbd0;
    }

    public void setAliasbd0(String aliasbd0) {
        this.aliasbd0 = aliasbd0;
    }

    public String getAliasbd1() {
        return aliasbd1;
    }

    public void setAliasbd1(String aliasbd1) {
        this.aliasbd1 = aliasbd1;
    }

    public String getNombreRespaldo() {
        return nombreRespaldo;
    }

    public void setNombreRespaldo(String nombreRespaldo) {
        this.nombreRespaldo = nombreRespaldo;
    }

    public String getTipoRespaldo() {
        return tipoRespaldo;
    }

    public void setTipoRespaldo(String tipoRespaldo) {
        this.tipoRespaldo = tipoRespaldo;
    }

    public long getTamanioArchivo() {
        return tamanioArchivo;
    }



    public void setTamanioArchivo(long tamanioArchivo) {
        this.tamanioArchivo = tamanioArchivo;
    }


    public String getPswEncy() {
        return pswEncy;
    }

    /**
     * Runs the input through procesarCifrado with false, splits the result on dots, runs the
     * second piece through procesarCifrado with true and stores that result. Pieces after the
     * second are ignored. If the first result has no dot, or only a trailing one, split yields a
     * single piece and pswEncy becomes the empty string.
     */
    public void setPswEncy(String pswEncy) throws ExceptionPocoEsperada {
        cifrado = new ServicioCifrado();
        String[] ps = cifrado.procesarCifrado(pswEncy, false).split("\\.");
        if(ps.length>1) {
            this.pswEncy = cifrado.procesarCifrado(ps[1], true);
        }
        else{
            this.pswEncy = "";
        }
    }

    public String getCARPETARESPALDOS2K() {
        return CARPETARESPALDOS2K;
    }

    public void setCARPETARESPALDOS2K(String cARPETARESPALDOS2K) {
        CARPETARESPALDOS2K = cARPETARESPALDOS2K;
    }

    public String getTipoZip() {
        return tipoZip;
    }

    public void setTipoZip(String tipoZip) {
        this.tipoZip = tipoZip;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getFechaRespaldo() {
        return fechaRespaldo;
    }

    public void setFechaRespaldo(String fechaRespaldo) {
        this.fechaRespaldo = fechaRespaldo;
    }    
    
    /**
     * Builds key="value" attribute text in which null fields print as null; ejercicio is written
     * as an empty value, not taken from its field.
     */
    public String cadenaInfo(){
        return "empresa=\""+empresa+"\" referencia=\""+referencia+"\" ejercicio=\"\" aliasbd0=\""+aliasbd0+"\" aliasbd1=\""+aliasbd1+"\"";
    }    
    
    /**
     * Cuts at the last dot, so "copia.2k.zip" gives "copia.2k". A name with no dot makes
     * substring(0, -1) throw StringIndexOutOfBoundsException.
     */
    public String getNombreSinExtencion(){
        return nombreRespaldo.substring(0, nombreRespaldo.lastIndexOf("."));
    }

    public String getContrato() {
        return contrato;
    }

    public void setContrato(String contrato) {
        this.contrato = contrato;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }    
    
    /**
     * Pairs the i-th attribute name with the i-th '|'-separated value and writes private fields of
     * this class by reflection; each name must match a declared field exactly. Any failure, such
     * as an unknown name, a bad number or too few values, surfaces as C2kServerException 61 with
     * the cause attached.
     */
    public void setDesdeSolicitud(String cadenaValores,String[] nombreAtributos) throws C2kServerException{
    System.out.println("[setDesdeSolicitud]");
    String[] valores;
        try{
            // split drops trailing empty strings, so "ana|clave||" yields two values. A third
            // attribute then runs past the array, and the catch below turns that into the
            // missing-parameters error.
            valores = cadenaValores.split("\\|");
            System.out.println("ATRIBUTOS: "+Arrays.toString(nombreAtributos));
            // only the count is logged; the values carry credentials
            System.out.println("VALUES_IN: "+valores.length);
            int i=0;
            for(String atributo : nombreAtributos){
                System.out.println("Atributo: "+atributo);
                Field field = this.getClass().getDeclaredField(atributo);
                // An empty size leaves tamanioArchivo unchanged but still uses up its value slot,
                // which keeps the later attributes aligned.
                if(atributo.equals("tamanioArchivo")){
                    if(!valores[i].isEmpty())
                     field.setLong(this,Long.parseLong(valores[i]));
                     i++;
                }else if(atributo.equals("pswEncy")){
                    setPswEncy(valores[i]);
                    i++;
                }else {
                    // Plain assignment works only for String fields; a field of another type, such
                    // as cifrado, makes Field.set throw.
                    field.set(this, valores[i++]); 
                }
            }
        }
        catch(Exception e){
            throw new C2kServerException(61,"DatosRespaldo","setDesdeSolicitud",e,"Faltan parametros por enviar, verifique.");
        }
    }

    @Override
    public String toString() {
        // Masks the two password fields but prints every other field as is, including usuario,
        // host and mac.
        return "DatosRespaldo [usuario=" + usuario + ", contrasenia=" + (contrasenia != null ? "****" : null) + ", host=" + host + ", mac=" + mac + ", nombreEquipo=" + nombreEquipo + ", sistema=" + sistema + ", empresa=" + empresa + ", referencia=" + referencia + ", ejercicio=" + ejercicio + ", aliasbd0=" + aliasbd0 + ", aliasbd1=" + aliasbd1 + ", nombreRespaldo=" + nombreRespaldo + ", tipoRespaldo=" + tipoRespaldo + ", ruta=" + ruta + ", fechaRespaldo=" + fechaRespaldo + ", tipoZip=" + tipoZip + ", CARPETARESPALDOS2K="+ CARPETARESPALDOS2K+", tamanioArchivo=" + tamanioArchivo + " pswEncy= "+(pswEncy != null ? "****" : null) + "]";
    }    
}
