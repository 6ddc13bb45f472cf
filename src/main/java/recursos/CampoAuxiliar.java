/*
 * Serializable holder for a named auxiliary field with its value, a last-update string and a
 * nested list of comment strings.
 */
package recursos;

import java.io.Serializable;
import java.util.ArrayList;

public class CampoAuxiliar implements Serializable {

	private String nombre;
	private String valor;
	private String ultimaActualizacion;
	private ArrayList<ArrayList<String>> comentarios;
	

	/**
	 * The comment list is kept by reference, so later changes by the caller show through
	 * getComentarios.
	 */
	public CampoAuxiliar(String nom, String val, String ua, ArrayList<ArrayList<String>> va) {
		nombre = nom;
		valor = val;
		ultimaActualizacion = ua;
		comentarios = va;
	}

	public String getNombre() {
		return nombre;
	}
	
	public String getValor() {
		return valor;
	}
	
	public ArrayList<ArrayList<String>> getComentarios() {
		return comentarios;
		
	}
	
}
