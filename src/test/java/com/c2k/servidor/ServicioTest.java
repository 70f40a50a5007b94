/*
 * Tests the service end to end through its socket, the way the client talks to it. The first test
 * starts a separate JVM in a temporary working directory with its own config and port, then checks
 * that it answers, restarts and closes. The other tests send one command each through
 * ClienteSD.pedir and compare the reply, which begins with "1|" on success or "0|" otherwise. They
 * also cover loading an incomplete properties file and reading long console output.
 */
package com.c2k.servidor;

import static com.c2k.ClienteSD.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.c2k.ClienteSD;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.herramientas.Herramientas;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Arranque, puerto principal y respuestas simples, por el socket como el cliente. */
public class ServicioTest {

	@Test
	public void arrancaContestaTestReiniciaYCierra() throws Exception {
		// Keeps the child service off ClienteSD.PUERTO.
		int puerto = ClienteSD.PUERTO + 100;
		Path dir = Files.createTempDirectory("sd");
		Files.createDirectories(dir.resolve("CNF"));
		// config.properties is read from the current directory's CNF, so the test must run from
		// the project root.
		Files.copy(Path.of("CNF", "config.properties"), dir.resolve("CNF/config.properties"), StandardCopyOption.REPLACE_EXISTING);
		try (FileWriter ini = new FileWriter(dir.resolve("CNF/ini.properties").toFile())) {
			ini.write("PUERTO=" + puerto + "\nPUERTOHOSTEXTERNO=" + puerto + "\n");
		}
		// The child uses the same java binary and classpath as the test, and its working directory
		// is the temp dir, so Principal finds the CNF written above.
		Process sd = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), Principal.class.getName()).directory(dir.toFile()).inheritIO().start();
		try {
			// The expected reply is "1|" followed by the configured port plus one.
			assertEquals("1|" + (puerto + 1), ClienteSD.test(puerto));
			try (Socket s = new Socket("127.0.0.1", puerto)) {
				new PrintWriter(s.getOutputStream(), true).println("reiniciar");
			}
			assertTrue(ClienteSD.test(puerto).startsWith("1|"));
			try (Socket s = new Socket("127.0.0.1", puerto)) {
				new PrintWriter(s.getOutputStream(), true).println("cerrar");
			}
			// waitFor returns true only if the process exits within 20 seconds after "cerrar"; the
			// finally block kills it anyway when an assertion fails.
			assertTrue(sd.waitFor(20, TimeUnit.SECONDS));
		} finally {
			sd.destroyForcibly();
		}
	}

	@Test
	public void configuracionIncompletaSeConserva() throws Exception {
		Path config = Files.createTempFile("config", ".properties");
		// (?m) makes ^ match at each line start, so only the RUTAFIREBIRD and ACTSUSR lines are
		// removed.
		Files.write(config, Files.readString(Path.of("CNF", "config.properties")).replaceAll("(?m)^(RUTAFIREBIRD|ACTSUSR)=.*\n", "").getBytes());
		ArchivoProperties.setRutaArchivo(config.toString());
		try {
			ArchivoProperties.cargarIniProperties();
		} catch (NullPointerException e) {
			// RUTAFIREBIRD no tiene valor que guardar
		} finally {
			// Restores and reloads the real config so later tests don't run against the trimmed
			// copy.
			ArchivoProperties.setRutaArchivo("CNF" + File.separator + "config.properties");
			ArchivoProperties.cargarIniProperties();
		}
		// The other keys must still be in the file after the failed load.
		assertTrue(Files.readString(config).contains("PSWDB=masterkey"));
	}

	@Test(timeout = 60000)
	public void consolaConSalidaLarga() throws Exception {
		assertEquals(100000, Herramientas.ejecutarConsolaLista("seq 1 100000").size());
		// The string form joins lines with spaces and ends with a trailing space.
		assertTrue(Herramientas.ejecutarConsola("seq 1 100000").endsWith(" 100000 "));
	}

	@Test
	public void respuestasSimples() throws Exception {
		assertEquals("ok", pedir("TEST"));
		assertTrue(pedir("VERSION").contains("3.5.0.0"));
		assertTrue(pedir("FECHAHORA").matches("1\\|\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("1|3050", pedir("OBTENERPUERTO 30"));
		assertEquals("0|La operación no existe", pedir("NOEXISTE x"));
	}

	@Test
	public void puedeEscribirYCreaDirectorio() throws Exception {
		assertEquals("1|", pedir("PUEDEESCRIBIR " + Files.createTempDirectory("sd")));
		assertEquals("0|", pedir("PUEDEESCRIBIR /no/existe"));
		pedir("TESTCREADIRECTORIO prueba");
		assertTrue(new File("Respaldos2k/prueba").isDirectory());
		assertTrue(new File("Respaldos2k/prueba2").isDirectory());
	}

	@Test
	public void existe() throws Exception {
		// EXISTE takes a name without extension, and a name that climbs out with ../ must still
		// answer "0|".
		File bd = new File("/var/lib/firebird/3.0/data/EXISTEPRUEBA.FDB");
		bd.createNewFile();
		assertEquals("1|", pedir("EXISTE EXISTEPRUEBA"));
		assertEquals("0|", pedir("EXISTE NOEXISTEPRUEBA"));
		assertEquals("0|", pedir("EXISTE ../../../../../etc/passwd"));
		bd.delete();
	}
}
