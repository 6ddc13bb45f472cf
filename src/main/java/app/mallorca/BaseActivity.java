/*
 * Base screen that keeps the shared data current on each resume. onResume builds a dialog whose
 * accept button restarts Main, for subclasses to show through getDialog. It also wires the slide
 * menu and picks the language. It reloads stored data and favourites into RestClient. When the
 * last refresh is older than k1 it starts four background fetches: categories, POIs, routes and
 * top POIs. A new GPS is created on each resume and paused in onPause.
 */
package app.mallorca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

public class BaseActivity extends Activity {
	/**
	 * Built again on every resume; this class never shows it.
	 */
	private AlertDialog dialogoSec;

	@Override
	public void onResume(){
		super.onResume();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.datosnoactualizados));
        builder.setMessage(getString(R.string.losdatosnoactualizados));
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
             	// Accepting opens Main and closes this screen.
             	Intent i = new Intent(BaseActivity.this, Main.class);
				startActivity(i);
				finish();
            }
        });
        dialogoSec = builder.create();
        
    	View cerrarmenu = findViewById(R.id.scroll_menu);
		if(cerrarmenu!=null){
			// A tap on the menu container itself hides the menu.
			cerrarmenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ocultarMenu();
				}
			});
		}

		//obtenemos idioma guardado o, si no hay, el del dispositivo:
		SharedPreferences prefsidioma = getSharedPreferences(getPackageName()+"idioma", MODE_PRIVATE);
		// The saved choice wins; without one the device language is used.
		String stridioma = prefsidioma.getString("idioma", Locale.getDefault().getLanguage());
		Funciones.log("","idioma: "+stridioma);
		
		// Only Spanish is kept; any other code, for example "de", falls back to "en".
		if(!stridioma.equals("es")) stridioma = "en";
		
		// Set before the lists are read or fetched below: a screen brought back in a new process
		// comes without Splash, which sets it otherwise.
		RestClient.context = getApplicationContext();
		// Stored data and favourites load on the main thread on every resume, before the age check
		// below.
		RestClient.RealizarVolcado(stridioma);
		Funciones.insertaFavoritos(this);
        Funciones.log("","realizavolcado"+(RestClient.ultimorefresco +RestClient.k1.intValue())+" ahora:"+System.currentTimeMillis());
			// The fetch runs only when ultimorefresco plus k1 is earlier than now; the four tasks
			// run independently and each stores its own list when it finishes.
			if(RestClient.ultimorefresco +RestClient.k1.intValue()<System.currentTimeMillis())
			{
				Funciones.log("","entra refresco");
				// Language used for storing the fetched data.
				RestClient.idiomaalmacen = stridioma;
				new MiTareaCategorias().execute();
				new MiTareaPois().execute();
				new MiTareaRutas().execute();
				new MiTareaTop().execute();
			}
		//crear GPS
		RestClient.gps = new GPS(this);
	}
	
	public void ocultarMenu() {
		if (findViewById(R.id.scroll_menu) != null) {
			RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
			animar(false, scrollmenuC);
			scrollmenuC.setVisibility(View.GONE);
		}
	}
	
	public void mostrarMenu() {
		if (findViewById(R.id.scroll_menu) != null ) {		
			RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
			animar(true, scrollmenuC);
			scrollmenuC.setVisibility(View.VISIBLE);
		}
	}
	
	private void animar(boolean mostrar, View layoutAnimado) {
		Animation animation;
		if (mostrar) {
			// Showing uses the app's slide_in_right animation, hiding uses the platform's
			// slide_out_right.
			animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right);
		} else {
			animation = AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right);
		}
		layoutAnimado.startAnimation(animation);
	}
	@Override
	protected void onPause() {
		// Paused before super.onPause; the next onResume replaces it with a new GPS.
		if (RestClient.gps != null) {
			RestClient.gps.GPSpause(); 
		}
		super.onPause();

	}
	

	public AlertDialog getDialog() {
		
		return dialogoSec;
	}
	

	/**
	 * The list is fetched in doInBackground and stored from onPostExecute on the UI thread; the
	 * three tasks below use the same pattern with their own flag.
	 */
	private class MiTareaCategorias extends AsyncTask<String, Float, Lista<Categoria>>
	{

		@Override
		protected void onPreExecute() {}

		@Override
		protected Lista<Categoria> doInBackground(String... urls) {
			Funciones.log("","listcategoriesrealizando"+RestClient.listcategoriesrealizando);
			Lista<Categoria> listacategorias = new Lista<Categoria>();
			// The flag is set here and cleared once the result is back, whatever it is. While it
			// is set, other runs return an empty list without calling the service.
			if (!RestClient.listcategoriesrealizando) {
				RestClient.listcategoriesrealizando = true;
				String cad = RestClient.formarCadenaWS();
				listacategorias.addAll(RestClient.ListCategorias("https://ws.cityguide.example/?method=ListCategories"+cad, false));
			}
			return listacategorias;
		}

		@Override
		protected void onPostExecute(Lista<Categoria> listacategorias) {
			// An empty result, whether from a skipped run or an empty reply, leaves the stored
			// categories as they are.
			if (!listacategorias.isEmpty()) {

				RestClient.AlmacenarCategorias(listacategorias);

			}
			RestClient.listcategoriesrealizando = false;
		}

	}
	
	private class MiTareaPois extends AsyncTask<String, Float, Lista<Parking>>
	{

		@Override
		protected void onPreExecute() {}

		@Override
		protected Lista<Parking> doInBackground(String... urls) {
			Funciones.log("","listpoisrealizando"+RestClient.listpoisrealizando);
			Lista<Parking> lista= new Lista<Parking>();
			if (!RestClient.listpoisrealizando) {
				RestClient.listpoisrealizando = true;
				String cad = RestClient.formarCadenaWS();
				lista.addAll(RestClient.initParkings("https://ws.cityguide.example/?method=ListPois"+cad, false));
			}
			return lista;
		}

		@Override
		protected void onPostExecute(Lista<Parking> pois) {
			// Pois are stored only when PoisTomados is also true; listpoisrealizando is cleared
			// either way.
			if (!pois.isEmpty() && RestClient.PoisTomados) {
				RestClient.AlmacenarPois(pois);
			}
			RestClient.listpoisrealizando = false;
		}

	}
	private class MiTareaRutas extends AsyncTask<String, Float, Lista<Ruta>>
	{

		@Override
		protected void onPreExecute() {}

		@Override
		protected Lista<Ruta> doInBackground(String... urls) {
			Funciones.log("","listroutesrealizando"+RestClient.listroutesrealizando);
			Lista<Ruta> listarutas = new Lista<Ruta>();
			if (!RestClient.listroutesrealizando) {
				RestClient.listroutesrealizando = true;
				String cad = RestClient.formarCadenaWS();
				listarutas.addAll(RestClient.ListRutas("https://ws.cityguide.example/?method=ListRoutes"+cad, false));
			}
			return listarutas;
		}

		@Override
		protected void onPostExecute(Lista<Ruta> listarutas) {
			// An empty result leaves the stored routes untouched.
			if (!listarutas.isEmpty()) {
				RestClient.AlmacenarRutas(listarutas);
			}
			RestClient.listroutesrealizando = false;
		}

	}
	private class MiTareaTop extends AsyncTask<String, Float, ArrayList<Parking>>
	{

		@Override
		protected void onPreExecute() {}

		@Override
		protected ArrayList<Parking> doInBackground(String... urls) {
			ArrayList<Parking> lista = new ArrayList<Parking>();
			Funciones.log("","listtoprealizando"+RestClient.listtoprealizando);
			if (!RestClient.listtoprealizando) {
				RestClient.listtoprealizando = true;
				String cad = RestClient.formarCadenaWS();
				String Category = "";
				ArrayList<Integer>top_categorys_ids = RestClient.top_categorys_ids;
				Funciones.log("","tamanio de tops-> "+top_categorys_ids.size());
				// Joins the top category ids with commas: [3, 7, 9] gives "3,7,9"; an empty id
				// list leaves Category empty.
				for(int i=0; i<top_categorys_ids.size();i++){if(i==0)Category+=""+String.valueOf(top_categorys_ids.get(i));else Category+=","+top_categorys_ids.get(i);}
				// Unlike the other fetches, this call takes no boolean argument and its result is
				// a plain ArrayList.
				lista.addAll(RestClient.initParkingsTop("https://ws.cityguide.example/?method=ListPois"+cad+"&Category="+Category));
				return lista;
			}
			else return lista;
		}

		@Override
		protected void onPostExecute(ArrayList<Parking> pois) {
			if (!pois.isEmpty()) {
				RestClient.AlmacenarTop(pois);
			}
			// Cleared even for an empty list, so a later refresh can fetch again.
			RestClient.listtoprealizando = false;
		}

	}
	
}
