/*
 * Handles backup requests that arrive on an ESSocket connection. It parses pipe-delimited request
 * text into the shared respaldo field, then uploads, lists, deletes or downloads backups through
 * the ServicioWSRespaldos web service, through S3 using IAM data from DataManager, or on local
 * disk. Public entry points load respaldo first and then call helpers such as subirArchivoGrande,
 * recibirRespaldoPag or listContentS3Automaticos, which read it. Socket exchanges are line-based:
 * the server sends "1|" or a byte-length header plus XML, waits for "ok", "xml" or "cerrar" lines,
 * and answers "0|message" on failure. Because respaldo, maxBuffer and s3 are instance state,
 * concurrent requests need separate instances.
 */
package com.c2k.servidor.solicitudes;

import a.ServicioCifrado;

import com.amazonaws.SdkClientException;
import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.FuncionesZip;
import com.c2k.archivos.FuncionesZip4j;
import com.c2k.archivos.GrupoZip;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.aws.s3.ManejoArchivosS3;
import com.c2k.bitacoraLog.BitacoraPrincipal;
import com.c2k.bitacoraLog.BitacoraRespaldos2k;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.RespaldoException;
import com.c2k.excepciones.RespaldoXmlException;
import com.c2k.exceptiones.ExceptionPocoEsperada;
import com.c2k.herramientas.Herramientas;
import com.c2k.respaldos.ArchivoRespaldo;
import com.c2k.respaldos.DatosRespaldo;
import com.c2k.respaldos.DatosRespaldoAmazon;
import com.c2k.respaldos.DatosRespaldoAutomatico;
import com.c2k.respaldos.ServicioWSRespaldos;
import com.c2k.respaldos.procesos.UtilidadesRespaldos;
import com.c2k.respaldos.s3.ConnectS3;
import com.c2k.respaldos.s3.DataIAM;
import com.c2k.respaldos.s3.DataManager;
import com.c2k.serilizacion.SerializacionXML;
import com.c2k.servidor.ESSocket;
import com.c2k.ws.respaldos.consumo.ClienteWsRespaldos;
import com.c2k.xml.respaldos.Archivo;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;

import mx.com.c2k.ws.soap.respaldos.Respaldos;
import mx.com.c2k.ws.soap.respaldos.RespaldosService;

import org.jdom2.JDOMException;

/**
 * Atiende las solicitudes de respaldos del cliente: subida, listado, borrado y descarga de respaldos
 * en el servicio web, en S3 o locales.
 */
public class SolicitudRespaldos2k {

    private final String ERROR = "0|";
    /**
     * Request data for the operation in progress. Most public methods replace it, either directly
     * or through setClienteWS and setClienteWS_DD. The helpers that upload, download or prune read
     * it without loading anything, so one of those loaders has to run before them on the same
     * instance.
     */
    DatosRespaldo respaldo;
    /**
     * Download page size in bytes, set to 8192000 by the constructor. recibirRespaldoPag2 divides
     * the file size by it to count pages. The other download loops compare the bytes still
     * expected against it, even though they count their pages with 10485760.
     */
    private long bmax;
    /**
     * Socket read size for uploads, starting at 1048576 bytes. subirArchivoGrande,
     * subirArchivoGrande2 and recibirArchivoCompleto shrink it to the bytes left near the end of a
     * file, and nothing here sets it back. A later upload on the same instance therefore starts
     * with the reduced value.
     */
    private int maxBuffer;

    /**
     * S3 connection that respaldarAutomaticoS3 assigns just before it calls
     * ejecutarProcesoDeBorradoRespaldosV2, which reads this field. listContentS3,
     * listContentS3Automaticos and borrarRespaldosS3 declare their own local variable of the same
     * name instead.
     */
    ConnectS3 s3 = null;
    private final SerializacionXML serializacionXml = new SerializacionXML();
    /**
     * Builds error replies with getError(code, message). Several methods declare a local named
     * error of type Respaldos2000.Error, and borrarRespaldosS3 writes this.error to reach this
     * field past that local.
     */
    private final RespaldoXmlException error = new RespaldoXmlException();
    /**
     * Web-service wrapper shared by the methods of this instance. Each user calls iniciarServicio
     * before its first request. respaldarAutomatico and recibirRespaldoPag2 create their own local
     * instance instead.
     */
    private final ServicioWSRespaldos wsRespaldos = new ServicioWSRespaldos();

    /**
     * Inicializa los tamaños de buffer de descarga y de lectura
     */
    public SolicitudRespaldos2k() {
        // 8192000 bytes per download page for recibirRespaldoPag2. The next value, 1024 * 1024 =
        // 1048576 bytes, is the largest single read taken from the socket during an upload.
        bmax = 8192000;
        maxBuffer = 1024 * 1024;
    }

    /**
     * Carga los datos del respaldo desde la solicitud.
     * Sin datos de empresa: usuario, contrasenia, host, mac, nombreEquipo.
     * Con datos de empresa además: sistema, empresa, referencia, ejercicio, aliasbd0, aliasbd1.
     */
    public void setClienteWS(String solicitud, boolean datosEmpresa) throws C2kServerException{
        // A new object is built on every call, so no field from an earlier request survives. Both
        // name lists begin with the same five entries; the company variant adds sistema and the
        // company and database fields.
        respaldo = new DatosRespaldo();
        if(datosEmpresa){
            String[] parametros = {"usuario","contrasenia","host","mac","nombreEquipo","sistema","empresa","referencia","ejercicio","aliasbd0","aliasbd1"};
            respaldo.setDesdeSolicitud(solicitud, parametros);
        }else{
            String[] parametros = {"usuario","contrasenia","host","mac","nombreEquipo"};
            respaldo.setDesdeSolicitud(solicitud, parametros);
        }
    }

    /**
     * Loads respaldo with one of five name lists picked by tipo: "datosEmpresa" for the full
     * company set, "basica" for credentials, equipment and sistema, "saldos" adding
     * tamanioArchivo, "descarga" without credentials, and anything else (including "") for
     * credentials, host, mac, equipment and sistema. Callers in this class add a trailing field
     * first, such as "|DD" or "|R2", and every list they select ends with sistema.
     */
    public void setClienteWS_DD(String solicitud, String tipo) throws C2kServerException{
        respaldo = new DatosRespaldo();

        switch (tipo){
            case "datosEmpresa":
                String[] parametros = {"usuario","contrasenia","host","mac","nombreEquipo","sistema","empresa","referencia","ejercicio","aliasbd0","aliasbd1"};
                respaldo.setDesdeSolicitud(solicitud, parametros);
                break;
            case "basica":
                String[] parametros2 = {"usuario","contrasenia","nombreEquipo","sistema"};
                respaldo.setDesdeSolicitud(solicitud, parametros2);
                break;
            case "saldos":
                String[] parametros3 = {"usuario","contrasenia","nombreEquipo","tamanioArchivo","sistema"};
                respaldo.setDesdeSolicitud(solicitud, parametros3);
                break;
            case "descarga":
                String[] parametros4 = {"nombreEquipo","tamanioArchivo","sistema"};
                respaldo.setDesdeSolicitud(solicitud, parametros4);
                break;
            default:
                String[] parametros5 = {"usuario","contrasenia","host","mac","nombreEquipo","sistema"};
                respaldo.setDesdeSolicitud(solicitud, parametros5);
                break;
        }
    }

    /**
     * Realiza el respaldo de la base de datos dada en cadenaSolicitud y envia el mensaje de terminado
     * o de error en caso de que surja cualquier problema
     *
     * @param solicitud cadena con los datos necesarios para realizar el respaldo
     * @param io        socket de comunicacion
     * @return cadena con el mensaje de proceso terminado ó error segun sea el caso
     */
    public String respaldarManual(String solicitud, ESSocket io) {
        // Timestamp taken before parsing, so the duration logged below covers parsing, the upload
        // and any pruning.
        String inicio = new Date().toString();
        try {

            String res="";
            respaldo = new DatosRespaldo();
            // Fifteen names covering credentials, machine, company, databases, backup type, size
            // and date. respaldarAutomatico parses the same request again with a longer list when
            // the type is automatic.
            String[] parametros = {"usuario","contrasenia","host","mac","nombreEquipo","sistema","nombreRespaldo","empresa","referencia","ejercicio","aliasbd0","aliasbd1","tipoRespaldo","tamanioArchivo","fechaRespaldo"};
            respaldo.setDesdeSolicitud(solicitud, parametros);
            // Type "A" delegates to respaldarAutomatico, which also uploads and then prunes. Any
            // other value, including lowercase "a", goes straight to subirArchivoGrande, which
            // reads the respaldo just parsed.
            if (respaldo.getTipoRespaldo().equals("A")) {
                res = respaldarAutomatico(solicitud, io);
            } else {
                res=subirArchivoGrande(io);
            }
            if (Constantes.BITACORA) {
              LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,this + "->Tiempo respaldo: inicio " + inicio + " fin " + new Date().toString());
            }
            // Carriage returns and line feeds become spaces, which keeps the reply to the caller
            // on a single line.
            res=res.replace("\n", " ").replace("\r", " ");
            return res;
        } catch (C2kServerException e) {
            // Parsing errors and upload failures from subirArchivoGrande are both reported with
            // code 11. The failing exception's message becomes the error text.
            return error.getError("11", e.getMessage());
        }
    }

    /**
     * Sube un respaldo automático y borra del servicio web los respaldos que ya no deben conservarse
     *
     * @param solicitud cadena con los datos necesarios para realizar el respaldo
     * @param io        socket de comunicacion
     * @return xml con las respuesta del ws
     */
    public String respaldarAutomatico(String solicitud, ESSocket io) {
        String res = "";
        try {
            DatosRespaldoAutomatico respaldoauto = new DatosRespaldoAutomatico();
            // Twenty names. The extra ones (fechaInicio, respaldosDiarios, respaldosSemanal,
            // numeroSemanas, respaldosMes) drive the retention calendar used below.
            String[] parametros = {"usuario","contrasenia","host","mac","nombreEquipo","sistema","nombreRespaldo","empresa","referencia","ejercicio","aliasbd0","aliasbd1","tipoRespaldo","tamanioArchivo","fechaInicio","respaldosDiarios","respaldosSemanal","numeroSemanas","respaldosMes","fechaRespaldo"};
            respaldoauto.setDesdeSolicitud(solicitud, parametros);
            // Stored in the shared field because subirArchivoGrande reads respaldo, not a
            // parameter. The upload therefore uses this automatic data, including nombreRespaldo
            // and tamanioArchivo.
            respaldo = respaldoauto;
            res = subirArchivoGrande(io);
            Respaldos2000 respuesta = serializacionXml.getObjectRespaldos(res);
            // Pruning runs only when both the daily and the weekly counts are non-zero and the
            // upload reply has an empty error number. Otherwise the raw upload reply is returned
            // unchanged.
            if (respaldoauto.getRespaldosDiarios() != 0 && respaldoauto.getRespaldosSemanal() != 0 && respuesta.getError().getNumero().equals("")) {

                Date fechaInicio = null;
                // fechaInicio must look like dd-MM-yyyy, e.g. "15-03-2018". Any other shape throws
                // ParseException, which is answered with code 14.
                fechaInicio = new SimpleDateFormat("dd-MM-yyyy").parse(respaldoauto.getFechaInicio());
                System.out.println("fechaInicio->" + fechaInicio);
                // Pattern "D" gives the day of the year. For 15-03-2018 that is 31 + 28 + 15 = 74.
                // Day and year are kept as separate numbers so the calendar utilities can work
                // across a year change.
                int diaInicio = Integer.parseInt(new SimpleDateFormat("D").format(fechaInicio));
                int anioInicio = Integer.parseInt(new SimpleDateFormat("yyyy").format(fechaInicio));
                int diaHoy = Integer.parseInt(new SimpleDateFormat("D").format(new Date()));
                int anioHoy = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
                System.out.println("diaInicio->" + diaInicio);
                System.out.println("anioInicio->" + anioInicio);
                System.out.println("diaHoy->" + diaHoy);
                System.out.println("anioHoy->" + anioHoy);

                //Obtenemos los dias, los archivos que deberian estar activos
                List<int[]> respaldosBorrar = new ArrayList<>();
                // Fills respaldosBorrar with [dayOfYear, year] pairs from the retention settings.
                // traerArchivosAnteriores then adds pairs for earlier periods. Files whose index
                // and year match one of these pairs are the ones left in the XML sent to
                // borrarArchivos further down.
                UtilidadesRespaldos.crearListaRespEliCalend(respaldosBorrar, diaInicio, anioInicio, diaHoy, anioHoy, respaldoauto.getRespaldosDiarios(), respaldoauto.getRespaldosSemanal(), respaldoauto.getNumeroSemanas(), respaldoauto.getRespaldosMes());
                List<int []> archivosBorrados = UtilidadesRespaldos.traerArchivosAnteriores(diaInicio,anioInicio,diaHoy,anioHoy,respaldoauto.getRespaldosDiarios(),respaldoauto.getRespaldosSemanal(),respaldoauto.getNumeroSemanas(),respaldoauto.getRespaldosMes());
                respaldosBorrar.addAll(archivosBorrados);
                // The listing is read as the first subfolder of the first folder. Only the files
                // found there take part in the matching below.
                System.out.println("total de archivos > " + respuesta.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getArchivo().size());

                //Obtenemos los dias de los archivos, todos
                List<Archivo> archivosBorrar = new ArrayList<>();
                for(int j=0; j<respuesta.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getArchivo().size(); j++){
                    String fechaRes = respuesta.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getArchivo().get(j).getFechaHora();
                    // The year is taken from characters 6 to 9 of fechaHora, so the date has to
                    // start in a dd?MM?yyyy shape. For example, "05-03-2018 10:00" gives 2018.
                    int anio = Integer.parseInt(fechaRes.substring(6, 10));
                    boolean ban = false;
                    for(int[] dia : respaldosBorrar){
                        // The file's index is compared with the day-of-year slot of each pair, so
                        // a match needs both the same index and the same year.
                        if(dia[0] == respuesta.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getArchivo().get(j).getIndice() && dia[1] == anio){
                            System.out.println("agregando . . . " + respuesta.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getArchivo().get(j).getIndice() + " " +fechaRes);
                            ban = true;
                            break;
                        }
                    }
                    // Files that match no pair are collected in archivosBorrar. Example: with
                    // pairs {[74,2018]}, files indexed 74/2018 and 75/2018 give archivosBorrar =
                    // [75]. File 74 stays in the listing.
                    if(!ban){
                        archivosBorrar.add(
                            respuesta.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getArchivo().get(j)
                        );
                    }
                }

                //Quitamos los archivosBorrar del xml
                for(Archivo file : archivosBorrar){
                    // Removal happens after the index-based scan has finished, so the loop above
                    // never sees the list shrink under its counter.
                    respuesta.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getArchivo().remove(file);
                }

                // What is left in the listing after the removal, i.e. the matched files, is
                // serialized and handed to borrarArchivos as the deletion XML.
                String xmlborrar = new SerializacionXML().getStringRespaldos(respuesta);
                System.out.println("xml de archivos a borrar ");
                System.out.println(xmlborrar);
                ServicioWSRespaldos wsRespaldos = new ServicioWSRespaldos();
                wsRespaldos.iniciarServicio();
                // The reply of borrarArchivos is not inspected. The caller receives the listing
                // taken right after the deletion, with its line breaks removed.
                res = wsRespaldos.borrarArchivos(respaldo, xmlborrar);
                res = wsRespaldos.listarRespaldos(respaldo, false);
                res = res.replace("\n", "").replace("\r", "");
                return res;
            }
            return res;
        } catch (C2kServerException e) {
            return error.getError("13", e.getMessage());
        } catch (JAXBException e) {
            // Each handler below maps its failure to code 14. They differ only in the log text,
            // and logging happens only when BITACORA_CRITICA is set.
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al leer el xml del ws",e);
            }
            return error.getError("14", e.getMessage());
        } catch (ParseException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al dar formato a las fechas",e);
            }
            return error.getError("14", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al leer el xml del ws",e);
            }
            return error.getError("14", e.getMessage());
        } catch (org.jdom2.JDOMException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al leer el xml del ws",e);
            }
            return error.getError("14", e.getMessage());
        } catch (IOException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al leer el xml del ws",e);
            }
            return error.getError("14", e.getMessage());
        }
    }

    /**
     * Receives an automatic backup destined for S3. It reads optional documents and an XML file
     * from the socket, builds the group backup zip, and uploads it with IAM credentials. It then
     * removes older automatic backups of the same task according to the retention counts. The
     * result is the upload reply, or a "0|..." or getError string from the first failing step.
     */
    public String respaldarAutomaticoS3(String solicitud, ESSocket io) {
        /* Variables para el envío del respaldo a S3 */
        DataIAM dataIam = null;
        String inicio = new Date().toString();
        GrupoZip grupozip = null;
        String rutaZipDocs= "";
        String nombreZipRespaldo = "";
        String respuestaSubirArchivo = "";
        List<String> listaEmpresasnoSepudo=new ArrayList<>();
        // Two-element array that is passed to generarBkGrupoSinRestriccion and later to
        // subirArchivoV2 with the upload.
        int usuariosConectados[] = new int[2];
        String fSeparator = File.separator;
        String carpetaTemp = "Respaldos"+fSeparator+"temporal";
        DatosRespaldoAmazon dataRespaldoAmazon = new DatosRespaldoAmazon();
        String nombreZipFinal = "";
        // Makes sure Respaldos/temporal exists before any received file or zip is written there.
        ManejoArchivos.creaDir(carpetaTemp);
        try {
            // The request is parsed twice. setDesdeSolicitud fills the named fields, and
            // parametrosRespaldo keeps the raw pieces because slots 20 and 21 (left unnamed in the
            // list) hold the RFC and the XML size, which are read by index below.
            String[] parametros = {"usuario","contrasenia","host","mac","nombreEquipo","sistema","nombreRespaldo","empresa","referencia","ejercicio","aliasbd0","aliasbd1","tipoRespaldo","tamanioArchivo","fechaInicio","respaldosDiarios","respaldosSemanal","numeroSemanas","respaldosMes","fechaRespaldo","","","","pswEncy"};
            String[] parametrosRespaldo = solicitud.split("\\|");
            dataRespaldoAmazon.setDesdeSolicitud(solicitud, parametros);
            // respaldo and dataRespaldoAmazon now refer to the same object. Later changes through
            // either name are seen by listContentS3Automaticos and
            // ejecutarProcesoDeBorradoRespaldosV2, which read respaldo.
            respaldo = dataRespaldoAmazon;

            System.out.println("1 Nombre empresa: "+respaldo.getEmpresa());
            // A millisecond timestamp in the name keeps docs zips from requests in different
            // milliseconds apart inside the shared temporary folder.
            String nombreZip = "docsenviado"+ (new Date()).getTime()+".zip";
            rutaZipDocs = carpetaTemp + fSeparator+nombreZip;
            if (Constantes.TRAZA) {
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"Nombre carpeta respaldo (nombre tarea) "+dataRespaldoAmazon.getNombreRespaldo());
            }
            // Names with characters rejected by validarNombreRespaldo end the request with
            // exception 170. It is caught by the outer handler and returned as "0|" plus its
            // message.
            if(!UtilidadesRespaldos.validarNombreRespaldo(dataRespaldoAmazon.getNombreRespaldo())){
                throw new C2kServerException(170,"SolicitudRespaldarTodo","respaldar",null,"El nombre del respaldo no puede contener los siguientes caracteres: ~\"#%&*:<>?/\\{|}.");
            }
            if (Constantes.TRAZA) {
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"Tamaño docs: "+dataRespaldoAmazon.getTamanioArchivo());
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"Tamaño xml : "+parametrosRespaldo[21]);
            }
            /* Procesos adicionales SISTEMA DD */
            /* Si el servicio requiere respaldo de RFC hacia S3 */
            String RFC = null;
            Boolean esRespaldoDD = false;
            // Index 20 is read on every request. String.split drops trailing empty fields, so a
            // request with fewer than 21 pieces ends in the ArrayIndexOutOfBoundsException handler
            // with "0|La cadena enviada es incorrecta". The DD path needs a non-empty RFC and
            // sistema "DD".
            if (!parametrosRespaldo[20].isEmpty() && respaldo.getSistema().equals("DD")) {
                RFC = parametrosRespaldo[20];
                if (Constantes.TRAZA) {
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"RFC->" + RFC);

                }
                esRespaldoDD = true;
            }
            /* Si es respaldo DD se prepara el zip del repositorio */
            String rutaZipRepo = null;
            int totalFilesRepo = 0;
            if (esRespaldoDD) {
                /* Crea directorio del RFC */
                ManejoArchivos.creaDir(ArchivoProperties.getRepo()+fSeparator+RFC);
                // Builds the repository zip for the RFC and keeps its file count, which is sent
                // with the upload. rutaZipRepo, repo_<RFC>.zip in the temporary folder, then
                // replaces the docs zip as the extra content given to prepararZipAmazon.
                totalFilesRepo = UtilidadesRespaldos.obtenerZipRepositorioDD(RFC);
                rutaZipRepo = carpetaTemp + fSeparator + "repo_" + RFC + ".zip";
            }
            /* Recibiendo respaldo del cliente por el socket io */
            if( respaldo.getTamanioArchivo() > 0) {
                // Documents are received only when the client announces a size above zero.
                // Otherwise rutaZipDocs is emptied, so prepararZipAmazon gets an empty path.
                ManejoArchivos ma = new ManejoArchivos();
                ma.recibirZipBuffer2(io,rutaZipDocs,respaldo.getTamanioArchivo());
                // "cerrar" tells the client the docs zip has been received. The client then sends
                // text lines until one mentions "xml".
                io.getBos().write("cerrar\n".getBytes());
                io.getBos().flush();

                /* Verificar documento recibido */
                String lee = io.getBr().readLine();
                if (Constantes.TRAZA) {
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"recibí str: "+lee);
                }

                // Lines are skipped until one contains "xml". End of stream (null) also ends the
                // wait, and the exchange then continues with "ok".
                while(lee != null){
                    if(lee.contains("xml")) {
                        System.out.println("xml ok");
                        break;
                    }
                    lee = io.getBr().readLine();
                }

                /* Respuesta al cliente */
                io.getBos().write("ok\n".getBytes());
                // After the "ok" acknowledgement, the XML file is read from the socket in exactly
                // parametrosRespaldo[21] bytes.
                io.getBos().flush();


                if (Constantes.TRAZA) {
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO, "*Fin escritura xml*");
                }
                String nombreXML = "INFOBDAPL.XML";
                String rutaXML = carpetaTemp + fSeparator + "INFOBDAPL.XML";
                // parseInt limits the XML size to int range. A value that is not a number raises
                // NumberFormatException, which none of this method's handlers catches, so it
                // leaves the method.
                new ManejoArchivos().recibirArchivo(io, rutaXML, Integer.parseInt(parametrosRespaldo[21]));

            }else{
                rutaZipDocs="";
            }
            /* Termina proceso de recibir información */

            Boolean banError = false;
            /* Preparando información para iniciar respaldo en S3 */
            String errorAsignacion = dataRespaldoAmazon.asignarDatosContratoS3(respaldo.getNombreEquipo());
            // asignarDatosContratoS3 reports problems as text. An empty string means the contract
            // data was set, and anything else is returned at once with code 11.
            if(!errorAsignacion.isEmpty()){
                return error.getError("11", errorAsignacion);
            }
            GrupoZip zipAmazon = new GrupoZip(carpetaTemp);
            ManejoArchivos manejoArchivos = new ManejoArchivos();

            /* Para generar el zip con servicios por parametro */
            solicitud = respaldo.getUsuario() + "|" + respaldo.getContrasenia() + "|" + "localhost" + "|" + Constantes.PUERTOFB + "|" + respaldo.getAliasbd0() + "|" + respaldo.getAliasbd1() + "|" + respaldo.getEmpresa() + "|" + respaldo.getReferencia();
            // solicitud is reused to carry eight pipe-joined fields for
            // generarBkGrupoSinRestriccion: user, password, "localhost", PUERTOFB, both aliases,
            // company and reference.
            if (Constantes.TRAZA) {
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"solicitud->"+solicitud);
            }
            /* Inicia proceso de respaldo en S3 por empresa del grupo de empresas */
            grupozip = new GrupoZip(carpetaTemp);
            // grupozip is assigned before the try below, so the finally clause can read its save
            // path and file name even when a step fails.
            if (Constantes.TRAZA) {
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"Ubicación del respaldo: "+carpetaTemp);
            }
            try {
                // Both branches back up the group the same way. The DD branch packs the repository
                // zip and reports any failure as 13. The other branch packs the received docs and
                // reports RespaldoException as 14 and other failures as 15.
                if(esRespaldoDD){

                    try {
                        /* Generación del respaldo validando el servicio contratado */
                        grupozip.generarBkGrupoSinRestriccion(solicitud, usuariosConectados);
                        /* Preparando el zip que se va a subir a Amazon */
                        zipAmazon = SolicitudRespaldarTodo.prepararZipAmazon(rutaZipRepo, carpetaTemp, grupozip, respaldo.getPswEncy());
                    } catch (Exception e) {
                        return error.getError("13", e.getMessage().replace("\n", "").replace("\r", ""));
                    }

                    // The DD branch computes the final zip path here, and it is computed again
                    // after the if from the same zipAmazon, giving the same value.
                    nombreZipFinal = zipAmazon.getRutaGuardar() + zipAmazon.getNombreArchivoZip();
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "nombreZipFinal -> " + nombreZipFinal);
                    }
                }else {
                    try {
                        /* Generación del respaldo validando el servicio contratado */
                        grupozip.generarBkGrupoSinRestriccion(solicitud, usuariosConectados);
                        /* Preparando el zip que se va a subir a Amazon */
                        zipAmazon = SolicitudRespaldarTodo.prepararZipAmazon(rutaZipDocs, carpetaTemp, grupozip, respaldo.getPswEncy());

                    } catch(RespaldoException e) {
                        return error.getError("14",e.getMessage().replace("\n", "").replace("\r", ""));
                    }
                    catch (Exception e) {
                        return error.getError("15", e.getMessage().replace("\n", "").replace("\r", ""));
                    }
                }
                nombreZipFinal = zipAmazon.getRutaGuardar() + zipAmazon.getNombreArchivoZip();
                if (Constantes.BITACORA) {
                    LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"nombreZipFinal -> "+nombreZipFinal);
                    LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Up Amazon");
                }

                /* Actualización de información extra parametros send AWS */
                String hora = Herramientas.getDateTime();
                // The stored name is nombreRespaldo + "_" + Herramientas.getDateTime() + ".zip".
                // listContentS3Automaticos strips 20 characters from names like this to recover
                // the task name, so "_", the date-time and ".zip" together need to be 20
                // characters long.
                String nombreZip1 = dataRespaldoAmazon.getNombreRespaldo() + "_" + hora + ".zip";
                nombreZipRespaldo = nombreZip1;
                dataRespaldoAmazon.setNombreZipRespaldo(nombreZipRespaldo);
                // Marked "A" so the upload is recorded as automatic. listContentS3Automaticos
                // keeps only files of type "A" when it gathers candidates for pruning.
                dataRespaldoAmazon.setTipoRespaldo("A");
                if (Constantes.TRAZA) {
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"nombreZipRespaldo->"+dataRespaldoAmazon.getNombreZipRespaldo());
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"grupozip.getNombreEmpresa()->"+dataRespaldoAmazon.getEmpresa());
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"grupozip.getReferencia()->"+dataRespaldoAmazon.getReferencia());
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"ejercicio->"+dataRespaldoAmazon.getEjercicio());
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"Aliasbd0->"+dataRespaldoAmazon.getAliasbd0());
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"Aliasbd1->"+dataRespaldoAmazon.getAliasbd1());
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"TipoRespaldo->"+dataRespaldoAmazon.getTipoRespaldo());
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"fecha->"+dataRespaldoAmazon.getFechaRespaldo());
                }
                // nombreRespaldo changes here from the task name to the full zip name, on the same
                // object as dataRespaldoAmazon. listContentS3Automaticos later cuts this value
                // back to the task name.
                respaldo.setNombreRespaldo(nombreZipRespaldo);

                /* Se obtienen los datos de IAM para usar el SDK de Amazon */
                if (Constantes.BITACORA) {
                    LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,">> subiendo archivo...");
                    LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"[Id contrato encriptado -> " + dataRespaldoAmazon.getContrato()+"]");
                    LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"[IAM]");
                }

                try {
                    // An ExceptionPocoEsperada from IAM becomes a reply using its own key and info
                    // text, with line breaks removed. The finally block below still deletes the
                    // zips.
                    dataIam = DataManager.getDataIAM(dataRespaldoAmazon);
                    if (Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"[Retorné de IAM]");
                    }
                    if (Constantes.TRAZA) {
                        LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"1.-"+dataIam.getAccessKey().getAccessKeyId());
                        LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"2.-****");
                        LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"3.-"+zipAmazon);
                        LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"5.-"+dataIam);
                    }
                } catch (ExceptionPocoEsperada e3) {
                    if (Constantes.BITACORA_CRITICA) {
                        LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"La cadena enviada es incorrecta",e3);
                    }
                    return error.getError("" + e3.getClvError(), e3.getInfoError().replace("\n", "").replace("\r", ""));
                }
                /* Subir archivo a repositorio Amazon */
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"\n*** SUBIR ARCHIVO A S3 ***");
                // subirArchivoV2 returns an XML reply. The pruning stage after this block parses
                // it to decide whether to continue.
                respuestaSubirArchivo = SolicitudRespaldarTodo.subirArchivoV2(zipAmazon, dataIam, usuariosConectados,totalFilesRepo, dataRespaldoAmazon);
                if (Constantes.TRAZA) {
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"\n*** RETURN SUBIR ARCHIVO A S3 ***");
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"grupozip.getRutaGuardar()->" + grupozip.getRutaGuardar());
                    LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"grupozip.getRutaGuardar()+grupozip.getNombreArchivoZip()->" + grupozip.getRutaGuardar() + fSeparator + grupozip.getNombreArchivoZip());

                }

            } catch (RespaldoException e2){
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"RespaldoException: " + e2.getMessage() , e2);
                }
                //Se va la lista de los nombres de empresas que no se pudieron respaldar !
                listaEmpresasnoSepudo.add(e2.getMessage());
                // A RespaldoException does not return at once. Its message is collected, the
                // finally block deletes the zips, and the failure is then reported with code 312.
                banError = true;
            }catch (C2kServerException c2k){
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"llegué al catch correcto");
                return error.getError(c2k.getNumExcepcion()+"", "Error. Detalle: " + c2k.getMessage()).replace("\n","").replace("\r","");
            } catch (Exception e5){
                return error.getError("15", "Error no esperado. Detalle: "+e5.getMessage()).replace("\n","").replace("\r","");
            } finally {
                // The finally clause deletes the group zip and the final upload zip on every exit
                // from the try, including the early returns inside it. nombreZipFinal is still ""
                // if packing never got that far.
                manejoArchivos.eliminarArchivoAbsoluta(grupozip.getRutaGuardar() + fSeparator + grupozip.getNombreArchivoZip());
                manejoArchivos.eliminarArchivoAbsoluta(nombreZipFinal);
            }
            // Messages are joined with "||" and the trailing separator is cut off. Example: "E1"
            // and "E2" give "E1||E2||", which becomes "E1||E2" before being sent with code 312.
            if(banError){
                String cadenaLista = "";
                for(int n=0; n<listaEmpresasnoSepudo.size(); n++){
                    cadenaLista += listaEmpresasnoSepudo.get(n) + "||";
                }
                cadenaLista = cadenaLista.substring(0, (cadenaLista.length()-2));
                return error.getError("312",cadenaLista).replace("\n","").replace("\r","");
            }

            if (Constantes.TRAZA) {
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"Termino por aquí ----- respuesta subir archivo: \n" + respuestaSubirArchivo);
            }

        } catch (C2kServerException ex) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Error al respaldar",ex);
            }
            // Failures before the upload block are answered as bare "0|message" strings, not
            // through getError.
            return "0|" + ex.getMessage();
        } catch (ArrayIndexOutOfBoundsException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Error al respaldar",e);
            }
            return "0|La cadena enviada es incorrecta";
        }catch (IOException ex) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Error al lectura/escritura",ex);
            }
            return "0|" + ex.getMessage();
        }

        /* Borrar archivos viejos etapa 2 */
        try {
            // This local serializer shadows the serializacionXml field inside this block.
            SerializacionXML serializacionXml = new SerializacionXML();
            Respaldos2000 respuesta = serializacionXml.getObjectRespaldos(respuestaSubirArchivo);

            // The upload counts as failed only when the error object has a non-empty message and a
            // number other than "0". In that case the reply is returned without any pruning.
            if(respuesta.getError() != null && respuesta.getError().getMensaje() != null && !respuesta.getError().getMensaje().toString().isEmpty() && !respuesta.getError().getNumero().toString().equals(new String("0"))){

                return respuestaSubirArchivo.replace("\n", "").replace("\r", "");
            }
            // Pruning runs when either the daily or the weekly count is non-zero.
            // respaldarAutomatico, by contrast, requires both.
            if(dataRespaldoAmazon.getRespaldosDiarios() != 0 || dataRespaldoAmazon.getRespaldosSemanal() != 0){

                //fecha de inicio de respaldos
                Date fechaInicio = new SimpleDateFormat("dd-MM-yyyy").parse((dataRespaldoAmazon.getFechaInicio().substring(0,10)).replace("/", "-"));
                // Only the first ten characters of fechaInicio are used, and slashes become
                // dashes. For example, "15/03/2018 08:00" is parsed as 15-03-2018.
                System.out.println("fechaInicio->"+fechaInicio);
                int diaInicio = Integer.parseInt(new SimpleDateFormat("D").format(fechaInicio));//numero de dia de inicio
                int anioInicio = Integer.parseInt(new SimpleDateFormat("yyyy").format(fechaInicio));//año de inicio

                //fecha hoy
                int diaHoy = Integer.parseInt(new SimpleDateFormat("D").format(new Date()));
                // Today's day of the year and year. They are passed with the start values to
                // procesarListaBorradoV2 so it can span a year change.
                int esteAnio = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));

                System.out.println("diaInicio ->"+diaInicio);
                System.out.println("anioInicio->"+anioInicio);
                System.out.println("diaHoy    ->"+diaHoy);
                System.out.println("esteAnio   ->"+esteAnio);
                System.out.println("grupozip.getNombreEmpresa()->"+grupozip.getNombreEmpresa());

                System.out.println("\n*** OBTENER LISTA RESPALDOS AUTOMÁTICOS ***\n");
                // The listing is narrowed by respaldo's sistema, aliasbd1 and task name inside
                // listContentS3Automaticos. Its error is checked before the files are used.
                Respaldos2000 listaRespaldosEnS3 = listContentS3Automaticos(grupozip.getNombreEmpresa(), dataIam);

                if((listaRespaldosEnS3.getError() != null) && (listaRespaldosEnS3.getError().getMensaje() != null) && (!listaRespaldosEnS3.getError().getMensaje().isEmpty())){
                    if (Constantes.BITACORA_CRITICA) {
                      LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Ocurrió un error al listar los respaldos automáticos "+listaRespaldosEnS3.getError().getMensaje());
                    }
                    return error.getError(listaRespaldosEnS3.getError().getNumero(), listaRespaldosEnS3.getError().getMensaje());
                }

                // The filtered listing holds at most the one aliasbd1 folder at the top level, so
                // get(0) takes that folder's automatic backups.
                List<Archivo> listaRespaldosAutomaticosS3 = listaRespaldosEnS3.getRespuesta().getLista().getCarpeta().get(0).getArchivo();
                //Generamos la lista de dias a borrar
                List<ArchivoRespaldo> listaFechasRespaldos= UtilidadesRespaldos.generarListaDeDiasEnRespaldosS3(listaRespaldosAutomaticosS3, esteAnio);

                // generarListaDeDiasEnRespaldosS3 turns the S3 files into ArchivoRespaldo entries
                // for the current year, and procesarListaBorradoV2 picks the ones to delete.
                if (Constantes.BITACORA_RESPALDOS) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"[ " + "PROCESAR LISTA DE BORRADO DE RESPALDOS" + " ]");
                }
                List<ArchivoRespaldo> listaArchivosBorrar = UtilidadesRespaldos.procesarListaBorradoV2(listaFechasRespaldos, dataRespaldoAmazon.getRespaldosDiarios(), dataRespaldoAmazon.getRespaldosSemanal(), dataRespaldoAmazon.getNumeroSemanas(), dataRespaldoAmazon.getRespaldosMes(), diaInicio, diaHoy, anioInicio, esteAnio);

                try {
                    // puedeListar2 must succeed before anything is deleted. Its exception message
                    // is returned as "0|" plus the message.
                    ClienteWsRespaldos.puedeListar2(dataRespaldoAmazon);
                } catch (C2kServerException e) {
                    return "0|" + e.getMessage();
                }

                try {
                    // Assigns the s3 field that ejecutarProcesoDeBorradoRespaldosV2 reads. The
                    // order matters, because that method has no connection of its own.
                    s3 = new ConnectS3(dataIam);
                } catch (SdkClientException e) {
                    return "0|Error en cliente amazon. " + e.getMessage();
                } catch (Exception e) {
                    return "0|Error en conexión amazon. " + e.getMessage();
                }
                /* Comienza proceso para eliminacion */
                String respuestaProcesoBorrado = ejecutarProcesoDeBorradoRespaldosV2(dataRespaldoAmazon,listaArchivosBorrar, dataIam.getAccessKey().getUserName());
                // The IAM user name is passed as the account argument of the deletions, in the
                // same way listContentS3Automaticos uses it when listing.
                if (Constantes.BITACORA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,this + "->Tiempo respaldo: inicio " + inicio + " fin " + new Date().toString());
                }
                // A non-empty result is the first deletion error. In that case the upload reply is
                // not returned.
                if(!respuestaProcesoBorrado.isEmpty()) return respuestaProcesoBorrado;
                /* Termina proceso de borrado */
            }
            return respuestaSubirArchivo.replace("\n", "").replace("\r", "");
        } catch (JAXBException e) {
            if (Constantes.BITACORA_CRITICA) {
              // Parse, date and IO failures during pruning all map to code 14. The upload itself
              // has already succeeded at this point.
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al leer el xml del ws",e);
            }
            return error.getError("14", e.getMessage());
        } catch (ParseException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al dar formato a las fechas",e);
            }
            return error.getError("14", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al leer el xml del ws",e);
            }
            return error.getError("14", e.getMessage());
        } catch (org.jdom2.JDOMException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al leer el xml del ws",e);
            }
            return error.getError("14", e.getMessage());
        } catch (IOException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; respaldarAutomatico; Error al leer el xml del ws",e);
            }
            return error.getError("14", e.getMessage());
        }
    }

    /**
     * Obtiene el listado de respaldos del servidor y lo envía al cliente
     *
     * @param cadenaSolicitud
     * @param iosocket        socket de comunicacion
     * @return cadena vacía; la lista se envía por el socket
     */
    public String listarRespaldos2k(String cadenaSolicitud, ESSocket iosocket) {
        String respuestaWs = "";
        try {
            wsRespaldos.iniciarServicio();
            // Five fields are enough to list: credentials, host, mac and equipment. The listing
            // call passes false as its second argument.
            setClienteWS(cadenaSolicitud, false);
            respuestaWs = wsRespaldos.listarRespaldos(respaldo, false);
            respuestaWs = respuestaWs.replace("\n", "").replace("\r", "");
        } catch (C2kServerException e) {
            RespaldoXmlException error = new RespaldoXmlException();
            // A listing failure is still sent over the socket as a code 15 error XML, so the
            // client's framing stays the same.
            respuestaWs = error.getError("15", e.getMessage());
        }
        String len;
        String cadenaRecibida;
        try {
            // Framing: the UTF-8 byte length of the XML, a platform line separator, then the XML.
            // Example: a 1234-byte payload goes out as "1234\n<xml...>" on Linux. Byte length, not
            // character count, is what the client needs when the text has accents.
            len = new String(respuestaWs.getBytes("UTF-8").length + System.getProperty("line.separator"));
            len += respuestaWs;
            if (Constantes.BITACORA) {
              LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO,"Devolviendo al cliente-> " + len);
            }
            System.out.println(len);
            iosocket.getBos().write(len.getBytes("UTF-8"), 0, len.getBytes("UTF-8").length);
            iosocket.getBos().flush();
            System.out.println("a leer +");
            cadenaRecibida = "";
            // Client lines are read until one contains "cerrar", which ends the exchange.
            do {
                cadenaRecibida=iosocket.getBr().readLine();
                System.out.println(cadenaRecibida);
            }while(!cadenaRecibida.contains("cerrar"));
        } catch (IOException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Hubo un error al enviar la respuesta al cliente",e);
            }
        }
        // An empty string is returned because the reply has already been written to the socket.
        return "";
    }

    /***
     * Listar bks desde s3
     * @param cadenaSolicitud
     * @param iosocket socket de comunicacion
     * @return "ok" si la lista se envió al cliente o el error
     */
    public String listContentS3(String cadenaSolicitud, ESSocket iosocket) {
        Respaldos2000 respuestaWS = new Respaldos2000();
        Respaldos2000.Error error = new Respaldos2000.Error();
        Respaldos2000.Respuesta respuesta = new Respaldos2000.Respuesta();
        Respaldos2000.Respuesta.Lista lista = null;
        // An empty number and an empty message together mean success in the XML sent to the
        // client.
        error.setNumero("");
        error.setMensaje("");
        String respuestaRespaldos = "";

        long acumS3 = 0L;
        List<Object> response = new ArrayList<>();

        /* Conexión desde cliente administrador para listar objetos en el bucket */
        try {
            // setClienteWS already parses these five names. The explicit setDesdeSolicitud that
            // follows repeats the parse into the same object.
            wsRespaldos.iniciarServicio();
            setClienteWS(cadenaSolicitud, false);
            String[] parametros = {"usuario","contrasenia","host","mac","nombreEquipo"};
            respaldo.setDesdeSolicitud(cadenaSolicitud, parametros);

            DatosRespaldoAmazon dataRespAmz = new DatosRespaldoAmazon();
            // The cloud user and password come from the request's usuario and contrasenia, and the
            // contract id travels in nombreEquipo.
            dataRespAmz.setUsuarioRespaldoNube(respaldo.getUsuario());
            dataRespAmz.setContrasenaRespaldoNube(respaldo.getContrasenia());
            dataRespAmz.setContrato(respaldo.getNombreEquipo());

            if (Constantes.TRAZA) {
                System.out.println("respaldo-> "+ respaldo.toString());
            }

            if (Constantes.TRAZA) {
                System.out.println("id encriptado -> "+ respaldo.getNombreEquipo());
            }

            /* Objeto que recibe los datos a partir de IAM */
            DataIAM dataIam = null;

            /* Obteniendo datos de IAM */
            try {
                if (Constantes.TRAZA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"[Llamada IAM]");
                }

                // The IAM data must be obtained before puedeListar authorizes the listing. A
                // failure in either step returns "0|" plus the error text without touching S3.
                dataIam = DataManager.getDataIAM(dataRespAmz);

                if (Constantes.TRAZA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"[Back IAM]");
                }
                if (Constantes.TRAZA) {
                    System.out.println("1.-" + dataIam.getAccessKey().getAccessKeyId());
                    System.out.println("2.-****");
                    System.out.println("5.-" + dataIam.getAccessKey().getUserName());
                }
                /* Valida si puede listar */
                ClienteWsRespaldos.puedeListar(respaldo);
            } catch (ExceptionPocoEsperada e) {
                return "0|" + e.getClvError() + ". " + e.getInfoError() + ". " + e.getMessage();
            } catch (JAXBException | JDOMException | IOException e) {
                return "0|" + e.getMessage();
            }

            try {
                ConnectS3 s3 = new ConnectS3(dataIam);
                ServicioCifrado cifrador = new ServicioCifrado();
                // The root folder in the bucket is "CARP_" followed by the value procesarCifrado
                // returns for the contract id, with a trailing slash.
                String root = cifrador.procesarCifrado(respaldo.getNombreEquipo(),false);

                // listAllObjects returns two items: [0] is the folder tree as a Lista, and [1] is
                // the byte total accumulated starting from acumS3, which is 0 here.
                response = s3.listAllObjects(dataIam.getAccessKey().getUserName(), "CARP_" + root + "/", acumS3);
                lista = (Respaldos2000.Respuesta.Lista) response.get(0);
                acumS3 = (long) response.get(1);

                // The balance adjustment below divides by 1000 with integer division. Example:
                // 2,500,999 bytes is reported as 2500, and the remainder is dropped.
                System.out.println("[Espacio acumulado en s3 --> " + acumS3 + "]");

                /* Ajusta el saldo con el espacio usado en S3 (acumS3 / 1000) */
                ClienteWsRespaldos.ajustaSaldo(respaldo, acumS3 / 1000);
            } catch (SdkClientException e) {
                e.printStackTrace();
                return "0|" + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return "0|" + e.getMessage();
            }

            respuesta.setLista(lista);
            respuestaWS.setError(error);
            respuestaWS.setRespuesta(respuesta);

        } catch (C2kServerException e) {
            return "0|" + e.getMessage();
        }


        // The assembled reply is serialized, and its line breaks are removed before it is framed
        // for the socket.
        try {
            System.out.println("respuestaWS -> "+ respuestaWS);
            respuestaRespaldos = new SerializacionXML().getStringRespaldos(respuestaWS);
            System.out.println("respuestaRespaldos-> "+ respuestaRespaldos);
            respuestaRespaldos = respuestaRespaldos.replace("\n", "").replace("\r", "");
        } catch (JAXBException j) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Respaldos; JAXBException " + j.getMessage(), j);
            }
            return "0|" + "No se ha podido completar el proceso de Respaldar debido a que no fue posible Serializar la respuesta. " + j.getMessage();
        }

        String len;
        String cadenaRecibida;
        try {
            len = new String(respuestaRespaldos.getBytes("UTF-8").length + System.getProperty("line.separator"));
            len += respuestaRespaldos;
            // Unlike listarRespaldos2k, this reply starts with "1|" before the length, so the
            // client reads "1|<length>\n<xml>".
            len = "1|" + len;

            System.out.println("length response > " + len);
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Devolviendo al cliente -> " + len);
            }

            iosocket.getBos().write(len.getBytes("UTF-8"), 0, len.getBytes("UTF-8").length);
            iosocket.getBos().flush();

            System.out.println("a leer +");
            cadenaRecibida = "";
            do {
                cadenaRecibida = iosocket.getBr().readLine();
                System.out.println(cadenaRecibida);
            } while (!cadenaRecibida.contains("cerrar"));
        } catch (IOException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Hubo un error al enviar la respuesta al cliente",e);
            }
            return "0|" + e.getMessage();
        }

        // "ok" is returned only after the client has answered "cerrar".
        return "ok";
    }

    /**
     * Método para automáticos que regresa en objeto Respaldos2000 formato xml
     *
     * @param empresa
     * @param dataIam conexión amazon
     * @return lista de respaldos automáticos de la empresa o el error
     */
    public Respaldos2000 listContentS3Automaticos(String empresa, DataIAM dataIam) {
        // Builds the listing in memory. Failures are reported inside the returned object, as error
        // 59 for SDK client errors and 60 for anything else, never as an exception.
        Respaldos2000 respaldos2000 = new Respaldos2000();
        Respaldos2000.Error error = new Respaldos2000.Error();
        Respaldos2000.Respuesta respuesta = new Respaldos2000.Respuesta();
        Respaldos2000.Respuesta.Lista listaRespaldosS3 = null;
        error.setNumero("");
        error.setMensaje("");
        // The running byte total required by listAllObjects. This method does not use the total.
        Long acumS3 = 0L;
        wsRespaldos.iniciarServicio();
        if (Constantes.TRAZA) {
          LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"[ Datos respaldo -> " + respaldo.toString() + " ]");
          LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"id encriptado -> " + respaldo.getContrato());
        }

        /* Procesa lista */
        try {

            // A local connection shadows the s3 field. respaldarAutomaticoS3 creates the field's
            // own connection later.
            ConnectS3 s3 = new ConnectS3(dataIam);

            /* Para saber la carpeta raíz en S3 */
            ServicioCifrado cifrador = new ServicioCifrado();
            // The root folder comes from getContrato. listContentS3 uses getNombreEquipo for the
            // same purpose.
            String root = cifrador.procesarCifrado(respaldo.getContrato(),false);

            if (Constantes.TRAZA) {
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"EXPLORA EN BUCKET -> "+dataIam.getAccessKey().getUserName());
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"CARPETA RAÍZ DE BÚSQUEDA -> CARP_" + root + "/");
            }
            List<Object> respuestaListadoS3 = new ArrayList<>();
            if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"\n*** LISTA TODOS LOS OBJETOS ***\n");
            respuestaListadoS3 = s3.listAllObjects(dataIam.getAccessKey().getUserName(), "CARP_" + root + "/", acumS3);
            listaRespaldosS3 = (Respaldos2000.Respuesta.Lista) respuestaListadoS3.get(0);



            if (Constantes.TRAZA) {
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"\n*** RETURN LISTA TODOS LOS OBJETOS ***\n");
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"tamaño archivos "+listaRespaldosS3.getArchivo().size());
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,listaRespaldosS3.getArchivo().toString());
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"tamaño carpetas sistemas "+listaRespaldosS3.getCarpeta().size());
                LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,listaRespaldosS3.getCarpeta().toString());

            }


            // Three passes follow: find the sistema folder, find the aliasbd1 company folder
            // inside it, then keep only the matching automatic backups of that folder.
            Carpeta newCarp = new Carpeta();
            List<Carpeta> carp1 = listaRespaldosS3.getCarpeta();
            List<Carpeta> newlistCarps = new ArrayList<>();
            List<Archivo> newlistArchivos = new ArrayList<>();
            List<Carpeta> carpetaSistema = null;

            for (Carpeta carTemp1 : carp1) {
                if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"carpTemp.getNombre() -> " + carTemp1.getNombre());
                if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"respaldo.getSistema() -> " + respaldo.getSistema());
                // If no folder matches the sistema, carpetaSistema stays null. The next loop then
                // throws NullPointerException, which the generic handler reports as error 60.
                if (carTemp1.getNombre().equals(respaldo.getSistema())) {
                    carpetaSistema = carTemp1.getCarpeta();
                    if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"** Encontré carpeta de sistema: " + carTemp1.getNombre() + " \ncontiene: " + carTemp1.getCarpeta().size() + " carpetas de empresas **");
                    break;
                }
            }

            // carpetaBD1 is used only in the trace log. The filtering loop below repeats the same
            // aliasbd1 search.
            Carpeta carpetaBD1 = null;
            for (Carpeta carTemp2 : carpetaSistema) {
                if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"carpTemp.getNombre()->" + carTemp2.getNombre());
                if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"respaldo.getAliasbd1()->" + respaldo.getAliasbd1());
                if (carTemp2.getNombre().equals(respaldo.getAliasbd1())){
                    carpetaBD1 = carTemp2;
                    if (Constantes.TRAZA) {
                        if (Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"** Encontré carpeta de empresa: " + carpetaBD1.getEmpresa() + " \nnombre: " + carpetaBD1.getNombre() + " \nrefere: " + carpetaBD1.getReferencia() + " \nbd:\t" + carpetaBD1.getAliasbd1() + " \ncontiene: " + carpetaBD1.getArchivo().size() + " archivos **");
                    }
                    break;
                }
            }


            if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"respaldo -> "+respaldo);
            for (Carpeta carTemp : carpetaSistema) {
                if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"\ncarpTemp.getNombre->"+carTemp.getNombre());
                if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"carpTemp.getEmpresa()->"+carTemp.getEmpresa());
                if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"respaldo.getNombreRespaldo()->"+respaldo.getNombreRespaldo());
                if(carTemp.getNombre().equals(respaldo.getAliasbd1())){
                    if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"in");
                    newCarp = carTemp;

                    // Backup names end in "_" + date-time + ".zip", 20 characters in all. Example:
                    // "tarea1" plus that suffix compares as "tarea1". A name shorter than 20
                    // characters throws StringIndexOutOfBoundsException, which is reported as
                    // error 60.
                    final int LONGITUD_FECHAHORA_Y_PUNTO_ZIP = 20;
                    List<Archivo> listaUno = newCarp.getArchivo();

                    for(Archivo fileTemp : listaUno){
                        if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"fileTemp -> "+fileTemp);
                        if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"fileTempNombre -> "+fileTemp.getNombre());
                        if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"fileTempTipo -> "+String.valueOf(fileTemp.getTipoRespaldo()));
                        if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,fileTemp.getNombre().subSequence(0, fileTemp.getNombre().length() - LONGITUD_FECHAHORA_Y_PUNTO_ZIP).toString());
                        if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,respaldo.getNombreRespaldo().subSequence(0, respaldo.getNombreRespaldo().length() - LONGITUD_FECHAHORA_Y_PUNTO_ZIP).toString());
                        // A file is kept when it is of type "A" and its name without the suffix
                        // equals the current task name without the suffix. The backup just
                        // uploaded is included.
                        if(fileTemp.getTipoRespaldo().equals("A") && fileTemp.getNombre().subSequence(0, fileTemp.getNombre().length() - LONGITUD_FECHAHORA_Y_PUNTO_ZIP).equals(respaldo.getNombreRespaldo().subSequence(0, respaldo.getNombreRespaldo().length() - LONGITUD_FECHAHORA_Y_PUNTO_ZIP))){
                            if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(SolicitudActualizarEmp.class,  LoggerPrincipal.TipoLog.INFO,"ok lo agrego \n");
                            newlistArchivos.add(fileTemp);
                        }
                    }

                    // newCarp is the folder object from the listing itself, so clearing and
                    // refilling its file list changes listaRespaldosS3 directly.
                    newCarp.getArchivo().clear();
                    newCarp.getArchivo().addAll(newlistArchivos);
                    newlistCarps.add(newCarp);
                    break;
                }
            }
            // The top level ends with only the matching folder, or with nothing when no folder
            // matched aliasbd1. respaldarAutomaticoS3 reads it with get(0).
            listaRespaldosS3.getCarpeta().clear();
            listaRespaldosS3.getCarpeta().addAll(newlistCarps);

        } catch (SdkClientException e) {
            error.setMensaje(e.getMessage());
            error.setNumero("59");
            respaldos2000.setError(error);
            return respaldos2000;
        } catch (Exception e) {
            error.setMensaje(e.getMessage());
            error.setNumero("60");
            respaldos2000.setError(error);
            return respaldos2000;
        }
        respuesta.setLista(listaRespaldosS3);
        respaldos2000.setError(error);
        respaldos2000.setRespuesta(respuesta);
        return respaldos2000;
    }

    /**
     * Obtiene un lista de repositorios (empresas) pertenecientes a un cliente
     */
    public String listarRepositorios(String cadenaSolicitud) {
        String respuestaWs="";
        try {
            wsRespaldos.iniciarServicio();
            // Only the user and the password are needed to list the repositories of a client.
            String[] parametros2 = {"usuario","contrasenia"};
            respaldo = new DatosRespaldo();
            respaldo.setDesdeSolicitud(cadenaSolicitud, parametros2);
            respuestaWs = wsRespaldos.listarRepositorios(respaldo);
            Respaldos2000 respuestaxml = new SerializacionXML().getObjectRespaldos(respuestaWs);
            // respuestaWs is cleared and reused to build the pipe-separated reply.
            respuestaWs="";
            System.out.println(respuestaxml.getError().getMensaje());
            if(respuestaxml.getError().getNumero().equals("")){
                if(respuestaxml.getRespuesta().getLista().getCarpeta().size()>0){
                    for (Carpeta carpeta:respuestaxml.getRespuesta().getLista().getCarpeta()) {
                        // Folders marked as deleted are skipped. Example: A (kept), B (deleted)
                        // and C (kept) give "A|C|", which is trimmed to "1|A|C".
                        if(carpeta.isBorrado()==false){//no carpeta borrada, mostrar
                            respuestaWs+=carpeta.getNombre()+"|";
                        }
                    }
                    respuestaWs = "1|" + respuestaWs.substring(0, respuestaWs.length() - 1);
                }else{
                    // A listing without folders is answered "0|Aun no cuenta con archivos".
                    respuestaWs = "0|"+"Aun no cuenta con archivos";
                }
            }else {
                respuestaWs = "0|"+respuestaxml.getError().getMensaje().replaceAll("Ã±", "ñ").replace("ñ","ñ");
            }
        } catch (C2kServerException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Hubo un error al listar repositorios",e);
            }
            return respuestaWs = "0|" + e.getMessage();
        } catch (JAXBException | org.jdom2.JDOMException | IOException e) {
            e.printStackTrace();
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k.listarRespositorios",e);
            }
            return respuestaWs="0|Hubo un error al leer la respuesta. Intente más tarde";
        }

        return respuestaWs;
    }

    /**
     * Elimina respaldos a través del servicio web y envía la respuesta al cliente
     *
     * @param cadenaSolicitud cadena de datos necesarios para eliminar el respaldo
     * @param iosocket        socket de comunicacion
     * @return cadena vacía; la respuesta se envía por el socket
     */
    public String borrarRespaldos2k(String cadenaSolicitud, ESSocket iosocket) {
        String res = "";
            try {
                wsRespaldos.iniciarServicio();
                setClienteWS(cadenaSolicitud, false);
                // Only the last character of the request is passed to borrarArchivos as its
                // deletion argument.
                res = wsRespaldos.borrarArchivos(respaldo, cadenaSolicitud.substring(cadenaSolicitud.length()-1));
            } catch (C2kServerException e) {
                RespaldoXmlException error = new RespaldoXmlException();
                // A failure is turned into a code 16 error XML, which is framed and sent like a
                // normal reply.
                res = error.getError("16", e.getMessage());
            }
            String len;
        if(Constantes.BITACORA) {
          LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO,"Devolviendo al cliente-> " + res);
        }
        // The length is counted with the platform default charset here, while the listing methods
        // count UTF-8 bytes.
        len = new String(res.getBytes().length + System.getProperty("line.separator"));
            len += res;
            System.out.println(len);
            String cadenaRecibida;
            try {
                iosocket.getBos().write(len.getBytes(), 0, len.getBytes().length);
                iosocket.getBos().flush();
                System.out.println("a leer +");
                cadenaRecibida = "";
                do {
                    cadenaRecibida = iosocket.getBr().readLine();
                    System.out.println(cadenaRecibida);
                } while (!cadenaRecibida.contains("cerrar"));
            } catch (IOException e) {
                if (Constantes.BITACORA_CRITICA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Error al borrar respaldo ");
                }
                e.printStackTrace();
            }
        return "";
    }

    /**
     * Elimina de S3 los respaldos indicados en el xml recibido del cliente
     *
     * @param cadenaSolicitud cadena de datos necesarios para eliminar el respaldo
     * @param iosocket        socket de comunicacion
     * @return cadena con el mas error detallado en caso de la existencia del mismo
     */
    public String borrarRespaldosS3(String cadenaSolicitud, ESSocket iosocket) {
        String respuestaWs = "";
        String respuestaRespaldos = null;
        String idct = "";
        Respaldos2000 respuesta = new Respaldos2000();
        Respaldos2000.Error error = new Respaldos2000.Error();
        error.setNumero("");
        error.setMensaje("");
        String nombreXML = "";
        String rutaXML = "";
        ConnectS3 s3 = null;
        try {
            DatosRespaldoAmazon dataRespAmz = new DatosRespaldoAmazon();
            // Names for the Amazon data: cloud user and password, host, mac, contract, and the
            // size of the XML to receive.
            String[] parametros = {"usuarioRespaldoNube","contrasenaRespaldoNube","host","mac","contrato","tamanioArchivo"};
            dataRespAmz.setDesdeSolicitud(cadenaSolicitud, parametros);

            /* Se manda la ok para que inice la recepción del XML */
            try {
                // Handshake: the server writes "1|", the client sends lines until one contains
                // "xml", the server answers "ok", and then exactly tamanioArchivo bytes of XML
                // follow.
                iosocket.getBos().write("1|\n".getBytes());
                iosocket.getBos().flush();
                String response = iosocket.getBr().readLine();
                while (response != null) {
                    if (response.contains("xml")) {
                        System.out.println("recibí string: " + response);
                        break;
                    }
                    response = iosocket.getBr().readLine();
                }

                /* Respuesta al cliente */
                iosocket.getBos().write("ok\n".getBytes());
                iosocket.getBos().flush();

                System.out.println("*** Comienza a recibir xml ***");
                // A millisecond timestamp separates delete lists received at different times
                // within Respaldos/temporal.
                nombreXML = "delete_" + ((new Date()).getTime()) + ".xml";
                rutaXML = "Respaldos"+File.separator+"temporal" + File.separator + nombreXML;
                ManejoArchivos.creaDir("Respaldos"+File.separator+"temporal");
                new ManejoArchivos().recibirArchivo(iosocket, rutaXML, dataRespAmz.getTamanioArchivo());

                // Lines are joined without their line breaks before the text is turned into a
                // Respaldos2000 object.
                FileReader f = new FileReader(rutaXML);
                BufferedReader b = new BufferedReader(f);
                String cadena;
                String xmlContent = "";
                while ((cadena = b.readLine()) != null) {
                    System.out.println(cadena);
                    xmlContent += cadena;
                }

                b.close();
                respuesta = new SerializacionXML().getObjectRespaldos(xmlContent);
            } catch (IOException io) {
                return "0|"+ "Error de lectura / escritura. " + io.getMessage();
            } catch (JAXBException e) {
                return "0|"+ "Error al serializar respuesta XML. " + e.getMessage();
            } catch (org.jdom2.JDOMException e) {
                return "0|"+ "Error al tratar de serializar respuesta XML. " + e.getMessage();
            }

            /* Empieza a llamar a ws */
            wsRespaldos.iniciarServicio();

            /* Llamada puedeBorrar */
            Respaldos servicioRespaldos = new RespaldosService().getRespaldosPort();

            // The puedeBorrar check is a positional call to respaldar. Only the cloud user,
            // password and contract are filled in, and the last argument names the operation.
            try {
                respuestaWs = servicioRespaldos.respaldar(dataRespAmz.getUsuarioRespaldoNube(), dataRespAmz.getContrasenaRespaldoNube(), "", "", dataRespAmz.getContrato(), "", "", "", "", null, "", "", "puedeBorrar");
                if (Constantes.BITACORA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"respuestaWs puedeBorrar --> " + respuestaWs);
                }
            } catch (Exception e) {

                /* Error al llamar WS */
                if (Constantes.BITACORA_CRITICA){
                  LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Error al comunicarse con el servicio web " + e, e);
                }

                // Only ConnectException and RemoteException return here, with codes 80 and 81. Any
                // other exception is logged, leaves respuestaWs empty, and continues to the
                // parsing below.
                if(e instanceof ConnectException){
                    if (Constantes.BITACORA_CRITICA){
                      LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Error al conectar con el servicio web. Intente más tarde."+e,e);
                    }
                    return this.error.getError("80", "ServicioWSRespaldos; " + "borrarRespaldosS3; " + e + "; " + "Error al comunicarse con el servidor de Respaldos. Intente más tarde.");
                } else if(e instanceof RemoteException){
                    if (Constantes.BITACORA_CRITICA){
                      LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"ServicioWSRespaldos. Error al consultar Web Service. Intente más tarde."+ e,e);
                    }
                    return this.error.getError("81", "ServicioWSRespaldos; " + "borrarRespaldosS3; " + e + "; " + "Error al comunicarse con el servidor de Respaldos. Intente más tarde.");
                }
            }

            /* Obtiene la respuesta en xml */
            try {
                /* Serializa la respuesta en un objeto */
                Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);
                // The default when the permission reply has no error. A non-empty message becomes
                // a C2kServerException carrying the reply's number, which parseInt requires to be
                // numeric. It is caught at the end of the method.
                String mensajeWs = "ok";
                if (!objRespuesta.getError().getMensaje().isEmpty()) {
                    mensajeWs = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
                    System.out.println("Ocurrió un error : " + mensajeWs);
                    if (Constantes.BITACORA_CRITICA) {
                        LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; borrarRespaldosS3; Error: " + objRespuesta.getError().getMensaje());
                    }
                    throw new C2kServerException(Integer.parseInt(objRespuesta.getError().getNumero()), "Respaldos", "puedeRespaldar", null, mensajeWs);
                } else {
                    // This is the local error object that is sent back with the XML. It is set to
                    // "0" here and may become "20" if deletions fail later.
                    error.setNumero("0");
                    error.setMensaje("");
                }
                System.out.println("mensajeWs->" + mensajeWs);
            } catch (JAXBException e) {
                if (Constantes.BITACORA_CRITICA) {
                  LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; borrarRespaldosS3; Error al leer el xml de Respaldos.",e);
                }
                return this.error.getError("101", "ServicioWSRespaldos; " + "SerializaRespuesta; " + "Error al leer el xml de Respaldos." + e.getMessage());
            } catch (org.jdom2.JDOMException e) {
                if (Constantes.BITACORA_CRITICA) {
                  LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; borrarRespaldosS3; Error al leer el xml de Respaldos.",e);
                }
                return this.error.getError("102", "ServicioWSRespaldos; " + "SerializaRespuesta; " + "Error al leer el xml de Respaldos." + e.getMessage());
            } catch (IOException e) {
                if (Constantes.BITACORA_CRITICA) {
                  LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2k; borrarRespaldosS3; Error al leer el archivo de Respaldos.",e);
                }
                return this.error.getError("103", "ServicioWSRespaldos; " + "SerializaRespuesta; " + "Error al leer el archivo de Respaldos." + e.getMessage());
            }

            /* Objeto que recibe los datos a partir de IAM */
            DataIAM dataIam=null;

            // The IAM data and the folder name from puedeListar2 are both required. idct becomes
            // the id in each object key built below.
            try {
                if (Constantes.TRAZA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Call IAM");
                }

                dataIam = DataManager.getDataIAM(dataRespAmz);
                if (Constantes.TRAZA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Back IAM");
                }
                if (Constantes.TRAZA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Call puedeListar");
                }

                Respaldos2000 respR = ClienteWsRespaldos.puedeListar2(dataRespAmz);
                idct = respR.getRespuesta().getNombreCarpeta();
                LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Puede listar -> "+idct);

            } catch (ExceptionPocoEsperada e) {
                e.printStackTrace();
                return "0|"+ "Error en consumo WS. " + e.getClvError() + ". " + e.getInfoError() + ". " + e.getMessage();
            } catch (RemoteException e) {
                e.printStackTrace();
                if (Constantes.BITACORA_CRITICA) {
                    BitacoraPrincipal.escribeErrorResp(BitacoraRespaldos2k.Proceso.BORRAR, dataRespAmz.getHost() + ":" + dataRespAmz.getMac(), "", "", "Error al hacer la peticion al servidor", e);
                }
                return "0|"+ "Error en consumo WS. " + e.getMessage();
            } catch (JAXBException | org.jdom2.JDOMException | IOException e) {
                e.printStackTrace();
                return "0|"+ "Error al serializar respuesta WS. " + e.getMessage();
            }

            try {
                s3 = new ConnectS3(dataIam);
            } catch (SdkClientException e) {
                e.printStackTrace();
                return "0|"+ "Error en cliente amazon. " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return "0|"+ "Error en conexión amazon. " + e.getMessage();
            }

            /* Comienza proceso para eliminacion */
            String raiz = "";
            // The loop visits every file of every subfolder of every top folder in the client's
            // XML and deletes it in S3.
            String eliminaArch="";
            String cadenaError = "";
            String nombreZip = "";
            List<Archivo> archivosBorrados = new ArrayList<>();
            /* Se elimina cada uno de los objetos para un bucket en Amazon S3 */
            List<Carpeta> carpsPadre = respuesta.getRespuesta().getLista().getCarpeta();
            // Key layout: CARP_<idct>/<folder>/<subfolder>/<name without .zip>/<fechaHora with /
            // and : as .>_<indice>_<tipo>/<name>. Example: folder "NOM", subfolder "E1", file
            // "copia.zip", "05/03/2018 10:20", index 64, type "A" gives
            // "CARP_X/NOM/E1/copia/05.03.2018 10.20_64_A/copia.zip".
            for (Carpeta c : carpsPadre) {
                List<Carpeta> subCarps = c.getCarpeta();
                for (Carpeta subC : subCarps) {
                    List<Archivo> archs = subC.getArchivo();
                    for (Archivo arch : archs) {

                        nombreZip = arch.getNombre();

                        raiz =  "CARP_"+idct+"/"+ c.getNombre()+ "/" + subC.getNombre() + "/" + arch.getNombre().replace(".zip", "")+"/";

                        eliminaArch = arch.getFechaHora().replace("/",".").replace(":", ".") + "_" + arch.getIndice() + "_" + arch.getTipoRespaldo() +"/"+ arch.getNombre();
                        raiz += eliminaArch;

                        try {
                            s3.eliminarObjects(dataIam.getAccessKey().getUserName(), raiz);
                            // The borrado flag is written into the client's own XML objects, which
                            // are returned below so the client can see the result per file.
                            arch.setBorrado(true);
                            Archivo f2 = arch;
                            f2.setNombre(raiz);
                            archivosBorrados.add(f2);
                            arch.setNombre(nombreZip);

                        } catch (SdkClientException e) {
                            e.printStackTrace();

                            arch.setBorrado(false);
                            arch.setNombre(nombreZip);

                            // A failure does not stop the loop. Messages pile up separated by "|"
                            // and are reported together as error 20.
                            cadenaError += e.getMessage()+"|";

                        } catch (Exception e) {
                            e.printStackTrace();

                            arch.setBorrado(false);
                            arch.setNombre(nombreZip);
                            cadenaError += e.getMessage()+"|";

                        }
                    }
                }
            }

            /* Borrar registro de objetos*/
            for(Archivo deleteFile : archivosBorrados){
                // registraBorrado receives each deleted file's size in bytes and the name it holds
                // at this point. A failure adds to the error text but does not undo the S3
                // deletion.
                try {
                    ClienteWsRespaldos.registraBorrado(dataRespAmz,deleteFile.getLargoBytes(),deleteFile.getNombre());
                } catch(C2kServerException ce) {
                    ce.printStackTrace();
                    cadenaError += ";;;Ocurrió un error al registrar en bitácora la información del respaldo eliminado: "+deleteFile.getNombre()+". "+ce.getMessage();
                }
            }

            if (!cadenaError.isEmpty()) {
                error.setNumero("20");
                error.setMensaje(cadenaError);
            }

            /* Error o mensaje de éxito */
            respuesta.setError(error);
            // The client's XML goes back with the borrado flags and either an empty error or error
            // 20, framed as "1|<UTF-8 length>\n<xml>".
            try {
                respuestaRespaldos = new SerializacionXML().getStringRespaldos(respuesta);
            } catch (JAXBException e) {
                e.printStackTrace();
                return "0|Ocurrió un error al construír el xml con la información de los respaldos eliminados. " + e.getMessage() + " Cadena XML ->" + respuestaRespaldos;
            }

            try {
                String len = new String(respuestaRespaldos.getBytes("UTF-8").length + System.getProperty("line.separator"));
                len += respuestaRespaldos;
                len = "1|" + len;

                System.out.println("length response > "+ len);

                if (Constantes.BITACORA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Devolviendo al cliente -> "+len);
                }
                iosocket.getBos().write(len.getBytes("UTF-8"), 0, len.getBytes("UTF-8").length);
                iosocket.getBos().flush();

                System.out.println("a leer +");
                String cadenaRecibida = "";
                do {
                    cadenaRecibida = iosocket.getBr().readLine();
                    System.out.println(cadenaRecibida);
                } while (!cadenaRecibida.contains("cerrar"));

            } catch (IOException e) {
                if (Constantes.BITACORA_CRITICA) {
                  LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"Hubo un error al enviar el xml respuesta al cliente",e);
                }
                return "0|" + e.getMessage() + " Cadena XML ->" + respuestaRespaldos;
            }
        } catch (C2kServerException e) {
            e.printStackTrace();
            return respuestaWs = "0|" + e.getMessage();
        } finally {
            // The received XML is deleted on every exit, including the early returns. rutaXML is
            // still "" when the failure came before the file was named.
            new ManejoArchivos().eliminarArchivoAbsoluta(rutaXML);
        }
        new ManejoArchivos().eliminarArchivoAbsoluta(rutaXML);
        return "1|";
    }

    /**
     * Elimina un respaldo de directorio Respaldos2k/nombreEmpresa/nombreRespaldo.zip
     *
     * @param cadenaSolicitud cadena de datos necesarios para eliminar el respaldo
     * @param iosocket        socket de comunicacion
     * @return cadena con el mas error detallado en caso de la existencia del mismo
     */
    public String borrarRespaldosLocal(String cadenaSolicitud, ESSocket iosocket) {
        String res = "";
        Respaldos2000 respuesta = new Respaldos2000();
        Respaldos2000.Error error = new Respaldos2000.Error();
        error.setNumero("");
        error.setMensaje("");
        String nombreXML = "";
        String rutaXML = "";
        respaldo = new DatosRespaldo();
        try {
            // Only host, mac and the XML size are needed, because the files to delete are named in
            // the XML itself.
            String[] parametros = {"host","mac","tamanioArchivo"};
            respaldo.setDesdeSolicitud(cadenaSolicitud, parametros);

            try {


                /* Se manda la ok para que inice la recepción del XML */
                iosocket.getBos().write("1|\n".getBytes());
                // Same handshake as borrarRespaldosS3: "1|", wait for a line with "xml", answer
                // "ok", then read tamanioArchivo bytes.
                iosocket.getBos().flush();

                String response = iosocket.getBr().readLine();
                while (response != null) {
                    if (response.contains("xml")) {
                        System.out.println("recibí string: " + response);
                        break;
                    }
                    response = iosocket.getBr().readLine();
                }

                /* Respuesta al cliente */
                iosocket.getBos().write("ok\n".getBytes());
                iosocket.getBos().flush();

                System.out.println("*** Comienza a recibir xml ***");
                nombreXML = "xml_delete_"+ ((new Date()).getTime()) + ".xml";
                rutaXML = "Respaldos"+File.separator+"temporal" + File.separator + nombreXML;
                ManejoArchivos.creaDir("Respaldos"+File.separator+"temporal");
                new ManejoArchivos().recibirArchivo(iosocket, rutaXML, respaldo.getTamanioArchivo());

                FileReader f = new FileReader(rutaXML);
                BufferedReader b = new BufferedReader(f);
                String cadena;
                String xmlContent = "";
                while ((cadena = b.readLine()) != null) {
                    System.out.println(cadena);
                    xmlContent += cadena;
                }

                b.close();
                respuesta = new SerializacionXML().getObjectRespaldos(xmlContent);
            } catch (IOException io) {
                return "0|"+ "Error de lectura / escritura. " + io.getMessage();
            } catch (JAXBException e) {
                return "0|"+ "Error al serializar respuesta XML. " + e.getMessage();
            } catch (org.jdom2.JDOMException e) {
                return "0|"+ "Error al tratar de serializar respuesta XML. " + e.getMessage();
            }

            if (Constantes.BITACORA) {
                BitacoraPrincipal.escribeInfoResp(BitacoraRespaldos2k.Proceso.BORRAR, respaldo.getHost() + ":" + respaldo.getMac(), "", "", "solicitud", "Eliminando archivos \n");
            }
            if (Constantes.TRAZA) {
                System.out.println("respaldo-> "+ respaldo.toString());
            }

            String raiz="";
            String eliminaArch="";
            String cadenaError = "";
            String nombreZip = "";
            List<Archivo> archivosBorrados = new ArrayList<>();
            /* Se elimina cada archivo local indicado en el xml */
            List<Carpeta> carpsPadre = respuesta.getRespuesta().getLista().getCarpeta();
            for (Carpeta c : carpsPadre) {
                List<Carpeta> subCarps = c.getCarpeta();
                for (Carpeta subC : subCarps) {
                    List<Archivo> archs = subC.getArchivo();
                    for (Archivo arch : archs) {

                        nombreZip = arch.getNombre();

                        raiz = "Respaldos2k"+File.separator+ c.getNombre()+ File.separator + subC.getNombre() + File.separator ;

                        eliminaArch = arch.getNombre();
                        raiz += eliminaArch;

                        try {
                            System.out.println("Delete->"+raiz);
                            File elimina = new File(raiz);
                            // estaDentroDe rejects names that resolve outside Respaldos2k, such as
                            // "../../x.zip". The rejection is recorded in the error text like any
                            // other failure.
                            if (!estaDentroDe(new File("Respaldos2k"), elimina)) {
                                throw new IOException("Ruta de respaldo no válida: " + arch.getNombre());
                            }
                            // File.delete returns false when the file is missing or cannot be
                            // removed. That case is reported as a failure too.
                            if(elimina.delete() == true){
                                arch.setBorrado(true);

                            } else {
                                Archivo f2 = arch;
                                f2.setNombre(raiz);
                                archivosBorrados.add(f2);

                                arch.setBorrado(false);
                                arch.setNombre(nombreZip);
                                cadenaError += "Ocurrió un error al intentar eliminar el respaldo: "+arch.getNombre()+"|";
                            }
                            arch.setNombre(nombreZip);

                        } catch (Exception e) {
                            e.printStackTrace();

                            arch.setBorrado(false);
                            arch.setNombre(nombreZip);
                            cadenaError += e.getMessage()+"|";

                        }
                    }
                }
            }

            if (!cadenaError.isEmpty()) {
                error.setNumero("20");
                error.setMensaje(cadenaError);
            }

            /* Error o mensaje de éxito */
            respuesta.setError(error);
            // The reply reuses the client's XML with the borrado flags and either error 20 or an
            // empty error.
            String respuestaRespaldos = null;
            try {
                respuestaRespaldos = new SerializacionXML().getStringRespaldos(respuesta);
            } catch (JAXBException e) {
                e.printStackTrace();
                return "0|Ocurrió un error al construír el xml con la información de los respaldos eliminados. " + e.getMessage() + " Cadena XML ->" + respuestaRespaldos;
            }

            try {
                String len = new String(respuestaRespaldos.getBytes("UTF-8").length + System.getProperty("line.separator"));
                len += respuestaRespaldos;
                len = "1|" + len;

                System.out.println("length response > "+ len);
                if (Constantes.BITACORA) {
                  LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"Devolviendo al cliente -> "+len);
                }

                iosocket.getBos().write(len.getBytes("UTF-8"), 0, len.getBytes("UTF-8").length);
                iosocket.getBos().flush();

                System.out.println("a leer +");
                String cadenaRecibida = "";
                do {
                    cadenaRecibida = iosocket.getBr().readLine();
                    System.out.println(cadenaRecibida);
                } while (!cadenaRecibida.contains("cerrar"));

            } catch (IOException e) {
                if (Constantes.BITACORA_CRITICA) {
                  BitacoraPrincipal.logGenera("Hubo un error al enviar el xml respuesta al cliente","severe", e);
                }
                return "0|" + e.getMessage() + " Cadena XML ->" + respuestaRespaldos;
            }

            if (Constantes.BITACORA) {
                // res is still empty at this point, so the log records an empty reply.
                BitacoraPrincipal.escribeInfoResp(BitacoraRespaldos2k.Proceso.BORRAR, respaldo.getHost() + ":" + respaldo.getMac(), "", "", "respuesta", res);
            }
        } catch (C2kServerException e) {
            e.printStackTrace();
            return res = "0|" + e.getMessage();
        } finally {
            new ManejoArchivos().eliminarArchivoAbsoluta(rutaXML);
        }
        new ManejoArchivos().eliminarArchivoAbsoluta(rutaXML);
        return "1|";
    }

    /**
     * Canonical paths resolve "." and ".." and, on the usual platforms, symbolic links. The
     * separator appended to the base stops a sibling such as "Respaldos2kX" from counting as
     * inside. Example: base /srv/Respaldos2k accepts /srv/Respaldos2k/E/a.zip and rejects
     * /srv/Respaldos2kX/a.zip. The base folder itself is not inside.
     */
    private static boolean estaDentroDe(File base, File archivo) throws IOException {
        String rutaBase = base.getCanonicalPath() + File.separator;
        return archivo.getCanonicalPath().startsWith(rutaBase);
    }

    /**
     * Descarga el respaldo de un cliente
     *
     * @param cadenaSolicitud cadena con la informacion necesaria para realizar la descarga
     * @param ioSocket        socket de comunicacion
     * @return
     */
    public String descargarRespaldos2k(String cadenaSolicitud, ESSocket ioSocket) {
        try {
            // Eight names, including the server-side ruta and the size, which recibirRespaldoPag
            // uses to compute the page count.
            String[] parametros = {"usuario","contrasenia","host","mac","nombreEquipo","ruta","tamanioArchivo","nombreRespaldo"};
            respaldo = new DatosRespaldo();
            respaldo.setDesdeSolicitud(cadenaSolicitud, parametros);
            // Streams the backup to the client page by page from respaldo, then waits for the
            // client's "cerrar" line.
            recibirRespaldoPag(ioSocket);
            System.out.println("a leer +");
            String cadenaRecibida = "";
            do {
                cadenaRecibida = ioSocket.getBr().readLine();
                System.out.println(cadenaRecibida);
            } while (!cadenaRecibida.contains("cerrar"));

        } catch (C2kServerException | IOException ex2) {
            // Failures from the page download or from reading the socket both become "0|" plus the
            // message.
            return "0|" + ex2.getMessage();
        }
        return "";
    }

    /**
     * Descarga el respaldo de un cliente de Base de Datos.
     *
     * @param cadenaSolicitud cadena con la información necesaria para realizar la descarga
     * @param ioSocket        socket de comunicación
     * @return
     */
    public String descargarRespaldosFB(String cadenaSolicitud, ESSocket ioSocket) {
        try {
            String archivoResp= "";
            List<String> listaArchivos = null;

            // The first character selects the source: "L" for the local backup folder and "I" for
            // S3. Any other value leaves archivoResp empty and respaldo without fields.
            String ubicacionRespaldo = cadenaSolicitud.substring(0, 1);
            respaldo = new DatosRespaldo();
            System.out.println("Ubicación Respaldo -> " + ubicacionRespaldo);
            if (ubicacionRespaldo.equals("L")) {
                String[] parametros = {"tipoRespaldo","tipoZip","ruta","tamanioArchivo","nombreRespaldo","pswEncy"};
                respaldo.setDesdeSolicitud(cadenaSolicitud, parametros);
                // The local path is getCARPETARESPALDOS2K, then ruta, then the name. It must
                // resolve inside that base folder, otherwise a "0|" reply is returned before
                // anything is read.
                archivoResp = respaldo.getCARPETARESPALDOS2K() + File.separator + respaldo.getRuta() + File.separator + respaldo.getNombreRespaldo();
                try {
                    if (!estaDentroDe(new File(respaldo.getCARPETARESPALDOS2K()), new File(archivoResp))) {
                        return "0|Ruta de respaldo no válida: " + respaldo.getNombreRespaldo();
                    }
                } catch (IOException e) {
                    return "0|" + e.getMessage();
                }
            } else if (ubicacionRespaldo.equals("I")) {
                String[] parametros = {"tipoRespaldo","tipoZip","usuario","contrasenia","host","mac","nombreEquipo","ruta","tamanioArchivo","nombreRespaldo","pswEncy"};
                respaldo.setDesdeSolicitud(cadenaSolicitud, parametros);
                System.out.println("Datos respaldo: ->"+respaldo.toString());
                archivoResp = recibirRespaldoS3();
                // Spaces become "_" and "@" becomes "__", the same substitutions recibirRespaldoS3
                // applies to the local directory it creates.
                archivoResp = archivoResp.replaceAll("\\s","_").replaceAll("@","__");
                System.out.println("archivoResp!!!!!!->"+archivoResp);
            }

            // tipoZip selects what is sent: "A" sends the downloaded zip as is, "B" sends the
            // database zip inside it, "D" sends the docs or repository entry, and any other value
            // sends the XML description of the databases.
            if (respaldo.getTipoZip().equals("A")) {
                System.out.println("Tipo de respaldo: A " + "\n" + "Nombre del archivo respaldo: '" + archivoResp + "' \n" + "Tamaño del respaldo: " + respaldo.getTamanioArchivo());
            } else if (respaldo.getTipoZip().equals("B")) {
                String archivoDescomp = "Respaldos" + File.separator + respaldo.getNombreRespaldo().replace(".zip","_");

                // An empty string is passed as the password when pswEncy is null or empty.
                listaArchivos = new FuncionesZip4j().unZip(archivoResp, archivoDescomp,respaldo.getPswEncy()==null||respaldo.getPswEncy().isEmpty()?"":respaldo.getPswEncy());
                for (int i = 0; i < listaArchivos.size(); i++) {
                    // The first entry that does not start with "docs" or "repo" and contains
                    // ".zip" is taken as the database zip. If no entry qualifies, the original zip
                    // is sent.
                    if (!listaArchivos.get(i).startsWith("docs") && !listaArchivos.get(i).startsWith("repo") && listaArchivos.get(i).contains(".zip")) {
                        archivoResp = archivoDescomp + File.separator + listaArchivos.get(i);
                        break;
                    }
                }
            } else if (respaldo.getTipoZip().equals("D")) {
                String archivoDescomp = "Respaldos" + File.separator + respaldo.getNombreRespaldo().replace(".zip","_");
                listaArchivos = new FuncionesZip4j().unZip(archivoResp, archivoDescomp,respaldo.getPswEncy()==null||respaldo.getPswEncy().isEmpty()?"":respaldo.getPswEncy());
                for (int i = 0; i < listaArchivos.size(); i++) {
                    // Because && binds tighter than ||, an entry starting with "docs" is taken
                    // even without ".zip", while a "repo" entry also has to contain ".zip".
                    if (listaArchivos.get(i).startsWith("docs") || listaArchivos.get(i).startsWith("repo") && listaArchivos.get(i).contains(".zip")) {
                        archivoResp = archivoDescomp + File.separator + listaArchivos.get(i);
                        break;
                    }
                }
            } else {
                String rutaUnzip = "Respaldos"+File.separator + respaldo.getNombreRespaldo().replace(".zip","_");
                List<String> listArchZipBDs=null;
                String rutaUnzipXml=null;
                System.out.println("RUTA DESCOMPRIME ZIP -> "+rutaUnzip);
                listaArchivos = new FuncionesZip4j().unZip(archivoResp,rutaUnzip,respaldo.getPswEncy()==null||respaldo.getPswEncy().isEmpty()?"":respaldo.getPswEncy());
                boolean existeXML=false;
                for (String nameFile : listaArchivos){
                    /* Busca el xml en el zip principal */
                    if(nameFile.toLowerCase().endsWith(".xml")){
                        // The first entry ending in ".xml" (in any letter case) at the top of the
                        // zip is sent, and the search stops there.
                        System.out.println("Encontré xml: "+nameFile);
                        archivoResp = rutaUnzip+File.separator+nameFile;
                        existeXML=true;
                        break;
                    }
                }


                // Without a top-level XML, the first database zip is unzipped into an "xml"
                // subfolder and searched in turn.
                if(!existeXML) {
                    for (String nameFile : listaArchivos){
                        if(!nameFile.startsWith("docs") && !nameFile.startsWith("repo")&&nameFile.contains(".zip")) {
                            rutaUnzipXml = rutaUnzip + File.separator + "xml";
                            System.out.println("RUTA DESCOMPRIME ZIP BD's -> : " + rutaUnzipXml);

                            listArchZipBDs = new FuncionesZip4j().unZip(rutaUnzip+File.separator+nameFile,rutaUnzipXml, respaldo.getPswEncy()==null||respaldo.getPswEncy().isEmpty()?"":respaldo.getPswEncy());

                            break;
                        }
                    }
                    /* Busca el xml en el zip de las bases de datos */
                    for (String nameFile : listArchZipBDs){
                        // There is no break here, so when several XML entries exist, the last one
                        // listed wins.
                        if(nameFile.toLowerCase().endsWith(".xml")){
                            System.out.println("Encontré xml: "+nameFile);
                            archivoResp = rutaUnzipXml+File.separator+nameFile;
                        }
                    }
                }
            }

            // File.length() is 0 for a path that does not exist, so a missing file is sent as zero
            // bytes.
            Long sizeL = (new File(archivoResp)).length();
            new ManejoArchivos().enviaRespaldoPaginado(archivoResp, sizeL, ioSocket,null);
        } catch (C2kServerException e) {
            return "0|" + e.getMessage();
        } finally {

            //Borrar archivos descomprime
            new ManejoArchivos().eliminaContenidoDirectorio(System.getProperty("user.dir")+File.separator+"Respaldos"+File.separator);
            // The whole Respaldos folder under the working directory is emptied, including its
            // temporal subfolder, and then created again.
            ManejoArchivos.creaDir("Respaldos");
        }

        new ManejoArchivos().eliminaContenidoDirectorio(System.getProperty("user.dir")+File.separator+"Respaldos"+File.separator);
        ManejoArchivos.creaDir("Respaldos");
        return "1|";
    }

    /**
     * Recibe el archivo del cliente por el socket y lo sube al servicio web en paquetes de hasta 16 MB
     *
     * @param io socket de comunicacion
     * @return la respuesta xml del servicio web
     * @throws C2kServerException cuando no se ha podido completar el proceso de recibir el archivo desde el cliente
     */
    public String subirArchivoGrande(ESSocket io) throws C2kServerException {
        String inicio = new Date().toString();
        wsRespaldos.iniciarServicio();
        // The name needs a dot, because lastIndexOf returns -1 without one and substring then
        // throws. "copia.zip" becomes "copia".
        String nombreArchivosinExt = respaldo.getNombreRespaldo().substring(0, respaldo.getNombreRespaldo().lastIndexOf("."));
        String res="";
        Respaldos2000 objRespuesta = null;


        System.out.println("Recibiendo zip grande");
        InputStream Is = io.getIs();
        int leidos = 1;
        int offset = 1;
        byte[] bytesenvio = new byte[maxBuffer];
        String idcarpeta = "";
        long tamanioArchivo = respaldo.getTamanioArchivo();
        // The total size in KB, sent unchanged with every paged call. Example: 40,000,000 bytes
        // gives 39062.
        long tamanioenviok = tamanioArchivo / 1024;
        int leidosacum = 0;
        int contSuma = 0;
        // 16777216 bytes (16 MiB) is the target size of each packet sent to the web service.
        int limite = 16777216;
        String paginacion = "";
        long tam = tamanioArchivo;

        int salir = 0;
        try {
            // Each pass of the outer loop builds and sends one packet. The inner loop reads until
            // the packet reaches the limit or the file ends. A packet can exceed the limit when a
            // short read comes just before it.
            while (tamanioArchivo != 0 && salir == 0) {
                contSuma = 0;
                leidosacum = 0;
                leidos = 0;
                List<Envio> listaBytes = new ArrayList<>();
                while (tamanioArchivo != 0 && leidosacum < limite) {

                    // End of stream before the announced size sets salir, so whatever was read is
                    // still sent and then the loop stops.
                    if ((leidos = Is.read(bytesenvio, 0, maxBuffer)) == -1) {
                        salir = 1;
                        break;
                    }
                    tamanioArchivo -= leidos;//tamaño del archivo menos lo leído
                    listaBytes.add(new Envio(bytesenvio, leidos));//se almacenan el arreglo y su tamaño
                    leidosacum += leidos;//se acumulan los leidos
                    contSuma++;//para saber cuantos arreglos poner en arreglote
                    // maxBuffer shrinks to the bytes left so the last read does not take data
                    // beyond the file. It reaches 0 when the file is complete, which also ends the
                    // inner loop.
                    if (tamanioArchivo < maxBuffer) {
                        maxBuffer = (int) tamanioArchivo;
                        bytesenvio = new byte[maxBuffer];
                    }
                    System.out.println("acum" + leidosacum);
                }


                byte[] arreglote = new byte[leidosacum];
                int tamanterior = 0;
                // The pieces are copied in order into one array of exactly leidosacum bytes.
                for (int i = 0; i < contSuma; i++) {
                    System.arraycopy(listaBytes.get(i).contenido, 0, arreglote, tamanterior, listaBytes.get(i).tamanio);
                    tamanterior += listaBytes.get(i).tamanio;
                }

                //Verificar cada caso de paginacion

                //Solo un paquete
                if (offset == 1 && leidosacum == tam) {
                    // A file that fits in the first packet is sent with just its length, e.g.
                    // "5000000". Otherwise, for 40,000,000 bytes read in full chunks, the sequence
                    // is "1/16777216/39062", "2/16777216/39062/F" and "-1/6445568/39062/F", where
                    // F is the folder name from the first reply.
                    paginacion = leidosacum + "";
                } else {
                    if (tamanioArchivo == 0) {//El envio del ultimo paquete en la paginacion
                        offset = -1;
                    }
                    paginacion = offset + "/" + leidosacum + "/" + tamanioenviok + idcarpeta;
                }
                offset++;

                res = wsRespaldos.subirArchivo(respaldo, nombreArchivosinExt, paginacion, arreglote);

                try {
                    SerializacionXML serializacionXml = new SerializacionXML();
                    objRespuesta = serializacionXml.getObjectRespaldos(res);

                    String restemp = "ok";

                    //validar que la respuesta sea error
                    if (!objRespuesta.getError().getNumero().equals("") && tamanioArchivo > 0) {
                        // The error text goes to the client only while bytes are still expected.
                        // On the final packet the client gets "ok", and the error remains in the
                        // returned XML.
                        restemp = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
                    }
                    String resb = new String(restemp + System.getProperty("line.separator"));
                    if(Constantes.BITACORA) {
                        LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO,"Enviando al cliente->" + resb);
                    }

                    System.out.println("escribiendo " + restemp);
                    // One line per packet tells the client to continue. It is encoded with the
                    // platform default charset.
                    io.getBos().write(resb.getBytes(), 0, resb.getBytes().length);
                    io.getBos().flush();
                    System.out.println("a leer +");

                } catch (JAXBException e) {
                    throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
                } catch (org.jdom2.JDOMException e) {
                    throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
                } catch (IOException e) {
                    throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo");
                }


                // offset is 2 only right after the first call, so the folder name from the first
                // reply is appended to the pagination of every later packet.
                if (offset == 2) {
                    idcarpeta = "/" + objRespuesta.getRespuesta().getNombreCarpeta();
                }
            } //fin del while
        } catch (IOException e) {
            throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo");
        }
        if (Constantes.BITACORA) {
          LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"subir archivo: inicio" + inicio + " fin" + new Date().toString());
        }
        System.out.println("objresp " + objRespuesta);
        return res;
    }

    /**
     * Recibe el archivo del cliente por el socket y lo sube al servicio web en paquetes de hasta 16 MB
     *
     * @param io socket de comunicacion
     * @return la última respuesta del servicio web
     * @throws C2kServerException cuando no se ha podido completar el proceso de recibir el archivo desde el cliente
     */
    public Respaldos2000 subirArchivoGrande2(ESSocket io) throws C2kServerException {
        String inicio = new Date().toString();
        String res="";
        Respaldos2000 objRespuesta = null;

        // Same protocol as subirArchivoGrande. The differences are that the KB field carries the
        // bytes still left and that the parsed reply is returned instead of the raw XML.
        long tamanioArchivo = respaldo.getTamanioArchivo();
        System.out.println("Recibiendo zip grande");
        InputStream Is = io.getIs();
        int leidos = 1;
        int offset = 1;
        byte[] bytesenvio = new byte[maxBuffer];
        String idcarpeta = "";
        long tamanioenviok = tamanioArchivo / 1024;
        wsRespaldos.iniciarServicio();

        int leidosacum = 0;
        int subiracum = 0;
        int contSuma = 0;
        int limitesubir = 16777216;
        int limite = 16777216;

        String paginacion = "";
        long tam = tamanioArchivo;

        int salir = 0;
        String restemp = "ok";
        try {
            while (tamanioArchivo != 0 && salir == 0) {
                contSuma = 0;
                leidos = 0;
                subiracum=0;
                List<Envio> listaBytes = new ArrayList<>();
                // leidosacum is not reset at the top of the loop. It returns to 0 only after the
                // client has been acknowledged below.
                while (tamanioArchivo != 0 && leidosacum < limite) {

                    if ((leidos = Is.read(bytesenvio, 0, maxBuffer)) == -1) {
                        salir = 1;
                        break;
                    }
                    tamanioArchivo -= leidos;//tamaño del archivo menos lo leído
                    listaBytes.add(new Envio(bytesenvio, leidos));//se almacenan el arreglo y su tamaño
                    leidosacum += leidos;//se acumulan los leidos
                    subiracum += leidos;
                    contSuma++;//para saber cuantos arreglos poner en arreglote
                    if (tamanioArchivo < maxBuffer) {
                        maxBuffer = (int) tamanioArchivo;
                        bytesenvio = new byte[maxBuffer];
                    }
                    System.out.println("acum" + leidosacum);
                    System.out.println("faltan "+tamanioArchivo);
                }
                //Si ya no hay mas archivos por leer o alcanzó el limite de envio
                if(tamanioArchivo==0 || subiracum==limite) {
                    // Here the KB value is what remains after this packet. For 40,000,000 bytes,
                    // the first packet leaves 23,222,784 bytes, so 22678 is sent, and the last
                    // packet sends 0.
                    tamanioenviok = tamanioArchivo / 1024;//lo que falta por recibir en kb
                    byte[] arreglote = new byte[leidosacum];
                    int tamanterior = 0;
                    //Se arma el paquete a enviar
                    for (int i = 0; i < contSuma; i++) {
                        System.arraycopy(listaBytes.get(i).contenido, 0, arreglote, tamanterior, listaBytes.get(i).tamanio);
                        tamanterior += listaBytes.get(i).tamanio;
                    }

                    //Verificar cada caso de paginacion

                    //Solo un paquete
                    if (offset == 1 && leidosacum == tam) {
                        paginacion = leidosacum + "";
                    } else {
                        if (tamanioArchivo == 0) {//El envio del ultimo paquete en la paginacion
                            offset = -1;
                        }
                        paginacion = offset + "/" + leidosacum + "/" + tamanioenviok + idcarpeta;
                    }
                    offset++;

                    // The name without extension comes from getNombreSinExtencion, not from a cut
                    // at the last dot.
                    res = wsRespaldos.subirArchivo(respaldo, respaldo.getNombreSinExtencion(), paginacion, arreglote);

                    try {
                        objRespuesta = serializacionXml.getObjectRespaldos(res);
                        //validar que la respuesta sea error
                        if (!objRespuesta.getError().getNumero().equals("") && tamanioArchivo > 0) {
                            // Once an error message is stored in restemp, it is repeated in every
                            // later acknowledgement of this call, and its line breaks are kept.
                            restemp = objRespuesta.getError().getMensaje();
                        }
                    }  catch (JAXBException e) {
                        throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
                    } catch (org.jdom2.JDOMException e) {
                        throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer respuesta");
                    } catch (IOException e) {
                        throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo");
                    }


                    if (offset == 2) {
                        idcarpeta = "/" + objRespuesta.getRespuesta().getNombreCarpeta();
                    }
                }
                // The client is acknowledged after a full 16 MiB packet or at the end of the file,
                // and the packet counter is then reset.
                if(leidosacum==limite || tamanioArchivo==0) {
                    String resb = new String(restemp + System.getProperty("line.separator"));
                    System.out.println("escribiendo " + restemp);
                    io.getBos().write(resb.getBytes(), 0, resb.getBytes().length);
                    io.getBos().flush();
                    System.out.println("a leer +");
                    leidosacum=0;
                }
            } //fin del while
        } catch (IOException e) {
            throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo");
        }
        if (Constantes.BITACORA) {
          LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.INFO,"subir archivo: inicio" + inicio + " fin" + new Date().toString());
        }

        return objRespuesta;
    }

    /**
     * Descarga el respaldo del servicio web por páginas y lo reenvía al cliente por el socket
     */
    public String recibirRespaldoPag(ESSocket iosocket) throws C2kServerException {
        // The web-service path is a fixed prefix, then ruta, then the backup name, joined with
        // "/". The same string is returned to the caller.
        String nombreRespaldo = "C2K/" + respaldo.getRuta() + "/" + respaldo.getNombreRespaldo();

        try {
            wsRespaldos.iniciarServicio();

            long tamanioArchivo = respaldo.getTamanioArchivo();
            long maxBuffer = this.bmax;
            int numPag = 1;

            long bytesEnvio = tamanioArchivo;
            // Pages are counted in units of 10,485,760 bytes, not bmax. Example: 25,000,000 gives
            // 2.38, so 3 pages, and 10,000,000 gives 1 page. A size of 0 gives 0 pages, and the
            // loop branch then fetches page 1 once.
            float totpagsf = (float) (tamanioArchivo / 10485760d);
            System.out.println(totpagsf);
            long totPags = (long) Math.ceil(totpagsf);
            System.out.println("descargando" + totPags);
            
            byte[] buff;
            if (totPags == 1) {
                buff = wsRespaldos.descargar(respaldo, tamanioArchivo, nombreRespaldo, "");
                // Leer mensaje de inicio de envio
                
                iosocket.getBos().write("1|\n".getBytes());
                // Before each page, "1|" is written and single bytes are read until the text
                // gathered contains "ok". End of stream also ends the wait, and the page is
                // written either way.
                iosocket.getBos().flush();
                System.out.println("a leer +");
                String cadenaRecibida = "";
                int in = 0;
                int ban = 1;

                while ((in = iosocket.getIs().read()) != -1) {
                    cadenaRecibida += (char) in;
                    System.out.println("ss " + cadenaRecibida);

                    if (cadenaRecibida.contains("ok")) {
                        ban = 1;
                        break;
                    }
                }
                if (ban == 1) {
                    if (buff != null && buff.length > 0) {
                        iosocket.getBos().write(buff, 0, buff.length);
                    }
                }
            } else {
                do {
                    // numPag++ passes the current page number and then advances it, so pages "1"
                    // to totPags are requested in order.
                    buff = wsRespaldos.descargar(respaldo, tamanioArchivo, nombreRespaldo, Integer.toString(numPag++));

                    // Leer mensaje de inicio de envio
                    
                    iosocket.getBos().write("1|\n".getBytes());
                    iosocket.getBos().flush();
                    System.out.println("a leer +");
                    String cadenaRecibida = "";
                    int in = 0;
                    int ban = 1;

                    while ((in = iosocket.getIs().read()) != -1) {
                        cadenaRecibida += (char) in;
                        System.out.println("ss " + cadenaRecibida);

                        if (cadenaRecibida.contains("ok")) {
                            ban = 1;
                            break;
                        }
                    }

                    if (ban == 1) {
                        if (buff == null || buff.length <= 0) {
                            // An empty page ends the download. The outer handler wraps the error
                            // again with code 302.
                            throw new C2kServerException(302, "SolicitudRespaldos2k", "RecibirRespaldoPag", null, "Ocurrió un error al recibir el archivo zip ");
                        } else {
                            iosocket.getBos().write(buff, 0, buff.length);

                            // bytesEnvio counts the bytes still expected from later pages.
                            bytesEnvio -= buff.length;
                            if (bytesEnvio < (int) bmax) {
                                maxBuffer = bytesEnvio;
                                buff = new byte[(int) maxBuffer];
                            }
                        }
                    }
                } while (numPag <= totPags);
            }
            iosocket.getBos().flush();
        } catch (IOException | C2kServerException ex2) {
            throw new C2kServerException(302, "SolicitudRespaldos2k", "RecibirRespaldoPag", ex2, "Ocurrio un error al recibir el archivo zip ");
        }

        return nombreRespaldo;
    }

    /**
     * Descarga el respaldo del servicio web; si es una sola página la escribe en un archivo local,
     * si no la reenvía al cliente por el socket
     */
    public String recibirRespaldoPag2(ESSocket iosocket) throws C2kServerException {
        String nombreRespaldo = "C2K/" + respaldo.getRuta() + "/" + respaldo.getNombreRespaldo();
        System.out.println("Nombre Respaldo: " + nombreRespaldo);
        System.getProperty("user.dir");
        // The folder C2K/<ruta> is created relative to the working directory.
        File dir = new File("C2K" + System.getProperty("file.separator") + respaldo.getRuta());
        dir.mkdirs();
        File fich = new File(System.getProperty("user.dir") + System.getProperty("file.separator") + nombreRespaldo);
        try {
            // Opening a FileWriter creates the target file, or empties it if it already exists.
            new BufferedWriter(new FileWriter(fich));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        System.out.println("Se creo el directorio: " + dir);
        try {

            ServicioWSRespaldos wsRespaldos = new ServicioWSRespaldos();
            wsRespaldos.iniciarServicio();

            long tamanioArchivo = respaldo.getTamanioArchivo();
            long maxBuffer = this.bmax;
            int numPag = 1;

            byte buff[];
            long bytesEnvio = tamanioArchivo;
            // This variant counts pages with bmax (8,192,000). Example: 20,000,000 bytes gives
            // 2.44, so 3 pages, and exactly 8,192,000 gives 1.
            float totpagsf = (float) tamanioArchivo / maxBuffer;
            System.out.println("Total Paginas: " + totpagsf);
            long totPags = (long) Math.ceil(totpagsf);
            System.out.println("descargando " + totPags);
            // The socket's own output stream is saved so it can be restored after the single-page
            // case swaps in a file stream.
            BufferedOutputStream fosCliente = iosocket.getBos();
            String cadenaRecibida = "";
            if (totPags != 1l) {
                do {
                    buff = wsRespaldos.descargar(respaldo, tamanioArchivo, nombreRespaldo, Integer.toString(numPag++));

                    // Leer mensaje de inicio de envio
                    
                    iosocket.getBos().write("1|\n".getBytes());
                    iosocket.getBos().flush();
                    System.out.println("a leer +");
                    cadenaRecibida = "";
                    int in = 0;
                    int ban = 1;

                    while ((in = iosocket.getIs().read()) != -1) {
                        cadenaRecibida += (char) in;
                        if (cadenaRecibida.contains("ok")) {
                            ban = 1;
                            break;
                        }
                    }

                    if (ban == 1) {
                        if (buff == null || buff.length <= 0) {
                            throw new C2kServerException(302, "SolicitudRespaldos2k", "RecibirRespaldoPag", null, "Ocurrio un error al recibir el archivo zip ");
                        } else {
                            iosocket.getBos().write(buff, 0, buff.length);
                            bytesEnvio -= buff.length;
                            if (bytesEnvio < (int) bmax) {
                                maxBuffer = bytesEnvio;
                                buff = new byte[(int) maxBuffer];
                            }
                        }
                    }
                } while (numPag <= totPags);
            } else {//solo es un envio
                buff = wsRespaldos.descargar(respaldo, tamanioArchivo, nombreRespaldo, "");
                // Leer mensaje de inicio de envio
                
                iosocket.getBos().write("1|\n".getBytes());
                iosocket.getBos().flush();
                // In the single-page case, the socket's output is replaced by a file stream, so
                // the page is written to nombreRespaldo on disk, not to the client. The client
                // still receives "1|" first.
                iosocket.setBos(new BufferedOutputStream(new FileOutputStream(nombreRespaldo)));
                System.out.println("a leer +");
                cadenaRecibida = "";
                int in = 0;
                int ban = 1;

                if (buff != null && buff.length > 0) {
                    iosocket.getBos().write(buff, 0, buff.length);
                }
            }

            iosocket.getBos().flush();
            // Puts the saved client stream back on the socket.
            iosocket.setBos(fosCliente);

        } catch (IOException | C2kServerException ex2) {
            throw new C2kServerException(302, "SolicitudRespaldos2k", "RecibirRespaldoPag", ex2, "Ocurrio un error al recibir el archivo zip ");
        }

        return nombreRespaldo;
    }

    /**
     * Downloads a backup from the web service into C2K/<ruta>/<name> under the working directory,
     * in 10,485,760-byte pages, and returns that relative path. The socket parameter is not
     * written to.
     */
    public String recibirRespaldoDeAmazon(ESSocket iosocket) throws C2kServerException {
        String nombreRespaldo = "C2K" + File.separator + respaldo.getRuta() + File.separator + respaldo.getNombreRespaldo();
        System.out.println("Nombre Respaldo: " + nombreRespaldo);
        String path = System.getProperty("user.dir");
        File dir = new File(path + File.separator + "C2K" + File.separator + respaldo.getRuta());
        dir.mkdirs();
        File fich = new File(System.getProperty("user.dir") + File.separator + nombreRespaldo);
        System.out.println("pathfich->" + fich.getPath());
        System.out.println("abspathf->" + fich.getAbsolutePath());
        try {
            new BufferedWriter(new FileWriter(fich));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        System.out.println("Se creó el directorio: " + dir);
        try {
            this.wsRespaldos.iniciarServicio();

            long maxBuffer = this.bmax;
            int numPag = 1;
            long tamanioArchivo =  respaldo.getTamanioArchivo();
            System.out.println("tamanioArchivo->" + tamanioArchivo);
            long bytesEnvio = tamanioArchivo;

            float totpagsf = (float) (tamanioArchivo / 10485760d);
            System.out.println("páginas-> " + totpagsf);
            long totPags = (long) Math.ceil(totpagsf);
            System.out.println("descargando totpags " + totPags);

            FileOutputStream fileOutputStream = new FileOutputStream(nombreRespaldo);
            byte buff[];
            if (totPags == 1) {
                buff = this.wsRespaldos.descargar(respaldo, tamanioArchivo, nombreRespaldo, "");
                // For one page, the file receives the whole returned array.
                fileOutputStream.write(buff, 0, buff.length);
                fileOutputStream.flush();
            } else {
                System.out.println("respaldo->" + respaldo);

                System.out.println("tamanioArchivo->" + tamanioArchivo);
                System.out.println("path->" + path + File.separator + nombreRespaldo);
                System.out.println("numpage->" + Integer.toString(numPag));
                do {
                    System.out.println("+d1p");
                    System.out.println("Integer.toString(numPag++)->" + Integer.toString(numPag));
                    buff = this.wsRespaldos.descargar(respaldo, tamanioArchivo, nombreRespaldo, Integer.toString(numPag++));
                    System.out.println("regresé de ws");
                    // An empty page closes the file and stops the download with error 302.
                    if (buff == null || buff.length <= 0) {
                        fileOutputStream.close();
                        throw new C2kServerException(302, "SolicitudRespaldos2k", "RecibirRespaldoPag", null, "Ocurrió un error al recibir el archivo zip ");
                    }

                    fileOutputStream.write(buff, 0, buff.length);
                    bytesEnvio -= buff.length;
                    if (bytesEnvio < (int) this.bmax) {
                        maxBuffer = bytesEnvio;
                        buff = new byte[(int) maxBuffer];
                    }
                    System.out.println("numPag<=totPags " + numPag + " " + totPags);
                } while (numPag <= totPags);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException | C2kServerException ex2) {
            throw new C2kServerException(302, "SolicitudRespaldos2k", "RecibirRespaldoPag", ex2, "Ocurrió un error al recibir el archivo zip ");
        }

        return nombreRespaldo;
    }

    /**
     * Descarga un respaldo desde S3 al servidor.
     *
     * @return ruta del respaldo descargado
     * @throws C2kServerException
     */
    public String recibirRespaldoS3() throws C2kServerException {
        // Downloads an S3 backup into a path under the working directory that mirrors its key, and
        // returns the key for descargarRespaldosFB to open.
        ServicioCifrado cifrador = new ServicioCifrado();
        String root = null;
        try {
            root = cifrador.procesarCifrado(respaldo.getNombreEquipo(), false);
        } catch(ExceptionPocoEsperada e) {
            // The contract id is resolved through procesarCifrado. Its failure is reported as
            // error 302.
            throw new C2kServerException(302, "SolicitudRespaldos2k", "recibirRespaldoS3", e, "Ocurrió un error al obtener el id de contrato");
        }
        // The key is "CARP_" + root + "/" + ruta + "/" + name. The name and the ruta are used as
        // received.
        String nombreRespaldoAmz = "CARP_" + root + "/" + respaldo.getRuta() + "/" + respaldo.getNombreRespaldo();
        System.out.println("Nombre Respaldo Amazon: " + nombreRespaldoAmz);
        // The local directory gets the same space and "@" substitutions that descargarRespaldosFB
        // later applies to the returned path.
        File directorioLocal = new File( System.getProperty("user.dir") + "/" + "CARP_" + root + "/" + respaldo.getRuta().replaceAll("\\s","_").replaceAll("@","__"));
        directorioLocal.mkdirs();
        File fich = new File(System.getProperty("user.dir") + "/" + nombreRespaldoAmz);
        System.out.println("pathFichero -> "+fich.getPath());
        System.out.println("absolutePathFichero -> "+fich.getAbsolutePath());
        System.out.println("Se creó el directorio: " + directorioLocal);
        try {
            System.out.println("tamanioArchivoAmazon -> " + respaldo.getTamanioArchivo());
            // descargarObjetoS3 receives respaldo and the key. Its failure is wrapped again as
            // error 302.
            ManejoArchivosS3.descargarObjetoS3(respaldo, nombreRespaldoAmz);
        } catch(C2kServerException ex2) {
            throw new C2kServerException(302, "SolicitudRespaldos2k", "recibirRespaldoS3", ex2, "Ocurrió un error al recibir el archivo zip ");
        }
        return nombreRespaldoAmz;
    }

    /**
     * Descarga un respaldo del servicio web a un archivo local
     */
    public void recibirRespaldoLocal(String solicitud, String archivoLocal) throws C2kServerException {
        // Parses its own request and writes the download to archivoLocal, with no socket involved.
        try {
            respaldo = new DatosRespaldo();
            String[] parametros2 = {"usuario","contrasenia","host","mac","nombreEquipo","ruta","tamanioArchivo","nombreRespaldo"};
            respaldo.setDesdeSolicitud(solicitud, parametros2);

            wsRespaldos.iniciarServicio();

            long maxBuffer = this.bmax;
            int numPag = 1;

            long tamanioArchivo = respaldo.getTamanioArchivo();
            long bytesEnvio = tamanioArchivo;

            // Pages are counted with 10,485,760 bytes. Example: 15,000,000 bytes gives 1.43, so 2
            // pages.
            float totpagsf = (float) (tamanioArchivo / 10485760d);
            System.out.println(totpagsf);
            long totPags = (long) Math.ceil(totpagsf);
            System.out.println("descargando" + totPags);

            FileOutputStream fileOutputStream = new FileOutputStream(archivoLocal);
            byte buff[];
            if (totPags == 1) {
                buff = this.wsRespaldos.descargar(respaldo, tamanioArchivo, "C2K/" + respaldo.getRuta() + "/" + respaldo.getNombreRespaldo(), "");
                fileOutputStream.write(buff, 0, buff.length);
                fileOutputStream.flush();
            } else {
                do {
                    buff = this.wsRespaldos.descargar(respaldo, tamanioArchivo, "C2K/" + respaldo.getRuta() + "/" + respaldo.getNombreRespaldo(), Integer.toString(numPag++));
                    // An empty page closes the file and throws error 302. The catch below only
                    // handles IOException, so that error reaches the caller unchanged.
                    if (buff == null || buff.length <= 0) {
                        fileOutputStream.close();
                        throw new C2kServerException(302, "SolicitudRespaldos2k", "RecibirRespaldoPag", null, "Ocurrio un error al recibir el archivo zip ");
                    }

                    fileOutputStream.write(buff, 0, buff.length);
                    bytesEnvio -= buff.length;
                    if (bytesEnvio < (int) this.bmax) {
                        maxBuffer = bytesEnvio;
                        buff = new byte[(int) maxBuffer];
                    }
                } while (numPag <= totPags);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException ex2) {
            throw new C2kServerException(302, "SolicitudRespaldos2k", "RecibirRespaldoPag", ex2, "Ocurrio un error al recibir el archivo zip " + ex2.getMessage());
        }
    }

    /**
     * Lee del stream el resto del archivo
     *
     * @param Is             stream de entrada
     * @param tamanioArchivo tamaño total del archivo
     * @param leidos         bytes ya leídos
     * @throws C2kServerException cuando no se ha podido completar el proceso de recibir el mismo desde el cliente
     */
    public void recibirArchivoCompleto(InputStream Is, long tamanioArchivo, int leidos) throws C2kServerException {
        // Reads and discards the rest of an upload, so the stream ends up positioned after it. The
        // bytes are not stored anywhere.
        byte[] bytesenvio = new byte[maxBuffer];
        tamanioArchivo -= leidos;//tamaño del archivo menos lo leído
        // Example: tamanioArchivo 1500 with 1000 already read leaves 500, so the buffer shrinks to
        // 500 bytes. With all bytes already read, the remainder is 0 and the loop never runs.
        if (tamanioArchivo < maxBuffer) {
            maxBuffer = (int) tamanioArchivo;
            bytesenvio = new byte[maxBuffer];
        }
        while (tamanioArchivo != 0) {
            try {
                if ((leidos = Is.read(bytesenvio, 0, maxBuffer)) == -1) {
                    // End of stream before the announced size is an error (302), because the rest
                    // of the file never arrived.
                    throw new C2kServerException(302, "SolicitudRespaldos2k", "subirArchivo", null, "Error al leer el archivo");
                }
                tamanioArchivo -= leidos;//tamaño del archivo menos lo leído
                if (tamanioArchivo < maxBuffer) {
                    maxBuffer = (int) tamanioArchivo;
                    bytesenvio = new byte[maxBuffer];
                }
            } catch (IOException e) {
                throw new C2kServerException("SolicitudRespaldos2k", "subirArchivo", e, "Error al leer el archivo");
            }
        }
    }

    /**
     * Consulta si puede descargar archivos de S3
     */
    public String puedeDescargarArchivosS3(String cadenaPeticion, boolean setearString, DatosRespaldo datosRespaldo) {
        try {
            // With setearString, the request is parsed after "|DD" is appended, using the "saldos"
            // list. Otherwise the caller's DatosRespaldo becomes the shared respaldo.
            if (setearString) {
                setClienteWS_DD(cadenaPeticion + "|DD", "saldos");
            } else {
                respaldo = datosRespaldo;
            }
            // puedeDescargar answers by throwing. "1|" is returned only when it returns normally.
            ClienteWsRespaldos.puedeDescargar(respaldo);
            return "1|";
        } catch(C2kServerException e) {
            return "0|" + e.getMessage();
        }
    }

    public String descuentaDescargaS3(String cadenaPeticion, boolean setearString, DatosRespaldo datosRespaldo) {
        try {
            if (setearString) {
                // The "descarga" list has no credentials: equipment, size and sistema only.
                setClienteWS_DD(cadenaPeticion + "|DD", "descarga");
            } else {
                respaldo = datosRespaldo;
            }
            ClienteWsRespaldos.registraDescarga(respaldo);
            return "1|";
        } catch(C2kServerException e) {
            return "0|" + e.getMessage();
        }
    }

    public String actualizaSaldoS3(String cadenaPeticion, boolean setearString, DatosRespaldo datosRespaldo) {
        try {
            if (setearString) {
                setClienteWS_DD(cadenaPeticion + "|DD", "saldos");
            } else {
                respaldo = datosRespaldo;
            }
            // The balance is adjusted by the request's tamanioArchivo as given, with no
            // conversion.
            ClienteWsRespaldos.ajustaSaldo(respaldo, respaldo.getTamanioArchivo());
            return "1|";
        } catch(C2kServerException e) {
            return "0|" + e.getMessage();
        }
    }

    public String descargarRespaldoDD(String rfc, ESSocket ioSocket) {
        String sp = File.separator;
        // The folder ArchivoProperties.getRepo()/<rfc> is zipped whole into
        // Respaldos/temporal/<rfc>.zip and then sent page by page.
        String rutaXmls = ArchivoProperties.getRepo() + sp + rfc;
        String rutaTempZipXml = "Respaldos"+sp+"temporal"+sp+rfc+".zip";
        new FuncionesZip().getFullDirZip(rutaXmls, rutaTempZipXml);
        System.out.println("RFCPATH: " + rutaXmls);
        System.out.println("RUTATEMPZIPXML: " + rutaTempZipXml);
        Long sizeL = (new File(rutaTempZipXml)).length();
        try {
            // The zip is sent by its absolute path under the working directory, with the size
            // measured from the relative path.
            new ManejoArchivos().enviaRespaldoPaginado(System.getProperty("user.dir")+sp+rutaTempZipXml, sizeL, ioSocket,null);
        } catch (C2kServerException e) {
            return "0|" + e.getMessage();
        }
        return "1|";
    }

    /**
     * Consulta los saldos en el servicio de respaldos
     */
    public String consultar(String cadenaSolicitud, boolean setearString, DatosRespaldo datosRespaldo) {
        String respuestaWs="";
        try{
            wsRespaldos.iniciarServicio();

            if (setearString) {
                // "|R2" is appended, and an empty tipo selects the default list, whose last name
                // is sistema.
                setClienteWS_DD(cadenaSolicitud.concat("|R2"), "");
            } else {
                respaldo = datosRespaldo;
            }
            respuestaWs = wsRespaldos.consultaSaldos(respaldo);
            SerializacionXML serializacionXml = new SerializacionXML();
            System.out.println("respuestaWs ............................. \n" + respuestaWs);
            Respaldos2000 objRespuesta = serializacionXml.getObjectRespaldos(respuestaWs);

            // Only an error number above zero counts as a failure. parseInt requires the number to
            // be numeric.
            if (objRespuesta.getError() != null && Integer.parseInt(objRespuesta.getError().getNumero()) > 0) {
                String mensajeError = objRespuesta.getError().getMensaje().replace("\n", "").replace("\r", "");
                System.out.println("mensajeError -> " + mensajeError);
                if (Constantes.BITACORA_CRITICA) {
                    LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2K; consultaSaldo; Error: " + mensajeError);
                }
                return "0|" + mensajeError;
            }
        } catch (ConnectException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2K; consultaSaldo; Error al comunicarse con el proveedor de servicios de Control2000",e);
            }
            return "0|" + "SerializaRespuesta; " + "Error al comunicarse con el proveedor de servicios de Control2000 " + e.getMessage();
        } catch (JAXBException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2K; consultaSaldo; Error al leer el xml",e);
            }
            return "0|" + "SerializaRespuesta; " + "Error al leer el xml " + e.getMessage();
        } catch (org.jdom2.JDOMException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2K; consultaSaldo; Error al leer el xml",e);
            }
            return "0|" + "SerializaRespuesta; " + "Error al leer el xml " + e.getMessage();
        } catch (IOException e) {
            if (Constantes.BITACORA_CRITICA) {
              LoggerPrincipal.registrarTraza(SolicitudRespaldos2k.class,  LoggerPrincipal.TipoLog.ERROR,"SolicitudRespaldos2K; consultaSaldo; Error al leer el archivo",e);
            }
            return "0|" + "SerializaRespuesta; " + "Error al leer el archivo" + e.getMessage();
        } catch (C2kServerException e) {
            return "0|" + e.getMessage();
        }

        // On success the whole XML reply follows "1|", with its line breaks turned into spaces.
        return "1|" + respuestaWs.replace("\n", " ").replace("\r", " ");
    }

    /**
     * Ejecutar proceso de borrado en Amazon (S3)
     */
    public String ejecutarProcesoDeBorradoRespaldosV2(DatosRespaldoAmazon respaldoAmz, List<ArchivoRespaldo> listaArchivosBorrar, String usuarioIam) {
        // Requires the s3 field to be connected first. respaldarAutomaticoS3 assigns it right
        // before calling this method. Deletions stop at the first exception, whose message plus
        // "|" is returned; "" means the list was fully processed.
        String raiz = "";
        String eliminaArch="";
        String nombreZip2 = "";
        for(ArchivoRespaldo archivoRespaldo : listaArchivosBorrar){
            Archivo archivo = archivoRespaldo.getArchivo();
            nombreZip2 = archivo.getNombre();
            // The key prefix uses getNumeroContrato from the Amazon data, but sistema and aliasbd1
            // come from the shared respaldo.
            raiz =  "CARP_"+ respaldoAmz.getNumeroContrato() +"/"+ respaldo.getSistema() +"/"+ respaldo.getAliasbd1() +"/"+  archivo.getNombre().replace(".zip", "")+"/";
            if(Constantes.TRAZA) System.out.println("raiz->"+raiz);
            // The date part uses "." for "/" and ":", followed by the index and the type. Example:
            // "05/03/2018 10:20", 64, "A" gives "05.03.2018 10.20_64_A/name.zip".
            eliminaArch = archivo.getFechaHora().replace("/",".").replace(":", ".") + "_" + archivo.getIndice() + "_" + archivo.getTipoRespaldo() +"/"+ archivo.getNombre();
            raiz += eliminaArch;
            try {
                Boolean borrado = s3.eliminarObjectsSinValidar(usuarioIam, raiz);
                // Only when the deletion reports true is it registered with registraBorrado2,
                // which receives the full key and the size in bytes. A false result is skipped
                // silently.
                if(borrado){
                    Archivo f = archivo;
                    f.setNombre(raiz);
                    // f is the same object as archivo, so the name briefly held the key and is
                    // restored before the registration call.
                    archivo.setNombre(nombreZip2);
                    ClienteWsRespaldos.registraBorrado2(respaldoAmz, archivo.getLargoBytes(), raiz);
                }
            }catch (SdkClientException e) {
                archivo.setNombre(nombreZip2);
                return e.getMessage()+"|";
            } catch (Exception e) {
                archivo.setNombre(nombreZip2);
                return e.getMessage()+"|";
            }
        }
        return "";
    }

    /**
     * Runs procesarListaBorrado with fixed sample values: days 1 to 256 of 2018, 3 daily, 2
     * weekly, 4 weeks, 2 monthly, and a null list. It then prints the pairs held in
     * respaldosBorrar.
     */
    public static void main(String[] args) {
        List<int []> respaldosBorrar = new ArrayList<>();
        int diaInicio=1;
        int anioInicio=2018;
        int diaHoy=256;
        int anioHoy=2018;
        int respaldosDiarios=3;
        int respaldosSemanal=2;
        int numeroSemanas=4;
        int respaldosMes=2;
        List<Integer> listaRespaldosAutomaticos=null;
        UtilidadesRespaldos.procesarListaBorrado(listaRespaldosAutomaticos,respaldosDiarios,respaldosSemanal,numeroSemanas,respaldosMes,diaInicio,diaHoy,anioInicio,anioHoy);
        for(int n[]: respaldosBorrar) {
            for(int e :n) {
                System.out.println("respaldoBorrar->" + e);
            }
        }
    }

}
