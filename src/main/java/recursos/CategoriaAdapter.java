/*
 * Feeds a spinner with a "no filter" entry in front of the given categories. Position 0 shows the
 * sinfiltro string, and every later position p shows elementos.get(p - 1), so the count is one
 * more than the list size. The closed spinner uses the elemento_spinner layout and the dropdown
 * uses elemento_categoria. getItem(0) returns null, which stands for no filter.
 */
package recursos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.mallorca.R;

import java.util.ArrayList;

public class CategoriaAdapter extends ArrayAdapter<Categoria> {

	private ArrayList<Categoria> elementos;
	private Context context;

	public CategoriaAdapter(Context context, int textViewResourceId,
			ArrayList<Categoria> elementos) {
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
		
		// Position 0 is the extra "no filter" row, which no category backs.
		if(position == 0) {
			holder.nombre.setText(context.getResources().getString(R.string.sinfiltro));
		}else {
			
			// Positions are shifted by one, e.g. position 3 shows the category at index 2.
			Categoria catego = elementos.get(position-1);
			if (catego != null) {
				holder.nombre.setText(catego.getNombre());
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

		// Same offset as getView, so the dropdown and the closed spinner show the same label for a
		// position.
		if(position == 0) {
			holder.nombre.setText(context.getResources().getString(R.string.sinfiltro));
		} else{
			Categoria catego = elementos.get(position-1);
			if (catego != null) {
				holder.nombre.setText(catego.getNombre());
			}
		}

		return elemento;
	
	}

	@Override
	public int getCount() {
		// One extra row for the "no filter" entry, e.g. 4 categories give 5 rows.
		return elementos.size()+1;
	}

	@Override
	public Categoria getItem(int position) {
		if(position==0){
			// No category backs position 0, so callers receive null for the "no filter" choice.
			return null;
		}
		else{
			return elementos.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
