/*
 * Forwards the string and flag to CifradoC2K.EDC2K2, returning its result and propagating its
 * exception.
 */
package a;

import com.c2k.codifica.CifradoC2K;
import com.c2k.exceptiones.ExceptionPocoEsperada;

public class ServicioCifrado {
	
	public String procesarCifrado(String cadena, Boolean bandera) throws ExceptionPocoEsperada{
		return CifradoC2K.EDC2K2(cadena, bandera);
	}
	
}
