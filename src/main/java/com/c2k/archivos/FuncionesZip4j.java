/*
 * Builds, checks and extracts backup zip archives with zip4j. Compression writes the archive into
 * the working directory and then runs validaZip, which deletes an invalid archive before failing.
 * Extraction first checks each entry's resolved path against the destination. It then extracts and
 * returns the file list that ManejoArchivos reports for that destination. unZipTotal repeats
 * extraction for inner zips found there, and failures surface as C2kServerException with codes 350
 * or 700 to 702.
 */
package com.c2k.archivos;

import a.ServicioCifrado;

import com.c2k.excepciones.C2kServerException;
import com.c2k.exceptiones.ExceptionPocoEsperada;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class FuncionesZip4j {
	/**
	 * Shared by every unZip call to pass the caller's password through procesarCifrado before it
	 * is handed to zip4j.
	 */
	private ServicioCifrado cifrador;

	public FuncionesZip4j() {
		cifrador = new ServicioCifrado();
	}

	public void comprimirArchivoBasicoEncy(List<ArchivoBasico> lista, String nombreZip, String pswEncy)
			throws C2kServerException {
		try {
			// The archive path is the JVM working directory plus nombreZip; the catch block
			// rebuilds the same path to delete a partial file.
			String usuario = System.getProperty("user.dir");
			ZipFile zipFile = new ZipFile(usuario + File.separator + nombreZip);
			ArrayList<File> filesToAdd = new ArrayList<File>();

			for (int i = 0; i < lista.size(); i++) {
				System.out.println("ruta----" + lista.get(i).getRutaArchivo());
				System.out.println("nombre--" + lista.get(i).getNombreArchivo());
				// Only the path of each ArchivoBasico decides what is added; the printed names do
				// not affect the entries.
				filesToAdd.add(new File(lista.get(i).getRutaArchivo()));
			}
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			// A null or empty password leaves the archive unencrypted with plain deflate; any
			// other value turns on AES with a 256-bit key for every added file.
			if ((pswEncy != null) && !(pswEncy.isEmpty())) {
				parameters.setPassword(pswEncy);
				// set the encryption flag to true
				parameters.setEncryptFiles(true);

				// set the encryption method to use
				parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

				// set the key strength (@see Zip4jConstants#AES_STRENGTH_128,
				// @see
				// Zip4jConstants#AES_STRENGTH_256, and @see
				// Zip4jConstants#AES_STRENGTH_192)
				parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			}

			zipFile.addFiles(filesToAdd, parameters);

			
			// Runs after addFiles so the finished archive is checked; a C2kServerException from
			// here is not caught below and reaches the caller unchanged.
			validaZip(usuario + File.separator + nombreZip);

		} catch (ZipException e) {
			e.printStackTrace();
			// A ZipException while building removes whatever partial zip was written before
			// reporting code 350.
			ManejoArchivos ma = new ManejoArchivos();
			ma.eliminaArchivo(System.getProperty("user.dir") + File.separator + nombreZip);
			ma = null;
			throw new C2kServerException(350, "FuncionesZip4j", "comprimirArchivoBasicoEncy", e, "Ocurri\u00f3 un error al construir el archivo de respaldo. Por favor vuelva a realizar su tarea de respaldo.");
		}
	}
	
	/**
	 * Fails with code 350 and deletes the file when zip4j does not see a valid archive;
	 * unencrypted archives also get a second check from FuncionesZip.
	 */
	public void validaZip(String rutaYNombre) throws C2kServerException {
		try {
			ZipFile zipFile = new ZipFile(new File(rutaYNombre));
			if (!zipFile.isValidZipFile()) {
				ManejoArchivos ma = new ManejoArchivos();
				ma.eliminaArchivo(rutaYNombre);
				ma = null;
				throw new C2kServerException(350, "FuncionesZip4j", "validaZip", null, "Ocurri\u00f3 un error al construir el archivo de respaldo. Por favor vuelva a realizar su tarea de respaldo.");
			}else {
				System.out.println("Ok es v\u00e1lido");
			}
			if (!zipFile.isEncrypted()) {
				FuncionesZip fz = new FuncionesZip();
				fz.validaZip(rutaYNombre);
			}
			System.out.println("Ok es v\u00e1lido x2");
		} catch (ZipException zipExce) {
			zipExce.printStackTrace();
			zipExce.printStackTrace();
		} catch (C2kServerException c2kSExcep) {
			c2kSExcep.printStackTrace();
			throw c2kSExcep;
		}
	}

	/**
	 * 
	 * @param rutaYNombreArchivo, path y nombre del zip
	 * @param rutaDestino, path con el nombre del equipo.
	 * @param psw
	 * @return
	 * @throws C2kServerException
	 */
	public List<String> unZip(String rutaYNombreArchivo, String rutaDestino, String psw)
			throws C2kServerException {
		List<String> lista = null;
		lista = new ArrayList<String>();
		
		try {
			ZipFile zipFile = new ZipFile(rutaYNombreArchivo);
			
			// The password is processed and set only when the archive is encrypted, so psw is
			// ignored for plain archives.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(cifrador.procesarCifrado(psw, false));
			}
			
			// Entry paths are checked before extractAll, so one entry that resolves outside the
			// destination stops extraction before any file is written.
			validaEntradasZip(zipFile, rutaDestino);

			zipFile.extractAll(rutaDestino);
			
			
			
		} catch (ZipException e) {
			e.printStackTrace();
			// The text "wrong password" in the exception message or its cause's message becomes
			// code 701; any other zip failure becomes 700.
			if ((e.getMessage() != null && e.getMessage().toLowerCase().contains("wrong password"))
					|| (e.getCause() != null && e.getCause().getMessage() != null
							&& e.getCause().getMessage().toLowerCase().contains("wrong password"))) {
				throw new C2kServerException(701, "GrupoZip4j", "unZip", e, "Ocurri\u00f3 un error al intentar descomprimir el zip de respaldo. La contrasena es incorrecta.");
			} else {
				throw new C2kServerException(700, "GrupoZip4j", "unZip", e, "Ocurri\u00f3 un error al intentar descomprimir el zip de respaldo.");
			}
		} catch (ExceptionPocoEsperada e) {
			e.printStackTrace();
			// An ExceptionPocoEsperada raised inside the try is reported as code 702.
			throw new C2kServerException(702, "", "unZip", e, "No se pudo recuperar o realizar el respaldo. La contrasena es incorrecta.");
		}
		ManejoArchivos ma = new ManejoArchivos();
		// The returned list is whatever regresaListaRuta reports for the destination folder after
		// extraction.
		lista = ma.regresaListaRuta(rutaDestino);
		return lista;
	}

	private void validaEntradasZip(ZipFile zipFile, String rutaDestino) throws ZipException, C2kServerException {
		try {
			// Canonical paths resolve ".." segments and links, so the comparison below works on
			// real locations.
			File base = new File(rutaDestino).getCanonicalFile();
			// The trailing separator keeps a sibling folder that shares the prefix from passing:
			// with base /tmp/dest, /tmp/dest2/x fails while /tmp/dest/a/b.txt passes.
			String prefijo = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
			List<?> encabezados = zipFile.getFileHeaders();
			if (encabezados == null) {
				return;
			}
			for (Object obj : encabezados) {
				String nombre = ((FileHeader) obj).getFileName();
				String destino = new File(base, nombre).getCanonicalPath();
				// An entry such as ../x resolves to /tmp/x, which is neither the base nor under
				// it, so the whole extraction fails with code 700.
				if (!destino.equals(base.getPath()) && !destino.startsWith(prefijo)) {
					throw new C2kServerException(700, "GrupoZip4j", "unZip", null, "Ocurri\u00f3 un error al intentar descomprimir el zip de respaldo.");
				}
			}
		} catch (IOException e) {
			throw new C2kServerException(700, "GrupoZip4j", "unZip", e, "Ocurri\u00f3 un error al intentar descomprimir el zip de respaldo.");
		}
	}
	
	/**
	 * Este método utiliza el unzip y además descomprime los zip contenidos en el respaldo
	 * 
	 * @param rutaAndArchivo
	 * @param rutaDirDestino
	 * @param psw
	 */
	public List<String> unZipTotal(String rutaAndArchivo, String rutaDirDestino, String psw)
			throws C2kServerException {
		List<String> lista = null;
		File folder = new File(rutaDirDestino);
		// Created up front so unZip has an existing destination to canonicalize and extract into.
		folder.mkdirs();

		lista = new ArrayList<String>();
		
		System.out.println("zipRespaldo >> " + rutaAndArchivo + "  DirDestino >> " + rutaDirDestino);

		lista = this.unZip(rutaAndArchivo, rutaDirDestino, psw);
		for (String f : lista) {
			File entrada = new File(f);

			// Inner archives whose names contain .zip but neither docs_ nor repo_ are extracted
			// into the same folder with an empty password; for example datos.zip is opened while
			// docs_1.zip stays packed.
			if (entrada.getName().contains(".zip") && !entrada.getName().contains("docs_") && !entrada.getName().contains("repo_")) {
				// The inner path is rebuilt from the destination and the bare name, so only zips
				// directly in that folder are found. Their contents are not added to the returned
				// list.
				this.unZip(rutaDirDestino + File.separator + entrada.getName(), rutaDirDestino, "");
			}
		}
		return lista;
	}

}
