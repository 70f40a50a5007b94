/*
 * Builds a pipe-delimited list of the application aliases read from the aliases XML, one "name
 * description" entry each, and replies "1|" plus that list or "0|" plus the exception message on
 * any failure.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.alias.ControladorListaAliases;
import com.c2k.alias.Listaaliases;
import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.constantes.Constantes;

public class SolicitudAliasAplicacion {

	public String listarAliasApl() {
		ControladorListaAliases controladorla = new ControladorListaAliases();
		try{
			Listaaliases listaxml = controladorla.leerXmlAliases();
			String listaAlias = "";
			for(Listaaliases.Aliases.Alias alias : listaxml.getAliases().getAlias()){
				listaAlias += alias.getNombre() + " " + alias.getDescripcion() + "|";
			}
			// Drops the trailing separator, e.g. aliases A/x and B/y build "A x|B y|", giving the
			// reply "1|A x|B y".
			if(listaAlias!=null && listaAlias.length()>1){
				listaAlias = listaAlias.substring(0,listaAlias.length()-1);
			}
			if (Constantes.BITACORA) {
				LoggerPrincipal.registrarInfo( SolicitudAliasAplicacion.class, 
						                        LoggerPrincipal.TipoLog.INFO, "1|" + listaAlias);
			 }
			return "1|" + listaAlias;
		}
		catch(Exception e){
			if (Constantes.BITACORA_CRITICA) {
				LoggerPrincipal.registrarInfo( SolicitudAliasAplicacion.class, 
						                        LoggerPrincipal.TipoLog.ERROR, "0|" + e.getMessage());
			 }
			return "0|" + e.getMessage();
		}
	}
}
