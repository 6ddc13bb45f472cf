/*
 * Feeds a spinner with a "no filter" entry in front of a fixed array of strings. Position 0 shows
 * the sinfiltro string, and every later position p shows elementos[p - 1], so the count is the
 * array length plus one. The closed spinner uses elemento_spinner and the dropdown uses
 * elemento_categoria. Unlike the category version, getItem(0) returns the "no filter" text itself
 * rather than null.
 */
package recursos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.mallorca.R;

public class DesplegableAdapter extends ArrayAdapter<String> {

	private String[] elementos;
	private Context context;

	public DesplegableAdapter(Context context, int textViewResourceId,
			String[] elementos) {
		super(context, textViewResourceId, elementos);

		this.elementos = elementos;
		this.context = context;

	}

	static class ViewElemento {
		TextView nombre;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View elemento = convertView;
		ViewElemento holder;

		if (elemento == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			elemento = vi.inflate(R.layout.elemento_spinner, null);

			holder = new ViewElemento();
			holder.nombre = (TextView) elemento.findViewById(R.id.elm_spinner);

			elemento.setTag(holder);
		} else {
			holder = (ViewElemento) elemento.getTag();
		}

		if(position == 0) {
			holder.nombre.setText(context.getResources().getString(R.string.sinfiltro));
		}else {
		
			// Positions are shifted by one, e.g. position 2 shows elementos[1]; a null entry
			// leaves the label unchanged.
			String catego = elementos[position-1];
			if (catego != null) {
				holder.nombre.setText(catego);
			}
		}

		return elemento;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View elemento = convertView;
		ViewElemento holder;

		if (elemento == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			elemento = vi.inflate(R.layout.elemento_categoria, null);

			holder = new ViewElemento();
			holder.nombre = (TextView) elemento.findViewById(R.id.ec_tvncategoria);

			elemento.setTag(holder);
		} else {
			holder = (ViewElemento) elemento.getTag();
		}

		if(position == 0) {
			holder.nombre.setText(context.getResources().getString(R.string.sinfiltro));
		} else{
			// Same offset as getView, so the dropdown and the closed spinner agree on each
			// position.
			String catego = elementos[position-1];
			if (catego != null) {
				holder.nombre.setText(catego);
			}
		}

		return elemento;
	
	}

	@Override
	public int getCount() {
		// One extra row for the "no filter" entry, e.g. 3 strings give 4 rows.
		return elementos.length+1;
	}

	@Override
	public String getItem(int position) {
		if(position==0){
			// Returns the same label that row 0 displays, so callers see the "no filter" text as
			// the selection.
			return context.getResources().getString(R.string.sinfiltro);
		}
		else{
			return elementos[position - 1];
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
