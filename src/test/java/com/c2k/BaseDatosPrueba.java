package com.c2k;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.firebirdsql.management.FBManager;

/** Bases de prueba en el servidor Firebird local: crear, consultar y borrar por JDBC; mandar un script como el cliente. */
public final class BaseDatosPrueba {
	/**
	 * Fixed paths of a local Firebird 3.0 install. These helpers work only on a host laid out this
	 * way, with write access to both paths.
	 */
	public static final String DATOS = "/var/lib/firebird/3.0/data/";
	public static final File CONF = new File("/etc/firebird/3.0/databases.conf");
	/**
	 * Credentials, host and port, each followed by '|', so further fields can be appended
	 * directly.
	 */
	public static final String LOGIN = "SYSDBA|masterkey|127.0.0.1|3050|";

	private BaseDatosPrueba() {
	}

	/**
	 * The alias is used verbatim in the file name, with ".FDB" appended. Case matters, so "a" and
	 * "A" are different databases.
	 */
	public static File fdb(String alias) {
		return new File(DATOS + alias + ".FDB");
	}

	public static Connection conectar(String alias) throws Exception {
		Properties p = new Properties();
		p.setProperty("user", "SYSDBA");
		p.setProperty("password", "masterkey");
		// ISO8859_1 matches the encoding used for scripts and databases.conf. Each character then
		// maps to one byte both ways.
		p.setProperty("encoding", "ISO8859_1");
		return DriverManager.getConnection("jdbc:firebirdsql:127.0.0.1/3050:" + fdb(alias).getPath(), p);
	}

	/** Crea la base (borrando la anterior), registra su alias en databases.conf y ejecuta las sentencias dadas. */
	public static void crear(String alias, String... sentencias) throws Exception {
		// An existing file would make createDatabase fail, so any previous copy is dropped first.
		borrar(alias);
		FBManager m = manager();
		try {
			m.createDatabase(fdb(alias).getPath(), "SYSDBA", "masterkey");
		} finally {
			// Stop runs even when create throws, so no manager is left running.
			m.stop();
		}
		String linea = alias + " = " + fdb(alias).getPath();
		// The trailing newline keeps a longer existing entry, with extra characters after the
		// path, from counting as this one.
		if (!databasesConf().contains(linea + "\n")) {
			// Firebird relee el archivo cuando cambia su fecha, medida en segundos: se escribe en un segundo
			// nuevo y nadie se conecta en ese mismo segundo, para que la siguiente escritura también se vea
			Thread.sleep(1100);
			// The leading newline protects against a file whose last line has no newline. It can
			// leave blank lines, which Firebird ignores.
			java.nio.file.Files.write(CONF.toPath(), ("\n" + linea + "\n").getBytes(StandardCharsets.ISO_8859_1), java.nio.file.StandardOpenOption.APPEND);
			Thread.sleep(1100);
		}
		// One connection runs every statement in order. Under the JDBC auto-commit default, each
		// one commits on its own, so a failing statement leaves the earlier ones applied.
		try (Connection c = conectar(alias); Statement s = c.createStatement()) {
			for (String sql : sentencias) {
				s.execute(sql);
			}
		}
	}

	public static void borrar(String alias) throws Exception {
		// A missing file is not an error; there is simply nothing to drop.
		if (fdb(alias).exists()) {
			FBManager m = manager();
			try {
				m.dropDatabase(fdb(alias).getPath(), "SYSDBA", "masterkey");
			} finally {
				m.stop();
			}
		}
	}

	private static FBManager manager() throws Exception {
		FBManager m = new FBManager();
		m.setServer("127.0.0.1");
		m.setPort(3050);
		m.start();
		return m;
	}

	/** Filas de una consulta, cada una con sus columnas unidas por '|'. */
	public static List<String> consultar(String alias, String sql) throws Exception {
		List<String> filas = new ArrayList<String>();
		try (Connection c = conectar(alias); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder fila = new StringBuilder();
				// Columns are 1-based. A null is written as an empty string and values are
				// trimmed, because CHAR columns come back padded. Null and blank therefore look
				// the same in the result.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					fila.append(i > 1 ? "|" : "").append(rs.getString(i) == null ? "" : rs.getString(i).trim());
				}
				filas.add(fila.toString());
			}
		}
		return filas;
	}

	/** Manda la línea y después el script terminado en &lt;eof&gt;; devuelve la respuesta. */
	public static String conScript(String linea, String script) throws Exception {
		try (Socket s = ClienteSD.abrir(linea)) {
			OutputStream out = s.getOutputStream();
			// "<eof>" is appended right after the script with no separator, so the script's last
			// character sits directly before it.
			out.write((script + "<eof>").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			// The try block closes the socket after the reply has been read.
			return ClienteSD.leer(s);
		}
	}

	public static String databasesConf() throws Exception {
		// The whole file is read as ISO-8859-1, which is the same charset crear uses to append to
		// it.
		return new String(java.nio.file.Files.readAllBytes(CONF.toPath()), StandardCharsets.ISO_8859_1);
	}
}
