/*
 * Tests push messaging: the device registration made at start, a received message shown over
 * Splash, and messages ignored once notifications are turned off in settings. Every test begins
 * with Host.nuevoProceso. The registration id is compared with what the server's Stats method
 * reports. A message is simulated by broadcasting a c2dm RECEIVE intent; since Robolectric does
 * not run started services itself, the service it asked for is built and started by hand, and the
 * activities queued on the application are then opened one by one.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Arrays;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recursos.GCMRegistrarCompat;
import recursos.RestClient;

/** Push messages: the registration on start, and a message shown. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void nuevoProceso() {
		Host.nuevoProceso();
	}

	@Test
	public void firstStartRegistersAndSecondRegistersNothingNew() throws Exception {
		Host.boot(30000);
		String regid = GCMRegistrarCompat.getRegistrationId(Host.app());
		// An empty registration id fails here, before the server's record is compared.
		assertTrue(regid.length() > 0);
		// The server's "push" record must store the same id under the key RestClient.UID.
		assertEquals(regid, stats().getJSONObject("push").getString(RestClient.UID));

		// A second boot must still end on Main and leave the id unchanged on the device and on the
		// server.
		assertTrue(Host.boot(30000) instanceof Main);
		assertEquals(regid, GCMRegistrarCompat.getRegistrationId(Host.app()));
		assertEquals(regid, stats().getJSONObject("push").getString(RestClient.UID));
	}

	@Test
	public void aMessageOpensSplashThenShowsItAndAcceptGoesOnToMain() throws Exception {
		Host.grant();
		Application app = Host.app();
		recibirMensaje(app);
		// Lets the broadcast be delivered so its receiver can ask for the service.
		Host.run(100);
		// Builds the service the broadcast requested and runs onStartCommand once with flags 0 and
		// start id 1.
		Robolectric.buildService(NotificacionInsertarService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		// The host keeps the started activities last first: the message screen, then Splash.
		Intent aMensaje = shadowOf(app).getNextStartedActivity();
		// Splash is opened before the message screen so the message screen ends up on top.
		Activity splash = abrir(shadowOf(app).getNextStartedActivity());
		Activity mensaje = abrir(aMensaje);
		assertTrue(splash instanceof Splash);
		// The message screen shows exactly the broadcast's title, its text and the OK button.
		assertEquals(Arrays.asList("Fiestas de Sant Sebastià", "Concierts a la Plaça Major", "OK"),
				Host.texts(mensaje.getWindow().getDecorView()));

		// Waits for RestClient.PoisTomados for up to 100 × 200 ms = 20 s, then 2 s more, so Splash
		// has had time to move on if it were going to.
		for (int t = 0; t < 100 && !RestClient.PoisTomados; t++)
			Host.run(200);
		Host.run(2000);
		// While the message screen is open, Splash must not have started Main.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		mensaje.findViewById(R.id.notfaceptar).performClick();
		assertTrue(mensaje.isFinishing());
		assertTrue(Host.next(splash, 5000) instanceof Main);
	}

	@Test
	public void withNotificationsOffInSettingsAMessageShowsNothing() {
		Activity main = Host.boot(30000);
		main.findViewById(R.id.icon_ciudad).performClick();
		main.findViewById(R.id.Lconfiguracion_menu).performClick();
		// The notifications switch is tapped in the settings screen opened from the city icon's
		// menu.
		Host.next(main, 2000).findViewById(R.id.imagenmodnotif).performClick();
		Application app = Host.app();
		// Clears earlier starts so the assertion sees only what this message causes.
		shadowOf(app).clearStartedServices();
		recibirMensaje(app);
		Host.run(100);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** A push message arrives, as the push service delivers it. */
	private static void recibirMensaje(Application app) {
		// The extras "titulo" and "mensaje" are the title and text that the message screen is
		// expected to show.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("app.mallorca")
				.putExtra("titulo", "Fiestas de Sant Sebastià").putExtra("mensaje", "Concierts a la Plaça Major"));
	}

	private static Activity abrir(Intent i) throws Exception {
		// Loads the class the intent names and starts it; asSubclass throws ClassCastException if
		// that class is not an Activity.
		return Host.start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	private static JSONObject stats() throws Exception {
		// Fetches the server's Stats method with Apache HttpClient and parses the body, decoded as
		// UTF-8, as JSON.
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient()
				.execute(new HttpGet(RestClient.BASE_URL + "?method=Stats")).getEntity(), "UTF-8"));
	}
}
