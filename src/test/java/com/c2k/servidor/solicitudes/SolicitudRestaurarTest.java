/*
 * Sends whole FDB files over the socket with ClienteSD.abrir and leer. Most requests send the file
 * in one piece followed by an <eof> mark; REGISTRARBD sends 1024-byte blocks, each acknowledged
 * with ok. Source files come from archivoBase, which builds a base with one row of 7 and removes
 * it, so the row then lives only in the restored copy.
 */
package com.c2k.servidor.solicitudes;

import static com.c2k.BaseDatosPrueba.*;
import static com.c2k.ClienteSD.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Reemplazar, reconstruir, registrar y restaurar archivos de base mandados por el socket. */
public class SolicitudRestaurarTest {

	/** Bytes del archivo de una base nueva con una tabla y un renglón. */
	private static byte[] archivoBase(String alias, String tabla) throws Exception {
		// The file is read while the base exists, then the alias is removed so the same name can
		// be reused as a target.
		crear(alias, "CREATE TABLE " + tabla + " (ID INTEGER)", "INSERT INTO " + tabla + " VALUES (7)");
		byte[] bytes = Files.readAllBytes(fdb(alias).toPath());
		borrar(alias);
		return bytes;
	}

	private static String conArchivo(String linea, byte[] archivo) throws Exception {
		// The command line goes first, then the file bytes and the <eof> mark, and one answer line
		// is read back.
		try (Socket s = abrir(linea)) {
			OutputStream out = s.getOutputStream();
			out.write(archivo);
			out.write("<eof>".getBytes());
			out.flush();
			return leer(s);
		}
	}

	@Test
	public void upBd() throws Exception {
		byte[] bd = archivoBase("W4UPORIGEN", "SUBIDA");
		// With argument x the target is C2K_EMPRESAS_53, as the answer shows; it is removed after
		// the check.
		assertEquals("1|La base de datos: C2K_EMPRESAS_53.FDB ha sido reemplazada con éxito.", conArchivo("UPDB x", bd));
		assertEquals(Arrays.asList("7"), consultar("C2K_EMPRESAS_53", "select ID from SUBIDA"));
		borrar("C2K_EMPRESAS_53");
	}

	@Test
	public void respaldaRestaura() throws Exception {
		crear("W4RR", "CREATE TABLE T1 (ID INTEGER)", "INSERT INTO T1 VALUES (3)");
		// Backup and restore in place keep the row, and neither the _O copy nor the T copy may
		// remain afterwards.
		assertEquals("1|", pedir("RESPALDAREST " + LOGIN + "W4RR|30"));
		assertEquals(Arrays.asList("3"), consultar("W4RR", "select ID from T1"));
		assertFalse(new File(DATOS + "W4RR_O.FDB").exists());
		assertFalse(new File(DATOS + "W4RRT.FDB").exists());
	}

	@Test
	public void registrarBd() throws Exception {
		// W4REG_1 is cleared before archivoBase reuses the name. The request names W4REG_9 and
		// carries the file size in bytes, yet the answer and the registration use W4REG_1.
		borrar("W4REG_1");
		byte[] bd = archivoBase("W4REG_1", "REGISTRADA");
		String r;
		try (Socket s = abrir("REGISTRARBD " + LOGIN + "W4REG_9|1|" + bd.length + "|Registrada|30")) {
			assertEquals("1|", leer(s));
			OutputStream out = s.getOutputStream();
			// Each block of up to 1024 bytes must be acknowledged with ok before the next is sent;
			// 2500 bytes, for example, go as 1024, 1024 and 452.
			for (int i = 0; i < bd.length; i += 1024) {
				out.write(bd, i, Math.min(1024, bd.length - i));
				out.flush();
				assertEquals("ok", leer(s));
			}
			r = leer(s);
		}
		assertEquals("1|W4REG_1", r);
		assertTrue(databasesConf().contains("W4REG_1 = " + DATOS + "W4REG_1.FDB"));
		assertEquals(Arrays.asList("7"), consultar("W4REG_1", "select ID from REGISTRADA"));
	}

	@Test
	public void restaurarFdb() throws Exception {
		// Removes numbered CF2_W4RFC_ bases from earlier runs, so the first restore gets number 1.
		for (String n : new File(DATOS).list((d, n) -> n.startsWith("CF2_W4RFC_"))) {
			borrar(n.replace(".FDB", ""));
		}
		byte[] bd = archivoBase("W4RFCORIGEN", "POL");
		assertEquals("1|CF2_W4RFC_1", conArchivo("RESTAURARFDB " + LOGIN + "CF2|W4RFC|30", bd));
		assertEquals(Arrays.asList("7"), consultar("CF2_W4RFC_1", "select ID from POL"));
		assertTrue(databasesConf().contains("CF2_W4RFC_1 = " + DATOS + "CF2_W4RFC_1.FDB"));
		Thread.sleep(1100); // Firebird no ve dos cambios de databases.conf en el mismo segundo (ver BaseDatosPrueba.crear)
		String r = conArchivo("RESTAURARFDB " + LOGIN + "CF2|W4RFC|30", archivoBase("W4RFCORIGEN", "OTRA"));
		// The second file is refused. Only the status and the text after the last semicolon are
		// compared, and no base numbered 2 may appear.
		assertEquals("0|No es una base de datos valida", r.substring(0, 2) + r.substring(r.lastIndexOf(';') + 2));
		assertFalse(fdb("CF2_W4RFC_2").exists());
	}

	@Test
	public void restaurarFdbConMarcaPartida() throws Exception {
		for (String n : new File(DATOS).list((d, n) -> n.startsWith("CF2_W4RFP_"))) {
			borrar(n.replace(".FDB", ""));
		}
		byte[] bd = archivoBase("W4RFPORIGEN", "POL");
		try (Socket s = abrir("RESTAURARFDB " + LOGIN + "CF2|W4RFP|30")) {
			// The read fails after 20 seconds instead of hanging if the split mark is never
			// recognised.
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			out.write(bd);
			out.write("<e".getBytes()); // la marca de fin llega partida en dos lecturas
			out.flush();
			Thread.sleep(500);
			out.write("of>".getBytes());
			out.flush();
			assertEquals("1|CF2_W4RFP_1", leer(s));
		}
		// The restored file must have the same length as the bytes sent, so no part of the mark
		// ends up in it.
		assertEquals(bd.length, fdb("CF2_W4RFP_1").length());
	}
}
