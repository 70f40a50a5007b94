/*
 * Prints DecBaseSC.encriptar for four literal values, then desencriptar for four encoded literals,
 * one result per line. A fresh DecBaseSC is built for each call, and any ExceptionPocoEsperada
 * propagates out of main.
 */
package com.c2k.test;

import com.c2k.encDes.DecBaseSC;
import com.c2k.exceptiones.ExceptionPocoEsperada;

public class pruebasencDes {

	public static void main(String[] args) throws ExceptionPocoEsperada {

		System.out.println(new DecBaseSC().encriptar("BDUSR/FBAD.FDB"));
		System.out.println(new DecBaseSC().encriptar("SYSDBA"));
		System.out.println(new DecBaseSC().encriptar("masterkey"));
		System.out.println(new DecBaseSC().encriptar("localhost"));
		System.out.println(new DecBaseSC().desencriptar("QkRVU1IvRkJBRC5GREI="));
		System.out.println(new DecBaseSC().desencriptar("U1lTREJB"));
		System.out.println(new DecBaseSC().desencriptar("bWFzdGVya2V5"));
		System.out.println(new DecBaseSC().desencriptar("bG9jYWxob3N0"));

	}
}
