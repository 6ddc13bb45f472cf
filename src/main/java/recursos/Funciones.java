package recursos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.mallorca.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.urlimageviewhelper.ImageDownload;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Helpers the screens share: logs, error dialog, lists filtered by category, route or distance,
 * distances and bearings, favourites and map markers.
 */
public class Funciones {

	public static boolean MOSTRARLOG = false;

	public static void log(String tag, String texto) {
		if (MOSTRARLOG)
			Log.d("mallorca" + tag, texto);
	}

	public static boolean StringNullOrEmpty(String s) {
		return s == null || s.length() == 0 || s.equals("null");
	}

	/**
	 * Dialog with the error; its button runs the task again, or closes the screen when there is none.
	 */
	public static void LanzarError(final Activity activity, int titulo, int mensaje, int boton,
			final AsyncTask<String, Float, ?> tarea) {
		new AlertDialog.Builder(activity).setTitle(titulo).setMessage(mensaje).setCancelable(false)
				.setPositiveButton(boton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (tarea != null)
							tarea.execute("");
						else
							activity.finish();
					}
				}).show();
	}

	/**
	 * Categories with that parent; with activas, only those whose filter is on.
	 */
	public static Lista<Categoria> GetCategoriasByPadre(int padre, boolean activas) {
		Lista<Categoria> l = new Lista<Categoria>();
		for (Categoria c : RestClient.getCategorias())
			if (c.getPadreID() == padre && (!activas || c.FiltroActivo()))
				l.add(c);
		return l;
	}

	//cuantas tienen hijos: las que los menus muestran
	public static int ContarCategoriasConHijos(Lista<Categoria> categorias) {
		int n = 0;
		for (Categoria c : categorias)
			if (c.GetHijos().size() > 0)
				n++;
		return n;
	}

	//pois de la categoria, como principal o secundaria
	public static Lista<Parking> getParkingsByCategorias(Lista<Parking> pois, int categoria) {
		Lista<Parking> l = new Lista<Parking>();
		for (Parking p : pois)
			if (p.getCategoriaID() == categoria || (p.getLcatsec() != null && p.getLcatsec().contains(categoria)))
				l.add(p);
		return l;
	}

	//rutas de la categoria que estan dentro de sus fechas (segundos Unix); sin fechas, siempre
	public static Lista<Ruta> getRutasByCategorias(Lista<Ruta> rutas, int categoria) {
		Lista<Ruta> l = new Lista<Ruta>();
		long ahora = System.currentTimeMillis() / 1000;
		for (Ruta r : rutas)
			if (r.GetParentCatID() == categoria && (StringNullOrEmpty(r.getDateFrom()) || StringNullOrEmpty(r.getDateTo())
					|| (Long.parseLong(r.getDateFrom()) <= ahora && Long.parseLong(r.getDateTo()) >= ahora)))
				l.add(r);
		return l;
	}

	//pois de las paradas de la ruta, en su orden
	public static Lista<Parking> getParkingsByRuta(Lista<Parking> pois, int rutaID) {
		Lista<Parking> l = new Lista<Parking>();
		try {
			for (int pos = 1; pos <= RestClient.getRutas().get(rutaID).GetPois().size(); pos++)
				l.add(pois.get(RestClient.getRutas().get(rutaID).GetNodoByPos(pos).GetPoiID()));
		} catch (NoElementoException e) {
			log("", "ruta " + rutaID + " incompleta");
		}
		return l;
	}

	/**
	 * Places other than poiID within radio metres of the point (degrees).
	 */
	public static Lista<Parking> GetCercanos(Double lat, Double lng, Double radio, int poiID) {
		Lista<Parking> l = new Lista<Parking>();
		for (Parking p : RestClient.getPois())
			if (p.getID() != poiID && p.GetLocalizado() != 0
					&& getDistance(lat, lng, p.getLatitud() / 1E6, p.getLongitud() / 1E6) <= radio)
				l.add(p);
		return l;
	}

	//pois dentro del radio de la realidad aumentada
	public static Lista<Parking> getParkingsRadioRA() {
		Lista<Parking> l = new Lista<Parking>();
		if (RestClient.gps == null || !RestClient.gps.isLocation())
			return l;
		Double lat = RestClient.gps.getLatitude(), lng = RestClient.gps.getLongitude();
		for (Parking p : RestClient.getPois())
			if (p.GetLocalizado() != 0 && getDistance(lat, lng, p.getLatitud() / 1E6, p.getLongitud() / 1E6) <= RestClient.radioRA)
				l.add(p);
		return l;
	}

	public Lista<Parking> setDistanceList(Lista<Parking> pois, Double lat, Double lng) {
		for (Parking p : pois)
			p.setDistancia(getDistance(lat, lng, p.getLatitud() / 1E6, p.getLongitud() / 1E6));
		return pois;
	}

	/**
	 * Metres between two points in degrees (haversine).
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Bearing in degrees from the first point to the second, 0 north, clockwise, 0..360.
	 */
	public double getAngulo(double lat1, double lng1, double lat2, double lng2) {
		double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dl) * Math.cos(f2);
		double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	//kilometros con dos decimales
	public static String parseDistancia(double km) {
		return new DecimalFormat("0.00").format(km);
	}

	//deshace los escapes \\uXXXX que trae el texto
	public static String unescape(String s) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
				try {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				} catch (NumberFormatException e) {
					// no es un escape
				}
			}
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * Rebuilds RestClient.favoritos from the ids saved as favourites.
	 */
	public static void insertaFavoritos(Context context) {
		SharedPreferences settings = context.getSharedPreferences("favoritos", Context.MODE_PRIVATE);
		RestClient.favoritos.clear();
		for (Parking p : RestClient.getPois()) {
			p.setFavorito(settings.getBoolean("id" + p.getID(), false));
			if (p.GetFavorito())
				RestClient.favoritos.add(p);
		}
	}

	public static Drawable downloadFile(String url) {
		Bitmap b = ImageDownload.downloadFile(url);
		return b == null ? null : new BitmapDrawable(b);
	}

	//la lista mide lo que sus filas, para que quepa dentro de un scroll
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int alto = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			alto += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = alto + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static HashMap<Marker, Bitmap> iniciarmarker(Activity activity, GoogleMap mapa) throws NoElementoException {
		return iniciarmarker(activity, mapa, RestClient.getPois());
	}

	public static HashMap<Marker, Bitmap> iniciarmarker(Activity activity, GoogleMap mapa, Parking p) throws NoElementoException {
		Lista<Parking> l = new Lista<Parking>();
		l.add(p);
		return iniciarmarker(activity, mapa, l);
	}

	/**
	 * A marker per located place (title its name, snippet its id); the category's pin is
	 * downloaded once per category and ImageAsyncTask puts it on all its markers.
	 */
	private static HashMap<Marker, Bitmap> iniciarmarker(Activity activity, GoogleMap mapa, Lista<Parking> pois)
			throws NoElementoException {
		HashMap<Marker, Bitmap> lista = new HashMap<Marker, Bitmap>();
		HashSet<Integer> categorias = new HashSet<Integer>();
		for (Parking p : pois) {
			if (p.GetLocalizado() == 0)
				continue;
			Marker m = mapa.addMarker(new MarkerOptions().position(p.getLatLong()).title(p.getNombre())
					.snippet(String.valueOf(p.getID())));
			lista.put(m, null);
			if (categorias.add(p.getCategoriaID()))
				ImageDownload.setImageViewDrawable(new ImageView(activity),
						RestClient.getCategorias().get(p.getCategoriaID()).getChincheta(), 32, 32,
						R.drawable.chincheta_defecto, new ImageAsyncTask(lista, m));
		}
		return lista;
	}
}
