/*
 * Robolectric tests of the quick and advanced search screens, driven by clicks as a user would.
 * Each test boots the app to Main, opens a search and reads the ids of the places the resulting
 * listing shows. The quick search filters suggestions as text is typed, sends the query on the
 * search key and keeps it in a history. The advanced search sends text, category, subcategory and
 * distance, and its form can be reopened with the criteria kept or cleared.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import recursos.ElementoListado;
import recursos.ResultadoBusqueda;

@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {

	@Test
	public void quickSearchFiltersAsksTheServiceAndKeepsTheHistory() {
		Activity main = Host.boot(30000);
		main.findViewById(R.id.icon_busq).performClick();
		Activity busqueda = Host.next(main, 2000);
		EditText texto = busqueda.findViewById(R.id.bb_etbusqueda);
		texto.setText("cat");
		// Gives the filter time to run before the rows are read; typing cat puts the cathedral
		// first.
		Host.run(300);
		assertTrue(filas(busqueda).get(0).startsWith("Palma Cathedral"));

		texto.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity listado = listado(busqueda);
		// The two searches open the listing with different tipo values: 6 here and 5 for the
		// advanced search below.
		assertEquals(6, listado.getIntent().getIntExtra("tipo", 0));
		assertEquals(Arrays.asList(1, 6, 9, 10), lugares(listado));

		listado.findViewById(R.id.icon_busq).performClick();
		Activity otra = Host.next(listado, 2000);
		// The new search screen lists the earlier query first, and clicking that history row
		// repeats the same search with the same results.
		assertEquals("cat", filas(otra).get(0));
		ListView historial = otra.findViewById(R.id.bb_listview);
		historial.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList(1, 6, 9, 10), lugares(listado(otra)));
	}

	@Test
	public void quickSearchAsksForMoreLetters() {
		Activity main = Host.boot(30000);
		main.findViewById(R.id.icon_busq).performClick();
		Activity busqueda = Host.next(main, 2000);
		EditText texto = busqueda.findViewById(R.id.bb_etbusqueda);
		// Two letters are too few: a toast asks for more letters and no listing is started.
		texto.setText("ab");
		texto.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.run(500);
		assertEquals(busqueda.getString(R.string.mas_letras), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(busqueda).getNextStartedActivity());
	}

	@Test
	public void advancedSearchByCategoryAndDistanceKeepsItsCriteria() {
		Activity main = Host.boot(30000);
		// Places the device at the cathedral, which the 1 km distance filter below is measured
		// from.
		Host.locate(39.5675, 2.6483);
		main.findViewById(R.id.icon_ciudad).performClick();
		main.findViewById(R.id.Lbusquedaavanz_menu).performClick();
		Activity avanzada = Host.next(main, 2000);
		((EditText) avanzada.findViewById(R.id.ba_etbusqueda)).setText("Palma");
		((Spinner) avanzada.findViewById(R.id.ba_spincategoria)).setSelection(1);
		// Lets the subcategory spinner fill for the chosen category before a subcategory is
		// selected.
		Host.run(300);
		((Spinner) avanzada.findViewById(R.id.ba_spinsubcategoria)).setSelection(1);
		((Spinner) avanzada.findViewById(R.id.ba_spindistancia)).setSelection(2);
		Host.run(300);
		// The texts shown before searching; the reopened form must show exactly the same.
		List<String> criterios = Host.texts(avanzada.getWindow().getDecorView());
		assertTrue(criterios.containsAll(Arrays.asList("Palma", "Culture", "Monuments", "1 km")));

		avanzada.findViewById(R.id.ba_btbuscar).performClick();
		Activity listado = Host.next(avanzada, 5000);
		assertEquals(5, listado.getIntent().getIntExtra("tipo", 0));
		// Monuments within 1 km of the cathedral: not Bellver (2.5 km) nor Poble Espanyol (1.8 km)
		assertEquals(Arrays.asList(1, 3, 4), lugares(listado));

		// Modify reopens the form with the same criteria and gives the same results; new search
		// opens it empty.
		listado.findViewById(R.id.mnb_btmodifbusq).performClick();
		Activity modificar = Host.next(listado, 2000);
		Host.run(300);
		assertEquals(criterios, Host.texts(modificar.getWindow().getDecorView()));
		modificar.findViewById(R.id.ba_btbuscar).performClick();
		Activity otra = Host.next(modificar, 5000);
		assertEquals(Arrays.asList(1, 3, 4), lugares(otra));

		otra.findViewById(R.id.mnb_btnuevabusq).performClick();
		Activity nueva = Host.next(otra, 2000);
		Host.run(300);
		List<String> vacia = Host.texts(nueva.getWindow().getDecorView());
		assertTrue(!vacia.contains("Palma") && !vacia.contains("Culture") && !vacia.contains("1 km"));
	}

	/** The listing the quick search opens; the Main it opens beneath (finalizarVistas) is left unopened. */
	private static Activity listado(Activity busqueda) {
		Activity listado = Host.next(busqueda, 5000);
		shadowOf(busqueda).getNextStartedActivity();
		return listado;
	}

	private static List<String> filas(Activity busqueda) {
		ListView l = busqueda.findViewById(R.id.bb_listview);
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			filas.add(((ResultadoBusqueda) l.getAdapter().getItem(i)).getBusqueda());
		return filas;
	}

	private static List<Integer> lugares(Activity listado) {
		// Waits for the listing's adapter to fill before its rows are counted.
		Host.run(500);
		ListView l = listado.findViewById(R.id.LstOpciones);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			ids.add(((ElementoListado) l.getAdapter().getItem(i)).getPoi().getID());
		return ids;
	}
}
