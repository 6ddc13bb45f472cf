package app.mallorca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.koushikdutta.urlimageviewhelper.ImageDownload;

import facebook.BaseDialogListener;
import facebook.BaseRequestListener;
import facebook.LoginButton;
import facebook.SessionEvents;
import facebook.SessionStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import recursos.ActualizarBrujula;
import recursos.Categoria;
import recursos.FsAPI;
import recursos.Funciones;
import recursos.Lista;
import recursos.NoElementoException;
import recursos.Nodo;
import recursos.Parking;
import recursos.RestClient;
import recursos.Ruta;

/**
 * Besides being the screen, the activity is its own sensor listener: onPause unregisters it and
 * onResume registers it again, so the arrows only move while the screen is in the foreground.
 */
public class VistaListaRutas extends BaseActivity implements
SensorEventListener, AbsListView.OnScrollListener {

	/**
	 * Action that makes every registered instance of this screen finish. Visitar and the other
	 * restart paths send the same text as a literal rather than through this constant, so the two
	 * must stay equal.
	 */
	public static final String BROADCAST_FINALIZAR = "app.mallorca.FINALIZARRUTAS";
	/**
	 * Set to this activity in onResume. The receiver and the Foursquare toasts use it.
	 */
	private Activity este;
	/**
	 * Static, so the value outlives an instance. If the launching intent carries no extras, the
	 * NullPointerException in onResume is caught and the id left by an earlier instance is used.
	 * Negative ids are turned positive before use.
	 */
	public static int rutaID = 0;
	private boolean result = false;
	private int resultado = 0;
	private int initCategorias = 0;
	private Integer resultPoi = null;
	private String Tipo = null;
	private ProgressDialog dialog;
	private float d;
	Ruta ruta;
	/**
	 * Time in milliseconds of the last arrow refresh. The starting value 0 lets the first
	 * qualifying sensor event refresh at once.
	 */
	long horaActual = 0; // para evitar rastralear demasiado.

	/**
	 * Smoothed latest accelerometer and magnetic readings. Each stays null until the first event
	 * of its sensor arrives, and no azimuth is computed until both are set.
	 */
	float[] mGravity;
	float[] mGeomagnetic;

	/**
	 * Heading in degrees with the sign flipped, recomputed on each usable sensor event.
	 */
	Float azimut;
	private SensorManager mSensorManager;
	Sensor accelerometer;
	Sensor magnetometer;

	Context context;
	Display display;
	ImageView imagen;
	LinearLayout menuL;
	/**
	 * These four vectors are filled in the same loop as parkings, one entry per stop row. Index z
	 * therefore refers to the same stop in all of them, and ActualizarBrujulas depends on that.
	 * PintarCategorias clears them all before rebuilding.
	 */
	Vector<ActualizarBrujula> brujulas = new Vector<ActualizarBrujula>();
	Vector<TextView> distancias = new Vector<TextView>();
	Vector<TextView> arrayKM = new Vector<TextView>();
	Vector<TextView> IcosVisitados = new Vector<TextView>();
	/**
	 * Stops of the shown route, in row order. onSensorChanged writes their angles and
	 * ActualizarBrujulas reads them.
	 */
	ArrayList<Parking> parkings = new ArrayList<Parking>();
	/**
	 * Node the screen was opened for. It stays 0 when the intent has none, and then
	 * ComprobarVisitado offers nothing.
	 */
	int nodoID = 0;
	int poiID;
	/**
	 * The check-in options of the arrived node, filled by ComprobarVisitado. An empty id or a
	 * cod_qr of 0 hides the matching button.
	 */
	String fs_id = "";
	String fb_id = "";
	String cod_vis = "";
	int cod_qr = 0;
	private Button mPostButton;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private LoginButton mLoginButton;
	
	String[] permissions = {
            "offline_access", "publish_stream", "user_photos", "user_checkins", "photo_upload", "friends_checkins"
    };
	final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	EditText comentarioFS;
	/**
	 * Lets the WebView callback in loginFS take the token and run CheckFS only once, even if
	 * several later page loads still carry the token fragment.
	 */
	boolean ejecutadoFS = false;
	// No view of this screen is bound to mText or mPostButton: they stay null.
	private TextView mText;
	// One of each for this screen, registered at the Facebook check-in, removed at onDestroy.
	private SampleAuthListener authListener = new SampleAuthListener();
	private SampleLogoutListener logoutListener = new SampleLogoutListener();
	boolean initParkings;
	boolean iniciado = false;
	private LinearLayout div_aceptar_codigo;
	private String userUID;
	private String bus = "";

	boolean isFirstClick = true;

	/**
	 * Paired with the registration in onResume, so sensor events stop while the screen is paused.
	 */
	@Override
	public void onPause(){
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Closes this screen when a search-finished broadcast arrives. It is registered in onResume.
	 */
	private BroadcastReceiver receiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {

			finish();
		}
	};

	/**
	 * Closes this screen on BROADCAST_FINALIZAR. The receiver is registered in onResume and only
	 * unregistered in onDestroy, so instances paused further back in the stack also finish when a
	 * restart path sends it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {

			if (este != null) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy(){

		// The receivers and the Facebook listeners are removed here rather than in onPause,
		// matching the lifetime described above.
		unregisterReceiver(receiver1);
		unregisterReceiver(receiver);
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);

		unbindDrawables(findViewById(R.id.lista));
		// Clears the shared route id that onResume published.
		RestClient.rutaID = null;

		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	/**
	 * Broadcasts the FINALIZARLISTADO action before this screen navigates to another section.
	 */
	public void finalizarVistaListado() {
		Intent broadcast = new Intent();
		broadcast.setAction("app.mallorca.FINALIZARLISTADO");
		sendBroadcast(broadcast);
	}

	/**
	 * Walks the view tree depth-first, detaches each background drawable's callback, then empties
	 * each group. AdapterView is skipped for the emptying step because it refuses removeAllViews
	 * with an exception.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(AdapterView.class.isInstance(view))) {
					((ViewGroup) view).removeAllViews();
				}

				return;
			}
		}
	}

	/**
	 * Everything is set up here rather than in onCreate, so each return to the screen re-reads the
	 * extras and rebuilds the list. onActivityResult and the Foursquare failure paths also call
	 * this method directly to rebuild.
	 */
	@Override
	public void onResume() {
		super.onResume();
		este = this;

		// Para escuchar a finalizar y cerrar esta vista.
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("app.mallorca.FINALIZARBUSUEDA");
		registerReceiver(receiver1, filter1);

		// Para finalizar esta actividad.
		IntentFilter filterfinalizarruta = new IntentFilter();
		filterfinalizarruta.addAction(VistaListaRutas.BROADCAST_FINALIZAR);
		registerReceiver(receiver, filterfinalizarruta);

		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.cargando_datos));
		dialog.setCancelable(false);

		// bundle.get returns null for a missing key, and the unboxing cast then throws the same
		// NullPointerException as a missing bundle. Both cases leave the earlier values in place.
		Bundle bundle = getIntent().getExtras();
		try {
			rutaID = (Integer) bundle.get("rutaID");
			nodoID = (Integer) bundle.get("nodoID");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// A negative id is accepted as its positive value, so -7 becomes 7.
		if (rutaID < 0) {
			rutaID = rutaID * -1;
		}

		Funciones.log("", "llegamos a vista rutas con rutaID " + rutaID
				+ " y nodo " + nodoID);
		// Published for other classes, together with this activity and the application context
		// below.
		RestClient.rutaID = rutaID;

		context = this;

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		RestClient.context = getApplicationContext();
		RestClient.activity = this;

		// Both sensors deliver at the UI rate. lowPass smooths the readings and a 500 ms throttle
		// limits the redraws.
		mSensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this, magnetometer,
				SensorManager.SENSOR_DELAY_UI);

		// With no routes loaded, PintarCategorias is not called, so no content view is set either.
		if (RestClient.getRutas().size() > 0) {
			try {
				PintarCategorias();
			} catch (NoElementoException e) {
				getDialog().show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * requestWindowFeature must run before any setContentView, and that happens later in
	 * PintarCategorias.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Builds the whole screen in order: layout, header with the route name, an optional image, an
	 * optional HTML description, one row per stop, then ComprobarVisitado and the toolbar buttons.
	 * If the route or a node lookup throws, the rows stop there and the error dialog is shown, but
	 * ComprobarVisitado still runs.
	 */
	public void PintarCategorias() throws NoElementoException {

		setContentView(R.layout.lista);
		iniciado = true;
		View txvFav = findViewById(R.id.icon_fav);

		// The favourites icon is hidden only when points are loaded and there are no favourites.
		// With no points loaded, the layout's own visibility is kept.
		if (RestClient.getPois().size() != 0){
			if(RestClient.favoritos.size() == 0){
				txvFav.setVisibility(View.GONE);
			}else{
				txvFav.setVisibility(View.VISIBLE);
			}
		}

		// Opens the favourites listing with clase 6 and tipo 1, closes the listing screens by
		// broadcast and finishes this one.
		txvFav.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(VistaListaRutas.this,
						VistaListado.class);
				intent.putExtra("clase", 6);
				intent.putExtra("tipo", 1);
				RestClient.BackDetalle = 6;
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int height = displaymetrics.heightPixels;
		int widthcuadrado = (height * 96) / 974;

		ScrollView scrollViewTotal = ((ScrollView) findViewById(R.id.scrol));
		div_aceptar_codigo = (LinearLayout)findViewById(R.id.div_aceptar_codigo);
		// Runs before any row is built, so the distance texts start from the current position.
		ActualizarDistancia();
		Funciones.log("", "Pintando...");

		// Pixels per dp. For example, at density 3, 40 * d gives a 120 px high header.
		d = this.getResources().getDisplayMetrics().density;

		LinearLayout ly = (LinearLayout) findViewById(R.id.contenedorCategorias);

		ly.removeAllViews();
		brujulas.removeAllElements();
		distancias.removeAllElements();
		parkings = new ArrayList<Parking>();
		arrayKM.removeAllElements();
		IcosVisitados.removeAllElements();

		try {
			// The route is looked up by rutaID. A missing id throws NoElementoException and jumps
			// straight to the catch below, skipping every row.
			ruta = RestClient.getRutas().get(rutaID);

			LinearLayout pois= new LinearLayout(this);

			LinearLayout.LayoutParams ParamsPois = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			pois.setLayoutParams(ParamsPois);
			pois.setBackgroundColor(getResources().getColor(
					R.color.gris));
			pois.setOrientation(LinearLayout.VERTICAL);

			int widthPoi = displaymetrics.widthPixels/2;

			LinearLayout textos= new LinearLayout(this);

			LinearLayout.LayoutParams ParamsTextos = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int)(40 * d));
			ParamsTextos.setMargins(0, (int) (2 * d), 0, 0);
			textos.setLayoutParams(ParamsTextos);
			textos.setOrientation(LinearLayout.HORIZONTAL);
			textos.setBackgroundColor(getResources().getColor(
					R.color.fondo_menu));

			LinearLayout texto= new LinearLayout(this);

			LinearLayout.LayoutParams ParamsTexto = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

			texto.setLayoutParams(ParamsTexto);
			texto.setPadding((int) (10 * d), 0,0,0);
			texto.setOrientation(LinearLayout.HORIZONTAL);
			texto.setGravity(Gravity.CENTER_VERTICAL);


			TextView tizq= new TextView(this);
			tizq.setText(ruta.getNombre().toUpperCase());
			tizq.setTextColor(getResources().getColor(R.color.casi_negro));
			tizq.setTextSize(18);
			texto.addView(tizq);

			// add borde textos
			textos.addView(texto);
			ly.addView(textos);

			// Only the points that belong to this route, and their order sets the row order.
			Lista<Parking> p = Funciones.getParkingsByRuta(RestClient.getPois(), ruta.GetID());
			// True until the first hidden stop is met. It is used by the strict-order rule further
			// down.
			boolean siguienteAdescurbrir = true;

			// The route image is shown only when its id is non-null, not the text "null" and not
			// empty.
			if (ruta.getImagen() != null)
				if (ruta.getImagen().getImageID() != null)
					if (!ruta.getImagen().getImageID().equals("null"))
						if (!ruta.getImagen().getImageID().equals("")){
							RelativeLayout imagenrelog = new RelativeLayout(this);

							RelativeLayout.LayoutParams Paramsimg = new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT, (int) TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP,
											180, getResources()
											.getDisplayMetrics()));

							RelativeLayout.LayoutParams Paramsreloj = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							Paramsreloj.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
							imagenrelog.setLayoutParams(Paramsimg);

							ProgressBar reloj = new ProgressBar(this);
							reloj.setLayoutParams(Paramsreloj);
							imagen = new ImageView(this);
							imagen.setLayoutParams(Paramsimg);
							imagen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager()
							.getDefaultDisplay()
							.getMetrics(metrics);

							// Divides the screen width by a factor chosen from the density bucket.
							// For example, a 1080 px wide xxhigh screen gives 1080 / 3 = 360,
							// which is passed to ImageDownload together with the height 180.
							// Densities not listed keep the factor 1.
							float scale = 1;
							switch (metrics.densityDpi) {
							case DisplayMetrics.DENSITY_HIGH:
								scale = 1.5f;
								break;
							case DisplayMetrics.DENSITY_MEDIUM:
								scale = 1;
								break;
							case DisplayMetrics.DENSITY_LOW:
								scale = .75f;
								break;

							case DisplayMetrics.DENSITY_XHIGH:
								scale = 2f;
								break;
							case DisplayMetrics.DENSITY_XXHIGH:
								scale = 3f;
								break;

							case DisplayMetrics.DENSITY_XXXHIGH:
								scale = 4f;
								break;
							}

							@SuppressWarnings("deprecation")
							int widthPixel = (int) (((WindowManager) getSystemService(WINDOW_SERVICE))
									.getDefaultDisplay().getWidth() / scale);

							ImageDownload.setImageViewDrawable(imagen,
									ruta.getImagen(), widthPixel, 180, 0);

							// A route with no image names hides the image view even though a
							// download was requested for it.
							if (ruta.getNombreImagenes() == null || ruta.getNombreImagenes().isEmpty()) {
								imagen.setVisibility(View.GONE);
							}

							imagenrelog.addView(reloj);
							imagenrelog.addView(imagen);
							pois.addView(imagenrelog);
						}

			// The description is shown only when it is non-null, not the text "null" and
			// non-empty. It is rendered as HTML.
			if (ruta.GetDescripcion() != null)
				if(!ruta.GetDescripcion().equals("null"))
					if(ruta.GetDescripcion().length() >0){
						RelativeLayout des= new RelativeLayout(this);

						RelativeLayout.LayoutParams Paramsdes = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						Paramsdes.setMargins(0, 0, 0, (int) (1 * d));
						des.setLayoutParams(Paramsdes);
						des.setBackgroundColor(getResources()
								.getColor(R.color.fondo_menu));
						des.setPadding((int) (10 * d), (int) (5 * d), (int) (15 * d), (int) (15 * d));

						TextView desT = new TextView(this);
						desT.setText(Html.fromHtml(ruta.GetDescripcion()));
						desT.setTextColor(getResources().getColor(
								R.color.casi_negro));

						des.addView(desT);
						pois.addView(des);
					}

			// One row per stop. Every branch below ends by adding this stop's views to the
			// parallel vectors, which keeps their indexes aligned.
			for (Parking poiaux : p) {
				parkings.add(poiaux);
				// asociar layout imagen texto
				RelativeLayout poi= new RelativeLayout(this);

				RelativeLayout.LayoutParams ParamsPoi = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, (int)(70 * d));
				ParamsPoi.setMargins(0, 0, 0, (int) (1 * d));
				poi.setLayoutParams(ParamsPoi);
				poi.setBackgroundColor(getResources().getColor(R.color.gris_medio));
				poi.setPadding((int) (10 * d), 0, 0, 0);

				int ID = poiaux.getID();
				// GPS.IsNodoVisitado finds the stop's row by its node.
				poi.setTag(ruta.GetNodoByID(ID));
				// Visited stops, and every stop of a route marked visible, open the detail screen
				// when tapped.
				if (ruta.GetNodoByID(ID).GetVisitado() || ruta.IsVisible()){
					poi.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							poiID = poiaux.getID();
							IrDetalle();
						}
					});
				}
				else{

					// The distance comes from the shared point list that ActualizarDistancia has
					// just updated, not from poiaux.
					Double distanciaNodo = RestClient.getPois().get(poiaux.getID()).getDistancia();
					Funciones.log("", "radioruta: " + ruta.GetNodoByID(ID).GetRadio() + " distancia: " + distanciaNodo);

					// The distance and the radius are compared in the same unit. Outside the
					// radius, or with no location yet (a null distance), the row gets no click listener.
					if(distanciaNodo != null && distanciaNodo < ruta.GetNodoByID(ID).GetRadio()){
						poi.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								// The flag stays true while the discover dialog is open. Both
								// buttons clear it.
								RestClient.alertDialogRutaAbierto = true;
								Funciones.log("", "RestClient.alertDialogRutaAbierto = true");

								AlertDialog.Builder builder2 = new AlertDialog.Builder(VistaListaRutas.this);
								builder2.setMessage(getString(R.string.deseadescubrir));

								builder2.setPositiveButton(getString(R.string.aceptar_min),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										dialog.dismiss();
										RestClient.alertDialogRutaAbierto = false;

										Funciones.log("", "El Id del nodo es"+ ID);
										// Clears the node's request flag, then restarts this
										// screen with the node id, so the new instance's
										// ComprobarVisitado offers the check-in for that stop.
										ruta.GetNodoByID(ID).setPeticion(false);

										Intent intent = new Intent();
										intent.setClass(RestClient.activity, VistaListaRutas.class);
										intent.putExtra("rutaID", ruta.GetID()*1);
										intent.putExtra("nodoID", ruta.GetNodoByID(ID).GetPoiID());

										// The order matters: finish, then the broadcast closes any
										// other instance of this screen, then the new one starts.
										// The new instance registers its receiver only in its own
										// onResume, so the broadcast does not close it.
										finish();
										Intent broadcast = new Intent();
										broadcast.setAction("app.mallorca.FINALIZARRUTAS");
										sendBroadcast(broadcast);
										startActivity(intent);
									}
								});
								builder2.setNegativeButton(getString(R.string.cancelar),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										dialog.dismiss();
										RestClient.alertDialogRutaAbierto = false;
									}
								});
								AlertDialog alert2 = builder2.create();
								alert2.show();

							}
						});
					}

				}
				// The name column leaves 90 dp for the compass. For example, a 1080 px screen at
				// density 3 gets a 1080 - 270 = 810 px column.
				int width = displaymetrics.widthPixels;
				width = width - (int)(90 * d);

				LinearLayout nombrePoi = new LinearLayout(this);

				LinearLayout.LayoutParams ParamsNombrePoi = new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.FILL_PARENT);
				nombrePoi.setLayoutParams(ParamsNombrePoi);
				nombrePoi.setGravity(Gravity.CENTER_VERTICAL);

				TextView tnombre = new TextView(this);
				// The same condition as the click rule: hidden stops show the "cubierto" text
				// instead of their name.
				if (ruta.GetNodoByID(ID).GetVisitado() || ruta.IsVisible())
					tnombre.setText(poiaux.getNombre());
				else
					tnombre.setText(getString(R.string.cubierto));

				tnombre.setTextColor(getResources().getColor(
						R.color.gris_oscuro62));
				tnombre.setEllipsize(TextUtils.TruncateAt.END);
				tnombre.setSingleLine();
				tnombre.setWidth(width);

				nombrePoi.addView(tnombre);
				poi.addView(nombrePoi);

				//imagen visitado
				RelativeLayout imagen = new RelativeLayout(this);

				// This local RelativeLayout shadows the imagen field. It wraps the visited mark
				// and is hidden when the stop is unvisited at build time.
				RelativeLayout.LayoutParams Paramsimagen = new RelativeLayout.LayoutParams(
						(int)(25*d), (int)(25*d));

				Paramsimagen.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				imagen.setLayoutParams(Paramsimagen);

				TextView timagen = new TextView(this);
				timagen.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorito));
				timagen.setGravity(Gravity.RIGHT);

				imagen.addView(timagen);

				if (!ruta.GetNodoByID(ID).GetVisitado()){
					imagen.setVisibility(View.GONE);
				}

				poi.addView(imagen);

				// The inner TextView is stored, not its wrapper, and ActualizarBrujulas later
				// toggles this TextView.
				IcosVisitados.add(timagen);

				pois.addView(poi);

				RelativeLayout brujula= new RelativeLayout(this);
				RelativeLayout.LayoutParams Paramsbrujula = new RelativeLayout.LayoutParams(
						(int)(60*d), (int)(60*d));

				Paramsbrujula.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				Paramsbrujula.addRule(RelativeLayout.CENTER_VERTICAL);

				Paramsbrujula.setMargins((int)(15 * d), 0 , (int)(10 * d), 0);
				brujula.setLayoutParams(Paramsbrujula);

				brujula.setGravity(Gravity.CENTER);

				brujula.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.brujula_circulo));

				// The arrow starts at the stop's last computed angle. onSensorChanged and
				// ActualizarBrujulas then keep it turning.
				ActualizarBrujula ab = new ActualizarBrujula(
						getApplicationContext(), R.drawable.brujula_flecha);
				ab.setDirection((float) (poiaux.getAngulo()));

				brujulas.add(ab);

				brujula.addView(ab);

				brujula.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						// Coordinates are stored as integers scaled by a million, so 39570000
						// becomes 39.57. The pair is handed to a google.navigation URI for
						// turn-by-turn directions.
						float lat = (float)(poiaux.getLatitud()/1E6);
						float lng = (float)(poiaux.getLongitud()/1E6);
						String location = lat+","+lng;
						Intent i = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("google.navigation:q="+location));
						context.startActivity(i);
					}
				});

				//Indicaciones de ruta secuenciales
				if(!ruta.GetNodoByID(ID).GetVisitado() && !ruta.IsVisible() && ruta.HasOrdenEstricto()){
					if (siguienteAdescurbrir)
						siguienteAdescurbrir= false;
					else{
						brujula.setVisibility(View.GONE);
						poi.setBackgroundColor(Color.parseColor("#5B5B5B"));
						tnombre.setTextColor(Color.parseColor("#646464"));
					}
				}


				// The distance figure and the KM label stack inside the compass circle.
				LinearLayout distanciaContent = new LinearLayout(this);

				LinearLayout.LayoutParams ParamsNombreContent = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				distanciaContent.setLayoutParams(ParamsNombreContent);

				distanciaContent.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				distanciaContent.setOrientation(LinearLayout.VERTICAL);

				TextView distancia = new TextView(this);
				// The distance is shown in kilometres. For example, 2500 becomes 2.5 before
				// formatting. With no location yet none is shown.
				if (poiaux.getDistancia() != null)
					distancia.setText(Funciones.parseDistancia((poiaux
							.getDistancia())/1000));

				distancia.setTextColor(Color.BLACK);
				distancia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				distancia.setGravity(Gravity.CENTER);
				distanciaContent.addView(distancia);

				distancias.add(distancia);

				TextView km = new TextView(this);
				km.setText("KM");
				km.setTextColor(Color.BLACK);
				km.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				distanciaContent.addView(km);
				km.setGravity(Gravity.CENTER);

				arrayKM.add(km);

				brujula.addView(distanciaContent);
				poi.addView(brujula);

				//borde
				LinearLayout borde = new LinearLayout(this);

				// A 1 dp divider is added after every row.
				LinearLayout.LayoutParams ParamsBorde = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, (int) (d * 1));

				borde.setLayoutParams(ParamsBorde);
				borde.setGravity(Gravity.CENTER_HORIZONTAL);
				borde.setOrientation(LinearLayout.HORIZONTAL);
				borde.setBackgroundColor(getResources().getColor(
						R.color.gris));

				// add borde poi
				pois.addView(borde);

			}

			// add borde pois
			ly.addView(pois);

		} catch (NoElementoException e) {
			// The error dialog is shown, but execution continues, so ComprobarVisitado and the
			// toolbar set-up still run.
			getDialog().show();
			e.printStackTrace();
		}

		// marcar como visitado si llegamos a la vista desde visitar
		ComprobarVisitado();

		TextView txvbusq = (TextView) findViewById(R.id.icon_busq);

		txvbusq.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(VistaListaRutas.this,
						VistaBusquedaRapida.class);
				startActivity(intent);
			}
		});

		// The back arrow goes through onBackPressed, so an open menu or panel closes before the
		// screen does.
		View txvAtras = findViewById(R.id.atras);

		txvAtras.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				onBackPressed();

			}
		});
	}



	/**
	 * Acts only when both ids are positive and the node is not yet visited. A missing route or
	 * node throws NoElementoException. It always ends with showMenu, whether or not a check-in was
	 * offered.
	 */
	private void ComprobarVisitado() throws NoElementoException {
		Funciones.log("", "llegamos a comprobar visitado con " + rutaID
				+ "nodoId" + nodoID);
		// si llegamos con rutaId y nodoId de una actividad anterior
		// Y si no está ya marcado el POI, comprobar el codigo de checkin que tenga

		if (rutaID > 0 && nodoID > 0) {
			// Checked before anything is shown, so returning to an already visited stop offers
			// nothing.
			if (!RestClient.getRutas().get(rutaID).GetNodoByID(nodoID)
					.GetVisitado()) {

				final Ruta rutaaux = RestClient.getRutas().get(rutaID);
				final Parking posicion = RestClient.getPois().get(nodoID);

				Funciones.log("","entro en comprobarVisitado pero el valor de tomados es "+posicion.CamposAuxiliaresTomados());
				Funciones.log("", "entrandooooooo cojn rutaId" + rutaID
						+ "nodoId" + nodoID);

				// Marks a check-in dialog as open for other classes. Visitar and the cancel button
				// clear it.
				RestClient.alertDialogRutaAbierto = true;

				final LinearLayout compartir = (LinearLayout) findViewById(R.id.div_compartir);
				RelativeLayout fb = (RelativeLayout) findViewById(R.id.fb);
				RelativeLayout fbborde = (RelativeLayout) findViewById(R.id.fbborde);
				RelativeLayout fs = (RelativeLayout) findViewById(R.id.fs);
				RelativeLayout fsborde = (RelativeLayout) findViewById(R.id.fsborde);
				RelativeLayout qr = (RelativeLayout) findViewById(R.id.qr);
				RelativeLayout qrborde = (RelativeLayout) findViewById(R.id.qrborde);
				final RelativeLayout codigo = (RelativeLayout) findViewById(R.id.codigo);

				// Each check-in way is shown only when its id or code is set, and each hides the
				// share panel when tapped.
				fs_id = rutaaux.GetNodoByID(nodoID).GetFs_id();
				if (Funciones.StringNullOrEmpty(fs_id)) {
					fs.setVisibility(View.GONE);
				} else {
					fs.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							compartir.setVisibility(View.GONE);
							PreCheckin();
						}
					});
				}

				fb_id = rutaaux.GetNodoByID(nodoID).GetFb_id();
				if (Funciones.StringNullOrEmpty(fb_id)) {
					fb.setVisibility(View.GONE);
				} else {
					fb.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							compartir.setVisibility(View.GONE);
							IniciarFacebook();
						}
					});
				}

				// 0 means no QR code. Only the value 1 also shows the QR divider below.
				cod_qr = rutaaux.GetNodoByID(nodoID).GetQr();
				if (cod_qr == 0) {
					qr.setVisibility(View.GONE);
				} else {
					qr.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							compartir.setVisibility(View.GONE);

							
							// Starts the scanner with request code 0 and the node and route ids.
							// onActivityResult checks the result.
							Intent intent = new Intent("apps_mallorca.SCAN");
				        	intent.putExtra("nodoID", nodoID);
				        	intent.putExtra("rutaID", rutaID);
					        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
					        startActivityForResult(intent, 0);
						}

					});
				}

				cod_vis = rutaaux.GetNodoByID(nodoID).GetCodigo();
				if (Funciones.StringNullOrEmpty(cod_vis)) {
					codigo.setVisibility(View.GONE);
				} else {
					codigo.setOnClickListener(new OnClickListener() {
						@Override

						public void onClick(View v) {
							compartir.setVisibility(View.GONE);

							div_aceptar_codigo.setVisibility(View.VISIBLE);
							// Shows the code entry row. The typed code is only checked when the
							// keyboard's send action fires.
							final EditText textocodigo = (EditText)findViewById(R.id.textoCodigo);

							textocodigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								
								public boolean onEditorAction(TextView v, int actionId,
										KeyEvent event) {
									boolean handled = false;
  				                     
									// Only the send action is consumed. Returning false for other
									// actions leaves their default handling in place.
									if (actionId == EditorInfo.IME_ACTION_SEND) {
  				                           
										Funciones.log("", "Pulsado enter");
	                        			// An exact, case-sensitive match with the node's code
	                        			// marks the stop visited through Visitar.
	                        			if(textocodigo.getText().toString().equals(cod_vis)){ 
	                         
	                         			codigo.setVisibility(View.GONE);
	                         			compartir.setVisibility(View.GONE);
	                         			try {
											Visitar();
										} catch (NoElementoException e) {
											getDialog().show();
											e.printStackTrace();
										}

	                        			}else{
	                        				// A wrong code hides the keyboard and shows a toast.
	                        				// The field keeps its text so it can be corrected.
	                        				InputMethodManager imm = (InputMethodManager) getSystemService(
		                             					 Context.INPUT_METHOD_SERVICE);
	                        				 textocodigo.dispatchWindowFocusChanged(false);
	                        			     imm.hideSoftInputFromWindow(textocodigo.getWindowToken(), 0);

	                        				Toast.makeText(context, getString(R.string.codigoincorrecto),
		 		                                        Toast.LENGTH_SHORT).show();
	                        			}
  				                           handled = true;
  				                     }
  				                     return handled;
								}
							});
							
									
						}
					});
				}

				// Dividers appear only between buttons that are shown. For example, with fs_id and
				// fb_id set but no QR or code, fbborde shows and fsborde stays hidden.
				if (cod_qr == 1 && !Funciones.StringNullOrEmpty(cod_vis))
					qrborde.setVisibility(View.VISIBLE);
				if ((!Funciones.StringNullOrEmpty(fs_id) || cod_qr == 1 || !Funciones.StringNullOrEmpty(cod_vis))
						&& !Funciones.StringNullOrEmpty(fb_id))
					fbborde.setVisibility(View.VISIBLE);
				if ((cod_qr == 1 || !Funciones.StringNullOrEmpty(cod_vis))
						&& !Funciones.StringNullOrEmpty(fs_id))
					fsborde.setVisibility(View.VISIBLE);

				// Acción para los poi standard
				if (cod_qr == 0 && Funciones.StringNullOrEmpty(fb_id)
						&& Funciones.StringNullOrEmpty(fs_id)
						&& Funciones.StringNullOrEmpty(cod_vis)) {

					// A node with no check-in way is marked visited by a plain confirmation
					// dialog. The positive button repeats Visitar's steps inline.
					AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
					builder2.setTitle(getString(R.string.puntodelaruta)	+ ruta.getNombre());
					builder2.setMessage(getString(R.string.deseamarcarvisitado));

					builder2.setPositiveButton(getString(R.string.aceptar_min),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							dialog.dismiss();

							Nodo n;
							try {
								n = ruta.GetNodoByID(nodoID);
								Parking posicion = RestClient.getPois().get(nodoID);

								n.SetVisitado(true);

								//Guardo en disco como esta visitado
								SharedPreferences prefs = RestClient.context.getSharedPreferences 
										("visitado_"+ruta.GetID()+"_"+posicion.getID(),Context.MODE_PRIVATE); 
								// The preference file and the key share the same name. For route 3
								// and point 12 both are visitado_3_12, holding "1".
								SharedPreferences.Editor editor = prefs.edit(); 
								editor.putString("visitado_"+ruta.GetID()+"_"+posicion.getID(), "1"); 
								editor.commit();

								RestClient.alertDialogRutaAbierto = false;
								Funciones.log("", "RestClient.alertDialogRutaAbierto = false");
								Intent intent = new Intent();
								intent.setClass(VistaListaRutas.this, VistaListaRutas.class);
								//Si se visita recurso
								intent.putExtra("rutaID", rutaID);
								intent.putExtra("nodoID", nodoID);

								finish();
								Intent broadcast = new Intent();
								broadcast.setAction("app.mallorca.FINALIZARRUTAS");
								sendBroadcast(broadcast);
								startActivity(intent);

							} catch (NoElementoException e) {
								getDialog().show();
								e.printStackTrace();
							}
						}
					});
					builder2.setNegativeButton(getString(R.string.cancelar),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							dialog.dismiss();
							RestClient.alertDialogRutaAbierto = false;
							onStop();
						}
					});
					AlertDialog alert2 = builder2.create();
					alert2.show();
				} else {

					// The share panel is shown and a full-screen dark layer is added to the root
					// layout.
					compartir.setVisibility(View.VISIBLE);

					RelativeLayout ly = (RelativeLayout)findViewById(R.id.general);

					LinearLayout pois = new LinearLayout(this);

					LinearLayout.LayoutParams ParamsPois = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					pois.setLayoutParams(ParamsPois);
					pois.setBackgroundColor(Color.parseColor("#bb000000"));
					pois.setOrientation(LinearLayout.VERTICAL);

					ly.addView(pois);


				}
			}
		}
		// Runs on every path, including when the ids are 0.
		showMenu();
	}

	/**
	 * The ids are re-read from the intent that launched this screen, not from the scanner result,
	 * so the check uses the node this screen was opened for.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
		
		Bundle bundle = getIntent().getExtras();
		try {
			rutaID = (Integer) bundle.get("rutaID");
			nodoID = (Integer) bundle.get("nodoID");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (rutaID < 0) {
			rutaID = rutaID * -1;
		}
		
        // Request code 0 is the QR scan. A cancelled scan, or any other result code, does nothing.
        if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                        String contents = intent.getStringExtra("SCAN_RESULT");
                        
                        Funciones.log("",contents+ " == " +RestClient.qr_url_prefix+nodoID);
                        // The scanned text must equal the prefix followed by the node id. For node
                        // 42, the expected text is qr_url_prefix + "42".
                        if (contents.equals(RestClient.qr_url_prefix+nodoID)){
                                Toast.makeText(this, getString(R.string.qrcorrecto), Toast.LENGTH_SHORT).show();
                                Funciones.log("", "QR correcto");
                                
                    			try {
									this.Visitar();
								} catch (NoElementoException e) {
									getDialog().show();
									e.printStackTrace();
								}
                        }
                        else{
                               Toast.makeText(this, getString(R.string.qrincorrecto), Toast.LENGTH_SHORT).show();
                               // A wrong code rebuilds the screen through onResume, which offers
                               // the check-in again.
                               this.onResume();
                        }
                }
        }
}

	/**
	 * Restores a saved session and registers the auth and logout listeners that onDestroy removes.
	 * When autorizar_fb is 1, the feed post with place, message and coordinates is sent directly.
	 * Otherwise an OAuth dialog opens, and SampleDialogListener posts once it completes.
	 */
	private void IniciarFacebook() {

		// init Facebook
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);

		Bundle params = new Bundle();
		// autorizar_fb is compared with Integer.equals, so a value of 1 is needed for the direct
		// post.
		if(RestClient.autorizar_fb.equals(1)){
			params.putString("place", fb_id);
			params.putString("message", getString(R.string.chekapp));
			JSONObject coordinates = new JSONObject();
			try {
				try {
					coordinates.put("latitude", RestClient.gps.getLatitude());
					coordinates.put("longitude", RestClient.gps.getLongitude());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If reading the position throws, the exception is only printed and the object is sent
			// with whatever it holds. When both reads fail, that is {}.
			params.putString("coordinates", coordinates.toString());

			mAsyncRunner.request("feed", params, "POST", new WallPostRequestListener(), null);
		}else{
			// The empty params bundle goes into the dialog. The fields are added to the returned
			// values in SampleDialogListener.onComplete.
			mFacebook.dialog(this, "oauth", params, new SampleDialogListener());
		}
	}

	/**
	 * Despite its name, it shows a one-button alert dialog about a failed Facebook connection, not
	 * a toast.
	 */
	public void LanzarToast(){
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setTitle(getResources().getString(
				R.string.fallo_conexion_1));
		builder2.setMessage(getResources().getString(
				R.string.fallo_conexion_fb));

		builder2.setPositiveButton(getResources().getString(
				R.string.aceptar),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert2 = builder2.create();
		alert2.show();
	}

	/**
	 * Needs ruta set by PintarCategorias and a valid nodoID. The node lookup throws before
	 * anything changes. It marks the node in memory, stores the flag on disk, clears the dialog
	 * flag and restarts this screen for the same route and node.
	 */
	private void Visitar() throws NoElementoException {
		Nodo n;
		n = ruta.GetNodoByID(nodoID);
		Parking posicion = RestClient.getPois().get(nodoID);

		n.SetVisitado(true);

		//Guardo en disco como esta visitado
		SharedPreferences prefs = RestClient.context.getSharedPreferences 
				("visitado_"+ruta.GetID()+"_"+posicion.getID(),Context.MODE_PRIVATE); 
		// commit writes synchronously, so the flag is on disk before the new instance starts and
		// reads it.
		SharedPreferences.Editor editor = prefs.edit(); 
		editor.putString("visitado_"+ruta.GetID()+"_"+posicion.getID(), "1"); 
		editor.commit();

		RestClient.alertDialogRutaAbierto = false;
		Funciones.log("", "RestClient.alertDialogRutaAbierto = false");
		Intent intent = new Intent();
		intent.setClass(VistaListaRutas.this, VistaListaRutas.class);
		//Si se visita recurso
		intent.putExtra("rutaID", rutaID);
		intent.putExtra("nodoID", nodoID);

		// Same order as in the discover dialog: finish, close other instances by broadcast, then
		// start the new one.
		finish();
		Intent broadcast = new Intent();
		broadcast.setAction("app.mallorca.FINALIZARRUTAS");
		sendBroadcast(broadcast);
		startActivity(intent);
	}

	/**
	 * Builds the Foursquare dialog by hand: title, divider, optional comment field, divider and a
	 * confirm button. The button runs lanzaCheckFS and then dismisses the dialog.
	 */
	private void PreCheckin(){

		AlertDialog.Builder alert = new AlertDialog.Builder(VistaListaRutas.this);
		float d = getResources().getDisplayMetrics().density;

		LinearLayout layout = new LinearLayout(VistaListaRutas.this);
		LinearLayout.LayoutParams labelLayoutParams =
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(labelLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#FFFFFF"));

		TextView title = new TextView(VistaListaRutas.this);
		title.setText(getResources().getString(R.string.checkinFS));
		title.setWidth(450);
		title.setBackgroundColor(Color.parseColor("#FFFFFF"));
		title.setPadding((int)(18*d), (int)(18*d), (int)(18*d), (int)(18*d));
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.parseColor("#3d3d3d"));
		title.setTextSize((int)(14*d));
		layout.addView(title);

		TextView linea = new TextView(VistaListaRutas.this);
		linea.setWidth(300);
		linea.setHeight(1);
		linea.setBackgroundColor(Color.parseColor("#8f8f8f"));
		linea.setGravity(Gravity.CENTER);
		linea.setTextColor(Color.parseColor("#8f8f8f"));
		linea.setTextSize((int)(18*d));
		layout.addView(linea);

		LinearLayout layout2 = new LinearLayout(VistaListaRutas.this);
		LinearLayout.LayoutParams labelLayoutParams2 =
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout2.setLayoutParams(labelLayoutParams2);
		layout2.setPadding(20, 30, 20, 30);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setBackgroundColor(Color.parseColor("#FFFFFF"));

		TextView tx = new TextView(VistaListaRutas.this);
		tx.setTextColor(getResources().getColor(R.color.casi_negro));
		tx.setText(getResources().getString(R.string.comentario_opc));
		tx.setTextSize((int)(10*d));
		// Kept in a field because CheckFS reads its text later, possibly after the login WebView
		// has run.
		comentarioFS = new EditText(VistaListaRutas.this);
		comentarioFS.setTextColor(getResources().getColor(R.color.gris_oscuro));
		LinearLayout.LayoutParams ParamsTexto = new
				LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		comentarioFS.setLayoutParams(ParamsTexto);
		comentarioFS.setHint(R.string.comentarioFSdetalle);
		comentarioFS.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The preset text is only a hint, so a field never typed in sends no comment. The
				// first tap clears the field.
				if(isFirstClick){
					comentarioFS.setText("");
					isFirstClick = false;
				}
			}
		});
		layout2.addView(tx);
		layout2.addView(comentarioFS);
		layout.addView(layout2);

		TextView linea2 = new TextView(VistaListaRutas.this);
		linea2.setWidth(300);
		linea2.setHeight(1);
		linea2.setBackgroundColor(Color.parseColor("#8f8f8f"));
		linea2.setGravity(Gravity.CENTER);
		linea2.setTextColor(Color.parseColor("#8f8f8f"));
		linea2.setTextSize(18);
		layout.addView(linea2);

		TextView espacio = new TextView(VistaListaRutas.this);
		espacio.setHeight((int)(10*d));
		espacio.setTextColor(Color.parseColor("#8f8f8f"));
		layout.addView(espacio);

		final TextView b = new Button(VistaListaRutas.this);
		b.setWidth(200);
		b.setBackgroundColor(Color.parseColor("#009DE0"));
		b.setGravity(Gravity.CENTER);
		b.setTextColor(Color.parseColor("#ffffff"));
		b.setText("CONFIRMAR");

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(250, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout rl = new RelativeLayout(VistaListaRutas.this);
		rl.addView(b,lp);
		layout.addView(rl);

		alert.setView(layout); 
		// The dialog is created and shown before the button listener is attached. The listener
		// needs the created dialog to dismiss it.
		final AlertDialog builder3 = alert.create();
		builder3.show();
		// The content view only has a parent after show, so the surrounding dialog container can
		// only be painted white from this point on.
		View v = (View) layout.getParent();
		v.setBackgroundColor(Color.parseColor("#FFFFFF"));

		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				isFirstClick = false;

				try {
					lanzaCheckFS();
				} catch (NoElementoException e) {
					getDialog().show();
					e.printStackTrace();
				}

				builder3.dismiss();

			}
		});
	}

	/**
	 * Three cases: no venue id (null or the text "null") shows a toast; no token asks for
	 * authorization and then runs loginFS; otherwise it checks in at once.
	 */
	private void lanzaCheckFS() throws NoElementoException {
		if(fs_id == null || fs_id.equals("null")){
			Toast.makeText(context, getString(R.string.nosepuedechekfs),
					Toast.LENGTH_SHORT).show();
		}else if(RestClient.FS_TOKEN == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.fs_autorizacion));
			builder.setMessage(getResources().getString(R.string.fs_autorizacion_msg));

			builder.setPositiveButton(context.getResources().getString(R.string.aceptar),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					loginFS();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			CheckFS();
		}
	}

	/**
	 * Shows the in-screen WebView on Foursquare's token authorization page, with JavaScript
	 * enabled so the page works.
	 */
	public void loginFS(){

		ejecutadoFS = false;

		Funciones.log("","jecutadofalse");
		// response_type=token makes the service return the token in the redirect URL's fragment
		// rather than in a query parameter.
		String url = "https://foursquare.com/oauth2/authenticate?client_id=YOUR_FOURSQUARE_CLIENT_ID&response_type=token&redirect_uri="
				+ RestClient.FS_CALLBACK_URL;
		final WebView webview = (WebView) this.findViewById(R.id.webview);
		webview.setVisibility(View.VISIBLE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Funciones.log("","is jecutado2"+ejecutadoFS );
				// Only the first page start that carries the fragment is used, and ejecutadoFS
				// then blocks any repeats.
				if(!ejecutadoFS){
					String fragment = "#access_token=";
					int start = url.indexOf(fragment);
					if (start > -1) {
						ejecutadoFS = true;
						// Everything after the marker up to the end of the URL is taken. For
						// example, ...#access_token=abc yields abc.
						String accessToken = url.substring(start+fragment.length(), url.length());
						Funciones.log("", "OAuth complete.");
						// Saves the token. CheckFS then reads RestClient.FS_TOKEN, and if that is
						// still null it shows the failure toast and rebuilds the screen.
						FsAPI.GuardarToken(accessToken, getBaseContext());

						try {
							CheckFS();
						} catch (NoElementoException e) {
							getDialog().show();
							e.printStackTrace();
						}

						webview.setVisibility(View.GONE);
			        	
					}
				}
			}
		});
		webview.loadUrl(url);
	}

	/**
	 * Falls back to a toast and a screen rebuild when no token is held.
	 */
	private void CheckFS() throws NoElementoException {
		if(RestClient.FS_TOKEN != null){
			// The check-in is posted off the UI thread. MiTareaCheckFS takes the answer.
			new MiTareaCheckFS().execute(comentarioFS.getText().toString());
		}else{
			Toast.makeText(este, getString(R.string.nosepuedechekfs),
					Toast.LENGTH_SHORT).show();
			onResume();
		}
	}

	/**
	 * doInBackground posts the check-in off the UI thread, and onPostExecute handles the answer
	 * back on the UI thread.
	 */
	private class MiTareaCheckFS extends AsyncTask<String, Float, String> {

		@Override
		protected String doInBackground(String... texto) {
			InputStream httpResponse = FsAPI.postData(fs_id, texto[0]);
			// No response (the request failed) reads as an empty body.
			return httpResponse == null ? "" : FsAPI.inputStreamToString(httpResponse);
		}

		@Override
		protected void onPostExecute(String j) {
			int code = 0;
			try {
				// The answer is read from meta.code. A body that is not JSON, including the empty
				// body from a failed request, leaves code at 0.
				code = new JSONObject(j).getJSONObject("meta").getInt("code");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Only code 200 marks the stop visited. Any other code shows the toast and rebuilds
			// through onResume.
			if(code == 200)
			{
				Funciones.log("","chekin ok");
				try {
					Visitar();
				} catch (NoElementoException e) {
					getDialog().show();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(este, getString(R.string.nosepuedechekfs),
						Toast.LENGTH_SHORT).show();
				onResume();
			}
		}
	}

	/**
	 * Opens the detail screen for poiID within this route, with clase 6 and tipo 1, and finishes
	 * this screen.
	 */
	private void IrDetalle() {
		Intent intent = new Intent();
		intent.setClass(this, VistaDetalle.class);
		intent.putExtra("clase", 6);

		intent.putExtra("tipo", 1);
		intent.putExtra("catID", rutaID);
		intent.putExtra("poid", poiID);

		startActivity(intent);
		finish();

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * The heading from the previous usable event. It starts at 0 and is updated even when no
	 * refresh happens.
	 */
	Float azimutAnt = 0.0f;

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	/**
	 * Smooths each reading, builds the rotation matrix from both smoothed vectors and takes the
	 * azimuth. Stop angles are recomputed only when a position is known, and the redraw is
	 * throttled to one every 500 ms.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The array is cloned because the platform may reuse event.values. The first clone
			// becomes the stored array that lowPass updates in place.
			mGravity = lowPass(event.values.clone(), mGravity);

		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);

		}

		if (mGravity != null && mGeomagnetic != null) {

			float R[] = new float[9];
			float I[] = new float[9];
			// getRotationMatrix returns false in free fall or with unusable readings, and that
			// event is then skipped.
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
					mGeomagnetic);
			if (success) {

				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);

				azimut = orientation[0];
				// Radians to degrees, negated. For example, 1.5708 rad gives about -90.
				azimut = -azimut * 360 / (2 * 3.14159f);

				// The ratio test passes unless the new heading is under 5% of the previous one in
				// magnitude. For example, 30 after 20 gives 1.5 and passes, while 0.5 after 20
				// gives 0.025 and fails. In float arithmetic, the starting 0 gives Infinity, which
				// passes, or NaN for 0 / 0, which does not.
				if (Math.abs(azimut / azimutAnt) > 0.05) {
					if (RestClient.latActual != null
							&& RestClient.lngActual != null) {

						Funciones f2 = new Funciones();

						for (int i = 0; i < parkings.size(); i++) {
							Float angulo = (float) f2.getAngulo(RestClient.latActual,
									RestClient.lngActual, parkings.get(i).getLatitud()/1e6,
									parkings.get(i).getLongitud()/1e6);
							// Adding the bearing to the stop to the flipped heading keeps the
							// arrow pointing at the stop as the phone turns.
							parkings.get(i).setAngulo(azimut + angulo);
						}

						Date d = new Date();
						// Throttle: horaActual is only advanced when the refresh succeeds, so a
						// failed refresh is retried on the next qualifying event.
						if (d.getTime() - horaActual > 500) { // para evitar que
							// se ejecute 50
							// veces por
							// segundo
							try {
								RestClient.gps.IsNodoVisitado();
								ActualizarBrujulas();
								horaActual = d.getTime();
							} catch (NoElementoException e) {
								getDialog().show();
								e.printStackTrace();
							}
						}
					}
				}
				// Stored whether or not the ratio test passed, so the next event is compared with
				// this one.
				azimutAnt = azimut;
			}
		}

	}

	/**
	 * Uses the parallel vectors built in PintarCategorias. Each index needs a matching entry in
	 * parkings, and the node lookup throws if the route lacks that stop.
	 */
	public void ActualizarBrujulas() throws NoElementoException {

		for (int z = 0; z < brujulas.size(); z++) {

			brujulas.get(z).setDirection(
					(float) parkings.get(z).getAngulo());
		}

		for (int z = 0; z < distancias.size(); z++) {
			// The current distance is read from the shared POI list, which ActualizarDistancia
			// updates. It is divided by 1000 for display, so the stored distance is in the same
			// unit as the node radius. With no location yet it is null and none is shown.
			Parking pos = RestClient.getPois().get(
					parkings.get(z).getID());
			if (pos.getDistancia() != null)
				distancias.get(z).setText(
						Funciones.parseDistancia((pos.getDistancia())/1000));

			// The visited mark follows the live node state, so a stop marked visited elsewhere
			// shows its mark on the next refresh.
			if (ruta.GetNodoByID(
					parkings.get(z).getID()).GetVisitado()) {

				IcosVisitados.get(z).setVisibility(View.VISIBLE);
			} else {
				IcosVisitados.get(z).setVisibility(View.GONE);
			}

			// The distance turns red inside the node's radius, the same test that made a row
			// tappable when the list was built. A row's click listener is only set when the list
			// is built, so crossing the radius later changes the colour but not the tap.
			if (pos.getDistancia() != null && pos.getDistancia() < ruta.GetNodoByID(
					parkings.get(z).getID()).GetRadio()) {
				distancias.get(z).setTextColor(getResources()
						.getColor(R.color.rojo_historico));
				arrayKM.get(z).setTextColor(getResources()
						.getColor(R.color.rojo_historico));
			} else {
				distancias.get(z).setTextColor(
						getResources().getColor(
								android.R.color.black));
				arrayKM.get(z).setTextColor(
						getResources().getColor(
								android.R.color.black));
			}

		}

	}

	/**
	 * Stores the current GPS position in the shared RestClient fields and updates the distance of
	 * every loaded point, not only this route's. When either coordinate is null, the old distances
	 * stay.
	 */
	public void ActualizarDistancia() {

		RestClient.latActual = RestClient.gps.getLatitude();
		RestClient.lngActual = RestClient.gps.getLongitude();

		// Coordinates are divided by a million to get degrees before the distance is computed.
		if (RestClient.latActual != null && RestClient.lngActual != null) {
			for (Parking poiaux : RestClient.getPois()) {

				Double distancia = Funciones.getDistance(RestClient.latActual,
						RestClient.lngActual, poiaux.getLatitud()/1e6,
						poiaux.getLongitud()/1e6);
				poiaux.setDistancia(distancia);
			}
		}

	}

	//Menu lateral

	public void showMenu() {

		// Fills the side menu, lets the city icon toggle it and makes a tap on the menu's own
		// background close it.
		TextView iconCiudad = (TextView) findViewById(R.id.icon_ciudad);
		final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);

		cargarMenu(scrollmenuC);
		
		// A tap on the icon opens the menu when it is not visible and hides it when it is.
		iconCiudad.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (scrollmenuC.getVisibility() != View.VISIBLE) {
					mostrarMenu();
				} else {
					scrollmenuC.setVisibility(View.GONE);
				}
			}
		});

		// The same scroll_menu view is looked up again. The null check skips the listener when the
		// layout lacks it.
		final View cerrarmenu = findViewById(R.id.scroll_menu);
		if (cerrarmenu != null) {
			cerrarmenu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ocultarMenu();
				}
			});
		}
	}

	/**
	 * Rebuilds the category list on every call and wires the fixed menu entries. Each category
	 * entry opens Main with its id and finishes this screen. The home entry passes catID 0 and
	 * leaves this screen open.
	 */
	public void cargarMenu(RelativeLayout scrollmenuC){
		RelativeLayout inicio = (RelativeLayout) findViewById(R.id.Lmenu_inicio);
		LinearLayout ly = (LinearLayout) findViewById(R.id.contenedorCategorias_menu);
		ly.removeAllViews();

		d = this.getResources().getDisplayMetrics().density;

		// Top-level categories. Only those with children get a menu row.
		Lista<Categoria> categorias = Funciones.GetCategoriasByPadre(0, true);
		int i = 0;
		int mostradas = Funciones.ContarCategoriasConHijos(categorias);
		for (Categoria cataux : categorias) {
			if (cataux.GetHijos().size() > 0) {
				final int posCat1 = cataux.getID();
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(
						R.layout.item_category_menu, null);
				TextView txvCategoria = (TextView) convertView
						.findViewById(R.id.categoria_menu);
				TextView txvCol = (TextView) convertView
						.findViewById(R.id.color_categoria_menu);
				
				LinearLayout Lysep= (LinearLayout) convertView
						.findViewById(R.id.separacion_categoria_menu);
				
				// i counts the items shown, so the last of them gets the wider final separator.
				if (i == mostradas - 1) {
					//Si es la última categoría.
					LinearLayout.LayoutParams ParamsTextoDer= new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, (int)(2*d));
					ParamsTextoDer.setMargins((int)(15*d), 0, (int)(15*d), 0);
					Lysep.setLayoutParams(ParamsTextoDer);
				}
				
				// The category's colour text is parsed as-is. Color.parseColor throws
				// IllegalArgumentException for text it cannot read.
				txvCol.setBackgroundColor(Color.parseColor(cataux.getColor()));

				txvCategoria.setText(cataux.getNombre());
				
				convertView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(VistaListaRutas.this, Main.class);
						Funciones.log("", "categoria enviada fav-> "+posCat1);
						finalizarVistaListado();
						intent.putExtra("catID", posCat1);

						startActivity(intent);
						finish();
					}
				});
				ly.addView(convertView);
				i++;
			}
		}

		inicio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(VistaListaRutas.this, Main.class);
				intent.putExtra("catID", 0);
				finalizarVistaListado();
				startActivity(intent);
			}
		});

		RelativeLayout raumentada_menu = (RelativeLayout) findViewById(R.id.Lraumentada_menu);
		raumentada_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(VistaListaRutas.this, VistaRA.class);
				intent.putExtra("clase", 1);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout rmapa_menu = (RelativeLayout) findViewById(R.id.Lmapa_menu);
		rmapa_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(VistaListaRutas.this, MapaActivity.class);
				intent.putExtra("clase", 1);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout rconf_menu = (RelativeLayout) findViewById(R.id.Lconfiguracion_menu);
		rconf_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(VistaListaRutas.this,
						VistaConfiguracion.class);
				intent.putExtra("clase", 1);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});
		
		RelativeLayout busqavanz_menu = (RelativeLayout) findViewById(R.id.Lbusquedaavanz_menu);
		busqavanz_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(VistaListaRutas.this,
						VistaBusquedaAvanzada.class);
				intent.putExtra("clase", 1);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		// The legal and privacy entries show their panel over the screen and hide the menu.
		// onBackPressed closes the panels again.
		RelativeLayout ilegal_menu = (RelativeLayout) findViewById(R.id.Lilegal_menu);
		final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		ilegal_menu.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ly_ilegal.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});

		RelativeLayout ipriv_menu = (RelativeLayout) findViewById(R.id.Lprivacidad_menu);
		final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
		ipriv_menu.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ly_priv.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});
	}
	//filtro paso bajo para los valores de los sensores
	static final float ALPHA = 0.15f;
	/**
	 * Exponential smoothing with ALPHA 0.15: each value moves 15% of the way toward the new
	 * reading. For example, a stored 10 and an input of 20 give 11.5.
	 */
	protected float[] lowPass(float[] input, float[] output) {

		if (output != null) {
			for (int i = 0; i < input.length; i++) {
				output[i] = output[i] + ALPHA * (input[i] - output[i]);
			}
			return output;
		}
		// With no earlier value, the first reading itself is returned and becomes the stored
		// array.
		return input;
	}

	/**
	 * Back closes things in order: an open menu first, then a visible legal or privacy panel (both
	 * are hidden together), and only when the menu and both panels are gone does it finish the
	 * screen.
	 */
	@Override
	public void onBackPressed() {

		final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
		RelativeLayout scroll_menu = (RelativeLayout) findViewById (R.id.scroll_menu);

		//Si el menu esta visible, ocultarlo.
		if (scroll_menu.getVisibility() == View.VISIBLE) {
			ocultarMenu();
		}else
			//Si el menu esta oculto y el div aviso legal visible, ocultarlo.
			if ( (scroll_menu.getVisibility() == View.GONE) && (ly_ilegal.getVisibility() == View.VISIBLE) || ly_priv.getVisibility() == View.VISIBLE) { //Si esta visible el aviso legal ocultarlos
				ly_ilegal.setVisibility(View.GONE);
				ly_priv.setVisibility(View.GONE);
			}else
			//Si el menu, el aviso legal y la privacidad estan ocultos, cerrar la vista
					if ( (scroll_menu.getVisibility() == View.GONE) && (ly_ilegal.getVisibility() == View.GONE)
							&& scroll_menu.getVisibility() == View.GONE && ly_priv.getVisibility() == View.GONE ){
						finish();
					}
	}

	/**
	 * Called when the OAuth dialog completes. It adds the place, message and coordinates to the
	 * returned values and posts them to the feed.
	 */
	@SuppressWarnings("deprecation")
	public class SampleDialogListener extends BaseDialogListener {

		public void onComplete(Bundle values) {

			values.putString("place", fb_id);
			values.putString("message", getString(R.string.chekapp));
			JSONObject coordinates = new JSONObject();

			try {
				try {
					coordinates.put("latitude", RestClient.gps.getLatitude());
					coordinates.put("longitude", RestClient.gps.getLongitude());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			values.putString("coordinates", coordinates.toString());

			// The same feed post as the direct path in IniciarFacebook, and the same listener
			// handles the answer.
			mAsyncRunner.request("feed", values, "POST", new WallPostRequestListener(), null);
		}
	}

	/*
	 *Request Listener
	 */
	public class WallPostRequestListener extends BaseRequestListener {
		/**
		 * Visitar runs before the response is parsed, so the stop is marked visited whatever the
		 * response contains. A JSON or Facebook error from parsing is only logged.
		 */
		public void onComplete(final String response, final Object state) {
			Log.d("Facebook-Example", "Got response: " + response);
			try {
				try {
					Visitar();
					Funciones.log("", "respuesta"+response);
					Util.parseJson(response).getString("message");
				} catch (NoElementoException e) {
					getDialog().show();
					e.printStackTrace();
				}

			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
		}
	}

	/**
	 * Registered with SessionEvents in IniciarFacebook. Each callback touches mText and
	 * mPostButton only behind null checks.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() {
			if (mText != null)
				mText.setText("You have logged in! ");
			if (mPostButton != null)
				mPostButton.setVisibility(View.VISIBLE);
		}

		public void onAuthFail(String error) {
			if (mText != null)
				mText.setText("Login Failed: " + error);
		}
	}

	/**
	 * Registered and removed alongside SampleAuthListener. It follows the same null-checked
	 * pattern for the logout steps.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
			if (mText != null)
				mText.setText("Logging out...");
		}
		
		public void onLogoutFinish() {
			if (mText != null)
				mText.setText("You have logged out! ");
			if (mPostButton != null)
				mPostButton.setVisibility(View.INVISIBLE);
		}
	}
}
