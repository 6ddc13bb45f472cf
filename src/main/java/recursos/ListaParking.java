package recursos;

import java.io.Serializable;

/**
 * Contenedor serializable de una lista de Parking
 */
@SuppressWarnings("serial")
public class ListaParking implements Serializable {

	/**
	 * Package-visible field; null until setLista is called.
	 */
	Lista<Parking> lista;

	public Lista<Parking> getLista() {
		return lista;
	}

	public void setLista(Lista<Parking> lista) {
		this.lista = lista;
	}

}
