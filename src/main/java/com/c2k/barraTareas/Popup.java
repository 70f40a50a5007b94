/*
 * Popup menu with one "Salir" item; choosing it calls Principal.ejecutaAlSalir() from the AWT
 * event thread.
 */
package com.c2k.barraTareas;

import com.c2k.servidor.Principal;

import java.awt.MenuItem;
import java.awt.PopupMenu;

public class Popup extends PopupMenu {
	private static final long serialVersionUID = 1L;

	public Popup() {
		MenuItem salir = new MenuItem("Salir");
		salir.addActionListener(e -> Principal.ejecutaAlSalir());
		add(salir);
	}
}
