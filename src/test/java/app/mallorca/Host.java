package app.mallorca;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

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

	/** Lets the looper and the background tasks run for about ms of app time. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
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

	/** Opens the app as a user would: Splash, then each screen it starts, until Main shows (or ms pass). */
	public static Activity boot(long ms) {
		grant();
		Activity screen = start(Splash.class, new Intent(Intent.ACTION_MAIN));
		for (Activity next; !(screen instanceof Main) && (next = next(screen, ms)) != null;)
			screen = next;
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
