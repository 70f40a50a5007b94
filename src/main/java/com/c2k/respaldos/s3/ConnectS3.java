/*
 * Wraps one Amazon S3 client and uses it to manage buckets, delete, upload and download objects,
 * and turn key listings into the Respaldos2000 folder tree of systems, companies and backup files.
 * The constructor builds the client once and stores it in a single field. Every other method uses
 * that field, so none of them works if the constructor failed. Most S3 failures are logged and
 * rethrown as C2kServerException, carrying either the HTTP status or a fixed code. listAllObjects
 * is the heaviest path: it pages through every key under a prefix and groups keys by their second
 * and third path segments. For each company it downloads that company's .info file to a local
 * temporary file, parses it and then deletes it.
 */
package com.c2k.respaldos.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.services.s3.transfer.Upload;
import com.c2k.archivos.ManejoArchivos;
import com.c2k.aws.s3.ManejoArchivosS3;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.xml.respaldos.Archivo;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class ConnectS3 {
	/**
	 * The only client shared by every method. It is assigned only in the constructor and stays
	 * null if building the client throws.
	 */
	private AmazonS3 s3 = null;

	/**
	 * Inicializar conexion S3
	 * 
	 * @throws Exception
	 * @throws SdkClientException
	 */

	public ConnectS3(DataIAM data) throws SdkClientException, Exception {
		try {
			// Credentials come from the access key held by DataIAM and are wrapped below in a
			// static provider, so the client never refreshes them.
			BasicAWSCredentials creds = new BasicAWSCredentials(data.getAccessKey().getAccessKeyId(),
					data.getAccessKey().getSecretAccessKey());

			// The region is fixed to US_EAST_2 and path-style addressing is forced, so requests go
			// to the regional endpoint with the bucket in the URL path. Disabling chunked encoding
			// makes uploads send a plain signed body.
			s3 = AmazonS3ClientBuilder.standard()
					.withRegion(Regions.US_EAST_2)
					.withCredentials(new AWSStaticCredentialsProvider(creds))
					.enablePathStyleAccess()
					.disableChunkedEncoding()
					.build();
			if (Constantes.TRAZA) {
				LoggerPrincipal.registrarInfo(ConnectS3.class, LoggerPrincipal.TipoLog.INFO, "ok conexi\u00f3n s3 ;)");
			}

		} catch (AmazonClientException e) {
			// Failures are only printed and logged, and nothing is rethrown. The instance is still
			// created, with s3 left null, and any later method call then fails with a
			// NullPointerException.
			e.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR,
						"[ConnectS3] -> ConnectS3 >> " + e.toString(), e);
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR,
						"[ConnectS3] -> Causa >> " + e.getCause(), e);
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR,
						"[ConnectS3] -> Mensaje >> " + e.getMessage(), e);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR,
						"[ConnectS3] -> ConnectS3 >> " + e.toString(), e);
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR,
						"[ConnectS3] -> Causa >> " + e.getCause(), e);
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR,
						"[ConnectS3] -> Mensaje >> " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Verifica si existe el Bucket
	 * 
	 * @param bucketName
	 * @return boolean
	 */
	public boolean existeBucket(String bucketName) {
		return s3.doesBucketExistV2(bucketName);
	}

	/**
	 * Crea un bucket nuevo a partir de un nombre dado
	 * 
	 * @param bucketName
	 */
	public void crearBucket(String bucketName) {
		// These bucket helpers pass SDK exceptions through unchanged, unlike the object methods
		// below, which wrap them in C2kServerException.
		s3.createBucket(bucketName);
	}

	/**
	 * Eliminar Objeto Bucket. Debe estar vacio
	 * 
	 * @param bucketName
	 */
	public void eliminarBucket(String bucketName) {
		// S3 refuses to delete a bucket that still holds objects, so the caller must empty it
		// first.
		s3.deleteBucket(bucketName);
	}

	/**
	 * Eliminar Objetos
	 * 
	 * @param bucketName
	 * @param key
	 */
	public void eliminarObjects(String bucketName, String key) throws C2kServerException{
		try {
			final DeleteObjectRequest delObj = new DeleteObjectRequest(bucketName, key);
			// The existence check costs one extra request before the delete. Without it, S3 would
			// accept a delete of a missing key without any error.
			if(s3.doesObjectExist(bucketName, key)){
				s3.deleteObject(delObj);
				if (Constantes.TRAZA) {
					System.out.println("delete-> " + key);
				}
			}else{
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "El objeto: "+key+" no existe. No se ha podido borrar");            			
				}
				// This NullPointerException is caught by the generic handler below, so a caller
				// sees a missing object as C2kServerException code 1005, not as an NPE.
				throw new NullPointerException("El objeto: "+key+" no existe");
			}
			
		} catch (AmazonServiceException ase) {
			ase.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarInfo(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "The call was transmitted successfully, but Amazon S3 couldn't process");            			
			}			
			// AmazonServiceException is a subclass of SdkClientException, so it must be caught
			// first to keep the HTTP status as the error code.
			throw new C2kServerException(ase.getStatusCode(), "ConnectS3", "eliminarObjects", null, ase.getMessage());

		} catch (SdkClientException sce) {
			sce.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarInfo(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "Amazon S3 couldn't be contacted for a response, or the client");            			
			}			
			// This code is reached only for client-side failures such as no network, and they map
			// to code 1003.
			throw new C2kServerException(1003, "ConnectS3", "eliminarObjects", null, sce.getMessage());			

		} catch (Exception e) {
			e.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "Ocurrió otra Excepción",e);            			
			}
			throw new C2kServerException(1005, "ConnectS3", "eliminarObjects", null, e.getMessage());			
		}
	}

	/**
	 * Eliminar Objetos
	 * 
	 * @param bucketName
	 * @param key
	 */
	public boolean eliminarObjectsSinValidar(String bucketName, String key) throws C2kServerException{
		try {
			final DeleteObjectRequest delObj = new DeleteObjectRequest(bucketName, key);
			// This path is the same as eliminarObjects, except that a missing key is logged and
			// reported by returning false instead of throwing.
			if(s3.doesObjectExist(bucketName, key)){
				s3.deleteObject(delObj); 
				if (Constantes.TRAZA) {
					System.out.println("delete-> " + key);
				}
				// A true result means the key existed just before the delete request was sent.
				return true;
			}else{
				if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarInfo(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "El objeto: "+key+" no existe. No se ha podido borrar");            			
				}
			}
			
		} catch (AmazonServiceException ase) {
			ase.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "The call was transmitted successfully, but Amazon S3 couldn't process",ase);            			
			}			
			// Errors here are reported under the method name "eliminarObjects", so log entries
			// cannot tell this variant apart from the other one.
			throw new C2kServerException(ase.getStatusCode(), "ConnectS3", "eliminarObjects", null, ase.getMessage());

		} catch (SdkClientException sce) {
			sce.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "Amazon S3 couldn't be contacted for a response, or the client",sce);            			
			}			
			throw new C2kServerException(1003, "ConnectS3", "eliminarObjects", null, sce.getMessage());			

		} catch (Exception e) {
			e.printStackTrace();
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "Ocurrió otra Excepción",e);            			
			}
			throw new C2kServerException(1005, "ConnectS3", "eliminarObjects", null, e.getMessage());			
		}		
		// This point is reached only when the key did not exist.
		return false;
	}
	
	/**
	 * Listar buckets existentes
	 * 
	 * @return List<String>
	 */
	public List<String> listarBuckets() {
		System.out.println("Listing buckets");
		List<String> bucketName = new ArrayList<String>();
		// listBuckets returns every bucket the credentials own, not only the one this class
		// normally works with, and the SDK does not page this call.
		for (Bucket bucket : s3.listBuckets()) {
			System.out.println(" - " + bucket.getName());
			bucketName.add(bucket.getName());
		}
		return bucketName;
	}

	/**
	 * List objetos en Bucket dado
	 * 
	 * @param bucketName
	 * @return
	 */
	public ObjectListing listarObjetos(String bucketName) {
		System.out.println("Listing objects");
		ObjectListing objectListing = null;
		// Returns at most 1000 objects. If you have more, it gets truncated.
		objectListing = s3.listObjects(new ListObjectsRequest().withBucketName(bucketName));

		return objectListing;
	}

	/**
	 * List objetos en Bucket dado. Para usar en descarga de archivo
	 * 
	 * @param bucketName
	 * @return
	 * @throws C2kServerException 
	 */
	public Respaldos2000.Respuesta.Lista listarObjetos(String bucketName, String path) throws C2kServerException {
		ListObjectsV2Result result = null;
		Respaldos2000.Respuesta.Lista list = new Respaldos2000.Respuesta.Lista();

		//Inicializa Try-catch
		try {
			//ubica objetos desde el path (key del archivo)
			System.out.println("Listing objects -> " + path);
			// The prefix limits the listing to keys that begin with path. Paging is driven below
			// by the continuation token.
			ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName).withPrefix(path);
			
			// The path must have at least five "/"-separated segments, because indexes 1, 3 and 4
			// are read. For example, "r/SIS/EMP/C/ts_3_T" gives a parent folder SIS, a child
			// folder C and a descriptor ts_3_T.
			String[] temp = path.split("/");
			
			//Crea carpeta padre, raíz
			Carpeta carpPadre = new Carpeta();
			Carpeta carp = new Carpeta();
			carpPadre.setBorrado(false);
			// An out-of-range segment index throws ArrayIndexOutOfBoundsException, which neither
			// catch clause handles, so it reaches the caller unwrapped.
			carpPadre.setNombre(temp[1]);
			
			//Separa fecha_hora, indice y tiporespaldo
			String[] tipos = temp[4].split("_");
			
				    // Each pass fetches one page of at most 1000 keys. All pages are added to the
				    // same child folder carp.
				    do {
				    	//solicita todos los objetos (archivos) dentro de la "carpeta" que define el path   	
				    	result = s3.listObjectsV2(req);  
				    	
				       	//Asigna nombre a la carpeta y crea el archivo
				    	carp.setNombre(temp[3]);
				    	carp.setBorrado(false);
				    	
				        // Every file gets its fecha, indice and tipo from the path's fifth
				        // segment, not from its own key. All files in the listing therefore share
				        // those three values.
				        for (S3ObjectSummary objectSummary : result.getObjectSummaries()) {
				        	Archivo archivo = new Archivo();
				        	if (Constantes.TRAZA) {
				        		System.out.printf(" -> %s (size: %d)\n", objectSummary.getKey(), objectSummary.getSize());					
				        	}
					    	//setea los datos del objeto encontrado en el path
				        	archivo.setBorrado(false);
				        	// The name is the key's fifth segment. A key with fewer than five
				        	// segments throws here.
				        	archivo.setNombre(objectSummary.getKey().split("/")[4]); //se setea la clave
				        	archivo.setLargoBytes(Long.toString(objectSummary.getSize()));				        	
				        	archivo.setFechaHora(tipos[0]);
				        	// The second "_" part must be an integer, otherwise
				        	// NumberFormatException ends the listing.
				        	archivo.setIndice(new Integer(tipos[1]));
				        	archivo.setTipoRespaldo(tipos[2]);
				        	carp.getArchivo().add(archivo);
				        }			        	        			        
				        
				        // On the last page the token is null, and the loop stops because
				        // isTruncated is false.
				        String token = result.getNextContinuationToken();
				        System.out.println("Next Continuation Token: " + token);
				        req.setContinuationToken(token);
				    
				    } while(result.isTruncated());
				    
				    //carga carpeta hija en padre
				    carpPadre.getCarpeta().add(carp);
				    //carga carpeta padre en respuesta
					list.getCarpeta().add(carpPadre);
					
				}
			    //Atrapa excepciones de S3
			    catch (AmazonServiceException ase) {
			    	if (Constantes.BITACORA_CRITICA) {
			    		LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "The call was transmitted successfully, but Amazon S3 couldn't process",ase);            			
					}
			    	ase.printStackTrace();
			    	// The HTTP status from S3 becomes the error code.
			    	throw new C2kServerException(ase.getStatusCode(), "ConnectS3", "listarObjetos", null, ase.getMessage());
					
			    }catch (SdkClientException sce){
			    	if (Constantes.BITACORA_CRITICA) {
			    		LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "Amazon S3 couldn't be contacted for a response, or the client",sce);            			
					}
			    	sce.printStackTrace();			    	
			    	// Client-side failures in this method use code 1005.
			    	throw new C2kServerException(1005, "ConnectS3", "listarObjetos", null, sce.getMessage());			
			    	
			    }
			    //retorna la carpeta padre
				return list;

		}
	
	

	/*
	 * Lista todos los objetos del bucket
	 */
	public List<Object> listAllObjects(String bucketName,String path, long espacioOcupadoAcumulado) throws C2kServerException {
		ListObjectsV2Result result = null;
		Respaldos2000.Respuesta.Lista listaSistemas = new Respaldos2000.Respuesta.Lista();
		Respaldos2000.Respuesta.Lista listaEmpresas = new Respaldos2000.Respuesta.Lista();
		Carpeta carpSistema = new Carpeta();
		Carpeta carpEmpresa = new Carpeta();
		Archivo archivo = new Archivo();
		List<Object> respuesta;
		ArrayList<String> listaDeSistemasStr = new ArrayList<String>(); 
		ArrayList<String> listaDeEmpresasStr = new ArrayList<String>(); 
		// The temporary file name combines the current milliseconds with a random number, so
		// concurrent calls are unlikely to collide. The random part is floor(1000 - random*1000),
		// a double from 0.0 to 1000.0, which gives names such as infoTemp_<ms>.437.0.info.
		String rutaInfoTemp = "Respaldos"+File.separator+"temporal"+File.separator+"infoTemp_"+ System.currentTimeMillis()+"."+Math.floor(Math.random()*-1000d+1000d)+".info";
		String[] nombreRutaEnS3;

		// The temporary folder must exist before any .info file is written to it.
		ManejoArchivos.creaDir("Respaldos"+File.separator+"temporal");
		
		//inicializa try
		try {
			//ubica objetos desde el path (key del archivo)
			System.out.println("Listing objects -> " + path + ". BucketName -> " + bucketName);
			// The key prefix selects one subtree. The key segments below are read as 0 = root, 1 =
			// system, 2 = company, 3 = .info file or backup folder, 4 = backup descriptor, 5 = zip
			// file.
			ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName).withPrefix(path);
			
			// espacioOcupadoAcumulado is a copy of the caller's value, so the running total
			// reaches the caller only through the returned list.
			do {
		    	//solicita todos los objetos (archivos) dentro de la "carpeta" que define el path   	
		    	result = s3.listObjectsV2(req);
			    
		        if(Constantes.TRAZA){
		        	for (S3ObjectSummary objectSummary : result.getObjectSummaries()) {
		            	
		            	String name = objectSummary.getKey();
		            	Long size = objectSummary.getSize();
		            	System.out.printf(" -> %s (size: %d)\n", name, size);
		            }
		        }
		        
		        // Keys arrive in ascending order, so all keys under one "root/system/" prefix come
		        // together. This is why the company list can be reset each time a new system first
		        // appears.
		        for (S3ObjectSummary objectSummary : result.getObjectSummaries()) {
		        	
		        	String name = objectSummary.getKey();
		        	Long size = objectSummary.getSize();
	            	//se separan los diferentes folders por "/"
		        	nombreRutaEnS3 = name.split("/");
	            	if(Constantes.TRAZA){
		            	System.out.printf("\n -> %s (size: %d)\n", name, size);
		            	System.out.println("Número de fragmentos: "+nombreRutaEnS3.length);
	            	}
	            	if(nombreRutaEnS3.length == 1 || nombreRutaEnS3.length == 2){
	            		continue; //se omiten las rutas de uno o dos fragmentos
	            	}
		            //carpeta padre, sistemas
	            	boolean sistemaNuevo = !listaDeSistemasStr.contains(nombreRutaEnS3[1]);
            		// A system is new the first time its name appears. Its position in
            		// listaDeSistemasStr always matches its position in listaSistemas because both
            		// lists are appended together.
            		if(sistemaNuevo){
            			// Company names are tracked only for the current system. Their indexes
            			// must line up with carpSistema's child folders for the lookup at
            			// indice_empresa to work.
            			listaDeEmpresasStr = new ArrayList<String>();
	            		carpSistema = new Carpeta();
	            		carpSistema.setNombre(nombreRutaEnS3[1]);
	    				carpSistema.setBorrado(false);
	    				
	    				listaSistemas.getCarpeta().add(carpSistema);
	    				if (Constantes.TRAZA) {
		            		System.out.println("\n----------------------------------------------------");
		            		System.out.println("***** AGREGA CARPETA DE SISTEMA : " + nombreRutaEnS3[1] + " *****");
		            		System.out.println("----------------------------------------------------");
	    				}
	            		listaDeSistemasStr.add(nombreRutaEnS3[1]);
	            		
			            // obtener archivo con extension info para agregar el resto de los datos a carpeta Empresa
		                if(nombreRutaEnS3.length > 3 && nombreRutaEnS3[3].endsWith("info")) {
		                	if (Constantes.TRAZA) {
	    	        			System.out.println("\n * * ruta de guardado temporal de archivo .info ---> " + rutaInfoTemp +" * * ");
		                	}
							try {
									// The key is rebuilt from its first four segments, so for a
									// four-segment key it is exactly the .info object listed.
									S3Object object = descargarArchivo(bucketName, nombreRutaEnS3[0]+"/"+nombreRutaEnS3[1]+"/"+nombreRutaEnS3[2]+"/", nombreRutaEnS3[3]);
									if (Constantes.TRAZA) {
			            				System.out.println("Path en descargarObjetoS3 -> " + nombreRutaEnS3[0] + "/" + nombreRutaEnS3[1]+"/" +nombreRutaEnS3[2]+"/" +nombreRutaEnS3[3]);
									}
			            				//escribe archivo .info en ruta de guardado temporal
									ManejoArchivosS3.escribeArchivo2(object.getObjectContent(), rutaInfoTemp);
									
			                } catch (RemoteException re) {
								// Download failures are already C2kServerException from
								// descargarArchivo and pass through. Only these two checked
								// exceptions are wrapped here with code 301.
								throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", re, "Error al hacer la peticion al servidor");
	
							} catch (IOException ioe) {
								throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", ioe, "Error de lectura/escritura");
	
							}
		                
			                //lee archivo info y setea propiedades en carpeta empresa
			                try (FileReader lector = new FileReader(rutaInfoTemp);
			                    BufferedReader contenido = new BufferedReader(lector)) {
	
			                    String palabra;
								try {
									// Only the first line is read. It must hold the attributes in
									// this order: empresa, referencia, ejercicio, aliasbd0,
									// aliasbd1. Each value starts at the index of its marker plus
									// the marker's length (9 for empresa=", 12 for referencia=",
									// 11 for ejercicio=", 10 for aliasbd0=") and ends at the next
									// marker. For example, in `empresa="ACME" referencia="R1"`,
									// the company value runs from just after `empresa="` up to `"
									// referencia`, which gives ACME. aliasbd1 runs up to its
									// closing quote. An empty line makes palabra null, and a missing marker yields
									// bad indexes; both throw exceptions that are not converted
									// here.
									palabra = contenido.readLine();
									// A fresh Carpeta is needed so that this system's company is
									// not shared with a previous system's company.
									carpEmpresa = new Carpeta();
									carpEmpresa.setBorrado(false);
									carpEmpresa.setNombre(nombreRutaEnS3[2]);
									//se seta las propiedades presentes en el archivo .info										
									carpEmpresa.setEmpresa(palabra.substring(palabra.indexOf("empresa=\"") + 9, palabra.indexOf("\" referencia")));													
									carpEmpresa.setReferencia(palabra.substring(palabra.indexOf("referencia=\"") + 12, palabra.indexOf("\" ejercicio")));
									String ejercicio = palabra.substring(palabra.indexOf("ejercicio=\"") + 11, palabra.indexOf("\" aliasbd0=\""));
									// An empty ejercicio becomes 0. Any other non-numeric text
									// throws NumberFormatException.
									carpEmpresa.setEjercicio(new Integer((!ejercicio.isEmpty() && !ejercicio.equals("")) ? ejercicio : "0"));//validación para evitar error de parse													
									carpEmpresa.setAliasbd0(palabra.substring(palabra.indexOf("aliasbd0=\"") + 10, palabra.indexOf("\" aliasbd1")));
									// aliasbd1 ends at the first quote after its marker, so
									// anything after that quote on the line is ignored.
									carpEmpresa.setAliasbd1(palabra.substring(palabra.indexOf("aliasbd1=\"") + 10, palabra.indexOf("\"", palabra.indexOf("aliasbd1=\"") + 10)));
									
									// se instancia la carpeta hija, empresas
									//el clear evita que exista duplicidad de empresas
									listaEmpresas.getCarpeta().clear();
									listaEmpresas.getCarpeta().add(carpEmpresa);												
									// The company created from a system's first .info key becomes
									// that system's child at index 0.
									carpSistema.getCarpeta().add(carpEmpresa);
									// After the reset the company list holds only this company, so
									// its index 0 matches the child folder just added.
									listaDeEmpresasStr.clear();
									listaDeEmpresasStr.add(nombreRutaEnS3[2]);           		            	
				            		if (Constantes.TRAZA) {
						            	System.out.println("\n----------------------------------------------------------");
					            		System.out.println("*** AGREGA CARPETA DE EMPRESA : " + nombreRutaEnS3[2] + " ***");
					            		System.out.println("----------------------------------------------------------\n");
				            		}
								} catch (IOException e) {
									throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", e, "Error al hacer la peticion al servidor");
								}
											            	
			                } catch (FileNotFoundException e) {
								throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", e, "Error al hacer la peticion al servidor");
							} catch (IOException e) {
								throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", e, "Error al hacer la peticion al servidor");
							}
		                }	            		
	            	}
	            	// The shared lookup path runs for every key except the one that both opened a
	            	// new system and was its .info file, since that key was fully handled above.
	            	if(!sistemaNuevo || !(nombreRutaEnS3.length > 3 && nombreRutaEnS3[3].endsWith("info"))){
		                //voy y recupero el indice del sistema existente
		        		if(Constantes.TRAZA){
		            		System.out.println("Directorio Sistema: temp[1] -> " + nombreRutaEnS3[1]);
		            		System.out.println("lista de Sistemas -> "+ listaDeSistemasStr);
		        		}
		        		// Because the system is always listed by the time this block runs,
		        		// this index is never -1, and it matches the position in listaSistemas
		        		// since both lists grow together.
		        		int indice_sistema = listaDeSistemasStr.indexOf(nombreRutaEnS3[1]);
		        		if(Constantes.TRAZA){
		        			System.out.println("indice Sistema -> "+ indice_sistema);
		        		}
		        		//instancia la lista de carpetas temporal para este sistema
		        		carpSistema = new Carpeta();
		        		//me voy a buscarlo y lo recupero en aux
		        		carpSistema = listaSistemas.getCarpeta().get(indice_sistema);
			        	if (Constantes.TRAZA) {
			        		System.out.println("recuperé de lista_carpeta el sistema existente -> Carpeta [nombre="+carpSistema.getNombre()+"]");
			        		System.out.println(carpSistema.getCarpeta().size());
			        	}
		                //Busco si en lista de empresas ya existe la empresa.
		                if(Constantes.TRAZA){
		                	System.out.println("lista de Empresas -> "+ listaDeEmpresasStr+ " en Sistema: "+ nombreRutaEnS3[1]);
		                }
		        		// A result of -1 means this company has not yet been seen within the
		        		// current system.
		        		int indice_empresa = listaDeEmpresasStr.indexOf(nombreRutaEnS3[2]);
		        		
		        		if(Constantes.TRAZA){
		        			System.out.println("indice Empresa -> "+ indice_empresa);
		        		}
		        		
		        		//instancia la lista de carpetas temporal para recuperar la existente (si existe)
		        		carpEmpresa = new Carpeta();
		        		
		        		// A found index points to the company Carpeta already in carpSistema, so
		        		// the fields and files set below update that existing object.
		        		if(indice_empresa != -1){
		        			//significa que encontró idx y puedo acceso por el al objeto pre-existente en el sistema
			        		if(Constantes.TRAZA){
			        			System.out.println("carpSistema.getCarpeta().size() -> "+ carpSistema.getCarpeta().size());
			        			System.out.println("carpSistema.getCarpeta() -> "+ carpSistema.getCarpeta());
			        		}
			        		// This relies on companies being added to listaDeEmpresasStr and to
			        		// carpSistema in the same order.
			        		carpEmpresa = carpSistema.getCarpeta().get(indice_empresa);
			        		if(Constantes.TRAZA){
			        			System.out.println("y recuperé carp Empresa -> "+ carpEmpresa.toString());
			        		}
		        		}else{
		        			//no existe el objeto, lo agrego a las listas
		        			listaDeEmpresasStr.add(nombreRutaEnS3[2]);
		        			if(Constantes.TRAZA){
		        				System.out.println("Agrega nueva carp Empresa -> "+ carpEmpresa.toString());
		        				System.out.println("\n--------------------------------------------------------");
		            			System.out.println("*** AGREGA CARPETA DE EMPRESA : " + nombreRutaEnS3[2] + " ***");
		            			System.out.println("--------------------------------------------------------\n");            			
		        			}

		        		}
		                // A .info key for a company of a system that has already been seen fills
		                // in the current carpEmpresa, whether it is new or already existing.
		                if(nombreRutaEnS3.length > 3 && nombreRutaEnS3[3].endsWith("info")) {
				            //descarga archivo info y setea propiedades en carpeta empresa
		                	try {
		                		if (Constantes.TRAZA) {
		    	        			System.out.println("[Descarga de archivo info]");
		            			} 
	                			if (Constantes.TRAZA) {
	                				System.out.println("path en descargarObjetoS3->"+ nombreRutaEnS3[0] + "/" + nombreRutaEnS3[1]+"/" +nombreRutaEnS3[2]+"/" +nombreRutaEnS3[3]);
	                			}
								// The same temporary file is overwritten on each download, so only
								// one .info file is on disk at a time.
								S3Object object = descargarArchivo(bucketName, nombreRutaEnS3[0]+"/"+nombreRutaEnS3[1]+"/"+nombreRutaEnS3[2]+"/", nombreRutaEnS3[3]);
								//escribe archivo .info en ruta de guardado temporal
								ManejoArchivosS3.escribeArchivo2(object.getObjectContent(), rutaInfoTemp);
								
		                	} catch (RemoteException re) {
								throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", re, "Error al hacer la peticion al servidor");
	
							} catch (IOException ioe) {
								throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", ioe, "Error de lectura/escritura");
	
							}
		                    try (FileReader lector = new FileReader(rutaInfoTemp);
		                            BufferedReader contenido = new BufferedReader(lector)) {
							
								// This parse follows the same marker layout as the parse for a
								// system's first .info key above.
								String palabra = contenido.readLine();
								carpEmpresa.setBorrado(false);
								carpEmpresa.setNombre(nombreRutaEnS3[2]);
								//se seta las propiedades presentes en el archivo .info										
								carpEmpresa.setEmpresa(palabra.substring(palabra.indexOf("empresa=\"") + 9, palabra.indexOf("\" referencia")));													
								carpEmpresa.setReferencia(palabra.substring(palabra.indexOf("referencia=\"") + 12, palabra.indexOf("\" ejercicio")));
								String ejer = palabra.substring(palabra.indexOf("ejercicio=\"") + 11, palabra.indexOf("\" aliasbd0=\""));
								// An empty value again falls back to 0 so that the Integer
								// constructor does not fail.
								carpEmpresa.setEjercicio(new Integer((!ejer.isEmpty() && !ejer.equals("")) ? ejer : "0"));//validación para evitar error de parse													
								carpEmpresa.setAliasbd0(palabra.substring(palabra.indexOf("aliasbd0=\"") + 10, palabra.indexOf("\" aliasbd1")));
								// Here aliasbd1 runs to the line's second-last character, so the
								// closing quote must be the last character on the line. For a line
								// ending in aliasbd1="DB1", both parses give DB1.
								carpEmpresa.setAliasbd1(palabra.substring(palabra.indexOf("aliasbd1=\"") + 10, palabra.length()-1));
		
						            } catch (FileNotFoundException e) {
										throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", e, "Error al hacer la peticion al servidor");
									} catch (IOException e) {
										throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", e, "Error al hacer la peticion al servidor");
									}
		                }

		                // Only six-segment keys whose last segment ends in "zip" count as backup
		                // files. Every other key still ensures its company folder exists.
		                if(nombreRutaEnS3.length == 6 && nombreRutaEnS3[5].endsWith("zip")) {
		                	//agrega el archivo zip a la carpeta empresa
		    	        	String[] data = nombreRutaEnS3[4].split("_"); 
         				 	// The descriptor segment splits on "_" into a date-time, an index and
         				 	// a type. The date-time part must contain a space and the index part
         				 	// must be numeric, otherwise the listing fails with an unwrapped
         				 	// runtime exception.
         				 	archivo = new Archivo();
         				 	archivo.setBorrado(false);
         				 	String[] fechaHora = data[0].split(" "); //se corta para separar fecha de hora								
         				 	// Dots become "/" in the date and ":" in the time. For example, "1.2.3
         				 	// 4.5.6_7_T" gives fechaHora "1/2/3 4:5:6", indice 7 and tipo "T".
         				 	archivo.setFechaHora(
         				 			fechaHora[0].replace(".", "/") + " " + //fecha								
         				 			fechaHora[1].replace(".", ":")); //hora
									archivo.setIndice(Integer.parseInt(data[1]));
									archivo.setTipoRespaldo(data[2]);
									archivo.setLargoBytes(String.valueOf(size));
									archivo.setNombre(nombreRutaEnS3[5]);
									carpEmpresa.getArchivo().add(archivo);
									if (Constantes.TRAZA) {
										System.out.println("archivo-> " + archivo.toString());
									}
									// Only zip sizes count toward the returned total. Sizes of
									// .info files and other keys are ignored.
									espacioOcupadoAcumulado += size;
									if (Constantes.TRAZA) {
										System.out.println("Espacio acumulado -> ["+espacioOcupadoAcumulado+"]");
									}
		                }

		                //ingresa el objeto Empresa al objeto Sistema si no la tiene, si la tiene la carga					
						if (!carpSistema.getCarpeta().contains(carpEmpresa)) {
							// A company that is not yet present is appended, which keeps its
							// position equal to its index in listaDeEmpresasStr.
							carpSistema.getCarpeta().add(carpEmpresa);
						}else{
							// An existing company is written back at the index found earlier. That
							// index is not -1 when the folder was found through the lookup.
							carpSistema.getCarpeta().set(indice_empresa, carpEmpresa);
						}
		                
		            	System.out.println("------------------------------Termina---------------------------------------");
	            	}
	            
	            }
		        
		        // A null token on the last page is harmless, because the loop condition then ends
		        // the paging.
		        String token = result.getNextContinuationToken();
		        if(Constantes.TRAZA){
		        	System.out.println("Next Continuation Token: " + token);
		        }
		        req.setContinuationToken(token);
		    
		    } while(result.isTruncated());

	    }catch (AmazonServiceException e) {

	    		if (Constantes.BITACORA_CRITICA) {
		    		LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR,
                        "The call was transmitted successfully, but Amazon S3 couldn't process", e);
				}
	    		// The temporary file is removed before the error is rethrown, so a failed listing
	    		// does not leave it on disk.
	    		new ManejoArchivos().eliminaArchivo(rutaInfoTemp);
	    		throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", e, "The call was transmitted successfully, but Amazon S3 couldn't process");

		    }catch (SdkClientException e) {
		    	// The finally block deletes the temporary file even though the throw inside the
		    	// try always runs.
		    	try{
		    		if (Constantes.BITACORA_CRITICA) {
					LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR,
                            "Amazon S3 couldn't be contacted for a response, or the client", e);
			    	}
		    		throw new C2kServerException(301, "ServicioWSRespaldos", "listAllObjects", e, "Amazon S3 couldn't be contacted for a response, or the client");
		    		
		    	} finally {
		    		new ManejoArchivos().eliminaArchivo(rutaInfoTemp);
		    	}			    	
			}
		// On normal completion the temporary file is deleted before the results are returned.
		new ManejoArchivos().eliminaArchivo(rutaInfoTemp);
        // Index 0 holds the system tree (Lista) and index 1 holds the accumulated byte total as a
        // Long, so callers must cast by position.
        respuesta = new ArrayList<Object>();
        respuesta.add(listaSistemas);
        respuesta.add(espacioOcupadoAcumulado);
        
		return respuesta;
	}

	/**
	 * Carga un objeto al bucket requerido en la ubicación especificada
	 * 
	 * @param bucketName
	 * @param carpeta
	 * @param archivo
	 * @param data
	 * @param byteData
	 * @param fullPath
	 * @throws C2kServerException
	 */
	public void subirArchivo(String bucketName, String carpeta, String archivo, byte[] data, Boolean byteData, String fullPath)
			throws C2kServerException {

		System.out.println("[Cargando un nuevo objeto a S3]");
		// The zero content length is replaced on the byte-array path and not used on the file
		// path.
		ObjectMetadata metadata = new ObjectMetadata();
		ByteArrayInputStream is = null;
				
		//Se compone la ruta y el nombre completo para el upload en el bucket S3 de amazon
		String ruta  = archivo;
		
		System.out.println("[ Ruta de publicación en S3 --> " + ruta + " ]");		
		System.out.println("[ Nombre bucket destino     --> " + bucketName + " ]");

		try {
			//Crea buffer de entrada de datos
			metadata.setContentLength(0L);
			// Cuando envia un array de bytes no se debe enviar un archivo. En caso contrario sí.
			if(byteData==false){
				// With byteData false, the bytes in data become the whole object under the key
				// archivo. data must not be null, and the length is set so that the SDK does not
				// have to buffer the stream to measure it. A null byteData throws on unboxing and
				// ends up as code 1000.
				metadata = new ObjectMetadata();
				metadata.setContentLength(data.length);
				is = new ByteArrayInputStream(data);
				// Sube el objeto
				s3.putObject(new PutObjectRequest(bucketName,ruta, is, metadata));
			}else{
				// With byteData true, the file at fullPath is uploaded through a new
				// TransferManager that reuses this client. The TransferManager can split large
				// files into multipart uploads.
				TransferManager tm = TransferManagerBuilder.standard().withS3Client(s3).build();
				
				// The object key is archivo alone. The carpeta argument plays no part in the key.
				Upload upload = tm.upload(bucketName, ruta,	new File(fullPath));
			    
			    System.out.println("Object upload started");

			    // This call blocks until the upload finishes. An interruption or upload failure
			    // comes out as an exception and is mapped below.
			    upload.waitForCompletion();

				System.out.println("Object upload complete");
			}
			
			System.out.println("[ Uploaded file => *" + archivo + "* to Bucket => *" + bucketName + "* ]");

		} catch (AmazonServiceException ase) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "Caught an AmazonServiceException, which means your request made it "
                        + "to Amazon S3, but was rejected with an error response" + " for some reason.",ase);            			
			}			
			System.out.println(
					"Caught an AmazonServiceException, which means your request made it "
                    + "to Amazon S3, but was rejected with an error response" + " for some reason.");
			System.out.println("Error Message:    " + ase.getMessage());
			System.out.println("HTTP Status Code: " + ase.getStatusCode());
			System.out.println("AWS Error Code:   " + ase.getErrorCode());
			System.out.println("Error Type:       " + ase.getErrorType());
			System.out.println("Request ID:       " + ase.getRequestId());			
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "ConnectS3.subirArchivo(). AmazonServiceException Error Message: " + ase.getMessage(),ase);            			
			}
			// A rejected request keeps its HTTP status as the error code.
			throw new C2kServerException(ase.getStatusCode(), "ConnectS3", "subirArchivo", null, ase.getMessage());

		} catch (AmazonClientException ace) {
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "Caught an AmazonClientException, which means the client encountered "
                        + "a serious internal problem while trying to communicate with S3, "
                        + "such as not being able to access the network." + ace.getMessage(),ace);            			
			}
			System.out.println("Caught an AmazonClientException, which means the client encountered "
                    + "a serious internal problem while trying to communicate with S3, "
                    + "such as not being able to access the network.");
			System.out.println("Error Message: " + ace.getMessage());
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "ConnectS3.subirArchivo(). AmazonClientException Error Message: " + ace.getMessage(),ace);            			
			}

			// AmazonClientException, which means S3 was not reached or the client failed locally,
			// maps to code 1002.
			throw new C2kServerException(1002, "ConnectS3", "subirArchivo", null, ace.getMessage());			
		} catch (Exception exc) {
			System.out.println("ConnectS3.subirArchivo() Error Message: " + exc.getMessage());
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "ConnectS3.subirArchivo()  Error Message: " + exc.getMessage(),exc);            			
			}
			// Any other failure, such as a missing file at fullPath or a null data array, maps to
			// code 1000.
			throw new C2kServerException(1000, "ConnectS3", "subirArchivo", null, exc.getMessage());			
		}
	}

	/**
	 * Descargar objeto
	 * 
	 * @param bucketName
	 * @param carpeta
	 * @param archivo
	 * @return
	 * @throws C2kServerException 
	 */
	public S3Object descargarArchivo(String bucketName, String carpeta, String archivo) throws C2kServerException {
		
		if (Constantes.TRAZA) {
			System.out.println("\n+++Descargando objeto . . . . . " + carpeta+archivo);
		}
		
		S3Object object = null;
		try {

			// The key is carpeta and archivo joined with no separator, so carpeta must already end
			// with "/" when a folder is meant.
			object = s3.getObject(new GetObjectRequest(bucketName, carpeta + archivo));

			if (Constantes.TRAZA) {
				System.out.println("Content-Type: " + object.getObjectMetadata().getContentType());
			}
			System.out.println("Downloading file => " + archivo + " from Bucket=> " + bucketName);

			// The returned S3Object holds an open HTTP stream. The caller must read and close its
			// content, otherwise the client's connection stays in use.
			return object;

		} catch (AmazonServiceException ase) {

			System.out.println("Caught an AmazonServiceException, which means your request made it "
                    + "to Amazon S3, but was rejected with an error response" + " for some reason.");
			System.out.println("Error Message:    " + ase.getMessage());
			System.out.println("HTTP Status Code: " + ase.getStatusCode());
			System.out.println("AWS Error Code:   " + ase.getErrorCode());
			System.out.println("Error Type:       " + ase.getErrorType());
			System.out.println("Request ID:       " + ase.getRequestId());
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "ConnectS3.descargarArchivo(). AmazonServiceException Error Message: " + ase.getMessage(),ase);            			
			}
			// S3 rejections keep their HTTP status, for example 404 for a missing key.
			throw new C2kServerException(ase.getStatusCode(), "ConnectS3", "descargarArchivo", null, ase.getMessage());

		} catch (AmazonClientException ace) {
			System.out.println("Caught an AmazonClientException, which means the client encountered "
                    + "a serious internal problem while trying to communicate with S3, "
                    + "such as not being able to access the network.");
			System.out.println("Error Message: " + ace.getMessage());
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "ConnectS3.descargarArchivo(). AmazonClientException Error Message: " + ace.getMessage(),ace);            			
			}
			// Client-side failures on download map to code 1001.
			throw new C2kServerException(1001, "ConnectS3", "descargarArchivo", null, ace.getMessage());

		} catch (Exception exc) {
			System.out.println("ConnectS3.descargarArchivo() Error Message: " + exc.getMessage());
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarTraza(ConnectS3.class, LoggerPrincipal.TipoLog.ERROR, "ConnectS3.descargarArchivo()  Error Message: " + exc.getMessage(),exc);            			
			}
			// Unlike the other handlers in this method, this one keeps the original exception as
			// the cause.
			throw new C2kServerException(1000, "ConnectS3", "descargarArchivo", exc, exc.getMessage());
		}

	}
}
