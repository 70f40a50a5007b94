/*
 * Updates a base built from ORIGINAL with the NUEVA script sent over the socket, and checks that
 * the data survives the new structure. PeticionesSDTest reuses both constants. actualizaVersionEmp
 * runs a version update on a base and checks the name of the resulting data file.
 */
package com.c2k.servidor.solicitudes;

import static com.c2k.BaseDatosPrueba.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Actualizar la estructura de una base con un script y migrarla por respaldo y restauración. */
public class SolicitudActualizarTest {
	public static final String ORIGINAL[] = { "CREATE TABLE CLIENTES (ID INTEGER NOT NULL PRIMARY KEY, NOMBRE VARCHAR(10), SALDO INTEGER, NOTAS BLOB SUB_TYPE 1)",
			"INSERT INTO CLIENTES VALUES (1, 'Ana', 5, 'nota uno')", "INSERT INTO CLIENTES VALUES (2, 'Luis', 7, NULL)" };
	public static final String NUEVA = "/*** Tables ***/\r\n"
			+ "CREATE TABLE CLIENTES (ID INTEGER NOT NULL, NOMBRE VARCHAR(40), SALDO DOUBLE PRECISION, NOTAS BLOB SUB_TYPE 1 SEGMENT SIZE 80, CORREO VARCHAR(30));\r\n"
			+ "CREATE TABLE TACTUALIZACION (NOMBRE_TABLA VARCHAR(31), REEMPLAZAR CHAR(1));\r\n"
			+ "/*** Primary Keys ***/\r\nALTER TABLE CLIENTES ADD CONSTRAINT PK_CLIENTES PRIMARY KEY (ID);\r\n";

	private void actualiza(String comando, String alias) throws Exception {
		crear(alias, ORIGINAL);
		// The answer is 1| and the alias. Rows must keep their values, with SALDO now read as 5.0
		// and 7.0 and CORREO empty.
		assertEquals("1|" + alias, conScript(comando + " " + LOGIN + alias + "|FB3", NUEVA));
		assertEquals(Arrays.asList("1|Ana|5.0|nota uno|", "2|Luis|7.0||"), consultar(alias, "select ID, NOMBRE, SALDO, NOTAS, CORREO from CLIENTES order by ID"));
		// Reads the stored type and length of NOMBRE and SALDO from the Firebird catalog; lengths
		// 40 and 8 match VARCHAR(40) and an 8-byte double.
		assertEquals(Arrays.asList("37|40", "27|8"), consultar(alias, "select F.RDB$FIELD_TYPE, F.RDB$FIELD_LENGTH from RDB$RELATION_FIELDS R join RDB$FIELDS F on F.RDB$FIELD_NAME = R.RDB$FIELD_SOURCE"
				+ " where R.RDB$RELATION_NAME = 'CLIENTES' and R.RDB$FIELD_NAME in ('NOMBRE', 'SALDO') order by R.RDB$FIELD_POSITION"));
	}

	@Test
	public void actualizarEmp() throws Exception {
		actualiza("ACTUALIZAREMP", "W4ACTEMP_1");
	}

	@Test
	public void actualizarApl() throws Exception {
		actualiza("ACTUALIZARAPL", "W4ACTAPL");
	}

	@Test
	public void actualizaVersionEmp() throws Exception {
		crear("W4VER_1", ORIGINAL);
		// The answer names the alias and a data file with the _D suffix, and the rows stay
		// readable through the alias.
		assertEquals("1|W4VER_1|" + DATOS + "W4VER_1_D.FDB", pedirV("ACTUALIZAVERSIONEMP SYSDBA|masterkey|127.0.0.1|3050|3050|W4VER_1"));
		assertEquals(Arrays.asList("1|Ana"), consultar("W4VER_1", "select ID, NOMBRE from CLIENTES where ID = 1"));
	}

	private static String pedirV(String l) throws Exception {
		return com.c2k.ClienteSD.pedir(l);
	}
}
