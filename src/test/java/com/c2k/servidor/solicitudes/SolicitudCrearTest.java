/*
 * Sends create requests with SCRIPT through BaseDatosPrueba.conScript and checks each created base
 * by querying it through its alias. Each test clears its own aliases first, so reruns start from
 * no base. PeticionesSDTest also places SCRIPT in S3.
 */
package com.c2k.servidor.solicitudes;

import static com.c2k.BaseDatosPrueba.*;
import static com.c2k.ClienteSD.pedir;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Crear bases de aplicación, R2 y empresa con un script mandado por el socket. */
public class SolicitudCrearTest {
	/**
	 * The primary key is added after the insert; the bad-script test below replaces the ID with
	 * NULL so the insert breaks NOT NULL.
	 */
	public static final String SCRIPT = "/*** Generators ***/\r\nCREATE GENERATOR GEN_CLI;\r\n"
			+ "/*** Tables ***/\r\nCREATE TABLE CLIENTES (ID INTEGER NOT NULL, NOMBRE VARCHAR(40));\r\n"
			+ "/*** Inserts ***/\r\nINSERT INTO CLIENTES (ID, NOMBRE) VALUES (1, 'Ana');\r\n"
			+ "/*** Primary Keys ***/\r\nALTER TABLE CLIENTES ADD CONSTRAINT PK_CLIENTES PRIMARY KEY (ID);\r\n";

	@Test
	public void crearApl() throws Exception {
		// Removes any W4APL left by an earlier run; the delete must answer 1|.
		assertEquals("1|", pedir("ELIMINARAPL " + LOGIN + "W4APL"));
		Thread.sleep(1100); // Firebird no ve dos cambios de databases.conf en el mismo segundo (ver BaseDatosPrueba.crear)
		// The lowercase alias is registered upper-cased, and its description then appears in
		// LISTAALIASAPL.
		assertEquals("1|W4APL", conScript("CREARAPL " + LOGIN + "w4apl|Aplicación W4|CF2|T|FB3", SCRIPT));
		assertEquals(Arrays.asList("1|Ana"), consultar("W4APL", "select ID, NOMBRE from CLIENTES"));
		assertTrue(databasesConf().contains("W4APL = " + DATOS + "W4APL.FDB"));
		assertTrue(pedir("LISTAALIASAPL").contains("W4APL Aplicación W4"));
	}

	@Test
	public void existeOScriptMalo() throws Exception {
		crear("W4EXISTE", "CREATE TABLE PREVIA (ID INTEGER)");
		// An existing base answers 1| without an alias and is left untouched, still holding only
		// PREVIA.
		assertEquals("1|", conScript("CREARAPL " + LOGIN + "W4EXISTE|Existe|CF2|T|FB3", SCRIPT));
		assertEquals(Arrays.asList("PREVIA"), consultar("W4EXISTE", "select RDB$RELATION_NAME from RDB$RELATIONS where RDB$SYSTEM_FLAG = 0"));
		borrar("W4MALO");
		// A statement Firebird rejects fails with that statement in the message, and a NULL key
		// fails the batch; in both cases no file is left behind.
		String r = conScript("CREARAPL " + LOGIN + "W4MALO|Malo|CF2|T|FB3", "/*** Exceptions ***/\r\nCREATE EXCEPTION E_MAL;\r\n");
		assertTrue(r, r.startsWith("0|") && r.contains("CREATE EXCEPTION E_MAL"));
		assertFalse(fdb("W4MALO").exists());
		Thread.sleep(1100); // Firebird no ve dos cambios de databases.conf en el mismo segundo (ver BaseDatosPrueba.crear)
		r = conScript("CREARAPL " + LOGIN + "W4MALO|Malo|CF2|T|FB3", SCRIPT.replace("(1, 'Ana')", "(NULL, 'Ana')"));
		assertTrue(r, r.startsWith("0|") && r.contains("Error al ejecutar lote"));
		assertFalse(fdb("W4MALO").exists());
	}

	@Test
	public void crearAplR2() throws Exception {
		borrar("W4R2");
		// CREARAPLR2 answers 1| with nothing after it, yet the base exists under the upper-cased
		// alias.
		assertEquals("1|", conScript("CREARAPLR2 " + LOGIN + "w4r2|R2|CF2|T", SCRIPT));
		assertEquals(Arrays.asList("1|Ana"), consultar("W4R2", "select ID, NOMBRE from CLIENTES"));
	}

	@Test
	public void crearEmp() throws Exception {
		borrar("W4EMP_1");
		borrar("W4EMP_2");
		// With W4EMP_1 present, CREAREMP picks the next number, so the base becomes W4EMP_2.
		crear("W4EMP_1");
		assertEquals("1|W4EMP_2", conScript("CREAREMP " + LOGIN + "W4EMP|T|FB3", SCRIPT));
		assertEquals(Arrays.asList("1|Ana"), consultar("W4EMP_2", "select ID, NOMBRE from CLIENTES"));
	}
}
