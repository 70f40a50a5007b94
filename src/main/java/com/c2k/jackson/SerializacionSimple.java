/*
 * Uses a Jackson ObjectMapper directly to write a plain Object as a JSON string, print it, and
 * read that string back as an Object whose result is discarded.
 */
package com.c2k.jackson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class SerializacionSimple {
	
	public static void main(String[] args) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			Object usuario = new Object();
			String jsonUsuario = objectMapper.writeValueAsString(usuario);
			System.out.println("jsonUsuario->"+jsonUsuario);
			objectMapper.readValue(jsonUsuario, Object.class);
		} catch (JsonProcessingException e) {
			// JsonProcessingException extends IOException, so this catch must stay above the
			// broader one or it could never be reached.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
}
