/*
 * Drives one internet file repository chosen by an account id. The constructor asks
 * RepositorioFactory for the implementation. pedirLlaves obtains credentials through it. The
 * upload and listing calls pass a keys object to the service before each operation.
 */
package com.c2k.serviciosInternet;

import com.c2k.excepciones.C2kServerException;

import java.util.List;

public class ManejadorServicioRepositorio {
    RepositorioInternet servicio;
    LlavesRepositorioInternet llaves;
    RepositorioFactory fabrica;
    String cuenta;
    /**
     * servicio is whatever the factory returns for this id, and cuenta is kept for the switch in
     * subirArchivo.
     */
    public ManejadorServicioRepositorio(String cuentaId){
         cuenta= cuentaId;
         fabrica=new RepositorioFactory();
         servicio=fabrica.getRepositorio(cuenta);

    }
    public void subirArchivo(LlavesRepositorioInternet llaves,ArchivoRepositorioInternet respaldo, String nombreArchivo) throws C2kServerException {
        servicio.setLlavesServicioInternet(llaves);
       // Only ids "2" and "3" prepare a folder; for "1" the folder data of respaldo is sent as it
       // is.
       switch(cuenta){
           case "1":
               break;
           case "2":
               String idPadre="";
               // A folder is created only for names longer than one character. For example, "A"
               // gives length 1, so idPadre stays "" and that empty id is stored.
               if(respaldo.getCarpeta()!= null && respaldo.getCarpeta().length()>1){
                idPadre=   servicio.crearCarpeta(respaldo.getCarpeta().trim(),respaldo.getDescripcion(),"");
               }
               respaldo.setCarpetaId(idPadre);
               break;
           case "3":
               idPadre="";
               if(respaldo.getCarpeta()!= null && respaldo.getCarpeta().length()>1){
                idPadre=   servicio.crearCarpeta(respaldo.getCarpeta().trim(),respaldo.getDescripcion(),"");
               }
               respaldo.setCarpetaId(idPadre);
               break;
       }
       servicio.subirArchivo(respaldo,nombreArchivo);
    }
    
    public List<String> listarArchivo(LlavesRepositorioInternet llaves) throws C2kServerException{
        servicio.setLlavesServicioInternet(llaves);
      return servicio.listarArchivos();
    }
    
    /**
     * Stores a new keys object on this manager and on the service. The service's pedirLlaves then
     * completes it with the code, and the same object is returned so callers can reuse it in later
     * calls.
     */
    public LlavesRepositorioInternet pedirLlaves(String clienteId, String clienteSecretKey,String codigo) throws C2kServerException{
      llaves=new LlavesRepositorioInternet();
      llaves.setClienteId(clienteId);
      llaves.setClienteSecret(clienteSecretKey);
        System.out.println(servicio+"--"+llaves);
      servicio.setLlavesServicioInternet(llaves);
      servicio.pedirLlaves(codigo);
      return llaves;
    }
}
