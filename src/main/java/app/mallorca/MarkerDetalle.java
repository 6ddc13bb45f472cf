/*
 * Shows a small popup for one point of interest taken from the shared list in RestClient, chosen
 * by the "poid" extra, and placed on screen by the "left" and "top" extras used as padding.
 * Iniciar binds the views and listeners each time the activity resumes. Tapping the window closes
 * it, "comollegar" starts turn-by-turn navigation to the point, and "masinfo" opens VistaDetalle
 * for it. The popup finishes itself on pause or on a configuration change, so it never stays in
 * the back stack.
 */
package app.mallorca;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;

public class MarkerDetalle extends BaseActivity implements OnClickListener
{
	/**
	 * Set by Iniciar on every resume; the click listeners read it only when tapped.
	 */
	private Parking poi;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker_window);
	}
	
    @Override public void onResume(){
    	super.onResume();
    	Iniciar();
    }
    
    @Override
    public void onPause() {
    	// Any departure, such as opening the navigation app, closes the popup for good.
    	finish();
        super.onPause();      
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         // The popup closes instead of being laid out again for the new configuration.
         finish();
    }
    
    private void Iniciar()
    {
    	try
    	{
	    	Intent intent = getIntent();
	    	// A missing "poid" extra falls back to 0; a failed lookup throws NoElementoException,
	    	// which the catch below turns into a dialog.
	    	poi = RestClient.getPois().get(intent.getIntExtra("poid", 0));
	    	
			String nombre = poi.getNombre();
			TextView txtTitle = (TextView)findViewById(R.id.nombre);
	        if (nombre != null)
	        	txtTitle.setText(nombre);
	        else
	        	txtTitle.setText("");   
	        
	        TextView txtdir = (TextView)findViewById(R.id.direccion);
	        // With a null or empty address the view keeps whatever text the layout gives it.
	        if(poi.getDireccion()!=null && !poi.getDireccion().equals("") ){
		        txtdir.setText(poi.getDireccion());
	        }
	        
			((LinearLayout)findViewById(R.id.marker_window)).setPadding(intent.getIntExtra("left", 0),intent.getIntExtra("top", 0), 0, 0);
			// Any tap on the window that nothing inside handles goes to onClick below, which
			// closes the popup.
			findViewById(R.id.marker_window).setOnClickListener(this);
			// On Android, setting even a null listener makes the view clickable, so taps on this
			// panel are consumed and do not reach the window's close handler.
			findViewById(R.id.parking).setOnClickListener(null);
			
			findViewById(R.id.comollegar).setOnClickListener(
					new OnClickListener() 
					{		
						@Override
						public void onClick(View v) 
						{	
					    	// Coordinates are stored scaled by a million, e.g. 39570000 / 1E6 =
					    	// 39.57 degrees.
					    	Double lat = poi.getLatitud()/ 1E6;
					    	Double lng = poi.getLongitud()/ 1E6;
					    	String location = lat + "," + lng; 
					    	Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + location)); // Where user can select the navigation software
					    	startActivity(i);
						}
					}
					);
			findViewById(R.id.masinfo).setOnClickListener(
					new OnClickListener() 
					{		
						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent();
							intent.setClass(MarkerDetalle.this, VistaDetalle.class);
							intent.putExtra("poid",poi.getID());
							intent.putExtra("catID",poi.getCategoriaID());
							startActivity(intent);
							// The popup is closed so that going back from VistaDetalle does not
							// return to it.
							finish();
						}
					}
					);
    	}
    	catch (NoElementoException e)
    	{
    		// The lookup failed, so the dialog from getDialog() is shown instead of the window
    		// contents.
    		this.getDialog().show();
    	}
    }
	
	public void onClick(View v)
	{
		onBackPressed();
	}
}
