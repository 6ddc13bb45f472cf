/*
 * Shows the detail screen for one element taken from RestClient's local list by the "id" extra,
 * whose header image becomes a tile that opens VistaVideo with the element's "video1" value. Each
 * resume checks connectivity, looks the element up and starts MiTareaImagenesPois, which fills
 * bimage from a download, the disk cache or a bundled drawable. When that task finishes, it either
 * runs MiTareaCamposAuxiliares to fetch the element's auxiliary fields or goes straight to
 * Iniciar. Iniciar must come after both, because it reads bimage and the "video1" field to build
 * the tile. A panel inside the layout serves as the menu, and the back key closes it before
 * leaving.
 */
package app.mallorca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import recursos.CampoAuxiliar;
import recursos.Funciones;
import recursos.ImageCache;
import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;

public class VistaDetalleVideo extends MapActivity {
	
	boolean mapaIniciado = false;
	private Parking pos;						// POI seleccionado
	private Integer PoiID;						// ID del POI seleccionado
	private Integer categoriaID;				// ID de la categoria del POI
	
	private ProgressDialog dialog;	// dialogo de carga de datos
    private AlertDialog dialogoSec;
    
	Display display;								// Necesario para ver el ancho de la pantalla
    Activity este;                                  // Esta propia activdad
     
	/**
	 * Header image for the tile: written by MiTareaImagenesPois on a background thread, then read
	 * by Iniciar on the UI thread once the tasks finish.
	 */
	Drawable bimage = null;
 
    boolean isFirstClick = true;
	Integer clase;
	boolean ejecutadoFS = false;
	EditText comentarioFS;
	/**
	 * The menu panel inside the layout, assigned only by Iniciar; any reader must cope with null
	 * until then.
	 */
	LinearLayout menuL;


    public void onPause() {
    	super.onPause();
    }
	
    public void onResume() {
    	super.onResume();
        
    	// When offline nothing is loaded and the element lookup below is skipped; accepting the
    	// dialog restarts Main and closes this screen.
    	if(!RestClient.isOnline()){
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error_conexion);
			builder.setMessage(R.string.error_conexion);
			// Texto del boton de cerrar:
			builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent i = new Intent(VistaDetalleVideo.this, Main.class);
					startActivity(i);
					finish();
				}
			});
		
			AlertDialog ad = builder.create();
			ad.show();
		}
        else {
        
	        // Quitamos el menu
	        try{
	        	// menuL is only assigned in Iniciar, so on the first resume it is still null and
	        	// the empty catch absorbs that.
	        	if(menuL.getVisibility() == View.VISIBLE)
	        		menuL.setVisibility(View.GONE);
	        	}
	        catch (Exception e){}
	
	        this.este = this;
	
	        // Creamos el contexto con el valor de esta aplicacion
	        RestClient.context = this.getApplicationContext();
	        // The display width goes into each image download URL, so the server is asked for an
	        // image as wide as the screen.
	        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	                
	        // One loading dialog for the screen: a task still running from an earlier resume shows
	        // and dismisses the same one.
	        if(dialog == null)
	        	dialog=new ProgressDialog(this);
	   		dialog.setMessage(getResources().getString(R.string.cargando_datos));
	   	
			try {
				// PoiID selects the element here and is sent again when the auxiliary fields are
				// fetched.
				Bundle bundle = this.getIntent().getExtras();
				PoiID = (Integer) bundle.get("id");
				categoriaID = (Integer) bundle.get("catID");
				clase = (Integer) bundle.get("clase");
	
				// An id missing from the local list throws NoElementoException, which goes to the
				// catch below, so no task is started.
				pos = RestClient.getPois().get(PoiID);
				
				// First of up to two chained tasks; the screen is only built once they finish.
				new MiTareaImagenesPois().execute("");
			}
			catch (NoElementoException e) {
				e.printStackTrace();
				// The element is not in the local data: tell the user, and accepting goes to Main.
				AlertDialog.Builder b2 = new AlertDialog.Builder(this);
				b2.setTitle(getString(R.string.datosnoactualizados));
				b2.setMessage(getString(R.string.losdatosnoactualizados));
				b2.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent i = new Intent(VistaDetalleVideo.this, Main.class);
						startActivity(i);
						finish();
					}
				});
				dialogoSec = b2.create();
				dialogoSec.show();
			}
        }
    }
    
    
    
    @Override
    /*
     * Funcion con la que se inicia la activity
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before any content is set; the layout itself is set later in Iniciar, once the
        // data is loaded.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    
	/**
	 * Builds the screen once the data is ready. It sets the detail layout and hides the menu and
	 * both headers. Only when the element has a "video1" auxiliary field and an image was found
	 * does it insert a thin spacer and an image tile with a play icon. Calling it again sets the
	 * layout afresh, so views added before are dropped.
	 */
	public void Iniciar() {


        
        setContentView(R.layout.detalle);
        
        menuL = (LinearLayout)findViewById(R.id.menu);
        // Hidden on every rebuild; the panel only appears when onCreateOptionsMenu shows it.
        menuL.setVisibility(View.GONE);
        
        
        int categoria = pos.getCategoriaID();		// Categoria a la que pertenece el POI
        TextView calmedia=(TextView)findViewById(R.id.calmedia);
			// Ocultamos las cabeceras
		
			LinearLayout calidad=(LinearLayout)findViewById(R.id.cabecera);
			
			// Both header rows are hidden, and calidad's parent is reused below as the place where
			// the video tile is inserted.
			LinearLayout nombre=(LinearLayout)findViewById(R.id.cabecera2);
			nombre.setVisibility(View.GONE);
			calidad.setVisibility(View.GONE);
	
			
			
			

			CampoAuxiliar ca = pos.getCampoAuxiliarByName("video1");
			if(ca != null && bimage != null) {
				// Final so the click listener can capture it; the value is passed unchanged to
				// VistaVideo as the "url" extra.
				final String url = ca.getValor();
				Funciones.log("", PoiID+"poi");
				Funciones.log("", url+"video");
				
				// Density is truncated to an int: 1.5 gives 1, so the spacer is 5 pixels tall,
				// while 2.0 gives 10 pixels.
				int den= (int) this.getResources().getDisplayMetrics().density; 
				
				 LinearLayout ly0 = new LinearLayout(this);
		// PARAMETROS
				LayoutParams Paramsly0;
				Paramsly0 = new LayoutParams(LayoutParams.FILL_PARENT, 5*den);
		        ly0.setLayoutParams(Paramsly0);
		        LinearLayout ly1 = new LinearLayout(this);
		// PARAMETROS
				LayoutParams ParamsNombrePoi = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		        
		        ly1.setLayoutParams(ParamsNombrePoi);
		        
		        ly1.setGravity(Gravity.CENTER); // Contenido centrado
		        
				// The image fills the tile as its background, and the play icon sits centered on
				// top of it.
				ly1.setBackgroundDrawable(bimage);
				
		        ImageView im = new ImageView(this);
		        im.setImageResource(R.drawable.play);
		        ly1.addView(im);
				

				ly1.setOnClickListener(new OnClickListener() 
			    {
					public void onClick(View v) 
					{	
						Intent intent = new Intent();
						intent.setClass(VistaDetalleVideo.this, VistaVideo.class);
						intent.putExtra("url", url);					
						startActivity(intent);

					}
			    });

				// The strip and the play tile go first in the screen's content, where the hidden
				// headers were.
				LinearLayout contenido = (LinearLayout) calidad.getParent();
				contenido.addView(ly0, 0);
				contenido.addView(ly1, 1);
				
				
				
			}
			
		
        
	}
	
	
	
	/**
	 * MapActivity requires this; false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Reveals the panel inside the layout and wires its four entries; returning false keeps the
	 * system options menu from being shown. The panel is looked up by id into a local variable,
	 * which is the same view Iniciar stores in menuL, so this relies on the detail layout already
	 * being set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    Funciones.log("","menu");
	        LinearLayout menuL = (LinearLayout)findViewById(R.id.menu);
	        menuL.setVisibility(View.VISIBLE);
	        LinearLayout mapa = (LinearLayout)findViewById(R.id.mapmenu);
	        mapa.setOnClickListener( new OnClickListener() 
		    {
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(VistaDetalleVideo.this, MapaActivity.class);
					intent.putExtra("id", 0);					
					startActivity(intent);
				}
		    });
	        
	        LinearLayout ra = (LinearLayout)findViewById(R.id.ra);
	        ra.setOnClickListener( new OnClickListener() 
		    {
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(VistaDetalleVideo.this, VistaRA.class);					
					startActivity(intent);
				}
		    });
	        LinearLayout conf = (LinearLayout)findViewById(R.id.conf);
	        conf.setOnClickListener( new OnClickListener() 
		    {
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(VistaDetalleVideo.this, VistaConfiguracion.class);					
					startActivity(intent);
				}
		    });
	        
	        
	        LinearLayout filtro = (LinearLayout)findViewById(R.id.filtro);
	        filtro.setOnClickListener( new OnClickListener() 
		    {
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					// The filter entry opens the same configuration screen as the conf entry.
					intent.setClass(VistaDetalleVideo.this, VistaConfiguracion.class);					
					startActivity(intent);
				}
		    });
			
		
		return false;
	}
	/**
	 * Back closes one layer at a time: first the menu panel, then the share panel, and only then
	 * the screen.
	 */
	@Override
	public void onBackPressed() {
		LinearLayout compartir = (LinearLayout)findViewById(R.id.div_compartir);
		// menuL is null until Iniciar has laid the screen out (offline, or the element was not
		// found): there is nothing to close then.
		if(menuL == null){
			finish();
		} else if(menuL.getVisibility() ==  View.VISIBLE){
			
			menuL.setVisibility(View.GONE);
			
		} else if (compartir.getVisibility() == View.VISIBLE){
			
			compartir.setVisibility(View.GONE);
			
		} 
		else finish();
	}
	
	/**
	 * Función para cargar la imagen del servidor
	 */
	
	private Drawable LoadImageFromWebOperations(String url) {
        // Any failure, such as a bad URL, a network error or undecodable data, is printed and
        // turns into null, so callers must check for null.
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name"); 
            return d;
         } catch (Exception e) {
                System.out.println("Exc="+e);
                return null;
          }
    }
	

	/**
	 * Second stage, run only when the element's auxiliary fields were not fetched yet. It fetches
	 * them for PoiID off the UI thread and stores them on pos. It then builds the screen with
	 * Iniciar and closes the shared loading dialog.
	 */
	private class MiTareaCamposAuxiliares extends AsyncTask<String, Float, Integer> {
		@Override
		protected void onPreExecute() {
			dialog.show();
			Funciones.log("","MiTareaCamposAuxiliares");
		}

		@Override
		protected Integer doInBackground(String... urls) {
			
			ArrayList<CampoAuxiliar> ca = new ArrayList<CampoAuxiliar>(); 
			ca = RestClient.ObtenerCamposAuxiliares(PoiID);
			// Storing the fields on pos is what lets Iniciar find the "video1" field afterwards.
			pos.setCamposAuxiliares(ca);
			Funciones.log("", "cam,pos auxiliares"+ca.toString());
			return 1;
		}

		@Override
		protected void onPostExecute(Integer bytes) {

			Iniciar(); 
			dialog.dismiss();

		}
	}
	/**
	 * First stage: fills bimage with the element's header image, trying its images in order.
	 */
	private class MiTareaImagenesPois extends AsyncTask<String, Float, Integer> {
		@Override
		protected void onPreExecute() {
			Funciones.log("","MiTareaImagenesPois");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... urls) {
			
			
			// The two lists are read index by index, so arrMod must be at least as long as arr;
			// entry i of arrMod is the server's modification stamp for image i.
			ArrayList<String> arr = pos.getImagenes();
			ArrayList<String> arrMod = pos.getImagenesMod();
			String image, imageModificadoWS, imageModificadoLocal;
  			
			String cad;
			
			// Extra query string appended to each image URL, built once for the whole loop.
			cad = RestClient.formarCadenaWS();
			
			for(int i=0;i<arr.size(); i++){
  				
  				image = arr.get(i);
  				imageModificadoWS = arrMod.get(i);
  				// Only ids that are present and parse to a positive number are fetched, and the
  				// text "null" counts as missing. Other entries still reach the bundled-drawable
  				// lookup below.
  				if(image != null && !image.equals("null") && !image.equals("") && Integer.parseInt(image) > 0){	
  					// Without a server stamp the image is neither downloaded nor read from disk;
  					// only the bundled drawable is tried.
  					if(!imageModificadoWS.equals("null")){
  					// Each image has its own preferences file and key, both "im_" plus the id,
  					// holding the time in seconds when it was last stored.
  					SharedPreferences settingsf = VistaDetalleVideo.this.getSharedPreferences("im_"+image, MODE_PRIVATE);
  	    			imageModificadoLocal = settingsf.getString("im_"+image, null);
  	    			if(imageModificadoLocal != null){
  	    			
  	    			Funciones.log("",Integer.parseInt(imageModificadoWS)+">>>>><Lispois>>>>>>>>"+Integer.parseInt(imageModificadoLocal));
  	    			// Downloads again only when the server stamp is newer: a local 1000 against a
  	    			// server 1200 triggers a download, while a local 1300 keeps the disk copy.
  	    			if(Integer.parseInt(imageModificadoLocal) < Integer.parseInt(imageModificadoWS)){
  	  					bimage = Funciones.downloadFile("https://ws.servicio.example/?method=Image&file="+image+"&height=0&width="+display.getWidth()+"&transform=r"+cad);
  	  				    //Guardamos imagen en disco
  		    			ImageCache.GuardarImagenDisco(bimage, image,VistaDetalleVideo.this.este);
  	    				}
  					
  	    			// Reached both when no download was needed and when the download gave null, so
  	    			// the disk copy is the fallback in either case.
  	    			if(bimage == null){
  	  	    			//Lo recuperamos y cargamos el disco
  	    				bimage = ImageCache.CargarImagenDisco(image,VistaDetalleVideo.this.este);

  	     			}
  					
  				}else{
  					//Lo traemos y lo cargamos en disco
  					bimage = Funciones.downloadFile("https://ws.servicio.example/?method=Image&file="+image+"&height=0&width="+display.getWidth()+"&transform=r"+cad);
	    			
  				    //Guardamos imagen en disco
	    			ImageCache.GuardarImagenDisco(bimage, image,VistaDetalleVideo.this.este);
  				}
	    			
	    			// A non-null image, downloaded or loaded from disk, resets the local stamp to
	    			// now, which holds off the next download until the server stamp passes this
	    			// time. If a first download failed, the disk copy is tried without touching
	    			// the stamp.
	    			if(bimage != null){
	    				// Marca de tiempo actual en segundos
	    				Date date = new Date();
	    				// Milliseconds divided by 1000, so 12,345 ms is stored as 12.
	    				Long Actual = date.getTime()/1000;
	   			
	    				//Introducir el valor actual de modificado
	    				SharedPreferences settings = VistaDetalleVideo.this.getSharedPreferences("im_"+image, MODE_PRIVATE);
		    				SharedPreferences.Editor editors = settings.edit();
		    				editors.putString("im_"+image, Actual.toString());
		    			    editors.commit();
									
	    			
	    			}else if(imageModificadoLocal == null){
	    				//Solo lo recuperamos
		    			bimage = ImageCache.CargarImagenDisco(image,VistaDetalleVideo.this.este); 
	    				
	    			}
	    			
  				
	    			
  				}
	    			
	    			 				


  				}
  				// A bundled resource named with an underscore plus the id is the last fallback;
  				// getIdentifier returns 0 when none exists.
  				if(bimage == null){
		    		int resID = getResources().getIdentifier("app.mallorca:drawable/_"+image,null, null);
		    		if(resID != 0)
		    		{            		
		    			bimage = getResources().getDrawable(resID);
		    		}
	    		}
				
				// bimage is shared across iterations, so the first image that gives a drawable
				// ends the loop.
				if (bimage != null) {
			  		return 1;
				}
					
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer bytes) {

			// If pos already holds its auxiliary fields, Iniciar runs at once; otherwise the fetch
			// task runs first and calls Iniciar itself.
			boolean completado = pos.CamposAuxiliaresTomados();
			
	        // Tarea de campos auxiliares
	        if(!completado){
	        	new MiTareaCamposAuxiliares().execute("");
	        	
	        } else { 
	        	Iniciar(); 
	        }

		}
	}
	
}
