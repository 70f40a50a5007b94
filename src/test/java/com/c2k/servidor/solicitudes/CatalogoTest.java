/*
 * Sends catalog requests to the running program as text lines through ClienteSD.pedir and checks
 * the pipe-separated answers. CATEMP holds two tables, a generator, a view and a procedure, with
 * rows 1 and 7 in CLIENTES. CATAPL holds TEJERCICIOS_EMPRESAS, listing CATEMP with no version.
 * Both bases are built once for the class and shared by every test.
 */
package com.c2k.servidor.solicitudes;

import static com.c2k.BaseDatosPrueba.LOGIN;
import static com.c2k.ClienteSD.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.c2k.BaseDatosPrueba;

import java.io.FileWriter;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Consultas al catálogo de Firebird, por el socket como el cliente. */
public class CatalogoTest {

	@BeforeClass
	public static void bases() throws Exception {
		// CLIENTES2 starts empty and GEN_CLIENTES2_ID at zero, so copiaTabla can check both after
		// the copy.
		BaseDatosPrueba.crear("CATEMP",
				"CREATE TABLE CLIENTES (ID INTEGER NOT NULL PRIMARY KEY, NOMBRE VARCHAR(30))",
				"CREATE TABLE CLIENTES2 (ID INTEGER NOT NULL PRIMARY KEY, NOMBRE VARCHAR(30))",
				"CREATE GENERATOR GEN_CLIENTES2_ID",
				"CREATE VIEW VCLIENTES AS SELECT NOMBRE FROM CLIENTES",
				"CREATE PROCEDURE PCLIENTES RETURNS (N INTEGER) AS BEGIN N = 1; SUSPEND; END",
				"INSERT INTO CLIENTES VALUES (1, 'UNO')", "INSERT INTO CLIENTES VALUES (7, 'SIETE')");
		BaseDatosPrueba.crear("CATAPL",
				"CREATE TABLE TEJERCICIOS_EMPRESAS (BASE_DATOS VARCHAR(30), VERSION_FB VARCHAR(2))",
				"INSERT INTO TEJERCICIOS_EMPRESAS VALUES ('CATEMP', NULL)");
	}

	@Test
	public void versionYPuerto() throws Exception {
		// The base can be named by alias with A or by full file path with R, and both answer 1|30.
		// A missing alias is compared only on its leading 0|.
		assertEquals("1|30", pedir("EXISTEVERSION CATEMP|A|SYSDBA|masterkey|127.0.0.1"));
		assertEquals("1|30", pedir("EXISTEVERSION " + BaseDatosPrueba.DATOS + "CATEMP.FDB|R|SYSDBA|masterkey|127.0.0.1"));
		assertEquals("0|", pedir("EXISTEVERSION NOHAY|A|SYSDBA|masterkey|127.0.0.1").substring(0, 2));
		// PUERTOBD answers 1| plus the port. With only user and password the request is rejected,
		// and the message is compared only up to the prefix "Los datos de la petici".
		assertEquals("1|3050", pedir("PUERTOBD CATEMP|SYSDBA|masterkey|127.0.0.1"));
		assertTrue(pedir("PUERTOBD CATEMP|SYSDBA").startsWith("0|Los datos de la petici"));
	}

	@Test
	public void guardaVersion() throws Exception {
		// Reads CATEMP's version and stores it in CATAPL's row for CATEMP, whose VERSION_FB was
		// NULL, giving CATEMP|30.
		assertEquals("1", pedir("GUARDAVERSIONFB SYSDBA|masterkey|127.0.0.1|CATEMP|CATAPL"));
		assertEquals(Arrays.asList("CATEMP|30"), BaseDatosPrueba.consultar("CATAPL", "SELECT * FROM TEJERCICIOS_EMPRESAS"));
	}

	@Test
	public void disponible() throws Exception {
		// A free base answers 1|. While the second connection below is open, the answer starts
		// with 0|1| and reports one active connection.
		assertEquals("1|", pedir("DISPONIBLE " + LOGIN + "CATEMP"));
		try (Connection otra = BaseDatosPrueba.conectar("CATEMP")) {
			assertTrue(pedir("DISPONIBLE " + LOGIN + "CATEMP").startsWith("0|1|La base de datos CATEMP tiene 1 conexion activa"));
		}
		// Without the base name the request fails with an empty field after 0| and the field-count
		// message.
		String r = pedir("DISPONIBLE " + LOGIN);
		assertTrue(r, r.startsWith("0||") && r.contains("La cadena recibida no tiene los campos esperados"));
	}

	@Test
	public void listaAliasAplicacion() throws Exception {
		// Rewrites CNF/listaaliasapl.xml under the working directory. The answer lists each alias
		// with its description, in file order after 1|, and sistema does not appear.
		try (FileWriter xml = new FileWriter("CNF/listaaliasapl.xml")) {
			xml.write("<listaaliases><aliases tipo=\"Aplicacion\">"
					+ "<alias nombre=\"CATAPL\" descripcion=\"Catalogo\" sistema=\"C2K\"/>"
					+ "<alias nombre=\"OTRA\" descripcion=\"Otra\" sistema=\"C2K\"/></aliases></listaaliases>");
		}
		assertEquals("1|CATAPL Catalogo|OTRA Otra", pedir("LISTAALIASAPL"));
	}

	@Test
	public void listaObjetos() throws Exception {
		// LISTAAPL and LISTAEMP list tables, then views, then procedures. LISTATBL, LISTAVST and
		// LISTAPRC each list one kind, and a request without a base answers an empty string.
		assertEquals("CLIENTES|CLIENTES2|VCLIENTES|PCLIENTES", pedir("LISTAAPL " + LOGIN + "CATEMP"));
		assertEquals("CLIENTES|CLIENTES2|VCLIENTES|PCLIENTES", pedir("LISTAEMP " + LOGIN + "CATEMP"));
		assertEquals("CLIENTES|CLIENTES2", pedir("LISTATBL " + LOGIN + "CATEMP"));
		assertEquals("VCLIENTES", pedir("LISTAVST " + LOGIN + "CATEMP"));
		assertEquals("PCLIENTES", pedir("LISTAPRC " + LOGIN + "CATEMP"));
		assertEquals("", pedir("LISTATBL " + LOGIN));
	}

	@Test
	public void copiaTabla() throws Exception {
		// Copies CLIENTES into CLIENTES2 with flag T. Both rows arrive, and the generator ends at
		// 7, the largest copied ID.
		assertEquals("1|", pedir("COPIARTABLA " + LOGIN + "CATEMP|CLIENTES|CLIENTES2|T"));
		assertEquals(Arrays.asList("1|UNO", "7|SIETE"), BaseDatosPrueba.consultar("CATEMP", "SELECT * FROM CLIENTES2 ORDER BY ID"));
		assertEquals(Arrays.asList("7"), BaseDatosPrueba.consultar("CATEMP", "SELECT GEN_ID(GEN_CLIENTES2_ID, 0) FROM RDB$DATABASE"));
		// Without the target table and flag the copy fails, with an error naming
		// SolicitudCopiarTabla and copiarTabla.
		assertTrue(pedir("COPIARTABLA " + LOGIN + "CATEMP|CLIENTES").startsWith("0|1; SolicitudCopiarTabla; copiarTabla"));
	}
}
