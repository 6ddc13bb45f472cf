/*
 * Tests the route screen: its list of stops and distances, the discovery offer when the device
 * stands at a stop, and the proofs of a visit by QR code, typed code or Foursquare. Most tests
 * call abreApp to boot and place the device away from every stop, then abre to open a route with a
 * nodoID. nodo reaches a stop inside RestClient's route list so tests can mark or check visits
 * directly. escanea plays the QR scanner by feeding it a camera frame built from a QR code.
 */
package app.mallorca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import recursos.Lista;
import recursos.Nodo;
import recursos.RestClient;
import recursos.Ruta;

@RunWith(RobolectricTestRunner.class)
public class RutaTest {

	@Test
	public void showsTheStopsAndOffersDiscoveryInRange() throws Exception {
		abreApp();
		// Route 1 with nodoID 0, the way a category's list opens it.
		VistaListaRutas r = abre(1, 0);
		List<String> t = Host.texts(r.getWindow().getDecorView());
		assertTrue(t.contains("MONUMENTAL PALMA"));
		// All four stops are still undiscovered.
		assertEquals(4, Collections.frequency(t, "Not discovered yet"));
		// strict order: only the first stop shows its distance; the others are greyed out
		assertEquals(1, Collections.frequency(t, "KM"));
		// 1.11 is the first stop's distance in km from abreApp's location.
		assertTrue(t.contains("1.11"));

		Host.locate(39.5675, 2.6483); // inside stop 1 (place 1)
		Host.run(300);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Standing at the stop brings up the discovery prompt.
		assertEquals(r.getString(R.string.deseadescubrir), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(200);
		Activity r2 = Host.next(r, 1000);
		// Accepting reopens the route screen with the discovered stop's id.
		assertEquals(1, r2.getIntent().getIntExtra("nodoID", 0));
		assertTrue(Host.texts(r2.getWindow().getDecorView()).contains("Foursquare")); // its proof
	}

	@Test
	public void withNoLocationYetTheRouteOpensAndItsDistancesComeWithTheLocation() {
		Host.boot(20000); // the device has no location yet
		Activity listado = Host.start(VistaListado.class, new Intent(Host.app(), VistaListado.class)
				.putExtra("tipo", 0).putExtra("clase", 1).putExtra("id", 41)); // Routes → Cultural routes
		Host.run(500);
		ListView l = (ListView) listado.findViewById(R.id.LstOpciones);
		l.performItemClick(l.getChildAt(0), 0, 0); // Monumental Palma
		Activity r = Host.next(listado, 1000);
		List<String> t = Host.texts(r.getWindow().getDecorView());
		assertTrue(t.contains("MONUMENTAL PALMA"));
		assertEquals(4, Collections.frequency(t, "Not discovered yet"));
		// No distance is shown until a location arrives.
		assertFalse(t.contains("1.11"));

		Host.locate(39.5675, 2.6483); // inside stop 1 (place 1)
		Host.run(300);
		// Once the device is located at the stop, its distance reads 0.00.
		assertTrue(Host.texts(r.getWindow().getDecorView()).contains("0.00"));
		assertEquals(r.getString(R.string.deseadescubrir), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aQrCodeProvesTheVisitWhichStaysAfterARestart() throws Exception {
		abreApp();
		// Stop 1 is marked visited first, since the route's stops go in strict order.
		nodo(1, 1).SetVisitado(true);
		VistaListaRutas r = abre(1, 3); // stop 2 (place 3) discovered: proved by QR
		r.findViewById(R.id.qr).performClick();
		// The intent the QR button started; the same one is used for both scans.
		Intent scan = shadowOf(r).getNextStartedActivity();
		// A code for another place gives a toast and leaves the stop unvisited.
		escanea(r, scan, "https://ws.mallorca-app.example/qr/4");
		assertEquals("Wrong QR code", ShadowToast.getTextOfLatestToast());
		assertFalse(nodo(1, 3).GetVisitado());

		escanea(r, scan, "https://ws.mallorca-app.example/qr/3");
		Host.run(200);
		assertTrue(Host.texts(Host.next(r, 1000).getWindow().getDecorView()).contains("Almudaina Palace"));

		RestClient.setRutas(new Lista<Ruta>()); // a restart: the app's memory is gone
		abreApp();
		// The proved stop still shows after the route list is emptied and the app is booted again.
		assertTrue(Host.texts(abre(1, 0).getWindow().getDecorView()).contains("Almudaina Palace"));
	}

	@Test
	public void aTypedCodeProvesTheVisit() throws Exception {
		abreApp();
		VistaListaRutas r = abre(2, 6); // route 2 stop 2 (place 6) discovered: code BALUARD
		// The code button reveals the text field that takes the typed code.
		r.findViewById(R.id.codigo).performClick();
		EditText t = (EditText) r.findViewById(R.id.textoCodigo);
		// One letter off from the stop's code, so it must be refused.
		t.setText("BALUART");
		// IME_ACTION_SEND goes through the editor-action path, the same one the keyboard's send
		// key takes.
		t.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
		assertFalse(nodo(2, 6).GetVisitado());

		t.setText("BALUARD");
		t.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Host.run(200);
		assertTrue(Host.texts(Host.next(r, 1000).getWindow().getDecorView()).contains("Es Baluard"));
	}

	@Test
	public void aVisitedStopOpensItsDetailAndItsCompassNavigates() throws Exception {
		abreApp();
		nodo(2, 6).SetVisitado(true);
		VistaListaRutas r = abre(2, 0);
		// The row is found by its tag, the Nodo object itself.
		View fila = r.getWindow().getDecorView().findViewWithTag(nodo(2, 6));
		((ViewGroup) fila).getChildAt(2).performClick();
		// The third child of the row starts navigation to place 6's coordinates.
		assertEquals("google.navigation:q=39.5683,2.6405", shadowOf(r).getNextStartedActivity().getDataString());
		fila.performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(VistaDetalle.class.getName(), i.getComponent().getClassName());
		// Tapping the row itself opens the detail of place 6.
		assertEquals(6, i.getIntExtra("poid", 0));
	}

	/** The app open, the device in Palma away from every stop. */
	private static void abreApp() {
		Host.boot(20000);
		// The flag is static on RestClient, so it is reset here instead of carrying over from an
		// earlier test.
		RestClient.alertDialogRutaAbierto = false;
		Host.locate(39.5760, 2.6550);
	}

	/** The route's screen as a category's list opens it (nodoID 0), or as discovering a stop reopens it. */
	private static VistaListaRutas abre(int ruta, int nodo) {
		return Host.start(VistaListaRutas.class,
				new Intent(Host.app(), VistaListaRutas.class).putExtra("rutaID", ruta).putExtra("nodoID", nodo));
	}

	private static Nodo nodo(int ruta, int poi) throws Exception {
		// get(ruta) selects the route, and GetNodoByID takes the place id, not the stop's
		// position.
		return RestClient.getRutas().get(ruta).GetNodoByID(poi);
	}

	/** Plays the camera: the scanner the intent resolves to gets a preview frame (NV21) showing the QR code of texto; its answer goes back to the route. */
	private static void escanea(Activity ruta, Intent scan, String texto) throws Exception {
		// The scan intent is resolved through the package manager to the activity that handles it;
		// nothing resolving throws NullPointerException.
		String clase = Host.app().getPackageManager().resolveActivity(scan, 0).activityInfo.name;
		// setup() drives the scanner activity through creation to the resumed state so it is ready
		// for frames.
		Activity e = Robolectric.buildActivity(Class.forName(clase).asSubclass(Activity.class), new Intent(scan)).setup().get();
		Camera c = Camera.open();
		Camera.Size s = c.getParameters().getPreviewSize();
		// The QR is square with the preview's height as its side, so it fits the frame's shorter
		// side; for a 640×480 preview it is 480 × 480 at the top left.
		BitMatrix m = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, s.height, s.height);
		// An NV21 frame holds width × height luma bytes followed by half as many chroma bytes,
		// hence 3/2 (460800 bytes for 640×480).
		byte[] yuv = new byte[s.width * s.height * 3 / 2];
		// Luma is 0 where a QR module is set and 255 elsewhere, including columns right of the
		// code; the chroma bytes are 128, which means no colour.
		for (int i = 0; i < yuv.length; i++)
			yuv[i] = (byte) (i >= s.width * s.height ? 128 : i % s.width < m.getWidth() && m.get(i % s.width, i / s.width) ? 0 : 255);
		((Camera.PreviewCallback) e).onPreviewFrame(yuv, c);
		// Returns the scanner's result code and intent to the route as the answer to its scan
		// request.
		shadowOf(ruta).receiveResult(scan, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}
}
