package com.c2k.jackson;

/**
 * Converts objects to JSON text and back, hiding the JSON library.
 */
public interface TransformadorJson {

	/**
	 * TransformadorJsonImpl reports failures as IllegalArgumentException.
	 */
	String objectToJson(Object objeto);

	<T> T jsonToObject(String json, Class<T> clase);
}
