/*
 * Sets up the activity_mapa screen with its top bar and a slide-in side menu built from the
 * category data in RestClient. onCreate wires the search, favorites and back icons, builds the
 * menu, and registers a receiver for FINALIZARMAPA so other screens can close this one; onDestroy
 * unregisters it. Each menu entry sends FINALIZARLISTADO, starts its target screen and finishes
 * this one. Back closes the open menu first, then any open legal or privacy panel, and only then
 * returns to Main.
 */
package app.mallorca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import recursos.Categoria;
import recursos.Funciones;
import recursos.Lista;
import recursos.RestClient;

public class MapaActivity extends FragmentActivity
{

	/**
	 * Action this screen listens for; a broadcast with this action finishes the activity, whatever
	 * the intent carries.
	 */
	public static final String FINALIZARMAPA = "app.mallorca.FINALIZARBUSUEDA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mapa);

		// al pulsar fuera del menu se oculta
		View cerrarmenu = findViewById(R.id.scroll_menu);
		// The scroll_menu layout fills the area around the menu, so a tap outside the entries
		// hides it. showMenu sets the same listener again later.
		if (cerrarmenu != null) {
			cerrarmenu
					.setOnClickListener(new View.OnClickListener() { // aporta clicks falsos
						public void onClick(View v) {
							ocultarMenu();
						}
					});
		}

		TextView txvbusq = (TextView) findViewById(R.id.icon_busq);

		txvbusq.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MapaActivity.this,
						VistaBusquedaRapida.class);
				startActivity(intent);
			}
		});

		// se oculta el icono de favoritos si no hay ninguno
		if (RestClient.favoritos.size() == 0) {
			findViewById(R.id.icon_fav).setVisibility(View.GONE);
		} else {
			findViewById(R.id.icon_fav).setVisibility(View.VISIBLE);
		}

// evento de cuando se pulsa sobre el icono de favoritos
		findViewById(R.id.icon_fav).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(MapaActivity.this,
								VistaListado.class);
						intent.putExtra("clase", 2);
						intent.putExtra("tipo", 1);
						startActivity(intent);
						// Finishing takes this screen off the back stack, so going back from the
						// list does not return here.
						finish();
					}
				});

		showMenu();

		findViewById(R.id.atras).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						MapaActivity.this.onBackPressed();
					}
				});
		//registro para cerrar la actividad al recibir FINALIZARMAPA
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINALIZARMAPA);            
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
//Proceso para elemento de info legal y privacidad
	@Override
	public void onBackPressed() {//si hay informacion legal visible la cierra
		
		// Only scroll_menu is null-checked below; the legal and privacy layouts must exist in
		// activity_mapa.
		LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
		RelativeLayout scroll_menu = (RelativeLayout) findViewById(R.id.scroll_menu);

// si el menu es visible lo oculta
// si hay algun layout de informacion legal visible los oculta
// en otro caso vuelve a Main
		if (scroll_menu != null
				&& scroll_menu.getVisibility() == View.VISIBLE) {
			ocultarMenu();

		} else if ((scroll_menu != null && scroll_menu.getVisibility() == View.GONE && ly_ilegal
				.getVisibility() == View.VISIBLE) || ly_priv.getVisibility() == View.VISIBLE) {
			ly_ilegal.setVisibility(View.GONE);
			ly_priv.setVisibility(View.GONE);
		} else {
			// The default handling finishes the activity; Main is then started explicitly so the
			// user lands there rather than on whatever screen was below.
			super.onBackPressed();
			Intent intent = new Intent();
			intent.setClass(this, Main.class);
			startActivity(intent);
			finish();
		}
	}

	//animar menu en carga categorias
		public void ocultarMenu() {
			if (findViewById(R.id.scroll_menu) != null) {
				// Does nothing when the layout has no scroll_menu.
				RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu); // layout
																							  // menu
				animar(false, scrollmenuC);
				scrollmenuC.setVisibility(View.GONE);
			}
		}

		public void mostrarMenu() {
			if (findViewById(R.id.scroll_menu) != null) {
				RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu); // layout
				animar(true, scrollmenuC);
				scrollmenuC.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Showing uses the app's own slide_in_right; hiding uses the platform's slide_out_right.
		 */
		private void animar(boolean mostrar, View layoutAnimado) {
			Animation animation = null;
			if (mostrar) {
				// desde la izquierda hacia la derecha
				animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			} else {
				// desde la derecha hacia la izquierda
				animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

			}
			layoutAnimado.startAnimation(animation);
		}
		
//carga todo lo necesario para el menu (rellenado en cargarMenu)
	public void showMenu() {

		final TextView iconCiudad = (TextView) findViewById(R.id.icon_ciudad);
		final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
		cargarMenu(scrollmenuC);

		iconCiudad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Hiding from the city icon skips the slide-out animation that ocultarMenu plays.
				if (scrollmenuC.getVisibility() != View.VISIBLE) {
					mostrarMenu();
				} else {
					scrollmenuC.setVisibility(View.GONE);
				}

			}
		});

		// Replaces the identical listener set in onCreate; a view keeps only one click listener.
		View cerrarmenu = findViewById(R.id.scroll_menu);
		if (cerrarmenu != null) {
			cerrarmenu
					.setOnClickListener(new View.OnClickListener() { // aporta clicks falsos
																	 // >> oculta el menu
						public void onClick(View v) {
							ocultarMenu();
						}
					});
		}

	}
//carga todo el menu con sus categorias
	public void cargarMenu(final RelativeLayout scrollmenuC) {
		RelativeLayout inicio = (RelativeLayout) findViewById(R.id.Lmenu_inicio);
		final LinearLayout ly = (LinearLayout) findViewById(R.id.contenedorCategorias_menu);

		// Clears earlier entries so that rebuilding the menu does not duplicate them.
		ly.removeAllViews();
		// The density factor turns dp into pixels for the separator sizes below.
		final float d = getResources().getDisplayMetrics().density;

		// Takes the categories whose parent id is 0, the same root that the Inicio entry sends as
		// catID 0.
		Lista<Categoria> categorias = Funciones.GetCategoriasByPadre(0, true);
		int i = 0;
		// The loop adds an entry only when a category has children, and i counts those entries.
		// The last-item bar therefore lands on the final entry when mostradas equals the number
		// added.
		int mostradas = Funciones.ContarCategoriasConHijos(categorias);
		for (Categoria cataux : categorias) {
			// solo mostrar en el menu las categorias con subcategorias
			if (cataux.GetHijos().size() > 0) {
				// A final copy is needed so the click listener can capture the id.
				final int posCat1 = cataux.getID();

				LayoutInflater inflater = getLayoutInflater();
				// Because the view is inflated with no parent, the root layout params from the XML
				// are dropped, and addView later gives it the container's default params.
				View convertView = inflater.inflate(
						R.layout.item_category_menu, null);

				TextView txvCategoria = (TextView) convertView
						.findViewById(R.id.categoria_menu);
				TextView txvCol = (TextView) convertView
						.findViewById(R.id.color_categoria_menu);
				LinearLayout Lysep = (LinearLayout) convertView
						.findViewById(R.id.separacion_categoria_menu);

				Funciones.log("","color=>" + cataux.getColor());

				// i counts the entries shown, so the last of them gets the last-item bar. The bar
				// is 2 dp high with 15 dp side margins, so at density 2.0 it is 4 px high with
				// 30 px margins.
				if (i == mostradas - 1) {

					// separador de la ultima categoria: tamaño de barra
					LinearLayout.LayoutParams ParamsTextoDer = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) (2 * d));
					ParamsTextoDer.setMargins((int) (15 * d), 0, (int) (15 * d),
							0);

					Lysep.setLayoutParams(ParamsTextoDer);
				}

				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so every shown category needs a color such as "#RRGGBB".
				txvCol.setBackgroundColor(Color.parseColor(cataux.getColor()));
				txvCategoria.setText(cataux.getNombre());

				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();

						intent.setClass(MapaActivity.this, Main.class);
						Funciones.log("","categoria enviada fav-> " + posCat1);
						intent.putExtra("catID", posCat1);
						// The broadcast goes out before the next screen starts and before this one
						// finishes; every other menu entry follows the same order.
						finalizarVistaListado();
						startActivity(intent);
						finish();
					}
				});

				ly.addView(convertView);
				i++;
			}
		}

		inicio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MapaActivity.this, Main.class);
				intent.putExtra("catID", 0);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout raumentada_menu = (RelativeLayout) findViewById(R.id.Lraumentada_menu);
		raumentada_menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MapaActivity.this, VistaRA.class);
				intent.putExtra("clase", 4);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout busqavanz_menu = (RelativeLayout) findViewById(R.id.Lbusquedaavanz_menu);
		busqavanz_menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MapaActivity.this,
						VistaBusquedaAvanzada.class);
				intent.putExtra("clase", 4);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout rmapa_menu = (RelativeLayout) findViewById(R.id.Lmapa_menu);
		rmapa_menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens a fresh copy of this screen with a rebuilt menu, then finishes the current
				// one.
				Intent intent = new Intent(MapaActivity.this,
						MapaActivity.class);
				intent.putExtra("clase", 4);
				intent.putExtra("id", 0);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout rconf_menu = (RelativeLayout) findViewById(R.id.Lconfiguracion_menu);
		rconf_menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MapaActivity.this,
						VistaConfiguracion.class);
				intent.putExtra("clase", 4);
				finalizarVistaListado();
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout ilegal_menu = (RelativeLayout) findViewById(R.id.Lilegal_menu);
		final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		ilegal_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the menu without animation and shows the panel; onBackPressed closes it
				// again.
				ly_ilegal.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);

			}
		});

		RelativeLayout ipriv_menu = (RelativeLayout) findViewById(R.id.Lprivacidad_menu);
		final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);

		ipriv_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ly_priv.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);

			}
		});

	}

	// Cierra la actividad al recibir el aviso FINALIZARMAPA
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	// envia el aviso FINALIZARLISTADO
		public void finalizarVistaListado() {
			// Only sends the action; this class neither listens for it nor waits for a reply.
			Intent broadcast = new Intent();
			broadcast.setAction("app.mallorca.FINALIZARLISTADO");
			sendBroadcast(broadcast);
		}
}
