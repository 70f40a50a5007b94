package com.c2k.servidor;

import com.c2k.barraTareas.IconoBarraTareas;

import java.awt.TrayIcon;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Arranque del Servidor de Datos: icono en la barra de tareas (si el sistema la tiene) y el hilo Servicio.
 */
public class Principal {

	/**
	 * Static so the static cambiaStatus can reach it without an instance.
	 */
	private static IconoBarraTareas icono;

	public static void main(String[] args) {
		// Created before the Servicio thread starts, so status calls from that thread find it
		// already set.
		icono = new IconoBarraTareas();
		new Servicio().start();
	}

	/**
	 * Cambia el icono y el texto del icono de la barra de tareas; con mostrarMensaje lo avisa en un globo.
	 */
	public static void cambiaStatus(boolean mostrarMensaje, boolean activo, String imagen, String mensaje) {
		// Does nothing when there is no tray icon, so status calls are harmless without a system
		// tray.
		if (icono == null || icono.trayIcon == null) {
			return;
		}
		// imagen is a file name inside the Imagenes folder of the working directory.
		icono.trayIcon.setImage(new ImageIcon("Imagenes" + File.separator + imagen).getImage());
		icono.trayIcon.setToolTip(mensaje);
		if (mostrarMensaje) {
			icono.trayIcon.displayMessage("Servidor de Datos", mensaje,
					activo ? TrayIcon.MessageType.INFO : TrayIcon.MessageType.ERROR);
		}
	}

	/**
	 * Termina el Servidor de Datos; los cambios de configuración se toman al volver a iniciarlo.
	 */
	public static void ejecutaAlSalir() {
		System.exit(0);
	}
}
