/*
 * Builds list rows for categories. Each row shows the name, an icon fetched through ImageDownload
 * and a background colour parsed from the category's colour string. Tapping a row opens
 * SubCategoriaActivity with the category as the "catID" extra. After binding, the category's ID is
 * looked up in RestClient.getCategorias(), and when that lookup throws NoElementoException the
 * hosting activity's dialog is shown, so the context must be a BaseFragmentActivity.
 */
package recursos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mallorca.BaseFragmentActivity;
import app.mallorca.R;
import app.mallorca.SubCategoriaActivity;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import java.io.Serializable;
import java.util.ArrayList;

public class MainCategoriaAdapter extends ArrayAdapter<Categoria> {

	private ArrayList<Categoria> elementos;
	private Context context;

	public MainCategoriaAdapter(Context context, int textViewResourceId,
			ArrayList<Categoria> elementos) {
		super(context, textViewResourceId, elementos);
		this.elementos = elementos;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given; otherwise one is inflated from item_category, whose
		// root has to be a LinearLayout for this cast.
		LinearLayout postItem = (LinearLayout) convertView;
		try {
			if (postItem == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				postItem = (LinearLayout) vi.inflate(R.layout.item_category,
						null);
			}
			Categoria elem = elementos.get(position);
			if (elem != null) {
				TextView nombre = (TextView) postItem
						.findViewById(R.id.categoria);
				// The text is cleared first so that a recycled row never keeps the previous
				// category's name.
				nombre.setText("");
				if (elem.getNombre() != null) {
					// The name is set only when non-empty and not the literal "null". Otherwise the
					// row shows none.
					if (!elem.getNombre().equals("")
							&& !elem.getNombre().equals("null"))
						nombre.setText(elem.getNombre());
				}
				ImageView foto = (ImageView) postItem
						.findViewById(R.id.icon_categoria);

				if (elementos.get(position).getIcon() != null) {
					ImageDownload.setImageViewDrawable(foto,
							elementos.get(position).getIcon(), 0, 80,
							R.drawable.imagen_defecto);
				}
				RelativeLayout Rly = (RelativeLayout) postItem
						.findViewById(R.id.ColorCategorias);
				// Color.parseColor accepts forms such as "#FF0000" or a colour name. An unknown
				// string throws IllegalArgumentException, which the catch below does not handle.
				Rly.setBackgroundColor(Color.parseColor(elementos.get(position)
						.getColor()));
				postItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								SubCategoriaActivity.class);

						// Categoria must be Serializable for this cast to succeed; position is
						// final, so the click reads whatever element sits at that index when
						// tapped.
						i.putExtra("catID", (Serializable) elementos.get(position));
						context.startActivity(i);

					}
				});
			}
			// Comprueba que la categoria existe; si no, salta NoElementoException
			Categoria aux = RestClient.getCategorias().get(elementos.get(position).getID());
			aux.GetHijos();
		} catch (NoElementoException e) {
			// The context is Main, a BaseFragmentActivity. The dialog is shown only if not already visible;
			// the row returned shows this category.
			if (!((BaseFragmentActivity)context).getDialog().isShowing()) {
				((BaseFragmentActivity)context).getDialog().show();
			}
		}
		return postItem;
	}

	@Override
	public int getCount() {
		return this.elementos.size();
	}

	@Override
	public Categoria getItem(int position) {
		return this.elementos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row position, so it is not stable when the list changes.
		return position;
	}

}
