/*
 * Drives the backup server end to end over its socket protocol, the way the desktop client does.
 * Each test opens a request with ClienteSD.abrir, then follows that command's handshake of "1|",
 * "ok", "xml" and "cerrar" lines and raw byte blocks before it reads the final status line. The
 * helpers enviarBloques, recibirPaginado and respaldar encode these handshakes once, and
 * RespaldosNubeTest reuses them. State shared between tests is the local backup that respaldo()
 * makes lazily, which several tests read or restore, and the test databases created in bases(),
 * which also empties Respaldos2k first.
 */
package com.c2k.respaldos;

import static com.c2k.ClienteSD.abrir;
import static com.c2k.ClienteSD.leer;
import static com.c2k.BaseDatosPrueba.LOGIN;
import static com.c2k.BaseDatosPrueba.consultar;
import static com.c2k.BaseDatosPrueba.crear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.c2k.BaseDatosPrueba;
import com.c2k.ClienteSD;

import a.ServicioCifrado;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.c2k.serilizacion.SerializacionXML;
import com.c2k.xml.respaldos.Archivo;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.BeforeClass;
import org.junit.Test;

/** Respaldos locales, restauración desde zip, consulta y envío de respaldos, documentos; por el socket como el cliente. */
public class RespaldosLocalesTest {

	/**
	 * Sent after the "xml" handshake and stored as INFOBDAPL.XML. Its byte length goes into the
	 * request line so the server knows how many bytes to read, and DESCARGARRESPALDO tipo X must
	 * return exactly these bytes.
	 */
	static final byte[] XML = "<INFOBDAPL><BD alias=\"W5APL_1\"/></INFOBDAPL>".getBytes(StandardCharsets.UTF_8);
	/**
	 * Encrypted password, sent as the last field of backup, restore and download lines;
	 * respaldarLocalDosEmpresas opens the resulting zip with the plain "claveW5".
	 */
	static String clave;
	/**
	 * Server reply to the shared local backup, null until respaldo() first runs; the zip path is
	 * parsed out of it.
	 */
	static String respaldo;

	@BeforeClass
	public static void bases() throws Exception {
		// Runs once before any test. Removing Respaldos2k clears backup folders left by earlier
		// runs, so the tests that count entries or browse folders see only this run's output.
		clave = new ServicioCifrado().procesarCifrado("C2K.claveW5", true);
		// W5APL_1 holds one user row and CF2_W5_1 holds two POL rows; the restore test deletes one
		// of them to show that the restore brings it back.
		crear("W5APL_1", "CREATE TABLE USUARIOS (NOMBRE VARCHAR(20))", "INSERT INTO USUARIOS VALUES ('ana')");
		crear("CF2_W5_1", "CREATE TABLE POL (CONCEPTO VARCHAR(20))", "INSERT INTO POL VALUES ('uno')", "INSERT INTO POL VALUES ('dos')");
		borrarCarpeta(new File("Respaldos2k"));
	}

	static void borrarCarpeta(File f) {
		// Deletes depth first because File.delete fails on a non-empty folder; listFiles returns
		// null for plain files and missing paths, which ends the recursion. Failed deletes are
		// ignored.
		File[] hijos = f.listFiles();
		for (int i = 0; hijos != null && i < hijos.length; i++) {
			borrarCarpeta(hijos[i]);
		}
		f.delete();
	}

	static byte[] zip(String nombre, String contenido) throws Exception {
		// Builds an in-memory zip with one entry to use as the documents payload; closing the
		// ZipOutputStream writes the central directory before toByteArray reads the bytes.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry(nombre));
			z.write(contenido.getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	static List<String> entradas(byte[] zip) throws Exception {
		// Lists entry names of a zip held in memory, in stream order.
		List<String> nombres = new ArrayList<String>();
		try (ZipInputStream z = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				nombres.add(e.getName());
			}
		}
		return nombres;
	}

	static List<String> entradas(File zip) throws Exception {
		// Reads the names from zip4j's file headers, which needs no password, so it also works on
		// the encrypted backups.
		List<String> nombres = new ArrayList<String>();
		for (Object h : new ZipFile(zip).getFileHeaders()) {
			nombres.add(((FileHeader) h).getFileName());
		}
		return nombres;
	}

	static void escribir(Socket s, byte[] datos) throws Exception {
		// Flushes so the bytes leave before the caller blocks waiting for the server's reply.
		s.getOutputStream().write(datos);
		s.getOutputStream().flush();
	}

	/** Manda el archivo en bloques de 1 KB, cada uno contestado con "ok" (ManejoArchivos.recibirZipBuffer2). */
	static void enviarBloques(Socket s, byte[] datos) throws Exception {
		// The server first acknowledges with "1|". After that, each slice of at most 1024 bytes
		// must be answered "ok" before the next one is written. For example, 2500 bytes go out as
		// 1024, 1024 and 452, with three "ok" replies. With zero bytes, nothing is sent after the
		// "1|".
		assertEquals("1|", leer(s));
		for (int i = 0; i < datos.length; i += 1024) {
			escribir(s, Arrays.copyOfRange(datos, i, Math.min(datos.length, i + 1024)));
			assertEquals("ok", leer(s));
		}
	}

	/** Recibe un envío paginado de 80 KB (ManejoArchivos.enviaRespaldoPaginado); devuelve el encabezado y los bytes. */
	static byte[] recibirPaginado(Socket s, String[] encabezado) throws Exception {
		// The header is "1|size..."; one "ok" starts the transfer, and another "ok" follows every
		// full 81920-byte page that is not the last. For example, 200000 bytes need an "ok" after
		// byte 81920 and after byte 163840, and none after the final 36160. A closing "cerrar"
		// ends the exchange.
		encabezado[0] = leer(s);
		assertTrue(encabezado[0], encabezado[0].startsWith("1|"));
		int tamanio = Integer.parseInt(encabezado[0].split("\\|")[1]);
		byte[] datos = new byte[tamanio];
		InputStream in = s.getInputStream();
		escribir(s, "ok".getBytes());
		for (int leidos = 0; leidos < tamanio;) {
			// 81920 - leidos % 81920 is what is left of the current page, so a read never crosses
			// a page boundary; at leidos 100000 it is 63840.
			int n = in.read(datos, leidos, Math.min(81920 - leidos % 81920, tamanio - leidos));
			leidos += n;
			// Asks for the next page only when a page has just filled and bytes remain; the final
			// page is answered with "cerrar" instead.
			if (leidos % 81920 == 0 && leidos < tamanio) {
				escribir(s, "ok".getBytes());
			}
		}
		escribir(s, "cerrar\n".getBytes());
		return datos;
	}

	/** RESPALDAR/RESPALDARDD con documentos e INFOBDAPL.XML como el cliente actual; devuelve la respuesta. */
	static String respaldar(String linea, byte[] docs, byte[] copia[]) throws Exception {
		// The fixed order is: document blocks, "cerrar" from the server, "xml" and its "ok", then
		// the XML bytes. When copia is given, the request's copy field is "1", and the finished
		// zip is paged back before the result line.
		try (Socket s = abrir(linea)) {
			enviarBloques(s, docs);
			assertEquals("cerrar", leer(s));
			escribir(s, "xml\n".getBytes());
			assertEquals("ok", leer(s));
			escribir(s, XML);
			if (copia != null) {
				copia[0] = recibirPaginado(s, new String[1]);
			}
			return leer(s);
		}
	}

	static String lineaRespaldo(String tipo, int docs, String bases, String nombre, String copia) {
		// Builds the pipe-separated fields after the command: tipo, a blank field, the documents
		// size, LOGIN with the database aliases, company, reference, folder name, CF2 as the first
		// folder level, the copy flag, the RFC, the XML length, a letter M and the encrypted
		// password.
		return tipo + "| |" + docs + "|" + LOGIN + bases + "|Empresa W5|REFW5|" + nombre + "|CF2|" + copia + "|W5RFC|" + XML.length + "|M|" + clave;
	}

	/** Respaldo local de una empresa, hecho una vez y usado por las pruebas que lo consultan o restauran. */
	static synchronized File respaldo() throws Exception {
		// Synchronized and lazy, so the shared backup is made once. The path is the text after
		// "]:" up to the next "|"; for example, "...]:/x/Respaldos2k/CF2/RespW5/a.zip|0|0|0"
		// yields that zip.
		if (respaldo == null) {
			byte[] docs = zip("factura.xml", "<factura/>");
			respaldo = respaldar("RESPALDAR " + lineaRespaldo("L", docs.length, "W5APL_1|CF2_W5_1", "RespW5", "0"), docs, null);
		}
		// Checked on every call, so each dependent test fails with the server's message if the
		// shared backup failed.
		assertTrue(respaldo, respaldo.startsWith("1|"));
		return new File(respaldo.substring(respaldo.indexOf("]:") + 2).split("\\|")[0]);
	}

	@Test
	public void respaldarLocalUnaEmpresa() throws Exception {
		File zip = respaldo();
		// The reply ends in three numeric fields, all zero for this backup; RESPALDARDD with a
		// repository ends in 1 instead.
		assertTrue(respaldo, respaldo.endsWith("|0|0|0"));
		assertEquals(new File("Respaldos2k/CF2/RespW5").getAbsoluteFile(), zip.getParentFile());
		assertTrue(new ZipFile(zip).isEncrypted());
		List<String> nombres = entradas(zip);
		// Expects three entries: INFOBDAPL.XML, the documents zip and the company database zip.
		assertEquals(nombres.toString(), 3, nombres.size());
		assertTrue(nombres.toString(), nombres.contains("INFOBDAPL.XML"));
		assertTrue(nombres.toString(), nombres.stream().anyMatch(n -> n.startsWith("docs_CF2_W5_1_")));
		assertTrue(nombres.toString(), nombres.stream().anyMatch(n -> n.startsWith("CF2_W5_1_") && n.endsWith(".zip")));
	}

	@Test
	public void respaldarLocalDosEmpresas() throws Exception {
		crear("CF2_W5_2", "CREATE TABLE POL (CONCEPTO VARCHAR(20))");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) { // un zip de documentos por empresa, nombrado como su base
			for (String base : new String[] { "CF2_W5_1", "CF2_W5_2" }) {
				z.putNextEntry(new ZipEntry(base + ".zip"));
				z.write(zip("factura.xml", "<factura/>"));
			}
		}
		byte[] docs = b.toByteArray();
		// Appending "||" and a second LOGIN block adds a second company to the same request.
		String r = respaldar("RESPALDAR " + lineaRespaldo("L", docs.length, "W5APL_1|CF2_W5_1", "Resp2W5", "0")
				+ "||" + LOGIN + "W5APL_1|CF2_W5_2|Empresa 2 W5|REF2W5", docs, null);
		assertTrue(r, r.startsWith("1|"));
		File zip = new File(r.substring(r.indexOf("]:") + 2).split("\\|")[0]);
		assertEquals(new File("Respaldos2k/CF2/Resp2W5").getAbsoluteFile(), zip.getParentFile());
		ZipFile todo = new ZipFile(zip);
		assertTrue(todo.isEncrypted());
		File dir = Files.createTempDirectory("dosW5").toFile();
		// Extracting needs the plain password. The outer zip holds one temp_ zip per company, each
		// with the same three kinds of entries as a single-company backup.
		todo.setPassword("claveW5");
		todo.extractAll(dir.getPath());
		for (String base : new String[] { "CF2_W5_1_", "CF2_W5_2_" }) {
			File[] empresa = dir.listFiles((d, n) -> n.startsWith("temp_" + base));
			assertEquals(Arrays.toString(dir.list()), 1, empresa.length);
			List<String> nombres = entradas(empresa[0]);
			assertTrue(nombres.toString(), nombres.size() == 3 && nombres.contains("INFOBDAPL.XML")
					&& nombres.stream().anyMatch(n -> n.startsWith("docs_" + base)));
		}
		borrarCarpeta(dir);
	}

	static String restaurar(String linea, byte[] subido) throws Exception {
		try (Socket s = abrir(linea)) {
			// Only the RESTAURAR2 case uploads bytes; a restore from Respaldos2k sends none and
			// just reads the one reply.
			if (subido != null) {
				enviarBloques(s, subido);
			}
			return leer(s);
		}
	}

	@Test
	public void restaurarDesdeRespaldos2kYDesdeZipSubido() throws Exception {
		File zip = respaldo();
		// Dropping W5APL_2 first makes it a new alias, so the checks below prove that the restore
		// created and registered it.
		BaseDatosPrueba.borrar("W5APL_2");
		// The reply echoes the target alias. The restore also registers the alias in Firebird's
		// databases.conf and in CNF/listaaliasapl.xml.
		assertEquals("1|W5APL_2|30", restaurar("RESTAURAR " + LOGIN + "W5APL_1|Aplicación W5|" + zip.getName() + "|0|F|CF2/RespW5|0|" + clave, null));
		assertEquals(Arrays.asList("ana"), consultar("W5APL_2", "SELECT NOMBRE FROM USUARIOS"));
		assertTrue(new String(Files.readAllBytes(new File("/etc/firebird/3.0/databases.conf").toPath())).contains("W5APL_2 = "));
		assertTrue(new String(Files.readAllBytes(new File("CNF/listaaliasapl.xml").toPath()), StandardCharsets.UTF_8).contains("W5APL_2"));
		BaseDatosPrueba.borrar("W5APL_2");

		try (java.sql.Connection c = BaseDatosPrueba.conectar("CF2_W5_1")) {
			// Deleting 'dos' lets the next assertion prove that the uploaded backup overwrote the
			// company database.
			c.createStatement().execute("DELETE FROM POL WHERE CONCEPTO = 'dos'");
		}
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// The size field before the password tells the server how many bytes to expect in the 1 KB
		// block upload.
		assertEquals("1|CF2_W5_1|30", restaurar("RESTAURAR2 " + LOGIN + "CF2_W5_1|Empresa W5|subidoW5.zip|1|T| |" + bytes.length + "|" + clave, bytes));
		assertEquals(Arrays.asList("uno", "dos"), consultar("CF2_W5_1", "SELECT CONCEPTO FROM POL ORDER BY CONCEPTO DESC"));
	}

	@Test
	public void restaurarConContrasenaIncorrectaOCadenaCorta() throws Exception {
		File zip = respaldo();
		String otra = new ServicioCifrado().procesarCifrado("C2K.otraW5", true);
		// A password that differs from the backup's own gives a "0|" reply; the truncated line
		// below gets the fixed malformed-request error.
		String r = restaurar("RESTAURAR2 " + LOGIN + "CF2_W5_1|Empresa W5|" + zip.getName() + "|0|T|CF2/RespW5|0|" + otra, null);
		assertTrue(r, r.startsWith("0|") && r.contains("La contrasena es incorrecta"));
		assertEquals("0|La cadena enviada es incorrecta", restaurar("RESTAURAR " + LOGIN + "W5APL_1|x|" + zip.getName(), null));
	}

	@Test
	public void obtenerArbolDeRespaldos() throws Exception {
		File zip = respaldo();
		try (Socket s = abrir("OBTENER")) {
			// OBTENER sends the XML length as a line, then the raw bytes. The loop reads until all
			// of them arrive because read can return fewer, then "cerrar" gets the final "0|".
			int largo = Integer.parseInt(leer(s));
			byte[] xml = new byte[largo];
			for (int n = 0; n < largo;) {
				n += s.getInputStream().read(xml, n, largo - n);
			}
			escribir(s, "cerrar\n".getBytes());
			Respaldos2000 r = new SerializacionXML().getObjectRespaldos(new String(xml, StandardCharsets.UTF_8));
			Carpeta sistema = r.getRespuesta().getLista().getCarpeta().stream().filter(c -> c.getNombre().equals("CF2")).findFirst().get();
			Carpeta carpeta = sistema.getCarpeta().stream().filter(c -> c.getNombre().equals("RespW5")).findFirst().get();
			assertEquals("Empresa W5", carpeta.getEmpresa());
			assertEquals("W5APL_1", carpeta.getAliasbd0());
			Archivo archivo = carpeta.getArchivo().get(0);
			assertEquals(zip.getName(), archivo.getNombre());
			assertEquals(String.valueOf(zip.length()), archivo.getLargoBytes());
			assertEquals("0|", leer(s));
		}
	}

	@Test
	public void borrarLocal() throws Exception {
		// Creates one real file and asks BORRARLOCAL to delete it together with a missing one,
		// using the same Respaldos2000 tree of system folder, backup folder and files that OBTENER
		// returns.
		File dir = new File("Respaldos2k/CF2/BorrarW5");
		dir.mkdirs();
		File f = new File(dir, "viejo.zip");
		Files.write(f.toPath(), new byte[] { 1 });
		Carpeta sistema = new Carpeta();
		sistema.setNombre("CF2");
		Carpeta carpeta = new Carpeta();
		carpeta.setNombre("BorrarW5");
		sistema.getCarpeta().add(carpeta);
		for (String nombre : new String[] { "viejo.zip", "noexiste.zip" }) {
			Archivo a = new Archivo();
			a.setNombre(nombre);
			carpeta.getArchivo().add(a);
		}
		Respaldos2000 pedido = new Respaldos2000();
		pedido.setRespuesta(new Respaldos2000.Respuesta());
		pedido.getRespuesta().setLista(new Respaldos2000.Respuesta.Lista());
		pedido.getRespuesta().getLista().getCarpeta().add(sistema);
		byte[] xml = new SerializacionXML().getStringRespaldos(pedido).getBytes(StandardCharsets.UTF_8);
		try (Socket s = abrir("BORRARLOCAL equipo|mac|" + xml.length)) {
			assertEquals("1|", leer(s));
			escribir(s, "xml\n".getBytes());
			assertEquals("ok", leer(s));
			escribir(s, xml);
			// The reply header is "1|length"; substring(2) drops the "1|" before the XML bytes are
			// read.
			int largo = Integer.parseInt(leer(s).substring(2));
			byte[] respuesta = new byte[largo];
			for (int n = 0; n < largo;) {
				n += s.getInputStream().read(respuesta, n, largo - n);
			}
			escribir(s, "cerrar\n".getBytes());
			Respaldos2000 r = new SerializacionXML().getObjectRespaldos(new String(respuesta, StandardCharsets.UTF_8));
			// Error number 20 is what the server reports for this mixed request; each Archivo's
			// borrado flag marks whether that file was actually removed.
			assertEquals("20", r.getError().getNumero());
			List<Archivo> archivos = r.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getArchivo();
			assertTrue(archivos.get(0).isBorrado());
			assertFalse(archivos.get(1).isBorrado());
			assertEquals("1|", leer(s));
		}
		assertFalse(f.exists());
	}

	@Test
	public void descargarRespaldoLocalDeCadaTipo() throws Exception {
		File zip = respaldo();
		String[] encabezado = new String[1];
		// A returns the stored zip unchanged, B the two .fbk database backups, D the documents
		// zip's contents, and X the INFOBDAPL bytes sent at backup time.
		for (String tipo : new String[] { "A", "B", "D", "X" }) {
			try (Socket s = abrir("DESCARGARRESPALDO L|" + tipo + "|CF2/RespW5|" + zip.length() + "|" + zip.getName() + "|" + clave)) {
				byte[] datos = recibirPaginado(s, encabezado);
				if (tipo.equals("A")) {
					assertTrue(Arrays.equals(Files.readAllBytes(zip.toPath()), datos));
				} else if (tipo.equals("B")) {
					assertTrue(entradas(datos).toString(), entradas(datos).stream().filter(n -> n.endsWith(".fbk")).count() == 2);
				} else if (tipo.equals("D")) {
					assertEquals(Arrays.asList("factura.xml"), entradas(datos));
				} else {
					assertTrue(Arrays.equals(XML, datos));
				}
				assertEquals("1|", leer(s));
			}
		}
	}

	@Test
	public void respaldarDDYDescargarRepositorio() throws Exception {
		// The repository folder is named after the RFC field of the request line, which
		// RESPALDARDD packs into the backup as repo_W5RFC.zip.
		File repo = new File("DocumentosDigitales/REPOSITORIO/W5RFC");
		repo.mkdirs();
		Files.write(new File(repo, "cfdi1.xml").toPath(), "<cfdi/>".getBytes());
		byte[] docs = zip("factura.xml", "<factura/>");
		String r = respaldar("RESPALDARDD " + lineaRespaldo("L", docs.length, "W5APL_1|CF2_W5_1", "RespDDW5", "0") + "|30", docs, null);
		// The extra "|30" field goes only to RESPALDARDD, and its reply ends in 1 where a plain
		// backup ends in 0.
		assertTrue(r, r.startsWith("1|") && r.endsWith("|0|0|1"));
		File zip = new File(r.substring(r.indexOf("]:") + 2).split("\\|")[0]);
		List<String> nombres = entradas(zip);
		assertTrue(nombres.toString(), nombres.contains("repo_W5RFC.zip") && nombres.contains("INFOBDAPL.XML") && nombres.size() == 3);

		try (Socket s = abrir("DESCARGARRESPALDODD W5RFC")) {
			assertEquals(Arrays.asList("cfdi1.xml"), entradas(recibirPaginado(s, new String[1])));
			assertEquals("1|", leer(s));
		}
	}

	@Test
	public void respaldarLocalConCopiaSinClaveYRecibirDocumentos() throws Exception {
		byte[] docs = zip("factura.xml", "<factura/>");
		byte[][] copia = new byte[1][];
		String sinClave = new ServicioCifrado().procesarCifrado("sinclave", true);
		// Copy flag "1" with the encrypted "sinclave" password: the server pages the zip back, and
		// those bytes must match the stored file.
		String r = respaldar("RESPALDAR " + lineaRespaldo("L", docs.length, "W5APL_1|CF2_W5_1", "CopiaW5", "1").replace(clave, sinClave), docs, copia);
		assertTrue(r, r.startsWith("1|"));
		File zip = new File(r.substring(r.indexOf("]:") + 2).split("\\|")[0]);
		assertTrue(Arrays.equals(Files.readAllBytes(zip.toPath()), copia[0]));
		assertEquals(3, entradas(copia[0]).size());

		// RECIBIRZIP streams back the documents zip from inside the backup until it closes the
		// socket, so transferTo reads to end of stream.
		try (Socket s = abrir("RECIBIRZIP L|" + zip.getName() + "|CF2/CopiaW5|" + zip.length())) {
			ByteArrayOutputStream recibido = new ByteArrayOutputStream();
			s.getInputStream().transferTo(recibido);
			assertTrue(Arrays.equals(docs, recibido.toByteArray()));
		}
	}

	@Test
	public void respaldarExterno() throws Exception {
		// Tipo E with no documents: nothing is stored locally, and the backup zip is streamed
		// straight over the socket until close, with two entries.
		try (Socket s = abrir("RESPALDAR " + lineaRespaldo("E", 0, "W5APL_1|CF2_W5_1", "ExtW5", "0"))) {
			ByteArrayOutputStream recibido = new ByteArrayOutputStream();
			s.getInputStream().transferTo(recibido);
			List<String> nombres = entradas(recibido.toByteArray());
			assertEquals(nombres.toString(), 2, nombres.size());
		}
	}

	@Test
	public void respaldarExternoDosEmpresas() throws Exception {
		crear("CF2_W5_2", "CREATE TABLE POL (CONCEPTO VARCHAR(20))");
		try (Socket s = abrir("RESPALDAR " + lineaRespaldo("E", 0, "W5APL_1|CF2_W5_1", "Ext2W5", "0")
				+ "||" + LOGIN + "W5APL_1|CF2_W5_2|Empresa 2 W5|REF2W5")) {
			ByteArrayOutputStream recibido = new ByteArrayOutputStream();
			s.getInputStream().transferTo(recibido);
			File dir = Files.createTempDirectory("extW5").toFile();
			File todo = new File(dir, "todo.zip");
			Files.write(todo.toPath(), recibido.toByteArray());
			// The outer zip extracts without a password; it holds one zip per company, each with
			// two .fbk entries.
			new ZipFile(todo).extractAll(dir.getPath());
			for (String base : new String[] { "CF2_W5_1_", "CF2_W5_2_" }) {
				File[] empresa = dir.listFiles((d, n) -> n.startsWith(base));
				assertEquals(Arrays.toString(dir.list()), 1, empresa.length);
				List<String> nombres = entradas(empresa[0]);
				assertTrue(nombres.toString(), nombres.size() == 2 && nombres.stream().allMatch(n -> n.endsWith(".fbk")));
			}
			borrarCarpeta(dir);
		}
	}

	@Test
	public void respaldarConNombreInvalido() throws Exception {
		// A "/" in the folder name is rejected with code 170 before any upload, so the declared
		// size of 10 is never sent.
		assertTrue(ClienteSD.pedir("RESPALDAR " + lineaRespaldo("L", 10, "W5APL_1|CF2_W5_1", "Resp/W5", "0")).startsWith("0|170; "));
	}

	@Test
	public void enviarDocumentos() throws Exception {
		File doc = new File("docW5.txt").getAbsoluteFile();
		Files.write(doc.toPath(), "documento".getBytes());
		if (new File("Respaldos").exists()) { // DESCARGARRESPALDO lo deja sin la carpeta Respaldos
			Files.walk(new File("Respaldos").toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		// The field after the type is the account, an optional ";" folder, then the file path and
		// the zip name; the temporary zip must not remain afterwards.
		assertEquals("1|", ClienteSD.pedir("ENVIAR I|cuentaW5;carpeta|" + doc + ";docW5.zip"));
		assertFalse(new File("Respaldos/temporal/docW5.zip").exists());
		// A wildcard that matches nothing gets a "0|" reply with a message.
		String r = ClienteSD.pedir("ENVIAR I|cuentaW5|" + doc.getParent() + "/*.noexiste;otroW5.zip");
		assertTrue(r, r.startsWith("0|") && r.contains("No se encontraron documentos con esa extension"));
		// Tipo L is not accepted by ENVIAR and gets the malformed-request error.
		assertEquals("0|La cadena enviada es incorrecta", ClienteSD.pedir("ENVIAR L|cuentaW5|" + doc + ";docW5.zip"));

		try (Socket s = abrir("ENVIARZIP I|cuentaW5;carpeta|subidoW5.zip")) {
			// ENVIARZIP takes the raw zip bytes followed by an "<eof>" marker instead of a size,
			// then answers "1|".
			escribir(s, zip("a.txt", "a"));
			escribir(s, "<eof>".getBytes());
			assertEquals("1|", leer(s));
		}
		assertFalse(new File("Respaldos/temporal/subidoW5.zip").exists());
	}
}
