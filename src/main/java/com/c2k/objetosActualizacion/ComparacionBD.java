package com.c2k.objetosActualizacion;

import java.util.ArrayList;
import java.util.List;

/**
 * Compara dos listas de nombres de objetos (dominios, generadores): los de la base nueva que faltan
 * en la original son nuevos, y los de la original que ya no están en la nueva se borran.
 */
public class ComparacionBD {
	private List<String> nuevas = new ArrayList<String>();
	private List<String> borrar = new ArrayList<String>();
	private boolean cambios = false;

	public void compararTotalObj(List<String> listaNueva, List<String> listaOriginal) {
		// New lists are created on each call, so lists a caller got from an earlier call are not
		// changed.
		nuevas = new ArrayList<String>();
		borrar = new ArrayList<String>();
		for (String nombre : listaNueva) {
			// The match is exact and case-sensitive, and a name repeated in a list is reported
			// once per occurrence.
			if (!listaOriginal.contains(nombre)) {
				nuevas.add(nombre);
			}
		}
		for (String nombre : listaOriginal) {
			if (!listaNueva.contains(nombre)) {
				borrar.add(nombre);
			}
		}
		cambios = !nuevas.isEmpty() || !borrar.isEmpty();
	}

	public List<String> getNuevas() {
		return nuevas;
	}

	public List<String> getBorrar() {
		return borrar;
	}

	public boolean isCambios() {
		return cambios;
	}
}
