/*
 * Fills a list with one row per Categoria, each showing the category's icon and name and a
 * separator line. Rows are recycled through the ViewElemento holder kept in each view's tag.
 * Tapping a row checks RestClient's parkings and routes for that category. If both are empty and
 * the listing request has not yet run, it shows the progress dialog of the hosting
 * SubCategoriaActivity and records the category id there. Otherwise it opens VistaListado for the
 * category, finishes the current activity and sends a broadcast.
 */
package recursos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mallorca.R;
import app.mallorca.SubCategoriaActivity;
import app.mallorca.VistaListado;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import java.util.ArrayList;

public class SubCategoriaAdapter extends ArrayAdapter<Categoria>
{
	private ArrayList<Categoria> elementos;
	private Context context;

	public SubCategoriaAdapter(Context context, int textViewResourceId, ArrayList<Categoria> list)
	{
	    super(context, textViewResourceId, list);
	    this.elementos = list;
	    this.context = context;
	}
	  
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	    View v = convertView;
	    ViewElemento element;
	    // A new row is inflated only when there is no recycled view; its child views are looked up
	    // once and cached in the tag.
	    if (v == null)
	    {
	    	LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.item_subcategory, null);
	        
	        element = new ViewElemento();
	        element.nombre = (TextView)v.findViewById(R.id.subcategoria_menu);
	        element.imagen = (ImageView)v.findViewById(R.id.icon_subcategoria_menu);
	        element.lsep = (LinearLayout)v.findViewById(R.id.separacion_subategoria_menu);

	        v.setTag(element);
	    } else {
	    	element = (ViewElemento) v.getTag();
	    }
	    
	    // The icon is loaded only when the category has one; otherwise the row shows none, as a
	    // fresh row does.
	    if(elementos.get(position).getIcon()!=null)
	    {
	    	ImageDownload.setImageViewDrawable(element.imagen, elementos.get(position).getIcon(), 0, 80, R.drawable.imagen_defecto); 
	    }
	    else
	    	element.imagen.setImageDrawable(null);
        element.nombre.setText(elementos.get(position).getNombre());
        // Visibility is set in both branches because a recycled row keeps the state of the row it
        // last showed; only the final row hides its separator.
        if(position==elementos.size()-1)
        	element.lsep.setVisibility(View.INVISIBLE);
        else
        	element.lsep.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind so that the captured position matches the row now
        // shown.
        v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	//si no existen pois para esa categoria, realizamos la búsqueda.
                	if (Funciones.getParkingsByCategorias(RestClient.getPois(), elementos.get(position).getID()).isEmpty() && RestClient.listpoisrealizado == false && Funciones.getRutasByCategorias(RestClient.getRutas(), elementos.get(position).getID()).isEmpty())
                    {
                		// The id is stored only when the dialog is newly shown, so repeated taps
                		// while it is visible do not overwrite the pending category.
                		if(!((SubCategoriaActivity)context).getProgressDialog().isShowing())
                		{
                			((SubCategoriaActivity)context).getProgressDialog().show();
                			((SubCategoriaActivity)context).setIdlanzasubcat(elementos.get(position).getID());
                		}
                    }
                    else //si no abrimos la vista del listado de pois.
                    {
			  	  		Intent i = new Intent(context,VistaListado.class);
			  	  		i.putExtra("id",elementos.get(position).getID());
			  	  		i.putExtra("clase", 1);
			  	  		i.putExtra("tipo", 0);
			  	  		context.startActivity(i);
			  	  		((Activity)context).finish();
			  	  		// Sent after finishing this activity so that other receivers of the action
			  	  		// can close as well.
			  	  		Intent intent = new Intent();
			  			intent.setAction("app.mallorca.FINALIZARBUSUEDA");
			  			context.sendBroadcast(intent);
                    }
                }
              }); 
	    
	    
	    return v;
	}
	   
	/**
	 * The count and items come from the list given to the constructor, the same one handed to the
	 * superclass.
	 */
	@Override
	public int getCount() {
	    return this.elementos.size();
	}
	   
	@Override
	public Categoria getItem(int position) {
	    return this.elementos.get(position);
	}
	   
	@Override
	public long getItemId(int i) {
	    // The row position doubles as the item id.
	    return i;
	}
	
	/**
	 * Caches a row's child views so binding a recycled row needs no lookups.
	 */
	static class ViewElemento
	{
		TextView nombre;
		ImageView imagen;
		LinearLayout lsep;
	}
}
