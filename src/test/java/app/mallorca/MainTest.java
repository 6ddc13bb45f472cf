/*
 * Exercises the main screen through Host: the featured-places slider, the category list, the
 * search and favourites icons, the side menu and the refresh of RestClient's static lists. Image
 * checks read the centre pixel of the drawn bitmap, so the class runs in native graphics mode,
 * where decoded bitmaps hold real pixels. Because images load off the main thread, those checks
 * wait with await, which idles the looper and sleeps in real time. Refresh tests move
 * RestClient.ultimorefresco back relative to k1 to make a refresh due or not. resume and
 * sinServidor are package-visible and ListadoTest uses them too.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import recursos.Categoria;
import recursos.Lista;
import recursos.RestClient;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

	@Test
	public void sliderShowsTheFeaturedPlacesAndMovesOn() {
		Activity main = Host.boot(30000);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.page_contr);
		// Only the current page's texts are shown: the first featured place's name and address.
		assertEquals(Arrays.asList("Palma Cathedral", "Plaça de la Seu, s/n, 07001 Palma"), Host.texts(main.findViewById(R.id.slider)));
		// There is one dot per featured place.
		assertEquals(7, dots.getChildCount());
		// the image of place 1 (a monument: #C0392B) comes from the server
		assertTrue(await(() -> colour(page(pager)) == Color.parseColor("#C0392B")));
		page(pager).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(VistaDetalle.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("poid", 0));

		// In looper time the slider still shows the first place after 5 s, the second after 6 s
		// and the third 3 s later, and the selected dot follows the page.
		Host.run(5000);
		assertEquals("Palma Cathedral", text(main, R.id.nombre_destacado));
		Host.run(1000);
		assertEquals("Bellver Castle", text(main, R.id.nombre_destacado));
		assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
		Host.run(3000);
		assertEquals("Almudaina Palace", text(main, R.id.nombre_destacado));
		assertTrue(dots.getChildAt(2).isSelected());
	}

	@Test
	public void sliderImageIsKeptOnDiskAndShownOffline() {
		Activity main = Host.boot(30000);
		assertTrue(await(() -> colour(page((ViewPager) main.findViewById(R.id.pager))) == Color.parseColor("#C0392B")));
		// Downloaded images are kept in the carpeta folder under the app's files directory, with a
		// name that contains "poi_1_a.png.".
		String[] kept = new File(main.getFilesDir(), ImageDownload.carpeta).list();
		assertTrue(Arrays.toString(kept), Arrays.asList(kept).toString().contains("poi_1_a.png."));

		// With no active network the app sees itself offline, so after the resume the image has to
		// come from the file on disk.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		resume(main);
		Host.run(200);
		assertEquals(Color.parseColor("#C0392B"), colour(page((ViewPager) main.findViewById(R.id.pager))));
	}

	@Test
	public void categoriesShowWithColourAndIconAndOpenTheirSubcategories() {
		Activity main = Host.boot(30000);
		ListView list = (ListView) main.findViewById(R.id.contenedorCategorias);
		assertEquals(Arrays.asList("Culture", "Food", "Beaches", "Routes"), Host.texts(list));
		View culture = list.getChildAt(0);
		// The category strip's colour is a ColorDrawable background, while the icon is a
		// downloaded bitmap that is awaited.
		assertEquals(Color.parseColor("#8E44AD"), ((ColorDrawable) culture.findViewById(R.id.ColorCategorias).getBackground()).getColor());
		assertTrue(await(() -> colour((ImageView) list.getChildAt(0).findViewById(R.id.icon_categoria)) == Color.parseColor("#8E44AD")));

		list.getChildAt(0).performClick();
		Intent sub = shadowOf(main).getNextStartedActivity();
		assertEquals(SubCategoriaActivity.class.getName(), sub.getComponent().getClassName());
		// The subcategory screen receives the whole Categoria as a serializable extra, not just
		// its id.
		assertEquals(1, (int) ((Categoria) sub.getSerializableExtra("catID")).getID());
	}

	@Test
	public void mainReopenedInANewProcessDrawsTheCategoriesOnceLoaded() {
		Host.boot(30000);
		// nuevoProceso resets RestClient's static lists, so Main starts without the data Splash
		// loaded and must draw the categories once they arrive.
		Host.nuevoProceso(); // Android brings Main back without Splash
		Activity main = Host.start(Main.class, new Intent(Host.app(), Main.class));
		assertTrue(await(() -> Host.texts(main.findViewById(R.id.contenedorCategorias)).contains("Culture")));
	}

	@Test
	public void aListedCategoryGoneFromTheDataAsksToReload() {
		Activity main = Host.boot(30000);
		// Category 1 is dropped from the data while the list still shows it; notifyDataSetChanged
		// makes the list redraw and notice the gap.
		Lista<Categoria> sinCultura = new Lista<Categoria>();
		for (Categoria c : RestClient.getCategorias())
			if (c.getID() != 1)
				sinCultura.add(c);
		RestClient.setCategorias(sinCultura);
		ListView list = (ListView) main.findViewById(R.id.contenedorCategorias);
		((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
		Host.run(200);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.datosnoactualizados), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		// Accepting the dialog starts Main again.
		assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchAndFavouritesIconsOpenTheirScreens() {
		Activity main = Host.boot(30000);
		// With no favourites stored the icon is hidden; after one is stored and the screen
		// resumes, it shows.
		assertEquals(View.GONE, main.findViewById(R.id.icon_fav).getVisibility());
		main.findViewById(R.id.icon_busq).performClick();
		assertEquals(VistaBusquedaRapida.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.getSharedPreferences("favoritos", Context.MODE_PRIVATE).edit().putBoolean("id2", true).commit();
		resume(main);
		Host.run(100);
		View fav = main.findViewById(R.id.icon_fav);
		assertEquals(View.VISIBLE, fav.getVisibility());
		fav.performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(VistaListado.class.getName(), list.getComponent().getClassName());
		// This is the same tipo value that ListadoTest's favourites test reaches through this
		// icon.
		assertEquals(1, list.getIntExtra("tipo", 0));
	}

	@Test
	public void sideMenuOpensItsScreensAndPanelsAndBackClosesOneLayerAPress() {
		Activity main = Host.boot(30000);
		View menu = main.findViewById(R.id.scroll_menu), legal = main.findViewById(R.id.ly_info_legal),
				privacy = main.findViewById(R.id.ly_privacidad);
		main.findViewById(R.id.icon_ciudad).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertNotNull(menu.getAnimation());
		main.findViewById(R.id.Lmenu_inicio).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		main.findViewById(R.id.icon_ciudad).performClick();
		main.findViewById(R.id.Lilegal_menu).performClick();
		assertEquals(View.VISIBLE, legal.getVisibility());
		main.findViewById(R.id.icon_ciudad).performClick();
		// Back closes one layer per press: first the menu, then the open panel, and only then the
		// activity finishes.
		main.onBackPressed();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, legal.getVisibility());
		main.onBackPressed();
		assertEquals(View.GONE, legal.getVisibility());
		main.findViewById(R.id.icon_ciudad).performClick();
		main.findViewById(R.id.Lprivacidad_menu).performClick();
		assertEquals(View.VISIBLE, privacy.getVisibility());
		main.onBackPressed();
		assertEquals(View.GONE, privacy.getVisibility());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		int[] entries = { R.id.Lraumentada_menu, R.id.Lbusquedaavanz_menu, R.id.Lmapa_menu, R.id.Lconfiguracion_menu };
		Class<?>[] screens = { VistaRA.class, VistaBusquedaAvanzada.class, MapaActivity.class, VistaConfiguracion.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void resumeAfterTheRefreshIntervalFetchesTheListsAgain() throws Exception {
		Activity main = Host.boot(30000);
		Host.run(1000);
		Lista<?> categorias = RestClient.getCategorias(), pois = RestClient.getPois(), rutas = RestClient.getRutas();
		Object top = RestClient.getPoisTop();
		// The last refresh is put 60 s short of the k1 interval, so no refresh is due and the top
		// list keeps its identity.
		RestClient.ultimorefresco = System.currentTimeMillis() - RestClient.k1 + 60000;
		resume(main);
		Host.run(1000);
		assertSame(top, RestClient.getPoisTop());

		// a resume while the server can't be reached fetches nothing; the next one fetches again
		RestClient.ultimorefresco = System.currentTimeMillis() - RestClient.k1 - 1000;
		sinServidor(() -> {
			resume(main);
			Host.run(1000);
		});
		assertSame(rutas, RestClient.getRutas());
		// The request counts come from the server's stats, so calls made during the refresh can be
		// counted.
		JSONObject before = requests();
		Host.locate(39.5675, 2.6483);
		resume(main);
		// The location set just before the resume is the one the refresh sends, which the final
		// assertion reads back from RestClient.gps.
		assertTrue(await(() -> RestClient.getPoisTop() != top && RestClient.getRutas() != rutas));
		assertNotSame(categorias, RestClient.getCategorias());
		assertNotSame(pois, RestClient.getPois());
		// A successful refresh moves ultimorefresco up to the current time.
		assertTrue(RestClient.ultimorefresco > System.currentTimeMillis() - 60000);
		JSONObject after = requests();
		assertTrue(after.getInt("ListCategories") > before.getInt("ListCategories"));
		// This refresh requested ListPois at least twice.
		assertTrue(after.getInt("ListPois") >= before.getInt("ListPois") + 2);
		assertTrue(after.getInt("ListRoutes") > before.getInt("ListRoutes"));
		assertEquals(39.5675, RestClient.gps.getLatitude(), 1e-9);
	}

	/** Leaves the screen and comes back to it, as the user would. */
	static void resume(Activity a) {
		// The same instance is paused and resumed without being recreated, so views found earlier
		// stay valid.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	/** Runs r while the server can't be reached: in this JVM only, every TLS connection fails. */
	static void sinServidor(Runnable r) {
		// The shared default factory is changed so that its hostname check throws on every
		// handshake.
		SSLSocketFactory ssl = SSLSocketFactory.getSocketFactory();
		X509HostnameVerifier verificador = ssl.getHostnameVerifier();
		ssl.setHostnameVerifier(new AbstractVerifier() {
			public void verify(String host, String[] cns, String[] alts) throws SSLException {
				throw new SSLException("server unreachable");
			}
		});
		try {
			r.run();
		} finally {
			// The verifier is restored in finally, so later code reaches the server even if r
			// throws.
			ssl.setHostnameVerifier(verificador);
		}
	}

	/** Lets background work run in real time (app time stands still) until the condition holds, up to 15 s. */
	private static boolean await(BooleanSupplier condition) {
		// 300 tries of 50 ms give about 15 s; the condition is checked once more after the loop,
		// so success on the last try still counts.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return condition.getAsBoolean();
	}

	/** The image on the slider's current page. */
	private static ImageView page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page whose left edge matches the pager's scroll position is the one shown; none
			// matches before layout or in mid-scroll, and the result is null.
			if (page.getLeft() == pager.getScrollX())
				return (ImageView) ((ViewGroup) page).getChildAt(0);
		}
		return null;
	}

	/** The colour at the centre of the image shown, 0 if none. */
	private static int colour(ImageView v) {
		Drawable d = v == null ? null : v.getDrawable();
		// Non-bitmap drawables count as 0, the same value as a fully transparent pixel.
		if (!(d instanceof BitmapDrawable))
			return 0;
		android.graphics.Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	private static JSONObject requests() throws Exception {
		InputStream in = new URL("https://ws.mallorca-app.example/?method=Stats").openStream();
		// The \A delimiter makes next() return the whole body in one token.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The result maps each method name to its request count.
		return new JSONObject(body).getJSONObject("requests");
	}
}
