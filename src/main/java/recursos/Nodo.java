/*
 * Holds data for one node: a POI id, a radius, an action string, its position, the fs_id, fb_id,
 * codigo and qr values, and two flags. Only visitado and peticionVisitarLanzada change after
 * construction, through their setters.
 */
package recursos;

public class Nodo {
	private Integer poiID;
	private Double radio;
	private String accion;
	private int posicion;
	private String fb_id;
	private String codigo;
	private String fs_id;
	private int qr;
	private boolean visitado;
	/**
	 * Starts false and changes only through setPeticion.
	 */
	private boolean peticionVisitarLanzada=false;
	
	/**
	 * Arguments come in the order poi id, radius, action, position, visited, fs, fb, codigo, qr,
	 * so fs comes before fb here.
	 */
	public Nodo(Integer p, Double rad, String acc,int pos,boolean vis,String fs,String fb,String cod,int q) {
		this.poiID = p;
		this.radio = rad;
		this.accion = acc;
		this.posicion = pos;
		this.visitado = vis;
		this.qr=q;
		this.fs_id=fs;
		this.fb_id=fb;
		this.codigo=cod;
	}
	
	
	public Integer GetPoiID() {
		return this.poiID;
	}
	
	/**
	 * Boxes the int qr into an Integer, so it never returns null.
	 */
	public Integer GetQr() {
		return this.qr;
	}
	
	public String GetFb_id() {
		return this.fb_id;
	}
	
	public String GetFs_id() {
		return this.fs_id;
	}
	
	public String GetCodigo() {
		return this.codigo;
	}
	public Double GetRadio() {
		return radio;
	}
	
	public boolean GetVisitado() {
		return visitado;
	}
	
	public void SetVisitado(boolean v) {
		visitado=v;
	}
	
	public int GetPosicion() {
		return posicion;
	}
	public void setPeticion(boolean b) {
		peticionVisitarLanzada=b;
	}
	
	public boolean getPeticion() {
		return peticionVisitarLanzada;
	}
}
