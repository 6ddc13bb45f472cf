/*
 * Shows parkings from RestClient as markers on a Google map, each located parking getting its own
 * overlay with a scaled category icon or a default pin. onCreate wires the side menu and top
 * icons, reads the "id" and "vista" extras, sorts the parkings, adds the markers and then either
 * fills and shows the detail panel for the chosen parking or fits the map around every marker.
 * Most navigation starts another activity and finishes this one, and a broadcast with action
 * "app.mallorca.FINALIZARBUSUEDA" also finishes it. The receiver is registered in onCreate and
 * unregistered in onDestroy, and the location overlay is created in onCreate, so onResume and
 * onPause rely on onCreate having run first.
 */
package app.mallorca;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import recursos.Categoria;
import recursos.Funciones;
import recursos.Lista;
import recursos.MyOverlay;
import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;

/**
 * Map screen; it also implements OnTouchListener, but its own onTouch always returns false and the
 * map gets a separate listener in onCreate.
 */
public class VistaMapa extends MapActivity implements OnTouchListener {

	Sensor accelerometer;
	Sensor magnetometer;
	private SensorManager mSensorManager;
	private ProgressDialog dialog;
	private SlidingDrawer sd;
	MyOverlay itemizedOverlay;
	private MyLocationOverlay myLocationOverlay;
	private MapController controlMapa;

	float[] mGravity;
	float[] mGeomagnetic;

	/**
	 * Neither this flag nor the sensor fields are read again in this class.
	 */
	boolean abierto = false;
	/*
	 * Todos los POIS
	 */
	private Lista<Parking> parking = new Lista<Parking>();
	/**
	 * Holds the parkings shown; onCreate replaces this empty list with RestClient.getParkings()
	 * before any marker is built.
	 */
	private ArrayList<String> colorParking = new ArrayList<String>();
	/**
	 * Points of every marker added in onCreate, later passed to setMapBoundsToPois to fit the
	 * view.
	 */
	List<GeoPoint> items;
	List<Overlay> mapOverlays;
	private MapView mapa = null;
	/**
	 * Parking id from the "id" extra; -1 when missing, and 0 or -1 both mean that all located
	 * parkings are shown.
	 */
	int idS;
	int vista;
	Funciones f = new Funciones();

	int requestcode;
	float densidad;
	int orientation;
	long horaActual = 0;
	boolean seguirUsuario = false;
	boolean mapaCentrado = false;
	Float azimut;
	Float azimutAnt = 0.0f;
	int seleccionadoAnterior = 0;
	boolean primerPintado = true;
	LinearLayout linear;
	private int position;
	Location loc;
	private String bus = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only logs the key; handling is left to the default MapActivity behaviour.
		Funciones.log("0,", "click en apa");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes the map when the search-finished broadcast registered in onCreate arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onResume() {
		
		super.onResume();
		// Needs myLocationOverlay from onCreate, which runs before onResume in the lifecycle.
		myLocationOverlay.enableMyLocation();
		orientation = getWindow().getWindowManager().getDefaultDisplay()
				.getOrientation();

	}

	@Override
	protected void onDestroy() {
		
		// Pairs with registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		
		super.onPause();
		// Stops location updates while the screen is not in the foreground; onResume turns them
		// back on.
		myLocationOverlay.disableMyLocation();
		Log.i("", "Pause");

	}

    @SuppressWarnings("unchecked")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapa);
		/*
		 * Acción para BusquedaRapida
		 */
		final TextView txvbusq = (TextView) findViewById(R.id.icon_busq);
		txvbusq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VistaMapa.this,
						VistaBusquedaRapida.class);
				startActivity(intent);
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("app.mallorca.FINALIZARBUSUEDA");
		registerReceiver(receiver, filter);
		/*
		 * Acción para Favoritos
		 */
		View txvFav_aux = findViewById(R.id.icon_fav);
		// The favourites icon is shown only while RestClient.favoritos has at least one entry.
		if (RestClient.favoritos.size() == 0)
			txvFav_aux.setVisibility(View.GONE);
		else
			txvFav_aux.setVisibility(View.VISIBLE);
		txvFav_aux.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VistaMapa.this,
						VistaListado.class);
				intent.putExtra("clase", 2);
				intent.putExtra("tipo", 1);/* Se han de mostrar los favoritos */
				startActivity(intent);
				// Leaves the map so the list replaces it instead of stacking on top of it.
				finish();
			}
		});
		// Built before the rest of the layout is set up so the menu rows and city icon already
		// have their listeners.
		showMenu();
		/*
		 * Acción para el botón atras
		 */
		View atras = findViewById(R.id.atras);
		atras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		/*
		 * Dialogo de carga
		 */
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.cargando_datos));
		dialog.setCancelable(false);
		/*
		 * Fin dialogo de carga
		 */
		densidad = getResources().getDisplayMetrics().density;
		// The two static flags are set just for the sort and both cleared afterwards, so code
		// running later sees them false.
		parking = RestClient.getParkings();
		RestClient.ordenLat = true;
		RestClient.ordenLon = false;

		Collections.sort(parking.getArrayList());
		RestClient.ordenLon = false;
		RestClient.ordenLat = false;

		Bundle bundle = getIntent().getExtras();

		// If the bundle is null or has no "id", the cast or the unboxing of null throws and idS
		// falls back to -1.
		try {
			idS = (Integer) bundle.get("id");
		} catch (Exception e) {
			idS = -1;
		}
		try {
			vista = (Integer) bundle.get("vista");
		} catch (Exception e) {
			vista = -1;
		}

		/*
		 * Para los detalles
		 */
		linear = (LinearLayout) findViewById(R.id.parking);

		float de = VistaMapa.this.getResources().getDisplayMetrics().density;

		// The detail panel is 150x160 dp and sits just right of the screen centre; at density 2 on
		// a 720x1280 display it is 300x320 px with left margin 360+30=390 and top margin
		// 640-360=280.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (150 * de), (int) (160 * de));
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		double radarcontentpx = display.getWidth();
		double radarcontentpy = display.getHeight();

		double margenvertical = (radarcontentpy / 2 - 180 * de);
		double margenhorizontal = (radarcontentpx / 2 + 15 * de);

		params.leftMargin = (int) margenhorizontal;
		params.topMargin = (int) margenvertical;

		linear.setLayoutParams(params);

		final TextView nombre = (TextView) findViewById(R.id.nombre);
		final TextView direccion = (TextView) findViewById(R.id.direccion);

		final TextView masinfo = (TextView) findViewById(R.id.masinfo);
		final TextView comoLlegar = (TextView) findViewById(R.id.comollegar);
		// A TextView that is created here but never added to the layout.
		seleccionado = new TextView(this);

		mapa = (MapView) findViewById(R.id.mapa);

		mapa.setBuiltInZoomControls(false);
		// Any touch on the map hides the detail panel; returning false lets the map still pan and
		// zoom.
		mapa.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				linear.setVisibility(View.GONE);

				return false;
			}
		});
		controlMapa = mapa.getController();

		mapOverlays = mapa.getOverlays();

		items = new ArrayList<GeoPoint>();

		/*
		 * En este bucle se meten los parking en el mapa. Se crea un item
		 * para cada parking con sus caracteristicas (imagenes). Si hay un poi
		 * seleccionado solo se mete el parking con su id.
		 */
		Iterator<Parking> iterator = parking.iterator();
		while (iterator.hasNext()) {
			Parking poiaux = iterator.next();

			try {

				/* Solo si está localizado */
				if (poiaux.GetLocalizado() != 0
						&& (idS == 0 || idS == -1 || poiaux.getID() == idS)) {
					// The stored latitude and longitude are used directly as microdegrees, the
					// unit GeoPoint expects; comoLlegar below divides them by 1E6 to get degrees.
					GeoPoint point = new GeoPoint(poiaux.getLatitud().intValue(),
							poiaux.getLongitud().intValue());
					items.add(point);
					Integer poiID = poiaux.getID();
					OverlayItem overlayitem = new OverlayItem(point, null,
							poiID.toString());

					int catID = poiaux.getCategoriaID();

					Drawable d = null;
					Bitmap bitmapOrig = null;
					boolean scaled = false;
					// scaled is always false at this point, so the category image is always tried
					// first.
					if (!scaled) {
						Categoria cataux = RestClient.getCategorias().get(catID);
						// The category's third image is used as the pin only when the list has
						// more than two entries and that entry is not null; otherwise d stays null
						// and the default pin below is used.
						if (cataux.GetImagenesProyecto() != null
								&& !cataux.GetImagenesProyecto().isEmpty()
								&& cataux.GetImagenesProyecto().size() > 2
								&& cataux.GetImagenesProyecto().get(2) != null) {

							Drawable dr = getResources().getDrawable(
									cataux.GetImagenesProyecto().get(2));
							Bitmap bitma = ((BitmapDrawable) dr).getBitmap();
							int w = bitma.getWidth();
							int h = bitma.getHeight();

							// applyDimension returns pixels, so at density 2 the width is 30 dp → 60
							// px. The height uses integer 30*h/w, so a 40x60 image gives 45 dp.
							bitmapOrig = Bitmap.createScaledBitmap(bitma,
									(int) (TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 30,
											getResources().getDisplayMetrics())),
									(int) (TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 30 * h
													/ w, getResources()
													.getDisplayMetrics())), false);
							d = new BitmapDrawable(bitmapOrig);
							scaled = true;
						}

					}
					// Fallback pin, scaled the same way as the category image: 30 dp wide with
					// height kept in proportion.
					if (d == null) {
						Drawable drr = getResources().getDrawable(
								R.drawable.chincheta_defecto);
						Bitmap bitma = ((BitmapDrawable) drr).getBitmap();
						int w = bitma.getWidth();
						int h = bitma.getHeight();

						bitmapOrig = Bitmap.createScaledBitmap(bitma,
								(int) (TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 30,
										getResources().getDisplayMetrics())),
								(int) (TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 30 * h
												/ w, getResources()
												.getDisplayMetrics())), false);
						d = new BitmapDrawable(bitmapOrig);
					}

					// centrado ends up false for every parking, including the selected one.
					boolean centrado = false;

					if (idS == poiID) {
						centrado = false;
					}

					if (d != null) {
						// One MyOverlay per parking, holding a single item and the shared detail
						// views so it can fill the panel when tapped.
						itemizedOverlay = new MyOverlay(d, VistaMapa.this,
								masinfo, comoLlegar, linear, nombre, direccion,
								poiID, centrado);

						itemizedOverlay.addOverlay(overlayitem);
						mapOverlays.add(itemizedOverlay);
					}
				}
			} catch (NoElementoException e) {
				// A missing element raises an alert; the loop then goes on with the next parking,
				// and accepting the alert returns to Main.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("Datos no actualizados");
				builder.setMessage("Los datos no estan actualizados");
				builder.setPositiveButton(getString(R.string.aceptar),
					new DialogInterface.OnClickListener()
					{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent i = new Intent(VistaMapa.this,Main.class);
						startActivity(i);
						finish();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		}
		myLocationOverlay = new MyLocationOverlay(mapa.getContext(), mapa) {
			public void onLocationChanged(Location location) {
				super.onLocationChanged(location);
			};
		};

		myLocationOverlay.enableMyLocation();

		// Added after every parking overlay, so the user's position is drawn above the markers.
		mapOverlays.add(myLocationOverlay);

		linear.setVisibility(View.GONE);

		// A positive id opens the map with that parking's detail panel already showing; with 0 or
		// -1 the map is fitted around all markers instead.
		if (idS > 0) {
			try {
				final Parking pos = RestClient.getPois().get(idS);
				if (pos != null) {
					nombre.setText(pos.getNombre());
					// The address is filled only when it is non-null, non-empty and not the
					// literal text "null"; otherwise the field keeps its layout text.
					if (pos.getDireccion() != null
							&& !pos.getDireccion().equals("null")
							&& pos.getDireccion().length() > 0)
						direccion.setText(pos.getDireccion());

					masinfo.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							final Intent intent = new Intent();
							intent.setClass(VistaMapa.this, VistaDetalle.class);
							intent.putExtra("poid", pos.getID());
							intent.putExtra("clase", 5);
							// Sets the static back target to the same value sent as "clase" before
							// VistaDetalle opens.
							RestClient.BackDetalle = 5;

							startActivity(intent);
							finish();

						}
					});

					comoLlegar.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Converts microdegrees to degrees; for example 39570000 becomes
							// 39.57, giving a query such as "39.57,2.65".
							float lat = (float) (pos.getLatitud() / 1E6);
							float lng = (float) (pos.getLongitud() / 1E6);
							String location = lat + "," + lng;
							// Hands the destination to an app that handles the google.navigation
							// scheme; this screen stays open.
							Intent i = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("google.navigation:q=" + location));
							startActivity(i);
						}
					});
					// Records the parking whose panel is shown when the map opens.
					seleccionadoActual = idS;
					linear.setVisibility(View.VISIBLE);
				}
			} catch (NoElementoException e) {
				e.printStackTrace();
			}
		} else
			setMapBoundsToPois(controlMapa, items, 0.05, 0.05);

		// Set whichever branch ran above.
		mapaCentrado = true;

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		accelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		magnetometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

	}

	/**
	 * Ajusta el zoom y el centro del mapa para que se vean todos los puntos.
	 * Con un solo punto solo se centra el mapa en él.
	 */
	public void setMapBoundsToPois(MapController mapController,
			List<GeoPoint> items, double hpadding, double vpadding) {
		// With exactly one point the span would be zero, so the map is only centred on it; with
		// none it stays as it is.
		if (items.size() > 1) {
			int minLatitude = Integer.MAX_VALUE;
			int maxLatitude = Integer.MIN_VALUE;
			int minLongitude = Integer.MAX_VALUE;
			int maxLongitude = Integer.MIN_VALUE;
			// Calculate span of baselines (find minimum and maximum latitude &
			// longitude of baselines)

			for (GeoPoint item : items) {

				int lat = item.getLatitudeE6();
				int lon = item.getLongitudeE6();

				maxLatitude = Math.max(lat, maxLatitude);
				minLatitude = Math.min(lat, minLatitude);
				maxLongitude = Math.max(lon, maxLongitude);
				minLongitude = Math.min(lon, minLongitude);

			}

			// Calculate new zoom span, taking padding into account
			maxLatitude += (int) ((maxLatitude - minLatitude) * hpadding);
			// maxLatitude already includes its padding here, so the lower padding uses the widened
			// span: with 39,000,000 to 40,000,000 and 0.05, max becomes 40,050,000 and min becomes
			// 39,000,000 - 52,500 = 38,947,500.
			minLatitude -= (int) ((maxLatitude - minLatitude) * hpadding);
			// Longitude is padded with vpadding in the same order, so the lower side is again
			// computed from the widened span.
			maxLongitude += (int) ((maxLongitude - minLongitude) * vpadding);
			minLongitude -= (int) ((maxLongitude - minLongitude) * vpadding);
			// Set mapcontroller zoom and center point
			mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude),
					Math.abs(maxLongitude - minLongitude));
			// Centres on the midpoint of the padded box after zoomToSpan has set the zoom.
			mapController.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
					(maxLongitude + minLongitude) / 2));
		} else if (items.size() == 1)
			mapController.animateTo(items.get(0));

	}

	TextView seleccionado;

	int seleccionadoActual;

	/**
	 * Only the map's own touch listener from onCreate does anything; this one leaves every event
	 * unhandled.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}
	
	@Override
	public void onBackPressed() {
		LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
		RelativeLayout scroll_menu = (RelativeLayout) findViewById(R.id.scroll_menu);

		// Back closes whatever panel is open, the menu first and then the legal or privacy panel;
		// only when none is visible does it return to Main with category 0.
		if(scroll_menu.getVisibility()==View.GONE && ly_ilegal.getVisibility()==View.GONE && ly_priv.getVisibility()==View.GONE){
			final Intent intent = new Intent();
			intent.setClass(VistaMapa.this, Main.class);
			intent.putExtra("catID", 0);
			startActivity(intent);
			finish();
		}
		else if (scroll_menu.getVisibility()==View.VISIBLE){
			scroll_menu.setVisibility(View.GONE);
		}
		else if (ly_ilegal.getVisibility()==View.VISIBLE || ly_priv.getVisibility()==View.VISIBLE){
			ly_ilegal.setVisibility(View.GONE);
			ly_priv.setVisibility(View.GONE);
		}
	}
	
	
	public void showMenu(){
		TextView iconCiudad = (TextView)findViewById(R.id.icon_ciudad);
		
		final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
		// Fills the menu once here; the city icon below only toggles whether it is visible.
		cargarMenu(scrollmenuC);
		
		iconCiudad.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(scrollmenuC.getVisibility()!=View.VISIBLE)
					scrollmenuC.setVisibility(View.VISIBLE);
				else
					scrollmenuC.setVisibility(View.GONE);
			}
		});
		
	}
	
	public void cargarMenu(final RelativeLayout scrollmenuC){
		RelativeLayout inicio = (RelativeLayout)findViewById(R.id.Lmenu_inicio);
		final LinearLayout ly = (LinearLayout)findViewById(R.id.contenedorCategorias_menu);
		// Clears earlier rows so that calling this method again does not add duplicate categories.
		ly.removeAllViews();
		densidad = getResources().getDisplayMetrics().density;
		// Top-level categories, those under parent 0; only the ones with children get a row below.
		Lista<Categoria> categorias = Funciones.GetCategoriasByPadre(0, true);
		// i counts the entries shown, so the last of them gets the closing separator.
		int i = 0, mostradas = Funciones.ContarCategoriasConHijos(categorias);
		Iterator<Categoria> iterator = categorias.iterator();
		while (iterator.hasNext()) {
			Categoria cataux = iterator.next();
			if(cataux.GetHijos().size()>0){
				final int posCat1 = cataux.getID();
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(R.layout.item_category_menu, null);
				TextView txvCategoria = (TextView)convertView.findViewById(R.id.categoria_menu);
				TextView txvCol = (TextView)convertView.findViewById(R.id.color_categoria_menu);
				LinearLayout Lysep = (LinearLayout)convertView.findViewById(R.id.separacion_categoria_menu);
				
				// The last row shown gets a 2 dp separator with 15 dp side margins; at density 2
				// that is a 4 px line with 30 px margins.
				if(i == mostradas-1){
					LinearLayout.LayoutParams ParamsTextoDer = new LinearLayout.LayoutParams(
							 LinearLayout.LayoutParams.MATCH_PARENT, (int)(4f*densidad /2f));
					ParamsTextoDer.setMargins((int)(15*densidad),0,(int)(15*densidad),0);
					Lysep.setLayoutParams(ParamsTextoDer);
				}
				
				// Color.parseColor throws IllegalArgumentException if the category colour string
				// is not a format it accepts.
				txvCol.setBackgroundColor(Color.parseColor(cataux.getColor()));
				txvCategoria.setText(cataux.getNombre());			
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent();
						intent.setClass(VistaMapa.this, Main.class);
						Funciones.log("", "categoria enviada fav-> " + posCat1);
						// Main receives the chosen top-level category id and this screen finishes.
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
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VistaMapa.this, Main.class);
				intent.putExtra("catID", 0);
				startActivity(intent);
				finish();
			}
		});
		
		final RelativeLayout raumentada_menu = (RelativeLayout) findViewById(R.id.Lraumentada_menu);
		raumentada_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VistaMapa.this, VistaRA.class);
				intent.putExtra("clase", 4);
				startActivity(intent);
				finish();
			}
		});
		
		final RelativeLayout busqavanz_menu = (RelativeLayout) findViewById(R.id.Lbusquedaavanz_menu);
		busqavanz_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VistaMapa.this, VistaBusquedaAvanzada.class);
				intent.putExtra("clase", 4);
				startActivity(intent);
				finish();
			}
		});
		
		final RelativeLayout rmapa_menu = (RelativeLayout) findViewById(R.id.Lmapa_menu);
		rmapa_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VistaMapa.this, MapaActivity.class);
				// The map entry opens MapaActivity with id 0, which the id check in this class
				// reads as showing all points.
				intent.putExtra("clase", 4);
				intent.putExtra("id", 0);
				startActivity(intent);
				finish();
			}
		});
		
		final RelativeLayout rconf_menu = (RelativeLayout) findViewById(R.id.Lconfiguracion_menu);
		rconf_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VistaMapa.this, VistaConfiguracion.class);
				intent.putExtra("clase", 4);
				startActivity(intent);
				finish();
			}
		});
		
		final RelativeLayout ilegal_menu = (RelativeLayout) findViewById(R.id.Lilegal_menu);
		final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		ilegal_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The legal panel opens in place and the menu closes; onBackPressed then hides the
				// panel again.
				ly_ilegal.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});
		
		final RelativeLayout ipriv_menu = (RelativeLayout) findViewById(R.id.Lprivacidad_menu);
		final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
		ipriv_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_priv.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});
	}	
}
