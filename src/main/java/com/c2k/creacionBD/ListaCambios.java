package com.c2k.creacionBD;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Convierte los valores de "SELECT * FROM CHANGES" (planos, 7 por renglón, en el orden de la tabla:
 * CHANGE_ID, CHANGE_TYPE, SOURCE_KEY_FIELD, SOURCE_KEY, SOURCE_TABLE, USERNAME, FECHAMOV) en objetos ChangesBD.
 */
public class ListaCambios {
	private static final int COLUMNAS = 7;

	public List<ChangesBD> regresaLista(List<String> valores, String baseOD) {
		List<ChangesBD> lista = new ArrayList<ChangesBD>();
		// Only whole rows are read. A trailing partial row is dropped, and an empty list gives an
		// empty result.
		for (int n = 0; n + COLUMNAS <= valores.size(); n += COLUMNAS) {
			ChangesBD cambio = new ChangesBD();
			// Offsets 0 (CHANGE_ID) and 5 (USERNAME) are not copied.
			cambio.setTipo(valores.get(n + 1));
			cambio.setAtributo(valores.get(n + 2));
			cambio.setValorAtributo(valores.get(n + 3));
			cambio.setTabla(valores.get(n + 4));
			// FECHAMOV llega como texto de un TIMESTAMP, p. ej. "2024-01-31 10:15:00.0"
			cambio.setFechaCambio(valores.get(n + 6) == null ? null : Timestamp.valueOf(valores.get(n + 6).trim()));
			cambio.setBaseOD(baseOD);
			lista.add(cambio);
		}
		return lista;
	}
}
