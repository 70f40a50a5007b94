package com.c2k.codifica;

import com.c2k.exceptiones.ExceptionPocoEsperada;

import java.util.Base64;

/**
 * Reversibly scrambles text by adding a key character code to each character's code, cycling
 * through the key, and subtracting it again to restore the text. EDC2K2 wraps the encrypted codes
 * as '|'-separated numbers in Base64 and turns any failure into ExceptionPocoEsperada; EDC2K works
 * on raw characters and returns null on failure. main runs EDC2K2 in both directions.
 */
public class CifradoC2K {
	private static String Key = "CLAVE_CIFRADO";
	
	public static String EDC2K2(String TextB64, boolean bEncrypt) throws ExceptionPocoEsperada {
			int Temp = 0;
			int j = 0;
			int n = 0;
			String rtn = "";
			Integer[] KeyASCIIS = null;
			Integer[] TextASCIIS = null;
			n = Key.length();
			KeyASCIIS = new Integer[n];
			try {
			for (int i = 0; i < n; i++) {
				KeyASCIIS[i] = (int) Key.charAt(i);
			}
			String Text = TextB64;
			
			// El texto cifrado es Base64 de los códigos separados por '|'
			if (!bEncrypt) {
				// The decoded bytes become a string in the platform default charset; each
				// '|'-separated number then becomes one character, so "72|105" yields the
				// characters with codes 72 and 105.
				String Text2 = new String(Base64.getDecoder().decode(TextB64));
				String[] letras = Text2.split("\\|");
				Text2 = "";
				for (int i = 0; i < letras.length; i++) {
					int num = Integer.parseInt(letras[i]);
					Text2 += (char) num;
				}
				Text = Text2;
			}
			
			int largo = Text.length();
			TextASCIIS = new Integer[largo];
			for (int i = 0; i < largo; i++) {
				TextASCIIS[i] = (int) Text.charAt(i);
			}
			if (bEncrypt) {
				for (int i = 0; i < largo; i++) {
					// j runs 1, 2, up to n-1 and then restarts at 1, so with a key of n characters
					// the index j-1 cycles from 0 to n-2 and the last key character is never used.
					j = (j + 1) >= n ? 1 : j + 1;
					Temp = (int) TextASCIIS[i] + (int) KeyASCIIS[j - 1];
					// Wraps by 255, not 256: text code 200 plus key code 80 gives 280, stored as
					// 25; decryption computes 25 - 80 = -55, plus 255, giving 200 again.
					if (Temp > 255) {
						Temp -= 255;
					}
					rtn += Temp+"|";
				}
				// Drops the trailing '|'; for an empty input rtn is still empty, so substring(0,
				// -1) throws and the catch reports code 555.
				rtn = rtn.substring(0, rtn.length()-1);
				
				// The joined numbers, such as "25|140", are converted to bytes and Base64-encoded
				// to form the returned string.
				return Base64.getEncoder().encodeToString(rtn.getBytes());
			} else {
				for (int i = 0; i < largo; i++) {
					j = (j + 1) >= n ? 1 : j + 1;
					Temp = (int) TextASCIIS[i] - (int) KeyASCIIS[j - 1];
					if (Temp < 0) {
						Temp += 255;
					}
					rtn += (char) Temp;
				}	
			}
			return rtn;
			}catch(Exception e1) {
				throw new ExceptionPocoEsperada(555, "No se ha podido desencriptar la contraseña");
			}
	}

	/**
	 * Applies the same shift as EDC2K2 but returns the shifted characters directly, with no number
	 * list or Base64; any exception, such as a null Text, prints its stack trace and returns null.
	 */
	public String EDC2K(String Text, boolean bEncrypt) {
		try {
			int Temp = 0;
			int j = 0;
			int n = 0;
			String rtn = "";
			Integer[] KeyASCIIS = null;
			Integer[] TextASCIIS = null;
			n = Key.length();
			KeyASCIIS = new Integer[n];
			for (int i = 0; i < n; i++) {
				KeyASCIIS[i] = (int) Key.charAt(i);
			}
			int largo = Text.length();
			TextASCIIS = new Integer[largo];
			for (int i = 0; i < largo; i++) {
				TextASCIIS[i] = (int) Text.charAt(i);
			}
			if (bEncrypt) {
				for (int i = 0; i < largo; i++) {
					j = (j + 1) >= n ? 1 : j + 1;
					Temp = (int) TextASCIIS[i] + (int) KeyASCIIS[j - 1];
					if (Temp > 255) {
						Temp -= 255;
					}
					rtn += (char) Temp;
				}
			} else {
				for (int i = 0; i < largo; i++) {
					j = (j + 1) >= n ? 1 : j + 1;
					Temp = (int) TextASCIIS[i] - (int) KeyASCIIS[j - 1];
					if (Temp < 0) {
						Temp += 255;
					}
					rtn += (char) Temp;
				}
			}
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	

	/**
	 * Método de prueba para la cifra
	 */
	public static void main(String[] args) {
		
		String cadena = "MjM4fDEzMnwxMzR8Njh8MTQ3fDEzNHwxNTN8MTE3fDE1MnwxNTB8MTUzfDE2OHwyMzB8MTc1fDIw"+"\\n"+			
				"M3wxNTd8MTQ5fDE2MHwxNTF8MTc1fDg1fDgzfDg0fDg1fDE0N3wxMzJ8MTM0fDY4fDE0N3wxMzR8"+"\\n"+			
				"MTUxfDg0fDg3fDEzNnwxNjd8MTU0fDIyOXwxNzh8MTk5fDE0NXwyMTZ8MTM2fDE3N3w4NHw4N3wx"+"\\n"+			
				"NjV8MTUzfDE2OHwyMjd8MTk3fDIxMHwxMzZ8MjI2fDIxN3wyMTh8MTAyfDE2MHw4NXw5Nnw4NXwx"+"\\n"+			
				"NDd8MTMyfDEzNHw2OHwxNDd8MTM0fDE1MXw4NHw4NXw4M3w4NHw4NXwxNDl8MTgwfDE5OXwxNTJ8"+"\\n"+			
				"MjE5fDEzNnwxNzd8ODR8ODd8OTh8MTY2fDE1NHwyMzB8MjEyfDE5OXwxNDR8MjE1fDIxM3wyMzR8"+"\\n"+			
				"MTUxfDEwM3wxNTh8OTl8ODd8MTU5fDEzMnwxMzR8Njh8MTQ3fDEzNHwxNTF8ODR8ODV8ODN8ODR8"+"\\n"+			
				"ODV8MTQ3fDEzMnwxMzZ8MTAzfDIyOXwyMDN8MjE2fDE2OHwxNTR8MTE5fDE0OXwxNjl8MjE2fDEz"+"\\n"+			
				"NHwxNjB8Njh8MTQ5fDE1MnwxNjd8MTAxfDEwOXw5NnwxMDB8MTEwfDE2MHwxNTB8MTUwfDEyMHwx"+"\\n"+			
				"NjV8MTUyfDE3N3wxMDN8MTA4fDEwOXwxMDN8MTEwfDIwNXwxMzR8MTQ2fDY4fDE0N3wxMzR8MTUx"+"\\n"+			
				"fDg0fDg1fDgzfDg0fDg1fDE0N3wxMzJ8MTM0fDY4fDE0OXwxODV8MjIwfDE1MXwxNjd8MTUyfDE2"+"\\n"+			
				"OHwxMTh8MjE0fDE5OXwyMDN8MTUxfDIzMHwxNzd8MjIwfDE3M3w4N3wxMDl8ODR8ODd8MjI0fDE2"+"\\n"+			
				"OXwyMTh8MTUxfDE5NHwxNTB8MjA5fDE3MnwxNTh8MTU2fDEzMnwxNTl8MjIyfDE0M3wyMjN8MTM1"+"\\n"+			
				"fDIxMnwxNzJ8MTkwfDE1MXwxMzZ8MTI1fDEzN3wxMjZ8MjIyfDE4MnwyMjR8ODl8MTcyfDE3NXwy"+"\\n"+			
				"MzZ8MTU0fDEwOHwxMTZ8MTQxfDEzNXwyMTh8MTY4fDE3NXw5MXwxNDl8MTQ2fDE1MXw4NHw4NXw4"+"\\n"+			
				"M3w4NHw4NXwxNDd8MTMyfDEzNHw2OHwxNDd8MTM0fDE1MXw4NnwxMTh8MTUwfDE1MXwxNTR8MjMw"+"\\n"+			
				"fDIxNXwxNzd8MTM3fDIzNnwxNzV8MjE5fDg2fDExMXw4M3w4NnwxMTh8MTkwfDE3M3wxNjd8MTEw"+"\\n"+			
				"fDE2OHwxODJ8MTcyfDExOXwxMzl8MTE2fDEwMnwxMDR8MTkwfDE2NnwxODl8OTB8MTg5fDE4MXwx"+"\\n"+			
				"ODR8ODZ8OTd8ODN8ODR8ODV8MTQ3fDEzMnwxMzR8Njh8MTQ3fDEzNHwxNTF8ODR8ODV8ODV8MTM3"+"\\n"+			
				"fDE2OHwyMTZ8MjE0fDE3NXwxMzZ8MTQ5fDE2MHwxNTF8ODZ8MTE4fDEyNHwxMjB8MTE4fDE4OHwx"+"\\n"+			
				"NzR8MTU1fDExM3wxNzB8MTkwfDE3NHwxMTd8MTA2fDEzM3wxMjd8MTI4fDIwNXwxNzZ8MTg2fDEx"+"\\n"+			
				"MXwxOTZ8MTM2fDE2M3w4NHw4NXw4M3w4NHw4NXwxNDd8MTMyfDEzNHw2OHwxNDd8MTM0fDE1MXw4"+"\\n"+			
				"NnwxMTh8MTY1fDE2Mnw4N3wxNzN8MTMyfDEzNnwxMzN8MjI5fDIxMnwxNzd8MTQ5fDE3MnwxNjZ8"+"\\n"+			
				"MTEwfDE1OHwyMTJ8MjA5fDE2MHw5NHwxNzJ8MTU0fDE2N3wxMDB8MTAxfDEwN3wxMDF8MTA0fDE2"+"\\n"+			
				"M3wxNTB8MTU2fDg5fDE3M3wyMTl8MjM0fDE1M3wxNjd8OTh8MTUxfDEwM3wyMjJ8MjE3fDIxN3wx"+"\\n"+			
				"NTB8MjI5fDIwM3wyMzR8MTY0fDE1MHwxNTl8MTUyfDE2NHwyMzB8MTQ3fDIwMXw4NnwyMjJ8MjE5"+"\\n"+			
				"fDIzNHwxNjZ8MTY3fDE1MnwxNjd8MTY1fDIxMnwyMDh8MjAyfDE0N3wyMzB8MTM2fDE1MXw4NHw4"+"\\n"+			
				"NXw4M3w4NHw4NXwxNDd8MTMyfDIyN3wxNjE=";
		
		// The literal contains backslash-n pairs written as two characters; this regex strips them
		// before Base64 decoding, which would otherwise reject the backslash.
		cadena=cadena.replaceAll("\\\\n", "");
		
		try {
			String prueba=EDC2K2(cadena, false);
			System.out.println(prueba);
			
			// Encrypts a short sample to show the Base64 form of its code list.
			cadena="root";
			prueba=EDC2K2(cadena, true);
			System.out.println(prueba);
			
		} catch (ExceptionPocoEsperada e) {
			e.printStackTrace();
		}
		
		
		
		}
}
