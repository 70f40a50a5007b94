/*
 * Stand-in for the ServiciosAdministrados SOAP service (licences, contracts and the IAM keys of a
 * cloud-backup contract), which cannot be had here. It implements the existing SEI and is published on
 * 127.0.0.1:8091, the soap:address of src/main/resources/ServiciosAdministrados.wsdl.
 * The licence and contract operations always refuse. consultaIAM answers that the contract is not paid unless a
 * test's own in-process call to pagarContrato set it paid; then it hands the keys of the S3 replacement
 * (stubs/s3.sh, read from the s3proxy settings file, system property s3proxy.conf) for the contract's bucket.
 */
package stubs;

import a.ServicioCifrado;

import com.c2k.ws.respuesta.RespuestaWS;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import mx.com.c2k.ws.soap.servicios.ServiciosAdministrados;

@WebService(endpointInterface = "mx.com.c2k.ws.soap.servicios.ServiciosAdministrados", serviceName = "ServiciosAdministradosService",
		portName = "ServiciosAdministradosPort", targetNamespace = "http://wsdl/")
public class ServiciosAdministradosStub implements ServiciosAdministrados {

	public static final String DIRECCION = "http://127.0.0.1:8091/ServiciosAdministrados";
	private static final Map<Integer, String[]> CONTRATOS = new ConcurrentHashMap<>();
	private static Endpoint endpoint;
	private final ServicioCifrado cifrado = new ServicioCifrado();

	public static synchronized void iniciar() {
		if (endpoint == null) {
			endpoint = Endpoint.publish(DIRECCION, new ServiciosAdministradosStub());
		}
	}

	/** Sólo para pruebas: el contrato queda pagado para ese usuario y contraseña. */
	public static void pagarContrato(int contrato, String usuario, String contrasena) {
		CONTRATOS.put(contrato, new String[] { usuario, contrasena });
	}

	public static void main(String[] args) {
		iniciar();
		System.out.println("ServiciosAdministrados en " + DIRECCION + "?wsdl");
	}

	@Override
	public String consultaIAM(String usuario, String contrasena, String contrato, String operacion, String v5, String v6, String v7, String v8) {
		try {
			int numero = Integer.parseInt(cifrado.procesarCifrado(contrato, false));
			String[] pagado = CONTRATOS.get(numero);
			if (pagado == null) {
				return error(1, "El contrato " + numero + " no tiene pagado el servicio de Respaldos en la Nube");
			}
			if (!pagado[0].equals(cifrado.procesarCifrado(usuario, false)) || !pagado[1].equals(contrasena)) {
				return error(2, "Usuario o contraseña incorrectos");
			}
			Properties s3 = new Properties();
			try (FileInputStream in = new FileInputStream(System.getProperty("s3proxy.conf", "stubs/run/s3proxy.conf"))) {
				s3.load(in);
			}
			String cubeta = "contrato" + numero;
			new File(s3.getProperty("jclouds.filesystem.basedir"), cubeta).mkdirs();
			RespuestaWS.Respuesta respuesta = new RespuestaWS.Respuesta();
			respuesta.setRespuesta(cifrado.procesarCifrado("{\"AccessKey\":{\"UserName\":\"" + cubeta + "\",\"AccessKeyId\":\"" + s3.getProperty("s3proxy.identity")
					+ "\",\"SecretAccessKey\":\"" + s3.getProperty("s3proxy.credential") + "\"}}", true));
			RespuestaWS ws = respuesta(false, 0, "");
			ws.setRESPUESTA(respuesta);
			return new Gson().toJson(ws);
		} catch (NumberFormatException e) {
			return error(3, "Contrato inválido");
		} catch (IOException | RuntimeException | com.c2k.exceptiones.ExceptionPocoEsperada e) {
			return error(4, "Error del servicio: " + e.getMessage());
		}
	}

	@Override
	public String validaLicencia(String usuario, String contrasena, String serie, String huella, String proceso, String sistema, String version) {
		return error(10, "Licencia no válida");
	}

	@Override
	public String validaContrato(String usuario, String contrasena, String contrato, String servicio, String v5, String v6, String v7, String v8) {
		return error(11, "Contrato no vigente");
	}

	@Override
	public String consultaDatos(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7) {
		return error(11, "Contrato no vigente");
	}

	@Override
	public String verificarSistemas(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7) {
		return error(10, "Licencia no válida");
	}

	@Override
	public String verificarUsuarios(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7) {
		return error(10, "Licencia no válida");
	}

	@Override
	public String actualizaContratosServicios(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7) {
		return error(11, "Contrato no vigente");
	}

	@Override
	public String obtenerEstadoSesiones(String contrato) {
		return error(11, "Contrato no vigente");
	}

	private static RespuestaWS respuesta(boolean hayError, int numero, String mensaje) {
		RespuestaWS ws = new RespuestaWS();
		RespuestaWS.ErrorWS error = new RespuestaWS.ErrorWS();
		error.setError(hayError);
		error.setNoError(numero);
		error.setMensaje(mensaje);
		ws.setERROR(error);
		return ws;
	}

	private static String error(int numero, String mensaje) {
		return new Gson().toJson(respuesta(true, numero, mensaje));
	}
}
