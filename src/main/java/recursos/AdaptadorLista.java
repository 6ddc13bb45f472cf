/*
 * Binds each ElementoListado in the given list to a listitem_poi row, reusing rows through a
 * ViewHolder kept in the view tag. A place row looks up its Parking details in
 * RestClient.getPois() by the item's id to fill the image, category, rating and distance, and to
 * choose between the rating-and-compass layout and a description. Its compass arrow is turned to
 * the item's angle, and tapping the compass frame starts a google.navigation intent to the item's
 * coordinates. A route row hides the rating and compass and shows its parent category's name and
 * its image. If binding throws NoElementoException, the activity's dialog is shown.
 */
package recursos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mallorca.BaseActivity;
import app.mallorca.R;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/*
 * Clase que proporciona adaptación a nuestros datos formales para poderlos mostrar de forma óptima
 * */
public class AdaptadorLista extends ArrayAdapter<ElementoListado> {

	private ArrayList<Ruta> rutas;
	/**
	 * At runtime this must be a BaseActivity, because the NoElementoException handler casts it to
	 * reach that activity's dialog.
	 */
	Activity context;
	ArrayList<ElementoListado> pois;
	/**
	 * Refers only to the compass frame of the most recently inflated row, since it is reassigned
	 * on each inflation.
	 */
	FrameLayout fr;

	ActualizarBrujula ab;
	FrameLayout frAlerta;

	int contador = 0;

	private float dimen;

	int width;
	int height;

	/*
	 * Constructor de clase AdaptadorLista
	 */
	public AdaptadorLista(Activity context, ArrayList<ElementoListado> pois,int heightScreen, int widthScreen) {
		// The list goes to ArrayAdapter, so the row count and getItem come from pois; the rows
		// themselves are inflated from listitem_poi in getView, not from this layout.
		super(context, R.layout.listado, pois);
		this.context = context;
		this.pois = pois;

		contador = 0;
		this.height = heightScreen;
		this.width = widthScreen;
		this.rutas = rutas;
	}

	/*
	 * Método que nos permite mostrar las filas que vamos a ver en el listado
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A NoElementoException from any call in the binding below skips the rest of that row and
		// goes to the dialog handler.
		try {
			ViewHolder holder;
			// A recycled view is reused only when its tag is a ViewHolder; any other view is
			// replaced by a fresh inflation.
			if(convertView != null && convertView.getTag() instanceof ViewHolder){
				holder = (ViewHolder) convertView.getTag();
			}
			else {
				LayoutInflater inflater = context.getLayoutInflater();
				convertView = inflater.inflate(R.layout.listitem_poi, null);

				holder = new ViewHolder();

				holder.imgNavigation = (ImageView) convertView.findViewById(R.id.LblNavigation);
				holder.PoiNombre = (TextView) convertView.findViewById(R.id.nombrePoiLista);
				holder.PoiInfo = (TextView) convertView.findViewById(R.id.infoPoiLista);
				holder.PoiDistancia = (TextView) convertView.findViewById(R.id.Lbldistancia);
				holder.PoiNota = (TextView) convertView.findViewById(R.id.puntuacionPoi);
				holder.DatosPoi = (LinearLayout) convertView.findViewById(R.id.barrapunt);
				holder.BrujulaPoi = (RelativeLayout) convertView.findViewById(R.id.Framebrujula);
				holder.PoiImagen = (ImageView) convertView.findViewById(R.id.imagenLista);
				holder.LPoiImagen = (RelativeLayout) convertView.findViewById(R.id.LimagenLista);
				holder.Rplay = (RelativeLayout) convertView.findViewById(R.id.Rplay);

				// Each inflated row gets its own compass view, and the holder keeps it so recycled
				// rows can rotate it again.
				holder.ab = new ActualizarBrujula(context,R.drawable.brujula_flecha);
				fr = (FrameLayout) convertView.findViewById(R.id.frameBrujula);
				// Empties the frame first so it holds exactly this row's compass and nothing the
				// layout put there.
				fr.removeAllViews();
				fr.addView(holder.ab);
				fr.forceLayout();
				
				// This first direction is set when the row is inflated; every row, new or
				// recycled, gets its direction and compass listener at the check below.
				if(pois.get(position).isLugar()){
					holder.ab.setDirection((float)  pois.get(position).getPoi().getAngulo());
				}
			
				convertView.setTag(holder);
			}
				// Runs for every row, new or recycled, so the arrow and the compass tap follow the
				// current item.
				if(holder.ab!=null && pois.get(position).isLugar()){
					holder.ab.setDirection((float)  pois.get(position).getPoi().getAngulo());
					((View) holder.ab.getParent()).setOnClickListener(new View.OnClickListener() {

			            public void onClick(View v) {

			            	// The Parking coordinates are stored times 1e6 and are divided back
			            	// here, e.g. 39570000 gives 39.57.
			            	float lat = (float) (pois.get(position).getPoi().getLatitud()/1e6);
			    			float lng = (float) (pois.get(position).getPoi().getLongitud()/1e6);

			    			// Builds the "lat,lng" query the navigation URI expects, e.g.
			    			// "39.57,2.65".
			    			String location = lat + "," + lng;

			    			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
			    					Uri.parse("google.navigation:q=" + location));

			    			context.startActivity(i);

			            }

			        });
				}

				// A place uses its Parking name and a route uses its Ruta name; the branch is
				// chosen by isLugar().
				String nombre = null;
				if(pois.get(position).isLugar()){
					nombre = pois.get(position).getPoi().getNombre();
				}
				else{
					nombre = pois.get(position).getRuta().getNombre();
					Funciones.log("","nombre ruta: "+nombre);
				}

				String nombreutf8 = null;
				try {
					// The decoded name is shown when decoding succeeds; on
					// UnsupportedEncodingException nombreutf8 stays null and the raw name is shown
					// instead.
					nombreutf8 = Funciones.unescape(nombre);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if(nombreutf8!=null){
					holder.PoiNombre.setText(nombreutf8);
				}
				else{
					holder.PoiNombre.setText(nombre);
				}

				if(pois.get(position).isLugar()){
					// This may return null, and then the row gets the default image and the
					// category, rating and layout-switch block is skipped.
					Parking posParking = RestClient.getPois().get(pois.get(position).getPoi().getID());



					dimen = context.getResources().getDisplayMetrics().density;

					holder.PoiImagen.setScaleType(ImageView.ScaleType.CENTER_CROP);

					if (posParking != null && !posParking.getListaImagenes().isEmpty() ) {
						// Only the first image of the place is shown, at 83 by 83, with
						// imagen_defecto as the placeholder.
						ImageDownload.setImageViewDrawable(holder.PoiImagen,posParking.getListaImagenes().get(0),83,83,R.drawable.imagen_defecto);
					}
					else{
						holder.PoiImagen.setImageDrawable(context.getResources().getDrawable(R.drawable.imagen_defecto));
					}

					if (posParking != null) {
						int categoriaID = posParking.getCategoriaID();

						holder.PoiInfo.setText(RestClient.getCategorias().get(categoriaID).getNombre());

						int contadorComentarios = posParking.getComentariosFS().size();

						Double rate = posParking.GetRating();
						
						// The Double is unboxed for this test, so a rating of 0 shows " -- " and
						// any other value is padded with spaces, e.g. 4.5 shows " 4.5 ".
						if (rate == 0)
							holder.PoiNota.setText(" -- ");
						else{
							String puntuacion = " " + rate + " ";
							holder.PoiNota.setText(puntuacion);
						}
						// An item with GetLocalizado() equal to 0 shows its description and the
						// Rplay area instead of the rating bar and compass; any other value shows
						// the rating and compass and hides Rplay.
						if(pois.get(position).getPoi().GetLocalizado()==0){
							holder.DatosPoi.setVisibility(View.GONE);
							holder.BrujulaPoi.setVisibility(View.GONE);
							holder.PoiInfo.setText(posParking.getDescripcion());
							holder.Rplay.setVisibility(View.VISIBLE);
							holder.ab.setVisibility(View.GONE);
						}
						else{
							holder.DatosPoi.setVisibility(View.VISIBLE);
							holder.BrujulaPoi.setVisibility(View.VISIBLE);
							holder.Rplay.setVisibility(View.GONE);
							holder.ab.setVisibility(View.VISIBLE);						
						}
					}
					// The distance is divided by 1000 and shown with fewer decimals as it grows,
					// e.g. 3456 gives 3.456, which rounds to 3.46; 45678 gives 45.678, which
					// rounds to 45.7.
					if(pois.get(position).getPoi().getDistancia() != null){
						Double d =  pois.get(position).getPoi().getDistancia()/1000;

						Integer parteEntera = d.intValue();

						if (parteEntera < 10) {

							d = Math.rint(100 * d) / 100;

						} else if (parteEntera < 100) {

							d = Math.rint(10 * d) / 10;

						} else {

							d = Math.rint(d) / 1;

						}
						// At 100 and above the integer part is printed rather than the rounded d,
						// so 123.7 shows "123".
						if (parteEntera < 10) {

							holder.PoiDistancia.setText(d.toString());

						} else if (parteEntera < 100) {

							holder.PoiDistancia.setText(d.toString());

						} else {

							holder.PoiDistancia.setText(parteEntera.toString());

						}

					}
					
				}
				else{
					// A route row hides the rating bar, compass frame, compass and Rplay, and
					// shows the name of its route's parent category as the info line.
					holder.DatosPoi.setVisibility(View.GONE);
					holder.BrujulaPoi.setVisibility(View.GONE);
					holder.PoiInfo.setText(RestClient.getCategorias().get(pois.get(position).getRuta().GetParentCatID()).getNombre());
					holder.Rplay.setVisibility(View.GONE);
					holder.ab.setVisibility(View.GONE);
					if(pois.get(position).getRuta() != null){
						ImageDownload.setImageViewDrawable(holder.PoiImagen,pois.get(position).getRuta().getImagen(),83,83,R.drawable.imagen_defecto);
					} else{
						holder.PoiImagen.setImageDrawable(context.getResources().getDrawable(R.drawable.imagen_defecto));
					}
				}

				contador++;
		}catch (NoElementoException e) {
			if(!((BaseActivity)context).getDialog().isShowing()){
				((BaseActivity) context).getDialog().show();

			}
		}
		// After an exception this is whatever view was reached, which may be only partly bound.
		return convertView;
	}
}
