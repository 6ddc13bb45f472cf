/*
 * Launcher activity that fills RestClient's shared state and loads the data needed before Main
 * opens. onCreate sets the locale, logging and image settings, then iniciar reads device identity
 * and saved preferences. If the connectivity check passes, iniciar posts finSplash. finSplash runs
 * MiTarea (obtain a UID, fetch config, check the stored SHA-1 fingerprint, register for GCM)
 * unless config was already taken and a UID exists. Both paths end in MiTareaCategoria, which
 * downloads categories, POIs, top POIs and routes and stores them in RestClient. IrMain then polls
 * until Main may start. Each failure shows a dialog, and retrying runs a new task instance.
 */
package app.mallorca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import java.util.ArrayList;
import java.util.Locale;

import recursos.Categoria;
import recursos.FsAPI;
import recursos.Funciones;
import recursos.GCMRegistrarCompat;
import recursos.Lista;
import recursos.Parking;
import recursos.RestClient;
import recursos.Ruta;
import recursos.SHA1;
import recursos.contenidoInicial;

public class Splash extends Activity {
	/**
	 * This activity, used by the inner tasks and runnables as the context for intents and error
	 * dialogs.
	 */
	private Activity este;
	/**
	 * Static, so it outlives any one Splash; onDestroy removes this instance's pending finSplash
	 * from it.
	 */
	public static Handler mHandler2= new Handler();
	private boolean startDialog=false;
	/**
	 * Written by MiTarea's background step and read in its onPostExecute; it is false after a
	 * failed UID request or a config result of 0.
	 */
	private boolean result=false;
	/**
	 * Value returned by GetConfig; 0 counts as failure.
	 */
	private int resultado=0;
    Activity m;
    Display display;
    boolean splashVisible=true;
    boolean error=false;
	int initCategorias=0;
	
	//arrancar main
		private Handler mHandlerMain = new Handler();
	
		public Runnable irMain = new Runnable() 
		{
			public void run() 
			{
				// Removing any queued copy first keeps at most one poll pending.
				mHandlerMain.removeCallbacks(irMain);
				// Polls once a second while RestClient.isNotRunning is true; once it is false,
				// Main opens with catID 0 and the splash finishes.
				if(!RestClient.isNotRunning)
				{
					Intent intent = new Intent();
					intent.setClass(este, Main.class);
					intent.putExtra("catID", 0);
					startActivity(intent);
					finish();
				}
				else
					mHandlerMain.postDelayed(irMain, 1000);
			}
		};
	//terminar splash
	public Runnable finSplash = new Runnable() 
	{
		public void run() 
		{
			mHandler2.removeCallbacks(finSplash);
			// On a later launch where DatosTomados is true and a UID is known, the UID and config
			// steps are skipped and the category download starts directly.
			if(RestClient.DatosTomados && RestClient.UID!=null){	
				new MiTareaCategoria().execute("");
			}else{
				new MiTarea().execute("");
			}
		}
	};
    @Override
    protected void onPause() {
      super.onPause();
    }
    public void onBackPressed() {
    	// Back is ignored, so the splash cannot be dismissed while loading.
    	return;        
    }
    @Override
    protected void onDestroy() {
    	ProgressBar pbar = (ProgressBar)findViewById(R.id.progress);
    	if(pbar!=null){
    		pbar.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(android.R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
    	}
    	// mHandler2 is static and shared, so a pending finSplash is removed to keep it from
    	// starting tasks after this instance is gone; a pending irMain goes the same way.
    	mHandler2.removeCallbacks(finSplash);
    	mHandlerMain.removeCallbacks(irMain);
       // Detaches drawables from the whole splash view tree so they no longer hold references to
       // its views.
       unbindDrawables(findViewById(R.id.splash));
       System.gc();
       Runtime.getRuntime().gc();
       super.onDestroy();
}private void unbindDrawables(View view) {
    // Clearing the callback stops the drawable from referring back to its view.
    if (view.getBackground() != null) {
        view.getBackground().setCallback(null);
    }
    if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            unbindDrawables(((ViewGroup) view).getChildAt(i));
        }
        // AdapterView throws on removeAllViews, so for adapter views only the children's drawables
        // are detached.
        if(!AdapterView.class.isInstance(view))
        	((ViewGroup) view).removeAllViews();
    }
}  

    @SuppressWarnings("deprecation")
	@Override  
    public void  onCreate(Bundle savedInstanceState){
    	display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();  

    	// Set before anything else. NotificacionInsertarService reads isApkRunning to decide
    	// whether it must launch this screen first.
    	RestClient.context = this;
    	RestClient.isApkRunning=true;
    	super.onCreate(savedInstanceState); 

    	 // A debuggable build turns on logging in both Funciones and ImageDownload; any other
    	 // build turns it off.
    	 final boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    	 
    	 if (isDebuggable){
    	      Funciones.MOSTRARLOG = true;
    	      ImageDownload.MOSTRARLOG = true;
    	 }else{
    	      Funciones.MOSTRARLOG = false;
    	      ImageDownload.MOSTRARLOG = false;
    	 }
    	
         SharedPreferences prefsidioma = getSharedPreferences(getPackageName()+"idioma", MODE_PRIVATE);
         // With no saved choice the device language is used. An unsupported code such as "it"
         // reaches the final else branch and becomes English.
         String stridioma = prefsidioma.getString("idioma",Locale.getDefault().getLanguage() );
         
         Funciones.log("", "idioma: "+stridioma);
         
         if(stridioma.equals("es")){
             Resources res = getResources();
             DisplayMetrics dm = res.getDisplayMetrics();
             Configuration conf = res.getConfiguration();

             // The locale is changed before setContentView, so the layout below loads strings in
             // the chosen language.
             conf.locale = new Locale("es");
             res.updateConfiguration(conf, dm);
         }else if(stridioma.equals("de")){
             Resources res = getResources();
             DisplayMetrics dm = res.getDisplayMetrics();
             Configuration conf = res.getConfiguration();

             conf.locale = new Locale("de");
             res.updateConfiguration(conf, dm);
         }else if(stridioma.equals("fr")){
             Resources res = getResources();
             DisplayMetrics dm = res.getDisplayMetrics();
             Configuration conf = res.getConfiguration();

             conf.locale = new Locale("fr");
             res.updateConfiguration(conf, dm);
         }else if(stridioma.equals("ru")){
             Resources res = getResources();
             DisplayMetrics dm = res.getDisplayMetrics();
             Configuration conf = res.getConfiguration();

             conf.locale = new Locale("ru");
             res.updateConfiguration(conf, dm);
         }else if(stridioma.equals("ca")){
             Resources res = getResources();
             DisplayMetrics dm = res.getDisplayMetrics();
             Configuration conf = res.getConfiguration();

             conf.locale = new Locale("ca");
             res.updateConfiguration(conf, dm);
         }else{
             Resources res = getResources();
             DisplayMetrics dm = res.getDisplayMetrics();
             Configuration conf = res.getConfiguration();

             conf.locale = new Locale("en");
             res.updateConfiguration(conf, dm);
         }
         
        contenidoInicial.inicializar(this);
        
    	//Librería para el tratamiento de imágenes
      	ImageDownload.setRestClient(new RestClient());
    	ImageDownload.setCarpeta("PalmaImages");
    	ImageDownload.setFechaImagenes("13/09/2013");
    	
    	
        // Android requires window features to be requested before content is set; otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        setContentView(R.layout.splash);
        ProgressBar pbar=(ProgressBar) findViewById(R.id.progress);       
        // Tints the indeterminate spinner with the progres_bar colour.
        pbar.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.progres_bar), android.graphics.PorterDuff.Mode.MULTIPLY);
     
        este = this;
        
        try {
        	String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        	Funciones.log("", versionName);
        	// RestClient.VERSION keeps its existing value unless the package reports a non-empty
        	// version name.
        	if(versionName.length()>0)
        		RestClient.VERSION = versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        TextView version = (TextView)findViewById(R.id.textoSplash);
        
        // Adds "D1" to the version label if the service address contains "demo", or "I1" if it
        // contains "int"; otherwise the layout text stays.
        if("https://ws.mallorca-app.example/".indexOf("demo") != -1)
        	version.setText(RestClient.VERSION+"D"+"1");
        else if("https://ws.mallorca-app.example/".indexOf("int") != -1)
        	version.setText(RestClient.VERSION+"I"+"1");

        iniciar();
    }
    
    public void iniciar(){
        SharedPreferences settings = getSharedPreferences("radio_ra", MODE_PRIVATE);
        // Stored as a string and parsed to an int; if it is absent, RestClient.radioRA keeps its
        // default.
        String radioRA = settings.getString("radio_ra", null);
        
        Funciones.log("", "radio es a " + radioRA);
        if(radioRA != null)
        	RestClient.radioRA = Integer.parseInt(radioRA);
    	
        RestClient.context = this;
        // Stores the display density, e.g. 2.0 on an xhdpi screen, under this field name.
        RestClient.anchoPantalla = getApplicationContext().getResources().getDisplayMetrics().density;
        
        WebView mywebview = (WebView)findViewById(R.id.agent);
        Funciones.log("", mywebview.getSettings().getUserAgentString());
    	// The user agent of the layout's WebView is sent as the ua parameter of the RequestUID and
    	// GetConfig calls.
    	RestClient.ua = mywebview.getSettings().getUserAgentString();
    	
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);	
        RestClient.deviceID=telephony.getDeviceId();
        RestClient.suscriberID=telephony.getSubscriberId();
        // A null ID becomes "", because string concatenation would otherwise put the text "null"
        // into request URLs and the SHA-1 input.
        if(RestClient.deviceID==null)
        	RestClient.deviceID="";
        if(RestClient.suscriberID==null)
        	RestClient.suscriberID="";
        
        settings = getSharedPreferences("autorizar_fb", MODE_PRIVATE);
        RestClient.autorizar_fb = settings.getInt("autorizar_fb", 0);
        FsAPI.CargarToken(este);
        
        SharedPreferences settingsUID = getSharedPreferences("uid", MODE_PRIVATE);
        String uid = settingsUID.getString("uid", null);
        // A saved UID is restored; with none, MiTarea requests one from the service.
        if(uid!= null){
        	RestClient.UID = uid;
        }
        Funciones.log("", "UID"+RestClient.UID);
        
        //Codigo que comprueba si estamos offline(no hay conexion) u online
        SharedPreferences settingsm1 = getSharedPreferences("modocon", MODE_PRIVATE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();  
        // Offline with no saved "modocon" sets errorCode 500 and shows a close-only error, and
        // loading never starts. Online with no saved flag stores modocon=1 and proceeds. Once the
        // flag exists, loading proceeds even when offline.
        if(!RestClient.isOnline() && !settingsm1.contains("modocon")) {  
        	RestClient.errorCode = 500;
            Funciones.LanzarError(este, R.string.error_conexion, R.string.error_conexion,R.string.cerrar, null);
        }else{
            if(RestClient.isOnline() && !settingsm1.contains("modocon")){
                SharedPreferences.Editor editor1 = settingsm1.edit();
                editor1.putInt("modocon", 1);
                editor1.commit();
            }            	
            // A zero delay runs finSplash on a later pass of the message loop, after onCreate has
            // returned.
            mHandler2.postDelayed(finSplash, 0);
        } 
    }
    

    
	//arrancar main
		
	public void IrMain(){
		Funciones.log("", "en irMain");
		// Called from the category tasks once their data is stored in RestClient.
		mHandlerMain.postDelayed(irMain, 0);
	}
	/**
	 * Static, so it holds no reference to the activity; the result only goes to the log.
	 */
	private static class RegisterTask extends GCMRegistrarCompat.BaseRegisterTask
	{
		RegisterTask(Context context){
			super(context);
		}
	      public void onPostExecute(String regid) {
	          Log.d(getClass().getSimpleName(), "registered as: " + regid);
	      }
	}
	//para construir main
		private class MiTareaCategoria extends AsyncTask<String, Float, Integer> 
		{
			Lista<Categoria>listacat;
			Lista<Parking> listapoi;
			ArrayList<Parking> listatop;
			Lista<Ruta> listaruta;
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(String... urls) {
				String cad = RestClient.formarCadenaWS();
				ArrayList<Integer> top_categorys_ids = RestClient.top_categorys_ids;
				
				Funciones.log("", "tamanio de tops-> "+top_categorys_ids.size());
				
				String Category = "";
				// Joins the top category IDs with commas, e.g. [3, 7, 12] gives "3,7,12"; an empty
				// list leaves "Category=" with no value.
				for(int i=0;i<top_categorys_ids.size();i++){
					if(i==0)
						Category = ""+ top_categorys_ids.get(i);	
					else
						Category = Category+","+ top_categorys_ids.get(i);
				}				
				// Top POIs are fetched first and copied to the start of listapoi, so they come
				// before the rest.
				listatop = RestClient.initParkingsTop("https://ws.mallorca-app.example/" + "?method=ListPois" + cad + "&" + "Category="+Category);
				listapoi= new Lista<Parking>();
				for(Parking p: listatop){
					listapoi.add(p);
				}
				
				// These three calls pass true; the retry task passes false in the same places.
				listacat =RestClient.ListCategorias("https://ws.mallorca-app.example/" + "?method=ListCategories" + cad,true);				
				listapoi.addAll(RestClient.initParkings("https://ws.mallorca-app.example/" + "?method=ListPois" + cad,true));
				listaruta=RestClient.ListRutas("https://ws.mallorca-app.example/" + "?method=ListRoutes" + cad,true);
					 
				return 1;
			}

			@Override
			protected void onPostExecute(Integer bytes) {
				// Success needs non-null lists, at least one category, and at least one POI, route
				// or top POI. Since the top POIs are copied into listapoi, any top POI also makes
				// listapoi non-empty.
				if(listacat !=null && listapoi !=null && listaruta!=null && !listacat.isEmpty() && 
						(!listapoi.isEmpty() || !listaruta.isEmpty() || !listatop.isEmpty())){
					RestClient.setCategorias(listacat);
					RestClient.setPois(listapoi);
					RestClient.setRutas(listaruta);
					RestClient.setPoisTop(listatop);
					IrMain();
					
				}else{
					// A new task is given to the retry button, because an AsyncTask instance can
					// run only once.
					Funciones.LanzarError(este, R.string.fallo_conexion_1, R.string.fallo_conexion_categorias, R.string.reintentar, new MiTareaCategoriaError());
				}
					
			}
		}
	/**
	 * Identical to MiTareaCategoria apart from the false flags; a failure creates another instance
	 * of itself, so retries can repeat without limit.
	 */
	private class MiTareaCategoriaError extends AsyncTask<String, Float, Integer> 
	{
		Lista<Categoria>listacat;
		Lista<Parking> listapoi;
		ArrayList<Parking> listatop;
		Lista<Ruta> listaruta;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... urls) {
			String cad = RestClient.formarCadenaWS();
			ArrayList<Integer> top_categorys_ids = RestClient.top_categorys_ids;
			
			Funciones.log("", "tamanio de tops-> "+top_categorys_ids.size());
			
			String Category = "";
			for(int i=0;i<top_categorys_ids.size();i++){
				if(i==0)
					Category = ""+ top_categorys_ids.get(i);	
				else
					Category = Category+","+ top_categorys_ids.get(i);
			}
			
			listatop = RestClient.initParkingsTop("https://ws.mallorca-app.example/" + "?method=ListPois" + cad + "&" + "Category="+Category);
			listapoi= new Lista<Parking>();
			for(Parking p: listatop){
				listapoi.add(p);
			}
			
			listacat =RestClient.ListCategorias("https://ws.mallorca-app.example/" + "?method=ListCategories" + cad,false);
			listapoi.addAll(RestClient.initParkings("https://ws.mallorca-app.example/" + "?method=ListPois" + cad,false));
			listaruta=RestClient.ListRutas("https://ws.mallorca-app.example/" + "?method=ListRoutes" + cad,false);
			
			return 1;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			if(listacat !=null && listapoi !=null && listaruta!=null && !listacat.isEmpty() && 
					(!listapoi.isEmpty() || !listaruta.isEmpty() || !listatop.isEmpty())){
				RestClient.setCategorias(listacat);
				RestClient.setPois(listapoi);
				RestClient.setRutas(listaruta);
				RestClient.setPoisTop(listatop);
				IrMain();
				
			}else{
				Funciones.LanzarError(este, R.string.fallo_conexion_1, R.string.fallo_conexion_categorias, R.string.reintentar, new MiTareaCategoriaError());
			}
				
		}
	}
	
	//comprueba si la primera conexion
		private class MiTarea extends AsyncTask<String, Float, Integer> 
		{
			/**
			 * Stays true unless a changed fingerprint triggers a new UID request and that request
			 * fails.
			 */
			private boolean verificado=true;
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(String... urls) {
				String cad = RestClient.formarCadenaWS();
		    	if(RestClient.UID==null){
		    		Funciones.log("","uid es null");
		    		// Only a device without a stored UID asks for one; the boolean result decides
		    		// whether config is fetched.
		    		result = RestClient.RequestUID("https://ws.mallorca-app.example/" + "?method=RequestUID&ua=" + RestClient.ua + "&deviceID=" + RestClient.deviceID + "&subscriberID=" + RestClient.suscriberID + cad,0);
		    	}else{
		    		result=true;
		    	}

		    	if(result){
		    		cad = RestClient.formarCadenaWS();
		    		resultado = RestClient.GetConfig("https://ws.mallorca-app.example/" + "?method=GetConfig&ua=" + RestClient.ua + cad);
		    		Funciones.log("", "splash resultado-> "+resultado);
		    		// A config result of 0 fails the run. Any other value sets DatosTomados, so a
		    		// later finSplash goes straight to the category download.
		    		if(resultado==0){
		    			result= false;
		    			
		    		}else{
		    			RestClient.DatosTomados = true;
		    			Funciones.log("", "splash compruebainicia2");
		    		}
		    	}
		    	if(result){
		        	//guardar SHA1 de RequestUID
		        	SharedPreferences settings = getSharedPreferences("sha", MODE_PRIVATE);
					String shaGuardado = settings.getString("sha", null);
					
					// The fingerprint is the SHA-1 of deviceID + subscriberID + UID + SALT. The
					// first run stores it. On later runs, a different value means one of the four
					// parts has changed, which forces a fresh UID request and stores the
					// fingerprint built from the new UID.
					String cadena = RestClient.deviceID + RestClient.suscriberID + RestClient.UID + RestClient.SALT;
					String sha = SHA1.getStringMessageDigest(cadena, SHA1.SHA1);
					if(shaGuardado==null){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("sha", sha);
						editor.commit();
					}else if(!sha.equals(shaGuardado)){
						cad = RestClient.formarCadenaWS();
						verificado = RestClient.RequestUID("https://ws.mallorca-app.example/" + "?method=RequestUID&ua=" + RestClient.ua +
								"&deviceID=" + RestClient.deviceID + "&subscriberID=" + RestClient.suscriberID + cad,0);
						if(verificado){
							cadena = RestClient.deviceID + RestClient.suscriberID + RestClient.UID + RestClient.SALT;
							sha = SHA1.getStringMessageDigest(cadena, SHA1.SHA1);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("sha", sha);
							editor.commit();
						}
					}
		    	}
				return 1;
			}
			
			@Override
			protected void onPostExecute(Integer bytes) 
			{
		    	// After either dialog nothing more runs here: its retry starts over, its close ends.
		    	if(!result){
		    		Funciones.log("","result es false");
		    		Funciones.LanzarError(este, R.string.fallo_conexion_1, R.string.fallo_conexion_2, 
		    				R.string.reintentar, new MiTarea());
		    		error=true;
		    		return;
		    	}else if(!verificado){
					// A failed re-verification offers only a close button and no retry.
					Funciones.LanzarError(este, R.string.fallo_conexion_1, R.string.fallo_conexion_verificacion, R.string.cerrar, null);
					error=true;
					return;
		    	}           
		    	// GCM support is checked on the device and in the manifest before the stored
		    	// registration ID is read.
		    	GCMRegistrarCompat.checkDevice(Splash.this);
		        GCMRegistrarCompat.checkManifest(Splash.this);
		        final String regId = GCMRegistrarCompat.getRegistrationId(Splash.this);
		        
		        SharedPreferences settingsm1 = getSharedPreferences(getPackageName()+ "tokenpushupdate", MODE_PRIVATE);
		        Boolean tokenpushupdate = false;
		        if(settingsm1!=null)
		        	tokenpushupdate = settingsm1.getBoolean("tokenpushupdate", false);
		        
		        // Registers again when there is no stored ID or the "tokenpushupdate" flag is
		        // unset. The category download below does not wait for the registration result.
		        if (regId.length() != 0 && tokenpushupdate)
		            Log.d(getClass().getSimpleName(), "Existing registration: " + regId);
		        else
		            new RegisterTask(Splash.this).execute("YOUR_GCM_SENDER_ID");  
		        
		        
		        // Runs once the checks above passed.
		        new MiTareaCategoria().execute("");
			}
		}
}
