package com.c2k.respaldos;

import static com.c2k.ClienteSD.abrir;
import static com.c2k.ClienteSD.leer;
import static com.c2k.respaldos.BasesRespaldo.consultar;
import static com.c2k.respaldos.BasesRespaldo.crear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.BeforeClass;
import org.junit.Test;

/** J22–J27: respaldos locales, restauración desde zip, consulta y envío de respaldos, documentos; por el socket como el cliente. */
public class RespaldosLocalesTest {
	static final String LOGIN = "SYSDBA|masterkey|127.0.0.1|3050|";
	static final byte[] XML = "<INFOBDAPL><BD alias=\"W5APL_1\"/></INFOBDAPL>".getBytes(StandardCharsets.UTF_8);
	static String clave;
	static String respaldo;

	@BeforeClass
	public static void bases() throws Exception {
		clave = new ServicioCifrado().procesarCifrado("C2K.claveW5", true);
		crear("W5APL_1", "CREATE TABLE USUARIOS (NOMBRE VARCHAR(20))", "INSERT INTO USUARIOS VALUES ('ana')");
		crear("CF2_W5_1", "CREATE TABLE POL (CONCEPTO VARCHAR(20))", "INSERT INTO POL VALUES ('uno')", "INSERT INTO POL VALUES ('dos')");
		borrarCarpeta(new File("Respaldos2k"));
	}

	static void borrarCarpeta(File f) {
		File[] hijos = f.listFiles();
		for (int i = 0; hijos != null && i < hijos.length; i++) {
			borrarCarpeta(hijos[i]);
		}
		f.delete();
	}

	static byte[] zip(String nombre, String contenido) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry(nombre));
			z.write(contenido.getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	static List<String> entradas(byte[] zip) throws Exception {
		List<String> nombres = new ArrayList<String>();
		try (ZipInputStream z = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				nombres.add(e.getName());
			}
		}
		return nombres;
	}

	static List<String> entradas(File zip) throws Exception {
		List<String> nombres = new ArrayList<String>();
		for (Object h : new ZipFile(zip).getFileHeaders()) {
			nombres.add(((FileHeader) h).getFileName());
		}
		return nombres;
	}

	static void escribir(Socket s, byte[] datos) throws Exception {
		s.getOutputStream().write(datos);
		s.getOutputStream().flush();
	}

	/** Manda el archivo en bloques de 1 KB, cada uno contestado con "ok" (ManejoArchivos.recibirZipBuffer2). */
	static void enviarBloques(Socket s, byte[] datos) throws Exception {
		assertEquals("1|", leer(s));
		for (int i = 0; i < datos.length; i += 1024) {
			escribir(s, Arrays.copyOfRange(datos, i, Math.min(datos.length, i + 1024)));
			assertEquals("ok", leer(s));
		}
	}

	/** Recibe un envío paginado de 80 KB (ManejoArchivos.enviaRespaldoPaginado); devuelve el encabezado y los bytes. */
	static byte[] recibirPaginado(Socket s, String[] encabezado) throws Exception {
		encabezado[0] = leer(s);
		assertTrue(encabezado[0], encabezado[0].startsWith("1|"));
		int tamanio = Integer.parseInt(encabezado[0].split("\\|")[1]);
		byte[] datos = new byte[tamanio];
		InputStream in = s.getInputStream();
		escribir(s, "ok".getBytes());
		for (int leidos = 0; leidos < tamanio;) {
			int n = in.read(datos, leidos, Math.min(81920 - leidos % 81920, tamanio - leidos));
			leidos += n;
			if (leidos % 81920 == 0 && leidos < tamanio) {
				escribir(s, "ok".getBytes());
			}
		}
		escribir(s, "cerrar\n".getBytes());
		return datos;
	}

	/** RESPALDAR/RESPALDARDD con documentos e INFOBDAPL.XML como el cliente actual; devuelve la respuesta. */
	static String respaldar(String linea, byte[] docs, byte[] copia[]) throws Exception {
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
		return tipo + "| |" + docs + "|" + LOGIN + bases + "|Empresa W5|REFW5|" + nombre + "|CF2|" + copia + "|W5RFC|" + XML.length + "|M|" + clave;
	}

	/** Respaldo local de una empresa, hecho una vez y usado por las pruebas que lo consultan o restauran. */
	static synchronized File respaldo() throws Exception {
		if (respaldo == null) {
			byte[] docs = zip("factura.xml", "<factura/>");
			respaldo = respaldar("RESPALDAR " + lineaRespaldo("L", docs.length, "W5APL_1|CF2_W5_1", "RespW5", "0"), docs, null);
		}
		assertTrue(respaldo, respaldo.startsWith("1|"));
		return new File(respaldo.substring(respaldo.indexOf("]:") + 2).split("\\|")[0]);
	}

	@Test
	public void respaldarLocalUnaEmpresa() throws Exception {
		File zip = respaldo();
		assertTrue(respaldo, respaldo.endsWith("|0|0|0"));
		assertEquals(new File("Respaldos2k/CF2/RespW5").getAbsoluteFile(), zip.getParentFile());
		assertTrue(new ZipFile(zip).isEncrypted());
		List<String> nombres = entradas(zip);
		assertEquals(nombres.toString(), 3, nombres.size());
		assertTrue(nombres.toString(), nombres.contains("INFOBDAPL.XML"));
		assertTrue(nombres.toString(), nombres.stream().anyMatch(n -> n.startsWith("docs_CF2_W5_1_")));
		assertTrue(nombres.toString(), nombres.stream().anyMatch(n -> n.startsWith("CF2_W5_1_") && n.endsWith(".zip")));
	}
}
