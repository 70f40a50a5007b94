/*
 * One Jackson ObjectMapper with default settings, made per instance, serves both directions:
 * objectToJson calls writeValueAsString and jsonToObject calls readValue into the requested class.
 * The IllegalArgumentException text starts differently for each direction, so callers can tell a
 * write failure from a read failure.
 */
package com.c2k.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * TransformadorJson over Jackson databind. Failures are rethrown unchecked with their cause.
 */
public class TransformadorJsonImpl implements TransformadorJson {

	private final ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public String objectToJson(Object objeto) {
		try {
			return objectMapper.writeValueAsString(objeto);
		} catch (IOException e) {
			throw new IllegalArgumentException("No se pudo convertir a JSON: " + e.getMessage(), e);
		}
	}

	@Override
	public <T> T jsonToObject(String json, Class<T> clase) {
		try {
			return objectMapper.readValue(json, clase);
		} catch (IOException e) {
			throw new IllegalArgumentException("No se pudo leer el JSON: " + e.getMessage(), e);
		}
	}
}
