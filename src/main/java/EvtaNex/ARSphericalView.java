package EvtaNex;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import recursos.NoElementoException;

/**
 * Un punto de la realidad aumentada: su rumbo (azimuth, grados desde el norte) y su inclinacion
 * desde el usuario, que ARLayout usa para colocarlo en pantalla.
 */
public abstract class ARSphericalView extends View {

	public float azimuth, inclination, distance;
	public float altitud, latitud, longitud;
	public int id;
	// Ultima posicion en pantalla
	public float antx, anty;

	public ARSphericalView(Context ctx) {
		super(ctx);
	}

	/**
	 * Lo llama ARLayout con su propio canvas: la vista se dibuja en getLeft(), getTop().
	 */
	public abstract void draw(Canvas c, boolean seleccionado) throws NoElementoException;
}
