/*
 * Robolectric tests of a place's detail screen, each opening it from Main: texts, the photo pager
 * and its dots, the gallery count, the contact rows and their confirm dialogs, favourites, and the
 * extra menu of nearby places, map and augmented reality. Further tests cover Foursquare tips
 * shown as opinions and sharing on Twitter. Two tests also call the web service directly, one to
 * write tips with a token taken from the OAuth redirect and one to read the share counters before
 * and after sharing.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import recursos.FsAPI;
import recursos.RestClient;

@RunWith(RobolectricTestRunner.class)
public class DetalleTest {

	/** Opens the app and the place's detail as the slider on Main does. */
	private static VistaDetalle abrir(int poid) {
		Main m = (Main) Host.boot(20000);
		m.IrDetalle(poid);
		VistaDetalle d = (VistaDetalle) Host.next(m, 5000);
		Host.run(2000);
		return d;
	}

	private static List<String> textos(Activity a) {
		return Host.texts(a.findViewById(android.R.id.content));
	}

	/** Clicks the row, accepts its confirm dialog and returns the intent it fired. */
	private static Intent confirmar(VistaDetalle d, int fila) {
		d.findViewById(fila).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		return shadowOf(d).getNextStartedActivity();
	}

	/**
	 * Returns the service's Stats body as one string; the \A delimiter makes Scanner return all of
	 * the input at once.
	 */
	private static String stats() throws Exception {
		return new Scanner(new java.net.URL("https://ws.mallorca-app.example/?method=Stats").openStream(), "UTF-8")
				.useDelimiter("\\A").next();
	}

	@Test
	public void muestraLosDatosYLasFotosDelLugar() {
		VistaDetalle d = abrir(1);
		List<String> t = textos(d);
		assertTrue(t.toString(), t.contains("Palma Cathedral"));
		assertTrue(t.contains("Gothic cathedral of La Seu, by the sea."));
		assertTrue(t.contains("Plaça de la Seu, s/n, 07001 Palma"));
		assertTrue(t.contains("9.3"));
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// There is one page dot per photo, the same count as the pager holds.
		assertEquals(3, ((ViewGroup) d.findViewById(R.id.page_contr)).getChildCount());
		// After about 6.5 s the pager has moved on by itself to the second photo, and the matching
		// dot is selected.
		Host.run(6500);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((ViewGroup) d.findViewById(R.id.page_contr)).getChildAt(1).isSelected());
	}

	@Test
	@Config(qualifiers = "es")
	public void laGaleriaCuentaLasFotosYVuelveAlDetalle() {
		VistaDetalle d = abrir(1);
		d.findViewById(R.id.mostrar_imagenes).performClick();
		VistaDetalleGaleriaSli g = (VistaDetalleGaleriaSli) Host.next(d, 2000);
		Host.run(1000);
		TextView conteo = (TextView) g.findViewById(R.id.conteo);
		// Under the es qualifier the count reads 1 de 3, and moving the pager updates it at once.
		assertEquals("1 de 3", conteo.getText().toString());
		((ViewPager) g.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("2 de 3", conteo.getText().toString());
		g.onBackPressed();
		VistaDetalle vuelta = (VistaDetalle) Host.next(g, 2000);
		// Back from the gallery starts the detail again, shown in Spanish under this
		// configuration.
		assertTrue(textos(vuelta).contains("Catedral de Palma"));
	}

	@Test
	public void cadaContactoLanzaSuIntentoYSinValorSeOculta() {
		VistaDetalle d = abrir(1);
		// Each contact row asks for confirmation and then fires its own action: dial, send mail or
		// view the web page. The address row starts navigation to the place's coordinates without
		// asking.
		Intent i = confirmar(d, R.id.telefono);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:+34 971 000 101", i.getDataString());
		i = confirmar(d, R.id.correo_elec);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("info@catedral.example", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		i = confirmar(d, R.id.web);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://catedral.example", i.getDataString());
		d.findViewById(R.id.dir_post).performClick();
		assertEquals("google.navigation:q=39.5675,2.6483", shadowOf(d).getNextStartedActivity().getDataString());

		// Place 4 has no phone, so its phone row is hidden while the mail row stays visible.
		Intent otro = new Intent(d, VistaDetalle.class).putExtra("poid", 4).putExtra("clase", 0);
		VistaDetalle sinTelefono = Host.start(VistaDetalle.class, otro);
		assertEquals(View.GONE, sinTelefono.findViewById(R.id.telefono).getVisibility());
		assertEquals(View.VISIBLE, sinTelefono.findViewById(R.id.correo_elec).getVisibility());
	}

	@Test
	public void elFavoritoApareceEnLaListaYLaDeja() {
		VistaDetalle d = abrir(1);
		d.findViewById(R.id.fav).performClick();
		ImageView boton = (ImageView) d.findViewById(R.id.favorito);
		assertEquals(R.drawable.icono_favoritos_on, shadowOf(boton.getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.icon_fav).performClick();
		Activity lista = Host.next(d, 2000);
		Host.run(1000);
		assertTrue(textos(lista).contains("Palma Cathedral"));
		// The shared favourites list holds exactly the one place just marked.
		assertEquals(1, RestClient.favoritos.size());

		ListView l = (ListView) lista.findViewById(R.id.LstOpciones);
		l.performItemClick(l.getChildAt(0), 0, 0);
		VistaDetalle otra = (VistaDetalle) Host.next(lista, 2000);
		otra.findViewById(R.id.fav).performClick();
		boton = (ImageView) otra.findViewById(R.id.favorito);
		assertEquals(R.drawable.icono_favoritos_off, shadowOf(boton.getDrawable()).getCreatedFromResId());
		assertTrue(RestClient.favoritos.isEmpty());
		// With no favourites left, the favourites icon is hidden and a fresh listing no longer
		// shows the place.
		assertEquals(View.GONE, otra.findViewById(R.id.icon_fav).getVisibility());
		assertFalse(textos(Host.start(VistaListado.class, lista.getIntent())).contains("Palma Cathedral"));
	}

	@Test
	public void masAbreLosCercanosElMapaYLaRealidadAumentada() {
		VistaDetalle d = abrir(1);
		d.findViewById(R.id.mas).performClick();
		assertTrue(d.findViewById(R.id.div_mas).isShown());
		d.findViewById(R.id.nearpois).performClick();
		Activity cercanos = Host.next(d, 2000);
		Host.run(1000);
		List<String> t = textos(cercanos);
		assertTrue(t.toString(), t.contains("Almudaina Palace"));
		// The nearby list leaves out the place being viewed.
		assertFalse(t.contains("Palma Cathedral"));
		d.findViewById(R.id.mapa_emer).performClick();
		Intent mapa = shadowOf(d).getNextStartedActivity();
		assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
		assertEquals(1, mapa.getIntExtra("poid", 0));
		d.findViewById(R.id.raumentada_emer).performClick();
		assertEquals(VistaRA.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	/** Writes n tips on the venue through the Foursquare stand-in, with a token it issued. */
	private static void escribirConsejos(String venue, int n) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"https://foursquare.com/oauth2/authenticate?client_id=x&response_type=token&redirect_uri=cb").openConnection();
		c.setInstanceFollowRedirects(false);
		// The token is read from the fragment of the redirect's Location header, as in the OAuth
		// implicit flow. It is cleared after writing, so the detail's own fetch runs with FS_TOKEN
		// null.
		RestClient.FS_TOKEN = c.getHeaderField("Location").split("#access_token=")[1];
		for (int i = 1; i <= n; i++)
			FsAPI.PublicarTips(venue, "Consejo " + i).close();
		RestClient.FS_TOKEN = null;
	}

	@Test
	public void lasOpinionesSonLosConsejosDeFoursquare() throws Exception {
		escribirConsejos("521000000000000000000011", 3);
		VistaDetalle d = abrir(11);
		d.findViewById(R.id.mostraropinion).performClick();
		List<String> t = textos(d);
		// The newest tip shows first, the reverse of the writing order. The venue's older tip
		// stays hidden until see_opnion is pressed.
		assertTrue(t.toString(), t.containsAll(Arrays.asList("Consejo 3", "Consejo 2", "Consejo 1", "User")));
		assertFalse(t.contains("Don't miss the studio."));
		d.findViewById(R.id.see_opnion).performClick();
		assertFalse(d.findViewById(R.id.see_opnion).isShown());
		assertTrue(Host.texts(d.findViewById(R.id.opiniones_ocultas)).contains("Don't miss the studio."));
		// back on the place from another screen, each opinion still shows once
		List<String> todas = Host.texts(d.findViewById(R.id.full_opiniones));
		// Pausing and resuming must not append the opinions a second time.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(d);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(d);
		assertEquals(todas, Host.texts(d.findViewById(R.id.full_opiniones)));
	}

	@Test
	public void compartirEnTwitterAbreElNavegadorYLoCuenta() throws Exception {
		VistaDetalle d = abrir(1);
		String antes = stats();
		d.findViewById(R.id.compartir).performClick();
		d.findViewById(R.id.tw).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The tweet link carries the place's QR address.
		assertTrue(i.getDataString(), i.getDataString().endsWith("url=https://ws.mallorca-app.example/qr/1"));
		Host.run(1000);
		String compartido = "\"network\": \"twitter\", \"poi\": 1,";
		// Each share adds one entry with this network and place, so the stats text splits into one
		// more piece than before.
		assertEquals(antes.split(compartido).length + 1, stats().split(compartido).length);
	}
}
