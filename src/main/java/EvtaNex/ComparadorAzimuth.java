/*
 * Orders parkings by the bearing from a fixed current position to each one, computed by
 * Funciones.getAngulo, with parking coordinates divided by 1E6 first.
 */
package EvtaNex;

import java.util.Comparator;

import recursos.Funciones;
import recursos.Parking;

public class ComparadorAzimuth implements Comparator<Parking> {

    private Double latActual, lngActual;

    public ComparadorAzimuth(Float Lat, Float Lng) {
        latActual = Lat.doubleValue();
        lngActual = Lng.doubleValue();
    }

    @Override
    public int compare(Parking n1, Parking n2) {
        float azim1, azim2;

        Funciones funciones = new Funciones();

        azim1 = (float) funciones.getAngulo(latActual, lngActual, n1.getLatitud() / 1E6, n1.getLongitud() / 1E6);
        azim2 = (float) funciones.getAngulo(latActual, lngActual, n2.getLatitud() / 1E6, n2.getLongitud() / 1E6);
        
        // The bearings are cast to float first, so two parkings whose bearings differ only beyond
        // float precision compare as equal.
        return azim1 > azim2 ? 1 : (azim1 < azim2 ? -1 : 0);

    }

}
