package com.c2k.respaldos;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.firebirdsql.management.FBManager;

/** Bases de prueba para los respaldos: se crean por JDBC en el servidor local y se registran en databases.conf. */
public final class BasesRespaldo {
	public static final String DATOS = "/var/lib/firebird/3.0/data/";
	private static final Path ALIAS = Path.of("/etc/firebird/3.0/databases.conf");

	private BasesRespaldo() {
	}

	public static File fdb(String alias) {
		return new File(DATOS + alias + ".FDB");
	}

	/** Crea la base (borrando la anterior), la registra y ejecuta las sentencias. */
	public static void crear(String alias, String... sentencias) throws Exception {
		borrar(alias);
		FBManager m = new FBManager();
		m.setServer("127.0.0.1");
		m.setPort(3050);
		m.start();
		try {
			m.createDatabase(fdb(alias).getPath(), "SYSDBA", "masterkey");
		} finally {
			m.stop();
		}
		if (!new String(Files.readAllBytes(ALIAS), StandardCharsets.ISO_8859_1).contains("\n" + alias + " = ")) {
			Files.write(ALIAS, ("\n" + alias + " = " + fdb(alias).getPath() + "\n").getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
			Thread.sleep(1100); // Firebird relee databases.conf sólo si cambió su hora (segundos)
		}
		try (Connection c = conectar(alias); Statement s = c.createStatement()) {
			for (String sql : sentencias) {
				s.execute(sql);
			}
		}
	}

	public static void borrar(String alias) throws Exception {
		if (fdb(alias).exists()) {
			FBManager m = new FBManager();
			m.setServer("127.0.0.1");
			m.setPort(3050);
			m.start();
			try {
				m.dropDatabase(fdb(alias).getPath(), "SYSDBA", "masterkey");
			} finally {
				m.stop();
			}
		}
	}

	public static Connection conectar(String alias) throws Exception {
		Properties p = new Properties();
		p.setProperty("user", "SYSDBA");
		p.setProperty("password", "masterkey");
		p.setProperty("encoding", "ISO8859_1");
		return DriverManager.getConnection("jdbc:firebirdsql:127.0.0.1/3050:" + fdb(alias).getPath(), p);
	}

	/** Valores de la primera columna de la consulta. */
	public static List<String> consultar(String alias, String sql) throws Exception {
		List<String> filas = new ArrayList<String>();
		try (Connection c = conectar(alias); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				filas.add(rs.getString(1).trim());
			}
		}
		return filas;
	}
}
