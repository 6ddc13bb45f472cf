/*
 * Turns the parkings around the user into AR markers. For each parking whose category filter is
 * active, getVenuList builds a ParkingData with its name, ids and coordinates. It also sets the
 * bearing, distance and inclination as seen from the given location.
 */
package EvtaNex;

import android.location.Location;

import app.mallorca.VistaRA;

import java.util.Vector;

import recursos.Funciones;
import recursos.Lista;
import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;

public class RestClientAR {
	public Lista<Parking> parkings= new Lista<Parking>();
	/**
	 * The list is fetched once here; each getVenuList call reuses it.
	 */
	public RestClientAR(){
		parkings = Funciones.getParkingsRadioRA();
	}
		

	public Vector<ParkingData> getVenuList(Location loc) throws NoElementoException {

		Vector<ParkingData> v = new Vector<ParkingData>();

		for(Parking poiaux : parkings){

			int catID = poiaux.getCategoriaID();	

			if(RestClient.getCategorias().get(catID).FiltroActivo()){

				ParkingData curVen = new ParkingData(VistaRA.ctx,false,false,poiaux);
				Funciones f = new Funciones();
				// Coordinates are stored as degrees times 1E6 and divided back before the bearing
				// and distance calls.
				float angulo = (float)f.getAngulo(loc.getLatitude(), loc.getLongitude(), poiaux.getLatitud()/1E6, poiaux.getLongitud()/1E6);
				curVen.nombre = 	poiaux.getNombre();
				curVen.distance = 	(float)Funciones.getDistance(loc.getLatitude(), loc.getLongitude(), poiaux.getLatitud()/1E6, poiaux.getLongitud()/1E6); // Porque en recursos lo almaceno multiplicado
				curVen.altitud = 	poiaux.getAltitud();
				curVen.latitud = 	poiaux.getLatitud().floatValue();
				curVen.longitud =	poiaux.getLongitud().floatValue();
				curVen.id = 		poiaux.getID(); // id
				curVen.azimuth = 	angulo;
				curVen.antx = 0;
				curVen.anty = 0;
				// Negative bearings move into 0 to 360: -30 becomes 330.
				if (curVen.azimuth < 0) curVen.azimuth = 360+curVen.azimuth;  
			  	// Example: 100 higher at distance 0.5 gives atan(0.2) ≈ 11.3°; at distance 0 the
			  	// double division gives ±90°, or NaN when the heights match.
			  	curVen.inclination = (float)Math.toDegrees(Math.atan((curVen.altitud - loc.getAltitude())/1000/curVen.distance));
			  
				v.add(curVen);
			}
		}


		return v;
	}
}
