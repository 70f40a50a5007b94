package com.c2k.barraTareas;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * Creates the tray icon when the class is built; there is no separate show step.
 */
public class IconoBarraTareas {
	
	public ImageIcon im;
	public TrayIcon trayIcon;
	public Popup popup;
	
	public IconoBarraTareas()
	{
		// When the tray is unsupported, only a message is printed and im, trayIcon and popup stay
		// null.
		if (SystemTray.isSupported()) {
			  
	          // Comprobamos que el sistema operativo en el que se
	          // encuentra la aplicación soporta la clase TrayIcon
	          // (en caso contrario lanzaremos un mensaje de error y
	          // acabaremos)
	          SystemTray tray = SystemTray.getSystemTray();
	 
	          // Cargamos la imagen para el icono de la barra de tareas
	          im = new ImageIcon("Imagenes\\C2000.png");
	          
	          // Creamos el popupMenu
	          popup = new Popup();
	          
	          // Creamos el icono de la barra de tareas
	          trayIcon = new TrayIcon(im.getImage(), "Servidor de Datos (SD) activo\nVersión: 3.5.0.0 NC: 240905",popup);
	                    
	          // Runs when the icon is activated, which on most platforms is a double-click.
	          ActionListener actionListener = new ActionListener() {
	            public void actionPerformed(ActionEvent e) { 
	              // contains is case-sensitive, so the branch taken depends on the exact
	              // capitalisation in the tooltip.
	              if (trayIcon.getToolTip().contains("Activo"))
	              {
		              trayIcon.displayMessage("Servidor de Datos (SD) activo\nVersión: 3.5.0.0 NC: 240905", "Ejecutandose ......", TrayIcon.MessageType.INFO); 	            	  
	              }else
	              {
		              trayIcon.displayMessage("Servidor de Datos", "No Ejecutandose ......", TrayIcon.MessageType.INFO);	            	  
	              }
	            }
	          };
	           
	          trayIcon.setImageAutoSize(true);
	          trayIcon.addActionListener(actionListener);
	           
	          try {
	            // If adding fails, the icon is not shown; the exception is only printed and
	            // construction still completes.
	            tray.add(trayIcon);
	          } catch (AWTException ex) {
	            ex.printStackTrace();
	          }
	           
	        } else {
	          System.err.println("No soporta TrayIcon.");
	          
	        }

		
		
	}

	
}
