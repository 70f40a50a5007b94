/*
 * Wraps an AWS SDK S3 client for one fixed bucket. The constructor builds the client from the
 * default credentials profile and then pins its region. Listing, deleting, uploading and setting
 * the bucket policy all use bucketName, and delete and upload also use the shared keyName, so
 * setKeyName must be called first. subirTransferMan uploads through a separate TransferManager
 * that it creates and shuts down itself.
 */
package com.c2k.respaldos;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.policy.Action;
import com.amazonaws.auth.policy.Policy;
import com.amazonaws.auth.policy.Principal;
import com.amazonaws.auth.policy.Resource;
import com.amazonaws.auth.policy.Statement;
import com.amazonaws.auth.policy.actions.S3Actions;
import com.amazonaws.auth.policy.resources.S3ObjectResource;
import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;

import java.io.File;
import java.io.InputStream;

public class ServicioAmazonS3 {
	private AWSCredentials credentials;
	private AmazonS3 s3;
	/**
	 * Fixed at construction; there is no setter, so every operation targets this bucket.
	 */
	private String bucketName="c2ks3";
	/**
	 * Shared by eliminarObjeto and every upload method; null until setKeyName is called.
	 */
	private String keyName;
	
	
	/**
	 * The order is required because setRegion uses the s3 client that setCredentials creates.
	 */
	public ServicioAmazonS3(){
		setCredentials();
		setRegion();
	}
		
	
	/**
	 * Reads the default profile from the local credentials file. Any failure is rethrown as
	 * AmazonClientException with the cause attached, and the client is built only after the
	 * credentials load.
	 */
	public void setCredentials(){
		try {
			credentials = new ProfileCredentialsProvider().getCredentials();
		} catch (Exception e) {
			throw new AmazonClientException(
					"Cannot load the credentials from the credential profiles file. "
							+ "Please make sure that your credentials file is at the correct "
							+ "location (~/.aws/credentials), and is in valid format.",
					e);
		}
		s3 = new AmazonS3Client(credentials);
	}
	
	public void setRegion(){
		Region usWest2 = Region.getRegion(Regions.US_WEST_2);
		s3.setRegion(usWest2);
	}
	
	/**
	 * With delimiter "/", deeper keys are grouped as common prefixes and are not printed: prefix
	 * "a/" prints "a/x.zip" but not "a/b/y.zip". Each pass feeds the next marker back until the
	 * listing is no longer truncated.
	 */
	public void listarObjetos(String prefijo){		
		System.out.println("Listing objects");
		ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
			.withBucketName(bucketName)
			.withDelimiter("/")
			.withPrefix(prefijo);
		ObjectListing objectListing;
		
		do {
			objectListing = s3.listObjects(listObjectsRequest);
			for (S3ObjectSummary objectSummary : objectListing.getObjectSummaries()) {
				System.out.println(" - " + objectSummary.getKey() + "  " + "(size = " + objectSummary.getSize() + ")");
			}				
			listObjectsRequest.setMarker(objectListing.getNextMarker());
		} while (objectListing.isTruncated());
	}
	
	public void eliminarObjeto(){
		System.out.println("Deleting an object\n");
        s3.deleteObject(bucketName, keyName);
	}
	
	public void subirObjeto(String rutaArchivo){
        File archivo = new File(rutaArchivo);
        s3.putObject(new PutObjectRequest(bucketName, keyName, archivo));
	}
	
	/**
	 * Setting the length up front lets the SDK stream the upload with a known size instead of
	 * buffering the whole stream to measure it.
	 */
	public void subirObjeto(InputStream is, long contentLength){
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentLength(contentLength);
		System.out.println(bucketName);
		System.out.println(keyName+"  "+metadata);	
        s3.putObject(new PutObjectRequest(bucketName, keyName, is, metadata));
	}
	
	/**
	 * Replaces the bucket's policy with a single statement that lets any principal perform
	 * GetObject on every key ("*") in the bucket.
	 */
	public void permisos(){
		 Statement allowPublicReadStatement = 
				    new Statement(Statement.Effect.Allow)
				            .withPrincipals(Principal.AllUsers)
				            .withActions(S3Actions.GetObject)
				            .withResources(new S3ObjectResource(bucketName, "*"));
		Policy policy = new Policy()
			        .withStatements(allowPublicReadStatement);
		s3.setBucketPolicy(bucketName, policy.toJson());

	}


	public String getKeyName() {
		return keyName;
	}


	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	/**
	 * Uses a new TransferManager per call with its own profile credentials, not the s3 client. The
	 * upload starts asynchronously, status is printed once if it is still running, and
	 * waitForCompletion blocks. On failure the manager is shut down and an AmazonClientException
	 * is thrown.
	 */
	public void subirTransferMan(InputStream is, long contentLength){
		TransferManager tm = new TransferManager(new ProfileCredentialsProvider());
		System.out.println("Hello");
		 ObjectMetadata metadata = new ObjectMetadata();
		 metadata.setContentLength(contentLength);
		 // TransferManager processes all transfers asynchronously,
        // so this call will return immediately.
         Upload upload = tm.upload(
             bucketName, keyName, is,metadata);

     System.out.println("Hello2");
        if (!upload.isDone()) {
             System.out.println("Transfer: " + upload.getDescription());
           System.out.println("  - State: " + upload.getState());
           System.out.println("  - Progress: "
                               + upload.getProgress().getBytesTransferred());
       }
          try {
               // You can block and wait for the upload to finish
               upload.waitForCompletion();
           } catch (AmazonClientException | InterruptedException e) {
               System.out.println("Unable to upload file, upload was aborted.");
               e.printStackTrace();
               tm.shutdownNow();
               // Catching InterruptedException clears the thread's interrupt flag, so it is set
               // again for callers before rethrowing.
               if (e instanceof InterruptedException) {
                   Thread.currentThread().interrupt();
               }
               throw new AmazonClientException("Unable to upload file, upload was aborted.", e);
           }

           // Runs only after completion, so shutting the manager and its client down cannot cut
           // the transfer short.
           tm.shutdownNow();
     System.out.println("Upload complete.");
   }
}
