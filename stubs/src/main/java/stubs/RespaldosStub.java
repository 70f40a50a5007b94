/*
 * Stand-in for the Respaldos SOAP service (permission, balance and registration of cloud backups,
 * and the paged store behind RESPALDARAMAZON / DESCARGARAMAZON), which cannot be had here. It implements the existing
 * SEI and is published on 127.0.0.1:8092, the soap:address of src/main/resources/Respaldos.wsdl; it answers in the
 * Respaldos2000 XML the callers read. Every account is unpaid ("sin contrato") unless a test's own in-process call
 * to pagarContrato set it paid; then it checks and moves the balances (KB) and keeps the backups it is sent.
 */
package stubs;

import com.c2k.serilizacion.SerializacionXML;
import com.c2k.xml.respaldos.Archivo;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import mx.com.c2k.ws.soap.respaldos.Respaldos;

@WebService(endpointInterface = "mx.com.c2k.ws.soap.respaldos.Respaldos", serviceName = "RespaldosService", portName = "RespaldosPort",
		targetNamespace = "http://wsdl/")
public class RespaldosStub implements Respaldos {

	public static final String DIRECCION = "http://127.0.0.1:8092/Respaldos";
	private static final int PAGINA = 10485760;
	private static final Map<String, Cuenta> CUENTAS = new ConcurrentHashMap<>();
	private static Endpoint endpoint;

	static class Cuenta {
		String usuario, contrasena, contrato;
		long saldo, ocupado, descargas;
		final Map<String, Archivo> archivos = new TreeMap<>();
		final Map<String, byte[]> datos = new ConcurrentHashMap<>();
		final Map<String, Carpeta> empresas = new TreeMap<>();
		ByteArrayOutputStream subiendo;
	}

	public static synchronized void iniciar() {
		if (endpoint == null) {
			endpoint = Endpoint.publish(DIRECCION, new RespaldosStub());
		}
	}

	/** Sólo para pruebas: contrato pagado con saldo de almacenamiento y de descarga en KB. */
	public static void pagarContrato(String usuario, String contrasena, String contrato, long saldoKb, long descargasKb) {
		Cuenta c = new Cuenta();
		c.usuario = usuario;
		c.contrasena = contrasena;
		c.contrato = contrato;
		c.saldo = saldoKb;
		c.descargas = descargasKb;
		CUENTAS.put(usuario, c);
	}

	public static void main(String[] args) {
		iniciar();
		System.out.println("Respaldos en " + DIRECCION + "?wsdl");
	}

	/** La cuenta por usuario y contraseña; sin usuario (registro de descargas DD), por el contrato enviado como equipo. */
	private static Cuenta cuenta(String usuario, String contrasena, String equipo) {
		if (usuario == null || usuario.isEmpty()) {
			return CUENTAS.values().stream().filter(c -> c.contrato.equals(equipo)).findFirst().orElse(null);
		}
		Cuenta c = CUENTAS.get(usuario);
		return c != null && c.contrasena.equals(contrasena) ? c : null;
	}

	private static long numero(String s) {
		return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
	}

	@Override
	public synchronized String respaldar(String usuario, String contrasena, String host, String mac, String equipo, String a5, String a6, String a7,
			String a8, byte[] bytes, String paginacion, String fecha, String operacion) {
		Cuenta c = cuenta(usuario, contrasena, equipo);
		if (c == null) {
			return sinContrato();
		}
		long kb = "".equals(operacion) ? 0 : numero(a7);
		switch (operacion) {
		case "tieneContrato":
		case "puedeListar":
		case "puedeBorrar":
			return ok(c, null, null);
		case "puedeRespaldar":
			return c.ocupado + kb > c.saldo ? error("3", "Saldo insuficiente para respaldar: disponibles " + (c.saldo - c.ocupado) + " KB") : ok(c, null, null);
		case "registraRespaldo":
			c.ocupado += kb;
			c.archivos.put(a5, archivo(a5, fecha, kb * 1000, a8));
			return ok(c, null, null);
		case "puedeDescargar":
			return kb > c.descargas ? error("4", "Saldo de descarga insuficiente: disponibles " + c.descargas + " KB") : ok(c, null, null);
		case "descuentaDescarga":
			c.descargas -= kb;
			return ok(c, null, null);
		case "ajustaSaldos":
			c.ocupado = kb;
			return ok(c, null, null);
		case "registraBorrado":
			c.ocupado = Math.max(0, c.ocupado - kb);
			c.archivos.remove(a6);
			return ok(c, null, null);
		case "":
			return subir(c, a5, a6, a7, a8, bytes, paginacion, fecha);
		default:
			return error("9", "Operación no reconocida: " + operacion);
		}
	}

	/** Subida por páginas: "bytes" en una sola petición, o "n/bytes/KB[/carpeta]" con -1 en la última. */
	private String subir(Cuenta c, String sistema, String nombre, String infoEmpresa, String tipo, byte[] bytes, String paginacion, String fecha) {
		String[] p = paginacion.split("/");
		boolean primera = p.length == 1 || p[0].equals("1");
		if (primera) {
			long kb = p.length == 1 ? bytes.length / 1024 : numero(p[2]);
			if (c.ocupado + kb > c.saldo) {
				return error("3", "Saldo insuficiente para respaldar: disponibles " + (c.saldo - c.ocupado) + " KB");
			}
			c.subiendo = new ByteArrayOutputStream();
		} else if (c.subiendo == null) {
			return error("5", "No hay un respaldo en curso");
		}
		c.subiendo.write(bytes, 0, bytes.length);
		if (p.length > 1 && !p[0].equals("-1")) {
			return ok(c, c.contrato, null);
		}
		byte[] todo = c.subiendo.toByteArray();
		c.subiendo = null;
		String ruta = sistema + "/" + nombre + ".zip";
		c.datos.put(ruta, todo);
		c.archivos.put(ruta, archivo(nombre + ".zip", fecha, todo.length, tipo));
		c.ocupado += todo.length / 1000;
		Carpeta empresa = new Carpeta();
		empresa.setNombre(sistema);
		for (String par : infoEmpresa.split("\" ")) {
			String[] kv = par.replace("\"", "").split("=", 2);
			if (kv[0].equals("empresa")) {
				empresa.setEmpresa(kv[1]);
			} else if (kv[0].equals("referencia")) {
				empresa.setReferencia(kv[1]);
			}
		}
		c.empresas.put(sistema, empresa);
		return ok(c, c.contrato, lista(c));
	}

	private static Archivo archivo(String nombre, String fecha, long bytes, String tipo) {
		Archivo a = new Archivo();
		a.setNombre(nombre);
		a.setFechaHora(fecha);
		a.setLargoBytes(Long.toString(bytes));
		a.setTipoRespaldo(tipo);
		a.setBorrado(false);
		return a;
	}

	private static Respaldos2000.Respuesta.Lista lista(Cuenta c) {
		Respaldos2000.Respuesta.Lista lista = new Respaldos2000.Respuesta.Lista();
		Map<String, Carpeta> carpetas = new TreeMap<>();
		for (Map.Entry<String, Archivo> e : c.archivos.entrySet()) {
			String sistema = e.getKey().contains("/") ? e.getKey().substring(0, e.getKey().indexOf('/')) : "";
			carpetas.computeIfAbsent(sistema, s -> {
				Carpeta carpeta = new Carpeta();
				carpeta.setNombre(s);
				carpeta.setBorrado(false);
				lista.getCarpeta().add(carpeta);
				return carpeta;
			}).getArchivo().add(e.getValue());
		}
		return lista;
	}

	@Override
	public synchronized String listar(String usuario, String contrasena, String host, String mac, String equipo, String ruta, String a6, String a7) {
		Cuenta c = cuenta(usuario, contrasena, equipo);
		return c == null ? sinContrato() : ok(c, c.contrato, lista(c));
	}

	@Override
	public synchronized String listarRepositorios(String usuario, String contrasena, String a2, String a3, String a4, String a5, String a6) {
		Cuenta c = cuenta(usuario, contrasena, null);
		if (c == null) {
			return sinContrato();
		}
		Respaldos2000.Respuesta.Lista lista = new Respaldos2000.Respuesta.Lista();
		for (Carpeta e : c.empresas.values()) {
			Carpeta carpeta = new Carpeta();
			carpeta.setNombre(e.getEmpresa());
			carpeta.setBorrado(false);
			lista.getCarpeta().add(carpeta);
		}
		return ok(c, c.contrato, lista);
	}

	@Override
	public synchronized String borrar(String usuario, String contrasena, String host, String mac, String equipo, String xml, String a6, String a7) {
		Cuenta c = cuenta(usuario, contrasena, equipo);
		if (c == null) {
			return sinContrato();
		}
		try {
			Respaldos2000 pedido = new SerializacionXML().getObjectRespaldos(xml);
			for (Carpeta carpeta : pedido.getRespuesta().getLista().getCarpeta()) {
				for (Archivo a : carpeta.getArchivo()) {
					String ruta = carpeta.getNombre() + "/" + a.getNombre();
					byte[] d = c.datos.remove(ruta);
					if (c.archivos.remove(ruta) != null && d != null) {
						c.ocupado = Math.max(0, c.ocupado - d.length / 1000);
					}
				}
			}
		} catch (Exception e) {
			return error("6", "No se pudo leer la lista a borrar: " + e.getMessage());
		}
		return ok(c, c.contrato, lista(c));
	}

	@Override
	public synchronized String consultar(String usuario, String contrasena, String host, String mac, String consulta, String equipo, String sistema) {
		Cuenta c = cuenta(usuario, contrasena, equipo);
		if (c == null) {
			return sinContrato();
		}
		if (!"saldo".equals(consulta)) {
			return error("9", "Consulta no reconocida: " + consulta);
		}
		Respaldos2000 r = respuesta("0", "saldo=" + c.saldo + "|ocupado=" + c.ocupado + "|disponible=" + (c.saldo - c.ocupado) + "|descargas=" + c.descargas);
		r.getRespuesta().setNombreCarpeta(c.contrato);
		return xml(r);
	}

	@Override
	public synchronized byte[] descargar(String usuario, String contrasena, String host, String mac, String equipo, String ruta, String pagina, String tamanio,
			String a8, String a9) {
		Cuenta c = cuenta(usuario, contrasena, equipo);
		if (c == null) {
			throw new WebServiceException("No cuenta con contrato de Respaldos en la Nube pagado");
		}
		byte[] d = c.datos.get(ruta.startsWith("C2K/") ? ruta.substring(4) : ruta);
		if (d == null) {
			throw new WebServiceException("No existe el respaldo " + ruta);
		}
		int n = pagina == null || pagina.isEmpty() ? 0 : Integer.parseInt(pagina) - 1;
		if (n == -1) {
			return d;
		}
		return Arrays.copyOfRange(d, Math.min(d.length, n * PAGINA), Math.min(d.length, (n + 1) * PAGINA));
	}

	private static Respaldos2000 respuesta(String numero, String mensaje) {
		Respaldos2000 r = new Respaldos2000();
		Respaldos2000.Error e = new Respaldos2000.Error();
		e.setNumero(numero);
		e.setMensaje(mensaje);
		r.setError(e);
		r.setRespuesta(new Respaldos2000.Respuesta());
		return r;
	}

	private static String ok(Cuenta c, String carpeta, Respaldos2000.Respuesta.Lista lista) {
		Respaldos2000 r = respuesta("", "");
		r.getRespuesta().setNombreCarpeta(carpeta == null ? c.contrato : carpeta);
		r.getRespuesta().setLista(lista);
		return xml(r);
	}

	private static String sinContrato() {
		return error("1", "No cuenta con contrato de Respaldos en la Nube pagado");
	}

	private static String error(String numero, String mensaje) {
		return xml(respuesta(numero, mensaje));
	}

	private static String xml(Respaldos2000 r) {
		try {
			return new SerializacionXML().getStringRespaldos(r);
		} catch (Exception e) {
			throw new WebServiceException(e);
		}
	}
}
