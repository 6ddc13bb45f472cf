package recursos;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import app.mallorca.VistaListaRutas;

/**
 * The device's location for the screens: made on resume, paused on pause. It keeps each place's
 * distance and bearing from the location.
 */
public class GPS implements LocationListener {

	private Activity activity;
	private LocationManager locationManager;
	private Location location;

	public GPS(Activity activity) {
		this.activity = activity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		for (String proveedor : locationManager.getProviders(true)) {
			Location l = locationManager.getLastKnownLocation(proveedor);
			if (l != null && (location == null || l.getTime() > location.getTime()))
				location = l;
			locationManager.requestLocationUpdates(proveedor, 1000, 1, this);
		}
		if (location != null)
			ActualizarParking();
	}

	public void GPSpause() {
		locationManager.removeUpdates(this);
	}

	public boolean isLocation() {
		return location != null;
	}

	public Location getLocation() {
		return location;
	}

	public Double getLatitude() {
		return location == null ? null : location.getLatitude();
	}

	public Double getLongitude() {
		return location == null ? null : location.getLongitude();
	}

	//distancia (metros) y angulo de cada poi desde la posicion
	public void ActualizarParking() {
		if (location == null)
			return;
		// la posicion que llevan las llamadas al servicio (formarCadenaWS)
		RestClient.latActual = location.getLatitude();
		RestClient.lngActual = location.getLongitude();
		Funciones f = new Funciones();
		for (Parking p : RestClient.getPois()) {
			p.setDistancia(Funciones.getDistance(location.getLatitude(), location.getLongitude(), p.getLatitud() / 1E6, p.getLongitud() / 1E6));
			p.setAngulo((float) f.getAngulo(location.getLatitude(), location.getLongitude(), p.getLatitud() / 1E6, p.getLongitud() / 1E6));
		}
	}

	/**
	 * While a route is open (RestClient.rutaID) on this screen, coming within the radius of a stop
	 * still to discover offers its discovery once: the screen is painted again from the new
	 * location and the stop's row is tapped, as the user would.
	 */
	public void IsNodoVisitado() throws NoElementoException {
		if (RestClient.rutaID == null || location == null || RestClient.alertDialogRutaAbierto
				|| !(activity instanceof VistaListaRutas) || activity.isFinishing())
			return;
		Ruta ruta = RestClient.getRutas().get(RestClient.rutaID);
		if (ruta.IsVisible())
			return;
		for (Parking p : ruta.ListNodosDescubribles()) {
			Nodo n = ruta.GetNodoByID(p.getID());
			if (!n.getPeticion() && Funciones.getDistance(location.getLatitude(), location.getLongitude(),
					p.getLatitud() / 1E6, p.getLongitud() / 1E6) < n.GetRadio()) {
				n.setPeticion(true);
				((VistaListaRutas) activity).PintarCategorias();
				View fila = activity.getWindow().getDecorView().findViewWithTag(n);
				if (fila != null)
					fila.performClick();
				return;
			}
		}
	}

	public void onLocationChanged(Location l) {
		location = l;
		ActualizarParking();
		try {
			IsNodoVisitado();
		} catch (NoElementoException e) {
			Funciones.log("", "ruta " + RestClient.rutaID + " no cargada");
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
