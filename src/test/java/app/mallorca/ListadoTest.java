/*
 * Drives the place-list screen end to end through Host. Each test boots the app in a fresh
 * process, then reaches VistaListado in one of two ways: by clicking through Main and the
 * subcategory screen, or by starting it directly with an intent whose "tipo" and other extras
 * choose what it lists. The tests check the rows' texts, their order, compass navigation and the
 * intents that clicks start. Sensor events sent by girar reach the list's sensor listeners, and
 * Host.run advances looper time so loading and sorting finish before anything is read.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import recursos.ElementoListado;
import recursos.RestClient;

@RunWith(RobolectricTestRunner.class)
public class ListadoTest {

	@Test
	public void subcategoryListsItsPlacesNearestFirstAndOpensThem() {
		// girar looks both sensors up with getDefaultSensor, so they must be added before anything
		// asks for them; with none added, that lookup finds nothing.
		sensores();
		Activity main = Host.boot(30000);
		// The location is set after boot and before the list opens, so distances are measured from
		// this point and the first row shows 0.0 km.
		Host.locate(39.5673, 2.6440); // at La Lonja
		Activity sub = pulsar(main, R.id.contenedorCategorias, "Culture");
		// Host.texts walks the view tree depth first, so the texts come back in row order.
		assertEquals(Arrays.asList("Monuments", "Museums", "Squares and promenades"), Host.texts(sub.findViewById(R.id.lista_subcategorias)));
		Activity listado = pulsar(sub, R.id.lista_subcategorias, "Monuments");
		// Loading finishes first, so the sensor events reach a list that already has rows; the
		// following run lets it re-sort and redraw.
		Host.run(1000);
		girar();
		Host.run(500);
		List<String> t = Host.texts(listado.findViewById(R.id.LstOpciones));
		// The first five texts belong to the first row, ending in distance 0.0 and its unit. The
		// sixth is the second row's name, which shows the nearest place is listed first.
		assertEquals(Arrays.asList("La Lonja", "Monuments", " 8.1 ", "0.0", "km", "Almudaina Palace"), t.subList(0, 6));
		assertTrue(t.indexOf("Almudaina Palace") < t.indexOf("Palma Cathedral") && t.indexOf("Palma Cathedral") < t.indexOf("Spanish Village"));
		ListView l = (ListView) listado.findViewById(R.id.LstOpciones);
		assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.Framebrujula).getVisibility());

		l.getChildAt(0).findViewById(R.id.frameBrujula).performClick();
		// The navigation URI carries the row's own coordinates; 2.6440 appears as 2.644 because a
		// double's string form drops trailing zeros.
		assertEquals("google.navigation:q=39.5673,2.644", shadowOf(listado).getNextStartedActivity().getDataString());
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent detalle = shadowOf(listado).getNextStartedActivity();
		assertEquals(VistaDetalle.class.getName(), detalle.getComponent().getClassName());
		assertEquals(4, detalle.getIntExtra("poid", 0));

		// back from the detail, the first row still opens the place it shows
		MainTest.resume(listado);
		// After the pause and resume the list may be rebuilt. The expected id is read from the
		// adapter's item at position 0, so the click must open the row's current place and not the
		// one the row showed before.
		Host.run(500);
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals((int) ((ElementoListado) l.getItemAtPosition(0)).getPoi().getID(),
				shadowOf(listado).getNextStartedActivity().getIntExtra("poid", 0));
	}

	@Test
	public void withoutALocationTurningTheDeviceKeepsTheOrder() throws Exception {
		sensores();
		Host.boot(30000);
		// There is no Host.locate call in this test, so the list is sorted without any distance to
		// compare.
		Activity listado = listado(new Intent().putExtra("tipo", 0).putExtra("clase", 1).putExtra("id", 11));
		girar();
		Host.run(500);
		List<String> antes = Host.texts(listado.findViewById(R.id.LstOpciones));
		// Host.run(500) spends only about 100 ms of real time (ten 10 ms pauses), so this sleep
		// ensures the 500 ms window has passed and the second girar may sort again.
		Thread.sleep(600); // the list is sorted at most every 500 ms
		girar();
		Host.run(500);
		// Identical texts before and after mean that sorting without a location keeps the rows in
		// the same order.
		assertEquals(antes, Host.texts(listado.findViewById(R.id.LstOpciones)));
	}

	@Test
	public void aScrolledRowsCompassNavigatesToItsOwnPlace() {
		// Favourites are booleans keyed "id" plus the place id in the "favoritos" preferences, and
		// preferences survive Host.nuevoProceso. Marking twelve places makes the list longer than
		// the screen, so rows get reused as it scrolls.
		SharedPreferences.Editor e = Host.app().getSharedPreferences("favoritos", Context.MODE_PRIVATE).edit().clear();
		for (int id = 1; id <= 12; id++)
			e.putBoolean("id" + id, true);
		e.commit();
		Activity main = Host.boot(30000);
		Host.run(500);
		main.findViewById(R.id.icon_fav).performClick();
		Activity listado = Host.next(main, 5000);
		Host.run(500);
		ListView l = (ListView) listado.findViewById(R.id.LstOpciones);
		// Each setSelection is followed by a run, giving the ListView a layout pass per step so
		// rows scrolled off are rebound for new positions.
		for (int i = 1; i < l.getCount(); i++) { // row by row: a row leaving the top comes back at the bottom
			l.setSelection(i);
			Host.run(50);
		}
		// The last child is the bottom row on screen. After the scroll it shows the last place,
		// and its compass must use that place's coordinates rather than those of whatever the view
		// showed first.
		View fila = l.getChildAt(l.getChildCount() - 1);
		assertTrue(Host.texts(fila).contains("Spanish Village"));
		fila.findViewById(R.id.frameBrujula).performClick();
		assertEquals("google.navigation:q=39.5735,2.629", shadowOf(listado).getNextStartedActivity().getDataString());
	}

	@Test
	public void videoPlaceOpensItsVideo() {
		Activity main = Host.boot(30000);
		Activity sub = pulsar(main, R.id.contenedorCategorias, "Food");
		Activity listado = pulsar(sub, R.id.lista_subcategorias, "Video recipes");
		Host.run(500);
		ListView l = (ListView) listado.findViewById(R.id.LstOpciones);
		// The subcategory holds exactly one place, so row 0 is the video place.
		assertEquals(1, l.getCount());
		l.performItemClick(l.getChildAt(0), 0, 0);
		Activity video = Host.next(listado, 5000);
		VideoView vv = (VideoView) video.findViewById(R.id.VideoView);
		assertEquals("https://ws.mallorca-app.example/media/ensaimada.mp4", shadowOf(vv).getVideoURIString());
		// Firing the completion listener ends playback by hand, and the video screen must then
		// finish.
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}

	@Test
	public void favouritesListShowsTheMarkedPlaces() {
		Host.app().getSharedPreferences("favoritos", Context.MODE_PRIVATE).edit().clear().putBoolean("id2", true)
				.putBoolean("id9", true).commit();
		Activity main = Host.boot(30000);
		Host.run(500);
		main.findViewById(R.id.icon_fav).performClick();
		Activity listado = Host.next(main, 5000);
		Host.run(500);
		// ids sorts the place ids, so this check ignores row order.
		assertEquals(Arrays.asList(2, 9), ids((ListView) listado.findViewById(R.id.LstOpciones)));
		// 9 taken out of the favourites (as its detail screen does), then back to the list
		Host.app().getSharedPreferences("favoritos", Context.MODE_PRIVATE).edit().putBoolean("id9", false).commit();
		// The resume must reread the preferences, dropping place 9 without the screen being
		// recreated.
		MainTest.resume(listado);
		Host.run(500);
		assertEquals(Arrays.asList(2), ids((ListView) listado.findViewById(R.id.LstOpciones)));
	}

	@Test
	public void nearbyListsThePlacesWithin500mOrTheToast() {
		Host.boot(30000);
		Activity cerca = listado(new Intent().putExtra("tipo", 2).putExtra("PoiID", 4)); // from La Lonja
		// Compared sorted: tipo 2 lists the places within 500 m of the PoiID place, and place 4
		// itself is not among them.
		assertEquals(Arrays.asList(1, 3, 6, 8, 10), ids((ListView) cerca.findViewById(R.id.LstOpciones)));

		// Clearing earlier toasts ensures the latest toast comes from the second listing.
		ShadowToast.reset();
		listado(new Intent().putExtra("tipo", 2).putExtra("PoiID", 11)); // nothing within 500 m
		assertEquals(cerca.getString(R.string.nosehayresultados), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routesShowOnlyInsideTheirDateWindow() {
		Host.boot(30000);
		// category 41 holds route 1 (2013..2030) and route 3 (2012, ended), as SubCategoriaActivity opens it
		Activity listado = listado(new Intent().putExtra("tipo", 0).putExtra("clase", 1).putExtra("id", 41));
		ListView l = (ListView) listado.findViewById(R.id.LstOpciones);
		// Only route 1 is listed, since route 3's window has ended; the count is checked again
		// after a resume to show the date filter is applied again.
		assertEquals(1, l.getCount());
		assertTrue(Host.texts(l).contains("Monumental Palma"));
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(1, shadowOf(listado).getNextStartedActivity().getIntExtra("rutaID", 0));
		MainTest.resume(listado);
		Host.run(500);
		assertEquals(1, l.getCount());
	}

	@Test
	public void aRefreshThatFailedOfflineIsTriedAgainOnTheNextResume() {
		Host.boot(30000);
		Activity listado = listado(new Intent().putExtra("tipo", 2).putExtra("PoiID", 4));
		// A refresh replaces the categories object, so reference identity shows whether one took
		// place.
		Object categorias = RestClient.getCategorias();
		// The last refresh is put k1 plus 1000 ms in the past, so the next resume finds a refresh
		// due.
		RestClient.ultimorefresco = System.currentTimeMillis() - RestClient.k1 - 1000;
		MainTest.sinServidor(() -> {
			MainTest.resume(listado);
			Host.run(1000);
		});
		// The offline attempt changed nothing, and the next line's plain resume must retry it.
		assertSame(categorias, RestClient.getCategorias());
		MainTest.resume(listado);
		Host.run(1000);
		assertNotSame(categorias, RestClient.getCategorias());
	}

	private static List<Integer> ids(ListView l) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < l.getCount(); i++)
			ids.add(((ElementoListado) l.getItemAtPosition(i)).getPoi().getID());
		Collections.sort(ids);
		return ids;
	}

	private static Activity listado(Intent i) {
		// setClass sets the component, so the intent targets VistaListado whatever extras it
		// carries; the run lets the list load before it is returned.
		Activity a = Host.start(VistaListado.class, i.setClass(Host.app(), VistaListado.class));
		Host.run(500);
		return a;
	}

	/** The device's accelerometer and magnetometer. */
	private static void sensores() {
		SensorManager sm = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	/** The device lying flat, its top toward the west. */
	private static void girar() {
		SensorManager sm = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		// Each call sends one accelerometer event and then one magnetometer event, both to the
		// sensors added by sensores.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 0, 9.8f }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] { 20, 0, -40 }).build());
	}

	/** Clicks the row of that list showing the text, and returns the screen it opens. */
	private static Activity pulsar(Activity a, int lista, String texto) {
		ListView l = (ListView) a.findViewById(lista);
		// Only rows currently laid out are searched, so the text must be on a row that is on
		// screen.
		for (int i = 0; i < l.getChildCount(); i++)
			if (Host.texts(l.getChildAt(i)).contains(texto)) {
				l.getChildAt(i).performClick();
				// The screen the click opens is waited for up to 10 s and created with the intent
				// it was started with.
				return Host.next(a, 10000);
			}
		// The failure message lists the texts that were on screen, to show what the list held
		// instead.
		throw new AssertionError(texto + " not in " + Host.texts(l));
	}
}
