package com.c2k.servidor.solicitudes;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SolicitudFechaHora {

	/**
	 * Fecha y hora de este equipo: "1|dd/MM/yyyy HH:mm:ss".
	 */
	public String fechaHora() {
		// A new SimpleDateFormat per call, as it is not thread-safe; uses the default time zone.
		return "1|" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}
}
