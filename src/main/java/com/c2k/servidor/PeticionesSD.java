/*
 * Takes one decoded PeticionSD, chooses an action by its request type, and keeps the resulting
 * status string in an instance field; procesaRespuesta then turns that string into a RespuestaSD.
 * The request is kept too, because procesaRespuesta reads its boolean flag. A status beginning
 * "1|" is a success, "0|" an error, and any other text is returned as is. Many request types run
 * nothing and answer with an empty status.
 */
package com.c2k.servidor;

import com.c2k.sd.domain.PeticionSD;
import com.c2k.sd.domain.RespuestaSD;
import com.c2k.servidor.solicitudes.SolicitarEliminar;
import com.c2k.servidor.solicitudes.SolicitudActualizarEmp;
import com.c2k.servidor.solicitudes.SolicitudAliasAplicacion;
import com.c2k.servidor.solicitudes.SolicitudCrearApl;
import com.c2k.servidor.solicitudes.SolicitudCrearEmp;
import com.c2k.servidor.solicitudes.SolicitudExiste;
import com.c2k.servidor.solicitudes.SolicitudFechaHora;
import com.c2k.servidor.solicitudes.SolicitudRespaldos2k;

/**
 * Each call to peticionSD overwrites both fields, so one instance must not handle two requests at
 * the same time.
 */
public class PeticionesSD {

    /**
     * Holds the raw result of the last action, in the "1|message", "0|message" or plain text form
     * that procesaRespuesta understands.
     */
    private String status = "";
    /**
     * Kept only so procesaRespuesta can read getEsBoolean for the request being answered.
     */
    private PeticionSD peticionSD;

    /**
     * Este metodo implementa switch que dependiendo del tipo de solicitud
     * responde.
     *
     * @param peticion Recibe una peticion de tipo SD
     * @return Devuelve la respuesta construida a partir del estado de la
     * solicitud
     */
    public RespuestaSD peticionSD(PeticionSD peticion) {

        this.peticionSD = peticion;
        // Reset on every call; without it, a request type that sets nothing would send back the
        // status of the previous request.
        this.status = "";

        // Las solicitudes sin accion responden con el estado vacio
        switch (peticion.getTipoSolicitud()) {
            case TEST:
                this.status = "ok";
                System.out.println("Test de conexión.");
                break;
            case VERSION:
                this.status = "Control 2000 - Servidor de Datos - Version: 3.5.0.0 - N.C. 240905";
                break;
            case EXISTE:
                // The flag is set before the check runs so that a bare "1|" or "0|" result comes
                // back as the text "1" or "0" and not as an empty answer or an error.
                peticion.setEsBoolean(true);
                this.status = new SolicitudExiste().existebd(peticion.getAliasBaseDatos());
                break;
            case EXISTEVERSION:
                break;
            case CONSULTASALDOS:
                this.status = new SolicitudRespaldos2k().consultar(null, false, peticion.getDatosRespaldo());
                break;
            case PUEDEDESCARGARDD:
                this.status = new SolicitudRespaldos2k().puedeDescargarArchivosS3(null, false, peticion.getDatosRespaldo());
                break;
            case REGISTRADD:
                this.status = new SolicitudRespaldos2k().descuentaDescargaS3(null, false, peticion.getDatosRespaldo());
                break;
            case ACTUALIZADD:
                this.status = new SolicitudRespaldos2k().actualizaSaldoS3(null, false, peticion.getDatosRespaldo());
                break;
            case FECHAHORA:
                this.status = new SolicitudFechaHora().fechaHora();
                break;
            case PUERTOBD:
                break;
            case LISTAEMP:
                break;
            case LISTAAPL:
                break;
            case GUARDAVERSIONFB:
                break;
            case LISTAALIASAPL:
                // Same boolean handling as EXISTE, applied to the alias listing.
                peticion.setEsBoolean(true);
                this.status = new SolicitudAliasAplicacion().listarAliasApl();
                break;
            case LISTATBL:
                break;
            case LISTAVST:
                break;
            case LISTAPRC:
                break;
            case LISTARS3:
                break;
            case RESPALDARS3AUTOMATICO:
                break;
            case RESPALDARAMAZON:
                break;
            case RESTAURAR2:
                break;
            case RESPALDAREST:
                break;
            case DESCARGARAMAZON:
                break;
            case RESTAURARFDB:
                break;
            case DESCARGARRESPALDODD:
                break;
            case PUEDEESCRIBIR:
                break;
            case ENVIARZIP:
                break;
            case ACTUALIZAVERSIONEMP:
                break;
            case ACTUALIZAREMP:
                // ACTUALIZAREMP and ACTUALIZARAPL use the same handler and differ only in the last
                // argument, "E" or "A".
                this.status = new SolicitudActualizarEmp(peticion).actualizarBDEmp(null, null, "E");
                break;
            case ACTUALIZARAPL:
                this.status = new SolicitudActualizarEmp(peticion).actualizarBDEmp(null, null, "A");
                break;
            case UPDB:
                break;
            case ELIMINAREMP:
                // ELIMINAREMP and ELIMINARAPL both call eliminaBaseDatos and differ only in the
                // boolean, false here and true below.
                this.status = new SolicitarEliminar(peticion).eliminaBaseDatos(null, false);
                break;
            case OBTENER:
                break;
            case REGISTRARBD:
                break;
            case RESPALDAR:
                break;
            case RESTAURAR:
                break;
            case ENVIAR:
                break;
            case OBTENERPUERTO:
                break;
            case COPIARTABLA:
                break;
            case RESPALDARDD:
                break;
            case DESCARGARRESPALDO:
                break;
            case CREAREMP:
                this.status = new SolicitudCrearEmp(peticion).crearBDEmpi(null, null);
                break;
            case CREARAPL:
                this.status = new SolicitudCrearApl(peticion).crearBDAplisql(null, null);
                break;
            case CREARAPLR2:
                break;
            case DISPONIBLE:
                break;
            case LISTARAMAZON:
                break;
            case LISTAREPOSITORIOS:
                break;
            case ELIMINARAPL:
                this.status = new SolicitarEliminar(peticion).eliminaBaseDatos(null, true);
                break;
            case RECIBIRZIP:
                break;
            case VALIDADATOSR2:
                break;
            case BORRARLOCAL:
                break;
            case BORRARAMAZON:
                break;
            case ELIMINAYRESP:
                break;
            case TESTCREADIRECTORIO:
                break;
            default:
                // The "0|" prefix sends unknown request types down the error path, with this text
                // as the error message.
                this.status = "0|" + "La operación no existe";
                break;
        }

        return this.procesaRespuesta();
    }

    /**
     * Este metodo construye la respuesta a partir del estado: "1|" indica
     * exito y "0|" indica error, seguidos opcionalmente de un mensaje.
     *
     * @return respuestaSd de tipo RespuestaSD
     */
    private RespuestaSD procesaRespuesta() {
        RespuestaSD respuestaSd = new RespuestaSD();
        // split drops trailing empty parts, so "1|" gives ["1"] and no message, while "1|a|b"
        // gives three parts and a message. An empty status gives [""], with length 1.
        Boolean hayMensaje = status.split("\\|").length > 1;

        System.out.println(status);

        if (status.startsWith("1|")) {
            if (hayMensaje) {
                // The limit of 2 keeps later pipes in the message, so "1|a|b" answers "a|b".
                respuestaSd.setRespuesta(status.split("\\|", 2)[1]);
            } else {
                // For a non-boolean request, a bare "1|" leaves the answer unset.
                if (peticionSD.getEsBoolean()) {
                    respuestaSd.setRespuesta("1");
                }
            }
            System.out.println("startwith1");
        } else if (status.startsWith("0|")) {
            // The error is marked first; for a boolean request with no message it is cleared again
            // below, so "0|" is read as the answer "false" and not as a failure.
            respuestaSd.getError().setError(true);
            if (hayMensaje) {
                respuestaSd.getError().setMensajeError(status.split("\\|", 2)[1]);
            } else {
                if (peticionSD.getEsBoolean()) {
                    respuestaSd.getError().setError(false);
                    respuestaSd.setRespuesta("0");
                }
            }
            System.out.println("startwith0");
        } else {
            // Covers statuses with neither prefix, such as "ok" from TEST, the version text and
            // the empty status of request types that run nothing, which all come back as the
            // answer text unchanged.
            respuestaSd.setRespuesta(status);
        }
        return respuestaSd;
    }

}
