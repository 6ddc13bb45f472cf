/*
 * Tests linking Facebook and Foursquare in settings, sharing a place and writing a tip, and
 * checking in at a route stop. signIn plays Foursquare sign-in: it requests the URL the web view
 * loaded without following redirects, then hands the Location to the web view's client so the app
 * reads the token from its fragment. Results are checked in shared preferences, RestClient's
 * static fields, toasts, the views' drawables and the server's Stats method.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import recursos.RestClient;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Test
	public void settingsLinksAndUnlinksFacebook() {
		Activity conf = settings();
		conf.findViewById(R.id.L_fb).performClick();
		Host.run(200);
		// The preference file and its key are both "autorizar_fb"; the default 0 makes a missing
		// value fail, as does the default 1 in the unlink check.
		assertEquals(1, conf.getSharedPreferences("autorizar_fb", Context.MODE_PRIVATE).getInt("autorizar_fb", 0));
		// tick tells which drawable resource the icon's background was created from.
		assertEquals(R.drawable.tick_on, tick(conf, R.id.icono_fb));
		conf.findViewById(R.id.L_fb).performClick();
		assertEquals(0, conf.getSharedPreferences("autorizar_fb", Context.MODE_PRIVATE).getInt("autorizar_fb", 1));
		assertEquals(R.drawable.tick_off, tick(conf, R.id.icono_fb));
	}

	@Test
	public void settingsLinksAndUnlinksFoursquare() throws Exception {
		Activity conf = settings();
		conf.findViewById(R.id.L_fs).performClick();
		String token = signIn(conf);
		// The token from the redirect must reach both RestClient.FS_TOKEN and the "tokenFS"
		// preference.
		assertEquals(token, RestClient.FS_TOKEN);
		assertEquals(token, conf.getSharedPreferences("tokenFS", Context.MODE_PRIVATE).getString("tokenFS", null));
		assertEquals(R.drawable.tick_on, tick(conf, R.id.icono_fs));
		// The sign-in web view is hidden once the token is taken.
		assertEquals(View.GONE, conf.findViewById(R.id.webview).getVisibility());
		conf.findViewById(R.id.L_fs).performClick();
		// Unlinking clears the static token.
		assertNull(RestClient.FS_TOKEN);
		assertEquals(R.drawable.tick_off, tick(conf, R.id.icono_fs));
	}

	@Test
	public void placeSharedOnFacebook() {
		Host.boot(20000);
		Activity detail = place(1);
		detail.findViewById(R.id.compartir).performClick();
		// compartir opens the share options and fb picks Facebook.
		detail.findViewById(R.id.fb).performClick();
		Host.run(300);
		// the feed dialog came back with a post id: the app keeps that sharing is authorised
		assertEquals(1, detail.getSharedPreferences("autorizar_fb", Context.MODE_PRIVATE).getInt("autorizar_fb", 0));
	}

	@Test
	public void placeTipWrittenAfterSigningInToFoursquare() throws Exception {
		Host.boot(20000);
		Activity detail = place(2);
		detail.findViewById(R.id.add_opnion).performClick();
		// The nanoTime suffix makes the tip unique, so the later check cannot match a tip left on
		// the server by an earlier run.
		String tip = "Vistas magníficas " + System.nanoTime();
		((EditText) detail.findViewById(R.id.Txt_opinion)).setText(tip);
		detail.findViewById(R.id.addEnviar).performClick();
		// A confirming dialog comes before Foursquare sign-in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		signIn(detail);
		assertEquals(detail.getString(R.string.fs_code200), ShadowToast.getTextOfLatestToast());
		// the next time the place's data is loaded, its opinions show the tip first
		Host.boot(20000);
		// The detail is opened again after a new boot so the place's opinions are loaded from the
		// server.
		detail = place(2);
		detail.findViewById(R.id.mostraropinion).performClick();
		// The new tip must be the third text under the opinions view.
		assertEquals(tip, Host.texts(detail.findViewById(R.id.opiniones)).get(2));
	}

	@Test
	public void stopCheckedInOnFoursquare() throws Exception {
		Host.boot(20000);
		// The token is taken straight from the authorisation endpoint, with no web view.
		RestClient.FS_TOKEN = token();
		// Counts the server's check-ins first so the new one shows as exactly one more.
		int checkins = stats().getJSONArray("checkins").length();
		Activity stop = checkIn(1, 1, R.id.fs);
		// The dialog's confirm button is found by its text.
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "CONFIRMAR");
		Activity next = Host.next(stop, 5000);
		assertNotNull(next);
		assertTrue(RestClient.getRutas().get(1).GetNodoByID(1).GetVisitado());
		assertTrue(Host.texts(next.getWindow().getDecorView()).contains(RestClient.getPois().get(1).getNombre()));
		assertEquals(checkins + 1, stats().getJSONArray("checkins").length());
	}

	@Test
	public void stopNotCheckedInWhenFoursquareRefuses() throws Exception {
		Host.boot(20000);
		// A token the server refuses must give the error toast, no visit and no next screen.
		RestClient.FS_TOKEN = "revoked";
		Activity stop = checkIn(1, 1, R.id.fs);
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "CONFIRMAR");
		Host.run(300);
		assertEquals(stop.getString(R.string.nosepuedechekfs), ShadowToast.getTextOfLatestToast());
		assertFalse(RestClient.getRutas().get(1).GetNodoByID(1).GetVisitado());
		assertNull(shadowOf(stop).getNextStartedActivity());
	}

	@Test
	public void stopCheckedInOnFacebook() throws Exception {
		Host.boot(20000);
		RestClient.autorizar_fb = 0;
		Activity stop = checkIn(2, 8, R.id.fb);
		Activity next = Host.next(stop, 5000);
		assertNotNull(next);
		assertTrue(RestClient.getRutas().get(2).GetNodoByID(8).GetVisitado());
		assertTrue(Host.texts(next.getWindow().getDecorView()).contains(RestClient.getPois().get(8).getNombre()));
	}

	/** Settings, opened from Main's menu, with the social networks panel open. */
	private static Activity settings() {
		Activity main = Host.boot(20000);
		main.findViewById(R.id.Lconfiguracion_menu).performClick();
		Activity conf = Host.next(main, 5000);
		conf.findViewById(R.id.Lautor_redes).performClick();
		return conf;
	}

	/** The place's detail, as the listing opens it, once its extra data has loaded. */
	private static Activity place(int poi) {
		Intent i = new Intent(Host.app(), VistaDetalle.class);
		i.putExtra("poid", poi);
		// catID 0 and clase 2 are the extras a listing passes to the detail.
		i.putExtra("catID", 0);
		i.putExtra("clase", 2);
		Activity detail = Host.start(VistaDetalle.class, i);
		ViewGroup opiniones = (ViewGroup) detail.findViewById(R.id.opiniones);
		// Waits until the opinions view has children, for up to 100 × 100 ms = 10 s.
		for (int t = 0; t < 100 && opiniones.getChildCount() == 0; t++)
			Host.run(100);
		return detail;
	}

	/** The route's stop screen, as discovering the stop opens it, after tapping a check-in option. */
	private static Activity checkIn(int ruta, int poi, int option) {
		// Places the device at place 1's coordinates, as the map tests show them, before the stop
		// screen opens.
		Host.locate(39.5675, 2.6483);
		Host.run(200);
		Intent i = new Intent(Host.app(), VistaListaRutas.class);
		i.putExtra("rutaID", ruta);
		i.putExtra("nodoID", poi);
		Activity stop = Host.start(VistaListaRutas.class, i);
		// The share panel being visible shows the screen opened in its discovered-stop state.
		assertEquals(View.VISIBLE, stop.findViewById(R.id.div_compartir).getVisibility());
		stop.findViewById(option).performClick();
		Host.run(300);
		return stop;
	}

	/** Plays the web view's part: loads the sign-in page it was given and reports the redirect to its client. */
	private static String signIn(Activity a) throws Exception {
		Host.run(100);
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		String redirect = redirect(shadowOf(web).getLastLoadedUrl());
		// The redirect URL is passed to onPageStarted, the point where the app's client reads it.
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
		Host.run(200);
		// 14 is the length of "#access_token=", so the token is the rest of the URL after it.
		return redirect.substring(redirect.indexOf("#access_token=") + 14);
	}

	private static String token() throws Exception {
		// response_type=token asks for the token in the redirect's fragment, which token() reads
		// the same way as signIn.
		String r = redirect("https://foursquare.com/oauth2/authenticate?client_id=x&response_type=token&redirect_uri="
				+ RestClient.FS_CALLBACK_URL);
		return r.substring(r.indexOf("#access_token=") + 14);
	}

	private static String redirect(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private static JSONObject stats() throws Exception {
		InputStream in = new URL("https://ws.mallorca-app.example/?method=Stats").openStream();
		// The delimiter \A makes next() return the whole body at once; try-with-resources closes
		// the scanner and the stream under it.
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.next());
		}
	}

	private static int tick(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Depth first, this clicks the first TextView (buttons included) whose text equals text; it
	 * returns what performClick returns, and a false result lets the search continue with the
	 * siblings.
	 */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
