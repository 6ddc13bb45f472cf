package app.mallorca;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

import recursos.Lista;
import recursos.RestClient;

/** Plays the host's part around the app: permissions, location, the looper and background tasks, and starting each activity the app starts. */
public class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void grant() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
	}

	/** Puts the device at lat/lng, as the location provider would. */
	public static void locate(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** Lets the looper run for about ms of app time, the background tasks keeping up with it. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			tareas(2);
			try {
				Thread.sleep(10); // the app's own threads
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits (up to s seconds) until the background tasks queued so far have run. */
	private static void tareas(int s) {
		final CountDownLatch hecho = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				hecho.countDown();
			}
		});
		try {
			hecho.await(s, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Runs until `from` starts another activity (within ms), and creates it as Android would; null if none. */
	public static Activity next(Activity from, long ms) {
		for (long t = 0; t < ms; t += 100) {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null) {
				try {
					return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
			run(100);
		}
		return null;
	}

	/** The app's static state as a new process has it (tests share one JVM; a start is a new process). */
	private static final Map<Field, Object> INICIAL = new HashMap<Field, Object>();
	static {
		for (Class<?> c : new Class<?>[] { RestClient.class, VistaListaRutas.class, facebook.Utility.class, facebook.SessionEvents.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					try {
						INICIAL.put(f, f.get(null));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
	}

	/** A new process: the app's static state anew (the preferences stay), the old background tasks ended. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void nuevoProceso() {
		tareas(30);
		try {
			for (Map.Entry<Field, Object> e : INICIAL.entrySet()) {
				Object v = e.getValue();
				if (v instanceof Lista)
					v = new Lista();
				else if (v instanceof Collection || v instanceof Map)
					v = v.getClass().getConstructor(v instanceof Map ? Map.class : Collection.class).newInstance(v);
				e.getKey().set(null, v);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the app as a user would, in a new process: Splash, then each screen it starts, until Main shows (or ms pass). */
	public static Activity boot(long ms) {
		nuevoProceso();
		grant();
		Activity screen = start(Splash.class, new Intent(Intent.ACTION_MAIN));
		for (Activity next; !(screen instanceof Main) && (next = next(screen, ms)) != null;)
			screen = next;
		run(500); // what the screen loads as it opens
		return screen;
	}

	/** The texts on the screen, in order. */
	public static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}
}
