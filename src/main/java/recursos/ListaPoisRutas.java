/*
 * Holder pairing a list of POIs, typed as Parking, with a list of routes; both stay null until
 * set.
 */
package recursos;

public class ListaPoisRutas {
	Lista<Parking> pois;
	Lista<Ruta> rutas;

	public Lista<Ruta> getRutas() {
		return rutas;
	}

	public void setRutas(Lista<Ruta> rutas) {
		this.rutas = rutas;
	}

	public Lista<Parking> getPois() {
		return pois;
	}

	public void setPois(Lista<Parking> pois) {
		this.pois = pois;
	}
}
