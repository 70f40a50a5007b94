/*
 * Hands a plain Object to objectToJson, prints the returned text, then passes it to jsonToObject
 * and ignores the result.
 */
package com.c2k.jackson;

public class SerializacionEncapsulada {
	public static void main(String[] args) {
		TransformadorJson jsonTransformador = new TransformadorJsonImpl();
		
		Object usuario = new Object();
		
		String jsonUsuario = jsonTransformador.objectToJson(usuario);
		System.out.println("listaUsuarios->"+jsonUsuario);
		jsonTransformador.jsonToObject(jsonUsuario, Object.class);
	}
}
