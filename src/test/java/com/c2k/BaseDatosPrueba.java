package com.c2k;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.firebirdsql.management.FBManager;

/**
 * Bases de datos de prueba en el Firebird local: archivo en PATHBD, alias en databases.conf y su DDL.
 */
public final class BaseDatosPrueba {
	public static final String DATOS = "/var/lib/firebird/3.0/data/";
	public static final String USUARIO = "SYSDBA|masterkey|127.0.0.1|3050";

	private BaseDatosPrueba() {
	}

	/** Crea (de nuevo) ALIAS.FDB con su alias y ejecuta las sentencias. */
	public static void crear(String alias, String... sentencias) throws Exception {
		borrar(alias);
		FBManager manager = manager();
		try {
			manager.createDatabase(DATOS + alias + ".FDB", "SYSDBA", "masterkey");
		} finally {
			manager.stop();
		}
		Path conf = Path.of("/etc/firebird/3.0/databases.conf");
		if (!Files.readString(conf, StandardCharsets.ISO_8859_1).contains("\n" + alias + " = ")) {
			Files.writeString(conf, "\n" + alias + " = " + DATOS + alias + ".FDB\n", StandardCharsets.ISO_8859_1, StandardOpenOption.APPEND);
			Thread.sleep(1100); // Firebird relee databases.conf sólo si cambió su hora (en segundos)
		}
		try (Connection c = conectar(alias); Statement st = c.createStatement()) {
			for (String sql : sentencias) {
				st.execute(sql);
			}
		}
	}

	public static void borrar(String alias) throws Exception {
		if (new File(DATOS + alias + ".FDB").exists()) {
			FBManager manager = manager();
			try {
				manager.dropDatabase(DATOS + alias + ".FDB", "SYSDBA", "masterkey");
			} finally {
				manager.stop();
			}
		}
	}

	private static FBManager manager() throws Exception {
		FBManager manager = new FBManager();
		manager.setServer("127.0.0.1");
		manager.setPort(3050);
		manager.start();
		return manager;
	}

	public static Connection conectar(String alias) throws SQLException {
		Properties props = new Properties();
		props.setProperty("user", "SYSDBA");
		props.setProperty("password", "masterkey");
		props.setProperty("encoding", "ISO8859_1");
		return DriverManager.getConnection("jdbc:firebirdsql:127.0.0.1/3050:" + DATOS + alias + ".FDB", props);
	}

	public static String consultar(String alias, String sql) throws SQLException, IOException {
		try (Connection c = conectar(alias); Statement st = c.createStatement(); java.sql.ResultSet rs = st.executeQuery(sql)) {
			StringBuilder filas = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					filas.append(i > 1 ? "," : "").append(rs.getString(i) == null ? null : rs.getString(i).trim());
				}
				filas.append(";");
			}
			return filas.toString();
		}
	}
}
