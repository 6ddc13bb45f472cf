/*
 * Robolectric tests of the settings screen, opened each time from the city menu. Choosing a
 * language restarts the app through Splash, and the menu, place and category texts then appear in
 * that language. The connection, notification and network toggles keep their state when the screen
 * is reopened. About shows the version. Only one panel is open at a time, and back closes the
 * menu, then the panel, then the screen, returning to Main.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	@Test
	public void aLanguageRestartsTheAppInIt() {
		// Switches to Spanish and then back to English, so both directions of a language change
		// are checked.
		Activity main = elegirIdioma(configuracion(Host.boot(30000)), R.id.L_sp);
		List<String> textos = Host.texts(main.getWindow().getDecorView());
		assertTrue(textos.toString(), textos.contains("Menú") && textos.contains("Catedral de Palma") && textos.contains("Cultura"));

		main = elegirIdioma(configuracion(main), R.id.L_eng);
		textos = Host.texts(main.getWindow().getDecorView());
		assertTrue(textos.toString(), textos.contains("Menu") && textos.contains("Palma Cathedral") && textos.contains("Culture"));
	}

	@Test
	public void togglesShowTheirStateAndKeepIt() {
		Activity conf = configuracion(Host.boot(30000));
		// Splash stores the connection mode 1 (switch off) on the first launch online
		assertEquals(R.drawable.switch_off, fondo(conf, R.id.imagenmodcon));
		assertEquals(R.drawable.switch_on, fondo(conf, R.id.imagenmodnotif));
		assertEquals(R.drawable.tick_off, fondo(conf, R.id.icono_tw));
		// Each click flips its toggle; reopening the screen below checks the stored state, not
		// just what was drawn.
		conf.findViewById(R.id.imagenmodcon).performClick();
		conf.findViewById(R.id.imagenmodnotif).performClick();
		conf.findViewById(R.id.L_tw).performClick();

		conf.findViewById(R.id.icon_ciudad).performClick();
		conf.findViewById(R.id.Lconfiguracion_menu).performClick();
		Activity otra = Host.next(conf, 2000);
		assertEquals(R.drawable.switch_on, fondo(otra, R.id.imagenmodcon));
		assertEquals(R.drawable.switch_off, fondo(otra, R.id.imagenmodnotif));
		assertEquals(R.drawable.tick_on, fondo(otra, R.id.icono_tw));
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity conf = configuracion(Host.boot(30000));
		conf.findViewById(R.id.Labout).performClick();
		assertEquals("Mallorca city guide. Version 1.0", Host.texts(conf.findViewById(R.id.Lconfig_acercade)).get(0));
	}

	@Test
	public void panelsOpenOneAtATimeAndBackClosesThemInOrder() {
		Activity conf = configuracion(Host.boot(30000));
		conf.findViewById(R.id.Lselec_idioma).performClick();
		conf.findViewById(R.id.Lmodconex).performClick();
		// Opening the connection-mode panel closes the language one; 01000 marks the second of the
		// five panels in abiertos's order.
		assertEquals("01000", abiertos(conf));
		conf.findViewById(R.id.icon_ciudad).performClick();
		// The first back closes only the menu opened just before, leaving the panel open.
		conf.onBackPressed();
		assertEquals(View.GONE, conf.findViewById(R.id.scroll_menu).getVisibility());
		assertEquals("01000", abiertos(conf));
		conf.onBackPressed();
		assertEquals("00000", abiertos(conf));
		conf.onBackPressed();
		assertTrue(conf.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the settings from the menu, as the user does. */
	private static Activity configuracion(Activity desde) {
		desde.findViewById(R.id.icon_ciudad).performClick();
		desde.findViewById(R.id.Lconfiguracion_menu).performClick();
		return Host.next(desde, 2000);
	}

	/** Chooses a language and confirms; the screen that shows once the app has restarted from Splash. */
	private static Activity elegirIdioma(Activity conf, int idioma) {
		conf.findViewById(R.id.Lselec_idioma).performClick();
		conf.findViewById(idioma).performClick();
		// The chosen language takes effect only after the dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity screen = Host.next(conf, 2000);
		assertTrue(screen instanceof Splash);
		// Follows each screen the previous one started until Main appears or nothing more is
		// started.
		for (Activity next; !(screen instanceof Main) && (next = Host.next(screen, 30000)) != null;)
			screen = next;
		Host.run(500);
		return screen;
	}

	private static int fondo(Activity a, int id) {
		// The drawable resource id the view's background was created from.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Which of the panels (language, connection mode, notifications, networks, about) are open. */
	private static String abiertos(Activity a) {
		String s = "";
		for (int id : new int[] {R.id.Lconfig_idioma, R.id.Lconfig_modocon, R.id.Lconfig_notif, R.id.Lconfig_redes, R.id.Lconfig_acercade})
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		return s;
	}
}
