/*
 * Shows a camera preview with an augmented-reality layer, a radar, a top bar and a slide menu,
 * plus legal and privacy panels, all stacked in one FrameLayout. onCreate builds the views, then
 * polls every half second until RestClient.gps reports a location. It then refreshes the parking
 * list and either alerts that nothing is in range or calls cargarDatos. cargarDatos fetches the
 * points on a worker thread and adds them to arLayout. Most menu entries start another activity
 * and finish this one, and the back key closes the menu, then the panels, then returns to Main.
 */
package app.mallorca;

import EvtaNex.ARLayout;
import EvtaNex.CustomCameraView;
import EvtaNex.DibujaRadar;
import EvtaNex.ParkingData;
import EvtaNex.RestClientAR;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import recursos.Categoria;
import recursos.Funciones;
import recursos.Lista;
import recursos.NoElementoException;
import recursos.RestClient;

public class VistaRA extends BaseActivity {
	ARLayout arLayout;
	CustomCameraView cameraView;
	private ProgressDialog progressDialog;
	public static volatile Context ctx;
	private ProgressDialog dialog;
	private DibujaRadar mRadar;
	/**
	 * Set once by cargarDatos and read by its worker thread. Once it is non-null, later calls to
	 * cargarDatos do nothing, so the points load at most once per instance.
	 */
	volatile Location curLocation = null;
	private String bus = "";

	View barConvertView;
	View menuConvertView;
	View legalConvertView;
	View privConvertView;
	int requestcode;

	boolean showed = false;

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes first, ahead of
		// setContentView further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		try {
			// The static field holds the application context, not the activity itself.
			ctx = this.getApplicationContext();

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			IntentFilter intentFilter = new IntentFilter();
			// Any broadcast with this action reaches the receiver field, which finishes the
			// screen. The receiver is unregistered in onDestroy.
			intentFilter.addAction("app.mallorca.FINALIZARBUSUEDA");
			registerReceiver(receiver, intentFilter);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Shown at once and dismissed by the polling runnable when a location arrives.
			progressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.obteniendo_loc));
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources()
					.getString(R.string.cargando_datos));
			dialog.setCancelable(false);

			// Create Layout
			arLayout = new ARLayout(getApplicationContext());
			cameraView = new CustomCameraView(getApplicationContext());
			int width, height;

			// Frame Layout Size
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			arLayout.screenHeight = height;
			arLayout.screenWidth = width;
			FrameLayout main = new FrameLayout(getApplicationContext());
			FrameLayout.LayoutParams cvparams = new FrameLayout.LayoutParams(
					width, height);
			// The 55dp top margin matches the 55dp bar height, so the preview starts below the
			// bar. At density 2 this is 110 px; applyDimension returns a float that the cast
			// truncates.
			cvparams.setMargins(0, (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 55, getResources()
							.getDisplayMetrics()), 0, 0);
			main.addView(cameraView, cvparams);
			arLayout.debug = false;

			// A FrameLayout draws later children on top. The order is camera, AR layer, radar,
			// bar, legal panel, privacy panel, then menu, so the menu covers everything.
			main.addView(arLayout, width, height);

			final int densityInt = (int) getResources().getDisplayMetrics().density;
			RelativeLayout mRadar = arLayout.DibujarRadar(getApplicationContext());
			// Left padding is half the width minus 60dp, and top padding is the height minus
			// 160dp. For example, at 1080x1920 and density 3 these are 540-180=360 px and
			// 1920-480=1440 px. Right and bottom padding are kept.
			mRadar.setPadding(width/2 - (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics()), height - (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 160, getResources()
							.getDisplayMetrics()), mRadar.getPaddingRight(),
							mRadar.getPaddingBottom());
			main.addView(mRadar);

			// Create barra superior
			final LayoutInflater inflater = getLayoutInflater();
			barConvertView = inflater.inflate(R.layout.main_bar, null);
			menuConvertView = inflater.inflate(R.layout.scroll_menu, null);
			legalConvertView = inflater.inflate(R.layout.infolegal, null);
			privConvertView = inflater.inflate(R.layout.privacidad, null);

			final float density = getResources().getDisplayMetrics().density;
			RelativeLayout.LayoutParams paramsBar = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (55 * density));

			View txvFav = barConvertView.findViewById(R.id.icon_fav);
			// The favourites icon is hidden when RestClient.favoritos is empty.
			if (RestClient.favoritos.size() == 0)
				txvFav.setVisibility(View.GONE);
			else
				txvFav.setVisibility(View.VISIBLE);
			txvFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the listing with clase 2 and tipo 1, and sets RestClient.BackDetalle
					// to 2 before starting it. This screen then finishes.
					Intent intent = new Intent(VistaRA.this,
							VistaListado.class);
					intent.putExtra("clase", 2);
					intent.putExtra("tipo", 1);
					RestClient.BackDetalle = 2;
					startActivity(intent);
					finish();
				}
			});

			barConvertView.findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			TextView txvbusq = (TextView) barConvertView
					.findViewById(R.id.icon_busq);
			// Quick search is the only bar action that starts an activity without finishing this
			// one, so back returns here.
			txvbusq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VistaRA.this,
							VistaBusquedaRapida.class);
					startActivity(intent);
				}
			});
			// Wrap-content size with the same 55dp top offset; only the privacy panel uses these
			// params.
			FrameLayout.LayoutParams parametro = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			parametro.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			parametro.setMargins(0, (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 55, getResources()
							.getDisplayMetrics()), 0, 0);
			View txvFav_aux = barConvertView.findViewById(R.id.icon_fav);
			if (RestClient.favoritos.size() == 0)
				txvFav_aux.setVisibility(View.GONE);
			else
				txvFav_aux.setVisibility(View.VISIBLE);

			barConvertView.setLayoutParams(paramsBar);
			((LinearLayout) barConvertView).setGravity(Gravity.CENTER_VERTICAL);
			
			privConvertView.setLayoutParams(parametro);
			main.addView(barConvertView);
			main.addView(legalConvertView);
			main.addView(privConvertView);
			main.addView(menuConvertView);
			setContentView(main);
			// Runs after setContentView and may throw NoElementoException, which jumps to the
			// catch below and skips the location polling.
			addLoadingLayouts();
			RestClient.context = this.getApplicationContext();

			// Wait until the device has a location
			final Handler espera = new Handler();
			// The location arrives on this thread, so the check runs again every half second
			// until RestClient.gps.isLocation() returns true, without blocking it.
			espera.post(new Runnable() { public void run() {

				Funciones.log("", "ESTA LOCALIZADO "
						+ RestClient.gps.isLocation());
				if (RestClient.gps.isLocation()) {
					
					// Obtenemos el listado de los puntos
					RestClient.gps.ActualizarParking();

					// The waiting dialog is dismissed before either branch, so the alert and the
					// loading step never appear under it.
					progressDialog.dismiss();
					Funciones.log("",
							"tamañoooooooooooooooooooooooo"
									+ Funciones.getParkingsRadioRA().size());
					// When no parking lies within the radius, the alert's only button opens Main
					// and finishes this screen.
					if (Funciones.getParkingsRadioRA().size() < 1) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								VistaRA.this);

						builder.setTitle(getResources().getString(
								R.string.notificacion));
						builder.setPositiveButton(
								getResources().getString(R.string.aceptar),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										dialog.cancel();

										Intent intent = new Intent();
										intent.setClass(VistaRA.this, Main.class);
										startActivity(intent);
										finish();

									}
								});
						builder.setMessage(getResources().getString(
								R.string.no_pois_radio));

						builder.create().show();
					} else {
						cargarDatos(RestClient.gps.getLocation());
					}
				} else espera.postDelayed(this, 500);
				
				
			}});
		
			// The menu is wired in the same pass as the polling is posted, so it works while the
			// location is still pending.
			if(!showed){	
				showMenu();
				showed = true;
			}
		} catch (NoElementoException e) {
			// Shows the dialog from getDialog() unless it is already visible, so repeated failures
			// don't stack it.
			if (!getDialog().isShowing())
				getDialog().show();
		}
		// These run after the try, so RestClient gets this activity even when setup threw.
		RestClient.activity = this;
		RestClient.context = this.getApplicationContext();

	}

	/**
	 * Adds one placeholder item to the AR layer. Its third argument records whether a location was
	 * already available when the screen opened.
	 */
	private void addLoadingLayouts() throws NoElementoException {
		ParkingData item;
		if (RestClient.gps.isLocation()) {
			item = new ParkingData(getApplicationContext(), true, true, null);
		} else {
			item = new ParkingData(getApplicationContext(), true, false, null);
		}
		arLayout.addARView(item);
		arLayout.postInvalidate();
	}

	protected void cargarDatos(Location loc) {

		if (curLocation == null) {
			curLocation = loc;

			Funciones.log("", "cargando datos...");
			new Thread() {
				@Override
				public void run() {

					// The list request runs on this worker thread, off the UI thread.
					RestClientAR restClient = new RestClientAR();
					Vector<ParkingData> arViews = null;
					try {
						arViews = restClient.getVenuList(curLocation);

						// Clears the layer before adding each fetched item in order. A null or
						// empty result adds nothing.
						arLayout.clearARViews();
						if (arViews != null && arViews.size() > 0) {
							Enumeration<ParkingData> e1 = arViews.elements();
							while (e1.hasMoreElements()) {
								ParkingData item = e1.nextElement();
								Funciones.log("Where4", "nOMBRE:" + item.nombre);
								arLayout.addARView(item);
							}
						}
					} catch (NoElementoException e) {
						// The dialog belongs to the UI thread, so it is shown through
						// runOnUiThread rather than from the worker.
						runOnUiThread(new Runnable() { public void run() {
							if (!getDialog().isShowing()) {
								getDialog().show();
							}
						}});
					}
				}
			}.start();
		}
	}

	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		if (arLayout != null)
			arLayout.close();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (arLayout != null) {
			// Resumes the layer closed in onPause; the null check covers an onCreate that stopped
			// early.
			arLayout.resume();
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		arLayout.close();
	}

	/**
	 * Builds the menu rows and makes the city icon toggle the menu. Tapping the menu container
	 * closes the menu through ocultarMenu.
	 */
	public void showMenu() {

		TextView IConCiudad = (TextView) barConvertView
				.findViewById(R.id.icon_ciudad);

		final RelativeLayout scrollmenuC = (RelativeLayout) menuConvertView
				.findViewById(R.id.scroll_menu);
		final LinearLayout ly_ilegal = (LinearLayout) legalConvertView
				.findViewById(R.id.ly_info_legal);
		final LinearLayout ly_priv = (LinearLayout) privConvertView
				.findViewById(R.id.ly_privacidad);

		cargarMenu(scrollmenuC);

		IConCiudad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opening goes through mostrarMenu, while closing here only sets the visibility to
				// GONE.
				if (scrollmenuC.getVisibility() != View.VISIBLE) {
					mostrarMenu();
				} else {

					scrollmenuC.setVisibility(View.GONE);
				}
			}
		});

		// findViewById searches the content view. menuConvertView was added to it in onCreate, so
		// the lookup succeeds after setContentView.
		View cerrarmenu = findViewById(R.id.scroll_menu);
		if (cerrarmenu != null) {
			cerrarmenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ocultarMenu();
				}
			});
		}

	}

	public void cargarMenu(final RelativeLayout scrollmenuC) {
		RelativeLayout inicio = (RelativeLayout) menuConvertView
				.findViewById(R.id.Lmenu_inicio);

		// Categorias del Menu
		final LinearLayout ly = (LinearLayout) menuConvertView
				.findViewById(R.id.contenedorCategorias_menu);

		// Clears earlier rows so that calling cargarMenu again does not duplicate categories.
		ly.removeAllViews();
		final float density = getResources().getDisplayMetrics().density;

		Funciones.log("", "cargamenu");

		// Only top-level categories (parent 0) that have children get a row. mostradas counts them
		// in advance so the last shown row can be recognised while index counts upward.
		Lista<Categoria> categorias = Funciones.GetCategoriasByPadre(0, true);
		int index = 0, mostradas = Funciones.ContarCategoriasConHijos(categorias);
		for (Iterator<Categoria> iterator = categorias.iterator(); iterator.hasNext();) {
			Categoria categoria = iterator.next();
			if (categoria.GetHijos().size() > 0) {
				final int posCat1 = categoria.getID();
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(
						R.layout.item_category_menu, null);

				TextView txvCategoria = (TextView) convertView
						.findViewById(R.id.categoria_menu);

				TextView txvCol = (TextView) convertView
						.findViewById(R.id.color_categoria_menu);

				LinearLayout Lysep = (LinearLayout) convertView
						.findViewById(R.id.separacion_categoria_menu);
				// index counts the rows shown. The last row's separator gets a 2dp height and 15dp
				// side margins, which is 4 px and 30 px at density 2.
				if (index == mostradas - 1) {

					LinearLayout.LayoutParams ParamsTextoDer = new LinearLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
							(int) (2 * density));
					ParamsTextoDer.setMargins((int) (15 * density), 0,
							(int) (15 * density), 0);
					Lysep.setLayoutParams(ParamsTextoDer);
				}

				// Color.parseColor throws IllegalArgumentException when the category colour string
				// cannot be parsed.
				txvCol.setBackgroundColor(Color.parseColor(categoria.getColor()));
				txvCategoria.setText(categoria.getNombre());

				// Each row sends its category ID as catID to Main and finishes this screen.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(VistaRA.this, Main.class);
						Funciones.log("", "categoria enviada fav-> " + posCat1);
						intent.putExtra("catID", posCat1);
						startActivity(intent);
						finish();
					}
				});

				ly.addView(convertView);
				index++;
			}
		}
		// Inicio opens Main with catID 0, the same value the back key sends.
		inicio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaRA.this, Main.class);
				intent.putExtra("catID", 0);
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout raumentada_menu = (RelativeLayout) menuConvertView
				.findViewById(R.id.Lraumentada_menu);
		// This entry stands for the current screen, so it only hides the menu.
		raumentada_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				scrollmenuC.setVisibility(View.GONE);
			}
		});

		RelativeLayout busqavanz_menu = (RelativeLayout) menuConvertView
				.findViewById(R.id.Lbusquedaavanz_menu);
		busqavanz_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(VistaRA.this,
						VistaBusquedaAvanzada.class);
				intent.putExtra("clase", 2);
				startActivity(intent);
				finish();
			}
		});
		// *********************************************************************************************
		// Creamos el item de Navegacion
		RelativeLayout rmapa_menu = (RelativeLayout) menuConvertView
				.findViewById(R.id.Lmapa_menu);
		rmapa_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaRA.this, MapaActivity.class);
				intent.putExtra("clase", 2);
				intent.putExtra("id", 0);
				startActivity(intent);
				finish();
			}
		});

		// *********************************************************************************************
		RelativeLayout rconf_menu = (RelativeLayout) menuConvertView
				.findViewById(R.id.Lconfiguracion_menu);
		rconf_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaRA.this,
						VistaConfiguracion.class);
				intent.putExtra("clase", 2);
				startActivity(intent);
				finish();
			}
		});
		// *********************************************************************************************
		RelativeLayout ilegal_menu = (RelativeLayout) menuConvertView
				.findViewById(R.id.Lilegal_menu);
		final LinearLayout ly_ilegal = (LinearLayout) legalConvertView
				.findViewById(R.id.ly_info_legal);
		// Shows the legal panel over the view and hides the menu. The back key hides the panel
		// again.
		ilegal_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_ilegal.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});

		// *********************************************************************************************


		RelativeLayout ipriv_menu = (RelativeLayout) menuConvertView
				.findViewById(R.id.Lprivacidad_menu);
		final LinearLayout ly_priv = (LinearLayout) privConvertView
				.findViewById(R.id.ly_privacidad);
		// Same as the legal entry, for the privacy panel.
		ipriv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_priv.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});

		// *********************************************************************************************

	
	}
	
	  /**
	   * Finishes on any intent it receives. The action is filtered when the receiver is registered
	   * in onCreate.
	   */
	  private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				finish();
			}
		};
		@Override
		public void onBackPressed() {

			final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
			final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
			final RelativeLayout scroll_menu = (RelativeLayout) findViewById(R.id.scroll_menu);

			// With the menu open, back only closes it.
			if (scroll_menu != null && scroll_menu.getVisibility() == View.VISIBLE) {
				ocultarMenu();

			}

			else if (scroll_menu != null
					&& scroll_menu.getVisibility() == View.GONE
					&& ly_ilegal.getVisibility() == View.VISIBLE || ly_priv.getVisibility() == View.VISIBLE) {

				// Reached when the legal panel is visible and the menu is gone, or whenever the
				// privacy panel is visible. Both panels are then hidden.
				ly_ilegal.setVisibility(View.GONE);
				ly_priv.setVisibility(View.GONE);

			}

			else if (scroll_menu != null
					&& scroll_menu.getVisibility() == View.GONE
					&& ly_ilegal.getVisibility() == View.GONE && ly_priv.getVisibility() == View.GONE) {

				// With the menu and both panels gone, back opens Main with catID 0 and finishes.
				// If scroll_menu is not found, no branch runs and back does nothing.
				Intent intent = new Intent();
				intent.setClass(this, Main.class);
				intent.putExtra("catID", 0);
				startActivity(intent);
				finish();
			}

		}

}
