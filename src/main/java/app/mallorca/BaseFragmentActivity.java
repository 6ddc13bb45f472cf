package app.mallorca;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Locale;

import recursos.Categoria;
import recursos.Funciones;
import recursos.GPS;
import recursos.Lista;
import recursos.Parking;
import recursos.RestClient;
import recursos.Ruta;

/**
 * Base for screens that reload shared data on every resume. Each resume rebuilds the "data not
 * updated" dialog, sets up the side menu, and applies the chosen language. It also starts the four
 * downloads when they are due and creates a new GPS.
 */
public class BaseFragmentActivity extends FragmentActivity {

	private AlertDialog dialogoSec;

	public void onResume() {
		super.onResume();
				
		// The dialog is built here but never shown by this class; callers get it through
		// getDialog(). Accepting it opens Main and closes this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.datosnoactualizados));
		builder.setMessage(getString(R.string.losdatosnoactualizados));

		builder.setPositiveButton(getString(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(
								BaseFragmentActivity.this,
								Main.class);
						startActivity(i);
						finish();
					}

				});
		dialogoSec = builder.create();
		
		//configuracion comun de los menus
		View cerrarmenu = findViewById(R.id.scroll_menu);
		if (cerrarmenu != null) {
			cerrarmenu
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ocultarMenu();
						}
					});
		}
				
		SharedPreferences prefsidioma = getSharedPreferences(
				getPackageName() + "idioma", Context.MODE_PRIVATE);

		// The saved language wins, otherwise the device language is used. Anything but "es"
		// becomes "en" (for example "fr" gives "en"), so only these two values reach RestClient.
		String stridioma = prefsidioma.getString("idioma", Locale
				.getDefault().getLanguage());
		Funciones.log("", "idioma: "+stridioma);
		if (!stridioma.equals("es"))
			stridioma = "en";
			
		// Set before the lists are read or fetched below: a screen brought back in a new process
		// comes without Splash, which sets it otherwise.
		RestClient.context = getApplicationContext();
		RestClient.RealizarVolcado(stridioma);
		Funciones.insertaFavoritos(this);

		Funciones.log("", "realizavolcado"+(RestClient.ultimorefresco+ RestClient.k1)+ " ahora:"+System.currentTimeMillis());
		// refresca si ha pasado el intervalo k1 desde la ultima carga
		// y no hay ninguna descarga en curso
		if ((RestClient.ultimorefresco+ RestClient.k1) < System.currentTimeMillis() 
				&& RestClient.listtoprealizando == false && RestClient.listpoisrealizando == false && 
				RestClient.listroutesrealizando == false && 
				RestClient.listcategoriesrealizando == false) {
			Funciones.log("", "entra refresco");
			// All four downloads start together. Each task checks and sets its own flag in
			// doInBackground, so one that is already running returns an empty list and stores
			// nothing.
			RestClient.idiomaalmacen=stridioma;
			// execute() queues the tasks; on API 11 and later they run one after another on a
			// single background thread, in this order.
			new MiTareaCategorias().execute();
			new MiTareaPois().execute();
			new MiTareaRutas().execute();
			new MiTareaTop().execute();
		}
		
		RestClient.gps = new GPS(this);		// se crea en onResume para que vuelva a buscar los datos 
												// de gps nada mas comenzar la actividad
		
		
	}
	
	/**
	 * Does nothing when the current layout has no scroll_menu.
	 */
	public void ocultarMenu() {
		if (findViewById(R.id.scroll_menu) != null) {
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
	 * Showing uses the app's slide_in_right; hiding uses the platform's slide_out_right.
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
	
	@Override
	protected void onPause() {
		// gps is static and shared across screens, so it is checked for null before pausing. It is
		// paused before super.onPause.
		if(RestClient.gps != null) RestClient.gps.GPSpause();
		super.onPause();
	}
	// Tareas background para realizar todas las descargas
	//Descarga todas las categorias
	private class MiTareaCategorias extends
	AsyncTask<String, Float, Lista<Categoria>> {

		@Override
		protected void onPreExecute() {
		
		}

		/**
		 * The flag is set here and cleared in onPostExecute, whatever the result, so a failed
		 * download is tried again on a later resume.
		 */
		@Override
		protected Lista<Categoria> doInBackground(String... urls) {
			Lista<Categoria> listacategorias = new Lista<Categoria>();
			Funciones.log("", "listcategoriesrealizando"+RestClient.listcategoriesrealizando);
			if (RestClient.listcategoriesrealizando == false) {
				RestClient.listcategoriesrealizando = true;
				String cad = RestClient.formarCadenaWS();
				listacategorias.addAll(RestClient.ListCategorias("https://ws.ciudadguia.example/"
						+ "?method=ListCategories" + cad, false));
			}
			return listacategorias;
		}

		@Override
		protected void onPostExecute(Lista<Categoria> listacategorias) {
			if (!listacategorias.isEmpty()) {
				RestClient.setCategorias(listacategorias);
			}
			RestClient.listcategoriesrealizando=false;
		}
	}
	
	//Descarga todos los pois
		private class MiTareaPois extends
				AsyncTask<String, Float, Lista<Parking>> {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Lista<Parking> doInBackground(String... urls) {
				Lista<Parking> lista = new Lista<Parking>();
				Funciones.log("", "listpoisrealizando"+RestClient.listpoisrealizando);
				if (RestClient.listpoisrealizando == false) {
					RestClient.listpoisrealizando = true;
					String cad = RestClient.formarCadenaWS();
					
					lista.addAll(RestClient.initParkings("https://ws.ciudadguia.example/"
							+ "?method=ListPois" + cad, false));
				}
				return lista;
			}

			@Override
			protected void onPostExecute(Lista<Parking> pois) {
				// Points are stored only when RestClient.PoisTomados is also true; otherwise the
				// result is dropped. The flag is cleared either way.
				if (!pois.isEmpty() && RestClient.PoisTomados) {
					RestClient.setPois(pois);
				}
				RestClient.listpoisrealizando = false;
			}
		}
		//Descarga todas las rutas
		private class MiTareaRutas extends
				AsyncTask<String, Float, Lista<Ruta>> {

			@Override
			protected void onPreExecute() {
			
			}

			@Override
			protected Lista<Ruta> doInBackground(String... urls) {
				Lista<Ruta> listarutas = new Lista<Ruta>();
				Funciones.log("", "listroutesrealizando"+RestClient.listroutesrealizando);
				if (RestClient.listroutesrealizando == false) {
					RestClient.listroutesrealizando = true;
					String cad = RestClient.formarCadenaWS();
					listarutas.addAll(RestClient.ListRutas("https://ws.ciudadguia.example/"
							+ "?method=ListRoutes" + cad, false));
				}
				return listarutas;
			}

			@Override
			protected void onPostExecute(Lista<Ruta> listarutas) {
				if (!listarutas.isEmpty()) {
					RestClient.setRutas(listarutas);
				}
				RestClient.listroutesrealizando=false;
			}
		}
		//Descarga los TOPS
		private class MiTareaTop extends AsyncTask<String, Float, ArrayList<Parking>> {

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected ArrayList<Parking> doInBackground(String... urls) {
				ArrayList<Parking> lista = new ArrayList<Parking>();
				Funciones.log("", "listtoprealizando"+RestClient.listtoprealizando);
				if (RestClient.listtoprealizando == false) {
					RestClient.listtoprealizando = true;
					String cad = RestClient.formarCadenaWS();
					
					// Joins the top category ids with commas, for example [3, 7, 12] gives
					// "3,7,12". An empty list sends an empty Category parameter.
					ArrayList<Integer> top_categorys_ids=RestClient.top_categorys_ids;
					Funciones.log("", "tamanio de tops-> "+top_categorys_ids.size());
					String Category="";
					for(int i=0;i<top_categorys_ids.size();i++){
						if(i==0){
							Category=""+String.valueOf(top_categorys_ids.get(i));
						}
						else{
							Category = Category +","+top_categorys_ids.get(i);
						}
					}
					lista.addAll(RestClient.initParkingsTop("https://ws.ciudadguia.example/"
							+ "?method=ListPois" + cad+"&Category="+Category));
				}
				return lista;
			}

			@Override
			protected void onPostExecute(ArrayList<Parking> pois) {
				if (!pois.isEmpty()) {
					RestClient.setPoisTop(pois);
				}
				RestClient.listtoprealizando=false;
			}
		}

	/**
	 * Returns the dialog from the most recent onResume, or null before the first one.
	 */
	public AlertDialog getDialog() {
		return dialogoSec;
	}
	
	
}
