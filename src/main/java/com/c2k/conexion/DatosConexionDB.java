package com.c2k.conexion;

import com.c2k.servidor.solicitudes.CadenaSolicitud;

import java.io.Serializable;

/**
 * Database connection information object.
 *
 */
public class DatosConexionDB implements Serializable {

	private static final long serialVersionUID = 1L;
	private String host;
	private String puerto;
	private String base;
	private String usuario;
	private String passwd;
	private String motor;
	private String rutaBD;
	private String controlador;
	private Integer key;
	private String dialect;
	private String versionFb;
	

	/**
	 * Constructor with no parameters, the motor attribute is initialized with the string "firebird".
	 */
	public DatosConexionDB() {
		this.motor = "firebird";
		// Built from fields that are all still null here, so every instance made this way gets the
		// same key unless setKey is called.
		this.key = new Integer(new StringBuilder(String.valueOf(host)).append(puerto).append(base)
				.append(usuario).append(passwd).append(motor).toString().hashCode());
	}

	/**
	 *
	 * @param Host database host.
	 * @param Puerto database port.
	 * @param Base database name.
	 * @param Usuario database username.
	 * @param Passwd password to access the DB at the user.
	 */
	public DatosConexionDB(String Host, String Puerto, String Base,
			String Usuario, String Passwd) {
		this.host = Host;
		this.puerto = Puerto;
		this.base = Base;
		this.usuario = Usuario;
		this.passwd = Passwd;
		this.motor = "firebird";
		// The key is the hash of the joined fields and is not recomputed when a setter changes
		// them; equal hashes do not prove equal settings.
		this.key = new Integer(new StringBuilder(String.valueOf(host)).append(puerto).append(base)
				.append(usuario).append(passwd).append(motor).toString().hashCode());
	}

	/**
	 *
	 * @param Host database host.
	 * @param Puerto database port.
	 * @param Base database name.
	 * @param Usuario database username.
	 * @param Passwd password to access the DB at the user.
	 * @param Motor type of DB (firebird, mysql, sqlserver).
	 */
	public DatosConexionDB(String Host, String Puerto, String Base,
			String Usuario, String Passwd, String Motor) {
		this.host = Host;
		this.puerto = Puerto;
		this.base = Base;
		this.usuario = Usuario;
		this.passwd = Passwd;
		this.motor = Motor;
		this.key = new Integer(new StringBuilder(String.valueOf(host)).append(puerto).append(base)
				.append(usuario).append(passwd).append(motor).toString().hashCode());
	}

	/**
	 *
	 * @return String with database type.
	 */
	public String getMotor() {
		return motor;
	}

	/**
	 *
	 * @param motor database type.
	 */
	public void setMotor(String motor) {
		this.motor = motor;
	}

	/**
	 * Gets the value of the connection string generated from the database type.
	 * @return a String with the connection string.
	 */
	public String getRutaBD() {
		// Each call rebuilds and caches rutaBD from the current fields, so setter changes take
		// effect; an unknown motor returns null, and a null motor makes the switch throw
		// NullPointerException.
		switch (motor) {
			case "firebird":
				if (puerto.isEmpty()) {
					rutaBD = new StringBuilder("jdbc:firebirdsql://").append(host).append(":").append(base).toString();
				} else {
					rutaBD = new StringBuilder("jdbc:firebirdsql:").append(host).append("/").append(puerto).append(":").append(base).toString();
				}
				break;
			case "mysql":
				rutaBD = new StringBuilder("jdbc:mysql://").append(host).append(":").append(puerto).append("/").append(base).toString();
				break;
			case "sqlserver":
				// The SQL Server URL always names the instance SQLEXPRESS.
				rutaBD = new StringBuilder("jdbc:jtds:sqlserver://").append(host).append(":").append(puerto).append("/").append(base).append(";instance=SQLEXPRESS").toString();
				break;
			default:
				rutaBD = null;
				break;
		}
		return rutaBD;
	}

	/**
	 * Gets the value of the connection driver generated from the database type.
	 * @return a String with the connection driver.
	 */
	public String getControlador() {
		// This is rebuilt from motor on every call, like getRutaBD.
		switch (motor) {
			case "firebird":
				controlador = "org.firebirdsql.jdbc.FBDriver";
				break;
			case "mysql":
				controlador = "com.mysql.jdbc.Driver";
				break;
			case "sqlserver":
				controlador = "net.sourceforge.jtds.jdbc.Driver";
				break;
			default:
				controlador = null;
				break;
		}
		return controlador;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public String getBase() {
		return base;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public String getPuerto() {
		return puerto;
	}

	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}

	public String getVersionFb() {
		return versionFb;
	}

	public void setVersionFb(String versionFb) {
		this.versionFb = versionFb;
	}

	/**
	 * Gets the dialect for Hibernate.
	 * @return a string with the hibernate dialect.
	 */
	public String getDialect() {
		// The result always follows motor, so a value set with setDialect is overwritten on the
		// next call.
		switch (motor) {
			case "firebird":
				dialect = "org.hibernate.dialect.FirebirdDialect";
				break;
			case "mysql":
				dialect = "org.hibernate.dialect.MySQLDialect";
				break;
			case "sqlserver":
				dialect = "org.hibernate.dialect.SQLServerDialect";
				break;
			default:
				dialect = null;
				break;
		}
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;	
	}

	/**
	 *
	 * @param peticion CadenaSolicitud to process information desde.
	 * @param base database name.
	 */
	public DatosConexionDB(CadenaSolicitud peticion, String base) {
		this.host = peticion.getHost();
		this.puerto = peticion.getPuerto();
		this.base = base;
		this.usuario = peticion.getUsuario();
		this.passwd = peticion.getContrasena();
		// This constructor always uses Firebird, whatever the request holds.
		this.motor = "firebird";
		this.key = new Integer(new StringBuilder(String.valueOf(host)).append(puerto).append(base)
				.append(usuario).append(passwd).append(motor).toString().hashCode());
	}
	
	@Override
	public String toString() {
		// The output includes the password in plain text.
		return new StringBuilder(String.valueOf(host)).append("--").append(puerto)
				.append("--").append(base).append("--").append(usuario).append("--")
				.append(passwd).append("--").append(motor).toString();
	}
}
