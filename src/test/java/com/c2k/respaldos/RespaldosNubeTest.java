package com.c2k.respaldos;

import static com.c2k.ClienteSD.abrir;
import static com.c2k.ClienteSD.leer;
import static com.c2k.ClienteSD.pedir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.ServicioCifrado;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.RespaldosStub;
import stubs.ServiciosAdministradosStub;

/** Respaldos en la nube por el socket, contra los sustitutos de stubs/ (sin pagar, y con un contrato pagado por la prueba). */
public class RespaldosNubeTest {

	/**
	 * Refusal text that the server passes through from the stubs for an account with no paid
	 * contract.
	 */
	private static final String SIN_CONTRATO = "No cuenta con contrato de Respaldos en la Nube pagado";
	/**
	 * Encrypted contract numbers sent in request lines; 6001 is paid by
	 * respaldarS3ConContratoPagado, and 6002 is never paid.
	 */
	private static String contrato;
	private static String sinPagar;

	@BeforeClass
	public static void sustitutos() throws Exception {
		// The stubs must be running before any request, because the server calls them while
		// handling each cloud command.
		ServiciosAdministradosStub.iniciar();
		RespaldosStub.iniciar();
		contrato = new ServicioCifrado().procesarCifrado("6001", true);
		sinPagar = new ServicioCifrado().procesarCifrado("6002", true);
	}

	private static void escribir(Socket s, String texto) throws Exception {
		// Flushes so each handshake token is sent before the next blocking read.
		s.getOutputStream().write(texto.getBytes("UTF-8"));
		s.getOutputStream().flush();
	}

	/** Lee "<largo>\n<xml>" como lo mandan LISTARAMAZON y LISTARS3, y contesta cerrar. */
	private static String lista(Socket s) throws Exception {
		// The header line is "1|length". readNBytes blocks until exactly that many bytes arrive,
		// and the return value keeps the header up to its "|" in front of the XML, so callers can
		// check both the status and the content in one string.
		String largo = leer(s);
		byte[] xml = s.getInputStream().readNBytes(Integer.parseInt(largo.replace("1|", "")));
		escribir(s, "cerrar\n");
		return largo.substring(0, largo.indexOf('|') + 1) + new String(xml, "UTF-8");
	}

	@Test
	public void saldosYPermisosSinContrato() throws Exception {
		// Every command in the loop must answer "0|" and end with the refusal text for the unpaid
		// user.
		assertTrue(pedir("VALIDADATOSR2 u6|p6|equipo6").contains(SIN_CONTRATO));
		for (String linea : new String[] { "CONSULTASALDOS u6|p6|h|m|equipo6", "PUEDEDESCARGARDD u6|p6|equipo6|100", "REGISTRADD equipo6|100",
				"ACTUALIZADD u6|p6|equipo6|100", "LISTAREPOSITORIOS u6|p6" }) {
			String r = pedir(linea);
			assertTrue(linea + " -> " + r, r.startsWith("0|") && r.endsWith(SIN_CONTRATO));
		}
	}

	@Test
	public void listarSinContrato() throws Exception {
		try (Socket s = abrir("LISTARAMAZON u6|p6|h|m|equipo6")) {
			assertTrue(lista(s).contains(SIN_CONTRATO));
		}
		// With an unpaid contract, the refusal names that contract number instead of the generic
		// text.
		String r = pedir("LISTARS3 u6|p6|h|m|" + sinPagar);
		assertTrue(r, r.startsWith("0|") && r.contains("El contrato 6002 no tiene pagado el servicio de Respaldos en la Nube"));
	}

	@Test
	public void descargasSinContrato() throws Exception {
		// Each download form refuses with "0|" before it sends any data.
		assertTrue(pedir("DESCARGARRESPALDO I|A|u6|p6|h|m|" + sinPagar + "|C2K|r.zip|100|r.zip|x").startsWith("0|"));
		assertTrue(pedir("RECIBIRZIP I|r.zip|C2K|100|u6|p6|equipo6").startsWith("0|"));
		try (Socket s = abrir("DESCARGARAMAZON u6|p6|h|m|equipo6|C2K|100|r.zip")) {
			assertTrue(leer(s).startsWith("0|"));
		}
	}

	/** BORRARAMAZON: pide, manda "xml", espera "ok" y manda la lista de lo que se borra. */
	private static Socket borrar(String campos, byte[] xml) throws Exception {
		// Returns the socket still open with the XML written, so the caller can read either the
		// refusal line or the paged result.
		Socket s = abrir("BORRARAMAZON " + campos + "|" + xml.length);
		assertEquals("1|", leer(s));
		escribir(s, "xml\n");
		assertEquals("ok", leer(s));
		s.getOutputStream().write(xml);
		return s;
	}

	@Test
	public void borrarSinContrato() throws Exception {
		// An empty list is enough, because the contract check comes first.
		byte[] xml = "<Respaldos2000><Respuesta><Lista/></Respuesta></Respaldos2000>".getBytes("UTF-8");
		try (Socket s = borrar("u6|p6|h|m|" + sinPagar, xml)) {
			String r = leer(s);
			assertTrue(r, r.startsWith("0|") && r.contains(SIN_CONTRATO));
		}
	}

	/** Sube por páginas al servicio de Respaldos; devuelve la última línea de respuesta. */
	private static String respaldarAmazon(String usuario, byte[] datos) throws Exception {
		// The payload goes straight after the request line without block acknowledgements. Lines
		// are then collected until leer returns an empty string, which happens on a blank line or
		// when the server closes the socket.
		try (Socket s = abrir("RESPALDARAMAZON " + usuario + "|p6|h|m|equipo6|C2K|nube6.zip|EMPRESA6|REF6|2024|E6|A6|M|" + datos.length
				+ "|01/02/2024 10:00:00")) {
			s.getOutputStream().write(datos);
			s.getOutputStream().flush();
			String linea;
			StringBuilder todo = new StringBuilder();
			while (!(linea = leer(s)).isEmpty()) {
				todo.append(linea).append('\n');
			}
			return todo.toString();
		}
	}

	@Test
	public void respaldarAmazonSinContrato() throws Exception {
		// The user u6 has no contract, so the refusal appears among the reply lines.
		assertTrue(respaldarAmazon("u6", new byte[2000]).contains(SIN_CONTRATO));
	}

	@Test
	public void respaldarListarDescargarAmazonConContratoPagado() throws Exception {
		// The two amounts become the storage and download balances. After registering 40000 KB of
		// downloads, 50000 - 40000 leaves the 10000 KB that the later refusal reports.
		RespaldosStub.pagarContrato("pagado6", "p6", "equipo6", 100000, 50000);
		// 1.5 MiB of seeded random bytes hardly compress, so the upload stays about that large and
		// each run sends the same data.
		byte[] docs = new byte[(1 << 20) * 3 / 2];
		new Random(6).nextBytes(docs);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) { // un respaldo con su zip de documentos
			z.putNextEntry(new java.util.zip.ZipEntry("docs_nube6.zip"));
			z.write(docs);
		}
		byte[] datos = b.toByteArray();
		String r = respaldarAmazon("pagado6", datos);
		assertTrue(r, r.contains("Nombre=\"nube6.zip\"") && r.contains("LargoBytes=\"" + datos.length + "\""));
		try (Socket s = abrir("LISTARAMAZON pagado6|p6|h|m|equipo6")) {
			assertTrue(lista(s).contains("Nombre=\"nube6.zip\""));
		}
		try (Socket s = abrir("DESCARGARAMAZON pagado6|p6|h|m|equipo6|C2K|" + datos.length + "|nube6.zip")) {
			// DESCARGARAMAZON answers "1|", waits for "ok", sends exactly the stored size in
			// bytes, and then expects "cerrar".
			assertEquals("1|", leer(s));
			escribir(s, "ok");
			assertArrayEquals(datos, s.getInputStream().readNBytes(datos.length));
			escribir(s, "cerrar\n");
		}
		try (Socket s = abrir("RECIBIRZIP I|nube6.zip|C2K|" + datos.length + "|pagado6|p6|equipo6")) {
			assertArrayEquals(docs, s.getInputStream().readAllBytes());
		}
		// The occupied size is the backup's byte length divided by 1000 with integer division.
		assertTrue(pedir("CONSULTASALDOS pagado6|p6|h|m|equipo6").contains("saldo=100000|ocupado=" + datos.length / 1000 + "|"));
		assertEquals("1|", pedir("PUEDEDESCARGARDD pagado6|p6|equipo6|" + 40000L * 1024));
		assertEquals("1|", pedir("REGISTRADD equipo6|" + 40000L * 1024));
		assertTrue(pedir("PUEDEDESCARGARDD pagado6|p6|equipo6|" + 40000L * 1024).contains("Saldo de descarga insuficiente: disponibles 10000 KB"));
		// ACTUALIZADD replaces the occupied figure outright, as the next check shows.
		assertEquals("1|", pedir("ACTUALIZADD pagado6|p6|equipo6|777"));
		assertTrue(pedir("CONSULTASALDOS pagado6|p6|h|m|equipo6").contains("ocupado=777|"));
		assertEquals("1|EMPRESA6", pedir("LISTAREPOSITORIOS pagado6|p6"));
	}

	/** Una base con alias y una fila, para los respaldos que la respaldan con Firebird. */
	private static void baseNube6() throws Exception {
		// el servidor de Firebird (usuario firebird) escribe el fbk en Respaldos/ del programa
		java.io.File respaldos = new java.io.File("Respaldos");
		respaldos.mkdirs();
		respaldos.setWritable(true, false);
		java.nio.file.Path conf = java.nio.file.Path.of("/etc/firebird/3.0/databases.conf");
		// Adds the alias only if it is absent, so repeated calls do not duplicate the line.
		if (!java.nio.file.Files.readString(conf).contains("NUBE6 =")) {
			java.nio.file.Files.writeString(conf, "\nNUBE6 = /var/lib/firebird/3.0/data/NUBE6.FDB\n", java.nio.file.StandardOpenOption.APPEND);
		}
		org.firebirdsql.management.FBManager m = new org.firebirdsql.management.FBManager(org.firebirdsql.gds.impl.GDSType.getType("PURE_JAVA"));
		m.setServer("127.0.0.1");
		m.setPort(3050);
		m.start();
		// The database, its table and its row are created only once; later calls reuse them.
		if (!m.isDatabaseExists("/var/lib/firebird/3.0/data/NUBE6.FDB", "SYSDBA", "masterkey")) {
			m.createDatabase("/var/lib/firebird/3.0/data/NUBE6.FDB", "SYSDBA", "masterkey");
			try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:firebirdsql:127.0.0.1/3050:NUBE6", "SYSDBA", "masterkey")) {
				c.createStatement().execute("CREATE TABLE CLIENTE (ID INTEGER, NOMBRE VARCHAR(20))");
				c.createStatement().execute("INSERT INTO CLIENTE VALUES (6, 'nube')");
			}
		}
		m.stop();
	}

	/** Los zip de la cubeta del contrato en el sustituto de S3. */
	private static java.util.stream.Stream<java.nio.file.Path> zipsEnS3(int contrato) throws Exception {
		java.util.Properties conf = new java.util.Properties();
		// The bucket folder is "contrato" plus the number under the jclouds base directory of the
		// proxy configuration.
		try (java.io.FileInputStream in = new java.io.FileInputStream(System.getProperty("s3proxy.conf"))) {
			conf.load(in);
		}
		java.nio.file.Path cubeta = java.nio.file.Path.of(conf.getProperty("jclouds.filesystem.basedir"), "contrato" + contrato);
		try (java.util.stream.Stream<java.nio.file.Path> w = java.nio.file.Files.walk(cubeta)) {
			// The walk stream is closed by the try, so the paths are collected into a list first
			// and a stream over that list is returned.
			return w.filter(f -> f.toString().endsWith(".zip")).collect(java.util.stream.Collectors.toList()).stream();
		}
	}

	/** La ruta del respaldo como la piden DESCARGARRESPALDO I y RESTAURAR: la clave sin CARP_n/ ni el nombre. */
	private static String rutaEnS3(int contrato, java.nio.file.Path zip) {
		// Keeps the part after "/CARP_n/", then drops the file name and its slash. For example,
		// ".../CARP_6003/C2K/a/b/f.zip" gives "C2K/a/b".
		String clave = zip.toString().substring(zip.toString().indexOf("/CARP_" + contrato + "/") + ("/CARP_" + contrato + "/").length());
		return clave.substring(0, clave.length() - zip.getFileName().toString().length() - 1);
	}

	private static String respaldarS3(String usuario, String contrato) throws Exception {
		// The encrypted password is the last field, and the current time is sent as the backup's
		// timestamp.
		String psw = new ServicioCifrado().procesarCifrado("clave6", true);
		return pedir("RESPALDARS3AUTOMATICO SYSDBA|masterkey|h|m|" + usuario + ";p6;" + contrato + "|C2K|tarea6|EMPRESA6|REF6|2024||NUBE6|A|0|01/01/2024|0|0|0|0|"
				+ new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date()) + "||0||" + psw);
	}

	@Test
	public void respaldarS3SinContrato() throws Exception {
		baseNube6();
		String r = respaldarS3("u6", sinPagar);
		// Error number 5 carries the contract refusal inside the XML reply.
		assertTrue(r, r.contains("<Error Numero=\"5\"") && r.contains("El contrato 6002 no tiene pagado el servicio de Respaldos en la Nube"));
	}

	@Test
	public void respaldarS3ConContratoPagado() throws Exception {
		baseNube6();
		ServiciosAdministradosStub.pagarContrato(6001, "s3u6", "p6");
		RespaldosStub.pagarContrato("s3u6", "p6", contrato, 100000, 100000);
		String r = respaldarS3("s3u6", contrato);
		assertTrue(r, r.contains("<Error Numero=\"0\" Mensaje=\"0|0|0\"/>") && r.contains("Aliasbd1=\"NUBE6\""));
		// el zip quedó en la cubeta del contrato en el sustituto de S3
		java.nio.file.Path zip = zipsEnS3(6001).reduce((x, y) -> y).get();
		String nombre = zip.getFileName().toString();
		String ruta = rutaEnS3(6001, zip);
		try (Socket s = abrir("LISTARS3 s3u6|p6|h|m|" + contrato)) {
			assertTrue(lista(s).contains("<Archivo Nombre=\"" + nombre + "\""));
		}
		byte[] guardado = java.nio.file.Files.readAllBytes(zip);
		try (Socket s = abrir("DESCARGARRESPALDO I|A|s3u6|p6|h|m|" + contrato + "|" + ruta + "|" + guardado.length + "|" + nombre + "|"
				+ new ServicioCifrado().procesarCifrado("clave6", true))) {
			// The header carries the size and the name, and the bytes follow only after "ok".
			assertEquals("1|" + guardado.length + "|" + nombre, leer(s));
			escribir(s, "ok");
			assertArrayEquals(guardado, s.getInputStream().readNBytes(guardado.length));
			escribir(s, "cerrar\n");
			assertEquals("1|", leer(s));
		}
		// Each download subtracts its size in KB, by integer division of bytes by 1024, from the
		// 100000 allowance.
		assertTrue(pedir("CONSULTASALDOS s3u6|p6|h|m|" + contrato).contains("|descargas=" + (100000 - guardado.length / 1024)));
	}

	/** RESPALDAR/RESPALDARDD tipo I: la petición de RespaldosLocalesTest con la cuenta de la nube en el campo 1. */
	private static String respaldarI(String tarea, String usuario, String contrato, String extra) throws Exception {
		com.c2k.BaseDatosPrueba.crear("N6APL_1", "CREATE TABLE USUARIOS (NOMBRE VARCHAR(20))", "INSERT INTO USUARIOS VALUES ('ana')");
		com.c2k.BaseDatosPrueba.crear("CF2_N6_1", "CREATE TABLE POL (CONCEPTO VARCHAR(20))");
		byte[] docs = RespaldosLocalesTest.zip("factura.xml", "<factura/>");
		return RespaldosLocalesTest.respaldar(tarea + " I|" + usuario + ";p6;" + contrato + ";m;h;C2K;2024;01/02/2024 10:00:00|" + docs.length + "|"
				+ com.c2k.BaseDatosPrueba.LOGIN + "N6APL_1|CF2_N6_1|Empresa N6|REFN6|RespN6|C2K|0|N6RFC|" + RespaldosLocalesTest.XML.length + "|M|" + new ServicioCifrado().procesarCifrado(CLAVE_N6, true)
				+ extra, docs, null);
	}

	/**
	 * Plain password encrypted into both the backup and the restore lines, so restore and download
	 * can open the zip.
	 */
	private static final String CLAVE_N6 = "C2K.claveN6";

	private static String restaurarNube(String usuario, String contrato, String ruta, String nombre, long largo) throws Exception {
		// Field "2" selects a cloud restore, followed by the bucket path, the size, and the user,
		// password and contract used to fetch it.
		return pedir("RESTAURAR " + com.c2k.BaseDatosPrueba.LOGIN + "N6APL_1|Aplicación N6|" + nombre + "|2|T|" + ruta + "|" + largo + "|" + usuario + "|p6|"
				+ contrato + "|h|m|" + new ServicioCifrado().procesarCifrado(CLAVE_N6, true));
	}

	@Test
	public void respaldarIYRestaurarDeLaNubeSinContrato() throws Exception {
		// The refusal comes back inside the backup's XML error, prefixed with the service name in
		// brackets.
		String refusa = "[ServiciosAdministrados]El contrato 6002 no tiene pagado el servicio de Respaldos en la Nube\"/>";
		for (String[] t : new String[][] { { "RESPALDAR", "" }, { "RESPALDARDD", "|30" } }) {
			String r = respaldarI(t[0], "u6", sinPagar, t[1]);
			assertTrue(r, r.contains("<Error Numero=\"5\"") && r.contains(refusa));
		}
		String r = restaurarNube("u6", sinPagar, "C2K/CF2_N6_1/r/f_1_M", "r.zip", 100);
		// The restore fails with code 302 at its download-permission step and returns the unpaid
		// text.
		assertTrue(r, r.startsWith("0|302; ") && r.contains("puedeDescargar; ; " + SIN_CONTRATO));
	}

	@Test
	public void respaldarIDosEmpresasConContratoPagado() throws Exception {
		String c6004 = new ServicioCifrado().procesarCifrado("6004", true);
		ServiciosAdministradosStub.pagarContrato(6004, "d6", "p6");
		RespaldosStub.pagarContrato("d6", "p6", "6004", 100000, 100000);
		com.c2k.BaseDatosPrueba.crear("CF2_N6_2", "CREATE TABLE POL (CONCEPTO VARCHAR(20))");
		// "||" and a second LOGIN block add CF2_N6_2 to the same cloud backup.
		String r = respaldarI("RESPALDAR", "d6", c6004, "||" + com.c2k.BaseDatosPrueba.LOGIN + "N6APL_1|CF2_N6_2|Empresa 2 N6|REF2N6");
		assertTrue(r, r.contains("<Error Numero=\"0\" Mensaje=\"0|0|0\"/>"));
		try (Socket s = abrir("LISTARS3 d6|p6|h|m|" + c6004)) {
			String listado = lista(s);
			// The listing holds one Carpeta per company, named after its database, with that
			// company's name and reference.
			assertTrue(listado, listado.contains("<Carpeta Nombre=\"CF2_N6_1\" Empresa=\"Empresa N6\" Referencia=\"REFN6\"")
					&& listado.contains("<Carpeta Nombre=\"CF2_N6_2\" Empresa=\"Empresa 2 N6\" Referencia=\"REF2N6\""));
		}
	}

	@Test
	public void respaldarIListarRestaurarDescargarYBorrarConContratoPagado() throws Exception {
		String c6003 = new ServicioCifrado().procesarCifrado("6003", true);
		ServiciosAdministradosStub.pagarContrato(6003, "i6", "p6");
		RespaldosStub.pagarContrato("i6", "p6", "6003", 100000, 100000);
		// Both RESPALDARDD with its extra "|30" field and a plain RESPALDAR store a backup for
		// CF2_N6_1.
		String dd = respaldarI("RESPALDARDD", "i6", c6003, "|30");
		String r = respaldarI("RESPALDAR", "i6", c6003, "");
		for (String x : new String[] { dd, r }) {
			assertTrue(x, x.contains("<Error Numero=\"0\" Mensaje=\"0|0|0\"/>") && x.contains("Aliasbd1=\"CF2_N6_1\""));
		}
		// Pulls the RespN6_ folder name out of the reply; the stored zip is named after it.
		String carpeta = r.replaceAll("(?s).*<Carpeta Nombre=\"(RespN6_[0-9_]+)\".*", "$1");
		java.nio.file.Path zip = zipsEnS3(6003).filter(f -> f.getFileName().toString().equals(carpeta + ".zip")).findFirst().get();
		byte[] guardado = java.nio.file.Files.readAllBytes(zip);
		String ruta = rutaEnS3(6003, zip), nombre = zip.getFileName().toString();
		String listado;
		try (Socket s = abrir("LISTARS3 i6|p6|h|m|" + c6003)) {
			listado = lista(s);
		}
		// The listing shows the timestamp sent in respaldarI and the stored size in bytes.
		assertTrue(listado, listado.contains("<Archivo Nombre=\"" + nombre + "\" FechaHora=\"01/02/2024 10:00:00\" LargoBytes=\"" + guardado.length + "\""));
		assertTrue(listado, listado.contains("<Archivo Nombre=\"" + dd.replaceAll("(?s).*<Carpeta Nombre=\"(RespN6_[0-9_]+)\".*", "$1") + ".zip\""));

		try (java.sql.Connection c = com.c2k.BaseDatosPrueba.conectar("N6APL_1")) {
			// Emptying USUARIOS lets the restore prove that it brought the row back.
			c.createStatement().execute("DELETE FROM USUARIOS");
		}
		assertEquals("1|N6APL_1|30", restaurarNube("i6", c6003, ruta, nombre, guardado.length));
		assertEquals(java.util.Arrays.asList("ana"), com.c2k.BaseDatosPrueba.consultar("N6APL_1", "SELECT NOMBRE FROM USUARIOS"));

		try (Socket s = abrir("DESCARGARRESPALDO I|A|i6|p6|h|m|" + c6003 + "|" + ruta + "|" + guardado.length + "|" + nombre + "|"
				+ new ServicioCifrado().procesarCifrado(CLAVE_N6, true))) {
			assertEquals("1|" + guardado.length + "|" + nombre, leer(s));
			escribir(s, "ok");
			assertArrayEquals(guardado, s.getInputStream().readNBytes(guardado.length));
			escribir(s, "cerrar\n");
			assertEquals("1|", leer(s));
		}
		String saldo = pedir("CONSULTASALDOS i6|p6|h|m|" + c6003); // las dos descargas, al restaurar y aquí, se descuentan
		assertTrue(saldo, saldo.contains("|descargas=" + (100000 - 2 * (guardado.length / 1024)) + "\""));

		// The listing minus its "1|" prefix is sent back as the list of what to delete.
		byte[] xml = listado.substring(2).getBytes("UTF-8");
		try (Socket s = borrar("i6|p6|h|m|" + c6003, xml)) {
			String borrados = lista(s);
			assertTrue(borrados, borrados.contains("<Error Numero=\"0\"") && borrados.contains("Nombre=\"" + nombre + "\" FechaHora=\"01/02/2024 10:00:00\" LargoBytes=\""
					+ guardado.length + "\" TipoRespaldo=\"M\" Indice=\"10324050\" Borrado=\"true\""));
			assertEquals("1|", leer(s));
		}
		// After the delete, no zip is left in the contract's bucket, and the occupied figure must
		// drop below the value read before.
		assertEquals(0, zipsEnS3(6003).count());
		String ocupado = pedir("CONSULTASALDOS i6|p6|h|m|" + c6003).replaceAll("(?s).*ocupado=([0-9]+).*", "$1");
		assertTrue(ocupado, Long.parseLong(ocupado) < Long.parseLong(saldo.replaceAll("(?s).*ocupado=([0-9]+).*", "$1")));
	}
}
