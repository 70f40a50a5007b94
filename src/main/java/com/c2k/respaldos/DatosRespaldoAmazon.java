/*
 * Holds cloud-backup account data (user, password, zip name, numeric contract) on top of the
 * automatic-backup schedule, and fills it from two text formats. asignarDatosContratoS3 reads a
 * semicolon-separated triple and derives the contract number by passing the third part through
 * ServicioCifrado before parsing it. setDesdeSolicitud reads a pipe-separated web-service reply
 * and writes each value by reflection into the field named at the same position in the attribute
 * list, using obtenerCampoDeSuperclase to search up the class hierarchy. The first reports bad
 * input by returning an error text, the second by throwing C2kServerException with code 61.
 */
package com.c2k.respaldos;

import a.ServicioCifrado;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.exceptiones.ExceptionPocoEsperada;

import java.lang.reflect.Field;

public class DatosRespaldoAmazon extends DatosRespaldoAutomatico{
	private String usuarioRespaldoNube;
	private String contrasenaRespaldoNube;
	private String  nombreZipRespaldo;
	/**
	 * Null until asignarDatosContratoS3 parses a contract or the setter assigns one.
	 */
	private Integer numeroContrato;
	
	public DatosRespaldoAmazon(){};
	
	/**
	 * The date goes through the inherited setter, and numeroContrato stays null with this
	 * constructor.
	 */
	public DatosRespaldoAmazon(String usuarioRespaldoNube, String contrasenaRespaldoNube, String fechaRespaldo, String   nombreZipRespaldo){
		this.usuarioRespaldoNube = usuarioRespaldoNube;
		this.contrasenaRespaldoNube = contrasenaRespaldoNube;
		this.setFechaRespaldo(fechaRespaldo);
		this.nombreZipRespaldo = nombreZipRespaldo;
	}
	
	
	
	/**
	 * Returns "" on success, otherwise an error text. For example, "u;p;c" splits into three parts
	 * and continues, while "u;p" or "u;p;" (split drops the trailing empty part) gives two parts
	 * and is rejected.
	 */
	public String asignarDatosContratoS3(String datos){
		String error="";
		String[] s = datos.split(";");
		if(s.length!=3){
			if(Constantes.BITACORA_CRITICA) LoggerPrincipal.registrarInfo(com.c2k.respaldos.DatosRespaldoAmazon.class, LoggerPrincipal.TipoLog.ERROR, "La cadena enviada es incorrecta");
			return "La cadena enviada es incorrecta";
		}
		// These three assignments happen before the contract is parsed, so they keep the new
		// values even when the method then returns the error text.
		this.usuarioRespaldoNube = s[0];
		this.contrasenaRespaldoNube = s[1];
		this.setContrato(s[2]);
		ServicioCifrado aesc = new ServicioCifrado();
		try {			
			// The contract text passes through ServicioCifrado before parsing; a non-numeric result or an
			// ExceptionPocoEsperada both come back as the same error text.
			numeroContrato = Integer.valueOf(aesc.procesarCifrado(s[2], false));
			
			if(Constantes.TRAZA) LoggerPrincipal.registrarInfo(com.c2k.respaldos.DatosRespaldoAmazon.class, LoggerPrincipal.TipoLog.INFO, "numeroContrato --> "+numeroContrato);
		} catch (NumberFormatException e) {
			return "La cadena enviada es incorrecta";
		} catch (ExceptionPocoEsperada e) {
			return "La cadena enviada es incorrecta";
		}
		// Nothing assigns error after its declaration, so reaching this line means success and
		// returns "".
		return error;
	}
	
	/**
	 * Names and values are paired by position. Because split drops trailing empty strings, "a|b||"
	 * yields only two values, and a longer atributos array runs past the end. That, a number that
	 * fails to parse, or an unknown field name all end as code 61.
	 */
	@Override
	public void setDesdeSolicitud(String respuestaWS, String[] atributos) throws C2kServerException {
		System.out.println("[setDesdeSolicitud]");
		System.out.println("[Valores recibidos]");

		try {
			int indiceList = 0;
			String[] valoresAux = respuestaWS.split("\\|");
			
			// Cada valor se asigna por reflexión al campo con el nombre indicado; un nombre vacío salta el valor
			for (String nombreCampo : atributos) {		
				// Only whether each value is empty is printed, and the content is masked as "***".
				System.out.println("[Nombre campo: " + nombreCampo +"; valor: " + (valoresAux[indiceList].isEmpty() ? "vacío" : "***")+"]");
				if (nombreCampo.isEmpty()) {
					indiceList += 1;
					continue;
				}
				// The lookup starts from DatosRespaldoAmazon's own class and walks up, so both
				// these fields and the inherited schedule and request fields can be resolved.
				DatosRespaldoAmazon datosRes = new DatosRespaldoAmazon();
				Field campo = obtenerCampoDeSuperclase(datosRes.getClass(), nombreCampo);		
				campo.setAccessible(true); 
					
				// An empty numeric value leaves the field as it was, while the final branch writes
				// text values even when they are empty.
				if (nombreCampo.equals("tamanioArchivo")) {
					if (!valoresAux[indiceList].isEmpty()) {
						Long valorFloat = Long.parseLong(valoresAux[indiceList]);
						campo.set(this, valorFloat);
					}
					indiceList += 1;
				}else if (nombreCampo.equals("respaldosDiarios") || nombreCampo.equals("respaldosSemanal") || nombreCampo.equals("numeroSemanas") || nombreCampo.equals("respaldosMes")) {
					if (!valoresAux[indiceList].isEmpty()) {
						int valorInt = Integer.parseInt(valoresAux[indiceList]);
						campo.set(this, valorInt);
					}
					indiceList += 1;
				} else if(nombreCampo.equals("pswEncy")) {
					// This calls the setPswEncy override from DatosRespaldoAutomatico, so the
					// value is processed there instead of being written raw.
					this.setPswEncy(valoresAux[indiceList]);
					indiceList += 1;
				} else {
					campo.set(this, valoresAux[indiceList]);
					indiceList += 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new C2kServerException(61, "DatosRespaldo", "setDesdeSolicitud", e, "Faltan parametros por enviar, verifique");
		}
		
	}
	
	/**
	 * Tries the class itself, then each superclass in turn, and returns the first declared field
	 * with that name, private ones included. For example, "respaldosDiarios" is missed on
	 * DatosRespaldoAmazon and found on DatosRespaldoAutomatico. It throws once the walk passes
	 * Object.
	 */
	public static Field obtenerCampoDeSuperclase(Class<?> clase, String nombreCampo) throws NoSuchFieldException {
        while (clase != null) {
            try {
                return clase.getDeclaredField(nombreCampo);
            } catch (NoSuchFieldException e) {
                clase = clase.getSuperclass();
            }
        }
        throw new NoSuchFieldException("El campo " + nombreCampo + " no se encontró en la jerarquía de clases.");
    }
	
	public String getUsuarioRespaldoNube() {
		return usuarioRespaldoNube;
	}
	public void setUsuarioRespaldoNube(String usuarioRespaldoNube) {
		this.usuarioRespaldoNube = usuarioRespaldoNube;
	}
	public String getContrasenaRespaldoNube() {
		return contrasenaRespaldoNube;
	}
	public void setContrasenaRespaldoNube(String contrasenaRespaldoNube) {
		this.contrasenaRespaldoNube = contrasenaRespaldoNube;
	}
	public String getNombreZipRespaldo() {
		return nombreZipRespaldo;
	}
	public void setNombreZipRespaldo(String nombreZipRespaldo) {
		this.nombreZipRespaldo = nombreZipRespaldo;
	}
	public Integer getNumeroContrato() {
		return numeroContrato;
	}
	public void setNumeroContrato(Integer numeroContrato) {
		this.numeroContrato = numeroContrato;
	}
	
	
	
}
