/*
 * Drives the map screen under Robolectric, reached from Main's menu or from a place's detail, and
 * checks the markers it shows and the window a marker tap opens. Each test gets the map activity,
 * then waits in map() until every marker has an icon before reading markers in list order. The
 * marker click listener is called directly, the window activity it starts is taken with Host.next,
 * and that window's buttons are checked by the intents they start.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

	/** The map on that screen, once its pins have come (or 20 s have passed). */
	private static GoogleMap map(Activity a) {
		// The casts require the activity to be a FragmentActivity and the fragment under R.id.mapa
		// to be a SupportMapFragment; anything else throws ClassCastException.
		GoogleMap m = ((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap();
		// Up to 200 rounds of Host.run(100), so 200 × 100 ms = 20 s; the map is returned even if
		// the pins never got ready, leaving the failure to the caller's asserts.
		for (int t = 0; t < 200; t++) {
			// Starts false on an empty marker list, so "ready" needs at least one marker and an
			// icon on every one.
			boolean pins = !m.markers.isEmpty();
			for (Marker k : m.markers)
				pins &= k.getIcon() != null;
			if (pins)
				break;
			Host.run(100);
		}
		return m;
	}

	/**
	 * Uses Java's default double text, so 39.5730 prints as "39.573", the form asserted in the
	 * detail map test.
	 */
	private static String at(LatLng p) {
		return p.latitude + "," + p.longitude;
	}

	/** Opens the map from Main's menu. */
	private static Activity openMap() {
		Activity main = Host.boot(20000);
		main.findViewById(R.id.Lmapa_menu).performClick();
		// Host.next gives the activity that clicking the menu entry started from main.
		return Host.next(main, 2000);
	}

	@Test
	public void menuMapShowsEveryLocatedPlaceWithItsCategoryPin() {
		Activity mapa = openMap();
		GoogleMap m = map(mapa);
		List<String> titles = new ArrayList<String>();
		for (Marker k : m.markers)
			titles.add(k.getSnippet() + " " + k.getTitle());
		// the video place (13) has no position
		assertEquals(12, titles.size());
		// Each entry is snippet, space, title, so the snippet carries the place number; index 0 is
		// place 1 and index 11 is place 12.
		assertEquals("1 Palma Cathedral", titles.get(0));
		assertEquals("39.5675,2.6483", at(m.markers.get(0).getPosition()));
		assertEquals("12 Spanish Village", titles.get(11));
		// 1 and 3 are both Monuments: one pin for both; 5 is a Market
		assertNotNull(m.markers.get(0).getIcon());
		// assertSame checks that one icon object is shared by places of the same category (indexes
		// 0 and 2 are places 1 and 3), while index 4, place 5, gets a different one.
		assertSame(m.markers.get(0).getIcon(), m.markers.get(2).getIcon());
		assertTrue(m.markers.get(0).getIcon() != m.markers.get(4).getIcon());
		assertTrue(m.isMyLocationEnabled());
		mapa.findViewById(R.id.icon_busq).performClick();
		// The search icon is checked only by the class of the activity it starts.
		assertEquals(VistaBusquedaRapida.class.getName(), shadowOf(mapa).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingAMarkerShowsItsNameAndAddressAndLeadsOn() {
		Activity mapa = openMap();
		GoogleMap m = map(mapa);
		// Index 2 is place 3, as the poid 3 asserted at the end confirms.
		Marker almudaina = m.markers.get(2);
		m.onMarkerClickListener.onMarkerClick(almudaina);
		Activity window = Host.next(mapa, 1000);
		// The camera has moved onto the tapped marker's position.
		assertEquals("39.5678,2.6469", at(m.getCameraPosition().target));
		assertEquals(List.of("Almudaina Palace", "Carrer del Palau Reial, s/n, 07001 Palma"), Host.texts(window.findViewById(R.id.parking)).subList(0, 2));
		window.findViewById(R.id.comollegar).performClick();
		// The how-to-get button starts a navigation intent with the marker's coordinates.
		assertEquals("google.navigation:q=39.5678,2.6469", shadowOf(window).getNextStartedActivity().getDataString());
		window.findViewById(R.id.masinfo).performClick();
		Intent detail = shadowOf(window).getNextStartedActivity();
		assertEquals(VistaDetalle.class.getName(), detail.getComponent().getClassName());
		// The more-info button opens VistaDetalle with the place id under "poid".
		assertEquals(3, detail.getIntExtra("poid", 0));
	}

	@Test
	public void detailMapShowsOnlyThatPlaceAndATapOutsideClosesItsWindow() {
		Host.boot(20000);
		// Place 5 is the market whose map is opened from its detail.
		Activity detail = Host.start(VistaDetalle.class, new Intent().putExtra("poid", 5));
		detail.findViewById(R.id.mapclick).performClick();
		Activity mapa = Host.next(detail, 1000);
		GoogleMap m = map(mapa);
		assertEquals(1, m.markers.size());
		assertEquals("Olivar Market", m.markers.get(0).getTitle());
		assertEquals("39.573,2.6525", at(m.getCameraPosition().target));
		m.onMarkerClickListener.onMarkerClick(m.markers.get(0));
		Activity window = Host.next(mapa, 1000);
		// A tap on the window's own area finishes the window activity.
		window.findViewById(R.id.marker_window).performClick();
		assertTrue(window.isFinishing());
	}
}
