/*
 * Mutable request object holding a request type, database connection values (user, password, host,
 * ports, alias, version, type, size, description, system), a contract with its backup data, and
 * several flags and script names. It is filled through one of the three constructors and then
 * through setters. Callers read it back through getters, and nothing is validated. Every field is
 * a boxed type, so any getter can return null.
 */
package com.c2k.sd.domain;

import com.c2k.respaldos.DatosRespaldo;
import com.c2k.servidor.TipoSolicitud;

public class PeticionSD {

	private TipoSolicitud tipoSolicitud;
	private String usuario;
	private String contrasena;
	private String host;
	private Integer puerto;
	private String aliasBaseDatos;
	private String versionFb;
	private Integer tipoBase;
	private Long tamano;
	private String descripcionBd;
	private String sistema;

	private Integer puertoFb3;
	private Integer contrato;
	private DatosRespaldo datosRespaldo;
	private Boolean peticionDeSistemaVigente;
	private String versionScript;

	private Boolean insertaRegistros;
	private Boolean crearRegistros;
	private Boolean esBoolean;
	private String aliasBaseAplicacion;
	private String nombreScript;

	/**
	 * Only esBoolean gets a value (false); every other field stays null.
	 */
	public PeticionSD() {
		this.esBoolean = false;
	}
	
	/**
	 * Sets just the request type and esBoolean = false; the remaining fields stay null until set.
	 */
	public PeticionSD(TipoSolicitud tipoSolicitud) {
		this.tipoSolicitud = tipoSolicitud;
		this.esBoolean = false;
	}

	/**
	 * Takes seventeen values, one per field except four. esBoolean is not assigned here, so it
	 * stays null, unlike with the other two constructors. aliasBaseAplicacion, crearRegistros and
	 * nombreScript also stay null.
	 */
	public PeticionSD(TipoSolicitud tipoSolicitud, String usuario, String contrasena, String host, Integer puerto, String aliasBaseDatos, String versionFb, Integer tipoBase, Long tamano, 
			String descripcionBd, String sistema, Integer puertoFb3, Integer contrato, DatosRespaldo datosRespaldo, Boolean peticionDeSistemaVigente, String versionScript, Boolean insertaRegistros) {
		super();
		this.tipoSolicitud = tipoSolicitud;
		this.usuario = usuario;
		this.contrasena = contrasena;
		this.host = host;
		this.puerto = puerto;
		this.aliasBaseDatos = aliasBaseDatos;
		this.versionFb = versionFb;
		this.tipoBase = tipoBase;
		this.tamano = tamano;
		this.descripcionBd = descripcionBd;
		this.sistema = sistema;

		this.puertoFb3 = puertoFb3;
		this.contrato = contrato;
		this.datosRespaldo = datosRespaldo;
		this.peticionDeSistemaVigente = peticionDeSistemaVigente;
		this.versionScript = versionScript;

		this.insertaRegistros = insertaRegistros;
	}

	public TipoSolicitud getTipoSolicitud() {
		return tipoSolicitud;
	}

	public void setTipoSolicitud(TipoSolicitud tipoSolicitud) {
		this.tipoSolicitud = tipoSolicitud;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	/**
	 * Returns the stored password as given; only toString masks it.
	 */
	public String getContrasena() {
		return contrasena;
	}

	public void setContrasena(String contrasena) {
		this.contrasena = contrasena;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPuerto() {
		return puerto;
	}

	public void setPuerto(Integer puerto) {
		this.puerto = puerto;
	}

	public String getAliasBaseDatos() {
		return aliasBaseDatos;
	}

	public void setAliasBaseDatos(String aliasBaseDatos) {
		this.aliasBaseDatos = aliasBaseDatos;
	}

	public String getVersionFb() {
		return versionFb;
	}

	public void setVersionFb(String versionFb) {
		this.versionFb = versionFb;
	}

	public Integer getTipoBase() {
		return tipoBase;
	}

	public void setTipoBase(Integer tipoBase) {
		this.tipoBase = tipoBase;
	}

	public Long getTamano() {
		return tamano;
	}

	public void setTamano(Long tamano) {
		this.tamano = tamano;
	}

	public String getDescripcionBd() {
		return descripcionBd;
	}

	public void setDescripcionBd(String descripcionBd) {
		this.descripcionBd = descripcionBd;
	}

	public String getSistema() {
		return sistema;
	}

	public void setSistema(String sistema) {
		this.sistema = sistema;
	}

	public Integer getPuertoFb3() {
		return puertoFb3;
	}

	public void setPuertoFb3(Integer puertoFb3) {
		this.puertoFb3 = puertoFb3;
	}

	/**
	 * Boxed Integer: unboxing a value that was never set throws a NullPointerException.
	 */
	public Integer getContrato() {
		return contrato;
	}

	public void setContrato(Integer contrato) {
		this.contrato = contrato;
	}

	public DatosRespaldo getDatosRespaldo() {
		return datosRespaldo;
	}

	public void setDatosRespaldo(DatosRespaldo datosRespaldo) {
		this.datosRespaldo = datosRespaldo;
	}

	/**
	 * May be null when the request was built with either of the shorter constructors and never
	 * set.
	 */
	public Boolean getPeticionDeSistemaVigente() {
		return peticionDeSistemaVigente;
	}

	public void setPeticionDeSistemaVigente(Boolean peticionDeSistemaVigente) {
		this.peticionDeSistemaVigente = peticionDeSistemaVigente;
	}

	public String getVersionScript() {
		return versionScript;
	}

	public void setVersionScript(String versionScript) {
		this.versionScript = versionScript;
	}

	/**
	 * Null unless set by the full constructor or the setter; callers that test it as a boolean
	 * must handle null.
	 */
	public Boolean getInsertaRegistros() {
		return insertaRegistros;
	}

	public void setInsertaRegistros(Boolean insertaRegistros) {
		this.insertaRegistros = insertaRegistros;
	}

	/**
	 * False after either of the shorter constructors, null after the full one unless set later.
	 */
	public Boolean getEsBoolean() {
		return esBoolean;
	}

	public void setEsBoolean(Boolean esBoolean) {
		this.esBoolean = esBoolean;
	}

	@Override
	public String toString() {
		// A non-null password prints as "****" and a null one as null. aliasBaseAplicacion,
		// crearRegistros and nombreScript do not appear in this output.
		return "PeticionSD [tipoSolicitud=" + tipoSolicitud + ", usuario=" + usuario + ", contrasena=" + (contrasena == null ? null : "****") + ", host="
				+ host + ", puerto=" + puerto + ", aliasBaseDatos=" + aliasBaseDatos + ", versionFb=" + versionFb
				+ ", tipoBase=" + tipoBase + ", tamano=" + tamano + ", descripcionBd=" + descripcionBd + ", sistema="
				+ sistema + ", puertoFb3=" + puertoFb3 + ", contrato=" + contrato + ", datosRespaldo=" + datosRespaldo
				+ ", peticionDeSistemaVigente=" + peticionDeSistemaVigente + ", versionScript=" + versionScript
				+ ", insertaRegistros=" + insertaRegistros + ", esBoolean=" + esBoolean + "]";
	}

	/**
	 * This field is set only through this setter; no constructor fills it.
	 */
	public String getAliasBaseAplicacion() {
		return aliasBaseAplicacion;
	}

	public void setAliasBaseAplicacion(String aliasBaseAplicacion) {
		this.aliasBaseAplicacion = aliasBaseAplicacion;
	}

	/**
	 * Only this setter fills crearRegistros, so it is null on every new instance.
	 */
	public Boolean getCrearRegistros() {
		return crearRegistros;
	}

	public void setCrearRegistros(Boolean crearRegistros) {
		this.crearRegistros = crearRegistros;
	}

	/**
	 * nombreScript is set only through this setter and is absent from toString.
	 */
	public String getNombreScript() {
		return nombreScript;
	}

	public void setNombreScript(String nombreScript) {
		this.nombreScript = nombreScript;
	}
	
}
