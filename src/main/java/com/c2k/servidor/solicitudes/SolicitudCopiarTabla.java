/*
 * Copies one table into another on a database described by the request and, when asked, resets the
 * target table's id generator to match the copied rows. Fields are
 * user|password|host|port|database|source|target with an optional eighth flag. Replies are "1|" on
 * success or "0|" plus a message. Each failure is logged when critical logging is on, and the
 * query is closed in the finally block.
 */
package com.c2k.servidor.solicitudes;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.creacionBD.Consultas;
import com.c2k.excepciones.CadenaRecibidaException;
import com.c2k.excepciones.ExceptionDB;
import com.c2k.objetosBaseDatos.Tabla;

public class SolicitudCopiarTabla {

	public String copiarTabla( String cadenaSolicitud ) {

		String campos[] = cadenaSolicitud.split("\\|");
		Consultas consulta = null;
		DatosConexionDB conexionBD = new DatosConexionDB();

		Tabla tabla = new Tabla();

		try{

			conexionBD.setUsuario( campos[0] );
			conexionBD.setPasswd( campos[1] );
			conexionBD.setHost( campos[2] );
			conexionBD.setPuerto( campos[3] );
			conexionBD.setBase( campos[4] );

			String tablaOrigen = campos[5];
			String tablaDestino = campos[6];

			LoggerPrincipal.registrarInfo(SolicitudExiste.class, 
					LoggerPrincipal.TipoLog.INFO , 
					"Copiar Tabla " + tablaOrigen + " a "+ tablaDestino);

			Boolean actualizaGenerador = false;
			// Only the exact value "T" in the eighth field turns on the generator update; any
			// other value or an absent field leaves it off.
			if(campos.length>7){
				try{
					actualizaGenerador = campos[7].equals("T");
					LoggerPrincipal.registrarInfo(SolicitudExiste.class, 
							LoggerPrincipal.TipoLog.INFO , 
							"Petición copiarTabla sistema nuevo");
				}
				catch(ArrayIndexOutOfBoundsException out){
					LoggerPrincipal.registrarInfo(SolicitudExiste.class, 
							LoggerPrincipal.TipoLog.INFO , 
							"Petición copiarTabla sistema obsoleto");
				}
			}
            
			// The table object carries only the target name, so the primary key lookup below reads
			// the copy's key.
			tabla.setTblNombre( tablaDestino );

			consulta = new Consultas( conexionBD );
			consulta.abrirConexion();

			consulta.copiarTabla( tablaOrigen, tablaDestino );

			if( actualizaGenerador ) {
				LoggerPrincipal.registrarInfo( SolicitudExiste.class, 
				                                LoggerPrincipal.TipoLog.INFO,
												"Actualiza generadores..");
				
				consulta.obtenerPrimaryKey(tabla);
				
				// Uses the first primary key column of the target table; the value returned
				// becomes the generator's new position.
				int registros = consulta.ultimoId( tabla.getTblNombre(), (String) tabla.getLlavePrimaria().get(0) );

				// The generator name is built from the target table, e.g. CLIENTES gives
				// GEN_CLIENTES_ID.
				consulta.alteraSecuencia( "GEN_"+tabla.getTblNombre()+"_ID", registros );
			}

		} catch(ArrayIndexOutOfBoundsException ex ){
			if ( Constantes.BITACORA_CRITICA ) {
				LoggerPrincipal.registrarTraza( SolicitudCopiarTabla.class,
						                          LoggerPrincipal.TipoLog.ERROR, 
						                          ex.getMessage(), 
						                          ex );
			}
			return "0|" + new CadenaRecibidaException( "SolicitudCopiarTabla", "copiarTabla" ).getMessage();
		}
		catch( ExceptionDB e ){
			if ( Constantes.BITACORA_CRITICA ) {
				LoggerPrincipal.registrarTraza( SolicitudCopiarTabla.class, 
						                          LoggerPrincipal.TipoLog.ERROR, 
						                          "EBD. " +e.getMessage(), 
						                          e );
			}
			return "0|" + e.getMessage();
		}
		catch( Exception e ){
			if ( Constantes.BITACORA_CRITICA ) {
				LoggerPrincipal.registrarTraza( SolicitudCopiarTabla.class, 
						                          LoggerPrincipal.TipoLog.ERROR, 
						                          "E. " +e.getMessage(), 
						                          e );
			}
			return "0|" + e.getMessage();
		}
		finally{
			// The query stays null when the failure came before it was created, so closing it is
			// guarded.
			if( consulta != null ) {
				consulta.cierraConsulta();
			}
			consulta = null;
			conexionBD = null;
			tabla = null;
		}

		return "1|";
	}
}
