/*
 * Shows the points of interest on a Google map and turns marker taps into a detail screen. onStart
 * checks that Play services are available, takes the GoogleMap from the SupportMapFragment with id
 * mapa, moves the camera to a fixed start point, and loads markers through
 * Funciones.iniciarmarker: one POI when the intent carries a non-zero poid, otherwise all of them.
 * The marker-click and camera-change listeners share seleccionado and mostrarInfoWindow. A first
 * click animates the camera and raises the flag, and the camera change that follows opens
 * MarkerDetalle placed above the marker. Inside VistaDetalle the map is frozen and taps keep the
 * map's default behaviour.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.mallorca.Main;
import app.mallorca.MarkerDetalle;
import app.mallorca.R;
import app.mallorca.VistaDetalle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import recursos.Funciones;
import recursos.NoElementoException;
import recursos.RestClient;

public class FragmentMapa extends Fragment {
	private GoogleMap mMap;
	/**
	 * Markers that every map click hides; recreated empty on each successful onStart.
	 */
	public ArrayList<Marker> listabusqueda;
	/**
	 * Maps each marker to the bitmap Funciones.iniciarmarker drew for it; the bitmap height is
	 * used to place MarkerDetalle above the marker.
	 */
	public HashMap<Marker, Bitmap> listamarker;
	/**
	 * Recreated empty on each onStart once Play services are available, so anything stored through
	 * the setter before that is replaced.
	 */
	private HashMap<Integer, Polyline> listapolylineas;
	
	public HashMap<Integer, Polyline> getListapolylineas() {
		return listapolylineas;
	}

	public void setListapolylineas(HashMap<Integer, Polyline> listapolylineas) {
		this.listapolylineas = listapolylineas;
	}

	/**
	 * Created only when still null, so options passed to the setter before onStart survive it and
	 * later restarts.
	 */
	private HashMap<Integer, PolylineOptions> lpoliloptions;

	
	/**
	 * Set by the first click on a marker and cleared once the detail has been opened or the map is
	 * clicked.
	 */
	private boolean mostrarInfoWindow;
	
	/**
	 * Marker picked by the last click; a camera change while mostrarInfoWindow is false resets it
	 * to null.
	 */
	private Marker seleccionado;
	
	private View window;

	@Override
	public void onStart() {
		super.onStart();
		
		if (lpoliloptions == null) {
			lpoliloptions = new HashMap<Integer, PolylineOptions>();
		}
		// When services are missing only the dialog is shown: mMap stays null and no listener or
		// marker is set up.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getResources().getString(R.string.error_getting_maps));
			builder.setCancelable(true);
			builder.setPositiveButton("OK", null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			mMap = getMap();
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			 listabusqueda = new ArrayList<Marker>();
			
			 listapolylineas = new HashMap<Integer, Polyline>();
			// Inside VistaDetalle the map cannot be moved or zoomed by the user.
			if (getActivity() instanceof VistaDetalle) {
				mMap.getUiSettings().setCompassEnabled(false);
				mMap.getUiSettings().setScrollGesturesEnabled(false);
				mMap.getUiSettings().setTiltGesturesEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setZoomGesturesEnabled(false);
			}
			// The info window is drawn as a still image, so a tap on it (its one line is como_llegar)
			// comes here and starts the navigation.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					float lat =(float) marker.getPosition().latitude;
					float lng = (float)marker.getPosition().longitude;
					String location = lat + "," + lng;

					Intent i = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + location));
					startActivity(i);
				}
			});
		 
			// Returning the whole custommarker layout from getInfoWindow replaces the default
			// frame, so getInfoContents is not consulted.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(final Marker marker) {
					View myContentView = getActivity().getLayoutInflater()
							.inflate(R.layout.custommarker, null);

					return myContentView;
				}

				@Override
				public View getInfoContents(Marker arg0) {
					return null;
				}
			});

			mMap.setMyLocationEnabled(true);

			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				
					@Override
					public void onCameraChange(CameraPosition posicion) {
						// This camera change is the one started by animateCamera in the marker
						// click, so the detail opens once the camera moves to the marker.
						if (mostrarInfoWindow) {
							try{
							Projection projection = mMap.getProjection();
							Point markerScreenPosition = projection
									.toScreenLocation(seleccionado.getPosition());
							seleccionado.setVisible(true);
							WindowManager wm = (WindowManager) getActivity()
									.getSystemService(Context.WINDOW_SERVICE);
							Intent i = new Intent(getActivity(),
									MarkerDetalle.class);
							// The snippet must hold the POI id as an integer, or parseInt throws;
							// top is y minus bitmap height minus 100dp, e.g. y 800, height 60,
							// density 2 gives 800 − 60 − 200 = 540.
							i.putExtra("poid", Integer.parseInt(seleccionado.getSnippet()));
							i.putExtra("left", markerScreenPosition.x);
							i.putExtra("top", (markerScreenPosition.y
									- listamarker.get(seleccionado).getHeight() - ((int) TypedValue
									.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
											100, getResources()
													.getDisplayMetrics()))));
							startActivity(i);
							mostrarInfoWindow = false;
							}catch(NullPointerException e){
								e.printStackTrace();
							}
						}else{
							// Any camera move without a pending click drops the selection.
							seleccionado =null;
						}
					

					}
				});

			// Preferences file named after the package; zoom_home falls back to 10 when it was
			// never saved.
			SharedPreferences pref = getActivity().getSharedPreferences(
					getActivity().getPackageName(), Context.MODE_PRIVATE);
			
			int zoom = pref.getInt("zoom_home", 10);
			LatLng target = new LatLng(39.616268, 2.655516);
			CameraPosition pos = new CameraPosition.Builder().target(target)
					.zoom(zoom).build();

			CameraUpdate camUpdate = CameraUpdateFactory
					.newCameraPosition(pos);
			mMap.moveCamera(camUpdate);

			
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			// An extra of 0 is read as absent, so a POI with id 0 cannot be chosen this way.
			if (getActivity().getIntent()!=null&&getActivity().getIntent().getIntExtra("poid",0) != 0) {
				
				try {
					// If the POI is not in RestClient.getPois(), the dialog's button restarts Main
					// and finishes this activity.
					mMap.moveCamera(CameraUpdateFactory.newLatLng(
			                RestClient.getPois().get(getActivity().getIntent().getIntExtra("poid", 0)).getLatLong()));
				} catch (NoElementoException e) {
					AlertDialog.Builder al= new AlertDialog.Builder(getActivity());
					al.setTitle("Datos no actualizados");
					al.setMessage("Los datos no estan actualizados");
					al.setPositiveButton(getString(R.string.aceptar), new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i= new Intent(getActivity(),
									Main.class);
							getActivity().startActivity(i);
							getActivity().finish();
						}
					});
					
					al.create().show();
				}
				
				try {
					// The same lookup is done again; on failure a second identical dialog can be
					// shown.
					listamarker = Funciones.iniciarmarker(getActivity(), mMap,
							RestClient.getPois().get(
									getActivity().getIntent().getIntExtra(
											"poid", 0)));
				} catch (NoElementoException e) {
					AlertDialog.Builder al= new AlertDialog.Builder(getActivity());
					al.setTitle("Datos no actualizados");
					al.setMessage("Los datos no estan actualizados");
					al.setPositiveButton(getString(R.string.aceptar), new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i= new Intent(getActivity(),
									Main.class);
							getActivity().startActivity(i);
							getActivity().finish();
						}
					});
					
					al.create().show();
				}
			}else{
				try {
					// Loads markers for every POI.
					listamarker = Funciones.iniciarmarker(getActivity(), mMap);
				} catch (NoElementoException e) {
					AlertDialog.Builder al= new AlertDialog.Builder(getActivity());
					al.setTitle("Datos no actualizados");
					al.setMessage("Los datos no estan actualizados");
					al.setPositiveButton(getString(R.string.aceptar), new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i= new Intent(getActivity(),
									Main.class);
							getActivity().startActivity(i);
							getActivity().finish();
						}
					});
					
					al.create().show();
				}
			}
			// Clicks and long clicks on empty map clear the selection; a click also hides the search
			// markers.
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng arg0) {
					Funciones.log("", listabusqueda.toString());
					for (Marker aux : listabusqueda) {
						Funciones.log("",aux.getTitle());
						aux.hideInfoWindow();
						aux.setVisible(false);
					}
					seleccionado =null;
					mostrarInfoWindow=false;
				}
			});
			mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				
				@Override
				public void onMapLongClick(LatLng point) {
					seleccionado =null;
					mostrarInfoWindow=false;
					
				}
			});
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Returning false lets the map apply its default click handling in
					// VistaDetalle.
					if (getActivity() instanceof VistaDetalle) {
						return false;
					}
					// A second click on the selected marker opens its detail; the first one only centres it
					if (seleccionado!=null&&seleccionado.equals(marker)) {
						Projection projection = mMap.getProjection();
						Point markerScreenPosition = projection
								.toScreenLocation(marker.getPosition());
						marker.setVisible(true);
						WindowManager wm = (WindowManager) getActivity()
								.getSystemService(Context.WINDOW_SERVICE);
						Intent i = new Intent(getActivity(),
								MarkerDetalle.class);
						i.putExtra("poid", Integer.parseInt(marker.getSnippet()));
						i.putExtra("left", markerScreenPosition.x);
						i.putExtra("top", (markerScreenPosition.y
								- listamarker.get(marker).getHeight() - ((int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										100, getResources()
												.getDisplayMetrics()))));
						Funciones.log("", "x : " + markerScreenPosition.x+"  y : " + markerScreenPosition.y);
						startActivity(i);
						mostrarInfoWindow = false;
					}else{
						mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
						seleccionado = marker;
						mostrarInfoWindow = true;
					}
					// Returning true stops the map from centring on the marker and opening its
					// info window itself.
					return true;
				}
			});
		}
	}

	/**
	 * Only inflates the layout; the map is configured in onStart, once the nested map fragment can
	 * be found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Funciones.log("", "entrafragmetn");
		View v = inflater.inflate(R.layout.map_layout, container, false);
		return v;
	}

	public HashMap<Integer, PolylineOptions> getLpoliloptions() {
		return lpoliloptions;
	}

	public void setLpoliloptions(HashMap<Integer, PolylineOptions> lpoliloptions) {
		this.lpoliloptions = lpoliloptions;
	}

	/**
	 * Looks up the map fragment in this fragment's FragmentManager; the cast fails if R.id.mapa
	 * holds another fragment type.
	 */
	public GoogleMap getMap() {
		return ((SupportMapFragment)getFragmentManager().findFragmentById(R.id.mapa)).getMap();
	}

	
	public View showInfoWindow(Marker marker) {
		return window;
	}
}
