/*
 * Holds either a place (Parking) or a route, with lugar telling which one is in use. Sorting puts
 * routes before places, orders places by Parking's own comparison and treats any two routes as
 * equal.
 */
package recursos;

public class ElementoListado implements Comparable<ElementoListado> {

	private Ruta ruta;
	private Parking poi;
	private boolean lugar;
	
	public ElementoListado() {
	}
	
	public Ruta getRuta() {
		return ruta;
	}
	
	public void setRuta(Ruta ruta) {
		this.ruta = ruta;
	}
	
	public Parking getPoi() {
		return poi;
	}
	
	public void setPoi(Parking poi) {
		this.poi = poi;
	}
	
	public boolean isLugar() {
		return lugar;
	}
	
	public void setLugar(boolean lugar) {
		this.lugar = lugar;
	}
	
	@Override
	public int compareTo(ElementoListado another) {
		// Both are places, so the Parking order decides.
		if(another.isLugar() && this.isLugar()){
			return this.getPoi().compareTo(another.getPoi());
		}
		else if(this.isLugar() != another.isLugar()){
			// Exactly one is a place, and the route sorts first: a route returns -1 and a place
			// returns 1.
			if(!this.isLugar()){
				return -1;
			}
			else{
				return 1;
			}
		}
		else{
			return 0;
		}
	}
}
