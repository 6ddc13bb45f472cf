/*
 * Tests the start through Splash: Main with its top places and categories, the dialogs shown with
 * no connection and with no server, and the device uid kept or renewed across boots. Uids are
 * compared with the lists returned by the server's Stats method. mensaje reads the latest dialog's
 * message so waits can poll it without a null dialog throwing.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import recursos.RestClient;

/** The start: Splash registers the device, loads the config and the lists, and opens Main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensMainWithTheTopPlacesAndCategories() {
		Activity main = Host.boot(30000);
		assertTrue(main instanceof Main);
		Host.run(500);
		// Main must show a known place and the four category names.
		assertTrue(Host.texts(main.getWindow().getDecorView())
				.containsAll(Arrays.asList("Palma Cathedral", "Culture", "Food", "Beaches", "Routes")));
	}

	@Test
	public void withoutConnectionSplashShowsAnErrorAndRetryOpensMain() {
		Host.nuevoProceso();
		Host.grant();
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be restored later; null means no active
		// network.
		NetworkInfo red = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Splash s = Host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection error", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		// With no connection, the dialog's button finishes Splash.
		assertTrue(s.isFinishing());

		// Online again, but the server can't be reached
		shadowOf(cm).setActiveNetworkInfo(red);
		Splash[] otro = new Splash[1];
		// Splash is started inside MainTest.sinServidor, with the network back but the server out
		// of reach.
		MainTest.sinServidor(() -> {
			otro[0] = Host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
			// Polls the latest dialog for up to 100 × 100 ms = 10 s until it shows the server
			// error.
			for (int t = 0; t < 100 && !"Could not reach the server.".equals(mensaje()); t++)
				Host.run(100);
			Host.run(1000); // the lists are not fetched behind the dialog
		});
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Could not reach the server.", mensaje());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button retries, and Main must come within 20 s.
		assertTrue(Host.next(otro[0], 20000) instanceof Main);
	}

	@Test
	public void secondStartKeepsTheUidAndAChangedSubscriberAsksForANewOne() throws Exception {
		Host.boot(30000);
		String uid = RestClient.UID;
		// The uid is quoted so only a whole JSON string in the list matches.
		assertTrue(stats().getJSONArray("uids").toString().contains("\"" + uid + "\""));

		assertTrue(Host.boot(30000) instanceof Main);
		assertEquals(uid, RestClient.UID);

		// A different subscriber id is set on the telephony service before the third boot.
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("214070000000002");
		assertTrue(Host.boot(30000) instanceof Main);
		// After the change the uid differs, and the new one is then expected in the server's list.
		assertNotEquals(uid, RestClient.UID);
		assertTrue(stats().getJSONArray("uids").toString().contains("\"" + RestClient.UID + "\""));
	}

	private static String mensaje() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the CharSequence message into a String, giving "null" instead of
		// throwing when the dialog has no message.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static JSONObject stats() throws Exception {
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient()
				.execute(new HttpGet(RestClient.BASE_URL + "?method=Stats")).getEntity(), "UTF-8"));
	}
}
