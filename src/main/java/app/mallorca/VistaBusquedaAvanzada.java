/*
 * Runs the advanced search screen, which takes a search word, a category, a subcategory and a
 * distance and passes them to RestClient.busquedaAvanzada. onResume rebuilds the whole layout
 * every time, fills the spinners and attaches every listener. onPause writes the typed text and
 * the three spinner positions back into the intent so the next onResume can restore them. The
 * category spinner fills the subcategory spinner, and the subcategory and distance spinners set
 * categoriaid and distancia. MiTareaBuscarWS then runs the query, adds new results to RestClient's
 * POI list and opens VistaListado with the results and the form state.
 */
package app.mallorca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import recursos.Categoria;
import recursos.CategoriaAdapter;
import recursos.DesplegableAdapter;
import recursos.Funciones;
import recursos.Lista;
import recursos.ListaParking;
import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;

public class VistaBusquedaAvanzada extends BaseActivity  {
	public final static String CONST_STR_BUSQUEDA = "palabra";
	public final static String CONST_RES_BUSQUEDA = "busqueda";
	public final static String CONST_POSCAT = "poscat";
	public final static String CONST_POSSUBCAT = "possubcat";
	public final static String CONST_POSDISTANCIA = "posdistancia";
	/**
	 * Screen density, used to turn dp sizes into pixels for the menu separator.
	 */
	private float d;
	private ProgressDialog dialog;
	/**
	 * Search text. It is read from the EditText just before each search, and MiTareaBuscarWS needs
	 * more than two characters in it.
	 */
	String bus;
	Adapter adaptcat, adaptsubcat, adaptdistan,adaptprecio;
	Activity esta;
	Integer clase;
	/**
	 * Set to 5 before each search and passed on to VistaListado as the "tipo" extra.
	 */
	int tipo;
	/**
	 * Radius sent to the search, from the distance spinner position. 0 is sent for position 0 and
	 * for any position above 5.
	 */
	int distancia;
	/**
	 * Comma-separated category ids sent to the search, such as "12,15", or a single id, or empty.
	 */
	String categoriaid;
	String palabrabuscar;
	/**
	 * Spinner positions. They are saved into the intent on pause and sent to VistaListado, so the
	 * form can be restored later.
	 */
	int posCategoria,posSubCategoria,posDistancia;
	/**
	 * Subcategories shown for the current category. The subcategory listener builds categoriaid
	 * from this list.
	 */
	List<Categoria> subcategorias;
	
	/**
	 * Closes this screen when a broadcast with action app.mallorca.FINALIZARBUSUEDA arrives. The
	 * receiver is registered in onResume.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	/**
	 * Stores the form state while the views still exist, before onResume rebuilds them.
	 */
	public void onPause() {
        super.onPause();
        // onResume lays the screen out again from the intent, so what the user entered goes there.
        getIntent().putExtra(CONST_STR_BUSQUEDA, ((EditText)findViewById(R.id.ba_etbusqueda)).getText().toString());
        getIntent().putExtra(CONST_POSCAT, posCategoria).putExtra(CONST_POSSUBCAT, posSubCategoria).putExtra(CONST_POSDISTANCIA, posDistancia);
    }
    
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Builds the screen from scratch each time. The starting intent must carry extras, because
	 * bundle is used without a null check.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Bundle bundle = this.getIntent().getExtras();
		clase= (Integer) bundle.get("clase");
		RestClient.context=getApplicationContext();
		RestClient.activity=this;
		setContentView(R.layout.busqueda_avanzada);
		IntentFilter filter = new IntentFilter();
		filter.addAction("app.mallorca.FINALIZARBUSUEDA");
		registerReceiver(receiver, filter);
		// The favourites icon is shown only when RestClient.favoritos has at least one entry.
		if (RestClient.favoritos.size()==0)findViewById(R.id.icon_fav).setVisibility(View.GONE); else findViewById(R.id.icon_fav).setVisibility(View.VISIBLE);

		d = getResources().getDisplayMetrics().density;
		esta=this;
		// Al volver de una vista necesitamos saber que hay que mostrar en el spinner de categorias
		bus="";categoriaid="";distancia=0;
		// The category spinner lists only top-level categories that have children, so a spinner
		// position indexes auxCategorias and not categorias.
		Lista<Categoria> categorias=Funciones.GetCategoriasByPadre(0,true);
		ArrayList<Categoria> auxCategorias=new ArrayList<Categoria>();
		for (Categoria cataux:categorias)
		{
			if (cataux.GetHijos().size()>0) auxCategorias.add(cataux);
		}
		adaptcat = new CategoriaAdapter(this,android.R.layout.simple_spinner_item,auxCategorias);
		// Not cancelable, so the user cannot dismiss it while a search runs. MiTareaBuscarWS shows
		// it and dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.cargando_datos));
		dialog.setCancelable(false);
		Spinner spincat=(Spinner)findViewById(R.id.ba_spincategoria);
		spincat.setAdapter((SpinnerAdapter)adaptcat);
		// Si viene una palabra a buscar rellenamos el edittext con ella e inicializamos la variable bus
		bus = (String) bundle.get(CONST_STR_BUSQUEDA);
		if (bus!=null)
		{
			EditText etbusq=(EditText)findViewById(R.id.ba_etbusqueda);
			etbusq.setText(bus);
		}
		//Inicializamos un evento de teclado para cuando el usuario pulse sobre search en el teclado, realize una busqueda
		EditText etbuscar=(EditText)findViewById(R.id.ba_etbusqueda);
		etbuscar.setOnEditorActionListener(new OnEditorActionListener() {
				
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        boolean handled = false;
				        // Only the keyboard's search action starts a search. Other actions return
				        // false and get the default handling.
				        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				        	EditText etbusq=(EditText)findViewById(R.id.ba_etbusqueda);
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etbusq.getWindowToken(), 0);
							bus = etbusq.getText().toString();
							tipo = 5;
							new MiTareaBuscarWS().execute();
				        	handled = true;
				        }
				        return handled;
				    }
				    
		});

	 	// Restored positions default to 0 on a fresh start. posSubCategoria and posDistancia are
	 	// applied later, when their spinners are set up.
	 	posCategoria=bundle.getInt(CONST_POSCAT,0);
	 	spincat.setSelection(posCategoria);
	 	posSubCategoria=bundle.getInt(CONST_POSSUBCAT, 0);
	 	posDistancia=bundle.getInt(CONST_POSDISTANCIA, 0);
		spincat.setOnItemSelectedListener(new OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> adaptador, View view, int position,long id) {
					// cargamos los click del spinner de subcategorias
					try{

						// Each category change starts a fresh subcategory list, so subcategories
						// of the previous category never carry over.
						subcategorias=new ArrayList<Categoria>();
						posCategoria=position;
					 	// At position 0 the list stays empty, so the subcategory listener can only
					 	// produce an empty categoriaid.
					 	if (position>0) // Si se ha seleccionada una categoria almenos
						{
					 		Categoria cat=(Categoria) adaptcat.getItem(position);
							  ArrayList<Integer> hijas = new ArrayList<Integer>();
							  // Keeps only the child categories whose tienePois() is true. For
							  // example, children 12, 15 and 20 where only 20 has no POIs give a
							  // list of 12 and 15.
							  for (Integer subcategoriaId:cat.GetHijos())
							  {
								   if (RestClient.getCategorias().get(subcategoriaId).tienePois()){
									   subcategorias.add(RestClient.getCategorias().get(subcategoriaId.intValue()));
									}
								}
						 
						}
					 	// A new adapter is built each time, so the subcategory spinner always
					 	// matches the category just chosen.
					 	adaptsubcat = new CategoriaAdapter(VistaBusquedaAvanzada.this,android.R.layout.simple_spinner_item,(ArrayList<Categoria>)subcategorias);
					 		
						// Colocamos los datos
						Spinner spinsubcat=(Spinner)findViewById(R.id.ba_spinsubcategoria);
						spinsubcat.setAdapter((SpinnerAdapter)adaptsubcat);
						// The saved position is used only if it fits the new list. Otherwise the
						// spinner keeps its default selection.
						if (posSubCategoria>=0&&posSubCategoria<spinsubcat.getCount()) spinsubcat.setSelection(posSubCategoria);
						
						spinsubcat.setOnItemSelectedListener(new OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
								posSubCategoria=position;
								categoriaid="";
								// Position 0 stands for the whole category, so the ids of every
								// listed subcategory are joined. For example, ids 12 and 15 give
								// "12,15" once the trailing comma is cut.
								if (position<=0)
								{
									for (Categoria aux:subcategorias)
									{
										categoriaid+=aux.getID()+",";
									}
									// Cuts the trailing comma. This is skipped when the list was
									// empty and categoriaid is still "".
									if (categoriaid!=null&&!categoriaid.equals(""))
									categoriaid=categoriaid.substring(0, categoriaid.length() - 1);
								} else 
								{
									// Any other position searches that single subcategory only.
									Categoria cat=(Categoria) adaptsubcat.getItem(position);
									categoriaid=""+cat.getID();
									Funciones.log("", "entra con categoria"+categoriaid);
								}
								
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
							
						});
					 } catch(NoElementoException e){
							// On NoElementoException the subcategory spinner is left as it was,
							// and the dialog from getDialog() is shown unless it is already up.
							if(!getDialog().isShowing())getDialog().show();
					 }
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
		});
			 	Spinner spindistancia=(Spinner)findViewById(R.id.ba_spindistancia);
		adaptdistan=new DesplegableAdapter(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.arraydistancia));
		spindistancia.setAdapter((SpinnerAdapter)adaptdistan);
		spindistancia.setSelection(posDistancia); // applied at the next layout, so the listener below sets distancia too
		spindistancia.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View view,int position, long id) {
			posDistancia=position;

			// For example, position 3 gives 2000. Position 0 and any position not listed fall to
			// default and give 0.
			switch(position)
			{
				default:
					distancia=0;
					break;
				case 1:
					distancia=500;
					break;
				case 2:
					distancia=1000;
					break;
				case 3:
					distancia=2000;
					break;
				case 4:
					distancia=5000;
					break;
				case 5:
					distancia=10000;
					break;
			}
			
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		View atras=findViewById(R.id.atras);
		// Sets the top bar colour, then runs the same back logic as the system back key, then sets
		// the colour again.
		atras.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				View topbar=findViewById(R.id.main_bar);
				topbar.setBackgroundColor(getResources().getColor(R.color.negro_barraprincipal));
				onBackPressed();
				topbar.setBackgroundColor(getResources().getColor(R.color.negro_barraprincipal));
			}
		});
		

		if (RestClient.favoritos.size()==0)findViewById(R.id.icon_fav).setVisibility(View.GONE); else findViewById(R.id.icon_fav).setVisibility(View.VISIBLE);
		
		// Iniciamos el listener en el botón de favoritos para cuando el usuario hace click nos muestres la vista de listado de favoritos
		findViewById(R.id.icon_fav).setOnClickListener(new OnClickListener() {
			// Opens the favourites list with clase 1 and tipo 1. It sets RestClient.BackDetalle to
			// 1 and closes this screen.
			public void onClick(View v) {
				Intent i= new Intent(VistaBusquedaAvanzada.this, VistaListado.class);
				i.putExtra("clase", 1);
				i.putExtra("tipo",1);
				RestClient.BackDetalle=1;
				startActivity(i);
				finish();
			} 
		});
	
		TextView txvbusq = (TextView) findViewById(R.id.icon_busq);
	    // Opens the quick search on top of this screen without finishing it.
	    txvbusq.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				Intent i = new Intent(VistaBusquedaAvanzada.this, VistaBusquedaRapida.class);
				startActivity(i);
				
			}
		});
	    
	    // Inicializamos el botón de cancelar para cuando el usuario eliga cancelar, el comportamiento sea como la llamada a la función onBackPressed()
	    Button btCancelar = (Button) findViewById(R.id.ba_btcancelar);
	    // Cancel runs the same logic as back, so it closes an open menu or panel first.
	    btCancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	    
	    // Inicialiazamos el botón buscar para cuando el usuario pulse sobre él, realize una búsqueda 
	    Button btBuscar = (Button) findViewById(R.id.ba_btbuscar);
	    // Same steps as the keyboard search action: hide the keyboard, read the text, set tipo to
	    // 5 and start the task.
	    btBuscar.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				EditText etbusq=(EditText)findViewById(R.id.ba_etbusqueda);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etbusq.getWindowToken(), 0);
				bus = etbusq.getText().toString();
				tipo=5;
				new MiTareaBuscarWS().execute();
			}
		});
	   
	    // Called last, once the layout is in place, so the menu views it looks up exist.
	    showMenu();
		
	}

	/**
	 * Only asks for a window with no title. requestWindowFeature must come before setContentView,
	 * and setContentView is called in onResume.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{	super.onCreate(savedInstanceState); requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	/**
	 * Back closes things in order: the menu first, then the legal and privacy panels. With all of
	 * them hidden it opens Main with catID 0 and closes this screen.
	 */
	public void onBackPressed() {
		LinearLayout ly_ilegal =(LinearLayout)findViewById(R.id.ly_info_legal);
		LinearLayout ly_priv = (LinearLayout)findViewById(R.id.ly_privacidad);
		RelativeLayout scroll_menu =(RelativeLayout)findViewById(R.id.scroll_menu);
		
		if (scroll_menu.getVisibility() == View.GONE && ly_ilegal.getVisibility() == View.GONE && ly_priv.getVisibility() == View.GONE){
			Intent i = new Intent();
			i.setClass(this, Main.class);
			i.putExtra("catID", 0);
			startActivity(i);
			
			finish();	
		} else if (scroll_menu.getVisibility() == View.VISIBLE) {
		ocultarMenu();
			
		} else if (ly_ilegal.getVisibility() == View.VISIBLE || ly_priv.getVisibility() == View.VISIBLE){
		   ly_ilegal.setVisibility(View.GONE);
		   ly_priv.setVisibility(View.GONE);
		   
		   }
	}
	//Método que muestra el menú de categorías que aparece en la vista: si el menú estaba oculto lo despliega y si no lo esconde
	   public void showMenu(){
	   
	   	// Fills the menu rows each time it is called. The city icon then opens the menu through
	   	// mostrarMenu or hides it directly.
	   	TextView iconCiudad = (TextView) findViewById(R.id.icon_ciudad);
	   	final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
	   	cargarMenu(scrollmenuC);
	   	iconCiudad.setOnClickListener(new OnClickListener()
	   	{
	   		
	   		public void onClick(View v) {
	   			if (scrollmenuC.getVisibility() != View.VISIBLE){
	   				mostrarMenu();
	   			} else {
	   				scrollmenuC.setVisibility(View.GONE);
	   			}
	   		}
	   	});
	   
	   	// A tap on the menu container itself closes the menu through ocultarMenu.
	   	View cerrarmenu = findViewById(R.id.scroll_menu);
	   	if (cerrarmenu!=null)cerrarmenu.setOnClickListener(new OnClickListener()
	   	{
	   		
	   		public void onClick(View v) {
	   			ocultarMenu();
	   		}
	   	});
	   }
	   //Método que carga el menú con sus categorías correspondientes, sin mostrar las que no tienen subcategorías
	   public void cargarMenu(final RelativeLayout scrollmenuC){
		   
		   // Rebuilds the category rows and attaches handlers to the fixed menu entries.
		   RelativeLayout inicio = (RelativeLayout) findViewById(R.id.Lmenu_inicio);

		   LinearLayout ly = (LinearLayout) findViewById(R.id.contenedorCategorias_menu);
		   // Clears the rows first, because onResume calls this again on each resume and the rows
		   // would otherwise repeat.
		   ly.removeAllViews();
			//get density
			d = getResources().getDisplayMetrics().density;
		   Funciones.log("", "cargamenu");
		   	Lista<Categoria> categorias=Funciones.GetCategoriasByPadre(0,true);
		   	// i counts the rows shown, so the last of them gets the closing separator.
		   	int i=0, mostradas=Funciones.ContarCategoriasConHijos(categorias);
		    for (Categoria cataux:categorias)
		   	{
		   		// Only categories with children get a row, matching the category spinner. i counts
		   		// only these rows.
		   		if (cataux.GetHijos().size()>0)
		   		{
		   			final int posCat1=cataux.getID();
					LayoutInflater inflater = getLayoutInflater();
					View convertView = inflater.inflate(R.layout.item_category_menu, null);
					TextView txvCategoria = (TextView) convertView.findViewById(R.id.categoria_menu);
					TextView txvCol = (TextView) convertView.findViewById(R.id.color_categoria_menu);
					LinearLayout Lysep =(LinearLayout) convertView.findViewById(R.id.separacion_categoria_menu);
					
					// Only the last row shown gets a 2 dp separator with 15 dp side margins. For
					// example, density 2 gives 4 px high and 30 px margins.
					if (i==mostradas-1) { LinearLayout.LayoutParams ParamsTextoDer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(2*d));
					ParamsTextoDer.setMargins((int)(15*d),0,(int)(15*d),0);
					Lysep.setLayoutParams(ParamsTextoDer);
					}
					
					// The colour string must be one that Color.parseColor accepts, or it throws
					// IllegalArgumentException.
					txvCol.setBackgroundColor(Color.parseColor(cataux.getColor()));
					txvCategoria.setText(cataux.getNombre());
					
						// A row tap opens Main with this category's id as catID and closes the
						// search screen.
						convertView.setOnClickListener(new OnClickListener()
						{							
							public void onClick(View v) 
							{
								Intent intent = new Intent();
								intent.setClass(VistaBusquedaAvanzada.this, Main.class);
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
		   	
		   	// Home opens Main with catID 0, the same as back with nothing open.
		   	inicio.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(VistaBusquedaAvanzada.this,Main.class);
					i.putExtra("catID",0);
					startActivity(i);
					finish();
					
				}
			});
		   	RelativeLayout raumentada_menu = (RelativeLayout) findViewById(R.id.Lraumentada_menu);
		    
		    
		    raumentada_menu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(VistaBusquedaAvanzada.this, VistaRA.class);
					i.putExtra("clase", 2);	
					startActivity(i);
					finish();
					
				}
			});
		    
		    RelativeLayout busqavanz_menu = (RelativeLayout) findViewById(R.id.Lbusquedaavanz_menu);
		    
		    
		    // Opens a new instance of this screen with only "clase" in its extras, so its spinner
		    // positions start at 0 and its search field starts empty.
		    busqavanz_menu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(VistaBusquedaAvanzada.this, VistaBusquedaAvanzada.class);
					i.putExtra("clase", 2);	
					startActivity(i);
					finish();
					
				}
			});
		    
		    
		    RelativeLayout rmapa_menu = (RelativeLayout) findViewById(R.id.Lmapa_menu);
		    
		    
		    rmapa_menu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(VistaBusquedaAvanzada.this, MapaActivity.class);
					i.putExtra("clase", 2);
					i.putExtra("id",0);	
					startActivity(i);
					finish();
					
				}
			});
		    
		    RelativeLayout rconf_menu = (RelativeLayout) findViewById(R.id.Lconfiguracion_menu);

		    rconf_menu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(VistaBusquedaAvanzada.this, VistaConfiguracion.class);
					i.putExtra("clase", 2);	
					startActivity(i);
					finish();
					
				}
			});
		    
		    RelativeLayout ilegal_menu = (RelativeLayout) findViewById(R.id.Lilegal_menu);
		    final LinearLayout ly_ilegal =(LinearLayout)findViewById(R.id.ly_info_legal);
		    
		    // The legal and privacy entries show their panel in place and hide the menu.
		    // onBackPressed hides these panels again.
		    ilegal_menu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ly_ilegal.setVisibility(View.VISIBLE);
						scrollmenuC.setVisibility(View.GONE);
					}
			});
		 
		    RelativeLayout ipriv_menu = (RelativeLayout) findViewById(R.id.Lprivacidad_menu);
		    final LinearLayout ly_priv = (LinearLayout)findViewById(R.id.ly_privacidad);
		    
		    ipriv_menu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ly_priv.setVisibility(View.VISIBLE);
						scrollmenuC.setVisibility(View.GONE);
					}
			});
		   
	   }


	 
	 /**
	  * Runs one search. The input check runs on the UI thread, the REST call runs in the
	  * background, and the result is handled back on the UI thread. The ejecutar flag carries the
	  * check result through all three stages.
	  */
	 private class MiTareaBuscarWS extends AsyncTask<Void,Float,Lista<Parking>> {
			boolean ejecutar=false;

			@Override
			protected void onPreExecute()
			{
				// Needs at least three characters. For example, "ab" shows the mas_letras toast
				// and no request is made.
				if (bus.length()>2){
					dialog.show();
					ejecutar = true;
				}else {
					Toast.makeText(VistaBusquedaAvanzada.this, getString(R.string.mas_letras), Toast.LENGTH_SHORT).show();
					ejecutar=false;
				}
			}

			@Override
			protected Lista<Parking> doInBackground(Void... param) {
				Lista<Parking> lista =null;
				// When the check failed, nothing is fetched and null is returned, so onPostExecute
				// does nothing.
				if (ejecutar) {
					lista = new Lista<Parking>();
					lista = RestClient.busquedaAvanzada(bus,categoriaid,distancia);
				}
				return lista;
			}

			@Override
			protected void onPostExecute(Lista<Parking> result){
				if (ejecutar){dialog.dismiss();
				// Adds each result to RestClient's shared POI list only if contains() finds no
				// equal Parking there, so repeated searches do not duplicate entries.
				if (result!=null&&!result.isEmpty())
				{
					for (Parking p:result)
					{
						if (!RestClient.getPois().contains(p))
							RestClient.getPois().add(p);
					}
				}
				// Sends the results with the search word and spinner positions, so the listing can
				// pass them back to restore this form. This screen is then finished.
				if (result!=null&&!result.isEmpty()){
					Intent i = new Intent(VistaBusquedaAvanzada.this,VistaListado.class);
					i.putExtra("clase", 1);
					i.putExtra("tipo", tipo);
					ListaParking listado=new ListaParking();
					listado.setLista(result);
					i.putExtra(CONST_RES_BUSQUEDA, listado);
					i.putExtra(CONST_STR_BUSQUEDA, bus);
					i.putExtra(CONST_POSCAT, posCategoria);
					i.putExtra(CONST_POSSUBCAT, posSubCategoria);
					i.putExtra(CONST_POSDISTANCIA, posDistancia);
					startActivity(i);
					finish();
				}
				else
				{
					// A null or empty result leaves the user on this screen with the nodatos
					// message.
					Toast.makeText(VistaBusquedaAvanzada.this, getString(R.string.nodatos), Toast.LENGTH_SHORT).show();
				}}
			}
		}

}
