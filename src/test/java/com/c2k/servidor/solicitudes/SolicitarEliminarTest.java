/*
 * Runs the three delete requests through one helper. A base is created, and its delete is refused
 * while a second connection holds it. Once that connection closes, the delete succeeds, removing
 * the file and the databases.conf entry and leaving exactly one new .fbk backup in RespaldosFBK.
 */
package com.c2k.servidor.solicitudes;

import static com.c2k.BaseDatosPrueba.*;
import static com.c2k.ClienteSD.pedir;
import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;

import org.junit.Test;

/** Borrar bases (con respaldo en RespaldosFBK) y negarse mientras otra conexión la usa. */
public class SolicitarEliminarTest {

	private void elimina(String comando, String alias) throws Exception {
		crear(alias, "CREATE TABLE T1 (ID INTEGER)");
		try (Connection otra = conectar(alias)) {
			assertEquals("0|La base de datos " + alias + " se encuentra en uso y no podra eliminarse.", pedir(comando + " " + LOGIN + alias));
			assertTrue(fdb(alias).exists());
		}
		// Files named after the alias from earlier runs are counted first, so the check expects
		// one more than before.
		File[] antes = new File("RespaldosFBK").listFiles();
		assertEquals("1|", pedir(comando + " " + LOGIN + alias));
		assertFalse(fdb(alias).exists());
		assertFalse(databasesConf().contains(alias + " = "));
		String[] fbk = new File("RespaldosFBK").list((d, n) -> n.startsWith(alias + "_") && n.endsWith(".fbk"));
		assertEquals(1 + (antes == null ? 0 : java.util.Arrays.stream(antes).filter(f -> f.getName().startsWith(alias + "_")).count()), fbk.length);
	}

	@Test
	public void eliminarApl() throws Exception {
		elimina("ELIMINARAPL", "W4BORAPL");
	}

	@Test
	public void eliminaYRespalda() throws Exception {
		elimina("ELIMINAYRESP", "W4BORRESP");
	}

	@Test
	public void eliminarEmp() throws Exception {
		elimina("ELIMINAREMP", "W4BOREMP_1");
	}

	@Test
	public void pocosCampos() throws Exception {
		// Too few fields give an error ending with that text; CREARAPLR2 with only three fields
		// gets the general missing-parameters message.
		String r = pedir("ELIMINAREMP SYSDBA|masterkey|127.0.0.1|3050");
		assertTrue(r, r.startsWith("0|") && r.endsWith("La cadena enviada es incorrecta"));
		assertEquals("0|Los datos de la petición son incorrectos o faltan parámetros", pedir("CREARAPLR2 SYSDBA|masterkey|127.0.0.1"));
	}
}
