/*
 * Prepares backup files in a local "Respaldos/temporal" folder. recibirArchivos writes a zip
 * arriving over a socket into that folder. separarArchivosRed turns each requested path, either a
 * single file or a "*" mask naming every file of one extension in a folder, into a zip named after
 * the entry's alias. Entries that zip successfully are rewritten to point at their zip and
 * collected in archivosMascara; each failure is kept only as a message in archivosMal. Every
 * destination name first goes through rutaEnCarpetaLocal, which keeps it inside the local folder.
 */
package com.c2k.archivos;

import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.RespaldoDocumentosException;
import com.c2k.servidor.ESSocket;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ClasificadorArchivos {

    /**
     * Error messages from the last separarArchivosRed call, one for each entry that could not be
     * zipped.
     */
    List<String> archivosMal;
    List<DocumentoRespaldo> archivosEnviados;
    /**
     * Entries from the last separarArchivosRed call that were zipped, already rewritten to point
     * at their zip.
     */
    List<DocumentoRespaldo> archivosMascara;

    /**
     * Relative path, so it resolves against the process working directory.
     */
    String carpetaLocal;

    public ClasificadorArchivos() {
        carpetaLocal = "Respaldos" + FileSystems.getDefault().getSeparator() + "temporal";
        ManejoArchivos.creaDir(carpetaLocal); // DESCARGARRESPALDO vacía "Respaldos" al terminar
    }

    public void recibirArchivos(DocumentoRespaldo armePrueba, ESSocket ese) throws RespaldoDocumentosException {
        ManejoArchivos ma = new ManejoArchivos();
        
        try {
            // The received file name is checked against leaving the local folder before anything
            // is written.
            String ruta = rutaEnCarpetaLocal(armePrueba.getArchivo().getNombreArchivo(), "recibirArchivos");
            armePrueba.getArchivo().setRutaArchivo(ruta);
            // Any failure to build the path or receive the zip comes back as a
            // RespaldoDocumentosException tagged with the entry's parametro.
            ma.recibirZip(ese, ruta);
        } catch (C2kServerException ex) {
            ex.printStackTrace();
            throw new RespaldoDocumentosException(ex, armePrueba.getParametro());
        }

    }

    /**
     * Both result lists are replaced on each call; the argument list itself is changed in place
     * for the entries that succeed.
     */
    public void separarArchivosRed(List<DocumentoRespaldo> archivosEnviados) {
        //este metodo detecta si los archivos vienen en mascara y los separa para su zipeo
        archivosMascara = new ArrayList<>();
        archivosMal = new ArrayList<>();
        for (int i = 0; i < archivosEnviados.size(); i++) {
            List<ArchivoBasico> archivosCarpeta = new ArrayList<>();

            // The extension includes the dot, e.g. "C:\\docs\\*.pdf" gives ".pdf"; a path with no
            // dot gives an empty extension.
            int puntoExtension = archivosEnviados.get(i).getArchivo().getRutaArchivo().lastIndexOf(".");
            String extension = puntoExtension < 0 ? "" : archivosEnviados.get(i).getArchivo().getRutaArchivo().substring(puntoExtension);
            if (archivosEnviados.get(i).getArchivo().getRutaArchivo().contains("*")) {

                // For "C:\\docs\\*.pdf" this gives "C:\\docs", and with ".pdf" as extension the
                // whole folder is scanned for that extension.
                String dir = obtenerDirectorio(archivosEnviados.get(i).getArchivo().getRutaArchivo());

                // Each returned name is joined to dir to build its full path in the loop below.
                List<String> paraComprimir = new ManejoArchivos().regresaLista(dir, extension);
                if (paraComprimir.size() > 0) {
                    for (String nombreArchivo : paraComprimir) {
                        ArchivoBasico archivo = new ArchivoBasico();

                        archivo.setNombreArchivo(nombreArchivo);
                        archivo.setRutaArchivo(dir + FileSystems.getDefault().getSeparator() + nombreArchivo);
                        archivosCarpeta.add(archivo);
                    }
                } else {
                    System.out.println("ss" + paraComprimir.size());
                    // An empty match records an error with code 150 and skips zipping, so this
                    // entry ends up in neither result list.
                    archivosMal.add(new RespaldoDocumentosException(new C2kServerException(150, "ClasificadorArchivos", "separarArchivosRed", null, "No se encontraron documentos con esa extension"), archivosEnviados.get(i).getParametro()).getMessage());
                    continue;
                }

            } else {
                ArchivoBasico archivo = new ArchivoBasico();

                // Takes the text after the last backslash, e.g. "C:\\docs\\a.pdf" gives "a.pdf";
                // with no backslash lastIndexOf returns -1, so the whole path is used.
                String nom = archivosEnviados.get(i).getArchivo().getRutaArchivo().substring(archivosEnviados.get(i).getArchivo().getRutaArchivo().lastIndexOf("\\")+1);
                System.out.println(nom);
                archivo.setNombreArchivo(nom);
                archivo.setRutaArchivo(archivosEnviados.get(i).getArchivo().getRutaArchivo());
                archivosCarpeta.add(archivo);
            }

            String destino;
            try {
                // The zip is named after the alias, so an alias that would escape the local folder
                // fails here and the entry is skipped.
                destino = rutaEnCarpetaLocal(archivosEnviados.get(i).getAliasInternet(), "separarArchivosRed");
                new FuncionesZip().comprimirArchivoBasico(
                        archivosCarpeta,
                        destino
                );
            } catch (C2kServerException ex) {
                archivosMal.add(new RespaldoDocumentosException(ex, archivosEnviados.get(i).getParametro()).getMessage());
                continue;
            }
            String rutaAnterior = archivosEnviados.get(i).getArchivo().getRutaArchivo();
            // This is the same ArchivoBasico object the entry already holds, so it is changed in
            // place.
            ArchivoBasico nuevoArchivo = archivosEnviados.get(i).getArchivo();
            nuevoArchivo.setNombreArchivo(archivosEnviados.get(i).getAliasInternet());
            nuevoArchivo.setRutaArchivo(destino);
            
            
            archivosEnviados.get(i).setArchivo(nuevoArchivo);
            // After this swap the parametro holds the original source path, or the mask, and the
            // file points at the new zip.
            archivosEnviados.get(i).setParametro(rutaAnterior);
            System.out.println("<<" + archivosEnviados.get(i).getArchivo().getNombreArchivo() + "--" + archivosEnviados.get(i).getArchivo().getRutaArchivo());
            archivosMascara.add(archivosEnviados.get(i));
        }
    }

    /**
     * Rejects null, and any name that normalizes outside the local folder or onto the folder
     * itself. For example "..\\x.zip" resolves above the base and "." resolves to the base, so
     * both throw. For an accepted name the returned path is the relative folder plus the name as
     * given, not the normalized form.
     */
    private String rutaEnCarpetaLocal(String nombre, String metodo) throws C2kServerException {
        if (nombre == null) {
            throw new C2kServerException(10, "ClasificadorArchivos", metodo, null, "Nombre de archivo no válido");
        }
        Path base = Paths.get(carpetaLocal).toAbsolutePath().normalize();
        Path destino = base.resolve(nombre).normalize();
        if (!destino.startsWith(base) || destino.equals(base)) {
            throw new C2kServerException(10, "ClasificadorArchivos", metodo, null, "Nombre de archivo no válido");
        }
        return carpetaLocal + FileSystems.getDefault().getSeparator() + nombre;
    }

    private String obtenerDirectorio(String cadena) {
        if (cadena.contains("\\")) {
            return cadena.substring(0, cadena.lastIndexOf("\\"));
        }
        if (cadena.contains("/")) {
            return cadena.substring(0, cadena.lastIndexOf("/"));
        }
        return cadena;
    }

    public List<String> getArchivosMal() {
        return archivosMal;
    }

    public void setArchivosMal(List<String> archivosMal) {
        this.archivosMal = archivosMal;
    }

    public List<DocumentoRespaldo> getArchivosEnviados() {
        return archivosEnviados;
    }

    public void setArchivosEnviados(List<DocumentoRespaldo> archivosEnviados) {
        this.archivosEnviados = archivosEnviados;
    }

    public List<DocumentoRespaldo> getArchivosMascara() {
        return archivosMascara;
    }

    public void setArchivosMascara(List<DocumentoRespaldo> archivosMascara) {
        this.archivosMascara = archivosMascara;
    }

}
