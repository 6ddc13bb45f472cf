package EvtaNex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import recursos.Funciones;
import recursos.NoElementoException;
import recursos.RestClient;

/**
 * Capa de la realidad aumentada: coloca cada punto segun su rumbo e inclinacion respecto a donde
 * mira la camara (acelerometro y brujula), oculta los que quedan fuera del angulo de vision y
 * mueve el radar.
 */
public class ARLayout extends ViewGroup implements SensorEventListener {

	public int screenWidth, screenHeight;
	public boolean debug = false;

	// Hacia donde mira la camara: rumbo (0..360, 0 = norte) e inclinacion (positiva hacia arriba)
	float azimuth, inclination;
	private float[] gravedad, geomagnetico;
	private SensorManager sensorManager;
	private DibujaRadar radar;
	private ARSphericalView seleccionada;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int lado;
	private Paint texto = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ARLayout(Context context) {
		super(context);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Tamaño de cada chincheta en pantalla
		lado = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		texto.setColor(0xFFFFFFFF);
		texto.setTextAlign(Paint.Align.CENTER);
		texto.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		texto.setShadowLayer(2, 1, 1, 0xFF000000);
	}

	public RelativeLayout DibujarRadar(Context context) {
		radar = new DibujaRadar(context);
		RelativeLayout layout = new RelativeLayout(context);
		layout.addView(radar);
		return layout;
	}

	public void resume() {
		Sensor acelerometro = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometro = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (acelerometro != null)
			sensorManager.registerListener(this, acelerometro, SensorManager.SENSOR_DELAY_GAME);
		if (magnetometro != null)
			sensorManager.registerListener(this, magnetometro, SensorManager.SENSOR_DELAY_GAME);
	}

	public void close() {
		sensorManager.unregisterListener(this);
	}

	// Se puede llamar desde cualquier hilo: las vistas se tocan en el hilo principal
	public void addARView(final ARSphericalView view) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				addView(view);
				colocar();
			}
		});
	}

	public void clearARViews() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				removeAllViews();
			}
		});
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravedad = event.values.clone();
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			geomagnetico = event.values.clone();
		if (gravedad == null || geomagnetico == null)
			return;

		float[] r = new float[9], rCamara = new float[9], orientacion = new float[3];
		if (!SensorManager.getRotationMatrix(r, null, gravedad, geomagnetico))
			return;
		// El movil va en vertical y la camara mira al frente (eje -Z)
		SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, rCamara);
		SensorManager.getOrientation(rCamara, orientacion);
		azimuth = (float) ((Math.toDegrees(orientacion[0]) + 360) % 360);
		inclination = (float) -Math.toDegrees(orientacion[1]);

		colocar();
		if (radar != null) {
			// Los puntos del radar segun la posicion actual
			radar.parkings = Funciones.getParkingsRadioRA();
			radar.setLocation(RestClient.gps.getLatitude(), RestClient.gps.getLongitude());
			radar.setAzimuth(azimuth);
			radar.invalidate();
		}
		invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		colocar();
	}

	/**
	 * Coloca cada punto: x por la diferencia de rumbo (±30° cubren el ancho), y por la de
	 * inclinacion (±20° cubren el alto). Los que quedan fuera del angulo horizontal se ocultan.
	 */
	void colocar() {
		float minimo = DibujaRecurso.MAX_AZIMUTH_VISIBLE;
		seleccionada = null;
		for (int i = 0; i < getChildCount(); i++) {
			ARSphericalView view = (ARSphericalView) getChildAt(i);
			float dAzimuth = view.azimuth - azimuth;
			if (dAzimuth > 180) dAzimuth -= 360;
			if (dAzimuth < -180) dAzimuth += 360;
			if (Math.abs(dAzimuth) > DibujaRecurso.MAX_AZIMUTH_VISIBLE) {
				view.setVisibility(View.INVISIBLE);
				continue;
			}
			view.setVisibility(View.VISIBLE);
			float x = screenWidth / 2f + dAzimuth / DibujaRecurso.MAX_AZIMUTH_VISIBLE * screenWidth / 2f;
			float y = screenHeight / 2f - (view.inclination - inclination) / DibujaRecurso.MAX_ELEVATION_VISIBLE * screenHeight / 2f;
			view.layout((int) x - lado / 2, (int) y - lado / 2, (int) x + lado / 2, (int) y + lado / 2);
			view.antx = x;
			view.anty = y;
			// La mas cercana al centro es la seleccionada
			if (Math.abs(dAzimuth) <= minimo) {
				minimo = Math.abs(dAzimuth);
				seleccionada = view;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++) {
			ARSphericalView view = (ARSphericalView) getChildAt(i);
			if (view.getVisibility() != View.VISIBLE)
				continue;
			try {
				view.draw(canvas, view == seleccionada);
			} catch (NoElementoException e) {
				Funciones.log("ARLayout", "Sin categoria para " + view.id);
			}
			// Nombre y distancia sobre la chincheta
			if (view instanceof ParkingData && ((ParkingData) view).nombre != null) {
				canvas.drawText(((ParkingData) view).nombre, view.antx, view.getTop() - texto.getTextSize() * 1.2f, texto);
				canvas.drawText(Funciones.parseDistancia(view.distance / 1000) + " km", view.antx, view.getTop() - texto.getTextSize() * 0.2f, texto);
			}
		}
		if (debug) {
			Paint paint = new Paint();
			paint.setColor(0xFFFFFFFF);
			paint.setTextSize(18);
			canvas.drawText("azimuth " + (int) azimuth + " inclinacion " + (int) inclination, 10, 30, paint);
		}
	}
}
