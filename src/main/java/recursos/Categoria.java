/*
 * Describes one category: its id, name, description, color, parent id, child ids, subcategories,
 * icon and pin images, plus flags for filtering and for whether images and auxiliary fields have
 * been loaded. Equality and hashing use only the id, so two instances with the same id count as
 * one in sets and maps. The filter flag starts on, and the color getter supplies white when no
 * usable color is stored.
 */
package recursos;

import java.io.Serializable;
import java.util.ArrayList;

public class Categoria implements Elemento, Serializable {
	
	private Integer id;
	private String nombre;
	private String descripcion;
	private String color;
	/**
	 * Stored as an int; tienePois() reports true only for 1, and any other value counts as false.
	 */
	private int tienePois;
	private int padreID;
	private boolean filtro;
	
	/**
	 * The default empty list is replaced by the constructor argument.
	 */
	private ArrayList <Categoria> subcategorias = new ArrayList<Categoria>();
	private ArrayList <Integer> array_hijos;
	/**
	 * Has no setter, so callers fill this list through the reference GetImagenesProyecto returns.
	 */
	private ArrayList<Integer> imagenesProyecto = new ArrayList<Integer>();
	private boolean imagenesTomadas = false;
	private boolean imagenesPoiTomadas = false;

	private boolean camposauxiliares = false;
	
	private Image icon;
	private Image chincheta;
	
	public Categoria(Integer iden, String nom,String des,ArrayList<Categoria> sub, String col, int th, int pID,Image icono,Image chin,ArrayList<Integer> hijos) {
		id = iden;
		nombre = nom;
		descripcion = des;
		subcategorias = sub;
		color = col;
		tienePois=th;
		padreID = pID;
		// Every new category starts with its filter active.
		this.filtro = true;
		array_hijos = hijos;
		icon = icono;
		this.chincheta = chin;

	}

	public String getNombre() {
		return nombre;	
	}
	
	public boolean IsImagenesTomadas(){
		return this.imagenesTomadas;
	}
	
	public boolean equals(Object obj) {
    	if (obj instanceof Categoria) {
        	Categoria otroObjeto = (Categoria) obj;
        	// The Integer ids are compared with equals, by value, so equal ids above the
        	// small-integer cache still match.
        	return (this.getID().equals(otroObjeto.getID()));
		}
        else {
        	return false;
        }
    }
	
	public int hashCode() {
        // Uses the unboxed id, consistent with equals, which also compares only ids.
        return this.getID();
    }
	
	public void SetImagenesPois(boolean tomadas){
		this.imagenesPoiTomadas = tomadas;
	}
	
	public boolean getImagenesPois(){
		return this.imagenesPoiTomadas;
	}

	public void SetCamposAuxiliares(boolean tomados){
		this.camposauxiliares = tomados;
	}
	
	public boolean getCamposAuxiliares(){
		return this.camposauxiliares;
	}
	
	public ArrayList<Integer> GetHijos(){
		return this.array_hijos;
	}
	
	public String getDescripcion() {
		return descripcion;	
	}
	public void setDescripcion(String des) {
		 descripcion = des;	
	}
	
	public String getColor() {
		// A missing color or the literal text "null" falls back to white, "#ffffff".
		if(color == null || "null".equals(color))
			return "#ffffff";
		
		return color;	
	}
	
	public Integer getID() {
		return id;	
	}
	
	public boolean tienePois() {
		return (tienePois==1);	
	}
	
	public int getPadreID() {
		return padreID;	
	}
	
	public ArrayList <Categoria> getSubCateogias() {
		return subcategorias;
	}
	
	public ArrayList<Integer> GetImagenesProyecto(){
		return this.imagenesProyecto;
	}

	public boolean FiltroActivo(){
		return filtro;
	}
	
	public void SetFiltro(boolean f){
		this.filtro = f;
	}
	
	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public Image getChincheta() {
		return chincheta;
	}

	public void setChincheta(Image chincheta) {
		this.chincheta = chincheta;
	}
}
