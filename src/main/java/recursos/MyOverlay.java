/*
 * Map overlay (Google Maps v1 API) whose items all stand for one POI, found by ID in
 * RestClient.getPois(). draw stores the MapView and can centre on the POI once; onTap fills the
 * info panel with name and address and wires two buttons. The "more info" button opens
 * VistaDetalle with "poid" and "clase" 5 and sets RestClient.BackDetalle; the "how to get there"
 * button starts a navigation intent. The full constructor with centrado does the same panel setup
 * straight away. CentrarMapa needs mapa, which only draw assigns.
 */
package recursos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mallorca.VistaDetalle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

	public TextView nombre;
	TextView direccion;
	MapView mapa;
	private Context context;
	/**
	 * POI id; it is looked up again on each draw and tap rather than cached.
	 */
	int ID;
	LinearLayout linear;
	TextView masinfo, comoLlegar;
	boolean centrar;

	/**
	 * This constructor leaves the views and context null, so onTap returns false at once.
	 */
	public MyOverlay(Drawable defaultMarker) {
		// boundCenterBottom anchors each marker's bottom centre on its point.
		super(boundCenterBottom(defaultMarker));
	}

	public MyOverlay(Drawable defaultMarker, Context context, TextView mas,
			TextView comoLlegar, LinearLayout linear, TextView nombre,
			TextView direccion, Integer x, boolean centrado)
			throws NoElementoException {
		super(boundCenterBottom(defaultMarker));

		this.context = context;
		this.direccion = direccion;
		this.nombre = nombre;
		masinfo = mas;
		this.comoLlegar = comoLlegar;
		this.linear = linear;
		this.ID = x;
		this.centrar = centrado;

		if (centrado) {
			this.linear.setVisibility(View.VISIBLE);

			// A missing POI throws NoElementoException out of the constructor.
			final Parking pos = RestClient.getPois().get(ID);

			masinfo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, VistaDetalle.class);
					intent.putExtra("poid", ID);
					intent.putExtra("clase", 5);
					RestClient.BackDetalle = 5;
					context.startActivity(intent);

				}
			});

			comoLlegar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The coordinates are in microdegrees, as GeoPoint uses, so dividing by 1E6
					// gives degrees, e.g. 39570000 becomes 39.57.
					float latitude = (float) (pos.getLatitud() / 1E6);
					float longitude = (float) (pos.getLongitud() / 1E6);
					String geo = String.valueOf(latitude) + "," + String.valueOf(longitude);
					Intent i = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + geo));
					context.startActivity(i);
				}
			});

			this.nombre.setText(pos.getNombre());
			// The address is shown only when it is non-null, not the literal "null" and not empty;
			// otherwise the view keeps its earlier text.
			if (pos.getDireccion() != null && !pos.getDireccion().equals("null") && pos.getDireccion().length() > 0)
				this.direccion.setText(pos.getDireccion());
		}

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// mapa is set here, and CentrarMapa depends on it, so centring works only after a draw
		// pass.
		this.mapa = mapView;
		try {
			// Markers are drawn only in the non-shadow pass, so no shadow appears.
			if (!shadow)
				super.draw(canvas, mapView, shadow);

			Parking pos = RestClient.getPois().get(ID);
			if (pos != null) {
				// GeoPoint takes integer microdegrees, so intValue truncates any fraction.
				GeoPoint point = new GeoPoint(pos.getLatitud()
						.intValue(), pos.getLongitud()
						.intValue());
				// With centrar set, the map animates to the point on the first draw pass only.
				if (centrar) {
					CentrarMapa(point);
					// Clearing the flag stops later redraws from pulling the map back to the POI.
					centrar = false;
				}
			}
		} catch (NoElementoException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {
		return mapOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		try {
			if (linear == null)
				return false;
			OverlayItem item = mapOverlays.get(index);

			// The tapped index does not choose the POI; every item shows the one given by ID.
			final Parking pos = RestClient.getPois().get(ID);

			this.linear.setVisibility(View.VISIBLE);

			masinfo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, VistaDetalle.class);
					intent.putExtra("poid", ID);
					intent.putExtra("clase", 5);
					RestClient.BackDetalle = 5;
					context.startActivity(intent);

				}
			});

			comoLlegar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					float latitude = (float) (pos.getLatitud() / 1E6);
					float longitude = (float) (pos.getLongitud() / 1E6);
					String geo = String.valueOf(latitude) + ","
							+ String.valueOf(longitude);
					Intent i = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + geo));
					context.startActivity(i);
				}
			});

			this.nombre.setText(pos.getNombre());
			if (pos.getDireccion() != null
					&& !pos.getDireccion().equals("null")
					&& pos.getDireccion().length() > 0)
				this.direccion.setText(pos.getDireccion());

			GeoPoint point = new GeoPoint(pos.getLatitud()
					.intValue(), pos.getLongitud()
					.intValue());
			CentrarMapa(point);
			// postInvalidate asks for a redraw so the centred map and panel are shown.
			mapa.postInvalidate();
		} catch (NoElementoException e) {
			e.printStackTrace();
		}

		// The tap counts as handled even when the POI lookup failed.
		return true;
	}

	public void addOverlay(OverlayItem overlay) {
		mapOverlays.add(overlay);
		// populate must run after each add so ItemizedOverlay rebuilds its items through size and
		// createItem.
		populate();
	}

	public void CentrarMapa(GeoPoint p) {
		MapController controlMapa = this.mapa.getController();
		controlMapa.animateTo(p);
	}

}
