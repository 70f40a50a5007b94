/*
 * Calls PeticionesSD.peticionSD directly with PeticionSD objects, after the program, its socket
 * and RespaldosStub are started. The helper peticion fills one request shape with the Firebird
 * login and an alias. scriptEnS3 writes SQL scripts into the bucket directory whose content then
 * shows up in the created bases. The tests check plain answers, the refusal of cloud-backup
 * requests without a contract, and a full create, update and delete cycle, each result checked
 * with BaseDatosPrueba queries.
 */
package com.c2k.servidor;

import static com.c2k.BaseDatosPrueba.*;
import static org.junit.Assert.*;

import com.c2k.ClienteSD;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.sd.domain.PeticionSD;
import com.c2k.sd.domain.RespuestaSD;
import com.c2k.servidor.solicitudes.SolicitudActualizarTest;
import com.c2k.servidor.solicitudes.SolicitudCrearTest;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.RespaldosStub;

/** PeticionesSD.peticionSD, la llamada pública, con el programa iniciado y el sustituto de S3 de stubs/. */
public class PeticionesSDTest {

	/**
	 * Runs once for the class: the program must answer on ClienteSD.PUERTO and RespaldosStub must
	 * be running before any request can build a base from a script.
	 */
	@BeforeClass
	public static void programa() throws Exception {
		ClienteSD.iniciar();
		ClienteSD.test(ClienteSD.PUERTO);
		RespaldosStub.iniciar();
	}

	/**
	 * The alias is also sent as the script name, with version 1; files such as SDEMP_1.sql and
	 * SDACT_1_1.sql are written to match. A null alias serves requests that need no base.
	 */
	private static RespuestaSD peticion(TipoSolicitud tipo, String alias) {
		PeticionSD peticion = new PeticionSD(tipo);
		peticion.setAliasBaseDatos(alias);
		peticion.setUsuario("SYSDBA");
		peticion.setContrasena("masterkey");
		peticion.setHost("127.0.0.1");
		peticion.setPuerto(3050);
		peticion.setNombreScript(alias);
		peticion.setVersionScript("1");
		peticion.setCrearRegistros(true);
		peticion.setDescripcionBd("Prueba SD");
		peticion.setSistema("CF2");
		return new PeticionesSD().peticionSD(peticion);
	}

	/** Deja el script en la cubeta USER_NAME_AWS del sustituto de S3. */
	private static void scriptEnS3(String nombre, String script) throws Exception {
		Properties s3 = new Properties();
		// The bucket base directory comes from the file named by the s3proxy.conf system property,
		// and the bucket name from the USER_NAME_AWS environment variable, so both must be set.
		try (FileInputStream in = new FileInputStream(System.getProperty("s3proxy.conf"))) {
			s3.load(in);
		}
		File cubeta = new File(s3.getProperty("jclouds.filesystem.basedir"), System.getenv("USER_NAME_AWS"));
		// Written as ISO-8859-1, replacing any earlier script of the same name.
		Files.write(new File(cubeta, nombre).toPath(), script.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void respuestasSimples() throws Exception {
		// TEST, VERSION and FECHAHORA need no base; the time must be two digits, two digits, a
		// four-digit year and a time to the second.
		assertEquals("ok", peticion(TipoSolicitud.TEST, null).getRespuesta());
		assertTrue(peticion(TipoSolicitud.VERSION, null).getRespuesta().contains("3.5.0.0"));
		assertTrue(peticion(TipoSolicitud.FECHAHORA, null).getRespuesta().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		crear("SDEXISTE");
		assertEquals("1", peticion(TipoSolicitud.EXISTE, "SDEXISTE").getRespuesta());
		// A missing alias answers "0" and is not an error, unlike the unknown operation below.
		RespuestaSD no = peticion(TipoSolicitud.EXISTE, "SDNOEXISTE");
		assertEquals("0", no.getRespuesta());
		assertFalse(no.getError().isError());
		assertNotNull(peticion(TipoSolicitud.LISTAALIASAPL, null).getRespuesta());
		// DEFAULT is served as no operation, so it comes back as an error with that exact message.
		RespuestaSD nada = peticion(TipoSolicitud.DEFAULT, null);
		assertTrue(nada.getError().isError());
		assertEquals("La operación no existe", nada.getError().getMensajeError());
	}

	@Test
	public void saldosSinContrato() throws Exception {
		// The four backup-balance requests share one check. With backup data for account C2K and
		// no paid cloud-backup contract, each must fail with that message, and the tipo name
		// labels which one failed.
		for (TipoSolicitud tipo : new TipoSolicitud[] { TipoSolicitud.CONSULTASALDOS, TipoSolicitud.PUEDEDESCARGARDD, TipoSolicitud.REGISTRADD,
				TipoSolicitud.ACTUALIZADD }) {
			PeticionSD peticion = new PeticionSD(tipo);
			DatosRespaldo datos = new DatosRespaldo();
			datos.setDatosRespaldo("u7", "p7", "h7", "m7", "equipo7", "C2K", "", "", "", "", "", "");
			peticion.setDatosRespaldo(datos);
			RespuestaSD respuesta = new PeticionesSD().peticionSD(peticion);
			assertTrue(tipo.name(), respuesta.getError().isError());
			assertTrue(tipo.name() + ": " + respuesta.getError().getMensajeError(),
					respuesta.getError().getMensajeError().contains("No cuenta con contrato de Respaldos en la Nube pagado"));
		}
	}

	@Test
	public void crearActualizarYEliminar() throws Exception {
		// Bases left by earlier runs are removed first, so CREAREMP for alias SDEMP answers
		// SDEMP_1 as the first numbered name.
		borrar("SDEMP_1");
		borrar("SDAPL");
		scriptEnS3("SDEMP_1.sql", SolicitudCrearTest.SCRIPT);
		// The CREARAPL request for SDAPL is served by the script stored as C2K_Aplicaciones_1.sql,
		// not one named after its alias.
		scriptEnS3("C2K_Aplicaciones_1.sql", SolicitudCrearTest.SCRIPT);
		assertEquals("SDEMP_1", peticion(TipoSolicitud.CREAREMP, "SDEMP").getRespuesta());
		assertEquals(Arrays.asList("1|Ana"), consultar("SDEMP_1", "select ID, NOMBRE from CLIENTES"));
		// Waits past one second before the next base is registered, as Firebird misses two
		// databases.conf changes within the same second.
		Thread.sleep(1100);
		assertFalse(peticion(TipoSolicitud.CREARAPL, "SDAPL").getError().isError());
		assertEquals(Arrays.asList("1|Ana"), consultar("SDAPL", "select ID, NOMBRE from CLIENTES"));

		// Both update kinds start from the ORIGINAL table and receive the NUEVA script. The rows
		// must survive with SALDO turned into a double and the new CORREO column empty.
		for (String alias : new String[] { "SDACT_1", "SDACTAPL" }) {
			crear(alias, SolicitudActualizarTest.ORIGINAL);
			scriptEnS3(alias + "_1.sql", SolicitudActualizarTest.NUEVA);
			assertEquals(alias, peticion(alias.equals("SDACT_1") ? TipoSolicitud.ACTUALIZAREMP : TipoSolicitud.ACTUALIZARAPL, alias).getRespuesta());
			assertEquals(Arrays.asList("1|Ana|5.0|nota uno|", "2|Luis|7.0||"), consultar(alias, "select ID, NOMBRE, SALDO, NOTAS, CORREO from CLIENTES order by ID"));
		}

		// The same one-second spacing is kept before each delete, since each one changes
		// databases.conf.
		Thread.sleep(1100);
		// A delete must remove the FDB file, and for the application base also its databases.conf
		// entry.
		assertFalse(peticion(TipoSolicitud.ELIMINAREMP, "SDEMP_1").getError().isError());
		assertFalse(fdb("SDEMP_1").exists());
		Thread.sleep(1100);
		assertFalse(peticion(TipoSolicitud.ELIMINARAPL, "SDAPL").getError().isError());
		assertFalse(fdb("SDAPL").exists());
		assertFalse(databasesConf().contains("SDAPL = "));
	}
}
