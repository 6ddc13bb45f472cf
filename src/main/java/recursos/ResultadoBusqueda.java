/*
 * Holds one search entry: the search text, an optional Parking element and a flag marking whether
 * it came from history.
 */
package recursos;

public class ResultadoBusqueda {

	
	String busqueda;
	Parking elemento;
	boolean historial;
	public String getBusqueda() {
		return busqueda;
	}
	public void setBusqueda(String busqueda) {
		this.busqueda = busqueda;
	}
	public boolean isHistorial() {
		return historial;
	}
	public Parking getElemento() {
		return elemento;
	}
	public void setElemento(Parking elemento) {
		this.elemento = elemento;
	}
	public void setHistorial(boolean historial) {
		this.historial = historial;
	}
	@Override
	public boolean equals(Object o) {
		// Only the search text decides equality, so the same text with a different element or
		// history flag still counts as equal.
		if(o instanceof ResultadoBusqueda)
			return (((ResultadoBusqueda)o).getBusqueda().equals(this.getBusqueda()));
			
		return false;
	}
}
