package com.c2k.servidor;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;

/**
 * Hands out virtual port numbers from one shared list; the list always starts with
 * Constantes.PUERTOSIGUIENTE and grows by one past the last entry, so numbers stay consecutive.
 */
public class ManagerConexion {

    private static ManagerConexion singletonObject = null;
    private LinkedList<PuertoVirtual> listSockets = new LinkedList<>();

    private ManagerConexion() {
        // Agregar al inicio el puerto configurado
        listSockets.add(new PuertoVirtual(Constantes.PUERTOSIGUIENTE));
    }

    public static synchronized ManagerConexion getSingletonObject() {
        if (singletonObject == null) {
            singletonObject = new ManagerConexion();
        }
        return singletonObject;
    }

    /**
     * Asigna o libera un puerto. Si el puerto recibido es 0 busca el primer
     * puerto de la lista que no este ocupado, lo marca como ocupado y lo
     * devuelve; si no hay ninguno libre agrega a la lista un puerto nuevo,
     * siguiente al ultimo.
     *
     * Si el puerto es diferente de 0 recorre la lista de sockets y, si lo
     * encuentra, indica que el puerto ya no esta ocupado.
     *
     * @param puerto Recibe el puerto del cliente, o 0 para pedir uno libre
     *
     * @return Devuelve el puerto asignado, o 0 al liberar un puerto
     */
    public synchronized int setGetPuertoLibre(int puerto) {
        int numSockets = listSockets.size();
        if (puerto == 0) {
            for (int i = 0; i < numSockets; i++) {
                PuertoVirtual puerText = listSockets.get(i);
                if (puerText.isOcupado() == false) {
                    puerText.setOcupado(true);
                    return puerText.getMiPuerto();
                }
            }
            // Every entry is taken, so the list grows by one: with a last port of 5001 the new
            // port is 5002, and it is returned already marked as taken.
            PuertoVirtual socketNew = new PuertoVirtual(listSockets.getLast().getMiPuerto() + 1);
            socketNew.setOcupado(true);
            listSockets.add(socketNew);
            return socketNew.getMiPuerto();
        } else {
            // Releasing a number that is not in the list does nothing; the call still returns 0,
            // as it does for any release.
            for (int i = 0; i < numSockets; i++) {
                if (listSockets.get(i).getMiPuerto() == puerto) {
                    listSockets.get(i).setOcupado(false);
                    break;
                }
            }
        }
        return 0;
    }

    /**
     * Cierra los puertos conectados a traves de un socket.
     *
     */
    public void reiniciar() {
        // This method is not synchronized, so a port assigned or released while this loop runs can
        // change the list during iteration.
        for (PuertoVirtual puertov : this.listSockets) {
            try {
                System.out.println(">>" + (puertov.getMiPuerto() - 1));
                // Each port is paired with the local listener one number below it, and only
                // listeners above 2000 are sent the close command. A port of 2001 maps to 2000 and
                // is skipped.
                if ((puertov.getMiPuerto() - 1) > 2000) {
                    new PrintWriter(new Socket("localhost", puertov.getMiPuerto() - 1).getOutputStream(), true).println("cerrar\r\n");
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarInfo(ManagerConexion.class, LoggerPrincipal.TipoLog.INFO, "Error al cerrar el puerto ");
                }
            } catch (IOException e) {
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarInfo(ManagerConexion.class, LoggerPrincipal.TipoLog.INFO, "Error al cerrar el puerto ");
                }
            }
        }
        // The next getSingletonObject call builds a fresh list that again holds only the
        // configured port, so all earlier assignments are forgotten.
        singletonObject = null;
    }

}
