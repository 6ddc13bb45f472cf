/*
 * Shows a scrollable list of places and routes whose contents onResume picks from the intent's
 * "tipo" extra: a category's places and date-valid routes (0), favourites stored in
 * SharedPreferences (1), places near a given one (2), or passed search results (5, 6). The entries
 * are wrapped as ElementoListado in listadoelem, which the AdaptadorLista built in Iniciar shows
 * directly, so refilling that list and calling notifyDataSetChanged refreshes the screen.
 * Accelerometer and magnetometer readings are smoothed into a compass heading that updates each
 * place's angle and distance before the list is re-sorted, at most once per 500 ms and not while
 * the user drags it. A side menu, two broadcast receivers that close the activity, and an
 * AsyncTask that calls RestClient.GetFS for listed places complete the screen.
 */
package app.mallorca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import recursos.AdaptadorLista;
import recursos.CampoAuxiliar;
import recursos.Categoria;
import recursos.ElementoListado;
import recursos.Funciones;
import recursos.Lista;
import recursos.ListaParking;
import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;
import recursos.Ruta;

/**
 * Implements SensorEventListener for the heading-driven refresh and OnScrollListener so that
 * refresh pauses while the list is dragged.
 */
public class VistaListado extends BaseActivity implements SensorEventListener,OnScrollListener{
	/**
	 * Intent extra "clase"; in the tipo 1 branch it decides whether "catID" (2) or "PoiID" (4 or
	 * 5) is read.
	 */
	Integer clase;
	/**
	 * Selects the data source in onResume and the rebuild, sort and back behaviour elsewhere: 0
	 * category, 1 favourites, 2 nearby, 5 and 6 search results; only 5 shows the modify/new search
	 * bar and returns to advanced search on back.
	 */
	Integer tipo;
	Activity contexto;
	Bitmap bMap;
	Sensor accelerometer;
	Sensor magnetometer;
	Display display; 
	Float azimut;
	/**
	 * Set only for tipo 1 with clase 2.
	 */
	Integer categoriaID;
	/**
	 * Category id passed on to VistaDetalle and VistaVideo; only tipo 0 sets it, and while it
	 * stays 0 Iniciar reads no category flags.
	 */
	int categoriaID_base;
	Integer PoiID;
	boolean showed=false;
	/**
	 * True from a touch scroll until the list goes idle; actualizaVista does nothing while it is
	 * set.
	 */
	private  boolean scroll=false;
	/**
	 * Filtered sensor vectors; each stays null until its first reading, and the heading is
	 * computed only once both exist.
	 */
	float[] mGravity;
	float[] mGeomagnetic;
	/**
	 * Weight of each new reading in lowPass: 0.15 of the new value, 0.85 of the previous one.
	 */
	static final float ALPHA = 0.15f;
	private SensorManager mSensorManager;
	private ProgressDialog dialog;
	private AdaptadorLista adaptador;
	private ListView lstOpciones;
	/**
	 * Set by Iniciar after its first layout build; for tipo 0, 5 and 6 it keeps later resumes from
	 * rebuilding the views.
	 */
	private boolean control=false;
	boolean lanzado=false;
	/**
	 * Reference poi coordinates for tipo 2, in the 1E6-scaled form the Parking getters return,
	 * plus the search radius.
	 */
	Double latitud_base,longitud_base,radio;
    private LocationManager locManager;
    /**
     * Screen density, used to convert dp to pixels for the menu separator.
     */
    private float d;
    Activity este;
    public Funciones f=new Funciones();
    /**
     * Time in ms of the last list refresh; starting at 0 lets the first refresh through.
     */
    long horaActual=0;
    boolean comenzarHilo=true;
    /**
     * Places to show; replaced in each onResume branch, and also the set the sensor callback
     * updates and the background task walks.
     */
    Lista<Parking> pois=new Lista<Parking>();
    ArrayList<Categoria> subcategorias=new ArrayList<Categoria>();
    /**
     * Both flags are set from the base category in Iniciar; camposTomados is also set when
     * MiTareaCamposAuxiliares finishes, and while it is false onResume starts that task.
     */
    boolean fotosTomadas=false;
    boolean camposTomados=false;
    /**
     * Heading from the previous sensor pass, in degrees.
     */
    Float azimutAnt=0f;
    /**
     * Holds RestClient.getParkings() while the tipo 1 branch filters favourites from it.
     */
    private Lista<Parking> parking=new Lista<Parking>();
    
    LocationProvider low;
    LocationProvider high;
    ArrayList<View> elementosLista;
    ImageView imgNavigation;
    
    int posd=0;
    
    /**
     * The search word and the three positions below are carried back to VistaBusquedaAvanzada when
     * a tipo 5 search is modified or left with back.
     */
    private String bus="";
    private String fs_id;
    
    /**
     * Routes of the base category; only the tipo 0 branch fills it, so other tipos list places
     * only.
     */
    private ArrayList<Ruta> rutas = new ArrayList<Ruta>();
    
    int posCategoria;
	int posSubCategoria;
	int posDistancia;
	
	private ArrayList<ElementoListado> listadoelem = new ArrayList<ElementoListado>(); //generamos array con lugares y rutas
    
     /**
      * Undoes the registrations made in onResume and detaches drawables; it relies on onResume
      * having set mSensorManager.
      */
     @Override 
     protected void onDestroy() {
    	 unregisterReceiver(receiver);
    	 unregisterReceiver(receiver1);
    	 mSensorManager.unregisterListener(this);
    	 unbindDrawables(findViewById(R.id.vistalistado));
    	 super.onDestroy(); 
     }
     /**
      * Walks the view tree depth first, clearing each background's callback so drawables no longer
      * refer to their views, then removes children from plain ViewGroups.
      */
     private void unbindDrawables(View view) {
         if (view != null)
 		{
 		 if( view.getBackground() != null)
 		      {
 		       view.getBackground().setCallback(null);
 		      }
 		 if (view instanceof ViewGroup) {
 	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
 	                unbindDrawables(((ViewGroup) view).getChildAt(i));
 	            }
 	            // AdapterView throws on removeAllViews, so its children are left to its adapter.
 	            if ( ! ( AdapterView.class.isInstance( view ) ) ) {
 	                ((ViewGroup) view).removeAllViews();
 	            }
 	        }
 		}
 	}
     
    /**
     * Closes this screen when the "app.mallorca.FINALIZARLISTADO" broadcast registered in onResume
     * arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }; 
    
    /**
     * Closes this screen on the "app.mallorca.FINALIZARBUSUEDA" broadcast registered in onResume.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }; 
    /**
     * Runs on every resume: registers receivers, loads pois (and routes for tipo 0) for the
     * current tipo, rewraps them into listadoelem, then lets Iniciar build or reuse the views and
     * registers the sensors.
     */
    @Override
	public void onResume(){
		super.onResume();
		// A NoElementoException from any step in this block skips the rest of the method, so
		// neither Iniciar nor the sensor registration runs.
		try {
			IntentFilter filter = new IntentFilter();
	        filter.addAction("app.mallorca.FINALIZARLISTADO");
	        registerReceiver(receiver, filter);
	        
	        IntentFilter filter1 = new IntentFilter();
	        filter1.addAction("app.mallorca.FINALIZARBUSUEDA");
	        registerReceiver(receiver1, filter1);
			
			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.cargando_datos));
			dialog.setCancelable(false);	
			
			este = this;

			locManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

			Criteria clow = RestClient.createCoarseCriteria();
			Criteria chigh = RestClient.createFineCriteria();

			// With enabledOnly false the best matching provider is chosen even if it is switched
			// off.
			low=locManager.getProvider(locManager.getBestProvider(clow,false));
			high=locManager.getProvider(locManager.getBestProvider(chigh,false));
			
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
		    accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		    magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		    
		    // The extras must hold an Integer "tipo"; it is unboxed in each comparison below, so a
		    // missing one throws.
		    Bundle bundle = getIntent().getExtras();
			clase=(Integer) bundle.get("clase");
			
			tipo = (Integer) bundle.get("tipo");
			
			
			if(tipo==0){
				Funciones.log("", "la categ de listado-> " + (Integer) bundle.get("id"));
				categoriaID_base=(Integer) bundle.get("id");//guardo la categoria que vengo
				
				pois=Funciones.getParkingsByCategorias(RestClient.getPois(), categoriaID_base);//busco que pois hay en esa categoria
				
				//obtengo rutas de la categoria
				rutas = new ArrayList<Ruta>();
				for (Ruta aux : RestClient.getRutas()){
					if (aux.GetParentCatID()==categoriaID_base){
						rutas.add(aux);
					}
				}
				
				Funciones.log("", "tamaño pois-> " + pois.size());
			}
			else if(tipo==1){
				if(clase==2)
					categoriaID=(Integer) bundle.get("catID");
				if(clase==4 || clase==5)
					PoiID=(Integer) bundle.get("PoiID");
				
				// A poi is a favourite when the boolean preference "id" + its id is true, e.g. key
				// "id42" for poi 42; missing keys count as false.
				SharedPreferences settings = getSharedPreferences("favoritos", Context.MODE_PRIVATE);
		        // This local shadows the PoiID field, so the loop leaves the value read from the
		        // extras untouched.
		        int PoiID;
		        pois = new Lista<Parking>();
		        parking = RestClient.getParkings();
		        for (Parking poiaux:parking) {
		        	PoiID=poiaux.getID();
		            if (settings.getBoolean("id" + Integer.toString(PoiID), false)) {
		                pois.add(poiaux);
		            }
		        }
			}
			else if(tipo==2){
				
				// 0.5 * 1000 = 500.0, the radius handed to Funciones.GetCercanos.
				radio = 0.5 * 1000;
				this.PoiID = (Integer) bundle.get("PoiID");
				Parking posPoi =RestClient.getPois().get(PoiID);
				longitud_base=posPoi.getLongitud();
				latitud_base = posPoi.getLatitud();
				// Stored coordinates are scaled by 1E6, so they are divided back before the
				// search; the reference poi's id goes along too.
				pois = Funciones.GetCercanos(latitud_base/1E6, longitud_base/1E6,radio,PoiID);
			}
			
			if(tipo==5 || tipo==6){
				bus = (String) bundle.get("palabra");
				posCategoria = bundle.getInt("poscat", 0);
				posSubCategoria =bundle.getInt("possubcat", 0);
				posDistancia = bundle.getInt("posdistancia", 0);
				// When the passed result list is null, pois keeps what it held, the empty list on
				// a first resume.
				ListaParking listado=(ListaParking)bundle.get("busqueda");
				if(listado.getLista()!=null)
					pois=listado.getLista();
				new MiTareaCamposAuxiliares().execute("");
			}
			
			// Cleared in place rather than replaced because the adapter holds this same list.
			listadoelem.clear();
			//añado rutas
			for (Ruta ruta:rutas){
				
				Funciones.log("ruta", "Ruta " + ruta.getNombre() + ": from:" + ruta.getDateFrom() + 
						      " to:" + ruta.getDateTo() + " ahora:" + System.currentTimeMillis()/1000);
				
				// Dates are Unix seconds kept as strings that must parse as longs; the window
				// applies only when both ends are set, otherwise the route is listed without a
				// date check. Example: from 1000, to 2000 and now 2500 skips the route as expired.
				if (ruta.getDateFrom()!=null && !ruta.getDateFrom().equals("") && !ruta.getDateFrom().equals("null") && ruta.getDateTo()!=null && !ruta.getDateTo().equals("") && !ruta.getDateTo().equals("null")){
					if (Long.parseLong(ruta.getDateFrom())>System.currentTimeMillis()/1000){
						continue;
					}
					if (Long.parseLong(ruta.getDateTo())<System.currentTimeMillis()/1000){
						continue;
					}
				}
				
				ElementoListado elemento = new ElementoListado();
				
				elemento.setLugar(false);
				elemento.setRuta(ruta);
				
				listadoelem.add(elemento);
				// The size check follows each add, so this loop stops at 81 entries; the poi loop
				// then adds one more, if there is any poi, before its own check stops it.
				if (listadoelem.size()>80) break;
			}

			//añado pois
			for (Parking poi:pois){
				ElementoListado elemento = new ElementoListado();
				
				elemento.setLugar(true);
				elemento.setPoi(poi);
				
				listadoelem.add(elemento);
				if (listadoelem.size()>80) break;
			}
			
			
			if (listadoelem.isEmpty()){
				Toast.makeText(this,getString(R.string.nosehayresultados), Toast.LENGTH_SHORT).show();
			}
			
			// Here camposTomados reflects only a finished task or an earlier Iniciar, since the
			// category flags are read in Iniciar below.
			if(!camposTomados)
				new MiTareaCamposAuxiliares().execute("");
			Funciones.log("", "fotos tomadas-> " + fotosTomadas);
			Funciones.log("", "campos tomados-> " + camposTomados);
			
			try {
				this.Iniciar();
				// The adapter shows listadoelem itself, refilled above.
				adaptador.notifyDataSetChanged();
				// Registered at UI rate here and unregistered in onPause.
				mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			    mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);				
			} catch (NoElementoException e) {
				e.printStackTrace();
			}
			RestClient.context=getApplicationContext();
			
			// With no pois loaded at all there is nothing to list, so the screen closes.
			if((RestClient.getPois()).size()<1){
				finish();
			}
	
		
			// Repeats Iniciar's rule because Iniciar may have kept the old views and the
			// favourites can change between resumes: hidden with no favourites or when this
			// already is the favourites list.
			View txvFav=findViewById(R.id.icon_fav);
			if(txvFav!=null){			
				if(RestClient.favoritos.size()==0)
					txvFav.setVisibility(View.GONE);
				else if(tipo!=1)
					txvFav.setVisibility(View.VISIBLE);
				else
					txvFav.setVisibility(View.GONE);
			}
		
		} catch (NoElementoException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
		// The sensors are registered again in onResume.
		mSensorManager.unregisterListener(this);
		// Both calls only request a collection; the runtime may ignore them.
		System.gc();
		Runtime.getRuntime().gc();
		super.onPause();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any setContentView, which happens later in Iniciar from onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	/**
	 * Opens the detail screen for a poi, passing the base category and clase 2.
	 */
	private void IrDetalle(int poiID) {
		Intent intent = new Intent();
		intent.setClass(VistaListado.this, VistaDetalle.class);
		intent.putExtra("poid", poiID);//enviamos id del poi buscado
		intent.putExtra("catID", categoriaID_base);//enviamos id de la categoria desde la que llamaron a listado
		intent.putExtra("clase", 2);
		startActivity(intent);         
	}
	/**
	 * Fetches the poi's auxiliary fields, stores them on the cached Parking and starts VistaVideo
	 * with the "video1" value as url; without that field nothing opens. A NoElementoException
	 * propagates to the click handler, which only prints it.
	 */
	private void IrVideo(int poiID) throws NoElementoException{
		Intent intent = new Intent();
		intent.setClass(VistaListado.this, VistaVideo.class);
		intent.putExtra("id", poiID);//enviamos id del poi buscado
		intent.putExtra("catID", categoriaID_base);//enviamos id de la categoria desde la q nos llaman de categorias
		intent.putExtra("clase", 2);
		Parking pos = RestClient.getPois().get(poiID);
		ArrayList<CampoAuxiliar> aca= RestClient.ObtenerCamposAuxiliares(poiID);
		pos.setCamposAuxiliares(aca);
		CampoAuxiliar ca =pos.getCampoAuxiliarByName("video1");
		if(ca!=null){
			String video=ca.getValor();
			intent.putExtra("url",video);
			startActivity(intent);	
		}
	}
	
	/*************************************
	 * actualiza la distancia en los pois
	 ************************************/
	public void ActualizarDistancia(){
		
		// Copies the GPS fix into the RestClient statics, then stores each poi's distance from it
		// when both coordinates are set and pois is not empty. The angle pass in onSensorChanged
		// reads these statics before this call, so it uses the fix stored on the previous pass.
		RestClient.latActual = RestClient.gps.getLatitude();
	    RestClient.lngActual = RestClient.gps.getLongitude();
		
	    //si la latitud y longitud existen y la lista ya tiene valor cálculo la distancia de cada poi con respecto al punto
		if (RestClient.latActual != null & RestClient.lngActual != null & pois != null && !pois.isEmpty()) {
			
			// calcula la distancia al poi
			for (Parking p: pois) {
				// Poi coordinates are divided by 1E6 to match the unscaled form of latActual and
				// lngActual.
				Double distancia = Funciones.getDistance(RestClient.latActual, RestClient.lngActual, p.getLatitud()/1E6, p.getLongitud()/1E6);
				p.setDistancia(distancia);
			}
		}
	}
	
	/*****************************************
	 * Fabrica la pantalla de listado de lugares
	 * @throws NoElementoException 
	 ****************************************/
	public void Iniciar() throws NoElementoException {
		// Wires the adapter over listadoelem, the item, back, favourites and search handlers and
		// the side menu; onResume fills listadoelem before calling it.
		Funciones.log("", "INICIAR");
		
		// control is set to true further down, so for tipo 0, 5 and 6 the layout is built once per
		// instance. For tipo 1 and 2 it is rebuilt on every resume.
		if(tipo==1 || tipo==2 || !control){
			setContentView(R.layout.listado);
			if(tipo==5){ 
				LinearLayout lnModbusqueda = (LinearLayout)findViewById(R.id.modificar_nueva_busqueda);
				lnModbusqueda.setVisibility(LinearLayout.VISIBLE);
				 
				//BOTON DE MODIFICAR BUSQUEDA
				RelativeLayout rlBtModificar = (RelativeLayout)findViewById(R.id.mnb_btmodifbusq);
				rlBtModificar.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(VistaListado.this, VistaBusquedaAvanzada.class);
						intent.putExtra("clase", 2);
						intent.putExtra("palabra", bus);
						intent.putExtra("poscat", posCategoria);
						intent.putExtra("possubcat", posSubCategoria);
						intent.putExtra("posdistancia", posDistancia);
						startActivity(intent);
						finish();
					}
				});
				//BOTON DE NUEVA BUSQUEDA
				RelativeLayout rlBtNueva = (RelativeLayout)findViewById(R.id.mnb_btnuevabusq);
				rlBtNueva.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(VistaListado.this, VistaBusquedaAvanzada.class);
						intent.putExtra("clase", 2);
						startActivity(intent);
						finish();
					}
				});
			}
			
			// Only tipo 0 sets a base category; a true getCamposAuxiliares flag sets
			// camposTomados, which stops onResume from starting MiTareaCamposAuxiliares on later
			// resumes.
			if(categoriaID_base!=0){
				
				Categoria categoriabase=RestClient.getCategorias().get(categoriaID_base);
				if(categoriabase.getImagenesPois()){
					fotosTomadas=true;
				}
				if(categoriabase.getCamposAuxiliares()){
					camposTomados=true;
				}
			
			}
			Funciones.log("", "Iniciar");
			control=true;
			
			//Guardamos la densidad para transformar DP -> Pixeles
			d = getResources().getDisplayMetrics().density;
			
			
			// get screen
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			// screen size
			int width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			
			Funciones.log("", "antes el hight -> " + height);
			Funciones.log("", "antes el width -> " + width);
			
			// creamos el adaptador propio y vinculamos el listview configurado
			// al adaptador
			adaptador = new AdaptadorLista(this,listadoelem,height,width);
			
			lstOpciones = (ListView)findViewById(R.id.LstOpciones);
			lstOpciones.setAdapter(adaptador);
			// Registering this activity here is what keeps the scroll flag current.
			lstOpciones.setOnScrollListener(this);
			
			//LISTENERS
			lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Position indexes listadoelem directly, which matches the adapter because both
				// share the list. Places with GetLocalizado() == 0 open their video, other places
				// the detail screen, and routes open the route list at node 0.
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					// DIFERENCIAMOS SI EL ELEMENTO DE LA LISTA ES UN LUGAR O UNA RUTA PARA PROCEDER A INICIALIZAR UN PAQUETE DIFERENTE
                    if (listadoelem.get(position).isLugar()){
                    	
                    	//MIRAMOS TIPO LUGAR
    					if (listadoelem.get(position).getPoi().GetLocalizado()==0){
							try {
								IrVideo(listadoelem.get(position).getPoi().getID());
							} catch (NoElementoException e) {
								e.printStackTrace();
							}
						}
						else{
							IrDetalle(listadoelem.get(position).getPoi().getID());
						}
					}
                    else{
                    	
                    	//MIRAMOS TIPO RUTA
                    	Intent intent20 = new Intent(VistaListado.this, VistaListaRutas.class);
               		 	intent20.putExtra("rutaID", listadoelem.get(position).getRuta().GetID());
               		 	intent20.putExtra("nodoID", 0);
               		 	startActivity(intent20);
               		 	
                    }
				}
			});
			
			Funciones.log("", "tamaño pois"+pois.size());
			Funciones.log("", "categoria->"+categoriaID_base);
			
			// Goes through onBackPressed so the arrow closes open panels before leaving.
			View atras=this.findViewById(R.id.atras);
			atras.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			LinearLayout.LayoutParams paramsLyBarra;
			RelativeLayout barra=(RelativeLayout)this.findViewById(R.id.main_bar);
			
			paramsLyBarra=(LinearLayout.LayoutParams)(barra.getLayoutParams());
			
			int xTxtFondo=height*96/974;
			int yTxtFondo=xTxtFondo*40/55;
			
			
			View txvFav=findViewById(R.id.icon_fav);
			//seteamos visibilidad
			if(RestClient.favoritos.size()==0)
				txvFav.setVisibility(View.GONE);
			else if(tipo!=1)
				txvFav.setVisibility(View.VISIBLE);
			else
				txvFav.setVisibility(View.GONE);
			
			// Restarts this activity as the favourites list (tipo 1) and closes the current one.
			txvFav.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					
					Intent intent = new Intent(VistaListado.this, VistaListado.class);
					intent.putExtra("catID", 0);
					intent.putExtra("clase", 2);
					intent.putExtra("tipo", 1);
					startActivity(intent);
					finish();
				}
			});
			
			TextView txvbusq=(TextView)findViewById(R.id.icon_busq);
			// Quick search opens on top of this screen without finishing it.
			txvbusq.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VistaListado.this, VistaBusquedaRapida.class);
					VistaListado.this.startActivity(intent);
					
				}
			});
			
			
				showMenu();
		
		}		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		
	} 
	
	/**
	 * Smooths each sensor vector, derives the heading once both exist, and when it changed enough
	 * updates every poi's angle, then distances, then the list.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		// Cloned because lowPass keeps the first array it receives as its state.
		mGravity =  lowPass( event.values.clone(), mGravity );
		};
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
		mGeomagnetic = lowPass( event.values.clone(), mGeomagnetic);
		};
		if (mGravity != null && mGeomagnetic != null) {
		float R[] = new float[9];
		float I[] = new float[9];
		boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
		if (success) {
		float orientation[] = new float[3];
		SensorManager.getOrientation(R, orientation);
		azimut=orientation[0];
		// Example: orientation[0] = 1.5708 rad gives -1.5708 * 360 / 6.28318 ≈ -90.
		azimut=((-azimut*360)/6.28318f);//Esto te da el azimuth referido al norte pero como un número entre -180º y 180º
		 
			// Compares the ratio of new to previous heading, not their difference: with a previous
			// 100, a new 10 gives 0.1 and passes, while 2 gives 0.02 and is skipped. With
			// azimutAnt at its initial 0 the float division gives infinity for any nonzero
			// heading, so the first reading passes.
			if(Math.abs(azimut/azimutAnt)>(0.05)){
				 
				 Funciones f = new Funciones();
				   if (pois != null && !pois.isEmpty()) {				
				
						for (Parking p : pois) {
							
							Float angulo;
								
							// Without a location fix the angles keep their old values, but
							// distances and the refresh still run.
							if (RestClient.latActual!=null && RestClient.lngActual!=null){
								 
								angulo = (float)f.getAngulo(RestClient.latActual,RestClient.lngActual,p.getLatitud()/1E6, p.getLongitud()/1E6);
								
								// The stored angle is the poi's bearing from the user plus the
								// current heading.
								p.setAngulo(azimut + angulo);
								
							}
						}
					}
						
						try {
							
							this.ActualizarDistancia();
							this.actualizaVista();
						} catch (IOException e) {
							e.printStackTrace();
						}
			}
			
			// Stored even when the ratio test failed, so each new heading is judged against the
			// latest one, not the one of the last update.
			azimutAnt=azimut;
		}
		}
	}
	
	/**
	 * Refreshes at most once per 500 ms and never during a drag; tipo 5 and 6 keep the search
	 * order, other lists are sorted by ElementoListado's natural order. Example: after a refresh
	 * at 10000 ms, a call at 10300 is skipped and one at 10600 refreshes and stores 10600.
	 */
	public void actualizaVista() throws IOException{//ordena y refresca la lista
		
		if(!scroll){
			// Runs on every non-dragging call, before the time check.
			RestClient.fallosConexion(getApplicationContext(), this);
			Date d = new Date();
			
			if(d.getTime()-horaActual>500){
				
				if(tipo!=5 && tipo != 6) {
					Collections.sort(listadoelem);
				}
								
				adaptador.notifyDataSetChanged();
				
				horaActual=d.getTime();
			}
		}	
		
	}
	
	/**
	 * FLING leaves the flag unchanged, so a drag that turns into a fling keeps refreshes paused
	 * until IDLE.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			scroll=false;
		    break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scroll=true;
		    break;
		case OnScrollListener.SCROLL_STATE_FLING:
			Funciones.log("", "fling"+ scrollState);
		    break;
	}
		
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
		
	}
    
    /**
     * Closes the innermost open layer first: the side menu, then the legal or privacy panel, and
     * only with all of them hidden leaves the screen. Without a scroll_menu view the press does
     * nothing.
     */
    @Override
    public void onBackPressed() {
    	
    	LinearLayout ly_ilegal=(LinearLayout) this.findViewById(R.id.ly_info_legal);
		LinearLayout ly_priv=(LinearLayout) this.findViewById(R.id.ly_privacidad);
		RelativeLayout scroll_menu=(RelativeLayout) this.findViewById(R.id.scroll_menu);
		Intent intent;
		if (scroll_menu != null){
			
			if( scroll_menu!=null && scroll_menu.getVisibility() == View.VISIBLE && ly_ilegal!=null && ly_ilegal.getVisibility() == View.GONE && ly_priv!=null && ly_priv.getVisibility() == View.GONE){
				ocultarMenu();
			}
			else if( scroll_menu!=null && scroll_menu.getVisibility() == View.VISIBLE){
				// Also covers the menu being visible together with a legal or privacy panel.
				ocultarMenu();
			}
			else if((scroll_menu!=null && scroll_menu.getVisibility() == View.GONE && ly_ilegal.getVisibility() == View.VISIBLE) || ly_priv.getVisibility() == View.VISIBLE){
				ly_ilegal.setVisibility(View.GONE);
				ly_priv.setVisibility(View.GONE);
			}
			else if((scroll_menu!=null && scroll_menu.getVisibility() == View.GONE) && (ly_ilegal.getVisibility() == View.GONE && ly_priv.getVisibility() == View.GONE)){
				
				// A tipo 5 list goes back to advanced search with its previous inputs; every other
				// tipo goes to Main with catID 0.
				if (tipo==5){
					
					intent=new Intent(VistaListado.this, VistaBusquedaAvanzada.class);
					intent.putExtra("clase", 2);
					intent.putExtra("palabra", bus);
					intent.putExtra("poscat", posCategoria);
					intent.putExtra("possubcat", posSubCategoria);
					intent.putExtra("posdistancia", posDistancia);
					startActivity(intent);
					finish();
				}
				else{			
				
					intent=new Intent();
					
					intent.setClass(VistaListado.this,Main.class);
					intent.putExtra("catID",0); 
					
					startActivity(intent);
					finish();
				}
			}
		}
	
    }
    
    /**
     * Fills the menu and makes the city icon toggle it; a tap on the open menu's own container
     * hides it again.
     */
    public  void showMenu(){
		
		TextView iconCiudad=(TextView)this.findViewById(R.id.icon_ciudad);
		final RelativeLayout scrollmenuC=(RelativeLayout) this.findViewById(R.id.scroll_menu);	
		
		
		cargarMenu(scrollmenuC);

		iconCiudad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(scrollmenuC.getVisibility()!=View.VISIBLE){
					mostrarMenu();
				}else{
					scrollmenuC.setVisibility(View.GONE);
				}

			}
		});

		View cerrarmenu = this.findViewById(R.id.scroll_menu);
		if(cerrarmenu!=null){
			cerrarmenu.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {
					ocultarMenu();								
				}
			});
		}

	}
    
    /**
     * Rebuilds the category entries and wires every fixed menu item; each item that opens another
     * screen also finishes this one, while legal and privacy open panels inside this layout.
     */
    public void cargarMenu(final RelativeLayout scrollmenuC){
		RelativeLayout inicio=(RelativeLayout) this.findViewById(R.id.Lmenu_inicio);
		
		LinearLayout ly = (LinearLayout)findViewById(R.id.contenedorCategorias_menu);
		
		// Cleared so repeated calls on the same layout do not stack duplicate entries.
		ly.removeAllViews();
		
		d = getResources().getDisplayMetrics().density;

		//obtener categorias principales para el menu de categorias
		Lista<Categoria> categorias = Funciones.GetCategoriasByPadre(0,true);
		Categoria cataux;
		// The last-entry check only hits if mostradas equals the number of entries added, which
		// are the categories with children.
		int i=0, mostradas=Funciones.ContarCategoriasConHijos(categorias);
		Iterator<Categoria> j=categorias.iterator();
		while (j.hasNext()) {
			cataux=j.next();
			View convertView;
			TextView txcCategoria;
			
			
			TextView txvCol; 
			LinearLayout Lysep;
			// i counts the items shown, so the last of them gets the last-item separator.
			if(cataux.GetHijos().size()>0){ //HAY CATEGORIAS QUE No CONTIENEN NI PADRES NI HIJOS Y POR LO TANTO APARECERIAN COMO VACIAS Y NO TENDRIA SENTIDO COGERLAS
				
				final int posCat1 = cataux.getID();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.item_category_menu, null);
				txcCategoria = (TextView) convertView.findViewById(R.id.categoria_menu);
				txvCol=(TextView)convertView.findViewById(R.id.color_categoria_menu);
				Lysep=(LinearLayout)convertView.findViewById(R.id.separacion_categoria_menu);
				// With density 2 the last separator is 4 px high with 30 px side margins.
				if(i==mostradas-1){// separacion propia para la ultima categoria
						LinearLayout.LayoutParams ParamsTextoDer = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, (int)(2 * d));
						ParamsTextoDer.setMargins	((int)(15 * d), 0, (int)(15 * d), 0);
					
					Lysep.setLayoutParams(ParamsTextoDer);
				}
				// getColor must return a string Color.parseColor accepts, such as "#RRGGBB", or it
				// throws IllegalArgumentException.
				txvCol.setBackgroundColor(Color.parseColor(cataux.getColor()));
				txcCategoria.setText(cataux.getNombre());

				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(VistaListado.this, Main.class);
						Funciones.log("", "categoria enviada fav-> " + posCat1);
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
			public void onClick(View view) {

				Intent intent = new Intent(VistaListado.this, Main.class);
				intent.putExtra("catID", 0);
				startActivity(intent);
				finish();

			}
		});
		 
		RelativeLayout raumentada_menu = (RelativeLayout)this.findViewById(R.id.Lraumentada_menu);
		raumentada_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(VistaListado.this, VistaRA.class);
				intent.putExtra("clase", 4);
				startActivity(intent);
				finish();

			}
		});
		
		
		RelativeLayout busqavanz_menu = (RelativeLayout)this.findViewById(R.id.Lbusquedaavanz_menu);
		busqavanz_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(VistaListado.this, VistaBusquedaAvanzada.class);
				intent.putExtra("clase", 4);
				startActivity(intent);
				finish();
				
			}
		});
		
		
		RelativeLayout rmapa_menu = (RelativeLayout)this.findViewById(R.id.Lmapa_menu);
		rmapa_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
					
					Intent intent = new Intent(VistaListado.this, MapaActivity.class);
					intent.putExtra("clase", 4);
					intent.putExtra("id", 0);
					startActivity(intent);
					finish();
				
			}
		});
		
		
		RelativeLayout rconf_menu= (RelativeLayout)this.findViewById(R.id.Lconfiguracion_menu);
		rconf_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
					
					Intent intent = new Intent(VistaListado.this, VistaConfiguracion.class);
					intent.putExtra("clase", 4);
					startActivity(intent);
					finish();
				
			}
		});
		
		RelativeLayout ilegal_menu = (RelativeLayout)this.findViewById(R.id.Lilegal_menu);
		final LinearLayout ly_ilegal=(LinearLayout) this.findViewById(R.id.ly_info_legal);
		
		ilegal_menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly_ilegal.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);					
			}
		});
		
		RelativeLayout ipriv_menu = (RelativeLayout)this.findViewById(R.id.Lprivacidad_menu);
		final LinearLayout ly_priv=(LinearLayout) this.findViewById(R.id.ly_privacidad);
		
		ipriv_menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly_priv.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);				
			}
		});
	}
    
    // filtro paso bajo para suavizar las lecturas de los sensores
    protected float[] lowPass( float[] input, float[] output ) {
		 // The first reading becomes the state array itself; later ones move each component 15%
		 // towards the input, in place. Example: previous 10 and input 20 give 10 + 0.15 * 10 =
		 // 11.5.
		 if ( output == null ) return input;
		 for ( int ii=0; ii<input.length; ii++ )
		{
			output[ii] = output[ii] + ALPHA * (input[ii] - output[ii]);
		}
		return output;
		}

    /**
     * Calls RestClient.GetFS off the UI thread for each listed poi with a usable fs id not yet
     * taken, then sets camposTomados on the UI thread.
     */
    private class MiTareaCamposAuxiliares extends AsyncTask<String,Float,Integer>{

    		@Override
		    protected void onPreExecute() {
    			Funciones.log("", "MiTareaCamposAuxiliares"); 
		        
		    }
		
		    @Override
		    protected Integer doInBackground(String... urls) {
		        int  resultado=1;
		        ArrayList<CampoAuxiliar> aca = new ArrayList<CampoAuxiliar>();
		        // The pois reference is read once when the loop starts, so a list replaced by a
		        // later onResume is not seen by this run.
		        for (Parking poiaux:pois) {
		        	try { 
		        	int PoiID=poiaux.getID();
	                // Looks the poi up again in RestClient's cache; a NoElementoException only
	                // skips that poi.
	                Parking pos =RestClient.getPois().get(PoiID);

	                if(pos!=null){
	                
	                	fs_id=pos.GetFsID();
	                	
						// An fs id that is null, empty or the text "null" counts as absent, and
						// pois already flagged by IsFsTomado are skipped.
						if((fs_id!=null) && (fs_id.length()>0) &&(!fs_id.equals("null")) && (!pos.IsFsTomado()))//Pedimos las imagenes de foursquare
						{
							RestClient.GetFS(PoiID);
						}
	                }
	        	}catch (NoElementoException e) {
					e.printStackTrace();
	        	}
		        	
		        }
		       
			    return resultado;
		    }
		
		
		
		   /**
		    * Runs on the UI thread and sets the flag even if some lookups failed.
		    */
		   @Override
		    protected void onPostExecute(Integer bytes) {
			   camposTomados=true;
		    }
    	
    }
    
}
