/*
 * Implements the repository operations on a Dropbox account with the DbxClient API.
 * setLlavesServicioInternet must be called first. pedirLlaves uses the client id and secret to
 * exchange an authorization code for an access token, which it writes into that keys object. Each
 * upload, download or listing then builds a new client from that token through crearServicio.
 * Dropbox failures are logged and rethrown as C2kServerException with numeric codes.
 */
package com.c2k.serviciosInternet;

import com.c2k.bitacoraLog.BitacoraPrincipal;
import com.c2k.excepciones.C2kServerException;
import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxEntry;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuthNoRedirect;
import com.dropbox.core.DbxWriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServicioDropBox implements RepositorioInternet {
    
    /**
     * Rebuilt by crearServicio at the start of every file operation, so it always uses the current
     * token in claves.
     */
    DbxClient client;
    DbxWebAuthNoRedirect webAuth;
    /**
     * Shared with the caller: pedirLlaves writes the token into this same object.
     */
    LlavesRepositorioInternet claves;

    /**
     * The remote path is "/" + carpetaId + "/" + titulo. For example, "respaldos" and "a.xml" give
     * "/respaldos/a.xml".
     */
    public void subirArchivo(String carpetaId, String titulo, String nombreArchivo) throws C2kServerException {
        crearServicio();
        File inputFile = new File(nombreArchivo);
        FileInputStream inputStream = null;
      try {
            inputStream = new FileInputStream(inputFile);
        } catch (FileNotFoundException e) {
            BitacoraPrincipal.logGenera("Error al leer el archivo "+nombreArchivo,"severe", e);
            throw new C2kServerException("ServicioDropBox","subirArchivo",e,"Error al leer el archivo "+nombreArchivo);
        }
      try {
            DbxEntry.File uploadedFile = client.uploadFile("/"+carpetaId+"/"+titulo,
                    DbxWriteMode.add(), inputFile.length(), inputStream);
            System.out.println("Uploaded: " + uploadedFile.toString());
        } catch (DbxException ex) {
            // Codes: 107 for an app disabled on the account or an invalid token, 104 for any other
            // Dropbox error.
            if(ex instanceof DbxException.BadResponse){
                BitacoraPrincipal.logGenera("Esta aplicacion esta deshabilitada en la cuenta dropbox ","severe", ex);
                throw new C2kServerException(107,"ServicioDropBox","subirArchivo",ex,"Esta aplicacion esta deshabilitada en la cuenta dropbox ");
            }else if(ex instanceof DbxException.InvalidAccessToken){
                BitacoraPrincipal.logGenera("No se pudo accesar a la cuenta dropbox verifique haber hecho el proceso de autorizacion correctamente ","severe", ex);
                throw new C2kServerException(107,"ServicioDropBox","subirArchivo",ex,"No se pudo accesar a la cuenta dropbox verifique haber hecho el proceso de autorizacion correctamente ");
            }else{
                BitacoraPrincipal.logGenera("Error al subir el archivo "+nombreArchivo+" en la cuenta dropbox ","severe", ex);
                throw new C2kServerException(104,"ServicioDropBox","subirArchivo",ex,"Error al subir el archivo "+nombreArchivo+" en la cuenta dropbox ");
            }        
        } catch (IOException ex) {
            BitacoraPrincipal.logGenera("Error al leer el archivo "+nombreArchivo,"severe", ex);
            throw new C2kServerException("ServicioDropBox","subirArchivo",ex,"Error al leer el archivo "+nombreArchivo);
        }finally {
          try {
              // The stream is non-null here because a failed open already threw before the try was
              // entered.
              inputStream.close();
          } catch (IOException ex) {
              BitacoraPrincipal.logGenera("Error al cerrar el archivo "+nombreArchivo,"severe", ex);
          }
        }
    }

    @Override
    public void descargarArchivo(String nombreArchivoLocal, String carpetaId, String nombreArchivoCarpeta) throws C2kServerException {
        crearServicio();
         FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(nombreArchivoLocal);
            // A null revision requests the latest version, and the bytes are streamed into the
            // local file.
            DbxEntry.File downloadedFile = client.getFile("/" + carpetaId+"/"+nombreArchivoCarpeta, null,outputStream);
            System.out.println("Metadata: " + downloadedFile.toString());
        } catch (IOException ex) {
            BitacoraPrincipal.logGenera("Error al crear el archivo "+nombreArchivoLocal,"severe", ex);
            throw new C2kServerException("ServicioDropBox","descargarArchivo",ex,"Error al crear el archivo "+nombreArchivoLocal);
        } catch (DbxException ex) {
            BitacoraPrincipal.logGenera("Error al descargar el archivo "+nombreArchivoCarpeta,"severe", ex);
            throw new C2kServerException(105,"ServicioDropBox","descargarArchivo",ex,"Error al descargar el archivo "+nombreArchivoCarpeta);
        }finally {
            try {
                // the stream stays null when the local file could not be created
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                BitacoraPrincipal.logGenera("Error al cerrar el archivo "+nombreArchivoLocal,"severe", ex);
            }
        }
    }

    @Override
    public List<String> listarArchivos() throws C2kServerException {
        crearServicio();
        DbxEntry.WithChildren listing;
        try {
            listing = client.getMetadataWithChildren("/");
            List<String> archivos= new ArrayList<>();
            System.out.println("Files in the root path:");
            for (DbxEntry child : listing.children) {
            archivos.add(child.name+": " + child.toString());
            System.out.println("\t" + child.path + ": " + child.toString());
                if(child.isFolder()){
                    // The subfolder path is built from the child's name under the root.
                    DbxEntry.WithChildren listing2 = client.getMetadataWithChildren("/"+child.name);
                    for (DbxEntry childchild : listing2.children) {
                        archivos.add(childchild.name+": " + childchild.toString());
                        System.out.println("\t" + childchild.path + ": " + childchild.toString());
                    }
                }
            }
            return archivos;
        } catch (DbxException ex) {
            BitacoraPrincipal.logGenera("Error al listar archivos desde dropbox","severe", ex);
            throw new C2kServerException(106,"ServicioDropBox","listarArchivo",ex,"Error  al listar archivos desde dropbox");
        }
    }

    @Override
    public String crearCarpeta(String nombre, String descripcion, String carpetaPadreId) throws C2kServerException {
       return null;
        
    }

    @Override
    public void crearServicio() {
        DbxRequestConfig config = new DbxRequestConfig("C2kServer/1.0",
        Locale.getDefault().toString());
        client = new DbxClient(config, claves.getToken());
        
    }

    @Override
    public void subirArchivo(ArchivoRepositorioInternet archivo, String rutaLocal) throws C2kServerException {
      subirArchivo(archivo.getCarpeta(), archivo.getTitulo(),rutaLocal);
    }

    @Override
    public void pedirLlaves(String codigo) throws C2kServerException {
       DbxRequestConfig config = new DbxRequestConfig("C2kServer/1.0",Locale.getDefault().toString());
       DbxAppInfo appInfo = new DbxAppInfo(claves.getClienteId(), claves.getClienteSecret());
        webAuth= new DbxWebAuthNoRedirect(config,appInfo); 
        try { 
            DbxAuthFinish authFinish = webAuth.finish(codigo);
            claves.setToken(authFinish.accessToken);
        }catch (DbxException.BadResponseCode | DbxException.BadRequest ex) {
            BitacoraPrincipal.logGenera("ServicioDropBox.pedirLlaves>Codigo incorrecto "+ex.getMessage(),"severe", ex);
            throw new C2kServerException(108,"ServicioDropBox","pedirLlaves",ex,"El codigo porporcionado es incorrecto, verifique");
        }catch (DbxException ex){
            BitacoraPrincipal.logGenera("ServicioDropBox.pedirLlaves>Error en la peticion a DropBox  "+ex.getMessage(),"severe", ex);
            throw new C2kServerException(108,"ServicioDropBox","pedirLlaves",ex,"Peticion incorrecta a DropBox");
        }
        
    }

    @Override
    public void setLlavesServicioInternet(LlavesRepositorioInternet llaves) {
       claves=llaves;
    }
}
