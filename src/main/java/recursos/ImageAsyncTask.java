/*
 * Does no real work off the UI thread: doInBackground just returns the first bitmap given to
 * execute, and onPostExecute turns it into a map icon. The icon is set on the given marker and on
 * every marker in lista whose POI shares its category, and each of those entries is re-put with
 * the new bitmap. Marker snippets must hold a POI id as decimal text.
 */
package recursos;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ImageAsyncTask extends AsyncTask<Bitmap, Void, Bitmap> {

	private Marker marker;
	private HashMap<Marker, Bitmap> lista;

	/**
	 * Asigna la imagen al marcador y a todos los marcadores de la misma categoria
	 */

	public ImageAsyncTask(HashMap<Marker, Bitmap> lista, Marker marker) {
		this.marker = marker;
		this.lista = lista;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Bitmap... imagen) {
		return imagen[0];
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		try {

			BitmapDescriptor bdimage = BitmapDescriptorFactory
					.fromBitmap(result);
			marker.setIcon(bdimage);
			lista.remove(marker);
			lista.put(marker, result);
			// The keys are copied first because the loop below removes and re-puts entries in
			// lista, and changing a HashMap while iterating its keySet would throw
			// ConcurrentModificationException.
			Set<Marker> setaux = new HashSet<Marker>();
			for (Marker aux : lista.keySet()) {
				setaux.add(aux);
			}
			Integer catid = RestClient.getPois().get(
					Integer.parseInt(marker.getSnippet())).getCategoriaID();
			for (Marker aux : setaux) {
				if (catid == RestClient.getPois().get(
						Integer.parseInt(aux.getSnippet()))
						.getCategoriaID()) {
					aux.setIcon(bdimage);
					lista.remove(aux);
					lista.put(aux, result);
				}
			}

		} catch (NoElementoException e) {
			e.printStackTrace();
		}
	}

}
