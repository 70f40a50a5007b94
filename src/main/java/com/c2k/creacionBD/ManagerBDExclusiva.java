package com.c2k.creacionBD;

import java.util.HashSet;
import java.util.Set;

/**
 * Registro único de las bases de datos tomadas para trabajo exclusivo (respaldo, actualización, borrado).
 * setBD la toma, liberaBD la libera y bdDisponible dice si nadie la tiene. Los alias de Firebird no
 * distinguen mayúsculas, así que el nombre se guarda en mayúsculas.
 */
public class ManagerBDExclusiva {
	private static ManagerBDExclusiva instancia;
	private final Set<String> basesOcupadas = new HashSet<String>();

	private ManagerBDExclusiva() {
	}

	/**
	 * Synchronized so that two threads cannot create two registries.
	 */
	public static synchronized ManagerBDExclusiva getSingletonObject() {
		if (instancia == null) {
			instancia = new ManagerBDExclusiva();
		}
		return instancia;
	}

	/** Toma la base; regresa false si ya estaba tomada. */
	public synchronized boolean setBD(String nombreBD) {
		// Set.add returns false if the name is already present, so a second taker gets false.
		// "ventas" and "VENTAS" are treated as the same base.
		return basesOcupadas.add(nombreBD.toUpperCase());
	}

	/** Libera la base. */
	public synchronized void liberaBD(String nombreBD) {
		// Releasing a base that is not taken does nothing.
		basesOcupadas.remove(nombreBD.toUpperCase());
	}

	public synchronized boolean bdDisponible(String nombreBD) {
		return !basesOcupadas.contains(nombreBD.toUpperCase());
	}
}
