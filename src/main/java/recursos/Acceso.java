package recursos;

import java.util.ArrayList;

public class Acceso {
	
	private ArrayList <Integer> imagenes = new ArrayList<Integer>();
	private String nombre;
	private Double latitud;
	private Double longitud;
	private String categoria;

	
	public Acceso(String nom,Double lat,Double lng,ArrayList<Integer> im,String c) {
		nombre = nom;
		latitud = lat;
		longitud = lng;
		imagenes = im;
		categoria = c;

	
	}

	public String getNombre() {
		return nombre;	
	}
	
	public String getCategoria() {
		return categoria;	
	}
	
	/**
	 * Returns the stored degrees scaled by 1e6, so 39.5 comes back as 39500000.0; callers divide
	 * by 1e6 to get degrees.
	 */
	public Double getLatitud() {
		return latitud * 1e6;
	}
	
	public Double getLongitud() {
		return longitud * 1e6;		
	}

	public ArrayList <Integer> getImagenes() {
		return imagenes;
	}
}
