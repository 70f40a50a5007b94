package com.c2k.respaldos.procesos;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** El calendario de los respaldos automáticos: las carpetas {día del año, año} que se borran. */
public class UtilidadesRespaldosTest {

	/**
	 * Wraps crearListaRespEliCalend, which fills the list it is given. Each {day, year} pair
	 * becomes text such as "[363, 2025]" so that whole lists compare with assertEquals.
	 */
	private static List<String> borrar(int diaInicio, int anioInicio, int diaHoy, int anioHoy, int diarios, int semanal, int semanas, int mes) {
		List<int[]> borrar = new ArrayList<>();
		UtilidadesRespaldos.crearListaRespEliCalend(borrar, diaInicio, anioInicio, diaHoy, anioHoy, diarios, semanal, semanas, mes);
		return borrar.stream().map(Arrays::toString).collect(Collectors.toList());
	}

	@Test
	public void primerosDiasDelAnioSiguienteAlDeInicio() {
		// la carpeta diaria vuelve al año de inicio, 28 días después del inicio: es la mensual y se conserva
		assertEquals(Arrays.asList(), borrar(335, 2025, 3, 2026, 5, 0, 0, 1));
		// la diaria vuelve al año anterior y la semanal no: la semanal es del año en curso
		assertEquals(Arrays.asList("[363, 2025]", "[3, 2026]"), borrar(347, 2025, 10, 2026, 12, 1, 1, 0));
	}
}
