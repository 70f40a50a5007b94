/*
 * Reads a SQL script as ISO-8859-1 and splits it into statement arrays by section, using comment
 * headers such as tables, views, indices, triggers, stored procedures and descriptions as bounds.
 * One BufferedReader is shared by every reading method, so each call resumes where the previous
 * one stopped, and the calls in analizarScriptAct2 must keep their order. Statements are split on
 * semicolons or on the terminator that a SET TERM line declares, which is replaced by ¬ first, so
 * bodies holding semicolons stay whole. prepararInsert groups insert statements by table, and
 * actualizarGeneradores reads generator use out of the trigger texts. extraerdeScript opens,
 * analyzes and closes the file.
 */
package com.c2k.creacionBD;

import com.c2k.bitacoraLog.LoggerPrincipal;
import com.c2k.conexion.DatosConexionDB;
import com.c2k.constantes.Constantes;
import com.c2k.excepciones.C2kServerException;
import com.c2k.excepciones.CrearBDException;
import com.c2k.excepciones.ExceptionDB;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MetaObjetosScript 
 * Descripcion: Clase para analizar el script de la base de datos
 */
public class MetaObjetosScript {

	DatosConexionDB datosConexion; 
	/**
	 * Reader pair shared by every reading method; its position carries the parse from one section
	 * to the next.
	 */
	InputStreamReader fr = null;
	BufferedReader br;
	String nombreArchivo;
	/**
	 * Insert statements grouped by table name, filled by prepararInsert or setInserts.
	 */
	Map<String, List<String>> inserts;

	/**
	 * Statement arrays; analizarScriptAct2 fills it with the blocks that come before the views,
	 * and extraerdeScript then replaces it.
	 */
	List<String[]> listacrear;
	List<String[]> listatablas;

	/**
	 * Arrays read after the descriptions header, one for each terminator block.
	 */
	List<String[]> listacambios;
	String[] tablas;
	String[] alter;
	String[] vistas;
	String[] indices;
	String[] descripciones;
	/**
	 * Statements of the triggers section, read by actualizarGeneradores.
	 */
	String[] trigers;
	String[] masproc;
	String[] excepciones;

	public MetaObjetosScript() {
		
	}
	
	
	public MetaObjetosScript(DatosConexionDB datosConexion) {
		this.datosConexion=datosConexion;
	}
	
	/**
	 * 
	 * Metodo: abrirArchivo 
	 * Consultas: Este metodo abre el archivo
	 *
	 * @param archivo Nombre del archivo
	 * 
	 * @throws C2kServerException
	 */

	public void abrirArchivo(String archivo) throws C2kServerException {

		try {
			nombreArchivo= archivo;
			// ISO-8859-1 maps every byte to one character, so decoding cannot fail on the file's
			// content.
			fr = new InputStreamReader(new FileInputStream(nombreArchivo), "ISO8859_1");
		} catch (FileNotFoundException e) {
			throw new C2kServerException(82, " MetaDatos", "abrirArchivo", e, "No se encontro el archivo " + nombreArchivo);
		} catch (UnsupportedEncodingException e) {
			throw new C2kServerException(83, " MetaDatos", "abrirArchivo", e,
					"Error por codificacion del archivo " + nombreArchivo);
		}
		br = new BufferedReader(fr);
	}

	/**
	 * 
	 * Metodo: cerrarArchivo 
	 * Este metodo sirve para cerrar el archivo
	 * @throws C2kServerException
	 */

	public void cerrarArchivo() throws C2kServerException {

		try {
			if (br != null) {
				br.close();
			}
			if (fr != null) {
				fr.close();
			}
		} catch (IOException e) {

			throw new C2kServerException(" MetaDatos", "abrirArchivo", e,
					"No se encontro el archivo " + nombreArchivo);

		}

	}

	/**
	 * 
	 * Metodo: analizarScriptAct2 
	 * Consultas: Este metodo es para leer el archivo segun los marcadores del archivo
	 *  y llama a otros metodos para analizar contenido
	 *  @throws C2kServerException
	 *  @throws IOException
	 */

	public void analizarScriptAct2() throws C2kServerException, IOException {

		// Works in phases on the shared reader. It reads the statements up to the first SET TERM
		// block, plus the block after it, into listacrear, then the views into vistas, then
		// inserts and key and index statements into inserts. It then reads the fixed sections
		// through leerSentenciasAct and finally the rest into listacambios.
		String inicio = new Date().toString();
		String s = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer sbinserts = new StringBuffer();
		StringBuffer osb = new StringBuffer();
		String[] query;

		boolean ban = false;
		boolean banterm = false;
		String termino;

		String terminoant;

		String setterm = "set term";
		Pattern patterm = Pattern.compile(setterm);
		Matcher matterm;

		String nvotermino = ";";

		String patronfin;
		String patins;
		Pattern patins2;
		Matcher matins;

		patins = "^insert into";
		patins2 = Pattern.compile(patins);
		Pattern pattablas = Pattern.compile("^/\\**\\s*tables\\s*\\**/$");

		String patronpk = "^/\\**\\s*primary keys\\s*\\**/$";
		String patronfk = "^/\\**\\s*foreign Keys\\s*\\**/$";
		Pattern patpk = Pattern.compile(patronpk);

		String patexcepcion = "^/\\**\\s*exceptions\\s*\\**/$";

		patronfin = "^/\\**\\s*Stored Procedures\\s*\\**/$";
		Pattern pat = Pattern.compile(patronfin);
		String patvistas = "^/\\*+\\s*views\\s*\\*+/$";

		String patindices = "^/\\*+\\s*indices\\s*\\**/$";

		String primerins = "";

		listacrear = new ArrayList<String[]>();
		while ((s = br.readLine()) != null) {

			if (s.length() > 0) {
				if (Pattern.matches(patexcepcion, s.toLowerCase())) {

					// Reaching the exceptions header flushes what was gathered, split on
					// semicolons, and ends the first phase.
					if (sb.length() > 0) {

						query = sb.toString().split(";");
						listacrear.add(query);
					}

					break;
				}

				if (!banterm) {

					matterm = patterm.matcher(s.toLowerCase());
					// The first line holding set term flushes the earlier text and takes the one
					// character after set term and a space as the terminator.
					// leerSentenciasSimples then reads up to the next SET TERM line using that
					// terminator and returns the terminator that line declares.
					if (matterm.find()) {
				
						if (sb.length() > 0) {
							query = sb.toString().split(nvotermino);
							listacrear.add(query);
						}
						
						int pos = setterm.length();
						nvotermino = s.substring(pos + 1, pos + 2);
						banterm = true;
						nvotermino = leerSentenciasSimples(nvotermino, listacrear);

						continue;
					}
					sb.append(s + "\n");
					continue;
				}

				// After the SET TERM block, text up to the exceptions or views header or the first
				// line starting with insert into forms one more block; the line that stops it is
				// kept in primerins.
				osb.append(s + "\n");
				

				while ((s = br.readLine()) != null) {

					if (s.length() > 0) {
						matins = patins2.matcher(s.toLowerCase());

						if (Pattern.matches(patexcepcion, s.toLowerCase()) || Pattern.matches(patvistas, s.toLowerCase())
								|| matins.find()) {
							primerins = s;
							break;

						}
						osb.append(s + "\n");
					}

				}

				/* fin del archivo sin encontrar el marcador: el bloque no se agrega */
				if (s == null) {
					break;
				}

				if (osb.length() > 0) {
					query = osb.toString().split(";");
				
					listacrear.add(query);

				}
				break;
			}
		}
		
		sb = new StringBuffer();
		// The line that ended the earlier block is kept only if it is an insert, so a views header
		// is not carried into the insert text.
		if (primerins.toLowerCase().contains("insert"))
			sbinserts.append(primerins + "\n");
		while ((s = br.readLine()) != null) {

			matins = patins2.matcher(s.toLowerCase());

			// Text up to the first insert, primary keys, foreign keys or indices line becomes
			// vistas, and that line starts the insert text.
			if (matins.find() || Pattern.matches(patronpk, s.toLowerCase())
					|| Pattern.matches(patronfk, s.toLowerCase())
					|| Pattern.matches(patindices, s.toLowerCase())) {

				sbinserts.append(s + "\n");

				ban = true;

				if (sb.length() > 0) {
					vistas = sb.toString().split(";");
				}

				break;

			}

			sb.append(s + "\n");
		}

		if (ban) {
			// Everything up to the indices header goes into the insert text, key statements
			// included; the header line itself is consumed and dropped.
			while ((s = br.readLine()) != null && !Pattern.matches(patindices, s.toLowerCase())) {
				sbinserts.append(s + "\n");
			}
		}

		ban = false;

		String[] inst = sbinserts.toString().split(";");

		// prepararInsert reads element 0 without a check, which split always provides, even for an
		// empty text.
		inserts = prepararInsert(inst);

		/* Cada bloque se lee hasta el marcador de la seccion siguiente */
		patronfin = "^/\\**\\s*triggers\\s*\\**/$";

		// Each section runs up to the next header, which is consumed: indices end at triggers,
		// trigers at stored procedures and masproc at descriptions.
		indices = leerSentenciasAct(patronfin);
		
		
		patronfin = "^/\\**\\s*stored procedures\\s*\\**/$";
		
		
		trigers = leerSentenciasAct(patronfin);
		
	
		patronfin = "^/\\**\\s*descriptions\\s*\\**/$";
		
		masproc = leerSentenciasAct(patronfin);
		
		
		
		listacambios = new ArrayList<String[]>();
		
		/* Se leen los bloques restantes mientras cambie el terminador */
		terminoant = termino = ";";
		// Blocks are read until a call returns the terminator it was given, as at end of file. For
		// example, with one SET TERM ^ ; and SET TERM ; ^ pair the calls use ;, then ^, then ;,
		// and the loop stops after three arrays.
		termino = leerSentenciasSimples(termino,listacambios);
		while(!termino.equals(terminoant)) {
			terminoant=termino;
			termino = leerSentenciasSimples(termino,listacambios);
			
		}
		
		
		

		br.close();
		fr.close();

		if (Constantes.BITACORA)
			LoggerPrincipal.registrarInfo(MetaObjetosScript.class, LoggerPrincipal.TipoLog.INFO,
					"analizar script: inicio" + inicio + " fin" + new Date().toString());
	}
	
	
	
	public String[] leerSentenciasAct(String referFin) throws C2kServerException {
		
		Pattern pat = Pattern.compile(referFin);
		Matcher mat;
		String termino = ";";
		StringBuffer sb = new StringBuffer();
		String s;
		boolean banterm = false;
		
		try {
			// Reads until a line wholly matching the given header; that header line is consumed.
			while ((s = br.readLine()) != null) {
				mat = pat.matcher(s.toLowerCase());
				if (mat.matches())
					break;

				// The first SET TERM line sets the terminator to the character after SET TERM and
				// a space and is dropped; a second SET TERM line ends the read.
				if (!s.toUpperCase().contains("SET TERM")) {
					sb.append(s + "\n");

				} else {
					if (!banterm) {
						int pos = "SET TERM".length();
						termino = s.substring(pos + 1, pos + 2);
						banterm = true;
					} else
						break;
				}

			}

			// A terminator other than ; is replaced by ¬ and the text is split on that, so with
			// SET TERM ^ ; the text BEGIN X = 1; END^ stays one statement.
			String[] inst = sb.toString().split(";");
			if (!termino.equals(";")) {
				inst = sb.toString().replace(termino, "¬").split("¬");
			}

			return inst;

		} catch (IOException e) {
			throw new C2kServerException("MetaDatos", "leerSentencias", e, "Error al leer el archivo " + nombreArchivo);

		}
	}

	
	public Map<String, List<String>> prepararInsert(String[] cadenas) {
	
		// Groups consecutive statements under the table named after insert into, keeping input
		// order within each group.
		HashMap<String, List<String>> inserts = new HashMap<String, List<String>>();
		
		
		String patronfin = "insert into";
		Pattern pat = Pattern.compile(patronfin);
		Matcher matins;
		String tablaant = "";
		String nombreTabla = "";
		List<String> sentencias = new ArrayList<String>();
		String query = cadenas[0];
		String patron = "\\s*/\\*.*\\*/\\s*$";
		Pattern patcoment = Pattern.compile(patron);
		matins = pat.matcher(query.toLowerCase());
		if (matins.find()) {
			// The name is the text that starts one character after insert into and runs up to the
			// first parenthesis, trimmed; INSERT INTO CLIENTES (ID) VALUES (1) gives CLIENTES.
			String auxiliar = query.substring(matins.end() + 1);
			int posparentesis = auxiliar.indexOf("(");
			if (auxiliar.charAt(posparentesis - 1) == ' ') {
				nombreTabla = auxiliar.substring(0, posparentesis - 1).trim();
			} else {
				nombreTabla = auxiliar.substring(0, posparentesis).trim();
			}

		}

		tablaant = nombreTabla;

		// The first element is kept whatever it holds, even when it has no insert.
		sentencias.add(query.trim());

		int i;
		for (i = 1; i < cadenas.length; i++) {
			query = cadenas[i];

			matins = pat.matcher(query.toLowerCase());
			// A statement without insert into keeps the previous table name and so joins that
			// group.
			if (matins.find()) {
				String auxiliar = query.substring(matins.end() + 1);
				int posparentesis = auxiliar.indexOf("(");
				if (auxiliar.charAt(posparentesis - 1) == ' ') {
					nombreTabla = auxiliar.substring(0, posparentesis - 1).trim();
				} else {
					nombreTabla = auxiliar.substring(0, posparentesis).trim();
				}

			}

			// COMMIT WORK statements and statements made only of a comment are dropped, though the
			// table name still advances.
			if (!query.contains("COMMIT WORK") && !patcoment.matcher(query).matches()) {

				if (nombreTabla.equals(tablaant)) {

					sentencias.add(query.trim());

				} else {
					// A change of name closes the current group; if a table's inserts come in two
					// separate runs, put keeps only the later run.
					inserts.put(tablaant, sentencias);
					sentencias = new ArrayList<String>();
					sentencias.add(query.trim());

				}
			}

			tablaant = nombreTabla;

		}
		
		// The last group is stored after the loop; an input of one empty element maps the empty
		// name to a list holding one empty statement.
		inserts.put(tablaant, sentencias);

		
		return inserts;
	}
	
	
	/**
	 * Reads non-empty lines up to one containing set term and returns the character after set term
	 * and a space, or ; at end of file. The gathered text is split with the terminator passed in,
	 * the one in force for this block, and one array is always added because split here never
	 * returns an empty array.
	 */
	public String leerSentenciasSimples(String termino,List<String[]> lista) throws C2kServerException {
		String referFin = "set term";
		Pattern pat = Pattern.compile(referFin);
		Matcher mat;
		String nvotermino = ";";
		StringBuffer sb = new StringBuffer();
		String s;

		String[] instr;
		
		try {
			while ((s = br.readLine()) != null) {
				if (s.length() > 0) {
					mat = pat.matcher(s.toLowerCase());
					if (mat.find()) {

						int pos = referFin.length();
						// Assumes the marker starts the line, since the position comes from the
						// marker's length and not from where it was found.
						nvotermino = s.substring(pos + 1, pos + 2);
						break;
					}
					sb.append(s + "\n");
				}
			}
			
			instr = sb.toString().split(";");
			if (!termino.equals(";")) {
				instr = sb.toString().replace(termino, "¬").split("¬");
			
			}
			if(instr!=null && instr.length>0) {
				lista.add(instr);
			}
			return nvotermino;
		}catch (IOException e) {
			throw new C2kServerException("MetaDatos", "leerSentencias", e, "Error al leer el archivo " + nombreArchivo);

		}

	}
	
	
	
	
	
	
	/**
	 * Metodo: extraerdeScript 
	 * Consultas: Este metodo se encarga de analizar el script 
	 * 
	 * @param archivoDic nombre del archivo script
	 * 
	 * @throws CrearBDException
	 * @throws C2kServerException
	 */
	public void extraerdeScript(String archivoDic) throws CrearBDException, C2kServerException {

		this.nombreArchivo = archivoDic;

		abrirArchivo(this.nombreArchivo);
		try {
			analizarScriptAct2();

			// Replaces the blocks gathered by analizarScriptAct2 with excepciones and vistas, each
			// added only when non-null.
			listacrear = new ArrayList<String[]>();
			if (excepciones != null)
				listacrear.add(excepciones);
			if (vistas != null)
				listacrear.add(vistas);
		} catch (IOException e) {

			throw new C2kServerException("MetaObjetos", "actualizarBase", e, "Error al leer el archivo script");

		} finally {

			// Runs even when analysis fails, closing both readers.
			cerrarArchivo();
		}

	}

	
	/**
	 * @return the listacambios
	 */
	public List<String[]> getListacambios() {
		return listacambios;
	}
	/**
	 * @return the listacrear
	 */
	public List<String[]> getListacrear() {
		return listacrear;
	}

	public List<String[]> actualizarGeneradores() throws ExceptionDB {
		/* Estos son los tags de los trigers para extraer la informacion */
		String BI = "BEFORE INSERT";
		String GENID = "GEN_ID";
		Pattern pat = Pattern.compile(("CREATE TRIGGER\\s.*FOR\\s"));
		Matcher mat;
		Pattern patNew = Pattern.compile("NEW\\..*\\s");
		String nombreGen = "";
		String llave = "";
		String nombreTabla = "";

		String patron = "\\s*/\\*.*\\*/\\s*$";
		Pattern patcoment = Pattern.compile(patron);

		List<String[]> filas = new ArrayList<String[]>();
		// trigers must already be filled by analizarScriptAct2; only triggers containing BEFORE
		// INSERT and GEN_ID, in any case, give a row of generator, key column and table.
		for (String triger : trigers) {

			if (triger.toUpperCase().contains(BI) && triger.toUpperCase().contains(GENID)) {

				// Example: CREATE TRIGGER T_BI FOR CLIENTES ACTIVE BEFORE INSERT AS BEGIN NEW.ID =
				// GEN_ID(G_CLIENTES, 1); END gives table CLIENTES from the word after FOR,
				// generator G_CLIENTES from the text between the parenthesis after GEN_ID and the
				// comma, and key ID from the text after NEW. up to the next space.
				mat = pat.matcher(triger.toUpperCase());
				if (mat.find()) {
					nombreTabla = triger.substring(mat.end());
					nombreTabla = nombreTabla.substring(0, nombreTabla.indexOf(' '));
					int posini = triger.toUpperCase().indexOf(GENID);

					String temp = triger.substring(posini);
					posini = posini + temp.indexOf("(");
					posini++;
					nombreGen = triger.substring(posini);
					nombreGen = nombreGen.substring(0, nombreGen.indexOf(","));

				}

				mat = patNew.matcher(triger.toUpperCase());

				if (mat.find()) {
					llave = triger.substring(mat.start());
					llave = llave.substring(llave.indexOf(".") + 1, llave.indexOf(' '));

				}

				// The three names are declared outside the loop, so a trigger in which a pattern
				// finds nothing reuses the previous trigger's values.
				String[] generador = new String[] { nombreGen, llave, nombreTabla };
				filas.add(generador);
			}

		}

		return filas;
	}

	public Map<String, List<String>> getInserts() {
		return inserts;
	}

	
	public void setInserts(Map<String,List<String>> inserts) {
		this.inserts = inserts;
	}

	

}
