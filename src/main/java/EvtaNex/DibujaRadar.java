/*
 * Draws a radar view: a fixed light sector, then the radar bitmap and one white dot per parking,
 * both rotated by the azimuth. Each dot is placed by its bearing and by a scaled distance from the
 * current position. Dots appear only after setLocation has supplied a position. setAzimuth does
 * not redraw by itself. setResourcesList copies points on a worker thread and then posts to
 * mHandler, which calls invalidate on the handler's thread.
 */
package EvtaNex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.mallorca.R;

import java.util.ArrayList;
import java.util.Collections;

import recursos.Funciones;
import recursos.Lista;
import recursos.Parking;

public class DibujaRadar extends View {
    /**
     * Margin that places the radar centre at mRADIUS + BORDER on both axes.
     */
    private static final float BORDER = 10.0F;
    private static final float resourceRadius = 2.0F;
    public Double latActual, lngActual;
    public Lista<Parking> parkings = new Lista<Parking>();
    private Bitmap compass_appearance = null;
    private ArrayList<Point> resources = null;
    private Handler mHandler;
    private float azimuth;
    private Context mContext;
    /**
     * These defaults are replaced in the constructor. Being static, the values from the last view
     * constructed apply to every instance.
     */
    private static float mRADIUS = 55;
    private static float mRADIUSANGLE = 50F;
    private static float maxRadiusResource = 40F;

    public DibujaRadar(Context context) {
        super(context);
        parkings = Funciones.getParkingsRadioRA();

        // invalidate may only be called on the UI thread, so the worker thread in setResourcesList
        // asks this handler to call it.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                invalidate();
            }
        };

        mContext = context;

        compass_appearance = BitmapFactory.decodeResource(getResources(),
                R.drawable.ra_radar);
        // For example, a 120 px wide bitmap gives a radius of 60.
        mRADIUS = compass_appearance.getWidth() / 2.0F;

        // At density 2, 5 dip becomes 10.5 px, so mRADIUSANGLE is 49.5. With 2 dip as 4.5 px, the
        // outermost dot distance is 45.
        mRADIUSANGLE = mRADIUS - transformDipInPix(mContext, 5);
        maxRadiusResource = mRADIUSANGLE - transformDipInPix(mContext, 2);

        azimuth = 0.0f;

    }

    public void setLocation(Double iLatActual, Double iLngActual) {
        latActual = iLatActual;
        lngActual = iLngActual;
    }

    public void setResourcesList(final ArrayList<Point> nodes) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                int max = nodes.size();
                ArrayList<Point> points = new ArrayList<Point>();

                for (int i = 0; i < max; i++) {
                    Point p = new Point();
                    p.set(nodes.get(i).x, nodes.get(i).y);
                    points.add(p);
                }

                resources = points;

                mHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * Only stores the value. The caller must invalidate for the rotation to show.
     */
    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        float halfWidth = w / 2f;
        float halfHeight = h / 2f - 12.5f;

        float compass_center_x = mRADIUS + BORDER;
        float compass_center_y = compass_center_x;

        Paint paintRange = new Paint();
        paintRange.setStyle(Paint.Style.FILL);
        paintRange.setARGB(250, 245, 255, 245);
        // The sector is drawn before the canvas is rotated, so it stays fixed while the radar
        // turns under it.
        RectF oval = new RectF(compass_center_x - mRADIUSANGLE, compass_center_y - mRADIUSANGLE, mRADIUSANGLE + compass_center_x, mRADIUSANGLE + compass_center_y);
        // Draw the viewing sector of the radar
        canvas.drawArc(oval, -120, 45, true, paintRange);

        // This rotation also applies to the dots drawn afterwards, so they turn together with the
        // bitmap.
        canvas.rotate(-azimuth, compass_center_x, compass_center_y);
        canvas.drawBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.ra_radar),
                compass_center_x - mRADIUS, compass_center_y - mRADIUS, null);

        if (latActual != null && lngActual != null && parkings.size() > 0) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setARGB(255, 255, 255, 255);

            Funciones funciones = new Funciones();

            parkings = funciones.setDistanceList(parkings, latActual, lngActual);
            Collections.sort(parkings.getArrayList());
            // After sorting by Parking's natural order, the last element's distance is enlarged by
            // 10% as the scaling reference. For example, 2000 becomes 2200.
            Double maxDistance = parkings.getLastElement().getDistancia();
            maxDistance = maxDistance + maxDistance * 0.1;

            for (Parking parking : parkings) {
                float angulo = (float) funciones.getAngulo(latActual, lngActual, parking.getLatitud() / 1E6, parking.getLongitud() / 1E6);
                Double distance = Funciones.getDistance(latActual, lngActual, parking.getLatitud() / 1E6, parking.getLongitud() / 1E6);
                // Subtracting 90 makes bearing 0 point up on the canvas, whose y axis grows
                // downward. For example, 30 becomes -60 and is wrapped to 300.
                Double az = (double) (angulo - 90.0F);

                if (az < 0.0D) {
                    az = az + 360D;
                }

                // Scale the distance so the farthest parking stays inside the radar
                distance = distance * DibujaRadar.maxRadiusResource / maxDistance;

                // For example, a distance of 1100 with a reference of 2200 and an outermost dot
                // distance of 45 is drawn 22.5 px from the centre.
                float y = (float) ((float) Math.sin(Math.toRadians(az)) * distance);
                float x = (float) ((float) Math.cos(Math.toRadians(az)) * distance);

                canvas.drawCircle(compass_center_x + x, compass_center_y + y, resourceRadius, paint);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Converts dip to pixels as dip × density + 0.5. For example, at density 1.5, 5 dip gives 8.0.
     */
    public static float transformDipInPix(Context mContext, float dip) {
        final float density = mContext.getResources().getDisplayMetrics().density;
        return dip * density + 0.5f;
    }

}
