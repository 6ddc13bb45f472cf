/*
 * Runs the home screen: each onResume rebuilds the whole layout, shows a featured-points slider
 * that advances itself on a timer, lists the root categories that have children, and builds a side
 * menu of categories and fixed entries that lead to other screens. Category, point and route data
 * live in RestClient's static state, and background tasks fetch them only while RestClient's
 * done-flags are false. Back handling closes open overlays in turn (menu, legal or privacy panel,
 * subcategory panel) and finishes only when none is open; that finish sets cierre so onDestroy
 * ends the process. Slider and favourite-icon runnables share mHandlerContador, and onPause
 * removes both.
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import fragments.FramentTop;

import java.util.ArrayList;
import java.util.List;

import recursos.Categoria;
import recursos.Funciones;
import recursos.Lista;
import recursos.ListaPoisRutas;
import recursos.MainCategoriaAdapter;
import recursos.NoElementoException;
import recursos.PageControl;
import recursos.Parking;
import recursos.RestClient;
import recursos.Ruta;

public class Main extends BaseFragmentActivity {

	/**
	 * onBackPressed treats a non-null value as an open subcategory panel: back then hides the
	 * general layout and clears this field instead of finishing.
	 */
	public RelativeLayout actualSub;
	/**
	 * Recreated on every onResume and not cancelable by the user; shown while a subcategory tap or
	 * a delayed navigation waits for points to load.
	 */
	private ProgressDialog dialog;
	private String elegida;

	private MainCategoriaAdapter adapter;
	/**
	 * Taken from the launching intent's catID extra; when non-zero, onResume opens
	 * SubCategoriaActivity for that category once and then resets it to 0.
	 */
	private int catID;
	/**
	 * Set true only by onBackPressed when nothing is open, and reset by every onResume; onDestroy
	 * kills the process when it is true.
	 */
	boolean cierre;
	RelativeLayout clickTop;
	TextView nombreTop;
	TextView direcTop;
	private int idlanzasubcat;
	ViewPager mViewPager;

	LinearLayout menuL;
	private boolean primera;

	/**
	 * Intent saved by IrOtraActividad so MiTareaEsperarPois can try it again once points are
	 * ready.
	 */
	Intent intentActual;

	private boolean result =false;
	private int resultado=0;
	/**
	 * Written from MiTareaCategoria's background thread and read in its onPostExecute; 1 means a
	 * non-empty category list came back.
	 */
	private int initCategorias=0;
	private Integer resultPoi=null;
	
	

	private Activity este;
	private String Tipo=null;

	ArrayList<Categoria> listacataux;
	/**
	 * Main-thread handler that runs both handlerImages and handlerfavoritos.
	 */
	Handler mHandlerContador = new Handler();
	ArrayList<Categoria> subcategorias=new ArrayList<Categoria>();
	ArrayList<Integer> subcatID = new ArrayList<Integer>();
	int actualPage=0;
	/**
	 * Delay in milliseconds: the slider first advances after segundos*2 = 6000 ms, then every 3000
	 * ms.
	 */
	int segundos=3000;
	/**
	 * Becomes true in pintarCategorias once the top list is non-empty; while false,
	 * pintarCategorias fetches este and menuL again.
	 */
	boolean created=false;
	int Top=0;
	private String bus="";
	Display display;
	private float d;

	private boolean initParkings;
	private List<Boolean> imagencargada;


	/**
	 * Returns the dialog made by the latest onResume, so it is null before the first onResume.
	 */
	public ProgressDialog getMainDialog() {
		return dialog;
	}

	@Override
	public void onLowMemory() {
		// Only asks the VM for a garbage collection; no cached data is released here.
		System.gc();
	}

	@Override
	protected void onDestroy() {
		Funciones.log("", "Main: OnDestroy");
		// Detaches drawables before the receiver registered in onCreate is unregistered.
		unbindDrawables(findViewById(R.id.main));
		unregisterReceiver(receiver);
		System.gc();
		Runtime.getRuntime().gc();
		Funciones.log("", "Main: OnDestroy2");
		// When set, RestClient.isApkRunning is cleared and the own process is killed, so
		// super.onDestroy below is not reached on this path.
		if(cierre)
		{
			RestClient.isApkRunning=false;
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

	/**
	 * Walks the view tree depth-first, clearing each background's callback so drawables stop
	 * referring to their views, then empties each ViewGroup after its children are handled.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			//recursive call
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}

			//AdapterView does not support removeAllViews
			if (!(AdapterView.class.isInstance(view))) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	public void onPause() {
		Funciones.log("","Main: OnPause");

		// Stops the slider and favourite polling while paused; onResume posts both again.
		mHandlerContador.removeCallbacks(handlerfavoritos);
		mHandlerContador.removeCallbacks(handlerImages);
		System.gc();
		Runtime.getRuntime().gc();
		super.onPause();
	}

	public void onResume() {

		super.onResume();
		// Replaces the whole view tree on every resume, so every view reference and listener below
		// must be found and set again here, not in onCreate.
		setContentView(R.layout.main);
		// The slider is filled only when RestClient has featured points; otherwise just the pager
		// is hidden.
		if(!RestClient.getPoisTop().isEmpty())
		{
			findViewById(R.id.slider).setVisibility(View.VISIBLE);
			final PageControl mPageControl=(PageControl)findViewById(R.id.page_contr);
			mPageControl.removeAllViews();

			AppSectionsPagerAdapter mAppSectionsPagerAdapter=new AppSectionsPagerAdapter(getSupportFragmentManager(),RestClient.getPoisTop());
			mViewPager = (ViewPager)findViewById(R.id.pager);	

			mViewPager.setAdapter(mAppSectionsPagerAdapter);
			mAppSectionsPagerAdapter.notifyDataSetChanged();
			// Returning true consumes every touch, so the user cannot swipe; pages change only
			// through handlerImages.
			mViewPager.setOnTouchListener(new View.OnTouchListener()
			{

				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// One indicator dot per featured point.
			mPageControl.setPageCount(RestClient.getPoisTop().size());
			nombreTop=(TextView)findViewById(R.id.nombre_destacado);
			direcTop=(TextView)findViewById(R.id.adress_destacado);
			// Keeps dot, name and address in step with the shown page, reading the point at the
			// same position in RestClient's top list.
			mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
			{
				public void onPageSelected(int position)
				{
					mPageControl.setCurrentPage(position);
					nombreTop.setText(RestClient.getPoisTop().get(position).getNombre());
					direcTop.setText(RestClient.getPoisTop().get(position).getDireccion());
				}
			});
			mViewPager.setAnimationCacheEnabled(false);
			// The page listener fires only on a change, so page 0's texts and dot are set by hand.
			nombreTop.setText(RestClient.getPoisTop().get(0).getNombre());
			direcTop.setText(RestClient.getPoisTop().get(0).getDireccion());
			mPageControl.setCurrentPage(0);
			mHandlerContador.postDelayed(handlerImages, segundos*2);
		}
		else
		{
			findViewById(R.id.pager).setVisibility(View.GONE);
		}
		// Each fetch task starts only while its done-flag is false; the tasks set the flags on
		// success, so later resumes skip the network.
		if(!RestClient.listpoisrealizado)
		{	
			Funciones.log("","listpoisnorealizado");

			new MiTareaPois().execute();
		}
		if(!RestClient.listcategoriesrealizado)
		{
			Funciones.log("","listcategoriesnorealizado");

			new MiTareaCategoria().execute("");
		}

		cierre=false;
		if(RestClient.favoritos.size()==0)
		{
			findViewById(R.id.icon_fav).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.icon_fav).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.atras).setVisibility(View.GONE);
		// Same test as onBackPressed's first branch: with nothing open the arrow does nothing, so
		// it never finishes the activity; otherwise it behaves like back.
		findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
				LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
				RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
				if(actualSub==null && scrollmenuC.getVisibility()==View.GONE && ly_ilegal.getVisibility()==View.GONE
					 &&  ly_priv.getVisibility()==View.GONE)
				{
					
				}
				else
				{
					onBackPressed();
				}
			}
		});

		// Reset to an empty list on each resume.
		imagencargada=new ArrayList<Boolean>();
		primera=false;
		Funciones.log("","en main create");


		WindowManager w = getWindowManager(); 
		display = w.getDefaultDisplay();

		// Obtain the density for the device
		d=getResources().getDisplayMetrics().density;

		dialog = new ProgressDialog(this);
		dialog.setMessage(this.getResources().getString(R.string.cargando_datos));
		dialog.setCancelable(false);

		// Example: an intent with catID 5 opens SubCategoriaActivity for category 5 on the first
		// resume; catID then becomes 0 so later resumes do not open it again.
		if(catID!=0)
		{
			try {
				Intent i = new Intent(Main.this,SubCategoriaActivity.class);
				// RestClient.getCategorias().get throws NoElementoException when the ID is not
				// loaded; the catch only logs, and catID is still cleared.
				i.putExtra("catID", RestClient.getCategorias().get(catID));
				startActivity(i);
			} catch (NoElementoException e) {
				e.printStackTrace();
			}
			catID=0;
		}

		// Categories are drawn only if they are already loaded. Otherwise MiTareaCategoria,
		// started above, fetches and draws them.
		if(RestClient.getCategorias().size()>0)
		{
			try {
				pintarCategorias();
			} catch (NoElementoException e) {
				// A category lookup failed during drawing, so the loading dialog is left up.
				if(!getDialog().isShowing())
				{
					getDialog().show();
				}
			}
		}
		// Runs the favourite-icon check at once; it keeps polling until points are loaded.
		mHandlerContador.postDelayed(handlerfavoritos,0);
		// RestClient keeps the application context and this activity in static fields, refreshed
		// on each resume.
		RestClient.context=getApplicationContext();
		RestClient.activity=this;

	}
	/**
	 * Moves the slider one page forward and wraps: with 3 featured points the pages go 0, 1, 2, 0.
	 * Pending copies are removed first so only one repost stays queued; the change is not
	 * animated.
	 */
	public Runnable handlerImages = new Runnable() {

		public void run() {
					mHandlerContador.removeCallbacks(handlerImages);
					int currentPage=mViewPager.getCurrentItem();					
					currentPage++;
					if(currentPage==RestClient.getPoisTop().size())
					{
						currentPage=0;
					}
					mViewPager.setCurrentItem(currentPage,false);
					mHandlerContador.postDelayed(this, segundos);
		}
	};

	/**
	 * Polls every 1000 ms while RestClient has no points; once it has any, it shows or hides the
	 * favourites icon by the favourites count and stops reposting.
	 */
	public Runnable handlerfavoritos = new Runnable() {
		public void run() {
			Funciones.log("","entramos en handler y tam pariking "+RestClient.getPois().size()+" favoritos"+RestClient.favoritos.size());
			mHandlerContador.removeCallbacks(handlerfavoritos);
			View txvFav=findViewById(R.id.icon_fav);
			if(RestClient.getPois().size()!=0)
			{
				if(RestClient.favoritos.size()==0)
				{
					txvFav.setVisibility(View.GONE);
				}
				else
				{
					txvFav.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				mHandlerContador.postDelayed(this, 1000);
			}


		}
	};


	/**
	 * Finishes Main when the app.mallorca.FINALIZARBUSUEDA broadcast arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			finish();

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// Must run before any content view is set; the layout itself is set in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("app.mallorca.FINALIZARBUSUEDA");
		registerReceiver(receiver, filter);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
		{
			// An extras bundle is expected to hold an Integer under catID; a missing key gives
			// null and the unboxing cast throws.
			catID=(Integer) bundle.get("catID");

		}


	}

	/**
	 * Draws the home content: wires the favourites and search icons, lists the root categories
	 * that have children through MainCategoriaAdapter, then builds the side menu through showMenu.
	 * Any category ID missing from RestClient throws NoElementoException to the caller; onResume
	 * then shows the dialog, MiTareaCategoria only logs it.
	 */
	private void pintarCategorias() throws NoElementoException
	{
		if(!created)
		{
			este=this;
			menuL=(LinearLayout)findViewById(R.id.menu);
		}
		if(RestClient.getPoisTop().size()>0)
		{
			created=true;
		}
		// Tapping the general layout acts like back.
		findViewById(R.id.general).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				onBackPressed();
			}
		});
		// Obtain the density for the device
		d=getResources().getDisplayMetrics().density;
		LinearLayout layout=(LinearLayout)findViewById(R.id.scroll_category);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		int rowHeight=height*87/275;
		RelativeLayout layoutAux=(RelativeLayout)findViewById(R.id.general);
		RelativeLayout layoutAuxS=(RelativeLayout)findViewById(R.id.contenedorScroll);

		int heightFav=height*96/974;


		View txvFav=findViewById(R.id.icon_fav);
		if(RestClient.favoritos.size()==0)
		{
			txvFav.setVisibility(View.GONE);
		}
		else
		{
			txvFav.setVisibility(View.VISIBLE);
		}
		// Opens the favourites listing (clase 1, tipo 1), marks BackDetalle, stops the slider and
		// finishes Main.
		txvFav.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(Main.this,VistaListado.class);
				intent.putExtra("clase",1);
				intent.putExtra("tipo",1);
				RestClient.BackDetalle=1;
				mHandlerContador.removeCallbacks(handlerImages);
				startActivity(intent);
				finish();

			}
		});

		TextView txvbusq=(TextView)findViewById(R.id.icon_busq);
		txvbusq.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(Main.this,VistaBusquedaRapida.class);
				startActivity(intent);
			}
		});

		Funciones.log("",RestClient.getCategorias().size()+"categorias");
		listacataux=new ArrayList<Categoria>();
		// Root categories (parent 0) are kept only when their RestClient entry has at least one
		// child ID, so empty branches are not listed.
		Lista<Categoria>categorias=Funciones.GetCategoriasByPadre(0,true);
		for(Categoria cat : categorias)
		{
			if(RestClient.getCategorias().get(cat.getID()).GetHijos().size()>0)
			{
				listacataux.add(cat);
			}
		}

		// listacataux is the adapter's list; MiTareaCategoria later refills this same list in
		// place and calls notifyDataSetChanged.
		adapter=new MainCategoriaAdapter(this,R.layout.item_category,listacataux);
		ListView lvCategorias=(ListView)findViewById(R.id.contenedorCategorias);
		lvCategorias.setAdapter(adapter);
		Funciones.setListViewHeightBasedOnChildren(lvCategorias);
		lvCategorias.setDividerHeight(0);


		mHandlerContador.postDelayed(handlerfavoritos,0);
		showMenu();
	}


	/**
	 * Starts the intent and finishes Main only once RestClient.PoisTomados is true; otherwise
	 * MiTareaEsperarPois waits for it and calls this method again with intentActual.
	 */
	public void IrOtraActividad(Intent intent) {
		intentActual=intent;
		Funciones.log("","pois tomados"+RestClient.PoisTomados);
		if(RestClient.PoisTomados)
		{
			startActivity(intent);
			finish();
		}
		else
		{
			new MiTareaEsperarPois().execute("");
		}
	}
	
	@Override
	public void onBackPressed() {
		
		LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
		RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
		
			
			if(actualSub==null && scrollmenuC.getVisibility()==View.GONE && ly_ilegal.getVisibility()==View.GONE
					 &&  ly_priv.getVisibility()==View.GONE)
			{
				cierre=true;
				finish();
			}
			else if(scrollmenuC !=null && scrollmenuC.getVisibility()==View.VISIBLE)
			{
				
				ocultarMenu();
				if(scrollmenuC.getVisibility()==View.GONE && ly_ilegal.getVisibility()==View.GONE
						&&  ly_priv.getVisibility()==View.GONE)
		    	{
					findViewById(R.id.atras).setVisibility(View.GONE);
		    	}
			}
			else if(actualSub==null && scrollmenuC.getVisibility()==View.VISIBLE )
			{
				
				ocultarMenu();
				
				findViewById(R.id.atras).setVisibility(View.GONE);
			}
			else if(ly_ilegal.getVisibility()==View.VISIBLE || ly_priv.getVisibility()==View.VISIBLE)
			{
				ly_ilegal.setVisibility(View.GONE);
				ly_priv.setVisibility(View.GONE);
				findViewById(R.id.atras).setVisibility(View.GONE);
			}
			else if(actualSub!=null)
			{
				RelativeLayout general=(RelativeLayout)findViewById(R.id.general);
				general.setVisibility(View.GONE);
				actualSub=null;
			}
		}

		/**
		 * Builds the menu contents, then makes the city icon a toggle: it shows the menu through
		 * mostrarMenu, or hides it and also the back arrow when no legal or privacy panel is open.
		 * Tapping the menu container itself calls ocultarMenu.
		 */
		public void showMenu() throws NoElementoException
		{	
			TextView iconCiudad=(TextView)findViewById(R.id.icon_ciudad);

			final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
			final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
			final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
			cargarMenu(scrollmenuC);
			iconCiudad.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if(scrollmenuC.getVisibility()!=View.VISIBLE)
					{
						mostrarMenu();
					}
					else
					{
						scrollmenuC.setVisibility(View.GONE);
						if(  scrollmenuC.getVisibility()==View.GONE &&  ly_ilegal.getVisibility()==View.GONE
								&&  ly_priv.getVisibility()==View.GONE )
						{
							findViewById(R.id.atras).setVisibility(View.GONE);
						}
					}
				}
			});
			View cerrarmenu=findViewById(R.id.scroll_menu);
			
			if(cerrarmenu!=null)
			{
				cerrarmenu.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						ocultarMenu();
						
					}
				});
				
			}
			
		}

		/**
		 * Clears and refills the category part of the menu, one row per root category with
		 * children, then wires the fixed entries. Home closes every overlay; augmented reality,
		 * advanced search, map and configuration open their screens with clase 1, stop the slider
		 * and finish Main; legal and privacy show their panel and the back arrow.
		 */
		public void cargarMenu(final RelativeLayout scrollmenuC) throws NoElementoException 
		{
			RelativeLayout inicio=(RelativeLayout)findViewById(R.id.Lmenu_inicio);
			LinearLayout ly=(LinearLayout)findViewById(R.id.contenedorCategorias_menu);					
			// Rows are removed first, so calling this again does not duplicate them.
			ly.removeAllViews();
			d=getResources().getDisplayMetrics().density;	

			Lista<Categoria>categorias=Funciones.GetCategoriasByPadre(0,true);

			int i=0, mostradas=Funciones.ContarCategoriasConHijos(categorias);
			final RelativeLayout scrollmenuCont = (RelativeLayout) findViewById(R.id.scroll_menu);

			for(final Categoria cat : categorias)
			{
				if(cat.GetHijos().size()>0)
				{
					LayoutInflater inflater = getLayoutInflater();
					View convertView = inflater.inflate(R.layout.item_category_menu , null);
					TextView txvCategoria=(TextView)convertView.findViewById(R.id.categoria_menu);
					TextView txvCol=(TextView)convertView.findViewById(R.id.color_categoria_menu);
					LinearLayout Lysep=(LinearLayout)convertView.findViewById(R.id.separacion_categoria_menu);	
					
					// i counts the rows shown, so the wider separator goes to the last of them.
					// Sizes are in dp times d; with d=2 that gives 4 px height and 30 px side
					// margins.
					if(i==mostradas-1)
					{
						
						LinearLayout.LayoutParams ParamsTextoDer = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, (int)(2*d));
						ParamsTextoDer.setMargins((int)(15*d), 0, (int)(15*d), 0);
						Lysep.setLayoutParams(ParamsTextoDer);
						
					}					
					// Color.parseColor throws IllegalArgumentException for a colour string it
					// cannot parse.
					txvCol.setBackgroundColor(Color.parseColor(cat.getColor()));	
					txvCategoria.setText(cat.getNombre());

					convertView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {		
							scrollmenuCont.setVisibility(View.GONE);
							Intent i = new Intent(Main.this,SubCategoriaActivity.class);
							// The whole Categoria object is passed as the catID extra, matching
							// onResume's deep-link path.
							i.putExtra("catID", cat);
							startActivity(i);						
						}
					});

					ly.addView(convertView);
					i++;
				}
			}

			final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
			final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);

			inicio.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					scrollmenuCont.setVisibility(View.GONE);
					ly_ilegal.setVisibility(View.GONE);
					ly_priv.setVisibility(View.GONE);
				}
			});

			RelativeLayout raumentada_menu=(RelativeLayout)findViewById(R.id.Lraumentada_menu);
			raumentada_menu.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(Main.this,VistaRA.class);
					intent.putExtra("clase",1);			 			 
					mHandlerContador.removeCallbacks(handlerImages);
					startActivity(intent);
					finish();
				}
			});

			RelativeLayout busqavanz_menu=(RelativeLayout)findViewById(R.id.Lbusquedaavanz_menu);
			busqavanz_menu.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Main.this,VistaBusquedaAvanzada.class);
					intent.putExtra("clase",1);			 			 
					mHandlerContador.removeCallbacks(handlerImages);
					startActivity(intent);
					finish();
				}
			});

			RelativeLayout rmapa_menu=(RelativeLayout)findViewById(R.id.Lmapa_menu);
			rmapa_menu.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Main.this,MapaActivity.class);
					intent.putExtra("clase",1);
					// Map opened with id 0 and clase 1.
					intent.putExtra("id",0);
					mHandlerContador.removeCallbacks(handlerImages);
					startActivity(intent);
					finish();
				}
			});

			RelativeLayout rconf_menu=(RelativeLayout)findViewById(R.id.Lconfiguracion_menu);
			rconf_menu.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Main.this,VistaConfiguracion.class);
					intent.putExtra("clase",1);		
					mHandlerContador.removeCallbacks(handlerImages);
					startActivity(intent);
					finish();
				}
			});

			RelativeLayout ilegal_menu=(RelativeLayout)findViewById(R.id.Lilegal_menu);
			ilegal_menu.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					scrollmenuCont.setVisibility(View.GONE);
					ly_ilegal.setVisibility(View.VISIBLE);
					findViewById(R.id.atras).setVisibility(View.VISIBLE);;
				}
			});

			RelativeLayout ipriv_menu=(RelativeLayout)findViewById(R.id.Lprivacidad_menu);
			ipriv_menu.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Uses the scrollmenuC parameter where the other entries use scrollmenuCont;
					// showMenu passes the same scroll_menu view, so both hide the same menu.
					scrollmenuC.setVisibility(View.GONE);
					ly_priv.setVisibility(View.VISIBLE);
					findViewById(R.id.atras).setVisibility(View.VISIBLE);
				}
			});
		}
		/**
		 * Inflates a detached subcategory panel tinted with col and returns it; the caller must
		 * attach it. Only children of categoriaID that have points are listed, and subcategorias
		 * is replaced with them. Throws NoElementoException when an ID is missing from RestClient.
		 */
		public RelativeLayout PintarSubCategorias(int categoriaID, String col) throws NoElementoException
		{
			LayoutInflater inflater = getLayoutInflater();
			View scroll = inflater.inflate(R.layout.scroll_menu_sub, null);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			int rowWidth=width*68/653;

			RelativeLayout color=(RelativeLayout)scroll.findViewById(R.id.color_subcategorias);
			color.setBackgroundColor(Color.parseColor(col));

			LinearLayout ly=(LinearLayout)scroll.findViewById(R.id.contenedorSubCategorias_menu);
			subcategorias=new ArrayList<Categoria>();
			ArrayList<Integer> hijosID=new ArrayList<Integer>();

			for(Integer subcategoriaId: RestClient.getCategorias().get(categoriaID).GetHijos())
			{
				if(RestClient.getCategorias().get(subcategoriaId).tienePois())
				{
					subcategorias.add(RestClient.getCategorias().get(subcategoriaId));
				}
			}


			Funciones.log("","tamaño subcategory-> "+subcategorias.size());
			for(int i=0;i<subcategorias.size();i++)
			{
				View convertView = inflater.inflate(R.layout.item_subcategory, null);
				TextView txvSubcategoria=(TextView)convertView.findViewById(R.id.subcategoria_menu);
				ImageView txvIcon=(ImageView)convertView.findViewById(R.id.icon_subcategoria_menu);
				LinearLayout Lysep=(LinearLayout)convertView.findViewById(R.id.separacion_subategoria_menu);
				// subcatID is not cleared here, so indices from earlier calls stay in it.
				subcatID.add(i);

				// The last row's separator is made invisible, keeping its space in the layout.
				if(i==subcategorias.size()-1)
				{
					Lysep.setVisibility(View.INVISIBLE);
				}
				final int idsubcat= subcategorias.get(i).getID();
				if(subcategorias.get(i).getIcon()!=null)
				{
					// The icon is fetched only when the subcategory has one; otherwise the
					// layout's default stays.
					ImageDownload.setImageViewDrawable(txvIcon, subcategorias.get(i).getIcon(),0,80,0);

				}
				convertView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Waits only when the subcategory has no loaded parkings and no loaded
						// routes and points are still being fetched: the dialog is shown and
						// idlanzasubcat recorded. Otherwise it opens the listing (id, clase 1,
						// tipo 0) and finishes Main. Example: a tap on subcategory 12 with points
						// already loaded opens the listing even if it is empty.
						if(Funciones.getParkingsByCategorias(RestClient.getPois(), idsubcat).isEmpty() && 
								!RestClient.listpoisrealizado && Funciones.getRutasByCategorias(RestClient.getRutas(), idsubcat).isEmpty() )
						{
							if(!dialog.isShowing())
							{
								dialog.show();
								idlanzasubcat=idsubcat;
							}
						}
						else
						{
							Intent intent = new Intent(Main.this,VistaListado.class);
							intent.putExtra("id",idsubcat);
							intent.putExtra("clase",1);
							intent.putExtra("tipo",0);
							mHandlerContador.removeCallbacks(handlerImages);
							startActivity(intent);
							finish();
						}					
					}
				});
				txvSubcategoria.setText(subcategorias.get(i).getNombre());
				ly.addView(convertView);
			}
			return (RelativeLayout)scroll;
		}		
		/**
		 * Opens the detail screen for poiID with clase 0 and sets BackDetalle; unlike the listing
		 * paths, Main is not finished.
		 */
		public void IrDetalle(int poiID)
		{
			Intent intent = new Intent();
			intent.setClass(Main.this,VistaDetalle.class);
			intent.putExtra("poid",poiID);
			intent.putExtra("clase",0);
			RestClient.BackDetalle=1;
			startActivity(intent);
		}


		/**
		 * Shows the dialog, loops on a background thread without sleeping until
		 * RestClient.PoisTomados is true, then on the UI thread dismisses the dialog and calls
		 * IrOtraActividad again, which now takes its start-and-finish branch.
		 */
		private class MiTareaEsperarPois extends AsyncTask<String, Float, Integer> {

			
			protected void onPreExecute() {
				dialog.show();
			}

			protected Integer doInBackground(String... urls )
			{
				Integer resultado=0;
				
				while(!RestClient.PoisTomados)
				{

				}
				
				resultado=1;


				return resultado;
			}

			protected void onPostExecute(Integer resultado) { 

				dialog.dismiss();
				IrOtraActividad(intentActual);
				
			}
		}

		private class MiTareaCategoria extends AsyncTask<String, Float, Lista<Categoria>> 
		{


			protected void onPreExecute() {
				
			}
			 
			/**
			 * Fetches the category list; the request URL ends with RestClient.formarCadenaWS()'s
			 * suffix. A non-empty result sets initCategorias, and the list is returned either way.
			 */
			protected Lista<Categoria> doInBackground(String... urls )
			{
				Lista<Categoria> listacategorias=null;
				
				String cad=RestClient.formarCadenaWS();
				Lista<Categoria>resu=new Lista<Categoria>();
				listacategorias=RestClient.ListCategorias("https://ws.service-host.example/?method=ListCategories"+cad,false);

				
				if(!listacategorias.isEmpty())
				{
					
					initCategorias=1;

				}
				
				return listacategorias;
			}

			/**
			 * On success it stores the list in RestClient, then either refreshes the list already
			 * drawn or draws everything, and sets listcategoriesrealizado. On failure LanzarError
			 * gets a fresh task to retry, since an AsyncTask instance runs only once.
			 */
			protected void onPostExecute(Lista<Categoria> listacategorias) { 

				if(initCategorias==1)
				{
					if(!listacategorias.isEmpty())
					{
						RestClient.setCategorias(listacategorias);
						if(adapter!=null)
						{	
							Funciones.log("","recargacategorias");
							Lista<Categoria>categorias=Funciones.GetCategoriasByPadre(0,true);
							// Clears and refills the list the adapter already holds, with the same
							// children filter as pintarCategorias, so notifyDataSetChanged is
							// enough.
							listacataux.clear();
							for(Categoria cat : categorias)
							{
								try 
								{
									ArrayList<Integer> subcategoriasId=RestClient.getCategorias().get(cat.getID()).GetHijos();
									if(subcategoriasId.size()>0)
									{
										listacataux.add(cat);
									}
								} catch (NoElementoException e) 
								{
									e.printStackTrace();
								}
							}
							
							adapter.notifyDataSetChanged();
						}
						else
						{
							// Not drawn yet: onResume had no categories to draw.
							try {
								pintarCategorias();
							} catch (NoElementoException e) {
								e.printStackTrace();
							}
						}
						RestClient.listcategoriesrealizado=true;
					}
				}
				else
				{
					Funciones.LanzarError(este,
							R.string.fallo_conexion_1,
							R.string.fallo_conexion_categorias, R.string.reintentar,
							new MiTareaCategoria());
				}

			}
		}
		//////////////////////TAREA PARKINGS-RUTAS//////////////////
		private class MiTareaPois extends AsyncTask<String, Float, ListaPoisRutas> 
		{

			protected void onPreExecute() {
			}

			/**
			 * Fetches points and routes only while listpoisrealizado is false; otherwise both
			 * lists are returned empty, so onPostExecute stores nothing.
			 */
			protected ListaPoisRutas doInBackground(String... urls )
			{
				ListaPoisRutas poisrutas=new ListaPoisRutas();
				Lista<Parking> lista=new Lista<Parking>();
				Lista<Ruta> listarutas=new Lista<Ruta>();

				if(!RestClient.listpoisrealizado)
				{
					String cad=RestClient.formarCadenaWS();
					
					lista.addAll(RestClient.initParkings("https://ws.service-host.example/?method=ListPois"+cad,false));
					listarutas.addAll(RestClient.ListRutas("https://ws.service-host.example/?method=ListRoutes"+cad,false));
				}

				poisrutas.setPois(lista);
				poisrutas.setRutas(listarutas);
				return poisrutas;
			}

			/**
			 * Stores the data only when both lists are non-empty, PoisTomados is true and the flag
			 * is still false; it then sets the flag and broadcasts
			 * app.mallorca.CERRARDIALOGOIRDETALLE. Otherwise the result is dropped and the flag
			 * stays false, so the next onResume fetches again.
			 */
			protected void onPostExecute(ListaPoisRutas poisrutas) { 

				if(!poisrutas.getPois().isEmpty() && !poisrutas.getRutas().isEmpty())
				{
					if(RestClient.PoisTomados)
					{
						if(!RestClient.listpoisrealizado)
						{
							RestClient.setPois(poisrutas.getPois());
							RestClient.setRutas(poisrutas.getRutas());
							RestClient.listpoisrealizado=true;
							
							Intent broadcast=new Intent();
							broadcast.setAction("app.mallorca.CERRARDIALOGOIRDETALLE");
							sendBroadcast(broadcast);
						}
					}
				}
			}
		}

		
		/**
		 * Backs the slider with one FramentTop per featured point, each getting its Parking under
		 * the poitop argument.
		 */
		private class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {
			ArrayList<Parking>lista;
			
			
			public AppSectionsPagerAdapter(FragmentManager fm, ArrayList<Parking>lista) {
				super(fm);
				this.lista=lista;
				
										
				
			}

			@Override
			public Fragment getItem(int i) {
				Fragment f=new FramentTop();
				Bundle args = new Bundle();
				args.putSerializable("poitop",lista.get(i));
				f.setArguments(args);
				return f;

			}
			@Override
			public int getItemPosition(Object object) {
				FramentTop f = (FramentTop)object;
				Parking poitop = (Parking)f.getArguments().getSerializable("poitop");
				if (poitop != null) {
					return lista.indexOf(poitop);
					
				}else{
					return 0;
				}

			}

			@Override
			public int getCount() {
				// Page count equals the number of featured points passed in.
				return lista.size();
			}
		}
}
