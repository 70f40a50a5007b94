/*
 * Builds five folder trees from one text in different encoding variants and writes a small .info
 * file into each, so the resulting names can be compared on disk. main is empty, so
 * generarCarpetasLocal runs only when called from elsewhere. Each block creates "name/name.zip" as
 * a directory only if it is absent, then appends the fixed text to "name/name.zip/name.info". When
 * the directory already exists nothing is written. Any exception is swallowed by the outer catch,
 * so a failure in one block silently skips the later ones.
 */
package com.c2k.test;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.FileSystems;

public class CreadDir {

	public static void main(String[] args) throws UnsupportedEncodingException {
	}

	public static void generarCarpetasLocal() throws UnsupportedEncodingException {
		String ruta = "Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas_gc";
		String ruta2 = "Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas_2_gc";
		String ruta3 = "Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas_3_gc";
		String ruta4 = "Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas_4_gc";
		String ruta5 = "Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas_3_gc";
		// Encoding to UTF-8 and decoding as UTF-8 round-trips, so ruta2Nueva holds the same
		// characters as ruta2.
		String ruta2Nueva=new String(ruta2.getBytes("UTF-8"), "UTF-8");
		// Reading ISO-8859-1 bytes as UTF-8 keeps ASCII characters, but any byte at or above 0x80
		// is reinterpreted as part of a multi-byte sequence or replaced, so this name can differ
		// from ruta3.
		String rutaNueva3=new String(ruta3.getBytes("ISO_8859_1"), "UTF-8");
		// UTF-8 bytes read as ISO-8859-1 turn each non-ASCII character into two or more Latin-1
		// characters, so the name grows.
		String rutaNueva4=new String(ruta4.getBytes("UTF-8"), "ISO_8859_1");
		// ruta5 has the same text as ruta3; the ISO-8859-1 round trip keeps characters within that
		// set and maps the rest to '?'.
		String rutaNueva5=new String(ruta5.getBytes("ISO_8859_1"), "ISO_8859_1");
		
		
		try {
			System.out.println("ruta: " + ruta + " " + ruta+".zip");
			// The path is relative, so it resolves against the working directory, and the ".zip"
			// level is a folder, not an archive.
			File directorio = new File(ruta
					+ FileSystems.getDefault().getSeparator() + ruta
					+ ".zip");
			if (!directorio.exists()) {
				// mkdirs also creates the outer folder; when it returns false the .info file is
				// not written.
				if (directorio.mkdirs()) {
					File archivo = new File(ruta
							+ FileSystems.getDefault().getSeparator()
							+ ruta + ".zip"
							+ FileSystems.getDefault().getSeparator()
							+ ruta + ".info");
					// Append mode adds to any existing file content instead of replacing it.
					FileWriter escribir = new FileWriter(archivo, true);
					escribir.write("Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas");
					escribir.close();
				}
			}
			System.out.println("ruta2: " + ruta2Nueva + " " + ruta2Nueva+".zip");
			File directorio2 = new File(ruta2Nueva
					+ FileSystems.getDefault().getSeparator() + ruta2Nueva
					+ ".zip");
			if (!directorio2.exists()) {
				if (directorio2.mkdirs()) {
					File archivo = new File(ruta2Nueva
							+ FileSystems.getDefault().getSeparator()
							+ ruta2Nueva + ".zip"
							+ FileSystems.getDefault().getSeparator()
							+ ruta2Nueva + ".info");
					FileWriter escribir = new FileWriter(archivo, true);
					escribir.write("Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas");
					escribir.close();
				}
			}
			
			
			// Same steps as the first block, using the UTF-8-decoded variant.
			System.out.println("ruta3: " + rutaNueva3 + " " + rutaNueva3+".zip");
			File directorio3 = new File(rutaNueva3
					+ FileSystems.getDefault().getSeparator() + rutaNueva3
					+ ".zip");
			if (!directorio3.exists()) {
				if (directorio3.mkdirs()) {
					File archivo = new File(rutaNueva3
							+ FileSystems.getDefault().getSeparator()
							+ rutaNueva3 + ".zip"
							+ FileSystems.getDefault().getSeparator()
							+ rutaNueva3 + ".info");
					FileWriter escribir = new FileWriter(archivo, true);
					escribir.write("Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas");
					escribir.close();
				}
			}
			
			
			// Same steps, using the variant that was expanded through ISO-8859-1.
			System.out.println("ruta4: " + rutaNueva4 + " " + rutaNueva4+".zip");
			File directorio4 = new File(rutaNueva4
					+ FileSystems.getDefault().getSeparator() + rutaNueva4
					+ ".zip");
			if (!directorio4.exists()) {
				if (directorio4.mkdirs()) {
					File archivo = new File(rutaNueva4
							+ FileSystems.getDefault().getSeparator()
							+ rutaNueva4 + ".zip"
							+ FileSystems.getDefault().getSeparator()
							+ rutaNueva4 + ".info");
					FileWriter escribir = new FileWriter(archivo, true);
					escribir.write("Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas");
					escribir.close();
				}
			}
			
			
			// Same steps for the ISO-8859-1 round-trip variant.
			System.out.println("ruta5: " + rutaNueva5 + " " + rutaNueva5+".zip");
			File directorio5 = new File(rutaNueva5
					+ FileSystems.getDefault().getSeparator() + rutaNueva5
					+ ".zip");
			if (!directorio5.exists()) {
				if (directorio5.mkdirs()) {
					File archivo = new File(rutaNueva5
							+ FileSystems.getDefault().getSeparator()
							+ rutaNueva5 + ".zip"
							+ FileSystems.getDefault().getSeparator()
							+ rutaNueva5 + ".info");
					FileWriter escribir = new FileWriter(archivo, true);
					escribir.write("Grupo C\u00ef\u00bf\u00bdas con ac\u00ef\u00bf\u00bdntos \u00ef\u00bf\u00bd, y comas");
					escribir.close();
				}
			}
			
			
			
		} catch (Exception e) {
		}
	}
}
