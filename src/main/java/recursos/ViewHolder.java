package recursos;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds a poi row's views. The fields are package-private, so only classes in recursos can fill
 * them.
 */
public class ViewHolder{
	//Textview con la descripción de la distancia al poi.
		TextView PoiDistancia;
	//Textview con La nota del poi.	
		TextView PoiNota;
	//Textview con el nombre del poi.	
		TextView PoiNombre;
	//Textview con la info del poi.	
		TextView PoiInfo;
	//RelativeLayout con el botón para saltar a la vuelta.
		RelativeLayout Rplay;
	//RelativeLayout con la brujula.	
		RelativeLayout BrujulaPoi;
	//ImageView con la imagen de navegacion
		ImageView imgNavigation;
	//FrameLayout con el mapa.
		FrameLayout fr;
	//ActualizarBrujula de nuestro elemento.
		ActualizarBrujula ab;
	//LinearLayout con los datos del poi:Imagen,nombre,descripcion,brujula.
		LinearLayout DatosPoi;
	@SuppressWarnings("unused")
	TextView PoiPrecio;
	//RelativeLayaout con la imagen del poi.
		RelativeLayout LPoiImagen;
	//ImageView del Poi.
		ImageView PoiImagen;
}
