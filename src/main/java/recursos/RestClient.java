/*
 * Talks to the app's JSON web service over HTTP GET and keeps in static fields the state the
 * screens read: ids, the fetched config, the location and the loaded lists of categories, places
 * and routes. Callers build each URL and end it with formarCadenaWS. get returns the body of a 200
 * answer. getJSON saves that body per list and language and reads the saved copy back when the
 * service can't be reached. The list methods turn the JSON into model objects and give an empty
 * list on malformed data. Set context, as contenidoInicial.inicializar does, before any call that
 * reads files or preferences.
 */
package recursos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import app.mallorca.R;

import com.koushikdutta.urlimageviewhelper.IRestClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Client of the app's web service, and the state the screens share: the lists, the device ids,
 * the config and the location.
 */
public class RestClient implements IRestClient {

	public static final String BASE_URL = "https://ws.mallorca-app.example/";
	public static final String SALT = "m4ll0rc4";
	public static final String FS_CALLBACK_URL = "https://ws.mallorca-app.example/fs_callback";

	/**
	 * getJSON, the preference reads and isOnline() dereference this context without checking it,
	 * so it must be set before they run; only idioma() copes with null.
	 */
	public static Context context;
	/**
	 * The screen whose intent supplies the place id that SeguimientoSocial reports.
	 */
	public static Activity activity;
	public static GPS gps;

	public static String UID = null;
	public static String VERSION = "1.0";
	public static String ua = "";
	public static String deviceID = "";
	public static String suscriberID = "";
	/**
	 * Appended to the Foursquare venue request; while null, the request carries an empty token.
	 */
	public static String FS_TOKEN = null;
	public static Integer autorizar_fb = 0;
	/**
	 * Holds 500 while the no-connection toast has already been shown and the network is still
	 * down, and 0 otherwise; see fallosConexion.
	 */
	public static int errorCode = 0;
	public static float anchoPantalla = 1;

	//configuracion
	public static ArrayList<Integer> top_categorys_ids = new ArrayList<Integer>();
	public static String qr_url_prefix = "";
	/**
	 * GetConfig overwrites this with the config's k1 times 1000, so a k1 of 3600 becomes 3600000.
	 */
	public static Integer k1 = 3600000;
	/**
	 * GetConfig sets this only while the radio_ra preferences file has no radio_ra key, so a
	 * stored value is never replaced by the service's.
	 */
	public static int radioRA = 1000;
	/**
	 * Time in milliseconds of the last successful fetch in getJSON; RealizarVolcado resets it to
	 * 0.
	 */
	public static long ultimorefresco = 0;
	/**
	 * The language the in-memory lists were loaded in; RealizarVolcado compares against it to
	 * notice a change.
	 */
	public static String idiomaalmacen = null;

	//estado
	public static boolean DatosTomados = false;
	public static boolean PoisTomados = false;
	public static boolean isApkRunning = false;
	public static boolean isNotRunning = false;
	public static boolean alertDialogRutaAbierto = false;
	public static boolean listcategoriesrealizando = false;
	public static boolean listpoisrealizando = false;
	public static boolean listroutesrealizando = false;
	public static boolean listtoprealizando = false;
	public static boolean listcategoriesrealizado = false;
	public static boolean listpoisrealizado = false;
	public static int BackDetalle = 0;
	public static Integer rutaID = null;

	//orden y posicion
	public static boolean ordenLat = false;
	public static boolean ordenLon = false;
	public static String tipoOrden = "distancia";
	public static Double latActual = null;
	public static Double lngActual = null;

	public static ArrayList<Parking> favoritos = new ArrayList<Parking>();

	/**
	 * The setters replace these references rather than filling the lists, and setPois also raises
	 * PoisTomados.
	 */
	private static Lista<Categoria> categorias = new Lista<Categoria>();
	private static Lista<Parking> pois = new Lista<Parking>();
	private static Lista<Ruta> rutas = new Lista<Ruta>();
	private static ArrayList<Parking> poisTop = new ArrayList<Parking>();

	public static Lista<Categoria> getCategorias() { return categorias; }
	public static void setCategorias(Lista<Categoria> c) { categorias = c; }
	public static Lista<Parking> getPois() { return pois; }
	/**
	 * Returns the same list object as getPois.
	 */
	public static Lista<Parking> getParkings() { return pois; }
	public static void setPois(Lista<Parking> p) { pois = p; PoisTomados = true; }
	public static Lista<Ruta> getRutas() { return rutas; }
	public static void setRutas(Lista<Ruta> r) { rutas = r; }
	public static ArrayList<Parking> getPoisTop() { return poisTop; }
	public static void setPoisTop(ArrayList<Parking> p) { poisTop = p; }

	public static void AlmacenarCategorias(Lista<Categoria> c) { setCategorias(c); }
	public static void AlmacenarPois(Lista<Parking> p) { setPois(p); }
	public static void AlmacenarRutas(Lista<Ruta> r) { setRutas(r); }
	public static void AlmacenarTop(ArrayList<Parking> p) { setPoisTop(p); }

	/**
	 * Puts in memory the lists kept on disk for that language when the language changed since they
	 * were loaded, and makes the next resume fetch them again.
	 */
	public static void RealizarVolcado(String idioma) {
		// The first call only records the language, since nothing has been loaded in another
		// language yet.
		if (idiomaalmacen == null)
			idiomaalmacen = idioma;
		if (idioma.equals(idiomaalmacen))
			return;
		// A null url means no request is made; only the copies saved on disk for that language are
		// read.
		Lista<Categoria> c = ListCategorias(null, true, idioma);
		Lista<Parking> p = initParkings(null, true, idioma);
		Lista<Ruta> r = ListRutas(null, true, idioma);
		// An empty result, from a missing or malformed file, keeps the list already in memory
		// instead of blanking it.
		if (!c.isEmpty()) setCategorias(c);
		if (!p.isEmpty()) setPois(p);
		if (!r.isEmpty()) setRutas(r);
		idiomaalmacen = idioma;
		ultimorefresco = 0;
	}

	//parametros que lleva cada llamada
	public static String formarCadenaWS() {
		// With UID null, language es, version 1.0 and no location, this gives
		// &uid=&lang=es&version=1.0&os=android&lat=&lng=. Only the version is URL-encoded.
		return "&uid=" + (UID == null ? "" : UID) + "&lang=" + idioma() + "&version=" + enc(VERSION)
				+ "&os=android&lat=" + (latActual == null ? "" : latActual) + "&lng=" + (lngActual == null ? "" : lngActual);
	}

	/**
	 * Reads key idioma from the <package>idioma preferences, falling back to the device locale's
	 * language; the locale is also used while context is unset.
	 */
	private static String idioma() {
		if (context == null)
			return Locale.getDefault().getLanguage();
		return context.getSharedPreferences(context.getPackageName() + "idioma", Context.MODE_PRIVATE)
				.getString("idioma", Locale.getDefault().getLanguage());
	}

	private static String enc(String s) {
		try {
			// Java always provides UTF-8, so in practice the catch that returns s unencoded is not
			// reached.
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	public static boolean isOnline() {
		return isOnline(context);
	}

	private static boolean isOnline(Context c) {
		NetworkInfo ni = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public boolean isOnlineWs(Context c) { return isOnline(c); }
	public String urlFormWS(Context c) { return formarCadenaWS(); }
	public String getBaseUrl() { return BASE_URL; }

	/**
	 * GET on the web service; the body of a 200 answer, or null.
	 */
	static String get(String url) {
		try {
			// Spaces become %20 because HttpGet builds a URI that rejects a raw space; other
			// unsafe characters are left as they are.
			HttpResponse r = new DefaultHttpClient().execute(new HttpGet(url.replace(" ", "%20")));
			// The body is read before the status is checked so that a non-200 answer can be logged
			// together with its text.
			String body = EntityUtils.toString(r.getEntity(), "UTF-8");
			if (r.getStatusLine().getStatusCode() == 200)
				return body;
			Funciones.log("", "ws " + r.getStatusLine().getStatusCode() + " " + body);
		} catch (Exception e) {
			Funciones.log("", "ws " + e);
		}
		// A non-200 answer, an I/O error and a malformed URL all end here as null.
		return null;
	}

	/**
	 * The service's answer for url as JSON; with local, the copy kept from the last answer in that
	 * language when the service can't be reached (url null: the copy only).
	 */
	private static JSONObject getJSON(String url, boolean local, String idioma, String nombre) {
		// Uses one file per list name and language, such as pois_en.json, so a language switch
		// never reads another language's copy.
		File f = new File(context.getFilesDir(), nombre + "_" + idioma + ".json");
		String body = url == null ? null : get(url);
		try {
			if (body != null) {
				// Only a fresh answer updates the refresh time and overwrites the saved copy;
				// reading the copy changes neither.
				ultimorefresco = System.currentTimeMillis();
				FileOutputStream out = new FileOutputStream(f);
				out.write(body.getBytes("UTF-8"));
				out.close();
			} else if (local && f.exists()) {
				byte[] b = new byte[(int) f.length()];
				FileInputStream in = new FileInputStream(f);
				in.read(b);
				in.close();
				body = new String(b, "UTF-8");
			}
			// A body that is not a JSON object also ends as null, through the catch.
			return body == null ? null : new JSONObject(body);
		} catch (Exception e) {
			Funciones.log("", "json " + e);
			return null;
		}
	}

	/**
	 * Fetches a uid from url, keeps it in UID and persists it in the uid preferences. Returns
	 * false when the request fails or the answer has no uid string.
	 */
	public static boolean RequestUID(String url, int intento) {
		try {
			String body = get(url);
			if (body == null)
				return false;
			UID = new JSONObject(body).getString("uid");
			SharedPreferences.Editor editor = context.getSharedPreferences("uid", Context.MODE_PRIVATE).edit();
			editor.putString("uid", UID);
			// commit writes synchronously, so the uid is on disk before true is returned.
			editor.commit();
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Returns 1 on success and 0 when the request fails or a key is missing. Keys are applied in
	 * order, so a missing qr_url_prefix still leaves the new top_categorys_ids in place.
	 */
	public static int GetConfig(String url) {
		try {
			String body = get(url);
			if (body == null)
				return 0;
			JSONObject c = new JSONObject(body).getJSONObject("config");
			JSONArray tops = c.getJSONArray("top_categorys_ids");
			top_categorys_ids = new ArrayList<Integer>();
			for (int i = 0; i < tops.length(); i++)
				top_categorys_ids.add(tops.getInt(i));
			qr_url_prefix = c.getString("qr_url_prefix");
			k1 = c.getInt("k1") * 1000;
			if (!context.getSharedPreferences("radio_ra", Context.MODE_PRIVATE).contains("radio_ra"))
				radioRA = c.getInt("radio_ra");
			return 1;
		} catch (JSONException e) {
			return 0;
		}
	}

	/**
	 * Builds an Image from an object with id and modified. Icons, pins and place and route photos
	 * all share this form.
	 */
	private static Image imagen(JSONObject o) throws JSONException {
		Image im = new Image();
		im.setImageID(o.getString("id"));
		im.setModified(o.getString("modified"));
		return im;
	}

	private static ArrayList<Integer> enteros(JSONArray a) throws JSONException {
		ArrayList<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getInt(i));
		return l;
	}

	public static Lista<Categoria> ListCategorias(String url, boolean local) {
		return ListCategorias(url, local, idioma());
	}

	/**
	 * Any category missing a required field discards the whole result, so a partial tree is never
	 * returned.
	 */
	private static Lista<Categoria> ListCategorias(String url, boolean local, String idioma) {
		Lista<Categoria> lista = new Lista<Categoria>();
		try {
			JSONObject json = getJSON(url, local, idioma, "categorias");
			if (json != null)
				añadirCategorias(json.getJSONArray("categories"), lista);
		} catch (JSONException e) {
			return new Lista<Categoria>();
		}
		return lista;
	}

	//todas las categorias en una lista, cada una con sus hijas
	private static ArrayList<Categoria> añadirCategorias(JSONArray a, Lista<Categoria> lista) throws JSONException {
		ArrayList<Categoria> nivel = new ArrayList<Categoria>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			ArrayList<Categoria> hijas = añadirCategorias(o.getJSONArray("children"), lista);
			ArrayList<Integer> hijos = new ArrayList<Integer>();
			for (Categoria h : hijas)
				hijos.add(h.getID());
			Categoria c = new Categoria(o.getInt("id"), o.getString("name"), o.getString("description"), hijas,
					o.getString("color"), o.getInt("has_pois"), o.getInt("parent_id"), imagen(o.getJSONObject("icon")),
					imagen(o.getJSONObject("pin")), hijos);
			lista.add(c);
			nivel.add(c);
		}
		return nivel;
	}

	/**
	 * Raises PoisTomados only when places were found; an empty answer leaves it as it was.
	 */
	public static Lista<Parking> initParkings(String url, boolean local) {
		Lista<Parking> l = initParkings(url, local, idioma());
		if (!l.isEmpty())
			PoisTomados = true;
		return l;
	}

	private static Lista<Parking> initParkings(String url, boolean local, String idioma) {
		return parsePois(getJSON(url, local, idioma, "pois"));
	}

	public static ArrayList<Parking> initParkingsTop(String url) {
		// Always falls back to the saved top_<language>.json copy when the request fails.
		return parsePois(getJSON(url, true, idioma(), "top")).getArrayList();
	}

	/**
	 * The place lists, the top list and the search all use this parser. A null JSON, or any place
	 * missing a field, gives an empty list.
	 */
	static Lista<Parking> parsePois(JSONObject json) {
		Lista<Parking> lista = new Lista<Parking>();
		if (json == null)
			return lista;
		try {
			JSONArray a = json.getJSONArray("pois");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				ArrayList<String> img = new ArrayList<String>();
				ArrayList<String> mod = new ArrayList<String>();
				ArrayList<Image> imagenes = new ArrayList<Image>();
				JSONArray ai = o.getJSONArray("images");
				// Each image is kept both as an Image object and in parallel lists of ids and
				// modified times at matching indices.
				for (int j = 0; j < ai.length(); j++) {
					Image im = imagen(ai.getJSONObject(j));
					imagenes.add(im);
					img.add(im.getImageID());
					mod.add(im.getModified());
				}
				Parking p = new Parking(o.getInt("id"), o.getString("name"), o.getString("description"),
						o.getString("address"), o.getString("phone"), o.getInt("category_id"), o.getDouble("lat"),
						o.getDouble("lng"), o.getDouble("alt"), null, 0.0, img, mod, new ArrayList<CampoAuxiliar>(),
						o.getString("url"), false, o.getString("fs_id"), o.getString("email"), o.getInt("located"),
						enteros(o.getJSONArray("secondary_categories")));
				p.setListaImagenes(imagenes);
				lista.add(p);
			}
		} catch (JSONException e) {
			return new Lista<Parking>();
		}
		return lista;
	}

	/**
	 * Never null: empty when the service fails. A stop saved as visited
	 * ("visitado_<ruta>_<poi>") comes back visited.
	 */
	public static Lista<Ruta> ListRutas(String url, boolean local) {
		return ListRutas(url, local, idioma());
	}

	private static Lista<Ruta> ListRutas(String url, boolean local, String idioma) {
		Lista<Ruta> lista = new Lista<Ruta>();
		try {
			JSONObject json = getJSON(url, local, idioma, "rutas");
			if (json == null)
				return lista;
			JSONArray a = json.getJSONArray("routes");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				ArrayList<Nodo> nodos = new ArrayList<Nodo>();
				JSONArray an = o.getJSONArray("stops");
				for (int j = 0; j < an.length(); j++) {
					JSONObject n = an.getJSONObject(j);
					// The key names both the preferences file and the entry inside it; for
					// example, visitado_5_12 is poi 12 on route 5. Only the string 1 counts as
					// visited.
					String clave = "visitado_" + o.getInt("id") + "_" + n.getInt("poi_id");
					boolean visitado = "1".equals(context.getSharedPreferences(clave, Context.MODE_PRIVATE).getString(clave, null));
					nodos.add(new Nodo(n.getInt("poi_id"), n.getDouble("radius"), n.getString("action"), n.getInt("position"),
							visitado, n.getString("fs_id"), n.getString("fb_id"), n.getString("code"), n.getInt("qr")));
				}
				ArrayList<String> nombres = new ArrayList<String>();
				ArrayList<String> fechas = new ArrayList<String>();
				JSONArray ai = o.getJSONArray("images");
				for (int j = 0; j < ai.length(); j++) {
					nombres.add(ai.getJSONObject(j).getString("id"));
					fechas.add(ai.getJSONObject(j).getString("modified"));
				}
				// date_from becomes the first second of its day and date_to the last, so a route
				// with both set to the same day is open all of that day.
				Ruta r = new Ruta(o.getInt("id"), o.getInt("parent_category_id"), o.getString("name"),
						o.getString("description"), segundos(o.getString("date_from"), false), segundos(o.getString("date_to"), true), nodos,
						o.getBoolean("strict_order"), o.getBoolean("visible"), nombres, fechas);
				// The first photo, if there is one, also becomes the route's image.
				if (ai.length() > 0)
					r.setImagen(imagen(ai.getJSONObject(0)));
				lista.add(r);
			}
		} catch (JSONException e) {
			return new Lista<Ruta>();
		}
		return lista;
	}

	//fecha "yyyy-MM-dd" en segundos Unix, desde el comienzo del dia o hasta su final; otro texto queda igual
	private static String segundos(String fecha, boolean hasta) {
		try {
			// The date is parsed in the device's default time zone, so 1970-01-02 gives 86400 only
			// where that zone is UTC. The end of the day adds 86399 seconds.
			long s = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fecha).getTime() / 1000;
			return String.valueOf(hasta ? s + 86399 : s);
		} catch (ParseException e) {
			// Text that does not start with a yyyy-MM-dd date is passed through unchanged.
			return fecha;
		}
	}

	/**
	 * Returns each auxiliary field of one place with its name, value and update time. Unlike the
	 * list methods, it gives null rather than an empty list when the request fails or a field is
	 * malformed.
	 */
	public static ArrayList<CampoAuxiliar> ObtenerCamposAuxiliares(int poiID) {
		ArrayList<CampoAuxiliar> campos = new ArrayList<CampoAuxiliar>();
		try {
			String body = get(BASE_URL + "?method=ListAuxFields&poi=" + poiID + formarCadenaWS());
			if (body == null)
				return null;
			JSONArray a = new JSONObject(body).getJSONArray("fields");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				campos.add(new CampoAuxiliar(o.getString("name"), o.getString("value"), o.getString("updated"),
						new ArrayList<ArrayList<String>>()));
			}
		} catch (JSONException e) {
			return null;
		}
		return campos;
	}

	/**
	 * The place's Foursquare rating and tips (text, url, time, user) from its venue.
	 */
	public static void GetFS(int poiID) throws NoElementoException {
		// The place is looked up in the loaded list before any request; NoElementoException from
		// that lookup goes to the caller.
		Parking p = pois.get(poiID);
		try {
			String body = get("https://api.foursquare.com/v2/venues/" + p.GetFsID() + "?oauth_token="
					+ (FS_TOKEN == null ? "" : FS_TOKEN) + "&v=20130913");
			if (body == null)
				return;
			JSONObject venue = new JSONObject(body).getJSONObject("response").getJSONObject("venue");
			// A venue without a rating gets 0.
			p.SetRating(venue.optDouble("rating", 0));
			ArrayList<ArrayList<String>> comentarios = new ArrayList<ArrayList<String>>();
			JSONArray grupos = venue.getJSONObject("tips").getJSONArray("groups");
			// Tips from every group are flattened in order. Each becomes [text, url or empty,
			// createdAt as text, author's first name].
			for (int g = 0; g < grupos.length(); g++) {
				JSONArray items = grupos.getJSONObject(g).getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject t = items.getJSONObject(i);
					ArrayList<String> c = new ArrayList<String>();
					c.add(t.getString("text"));
					c.add(t.optString("url", ""));
					c.add(String.valueOf(t.getLong("createdAt")));
					c.add(t.getJSONObject("user").getString("firstName"));
					comentarios.add(c);
				}
			}
			// The rating was set before the tips were parsed, so a malformed tip keeps the new
			// rating but sets neither the tips nor the fetched flag.
			p.SetComentarios(comentarios);
			p.setFsTomado();
		} catch (JSONException e) {
			Funciones.log("", "fs " + e);
		}
	}

	/**
	 * The places whose texts hold the words, in the categories given, within distancia metres of
	 * the location (0: anywhere).
	 */
	public static Lista<Parking> busquedaAvanzada(String palabra, String categorias, int distancia) {
		// categorias is sent as given, while only the search text is URL-encoded.
		String body = get(BASE_URL + "?method=Search&text=" + enc(palabra) + "&Category=" + categorias
				+ "&distance=" + distancia + formarCadenaWS());
		try {
			// Search answers use the same places format but are never saved to disk.
			return parsePois(body == null ? null : new JSONObject(body));
		} catch (JSONException e) {
			return new Lista<Parking>();
		}
	}

	/**
	 * Counts a share on red of the place on the screen that shares (activity, extra "poid").
	 */
	public static void SeguimientoSocial(RedSocial red) {
		get(BASE_URL + "?method=Social&network=" + red + "&poi=" + activity.getIntent().getIntExtra("poid", 0) + formarCadenaWS());
	}

	/**
	 * Warns once while there is no connection.
	 */
	public static void fallosConexion(Context c, Activity a) {
		// Coming back online clears the flag, so the next loss of connection warns again.
		if (isOnline(c))
			errorCode = 0;
		else if (errorCode != 500) {
			// Set before the toast, so repeated calls during the same outage stay silent.
			errorCode = 500;
			Toast.makeText(a, R.string.error_conexion, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Low-power coarse criteria for choosing a location provider; createFineCriteria is the
	 * high-accuracy, high-power counterpart.
	 */
	public static Criteria createCoarseCriteria() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setPowerRequirement(Criteria.POWER_LOW);
		return c;
	}

	public static Criteria createFineCriteria() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		return c;
	}
}
