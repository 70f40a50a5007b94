/*
 * Decides which automatic backups to keep and which to delete under day, week and month retention
 * rules, and also zips a repository folder and checks backup names.
 * generarListaDeDiasEnRespaldosS3 decodes each backup's numeric index into day, weekday, week and
 * keep flags. procesarListaBorradoV2 then marks the kept entries on those same objects and returns
 * the rest for deletion. procesarListaBorrado applies a related policy to plain day numbers, and
 * looks for a nearby substitute backup when a wanted day has none. crearListaRespEliCalend works
 * out the folders that one day's run deletes, and traerArchivosAnteriores replays it over every
 * past day. The day arithmetic treats every year as 365 days, and no state is kept between calls.
 */
package com.c2k.respaldos.procesos;

import com.c2k.archivos.ArchivoProperties;
import com.c2k.archivos.FuncionesZip;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.respaldos.ArchivoRespaldo;
import com.c2k.servidor.solicitudes.SolicitudRespaldos2k;
import com.c2k.xml.respaldos.Archivo;
import com.c2k.xml.respaldos.Carpeta;
import com.c2k.xml.respaldos.Respaldos2000;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Has no fields, so every method works only on its arguments. procesarListaBorradoV2 expects
 * ArchivoRespaldo objects already filled by generarListaDeDiasEnRespaldosS3, because it matches on
 * their day, week and weekday values.
 */
public class UtilidadesRespaldos {
		
	
	/**
	 * Returns one ArchivoRespaldo per input Archivo, in the same order. Characters 6 to 9 of each
	 * getFechaHora() are parsed as the year, so a shorter or non-numeric date string throws
	 * instead of being skipped.
	 */
	public static List<ArchivoRespaldo> generarListaDeDiasEnRespaldosS3 (List<Archivo> listaRespaldosAutomaticosS3, int esteAnio) {
		
		List<ArchivoRespaldo> listaArchivosRespaldos = new ArrayList<ArchivoRespaldo>();
		
		for (Archivo archivo : listaRespaldosAutomaticosS3) {
			ArchivoRespaldo archivoRespaldo = new ArchivoRespaldo();
			String indice = String.valueOf(archivo.getIndice());
			// 1 + día del año (3) + día de la semana (1) + semana del año (2) + último del mes (1)
			int diaDeRespaldoDelArchivo = 0;
			
			archivoRespaldo.setArchivo(archivo);
			
			/* Índice con más de 3 dígitos:
			 * solo se interpreta si comienza con 1 y tiene 8 dígitos.
			 */
			if (indice.length() > 3) {
				// Example: index 10453121 gives day 45, weekday 3, week 12 and keep-last-of-month
				// flag 1. Any other index longer than three digits leaves the day at 0 and the
				// weekday and week unset.
				if (indice.startsWith("1") && indice.length() == 8) {
					diaDeRespaldoDelArchivo = Integer.valueOf(indice.substring(1, 4));
					int diaDeLaSemana = Integer.valueOf(indice.substring(4, 5));
					int semanaDelAnio = Integer.valueOf(indice.substring(5, 7));
					Boolean conservarUltimoDelMes = indice.substring(7, 8).equals("1");
					if (conservarUltimoDelMes) {
						// conservarRespaldo is set only when the flag is 1; otherwise it stays
						// unset, which procesarListaBorradoV2 treats as deletable unless another
						// rule keeps it.
						archivoRespaldo.setConservarRespaldo(true);
					}
					archivoRespaldo.setDiaSemana(diaDeLaSemana);
					archivoRespaldo.setSemanaDelAnio(semanaDelAnio);
					archivoRespaldo.setConservarUltimodeMes(conservarUltimoDelMes);
				}
			/* Índice de hasta 3 dígitos: es el día del año y el respaldo se conserva. */
			} else {
				// Example: index 45 means day 45 of the year, and such backups are always marked
				// to keep.
				diaDeRespaldoDelArchivo = Integer.valueOf(indice);
				archivoRespaldo.setConservarRespaldo(true);
			}
			
			archivoRespaldo.setDiaDelAnio(diaDeRespaldoDelArchivo);
			// Si el respaldo es de un año anterior, el día y la semana se guardan como valores negativos
			if (Integer.parseInt(archivo.getFechaHora().substring(6, 10)) < esteAnio) {
				System.out.println(Integer.parseInt(archivo.getFechaHora().substring(6, 10)));
				// The shift puts last year's days just below zero, so they line up with "today
				// minus n" in the keep lists. With today as day 3 and five days kept, the list
				// runs 3 down to -2, and last year's day 364 becomes -(365-364) = -1. Week 51 of
				// last year likewise becomes -1.
				archivoRespaldo.setDiaDelAnioMasDeUnAnio((365-diaDeRespaldoDelArchivo)*-1);
				System.out.println("Add Date -> " + ((365-diaDeRespaldoDelArchivo)*-1));
				archivoRespaldo.setSemanaDelAnio((52-archivoRespaldo.getSemanaDelAnio())*-1);
			} else {
				//evaluando un archivo de este año
				archivoRespaldo.setDiaDelAnioMasDeUnAnio((diaDeRespaldoDelArchivo)*1);
				System.out.println("Add Date -> " + ((diaDeRespaldoDelArchivo)));
			}
			
			listaArchivosRespaldos.add(archivoRespaldo);
		}
		
		return listaArchivosRespaldos;
	}
	
	
	/**
	 * Builds a list of day numbers to keep from recent-day, weekly and monthly offsets counted
	 * back from diaHoyDelAnio, then swaps in substitutes for missing days. It returns every day in
	 * listaDiasRespaldosAutomaticos that does not end up in that list. All inputs and outputs are
	 * plain day-of-year numbers.
	 */
	public static List<Integer> procesarListaBorrado(List<Integer> listaDiasRespaldosAutomaticos, int conservarUltimosxDias, int diasxSemana, int porCuantasSemanas, int xCuantosMeses, int diaInicio, int diaHoyDelAnio, int anioInicio, int esteAnio) {
		List<Integer> listaDiasBorrar = new ArrayList<Integer>();
		List<Integer> listaDiasConservar = new ArrayList<>();
		List<Integer> temp = new ArrayList<Integer>();
		int pivoteSemana1 = 0;
		int pivoteSemana2 = 0;
		int pivoteMes1 = 0;
		int pivoteMes2 = 0;
		int aumentoSemana = 0;
		int aumentoMes = 0;
		int multiplo = 0;
		boolean existenRespaldosDesdeAnioPasado = false;
		int diasTranscurridosDesdePrimerRespaldo = diaHoyDelAnio - diaInicio;
		int DIAS_EN_UN_ANIO = 365;
		
		// Example: a first backup on day 300 of last year and today as day 20 give 20 + (365 -
		// 300) = 85 elapsed days. In this case the weekly and monthly offsets are added without
		// the diaInicio check, so they may be zero or negative.
		if (anioInicio<esteAnio) {
			existenRespaldosDesdeAnioPasado = true;
			diasTranscurridosDesdePrimerRespaldo = diaHoyDelAnio + (DIAS_EN_UN_ANIO-diaInicio);
		}
		
		if (Constantes.BITACORA_RESPALDOS) {		
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, 
					"[Hoy es el día número: " + diaHoyDelAnio + "]");
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, 
					"[Día inicio de respaldos " + diaInicio + "]");
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, 
					"[Du00edas transcurridos desde el primer respaldo " + diasTranscurridosDesdePrimerRespaldo + "]");
		}
		/* Se crea lista de días a conservar por default*/		
		for (int i = 0; i < conservarUltimosxDias; i++) {
			if (Constantes.BITACORA_RESPALDOS)
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Conservar día->" + (diaHoyDelAnio - i));
			// Keeps today and the previous conservarUltimosxDias - 1 days; a value of zero or less
			// keeps none.
			listaDiasConservar.add((diaHoyDelAnio - i));
		}
		// si hay X cantidad de días por semana
		/**Creación de la lista de semanas a conservar*/
		if (diasxSemana != 0) {
			// One weekly copy: the anchor is 10 days back and repeats every 7 days. aumentoSemana
			// 3 is the half-width of the substitute search window used further down.
			if (diasxSemana == 1) {
				pivoteSemana1 = 10;
				aumentoSemana = 3;
				if (existenRespaldosDesdeAnioPasado) {
					listaDiasConservar.add((diaHoyDelAnio - pivoteSemana1));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (s1) del año pasado ->" + (diaHoyDelAnio - pivoteSemana1));
				} else {
					// In the first year of backups, only days on or after diaInicio are wanted,
					// since no earlier backup can exist.
					if ((diaHoyDelAnio - pivoteSemana1)>=diaInicio) {
						listaDiasConservar.add((diaHoyDelAnio - pivoteSemana1));
						if (Constantes.BITACORA_RESPALDOS)
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (s1) de este año ->" + (diaHoyDelAnio - pivoteSemana1));
					}
				}
			} else if (diasxSemana == 2) {
				// primera semana
				pivoteSemana1 = 9;
				// segunda semana
				pivoteSemana2 = 12;
				
				if (existenRespaldosDesdeAnioPasado) {					
					listaDiasConservar.add((diaHoyDelAnio - pivoteSemana1));
					if (Constantes.BITACORA_RESPALDOS) {
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (s1) del año pasado ->" + (diaHoyDelAnio - pivoteSemana1));
					}
					
					listaDiasConservar.add((diaHoyDelAnio - pivoteSemana2));
					if (Constantes.BITACORA_RESPALDOS) {
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (s1) del año pasado ->" + (diaHoyDelAnio - pivoteSemana2));
					}
				} else {
					if ((diaHoyDelAnio - pivoteSemana1)>=diaInicio) {
						listaDiasConservar.add((diaHoyDelAnio - pivoteSemana1));
						if (Constantes.BITACORA_RESPALDOS) {
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (s1) de este año ->" + (diaHoyDelAnio - pivoteSemana1));
						}
					}
					
					if ((diaHoyDelAnio - pivoteSemana2)>=diaInicio) {
						listaDiasConservar.add((diaHoyDelAnio - pivoteSemana2));
						if (Constantes.BITACORA_RESPALDOS) {
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (s1) de este año ->" + (diaHoyDelAnio - pivoteSemana2));
						}
					}
				}
				aumentoSemana = 2;				
			}
		}
		if (Constantes.BITACORA_RESPALDOS)
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Por cuantas semanas->" + porCuantasSemanas);
		
		/* si por cuantas semanas fue mayor a 0 */
		for (int i = 1; i < porCuantasSemanas; i++) {	
			if (Constantes.BITACORA_RESPALDOS)
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "semana: " + i);
			// The loop starts at 1 because offset 0 was handled above, so porCuantasSemanas counts
			// the anchor week too. Example: today 100, anchor 10, porCuantasSemanas 3 keeps days
			// 90, 83 and 76.
			if (pivoteSemana1 != 0) {
				multiplo = pivoteSemana1 + 7*i;
				if (existenRespaldosDesdeAnioPasado) {
					listaDiasConservar.add((diaHoyDelAnio - multiplo));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Se debe conservar día (s" + i+ ") del año pasado ->" + (diaHoyDelAnio - multiplo));
				} else if ((diaHoyDelAnio - multiplo)>=diaInicio) {
					listaDiasConservar.add((diaHoyDelAnio - multiplo));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Se debe conservar día (s" + i+ ") de este año ->" + (diaHoyDelAnio - multiplo));
				}
			}
			if (pivoteSemana2 != 0) {
				multiplo = pivoteSemana2 + 7*i;
				if (existenRespaldosDesdeAnioPasado) {
					listaDiasConservar.add((diaHoyDelAnio - multiplo));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Se debe conservar día (s" + i+ ") del año pasado ->" + (diaHoyDelAnio - multiplo));					
				} else if ((diaHoyDelAnio - multiplo)>=diaInicio) {
					listaDiasConservar.add((diaHoyDelAnio - multiplo));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Se debe conservar día (s" + i+ ") de este año ->" + (diaHoyDelAnio - multiplo));	
				}
			}
		}
		if (Constantes.BITACORA_RESPALDOS)
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "..temp-> " + temp);
		
		int mes = diaHoyDelAnio - 33;
		// Monthly rules apply only after more than 33 elapsed days; before that, no monthly days
		// join the keep list.
		if (diasTranscurridosDesdePrimerRespaldo>33) {
			/* si cantidad de meses a respaldar fue 0 */		
			if (xCuantosMeses == 0) {		
				if (Constantes.BITACORA_RESPALDOS)
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "No conservo nada mayor a un mes de antiguedad");
				for (Integer diaRespaldo : listaDiasRespaldosAutomaticos) {
					if ((diaHoyDelAnio - diaRespaldo)>33) {
						if (Constantes.BITACORA_RESPALDOS)
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Borrar día mayor a 33: " + diaRespaldo);
						listaDiasBorrar.add(diaRespaldo);
					}
				}				
				System.out.println(listaDiasBorrar);
				if (Constantes.BITACORA_RESPALDOS)
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "listaDiasBorrar: " + listaDiasBorrar);
			} else if (xCuantosMeses == 1) {
				// One monthly copy is anchored 45 days back and searched for within plus or minus
				// 14 days.
				pivoteMes1 = 45;
				aumentoMes = 14;
				if (existenRespaldosDesdeAnioPasado) {
					listaDiasConservar.add((diaHoyDelAnio - pivoteMes1));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m1) del año pasado ->" + (diaHoyDelAnio - pivoteMes1));
				} else if ((diaHoyDelAnio - pivoteMes1)>=diaInicio) {
					listaDiasConservar.add((diaHoyDelAnio - pivoteMes1));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m1) de este año ->" + (diaHoyDelAnio - pivoteMes1));
				}
			} else if (xCuantosMeses == 2) {
				// Two monthly copies are anchored 40 and 50 days back, with a substitute window of
				// 9 days.
				pivoteMes1 = 40;
				pivoteMes2 = 50;
				aumentoMes = 9;
				if (existenRespaldosDesdeAnioPasado) {
					listaDiasConservar.add((diaHoyDelAnio - pivoteMes1));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m1) del año pasado ->" + (diaHoyDelAnio - pivoteMes1));
					listaDiasConservar.add((diaHoyDelAnio - pivoteMes2));
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m1) del año pasado ->" + (diaHoyDelAnio - pivoteMes2));
				} else {
					if ((diaHoyDelAnio - pivoteMes1)>=diaInicio) {
						listaDiasConservar.add((diaHoyDelAnio - pivoteMes1));
						if (Constantes.BITACORA_RESPALDOS)
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m1) de este año ->" + (diaHoyDelAnio - pivoteMes1));
					}
					if ((diaHoyDelAnio - pivoteMes2)>=diaInicio) {
						listaDiasConservar.add((diaHoyDelAnio - pivoteMes2));
						if (Constantes.BITACORA_RESPALDOS)
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m1) de este año ->" + (diaHoyDelAnio - pivoteMes2));
					}
				}
			}
			
			// Example: 180 elapsed days give 7, so k runs from 1 to 6. With today 200, diaInicio
			// 20 and anchor 45, the kept days are 125, 95, 65 and 35 (plus 155 from above). Day 5
			// and day -25 fall before diaInicio and are skipped.
			int meses = (diasTranscurridosDesdePrimerRespaldo/30) + 1;
			if (Constantes.BITACORA_RESPALDOS)
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Meses transcurridos ->" + meses);
			for (int k = 1; k < meses; k++) {		
				if (Constantes.BITACORA_RESPALDOS)
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "calcula mes ->" + k);
				if (pivoteMes1 != 0) {
					multiplo = pivoteMes1 + 30*k;
					if (existenRespaldosDesdeAnioPasado) {
						listaDiasConservar.add((diaHoyDelAnio - multiplo));
						if (Constantes.BITACORA_RESPALDOS)
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m" + k+ ") del año pasado ->" + (diaHoyDelAnio - multiplo));	
					} else if ((diaHoyDelAnio - multiplo)>=diaInicio){
						listaDiasConservar.add((diaHoyDelAnio - multiplo));
						if (Constantes.BITACORA_RESPALDOS)
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m" + k+ ") de este año ->" + (diaHoyDelAnio - multiplo));			
					}
				}
				if (pivoteMes2 != 0) {
					// The second monthly anchor steps by 20 days per k, not 30. With anchor 50 it
					// gives today-70, today-90 and so on.
					multiplo = pivoteMes2 + 20*k;
					if (existenRespaldosDesdeAnioPasado) {
						listaDiasConservar.add((diaHoyDelAnio - multiplo));
						if (Constantes.BITACORA_RESPALDOS)
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m" + k+ ") del año pasado ->" + (diaHoyDelAnio - multiplo));
					} else if ((diaHoyDelAnio - multiplo)>=diaInicio) {
						listaDiasConservar.add((diaHoyDelAnio - multiplo));
						if (Constantes.BITACORA_RESPALDOS)
							LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día (m" + k+ ") de este año ->" + (diaHoyDelAnio - multiplo));
					}
				}
			}
		}
		
		if (Constantes.BITACORA_RESPALDOS)
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "listaDiasConservar\t\t \t   ->" + listaDiasConservar);
		
		if (Constantes.BITACORA_RESPALDOS)
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "listaComletRespaldosAutomaticos->" + listaDiasRespaldosAutomaticos);
		
		/*Buscar días sustitutos en caso de no existir respaldo*/
		List<Integer> nuevalistaDiasConservar = new ArrayList<Integer>();
		List<Integer> diasIgnorar = new ArrayList<Integer>(); 
		
		// The loop below reads listaDiasConservar unchanged. Substitutes are appended to this
		// copy, and the missing days they replace are removed only after the loop, through
		// diasIgnorar.
		nuevalistaDiasConservar.addAll(listaDiasConservar);
		
		for (int diaConservar : listaDiasConservar) {
			// si la lista que contiene los días a respaldar no tiene el día que deseo conservar
			if (!listaDiasRespaldosAutomaticos.contains(diaConservar)) {
				if (Constantes.BITACORA_RESPALDOS)
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "+++no hay respaldo del día: " + diaConservar +"+++");
				
				// diaRaiz is the age in days of the wanted day, counted back from today.
				int diaRaiz = diaHoyDelAnio - diaConservar;										
				
				// Recent days have no substitute: a wanted day younger than 7 days with no backup
				// is dropped from the keep list.
				if (diaRaiz<7) {
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Omito búsqueda, no tiene respaldo sustituto");
					diasIgnorar.add(diaConservar);
					continue;
				}				
				
				else if (diaRaiz>7 && diaRaiz<=40 && aumentoSemana != 0) {					
					if (Constantes.BITACORA_RESPALDOS) 
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "procedo a buscar un día cercano en la semana para conservarlo");
					
					// Despite the names, limSup = wanted day - aumentoSemana and limInf = wanted
					// day + aumentoSemana. Example: day 90 with window 3 scans 87 to 93 in
					// ascending order, so the earliest existing backup wins.
					int limSup = diaHoyDelAnio - (diaRaiz + aumentoSemana);
					int limInf = diaHoyDelAnio - (diaRaiz - aumentoSemana);
					
					if (Constantes.BITACORA_RESPALDOS)					
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Busca en el rango de días:  [" + "limInf:" + limInf + " - limSup:" + limSup + "]");
					
					List<Integer> listaBusquedaDiaSustituto = new ArrayList<Integer>();
					
					while(limSup <= limInf) {
						listaBusquedaDiaSustituto.add(limSup);
						limSup++;
					}
					
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Busca entre: -> " + listaBusquedaDiaSustituto);
					
					boolean encontreSustituto = false;
						
					for (Integer diaSustituto : listaBusquedaDiaSustituto) {
						if (listaDiasRespaldosAutomaticos.contains(diaSustituto)) {
							nuevalistaDiasConservar.add(diaSustituto);
							if (Constantes.BITACORA_RESPALDOS) 
								LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día->" + diaSustituto);
							encontreSustituto = true;
							break;
						}
					}
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "encontré sustituto semanal: " + encontreSustituto);
					// Only a found substitute removes the missing day. Otherwise the day stays in
					// the keep list, where, having no backup, it has no effect on deletions.
					if (encontreSustituto) {						
						diasIgnorar.add(diaConservar);
						continue;
					}
					//Mitad del mes para mes del respaldo evaluado distinto al mes hoy
				} else if(diaRaiz>40 && aumentoMes != 0) {					
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "procedo a buscar un día cercano en el mes para conservarlo");
					
					// Example: wanted day 155 with aumentoMes 14 gives limSup 140 and limInf 169.
					// The lower half then runs 140 to 155 and the upper half 155 to 169.
					int limSup = diaHoyDelAnio - (diaRaiz + aumentoMes) - 1;
					int limInf = diaHoyDelAnio - (diaRaiz - aumentoMes);
										
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Busca en el rango de días:  [" + limInf + "-" + limSup + "]");			
					
					int diaRaizTemp = diaHoyDelAnio - diaRaiz;
					
					List<Integer> listaBusquedaDiaSustitutoMitadArriba = new ArrayList<Integer>();
					List<Integer> listaBusquedaDiaSustitutoMitadAbajo = new ArrayList<Integer>();
					
					/**Parte del rango que va desde el límite superior hasta el día raíz*/
					while(limSup <= diaRaizTemp) {
						listaBusquedaDiaSustitutoMitadAbajo.add(limSup);
						limSup++;
					}
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Busca entre: -> " + listaBusquedaDiaSustitutoMitadAbajo);
					
					/**Parte del rango que va desde el día raíz hasta el límite inferior*/
					while(diaRaizTemp <= limInf) {
						listaBusquedaDiaSustitutoMitadArriba.add(diaRaizTemp);
						diaRaizTemp++;
					}
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Busca entre: -> " + listaBusquedaDiaSustitutoMitadArriba);
					
					boolean encontre = false;
					
					// The upper half is scanned first, upward from the wanted day. The lower half
					// is scanned afterwards, downward from the wanted day. So the nearest backup
					// on or after the wanted day wins, then the nearest one before it.
					for (Integer diaSustituto : listaBusquedaDiaSustitutoMitadArriba) {
						if (listaDiasRespaldosAutomaticos.contains(diaSustituto)) {
							nuevalistaDiasConservar.add(diaSustituto);
							if (Constantes.BITACORA_RESPALDOS)
								LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día->" + diaSustituto);							
							System.out.println("->" + (diaHoyDelAnio-diaRaiz));
							encontre = true;
							break;
						}							
					}
					
					if (!encontre) {
						for (int i = listaBusquedaDiaSustitutoMitadAbajo.size()-1; i>=0; i--) {
							if (listaDiasRespaldosAutomaticos.contains(listaBusquedaDiaSustitutoMitadAbajo.get(i))) {
								nuevalistaDiasConservar.add(listaBusquedaDiaSustitutoMitadAbajo.get(i));
								if (Constantes.BITACORA_RESPALDOS)
									LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "conservar día->" + listaBusquedaDiaSustitutoMitadAbajo.get(i));
								if (Constantes.BITACORA_RESPALDOS)
									LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "->" + (diaHoyDelAnio-diaRaiz));
								encontre = true;
								break;
							}
						}
					}
					
					if (Constantes.BITACORA_RESPALDOS)
						LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "encontré sustituto mensual: " + encontre);
					if (encontre) {						
						diasIgnorar.add(diaConservar);
					}
				}
			}		
		}		
		
		if (Constantes.BITACORA_RESPALDOS)
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "listaDiasConservar->" + nuevalistaDiasConservar);
		//eliminar días innecesarios
		nuevalistaDiasConservar.removeAll(diasIgnorar);
		
		if (Constantes.BITACORA_RESPALDOS) {
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "dias ignorar->" + diasIgnorar);						
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "* listaRespaldosAutomaticos en S3 * ->" + listaDiasRespaldosAutomaticos);
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "listaDiasConservar->" + nuevalistaDiasConservar);
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "listaDiasBorrar->" + listaDiasBorrar);
		}

		// Any backup day that is neither an original wanted day nor a chosen substitute is marked
		// for deletion.
		for (Integer diaAutomatico : listaDiasRespaldosAutomaticos) {
			if (!nuevalistaDiasConservar.contains(diaAutomatico)) {
				listaDiasBorrar.add(diaAutomatico);
				if (Constantes.BITACORA_RESPALDOS)
					LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Borrar día -> " + diaAutomatico);
			}
		}
		if (Constantes.BITACORA_RESPALDOS)
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "listaDiasBorrar->" + listaDiasBorrar);
		return listaDiasBorrar;
	}
	
	/**
	 * Marca los respaldos a conservar (últimos días, semanas y último del mes)
	 * y devuelve los que se pueden eliminar.
	 */
	public static List<ArchivoRespaldo> procesarListaBorradoV2(List<ArchivoRespaldo> listaDiasRespaldosAutomaticos, int conservarUltimosxDias, int diaDeLaSemana, int porCuantasSemanas, int xCuantosMeses, int diaInicio, int diaHoyDelAnio, int anioInicio, int esteAnio) {
		// Flags kept entries by setting conservarRespaldo on the passed objects themselves, so the
		// caller's list also shows the result. Day and week values are compared as
		// generarListaDeDiasEnRespaldosS3 stored them, with negative values for last year.
		List<Integer> listaDiasConservar = new ArrayList<Integer>();
		boolean EXISTEN_RESPALDOS_DESDE_ANIO_PASADO = false;
		int DIAS_TRANSCURRIDOS_DESDE_PRIMER_RESPALDO = diaHoyDelAnio - diaInicio;
		int DIAS_EN_UN_ANIO = 365;
		Boolean EXISTEN_RESPALDOS_DESDE_ANIO_ANTEPASADO = false;
		int ANIO_PASADO = esteAnio - 1;
		
		
		// The elapsed-day count is only logged here. When backups began two or more years ago,
		// last year counts as a full 365 days.
		if (anioInicio<esteAnio) {
			EXISTEN_RESPALDOS_DESDE_ANIO_PASADO = true;
			int DIAS_DEL_ANIO_PASADO_DESDE_PRIMER_RESPALDO = DIAS_EN_UN_ANIO-diaInicio;
			
			if ((esteAnio - anioInicio) > 1) {
				EXISTEN_RESPALDOS_DESDE_ANIO_ANTEPASADO = true;
				DIAS_DEL_ANIO_PASADO_DESDE_PRIMER_RESPALDO = DIAS_EN_UN_ANIO;
			}
			
			DIAS_TRANSCURRIDOS_DESDE_PRIMER_RESPALDO = diaHoyDelAnio + (DIAS_DEL_ANIO_PASADO_DESDE_PRIMER_RESPALDO);
		}
		
		if (Constantes.BITACORA_RESPALDOS) {		
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, 
					"[Hoy es el día número: " + diaHoyDelAnio + "]");
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, 
					"[Día inicio de respaldos " + diaInicio + "]");
			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, 
					"[Du00edas transcurridos desde el primer respaldo " + DIAS_TRANSCURRIDOS_DESDE_PRIMER_RESPALDO + "]");
		}

				
		// The bound is inclusive, so n+1 days are kept: today down to today-n. Values below 1
		// match last year's backups through their negative day encoding.
		for (int i = 0; i <= conservarUltimosxDias; i++) {
			if (Constantes.BITACORA_RESPALDOS)
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Conservar día->" + (diaHoyDelAnio - i));
			listaDiasConservar.add((diaHoyDelAnio - i));
		}

				
		/**Creación de la lista de semanas a conservar*/
		LocalDate today = LocalDate.now();
        // The week number follows the JVM default locale's first-day-of-week and minimal-days
        // rules, so the same date can give different weeks on hosts with different locales.
        int semanaDelAnio = today.get(WeekFields.of(Locale.getDefault()).weekOfYear());        
        List<Integer> listaSemanasRespaldar = new ArrayList<Integer>();
        
        // define la lista de semanas a respaldar
        if (porCuantasSemanas >0) {
        	// Keeps the porCuantasSemanas weeks before the current one, and the current week is
        	// not included. Early in the year the values drop to zero or below and match last
        	// year's negative weeks: in week 2 with 4 weeks, the list is 1, 0, -1, -2.
        	for (int i = 1; i <= porCuantasSemanas; i++) {
	        	listaSemanasRespaldar.add((semanaDelAnio - i));
	        	LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Conservar semana->" + (semanaDelAnio - i));
	        }
        }
	        
        // define si conserva o no
        for (ArchivoRespaldo archivoRespaldo : listaDiasRespaldosAutomaticos) {
        	// busca día del año a conservar
        	if (listaDiasConservar.contains(archivoRespaldo.getDiaDelAnioMasDeUnAnio())) {
				// The first rule that matches keeps the file and skips the rest through continue.
				// These log calls run whether or not Constantes.BITACORA_RESPALDOS is set.
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Conservar archivo de día ->" + listaDiasConservar.get(listaDiasConservar.indexOf(archivoRespaldo.getDiaDelAnioMasDeUnAnio())) + " con índice: " + archivoRespaldo.getArchivo().getIndice());
				archivoRespaldo.setConservarRespaldo(true);
				continue;
			}
        	// busca respaldos semanales de este año
			if ((listaSemanasRespaldar.contains(archivoRespaldo.getSemanaDelAnio())) &&
					(archivoRespaldo.getArchivo().getFechaHora().contains(String.valueOf(esteAnio))) &&
					 (archivoRespaldo.getDiaSemana()==diaDeLaSemana)) {
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Conservar archivo de la semana ->" + listaSemanasRespaldar.get(listaSemanasRespaldar.indexOf(archivoRespaldo.getSemanaDelAnio())) + " de este año, con índice: " + archivoRespaldo.getArchivo().getIndice());
				archivoRespaldo.setConservarRespaldo(true);
				continue;
			}
			// busca respaldos del mismo día de la semana del año pasado
			if ((listaSemanasRespaldar.contains(archivoRespaldo.getSemanaDelAnio())) &&
					(archivoRespaldo.getArchivo().getFechaHora().contains(String.valueOf(ANIO_PASADO)) && 
					(archivoRespaldo.getDiaSemana()==diaDeLaSemana))) {
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Conservar archivo de la semana ->" + listaSemanasRespaldar.get(listaSemanasRespaldar.indexOf(archivoRespaldo.getSemanaDelAnio())) + " del año pasado, con índice: " + archivoRespaldo.getArchivo().getIndice());
				archivoRespaldo.setConservarRespaldo(true);
				continue;
			}
			// si el último digito del índice del respaldo es 1 quiere decir que se conserva
			if (String.valueOf(archivoRespaldo.getArchivo().getIndice()).endsWith("1")) {
				LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Conservar archivo del mes ->" + archivoRespaldo.getDiaDelAnioMasDeUnAnio() + " con índice: " + archivoRespaldo.getArchivo().getIndice());
				archivoRespaldo.setConservarRespaldo(true);
			}			
		}
        
        // genera la lista de archivos a eliminar
        List<ArchivoRespaldo> listaArchivosBorrar =
        		listaDiasRespaldosAutomaticos.stream()
        		.filter(archivo -> (archivo.getConservarRespaldo() == null || (archivo.getConservarRespaldo() != true)))
        		.peek(archivo -> {
        			LoggerPrincipal.registrarInfo(SolicitudRespaldos2k.class, LoggerPrincipal.TipoLog.INFO, "Eliminar archivo ->" + archivo.getArchivo().getIndice() + " con fecha de respaldo: " + archivo.getArchivo().getFechaHora());
        		})
        		.collect(Collectors.toList());
        
		return listaArchivosBorrar;
	}
	
	/**
	 * Appends to borrar the calendar day numbers of the folders that today's run deletes.
	 * Internally, days are renumbered so that diaInicio is relative day 1.
	 */
	public void borrarRespaldosCalend(List<Integer> borrar, int diaInicio, int diahoy, int respaldosDiarios, int respaldosSemanal, int numeroSemanas, int respaldosMes) {

		// Cantidad de respaldos diarios 

			int carpetaReal = diahoy -respaldosDiarios;
			// Example: diaInicio 10 and diahoy 50 give relative day 41. Minus 7 daily backups that
			// becomes relative day 34, which is calendar day 43 (carpetaReal).
			diahoy = diahoy - diaInicio + 1;
			int carpetaborrar = diahoy - respaldosDiarios;

			// Respaldos semanales
			if (carpetaborrar > 1 && !(((carpetaborrar - 1) % 28) == 0) && !(respaldosMes > 1 && ((carpetaborrar - 15) % 28) == 0)) {
				
				// With no weekly copies, the early return also skips the weekly-expiry block
				// below.
				if (respaldosSemanal == 0) {
					
					borrar.add(carpetaReal);
					return;
					
				} else if (respaldosSemanal == 1) {
					
					// Weekly copies fall on relative days 1, 8, 15 and so on. In the example,
					// (34-1) % 7 = 5, so calendar day 43 is deleted.
					if (((carpetaborrar - 1) % 7) != 0) {
						
						borrar.add(carpetaReal);					
					}
					
				} else if (respaldosSemanal == 2)

				
					if ((((carpetaborrar - 1) % 7) != 0 ) && ((carpetaborrar < 4) || (((carpetaborrar - 4) % 7) != 0 ))) {
						
						// Reached only when the day lies on neither the 1, 8, 15 cycle nor the 4,
						// 11, 18 cycle. The brace-less else-if above takes this whole if as its
						// body.
						borrar.add(carpetaReal);
						
					}
			}

			// Semana de respaldo

			if (numeroSemanas > 0) {

				// Finds the folder that has just aged past numeroSemanas weeks and converts it
				// back to a calendar day. Example: relative day 41 and 4 weeks give relative day
				// 13, which lies on no weekly cycle, so nothing is added.
				carpetaborrar = diahoy - (numeroSemanas * 7);
				carpetaReal = carpetaborrar - 1 + diaInicio;

				if (carpetaborrar > 1) {
					
					if (((carpetaborrar - 1) % 28) == 0) {
						
						// Monthly copies outlive the weekly window, and nothing follows this
						// block, so returning simply keeps the folder.
						return;
					}

					if (((carpetaborrar - 1) % 7) == 0) {
						
						borrar.add(carpetaReal);
					}

					// With two weekly copies, the second one (relative days 4, 11, 18 and so on)
					// also expires here.
					if (((respaldosSemanal == 2) && (carpetaborrar >= 4)) && (((carpetaborrar - 4) % 7) == 0)) {
						
						borrar.add(carpetaReal);
					}
				}
			}

	}
	
	/**
	 * Year-aware static form of the same rules; each entry is {day, year}. pivote counts days from
	 * diaInicio starting at 0, so the anchors are multiples of 7 and 28. The second monthly copy
	 * falls at 14 and the second weekly copy at 3 past an anchor.
	 */
	public static void crearListaRespEliCalend(List<int[]> borrar, int diaInicio, int anioInicio, int diahoy, int anioHoy,
			int respaldosDiarios, int respaldosSemanal, int numeroSemanas, int respaldosMes) {

		// Cantidad de respaldos diarios 

		int carpetaborrar = diahoy - respaldosDiarios;
		int anioborrar = anioHoy;
		int pivote = carpetaborrar - diaInicio;

		// Si se mantiene al menos un respaldo diario
		if (respaldosDiarios > 0) {

			// Example: backups start on day 300 of year Y, and today is day 3 of Y+1 with 5 daily
			// backups. carpetaborrar is -2, which becomes day 363 of Y, so pivote is 63. Since 63
			// % 7 == 0, that folder survives as a weekly copy.
			if (anioHoy > anioInicio) {
				if (carpetaborrar <= 0) {
					carpetaborrar = carpetaborrar + 365;
					anioborrar = anioHoy - 1;
				}
				// When the folder lies in a year after anioInicio, pivote adds 365 so the 7 and 28
				// day cycles continue from diaInicio. This assumes backups span at most one year boundary.
				pivote = (anioborrar > anioInicio ? 365 : 0) + (carpetaborrar - diaInicio);
			}

			// In the starting year, only folders after diaInicio qualify. Example: diaInicio 10,
			// today 50, 7 daily backups gives folder 43 and pivote 33; 33 % 28 and 33 % 7 are both
			// nonzero, so with one weekly copy {43, anioHoy} is added.
			if (((anioHoy == anioInicio && carpetaborrar > diaInicio) || anioHoy > anioInicio)
					&& (((pivote)%28)!=0) && !((respaldosMes>1) && (((pivote-14) % 28) == 0))	) {
				
				// With no weekly copies, the return skips the weekly-expiry block as well.
				if (respaldosSemanal == 0) {

					borrar.add(new int[] { carpetaborrar, anioborrar });
					return;

				} else if (respaldosSemanal == 1) {
					
					if (((pivote) % 7) != 0) {
						
						borrar.add(new int[] { carpetaborrar, anioborrar });
					}
					
				} else if (respaldosSemanal == 2) {

					// With two weekly copies, the folders kept are those where pivote is 0, 7, 14
					// and so on, or 3, 10, 17 and so on.
					if ((((pivote) % 7) != 0) && (((pivote) < 3) || (((pivote - 3) % 7) != 0))) {
						borrar.add(new int[] { carpetaborrar, anioborrar });
					}
				}
			}
		}

		// Semana de respaldo

		if (numeroSemanas > 0) {
			// Example: diaInicio 10, today 59 and 4 weeks give folder 31 with pivote 21, a weekly
			// anchor, so it is deleted. Today 66 would give pivote 28, a monthly copy, which is
			// kept.
			carpetaborrar = diahoy - (numeroSemanas * 7);
			anioborrar = anioHoy;
			pivote = carpetaborrar - diaInicio;
			if (anioHoy > anioInicio) {
				if (carpetaborrar <= 0) {
					carpetaborrar = carpetaborrar + 365;
					anioborrar = anioHoy - 1;
				}
				pivote = (anioborrar > anioInicio ? 365 : 0) + (carpetaborrar - diaInicio);
			}

			if ((anioHoy == anioInicio && carpetaborrar > diaInicio) || anioHoy > anioInicio) {

				if (((pivote) % 28) == 0) {
					
					return;
				}
				if (((pivote) % 7) == 0) {
					
					borrar.add(new int[] { carpetaborrar, anioborrar });
				}

				if ((respaldosSemanal==2) && ((pivote) >= 3) && (((pivote - 3) % 7) == 0)) {

					borrar.add(new int[] { carpetaborrar, anioborrar });
				}
			}
		}
	}

	
	/**
	 * Replays crearListaRespEliCalend for each past day as if that day were today, collecting
	 * every deletion into one list.
	 */
	public static List<int[]> traerArchivosAnteriores(int diaInicio, int anioInicio, int diaHoy, int anioHoy,
			int respaldosDiarios, int respaldosSemanal, int numeroSemanas, int respaldosMes) {	

		List<int[]> archivosBorrados = new ArrayList<int[]>();
		int diaFin = 365; 
		int ini = diaInicio+1;
		
		for(int j = anioInicio  ; j <= anioHoy ; j++ ) {
			
			if(j == anioHoy) {
				diaFin = diaHoy;  
			}
			
			// The bound is exclusive, so the replay reaches day 364 in earlier years and diaHoy -
			// 1 in the current one. When anioInicio is after anioHoy, the list comes back empty.
			for (int i = ini; i < diaFin; i++) {
				crearListaRespEliCalend(archivosBorrados,  diaInicio,  anioInicio,  i,  j,
						 respaldosDiarios,  respaldosSemanal,  numeroSemanas,  respaldosMes);
			}
			ini = 1;		
		}
		
		return archivosBorrados;
		
	}
	
				
	/**
	 * Zips the folder named rfc under ArchivoProperties.getRepo() into a path relative to the
	 * working directory, and returns the int that FuncionesZip.getFullDirZip gives back. rfc is
	 * inserted into both paths as given.
	 */
	public static int obtenerZipRepositorioDD(String rfc) throws C2kServerException {
		String sp = File.separator;
		String rutaXmls = ArchivoProperties.getRepo() + sp + rfc;
		String rutaTempZipXml = "Respaldos" + sp + "temporal" + sp + "repo_" + rfc + ".zip";

		File rutaRepo = new File(rutaXmls);
		int totalFiles = 0;

		if (rutaRepo.exists()) {
			FuncionesZip fz = new FuncionesZip();
			totalFiles = fz.getFullDirZip(rutaXmls, rutaTempZipXml);
		} else {
			// A missing repository folder is reported as an error instead of producing an empty
			// zip.
			throw new C2kServerException(0, "SolicitudRespaldos2k",
					"obtenerZipRepositorioDD", null, 
					"Hubo un error al crear el respaldo ");
		}

		System.out.println("RFCPATH: " + rutaXmls);
		System.out.println("RUTATEMPZIPXML: " + rutaTempZipXml);

		return totalFiles;
	}
	
	/**
	 * Función para validar que el respaldo no contenga caracteres no validos.
	 * 
	 * 
	 * @param nombre corresponde al nombre ingresado por el usuario.
	 * @return valor lógico que indica si el nombre es o no
	 *         correcto.
	 * 
	 */
	public static boolean validarNombreRespaldo(String nombre) {
		  // Character class of forbidden characters: ~ " # % & * : < > ? / \ { | } and the dot.
		  // The method returns true only when none of them appears, so an empty name passes.
		  String patronpk = "[~\"#%&\\*:<>\\?/\\\\{|\\}\\.]";
		  Pattern patpk = Pattern.compile(patronpk);
		  // Pattern.matcher throws NullPointerException for a null name.
		  Matcher matins = patpk.matcher(nombre); 
		  
		  return !matins.find();
	}
	
	/**
	 * Returns a new Respaldos2000 whose error number and message come from original.
	 * original.getError() must not be null.
	 */
	public Respaldos2000 copiarRespaldo(Respaldos2000 original) {
		Respaldos2000 copia = new Respaldos2000();
		Respaldos2000.Error error = new Respaldos2000.Error();
		error.setNumero(original.getError().getNumero());
		error.setMensaje(original.getError().getMensaje());
		copia.setError(error);
		
		Carpeta carpetaint = new Carpeta();
		// Reads the first sub-folder of the first folder in the response list. An empty list or a
		// null link anywhere in that chain throws.
		carpetaint.setBorrado(original.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).isBorrado());
		carpetaint.setEjercicio(original.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getEjercicio());
		carpetaint.setEmpresa(original.getRespuesta().getLista().getCarpeta().get(0).getCarpeta().get(0).getEmpresa());
		
		return copia;
	}
}
