/*
 * Adds backup-schedule settings (daily, weekly, number of weeks, monthly, start date) to
 * DatosRespaldo and loads them, with the inherited request fields, from a pipe-separated
 * web-service reply. setDesdeSolicitud pairs each value with the attribute name at the same index
 * and sets the field by reflection, resolved through obtenerCampoDeSuperclase. Numeric fields are
 * parsed and pswEncy is routed through the overridden setter. main runs the loader on a 24-value
 * sample.
 */
package com.c2k.respaldos;

import a.ServicioCifrado;

import com.c2k.excepciones.C2kServerException;
import com.c2k.exceptiones.ExceptionPocoEsperada;

import java.lang.reflect.Field;

public class DatosRespaldoAutomatico extends DatosRespaldo {

    //Datos para la programación
    private Integer respaldosDiarios;
    private Integer respaldosSemanal = 0; // un respaldo manual (RESPALDAR I) no trae programación
    private Integer  numeroSemanas;
    private Integer respaldosMes = 0;
    private String fechaInicio;

    public DatosRespaldoAutomatico() {
        super();
    }
    
    public Integer getRespaldosDiarios() {
		return respaldosDiarios;
	}

	public void setRespaldosDiarios(Integer respaldosDiarios) {
		this.respaldosDiarios = respaldosDiarios;
	}

	public Integer getRespaldosSemanal() {
		return respaldosSemanal;
	}

	public void setRespaldosSemanal(Integer respaldosSemanal) {
		this.respaldosSemanal = respaldosSemanal;
	}

	public Integer getNumeroSemanas() {
		return numeroSemanas;
	}

	public void setNumeroSemanas(Integer numeroSemanas) {
		this.numeroSemanas = numeroSemanas;
	}

	
	public Integer getRespaldosMes() {
		return respaldosMes;
	}

	public void setRespaldosMes(Integer respaldosMes) {
		this.respaldosMes = respaldosMes;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	
	/**
	 * Processes the incoming value with flag false and splits the result on literal dots. With two
	 * or more parts, the second part is processed again with flag true, and later parts are
	 * ignored: "x.y.z" uses "y". With no dot, the branch yields "". Each call also replaces the
	 * inherited cifrado instance.
	 */
	@Override
    public void setPswEncy(String pswEncy) throws ExceptionPocoEsperada {
        cifrado = new ServicioCifrado();
        // The dot is escaped because split takes a regular expression, where a bare "." matches
        // every character.
        String s[] = cifrado.procesarCifrado(pswEncy, false).split("\\.");

        if(s.length> 1) {
        	pswEncy = cifrado.procesarCifrado(s[1], true);
        }else{
        	pswEncy = "";
		}
    }
    

	/**
	 * Same positional, reflective loading as in DatosRespaldoAmazon. Any exception, including too
	 * few values, a bad number or an unknown name, becomes code 61.
	 */
	@Override
	public void setDesdeSolicitud(String respuestaWS, String[] atributos) throws C2kServerException {
		System.out.println("[setDesdeSolicitud]");
		System.out.println("[Valores: " + respuestaWS+"]");
		
		try {
			int indiceList = 0;
			String[] valoresAux = respuestaWS.split("\\|");
			
			// Cada valor se asigna por reflexión al campo con el nombre indicado; un nombre vacío salta el valor
			for(String nombreCampo : atributos) {
				// Values are printed exactly as received here, with no masking.
				System.out.println("[Nombre campo: " + nombreCampo +"; valor: " + valoresAux[indiceList]+"]");
				if (nombreCampo.isEmpty()) {
					indiceList += 1;
					continue;
				}
				// Resolution starts at DatosRespaldoAutomatico and goes upward, so fields declared
				// only in subclasses, such as usuarioRespaldoNube, cannot be reached from this
				// method.
				DatosRespaldoAutomatico datosRes = new DatosRespaldoAutomatico();
				Field campo = obtenerCampoDeSuperclase(datosRes.getClass(), nombreCampo);	
				campo.setAccessible(true); 
					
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
					// pswEncy goes through its setter instead of reflection, so its ServicioCifrado handling
					// is applied.
					this.setPswEncy(valoresAux[indiceList]); indiceList += 1;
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
	
	/**
	 * The sample pairs 24 names with 24 values. Positions 21 to 23 meet empty names and are
	 * skipped. tamanioArchivo gets 482 as a Long, respaldosDiarios 7, respaldosSemanal 1,
	 * numeroSemanas 4 and respaldosMes 1, and the last value goes to setPswEncy.
	 */
	public static void main(String[] args) {
		String[] atributos =  new String[]{"usuario", "contrasenia","host", "mac", "nombreEquipo", "sistema", "nombreRespaldo", "empresa", "referencia", "ejercicio", "aliasbd0", "aliasbd1","tipoRespaldo", "tamanioArchivo", "fechaInicio", "respaldosDiarios", "respaldosSemanal", "numeroSemanas", "respaldosMes", "fechaRespaldo", "", "", "", "pswEncy"};
		String respuestaWS = "C2KUSR|SafmJydP|EQUIPOPRUEBA|00-00-5E-00-53-01|usuario.prueba@correo.example;MTk1fDE4MnwxODF8MTE5;MTcyfDE0OHwxNTk=|A2|PruebaTarea24@2UOLB|Grupo Pruebas Timbrado|Ref Grupo Pruebas Timbrado|0| |C2K_EMPRESAS_15|A|482|24/05/2024 00:00:00|7|1|4|1|24/05/2024 13:24:00||477|0|MTY3fDE0OHwxNTh8ODZ8MTcwfDE0OA==";
		String[] valoresAux = respuestaWS.split("\\|");
		DatosRespaldoAutomatico paramsRespaldoAutom = new DatosRespaldoAutomatico();
		try {
			paramsRespaldoAutom.setDesdeSolicitud(respuestaWS, atributos);
		} catch (C2kServerException e) {
			e.printStackTrace();
		}
	}
}
