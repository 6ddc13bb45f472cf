/*
 * Feeds a search box with suggestions that combine live matches from RestClient.getPois() with a
 * fixed history list. The constructor copies the history twice: into elementos, which is what the
 * rows, count and items read, and into original, which stays unchanged. When a query is typed,
 * performFiltering builds a "name, address" entry for every Parking and keeps those that contain
 * the query. publishResults then rebuilds elementos as the matches followed by the whole history,
 * and refreshes the list. Each row shows an address icon for a match and a clock for a history
 * entry.
 */
package recursos;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.mallorca.R;

import java.util.ArrayList;
import java.util.List;

public class BusquedaAdapter extends ArrayAdapter<ResultadoBusqueda>{

	/**
	 * The list that is displayed; getCount and getItem read it instead of the list given to the
	 * superclass.
	 */
	private List<ResultadoBusqueda> elementos = new ArrayList<ResultadoBusqueda>();

	/**
	 * The history as it was at construction; it is appended after the matches on every publish.
	 */
	private ArrayList <ResultadoBusqueda> original;
	private Context context;
	private Lista lista;
	
	public BusquedaAdapter(Context context, int textViewResourceId,
			ArrayList<ResultadoBusqueda> historial,Lista lista) {
		super(context, R.id.br_texto, historial);
		elementos.addAll(historial);
		original = new ArrayList<ResultadoBusqueda>();
		original.addAll(historial);
		this.lista=lista;
			
		this.context=context;
	}
	
	static class ViewElemento {
		TextView nombre;
		ImageView imagen;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View elemento = convertView;
		ViewElemento holder;

		if (elemento == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			elemento = vi.inflate(R.layout.elemento_historial_br, null);	
			
			holder = new ViewElemento();
			holder.nombre = (TextView) elemento.findViewById(R.id.br_texto);
			holder.imagen = (ImageView) elemento.findViewById(R.id.br_imagen);
			elemento.setTag(holder);
		} else {
			holder = (ViewElemento) elemento.getTag();
		}

		String texto = elementos.get(position).getBusqueda();
		if( texto != null) {
			holder.nombre.setText(texto);
		}
		
		// Search matches are built with historial set to false and get the address icon; history
		// entries get the clock.
		if(!elementos.get(position).isHistorial()){
			holder.imagen.setImageDrawable(context.getResources().getDrawable(R.drawable.icono_direccion));
		}
		else{
			holder.imagen.setImageDrawable(context.getResources().getDrawable(R.drawable.reloj));
		}
		
		return elemento;
	}
	
	@Override
	public int getCount() {
		return elementos.size();
	}

	@Override
	public ResultadoBusqueda getItem(int position) {
		return elementos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		// As with any Android Filter, performFiltering runs on a worker thread and publishResults
		// on the UI thread, so elementos is changed only on the UI thread.
		Filter filter = new Filter() {
			
			
			@SuppressWarnings("unchecked")
			@Override                
			protected void publishResults(CharSequence constraint,
					FilterResults results) {  
				Log.println(Log.INFO, "Results", "FOUND");
			
				// Clearing first and re-adding the history keeps it from building up across
				// repeated queries.
				elementos.clear();
				
		        if (results != null) {
		        	List<ResultadoBusqueda> listaAux = (List<ResultadoBusqueda>) results.values;
		        	for(ResultadoBusqueda elem : listaAux){
		        		elementos.add(elem);
		        	}
		        }
		        
		        // The history always follows the matches, so it stays visible under the results
		        // even when nothing matches.
		        elementos.addAll(original);
		        
		        Funciones.log("VALUES", "in publish : "+String.valueOf(elementos.size()));
	            notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {                        
	            FilterResults results = new FilterResults();

	            List<ResultadoBusqueda> filtrados = new ArrayList<ResultadoBusqueda>();
	            // The query is lower-cased here and each entry is lower-cased at the comparison
	            // below, so the match ignores case.
	            constraint = constraint.toString().toLowerCase();
	           	         
	            List<ResultadoBusqueda> busqueda = new ArrayList<ResultadoBusqueda>();
	            
	            // Queries of two characters or fewer build no entries, so only the history is
	            // shown, e.g. "pa" lists just the history and "pal" searches.
	            if(constraint.length()>2){
		            for(Parking p : RestClient.getPois()){
		            	ResultadoBusqueda rbAux = new ResultadoBusqueda();
		            	// The address is left out when it is null, empty or the literal text
		            	// "null", giving "Name" instead of "Name, Address".
		            	if(p.getDireccion()!=null && !p.getDireccion().equals("") && !p.getDireccion().equals("null")){
		            		rbAux.setBusqueda(p.getNombre()+", "+p.getDireccion());
		            	}
		            	else{
		            		rbAux.setBusqueda(p.getNombre());
		            	}
		            	rbAux.setHistorial(false);
		            	rbAux.setElemento(p);
		            	busqueda.add(rbAux);
		            }
	            }
	            
	            int i;
	            for (i=0; i<busqueda.size(); i++) {
	                String texto = busqueda.get(i).getBusqueda();
	                // The query may match anywhere in the combined name-and-address text, not only
	                // at its start.
	                if (texto.toLowerCase().contains(constraint.toString())) {                                
	                    filtrados.add(busqueda.get(i));
	                }
	            }
	            results.values = filtrados;
	            results.count = filtrados.size();     
	            
	            Funciones.log("VALUES", "in filter : "+String.valueOf(results.count));
	            return results;                                         
			}
		};
		
		return filter;
	}
}
