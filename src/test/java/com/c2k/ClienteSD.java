package com.c2k;

import com.c2k.servidor.Principal;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Cliente de prueba: pide un puerto con "test" al puerto principal y manda una línea "COMANDO campos\r\n",
 * como lo hace el cliente de escritorio. El programa corre en target/sd (ver pom) con CNF/ de este proyecto.
 */
public final class ClienteSD {
	/**
	 * Read once, when the class loads, from CNF/ini.properties relative to the working directory.
	 * A missing file or key makes class initialisation fail.
	 */
	public static final int PUERTO = puertoPrincipal();
	private static boolean iniciado;

	private ClienteSD() {
	}

	private static int puertoPrincipal() {
		Properties ini = new Properties();
		try (FileInputStream in = new FileInputStream("CNF/ini.properties")) {
			ini.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Integer.parseInt(ini.getProperty("PUERTO"));
	}

	/**
	 * Synchronized with a flag so the server starts only once per JVM, however many test classes
	 * call this.
	 */
	public static synchronized void iniciar() throws Exception {
		if (!iniciado) {
			Principal.main(new String[0]);
			iniciado = true;
		}
	}

	/** Manda "test" al puerto principal y devuelve la respuesta "1|puerto". */
	public static String test(int principal) throws Exception {
		// The server may still be starting. This retries 102 times, 100 ms apart (about 10 s),
		// then rethrows the last IOException.
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", principal)) {
				new PrintWriter(s.getOutputStream(), true).println("test");
				return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
			} catch (IOException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** Abre la petición y manda la línea; el socket queda abierto para mandar o recibir archivos. */
	public static Socket abrir(String linea) throws Exception {
		iniciar();
		// The reply is "1|puerto". The request itself goes to that per-request port, not the main
		// one.
		int puerto = Integer.parseInt(test(PUERTO).split("\\|")[1]);
		Socket s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket("127.0.0.1", puerto);
			} catch (IOException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
		// Ten-minute read timeout, so long backups and restores don't fail mid-wait.
		s.setSoTimeout(600000);
		OutputStream out = s.getOutputStream();
		out.write((linea + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		return s;
	}

	public static String leer(Socket s) throws IOException {
		StringBuilder linea = new StringBuilder();
		int c;
		// Reads byte by byte so nothing past the newline is consumed; any file bytes that follow
		// stay in the stream for the caller.
		while ((c = s.getInputStream().read()) != -1 && c != '\n') {
			linea.append((char) c);
		}
		// Each byte was stored as one char, so re-encoding as ISO-8859-1 and decoding as UTF-8
		// rebuilds multibyte characters. trim drops the '\r'. At end of stream this returns
		// whatever was read, possibly "".
		return new String(linea.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
	}

	/** Una petición completa: la línea y la primera línea de la respuesta. */
	public static String pedir(String linea) throws Exception {
		try (Socket s = abrir(linea)) {
			return leer(s);
		}
	}
}
