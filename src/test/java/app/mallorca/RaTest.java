package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import EvtaNex.DibujaRadar;
import recursos.Categoria;
import recursos.Lista;
import recursos.RestClient;

@RunWith(RobolectricTestRunner.class)
public class RaTest {

	private SensorManager sm;
	private Sensor acc, mag;

	/** Opens the AR view from Main's menu with the given AR radius; the location comes while it waits for one. */
	private VistaRA open(Activity main, double lat, double lng, int radio) {
		RestClient.radioRA = radio;
		sm = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		main.findViewById(R.id.Lraumentada_menu).performClick();
		VistaRA ra = (VistaRA) Host.next(main, 2000);
		Host.run(1000);
		Host.locate(lat, lng);
		Host.run(2000);
		return ra;
	}

	/** The device upright, its camera facing the given heading (degrees from north). */
	private void face(double heading) {
		double h = Math.toRadians(heading);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0, 9.8f, 0}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
				.setValues(new float[] {(float) (-30 * Math.sin(h)), -20, (float) (-30 * Math.cos(h))}).build());
		Host.run(100);
	}

	/** What the view draws: its texts, and for each dot the side of the last image's centre it lies on. */
	private static List<String> drawn(View v) {
		final List<String> l = new ArrayList<String>();
		final float[] centro = {0};
		v.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				l.add(text);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				centro[0] = left + bitmap.getWidth() / 2f;
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				l.add(cx > centro[0] ? "o east" : "o west");
			}
		});
		return l;
	}

	private static DibujaRadar radar(View v) {
		if (v instanceof DibujaRadar)
			return (DibujaRadar) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (radar(((ViewGroup) v).getChildAt(i)) != null)
				return radar(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void showsThePlacesInRangeWhereTheyLie() {
		// From here the cathedral (1) is 69 m to the north-east, the Almudaina (3) 90 m to the north-west, the rest beyond 150 m
		VistaRA ra = open(Host.boot(20000), 39.5672, 2.6476, 150);
		assertEquals(2, ra.arLayout.getChildCount());
		face(60);
		assertEquals(List.of("Palma Cathedral", "0.07 km"), drawn(ra.arLayout));
		// the radar, north up: the nearer cathedral east of its centre, the Almudaina west
		assertEquals(List.of("o east", "o west"), drawn(radar(ra.getWindow().getDecorView())));
		face(320);
		assertEquals(List.of("Almudaina Palace", "0.09 km"), drawn(ra.arLayout));
	}

	@Test
	public void farAwayTellsNoPlacesThenMain() {
		VistaRA ra = open(Host.boot(20000), 40.4168, -3.7038, 1000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ra.getString(R.string.no_pois_radio), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.next(ra, 500) instanceof Main);
	}

	@Test
	public void placesOfCategoriesTheAppLacksTellTheDataIsOld() {
		Activity main = Host.boot(20000);
		// the places came, their categories did not: the app's list of them is out of date
		RestClient.setCategorias(new Lista<Categoria>());
		VistaRA ra = open(main, 39.5672, 2.6476, 150);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(ra.getString(R.string.losdatosnoactualizados), shadowOf(d).getMessage().toString());
	}
}
