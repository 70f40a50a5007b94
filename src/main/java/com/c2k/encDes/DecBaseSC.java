/*
 * Base64 encoding and decoding helpers, plus a UTF-8 round trip. Text methods turn strings into
 * bytes and back with the platform default charset, so encriptar and desencriptar round-trip
 * correctly when both run under the same default charset. The byte methods skip any charset
 * conversion. Only desencriptar and convertUTF8 wrap their failures in ExceptionPocoEsperada, with
 * code 22.
 */
package com.c2k.encDes;

import com.c2k.exceptiones.ExceptionPocoEsperada;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public class DecBaseSC {
	
	public String desencriptar(String cadena) throws ExceptionPocoEsperada{
		try {
			// The decoded bytes are read with the platform default charset, so non-ASCII text must
			// have been encoded under that same charset.
			return new String(java.util.Base64.getDecoder().decode(cadena));
		} catch (IllegalArgumentException iae) {
			// The JDK decoder throws IllegalArgumentException for characters outside the Base64
			// alphabet or bad padding; the input itself is copied into the message.
			throw new ExceptionPocoEsperada(22, "El par\ufffdmetro precfdi no se puede decodificar de base 64 en DecBaseSC.desencriptarSimple("+cadena+")->"+iae.getMessage());
		}
		
	}
	
	/**
	 * Same decode as desencriptar, but an IllegalArgumentException from invalid input reaches the
	 * caller unwrapped.
	 */
	public String desencriptarSimple(String cadena) {
		java.util.Base64.Decoder dec = java.util.Base64.getDecoder();
		return new String(dec.decode(cadena));
	}
	
	public String encriptar(String cadena) {
		// getBytes() uses the default charset; for example "abc" gives bytes 0x61 0x62 0x63, i.e.
		// 24 bits, which encode to "YWJj".
		return java.util.Base64.getEncoder().encodeToString(cadena.getBytes());
	}
	
	/**
	 * Counterpart of desencriptarB64bytes for binary data, where no charset should be applied.
	 */
	public String encriptarBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
	
	/**
	 * Encodes the text as UTF-8 and reads it back with the same charset, so it comes back
	 * unchanged whatever the platform default charset is.
	 */
	public String convertUTF8(String preCFDI) throws ExceptionPocoEsperada {
		try {
			return new String(preCFDI.getBytes("UTF-8"), "UTF-8");
		} catch (Exception e) {
			// UnsupportedEncodingException is the checked exception that getBytes(String) and new
			// String(byte[], String) declare. The else branch catches anything else, such as the
			// NullPointerException for a null argument. Both are wrapped with the same code and
			// text.
			if (e instanceof UnsupportedEncodingException) {
				throw new ExceptionPocoEsperada(22, "El parametro precfdi no se puede codificar a UTF-8 en Timbrado.timbrarMasterEdiPruebas("+preCFDI+") ", (UnsupportedEncodingException)e);
			} else {
				throw new ExceptionPocoEsperada(22, "El parametro precfdi no se puede codificar a UTF-8 en Timbrado.timbrarMasterEdiPruebas("+preCFDI+") ", e);
				
			}
		}
	}
	
	/**
	 * Invalid Base64 throws an unchecked IllegalArgumentException here.
	 */
	public byte[] desencriptarB64bytes(String cadena) {
		return java.util.Base64.getDecoder().decode(cadena);
	}

	/**
	 * Prints the Base64 form of several literal values and then decodes a few encoded literals.
	 */
	public static void main(String args[]) {
		System.out.println(""+new DecBaseSC().encriptar("172.31.18.109"));
		System.out.println(""+new DecBaseSC().encriptar("203.0.113.10"));
		System.out.println("-------------------------------------------");
		System.out.println(""+new DecBaseSC().encriptar("203.0.113.11"));
		System.out.println(""+new DecBaseSC().encriptar("PUBLICACIONESTIM.FDB"));
		System.out.println(""+new DecBaseSC().encriptar("USUARIOJAVA"));
		System.out.println(""+new DecBaseSC().encriptar("<PASSWORD>"));
		System.out.println("-------------------------------------------");
		System.out.println(""+new DecBaseSC().encriptar("PUBLICACIONES.FDB"));
		System.out.println(""+new DecBaseSC().encriptar("SYSDBA"));
		System.out.println(""+new DecBaseSC().encriptar("<PASSWORD>"));
		System.out.println();
		System.out.println(""+new DecBaseSC().encriptar("ventas.gdb"));
		System.out.println(""+new DecBaseSC().encriptar("USRKEY"));
		System.out.println(""+new DecBaseSC().encriptar("<PASSWORD>"));
		// Only the desencriptar calls need the try, because they alone throw a checked exception;
		// the first one that fails skips the rest.
		try {
			System.out.println(""+new DecBaseSC().desencriptar("TUZXLTE3ODY4"));
			System.out.println(""+new DecBaseSC().desencriptar("W0NAMmYyNTYzYzY="));
			System.out.println(""+new DecBaseSC().desencriptar("MDUjQzJLIzA4IzEz"));
			System.out.println("Prueba");
			System.out.println(""+new DecBaseSC().desencriptar("aHR0cDovLzcyLjMuMjAzLjEzNzoxMDEvVGltYnJhZG9DRkRTZXJ2aWNlRXh0ZXJuYWwuYXNteD9vcD1UaW1icmFkb0NGRFN0clhNTA=="));
			System.out.println("Real");
			System.out.println(""+new DecBaseSC().desencriptar("aHR0cHM6Ly93d3cubWFzZmFjdHVyYXdlYi5jb20ubXg6OTkvVGltYnJhZG9DRkRTZXJ2aWNlRXh0ZXJuYWwuYXNteA=="));
		} catch (ExceptionPocoEsperada e) {
			e.printStackTrace();
		}
	}
}
