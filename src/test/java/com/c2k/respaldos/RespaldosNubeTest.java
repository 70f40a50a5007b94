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

/** J28–J33: respaldos en la nube por el socket, contra los sustitutos de stubs/ (sin pagar, y con un contrato pagado por la prueba). */
public class RespaldosNubeTest {

	private static final String SIN_CONTRATO = "No cuenta con contrato de Respaldos en la Nube pagado";
	private static String contrato;

	@BeforeClass
	public static void sustitutos() throws Exception {
		ServiciosAdministradosStub.iniciar();
		RespaldosStub.iniciar();
		contrato = new ServicioCifrado().procesarCifrado("6001", true);
	}

	private static void escribir(Socket s, String texto) throws Exception {
		s.getOutputStream().write(texto.getBytes("UTF-8"));
		s.getOutputStream().flush();
	}

	/** Lee "<largo>\n<xml>" como lo mandan LISTARAMAZON y LISTARS3, y contesta cerrar. */
	private static String lista(Socket s) throws Exception {
		String largo = leer(s);
		byte[] xml = s.getInputStream().readNBytes(Integer.parseInt(largo.replace("1|", "")));
		escribir(s, "cerrar\n");
		return largo.substring(0, largo.indexOf('|') + 1) + new String(xml, "UTF-8");
	}

	@Test
	public void saldosYPermisosSinContrato() throws Exception {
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
		String r = pedir("LISTARS3 u6|p6|h|m|" + contrato);
		assertTrue(r, r.startsWith("0|") && r.contains("El contrato 6001 no tiene pagado el servicio de Respaldos en la Nube"));
	}

	@Test
	public void descargasSinContrato() throws Exception {
		assertTrue(pedir("DESCARGARRESPALDO I|A|u6|p6|h|m|" + contrato + "|C2K|r.zip|100|r.zip|x").startsWith("0|"));
		assertTrue(pedir("RECIBIRZIP I|r.zip|C2K|100|u6|p6|equipo6").startsWith("0|"));
		try (Socket s = abrir("DESCARGARAMAZON u6|p6|h|m|equipo6|C2K|100|r.zip")) {
			assertTrue(leer(s).startsWith("0|"));
		}
	}

	@Test
	public void borrarSinContrato() throws Exception {
		byte[] xml = "<Respaldos2000><Respuesta><Lista/></Respuesta></Respaldos2000>".getBytes("UTF-8");
		try (Socket s = abrir("BORRARAMAZON u6|p6|h|m|" + contrato + "|" + xml.length)) {
			assertEquals("1|", leer(s));
			escribir(s, "xml\n");
			assertEquals("ok", leer(s));
			s.getOutputStream().write(xml);
			String r = leer(s);
			assertTrue(r, r.startsWith("0|") && r.contains(SIN_CONTRATO));
		}
	}

	/** Sube por páginas al servicio de Respaldos; devuelve la última línea de respuesta. */
	private static String respaldarAmazon(String usuario, byte[] datos) throws Exception {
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
		assertTrue(respaldarAmazon("u6", new byte[2000]).contains(SIN_CONTRATO));
	}

	@Test
	public void respaldarListarDescargarAmazonConContratoPagado() throws Exception {
		RespaldosStub.pagarContrato("pagado6", "p6", "equipo6", 100000, 50000);
		byte[] datos = new byte[(1 << 20) * 3 / 2];
		new Random(6).nextBytes(datos);
		String r = respaldarAmazon("pagado6", datos);
		assertTrue(r, r.contains("Nombre=\"nube6.zip\"") && r.contains("LargoBytes=\"" + datos.length + "\""));
		try (Socket s = abrir("LISTARAMAZON pagado6|p6|h|m|equipo6")) {
			assertTrue(lista(s).contains("Nombre=\"nube6.zip\""));
		}
		try (Socket s = abrir("DESCARGARAMAZON pagado6|p6|h|m|equipo6|C2K|" + datos.length + "|nube6.zip")) {
			assertEquals("1|", leer(s));
			escribir(s, "ok");
			assertArrayEquals(datos, s.getInputStream().readNBytes(datos.length));
			escribir(s, "cerrar\n");
		}
		assertTrue(pedir("CONSULTASALDOS pagado6|p6|h|m|equipo6").contains("saldo=100000|ocupado=" + datos.length / 1000 + "|"));
		assertEquals("1|", pedir("PUEDEDESCARGARDD pagado6|p6|equipo6|" + 40000L * 1024));
		assertEquals("1|", pedir("REGISTRADD equipo6|" + 40000L * 1024));
		assertTrue(pedir("PUEDEDESCARGARDD pagado6|p6|equipo6|" + 40000L * 1024).contains("Saldo de descarga insuficiente: disponibles 10000 KB"));
		assertEquals("1|", pedir("ACTUALIZADD pagado6|p6|equipo6|777"));
		assertTrue(pedir("CONSULTASALDOS pagado6|p6|h|m|equipo6").contains("ocupado=777|"));
		assertEquals("1|EMPRESA6", pedir("LISTAREPOSITORIOS pagado6|p6"));
	}
}
