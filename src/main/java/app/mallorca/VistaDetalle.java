/*
 * Shows one point of interest, found in RestClient.getPois() by the Integer "poid" extra, and
 * wires every action of its detail screen. onResume sets up the auto-advancing image pager and the
 * closing receiver, then calls Iniciar. Iniciar fills the texts, comments, contact rows, favourite
 * toggle, share and "more" popups and side menu. If the POI's auxiliary fields were never fetched,
 * MiTareaCamposAuxiliares loads them off the UI thread and calls Iniciar again. Foursquare tips
 * pass through PreCheckin, lanzaCheckFS, loginFS when no token exists, CheckFS and MiTareaCheckFS,
 * while navigation sends closing broadcasts before starting the next screen.
 */
package app.mallorca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import facebook.BaseDialogListener;
import facebook.BaseRequestListener;
import facebook.LoginButton;
import facebook.SessionEvents;
import facebook.SessionStore;

import fragments.FramentImage;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import recursos.CampoAuxiliar;
import recursos.Categoria;
import recursos.FsAPI;
import recursos.Funciones;
import recursos.Image;
import recursos.Lista;
import recursos.NoElementoException;
import recursos.PageControl;
import recursos.Parking;
import recursos.RedSocial;
import recursos.RestClient;

/**
 * Most fields are filled in onResume, not onCreate, so each resume reloads the POI and rebinds the
 * views. The anonymous listeners read the fields when they are clicked, not when they are bound.
 */
public class VistaDetalle extends BaseFragmentActivity {
	/**
	 * Starts true so the first tap on a tip field clears its text. It is shared by the dialog and
	 * the inline form, and nothing sets it back to true.
	 */
	boolean isFirstClick = true;
	/**
	 * Latch for loginFS. It is reset to false at each login and set true on the first redirect URL
	 * that carries a token, so the token is saved and CheckFS runs once even if more pages start
	 * after it.
	 */
	boolean ejecutadoFS = false;
	Drawable imagen = null;
	/**
	 * POI on show, taken from RestClient.getPois() in onResume. Listeners read it when clicked, so
	 * they see the one from the latest resume.
	 */
	private Parking pos;
	/**
	 * Display density, the dp-to-pixel factor. cargarMenu multiplies by it: 15 dp × 2.0 gives 30
	 * px of margin.
	 */
	private float d;
	/**
	 * Key of the POI, read from the "poid" extra. It is passed on to other screens and forms both
	 * the favourite preference key and the shared link.
	 */
	private Integer PoiID;
	private boolean primera;
	Drawable[] images;
	private List<Boolean> imagencargada;

	/**
	 * Action of the first broadcast sent by finalizarVistaListado.
	 */
	public static final String BROADCAST_FINALIZAR = "app.mallorca.FINALIZARLISTADO";
	private ProgressDialog dialog;
	Display display;

	private Facebook mFacebook;
	/**
	 * Runs Graph requests off the UI thread. It is made together with mFacebook in
	 * IniciarFacebook, and SampleDialogListener uses it to fetch the new post.
	 */
	private AsyncFacebookRunner mAsyncRunner;
	// No view of this screen is bound to these two: they stay null.
	private Button mPostButton;
	private TextView mText;
	// One of each for this screen, registered when sharing on Facebook, removed at onDestroy.
	private SampleAuthListener authListener = new SampleAuthListener();
	private SampleLogoutListener logoutListener = new SampleLogoutListener();
	PageControl mPageControl;
	/**
	 * This activity, set in onResume and used as the Context of toasts and tip dialogs.
	 */
	Activity este;
	int actualPage = 0;
	/**
	 * Posts handlerImages on the main thread; onPause removes any pending run.
	 */
	Handler mHandlerContador = new Handler();
	/**
	 * Milliseconds between slideshow steps. The first step waits twice this, 6000 ms.
	 */
	int segundos = 3000;

	private ViewPager mViewPager;
	private LoginButton mLoginButton;
	/**
	 * Tip text field last chosen by PreCheckin: the dialog's own EditText for type 0, or the
	 * layout's Txt_opinion for type 1. CheckFS sends whatever it holds at that moment.
	 */
	EditText comentarioFS;
	/**
	 * Foursquare venue id of the POI, copied in onResume. Null, empty or the literal "null" mean
	 * there is no venue, and the Foursquare controls are then hidden or answer with a toast.
	 */
	private String fs_id;

	/**
	 * Finishes this screen on any broadcast it gets. onResume registers it for the
	 * FINALIZARBUSUEDA action, which this screen also sends itself before opening the map.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish(); // finalizamos el activity
		}
	};
	private String bus = "";

	/**
	 * Tears down in reverse of set-up: detaches the view tree, drops the receiver and removes the
	 * Facebook session listeners. It then asks for garbage collection before the base class
	 * finishes.
	 */
	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.vistadetalle));
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, as when onResume failed before registering it. The error is therefore only
		// printed.
		try {
			// liberar el memoria del receiver
			unregisterReceiver(receiver);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Removes the listeners IniciarFacebook adds, so SessionEvents keeps no reference to this
		// finished activity.
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		System.gc();
		Runtime.getRuntime().gc();

		super.onDestroy();
	}

	/**
	 * Walks the tree depth first. Each background drawable loses its callback, so it no longer
	 * points back at its view, and each ViewGroup is emptied after its children are handled.
	 * AdapterView is skipped for removeAllViews because it throws UnsupportedOperationException
	 * there.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (!AdapterView.class.isInstance(view))
				((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Stops the slideshow while the screen is not in front; onResume schedules it again.
	 */
	@Override
	public void onPause() {
		mHandlerContador.removeCallbacks(handlerImages);
		super.onPause();
	}

	/**
	 * One slideshow step: moves the pager to the next image and schedules itself again. With 3
	 * images the pages go 0, 1, 2, 0. Calling removeCallbacks first keeps a single pending run
	 * even if it was posted twice.
	 */
	public Runnable handlerImages = new Runnable() {
		@Override
		public void run() {
			mHandlerContador.removeCallbacks(handlerImages);
			int currentPage = mViewPager.getCurrentItem();

			// Wraps past the last image. With size 3, 2 + 1 = 3 equals the size, so the pager goes
			// back to 0.
			currentPage = currentPage + 1;
			if (currentPage == pos.getListaImagenes().size()) {
				currentPage = 0;
			}
			// false jumps to the page without the scroll animation.
			mViewPager.setCurrentItem(currentPage, false);
			mHandlerContador.postDelayed(this, segundos);
		}
	};

	/**
	 * Rebuilds the whole screen on each resume: reads the POI again, sets up the pager, the map
	 * link, the receiver and the views, then fetches missing auxiliary fields. Any
	 * NoElementoException in the block, including one from Iniciar, ends in the dialog at the
	 * bottom, which leads to Main.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {

			d = getResources().getDisplayMetrics().density;
			Bundle extras = getIntent().getExtras();

			// RestClient keeps the current context and activity in static fields, so from here on
			// this screen is the one it reports to.
			RestClient.context = getApplicationContext();
			RestClient.activity = VistaDetalle.this;

			// The launching intent must carry an Integer under "poid"; the cast fails for any
			// other type.
			PoiID = (Integer) extras.get("poid");

			pos = RestClient.getPois().get(PoiID);

			// The pager and its dots are set up only when the POI has an image list. Without one
			// the slideshow never starts.
			if (pos != null && pos.getListaImagenes() != null) {

				PageControl mPageControl = (PageControl) findViewById(R.id.page_contr);
				// The old dots are cleared before setPageCount, because the same control is reused
				// on each resume.
				mPageControl.removeAllViews();

				// A fresh adapter is made on each resume, fed with the POI's image list.
				AppSectionsPagerAdapter mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
						getSupportFragmentManager(), pos.getListaImagenes());

				mViewPager = (ViewPager) findViewById(R.id.pager);
				mViewPager.setAdapter(mAppSectionsPagerAdapter);
				mAppSectionsPagerAdapter.notifyDataSetChanged();

				// consume touches; the pages only change automatically
				mViewPager.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}

				});

				// One dot per image.
				mPageControl.setPageCount(pos.getListaImagenes().size());

				// Keeps the highlighted dot on the page the pager shows.
				mViewPager
						.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								mPageControl.setCurrentPage(position);
							}
						});
				mViewPager.setAnimationCacheEnabled(false);
				mPageControl.setCurrentPage(0);

				// The first step comes after segundos * 2 = 6000 ms; handlerImages then repeats
				// every 3000 ms.
				mHandlerContador.postDelayed(handlerImages, segundos * 2);
			}

			// Map link. It sends FINALIZARBUSUEDA, which closes the screens listening for it, this
			// one included. It then opens MapaActivity on the same POI and finishes.
			findViewById(R.id.mapclick).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(VistaDetalle.this,
									MapaActivity.class);
							intent.putExtra("poid", PoiID);
							// mandamos un broacast al map;

							Intent broadcastmapa = new Intent();
							broadcastmapa
									.setAction("app.mallorca.FINALIZARBUSUEDA");
							sendBroadcast(broadcastmapa);// enviamos el
															// broadcast

							startActivity(intent);
							finish();
						}
					});

			// Registered on each resume, so a later FINALIZARBUSUEDA from any screen closes this
			// one.
			IntentFilter filter = new IntentFilter();
			filter.addAction("app.mallorca.FINALIZARBUSUEDA");
			registerReceiver(receiver, filter);

			// The favourites shortcut shows only while RestClient.favoritos holds at least one
			// POI.
			View txvFav = findViewById(R.id.icon_fav);
			if (RestClient.favoritos.size() == 0) {
				txvFav.setVisibility(View.GONE);
			} else {
				txvFav.setVisibility(View.VISIBLE);
			}

			imagencargada = new ArrayList<Boolean>();
			primera = false;

			display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();

			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.cargando_datos));
			dialog.setCancelable(false);
			este = VistaDetalle.this;

			// fs_id is refreshed only when a POI was found. Iniciar reads it to show or hide the
			// Foursquare controls.
			if (pos != null) {
				fs_id = pos.GetFsID();
			}

			// Iniciar first paints what is already loaded. If the auxiliary fields were never
			// fetched, the task fetches them and calls Iniciar again from onPostExecute.
			Iniciar();
			if (pos.CamposAuxiliaresTomados() == false) {
				new MiTareaCamposAuxiliares().execute("");
			}

		} catch (NoElementoException ex) {
			ex.printStackTrace();
			AlertDialog.Builder b2 = new AlertDialog.Builder(VistaDetalle.this);
			b2.setTitle(getString(R.string.datosnoactualizados));
			b2.setMessage(getString(R.string.losdatosnoactualizados));
			b2.setPositiveButton(getString(R.string.aceptar),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(VistaDetalle.this, Main.class);
							startActivity(i);
							finish();
						}
					});
			AlertDialog alert = b2.create();
			alert.show();
			return;
		}

	}

	/**
	 * Only sets the untitled window and the layout; requestWindowFeature must come before
	 * setContentView. All binding waits for onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.detalle);

	}

	/**
	 * Sends two broadcasts, BROADCAST_FINALIZAR and then FINALIZARBUSUEDA. Receivers registered
	 * for them finish their screens, and this screen's receiver answers the second. Navigation
	 * handlers call it right before starting the next screen and finishing.
	 */
	public void finalizarVistaListado() {
		Intent broadcast = new Intent();
		// enviamos un broacast para finalizar
		// la vista del listado.
		broadcast.setAction(BROADCAST_FINALIZAR);
		sendBroadcast(broadcast);// enviamos el broadcast

		Intent broadcastmapa = new Intent();
		broadcastmapa.setAction("app.mallorca.FINALIZARBUSUEDA");
		sendBroadcast(broadcastmapa);// enviamos el broadcast
	}

	/**
	 * Fills every view from pos and binds all handlers. It runs from onResume and again after the
	 * auxiliary fields arrive, so each step either overwrites or clears what a previous run left.
	 * Listeners are replaced rather than stacked, because setOnClickListener keeps only one.
	 */
	public void Iniciar() throws NoElementoException {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int anchoPantalla = displaymetrics.widthPixels;
		int altoPantalla = displaymetrics.heightPixels;

		int alto_barras = ((96 * altoPantalla) / 974);

		View txvFav = findViewById(R.id.icon_fav);

		// All the binding below sits inside this check, so a layout without icon_fav leaves the
		// screen unbound.
		if (txvFav != null) {
			if (RestClient.favoritos.size() == 0) {
				txvFav.setVisibility(View.GONE);
			} else {
				txvFav.setVisibility(View.VISIBLE);
			}

			// Favourites shortcut: closes the other screens, then opens VistaListado with the
			// extras clase 2, tipo 1 and catID 0.
			txvFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VistaDetalle.this,
							VistaListado.class);
					intent.putExtra("clase", 2);
					intent.putExtra("tipo", 1);
					intent.putExtra("catID", 0);

					finalizarVistaListado();
					startActivity(intent);
					finish();

				}
			});

			// The back arrow goes through onBackPressed, so it first closes any open panel rather
			// than leaving the screen.
			findViewById(R.id.atras).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();

						}
					});

			// Quick search opens on top, and this screen stays open.
			TextView txvbusq = (TextView) findViewById(R.id.icon_busq);
			txvbusq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VistaDetalle.this,
							VistaBusquedaRapida.class);
					startActivity(intent);
				}
			});

			final TextView direccionpoi = (TextView) findViewById(R.id.adress_poi_bar);

			final TextView direccionpoi2 = (TextView) findViewById(R.id.txv_dir_post);
			final LinearLayout Ly_direccionpoi2 = (LinearLayout) this
					.findViewById(R.id.dir_post);
			final LinearLayout sep_direccionpoi2 = (LinearLayout) this
					.findViewById(R.id.separador_dir_post);

			final TextView telefono = (TextView) findViewById(R.id.txv_telefono);
			final LinearLayout ly_telefono = (LinearLayout) findViewById(R.id.telefono);
			final LinearLayout sep_telefono = (LinearLayout) findViewById(R.id.separador_tlf);

			final TextView correo = (TextView) findViewById(R.id.txv_correo_elec);
			final LinearLayout ly_correo = (LinearLayout) findViewById(R.id.correo_elec);
			final LinearLayout sep_correo = (LinearLayout) findViewById(R.id.separador_correo);

			final TextView web = (TextView) findViewById(R.id.txv_web);
			final LinearLayout ly_web = (LinearLayout) findViewById(R.id.web);
			final LinearLayout sep_web = (LinearLayout) findViewById(R.id.separador_web);

			final TextView nombre = (TextView) findViewById(R.id.nombre);
			final TextView nombrepoi = (TextView) findViewById(R.id.nombre_poi_bar);
			final TextView descripcion = (TextView) findViewById(R.id.descripcion);

			final View mostrarOp = findViewById(R.id.mostraropinion);
			final LinearLayout fullOp = (LinearLayout) findViewById(R.id.full_opiniones);
			final RelativeLayout relativeOp = (RelativeLayout) findViewById(R.id.relative_opinion);

			// The opinions link appears only with a usable venue id. INVISIBLE keeps its space in
			// the layout.
			if (fs_id != null && fs_id.length() > 0 && !fs_id.equals("null")
					&& !fs_id.equals("")) {
				mostrarOp.setVisibility(View.VISIBLE);
			} else {
				mostrarOp.setVisibility(View.INVISIBLE);
			}

			// comentario fs click
			mostrarOp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ScrollView scrollDetalle = (ScrollView) findViewById(R.id.scrollDetalle);
					// Only null and "null" are refused here. An empty id never gets this far,
					// since the link is not shown then.
					if (fs_id == null || fs_id.equals("null")) {
						Toast.makeText(este,
								getString(R.string.nosepuedevalorfs),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Shows the opinions panel, then scrolls toward the bottom. smoothScrollTo
						// clamps the target to the scroll range, so +300 simply means the end.
						fullOp.setVisibility(View.VISIBLE);
						relativeOp.setVisibility(View.VISIBLE);
						Log.e("", "ver opinioes;");

						try {
							scrollDetalle.smoothScrollTo(0,
									scrollDetalle.getBottom() + 300);
							scrollDetalle.postInvalidate();
						} catch (Exception e) {
						}
					}
				}
			});

			// Taps on the dim backdrops behind the popups act as back, which closes the open
			// popup.
			View transparente = findViewById(R.id.trans_mas);
			transparente.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			View transparente1 = findViewById(R.id.trans_compartir);
			transparente1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			TextView view = (TextView) findViewById(R.id.calmedia);

			// Gallery button: opens VistaDetalleGaleriaSli with the POI key under "id" and
			// finishes this screen.
			findViewById(R.id.mostrar_imagenes).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(VistaDetalle.this,
									VistaDetalleGaleriaSli.class);

							intent.putExtra("id", PoiID);
							startActivity(intent);
							finish();
						}
					});

			final ImageView favorito = (ImageView) findViewById(R.id.favorito);
			LinearLayout LyFav = (LinearLayout) findViewById(R.id.fav);

			// Favourite state lives in the private "favoritos" preferences under "id" + PoiID;
			// PoiID 42 gives "id42". A missing key means not a favourite. RestClient.favoritos is
			// the in-memory list kept in step with it.
			SharedPreferences settings = getSharedPreferences("favoritos",
					Context.MODE_PRIVATE);
			boolean valor = settings.getBoolean("id" + PoiID, false);

			Funciones.log("", "id" + PoiID);
			Funciones.log("", "favorito-> " + valor);

			if (valor) {
				favorito.setImageResource(R.drawable.icono_favoritos_on);
			} else {
				favorito.setImageResource(R.drawable.icono_favoritos_off);
			}

			// One editor serves every toggle; commit writes each change at once.
			final SharedPreferences.Editor editor = settings.edit();

			LyFav.setClickable(true);
			LyFav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Reads the stored flag on each tap, not the value read at binding, so the
					// toggle follows the saved state.
					boolean valor = settings.getBoolean("id"
							+ String.valueOf(PoiID), false);
					Funciones.log("", "valor" + valor);
					Funciones.log("", "id" + String.valueOf(PoiID));
					Funciones.log("", "favorito-> " + valor);
					// favorito
					if (valor == true) {
						favorito.setImageResource(R.drawable.icono_favoritos_off);
						pos.setFavorito(false);
						editor.putBoolean("id" + String.valueOf(PoiID), false);
						editor.commit();
						Funciones.log("", "tam de favoritos antes-> "
								+ RestClient.favoritos.size());
						// remove drops the first element equal to pos.
						RestClient.favoritos.remove(pos);

						Funciones.log("", "tam de favoritos despues-> "
								+ RestClient.favoritos.size());

						if (RestClient.favoritos == null
								|| RestClient.favoritos.isEmpty()
								|| RestClient.favoritos.size() == 0) {
							View txvFav = findViewById(R.id.icon_fav);

							txvFav.setVisibility(View.GONE);

						}
					}// no favorito
					else {
						// Turning on does the same steps the other way, and the shortcut shows
						// again.
						pos.setFavorito(true);
						favorito.setImageResource(R.drawable.icono_favoritos_on);
						editor.putBoolean("id" + String.valueOf(PoiID), true);
						editor.commit();
						RestClient.favoritos.add(pos);

						if (RestClient.favoritos != null
								&& !RestClient.favoritos.isEmpty()
								&& RestClient.favoritos.size() > 0) {
							View txvFav = findViewById(R.id.icon_fav);
							txvFav.setVisibility(View.VISIBLE);

						}
					}
				}

			});

			final LinearLayout opiniones = (LinearLayout) findViewById(R.id.opiniones);
			final LinearLayout opiniones_ocultas = (LinearLayout) findViewById(R.id.opiniones_ocultas);
			final LinearLayout see_opinion = (LinearLayout) findViewById(R.id.see_opnion);
			final LinearLayout sep_opinion = (LinearLayout) findViewById(R.id.sep_see_more);
			// Iniciar runs again on each resume and after the auxiliary fields arrive, so the
			// comment rows of the previous run are dropped first.
			opiniones.removeAllViews();
			opiniones_ocultas.removeAllViews();

			Double r;
			TextView user;
			TextView comen;
			LinearLayout espacio;
			TextView urldet;
			LinearLayout espacio1;

			// Density is truncated to an int: 1.5 gives 1 and 3.0 gives 3. The name column is 200
			// times that in pixels.
			final int densityPixels = (int) getResources().getDisplayMetrics().density;
			Funciones.log("", "comentarios" + pos.getComentariosFS().toString());
			Funciones.log("", "r" + pos.GetRating());

			// Each inner list is one comment. Index 0 is its text, 1 a link that may be empty, 2
			// the time in Unix seconds and 3 the author's name.
			final ArrayList<ArrayList<String>> comentarios2 = pos
					.getComentariosFS();

			// Three or fewer comments all fit in the visible block. That block gets padding here,
			// and the see-more control is hidden below.
			if (comentarios2.size() < 4) {
				opiniones.setPadding(15, 20, 15, 20);
			}

			TextView rate = (TextView) findViewById(R.id.calmedia);
			// A rating of exactly 0 shows "--"; any other value appears in bold.
			r = pos.GetRating();
			if (r == 0) {
				rate.setText("--");
			} else {
				rate.setText(Html.fromHtml("<b>" + r + "</b>"));
			}

			// Day, short month name and year, with the month in the device's default locale.
			final SimpleDateFormat formato = new SimpleDateFormat("dd/MMM/yyyy");

			// the first three comments are visible, the rest go to the hidden block
			for (int z = 0; z < comentarios2.size(); z++) {

				// Each row adds, in order: name, date, a 10 px gap, the text, the link if any, a
				// 20 px gap, a 2 px separator line and another 20 px gap.
				if (z < 3) {

					anchoPantalla -= densityPixels * 10;

					user = new TextView(this);
					// The name is a single line cut with an ellipsis at its end.
					user.setWidth(densityPixels * 200);
					user.setText(comentarios2.get(z).get(3));
					user.setTextSize(16);
					user.setEllipsize(TextUtils.TruncateAt.END);
					user.setSingleLine();
					user.setTextColor(Color.parseColor("#686868"));
					RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					l1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					opiniones.addView(user, l1);
					TextView fecha = new TextView(this);
					// Field 2 must be decimal seconds, or Long.parseLong throws
					// NumberFormatException. It is multiplied by 1000 because Date takes
					// milliseconds.
					fecha.setText(formato.format(new Date(Long
							.parseLong(comentarios2.get(z).get(2)) * 1000)));
					fecha.setTextColor(Color.parseColor("#686868"));
					RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					l2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					opiniones.addView(fecha, l2);
					espacio1 = new LinearLayout(this);
					LinearLayout.LayoutParams Paramses1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 10);
					espacio1.setLayoutParams(Paramses1);
					opiniones.addView(espacio1);
					comen = new TextView(this);
					comen.setText(comentarios2.get(z).get(0));
					comen.setTextColor(Color.parseColor("#686868"));
					opiniones.addView(comen);

					// Final copy of the index for the link listener. This local pos hides the POI
					// field inside the block.
					final int pos = z;
					// The link row exists only for a non-empty link. Tapping it asks for
					// confirmation before opening the address with ACTION_VIEW.
					if (comentarios2.get(z).get(1).length() > 0) {
						urldet = new TextView(this);
						SpannableString curl = new SpannableString(
								comentarios2.get(z).get(1));
						curl.setSpan(new UnderlineSpan(), 0, curl.length(), 0);
						urldet.setText(curl);
						urldet.setTextColor(Color.parseColor("#686868"));
						urldet.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										VistaDetalle.this);
								alertDialog.setMessage("¿"
										+ getResources().getString(
												R.string.abrir_url)
										+ " "
										+ comentarios2.get(pos).get(1)
										+ "?");
								alertDialog.setTitle(getResources().getString(
										R.string.navegar_a)
										+ " "
										+ comentarios2.get(pos).get(1));
								alertDialog.setCancelable(false);
								alertDialog.setPositiveButton(
										getResources().getString(R.string.si),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent browserIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(comentarios2
																.get(pos)
																.get(1)));
												startActivity(browserIntent);
											}
										});
								alertDialog.setNegativeButton(
										getResources().getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});

								alertDialog.show();

							}
						});
						opiniones.addView(urldet);
					}

					espacio = new LinearLayout(this);
					LinearLayout.LayoutParams Paramses = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 20);
					espacio.setLayoutParams(Paramses);
					opiniones.addView(espacio);

					LinearLayout borde = new LinearLayout(this);
					LinearLayout.LayoutParams Paramsborde = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 2);
					borde.setLayoutParams(Paramsborde);
					borde.setBackgroundColor(getResources().getColor(
							R.color.separador_comentarios));
					opiniones.addView(borde);

					LinearLayout espacio3 = new LinearLayout(this);
					LinearLayout.LayoutParams Paramses3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 20);
					espacio3.setLayoutParams(Paramses3);
					opiniones.addView(espacio3);
				} else {
					// Same row as above, added to opiniones_ocultas, which stays hidden until
					// see-more is tapped.
					anchoPantalla -= densityPixels * 10;

					user = new TextView(this);
					user.setWidth(densityPixels * 200);
					user.setText(comentarios2.get(z).get(3));
					user.setTextSize(16);
					user.setEllipsize(TextUtils.TruncateAt.END);
					user.setSingleLine();
					user.setTextColor(Color.parseColor("#686868"));
					RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					l1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					opiniones_ocultas.addView(user, l1);

					TextView fecha = new TextView(this);
					fecha.setText(formato.format(new Date(Long
							.parseLong(comentarios2.get(z).get(2)) * 1000)));
					fecha.setTextColor(Color.parseColor("#686868"));
					RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					l2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					opiniones_ocultas.addView(fecha, l2);
					espacio1 = new LinearLayout(this);
					LinearLayout.LayoutParams Paramses1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 10);
					espacio1.setLayoutParams(Paramses1);
					opiniones_ocultas.addView(espacio1);
					comen = new TextView(this);
					comen.setText(comentarios2.get(z).get(0));
					comen.setTextColor(Color.parseColor("#686868"));
					opiniones_ocultas.addView(comen);

					final int pos = z;
					if (comentarios2.get(z).get(1).length() > 0) {
						urldet = new TextView(this);
						SpannableString curl = new SpannableString(
								comentarios2.get(z).get(1));
						curl.setSpan(new UnderlineSpan(), 0, curl.length(), 0);
						urldet.setText(curl);
						urldet.setTextColor(Color.parseColor("#686868"));

						urldet.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										VistaDetalle.this);
								alertDialog.setMessage("¿"
										+ getResources().getString(
												R.string.abrir_url)
										+ " "
										+ comentarios2.get(pos).get(1)
										+ "?");
								alertDialog.setTitle(getResources().getString(
										R.string.navegar_a)
										+ " "
										+ comentarios2.get(pos).get(1));
								alertDialog.setCancelable(false);
								alertDialog.setPositiveButton(
										getResources().getString(R.string.si),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent browserIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(comentarios2
																.get(pos)
																.get(1)));
												startActivity(browserIntent);
											}
										});
								alertDialog.setNegativeButton(
										getResources().getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});

								alertDialog.show();

							}
						});
						opiniones_ocultas.addView(urldet);
					}

					espacio = new LinearLayout(this);
					LinearLayout.LayoutParams Paramses = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 20);
					espacio.setLayoutParams(Paramses);
					opiniones_ocultas.addView(espacio);

					LinearLayout borde = new LinearLayout(this);
					LinearLayout.LayoutParams Paramsborde = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 2);
					borde.setLayoutParams(Paramsborde);
					borde.setBackgroundColor(getResources().getColor(
							R.color.separador_comentarios));
					opiniones_ocultas.addView(borde);

					LinearLayout espacio3 = new LinearLayout(this);
					LinearLayout.LayoutParams Paramses3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 20);
					espacio3.setLayoutParams(Paramses3);
					opiniones_ocultas.addView(espacio3);

				}

			}
			// With more than three comments the see-more control stays. Tapping it shows the
			// hidden block and hides the control and its separator.
			if (comentarios2.size() < 4) {
				see_opinion.setVisibility(View.GONE);
			}

			see_opinion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sep_opinion.setVisibility(View.GONE);
					see_opinion.setVisibility(View.GONE);
					opiniones_ocultas.setVisibility(View.VISIBLE);
				}
			});

			int infopoibar = findViewById(R.id.infopoi_bar).getWidth();

			// The address appears in both the header bar and the address row.
			direccionpoi.setText(pos.getDireccion());

			nombre.setText(pos.getNombre());

			direccionpoi2.setText(pos.getDireccion());

			String nombre2 = pos.getNombre();
			try {
				String nombreutf8 = Funciones.unescape(nombre2);
				Funciones.log("", nombreutf8);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			nombrepoi.setText(pos.getNombre());

			descripcion.setText(pos.getDescripcion());

			// An empty address hides the row and its separator; getDireccion must not return null
			// here.
			if (pos.getDireccion().length() > 0) {
				direccionpoi2.setText(pos.getDireccion());
			} else {
				Ly_direccionpoi2.setVisibility(View.GONE);
				sep_direccionpoi2.setVisibility(View.GONE);
			}

			Ly_direccionpoi2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Coordinates are stored as integer millionths of a degree: 40500000 / 1E6
					// gives 40.5. The google.navigation URI asks a navigation app for directions
					// to that point.
					Double latitude = pos.getLatitud() / 1E6;
					Double longitude = pos.getLongitud() / 1E6;

					String location = latitude.toString() + "," + longitude;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + location));
					startActivity(intent);
				}
			});

			// Phone, email and web rows follow one rule. A row is hidden with its separator when
			// the value is empty or the literal "null", and shown underlined otherwise. Each
			// SpannableString is built before the check, so the getters must not return null.
			SpannableString ctlf = new SpannableString(pos.getTelefono());

			ctlf.setSpan(new UnderlineSpan(), 0, ctlf.length(), 0);
			if (ctlf.length() == 0 || pos.getTelefono().equals("null")) {
				ly_telefono.setVisibility(View.GONE);

				sep_telefono.setVisibility(View.GONE);
			} else {
				telefono.setText(ctlf);
			}

			SpannableString cmail = new SpannableString(pos.GetEmail());
			cmail.setSpan(new UnderlineSpan(), 0, cmail.length(), 0);

			if (cmail.length() == 0 || pos.GetEmail().equals("null")
					|| pos.GetEmail() == null) {
				ly_correo.setVisibility(View.GONE);
				sep_correo.setVisibility(View.GONE);
			}

			else {
				correo.setText(cmail);
			}

			SpannableString cweb = new SpannableString(pos.getUrl());
			cweb.setSpan(new UnderlineSpan(), 0, cweb.length(), 0);
			if (cweb.length() == 0 || pos.getUrl().equals("null")) {
				ly_web.setVisibility(View.GONE);
				sep_web.setVisibility(View.GONE);
			}

			else {
				web.setText(cweb);
			}

			// Phone row: after confirmation it opens the dialer with the trimmed number filled in.
			// ACTION_DIAL does not place the call itself.
			ly_telefono.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							VistaDetalle.this);
					alertDialog.setMessage("¿"
							+ getResources().getString(R.string.llamada) + " "
							+ pos.getNombre() + "?");
					alertDialog.setTitle(getResources().getString(
							R.string.llamada)
							+ " " + pos.getTelefono());
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton(
							getResources().getString(R.string.si),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent callIntent = new Intent(
											Intent.ACTION_DIAL, Uri.parse("tel:"
													+ pos.getTelefono().trim()));

									startActivity(callIntent);
								}
							});
					alertDialog.setNegativeButton(
							getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					alertDialog.show();
				}
			});

			// Web row: after confirmation it opens the POI's URL with ACTION_VIEW.
			ly_web.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							VistaDetalle.this);
					alertDialog.setMessage("¿"
							+ getResources().getString(R.string.abrir_url)
							+ " " + pos.getUrl() + "?");
					alertDialog.setTitle(getResources().getString(
							R.string.navegar_a)
							+ " " + pos.getUrl());
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton(
							getResources().getString(R.string.si),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(pos.getUrl()));

									startActivity(browserIntent);
								}
							});
					alertDialog.setNegativeButton(
							getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					alertDialog.show();
				}
			});

			// Email row: after confirmation it starts ACTION_SEND as text/plain, with the POI's
			// address as recipient and a fixed subject. The user picks the app.
			ly_correo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							VistaDetalle.this);
					alertDialog.setMessage("¿"
							+ getResources().getString(R.string.enviar_email)
							+ " " + pos.GetEmail() + "?");
					alertDialog.setTitle(getResources().getString(
							R.string.email_a)
							+ " " + pos.GetEmail());
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton(
							getResources().getString(R.string.si),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									Intent emailIntent = new Intent(
											Intent.ACTION_SEND);
									// The intent does not have a URI, so declare
									// the "text/plain"
									// MIME type
									emailIntent.setType("text/plain");
									emailIntent.putExtra(Intent.EXTRA_EMAIL,
											new String[] { pos.GetEmail() }); // recipients
									emailIntent.putExtra(Intent.EXTRA_SUBJECT,
											"Desde app Gandía");
									startActivity(emailIntent);

								}
							});
					alertDialog.setNegativeButton(
							getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					alertDialog.show();

				}
			});

			// The add-opinion button shows only with a usable venue id. It opens the inline form
			// through PreCheckin(1).
			final View addfs = findViewById(R.id.add_opnion);

			if (fs_id != null && !fs_id.equals("null") && !fs_id.equals("")) {
				addfs.setVisibility(View.VISIBLE);
			} else {
				addfs.setVisibility(View.GONE);
			}

			addfs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (fs_id == null || fs_id.equals("null")) {
						Toast.makeText(este,
								getString(R.string.nosepuedecompartfs),
								Toast.LENGTH_SHORT).show();
					} else {
						PreCheckin(1);
					}
				}
			});

			// share
			final LinearLayout div_compartir = (LinearLayout) findViewById(R.id.div_compartir);
			final RelativeLayout trans_div_compartir = (RelativeLayout) findViewById(R.id.trans_compartir);

			LinearLayout compartir = (LinearLayout) findViewById(R.id.compartir);
			final RelativeLayout fb = (RelativeLayout) findViewById(R.id.fb);

			// The Foursquare share option follows the same venue rule as the opinion controls.
			final RelativeLayout fs = (RelativeLayout) findViewById(R.id.fs);
			final RelativeLayout tw = (RelativeLayout) findViewById(R.id.tw);

			if (fs_id != null && fs_id.length() > 0 && !fs_id.equals("null")
					&& !fs_id.equals("")) {
				fs.setVisibility(View.VISIBLE);
			} else {
				fs.setVisibility(View.GONE);
			}

			// Foursquare share: closes the share popup. It needs a venue and a connection before
			// opening the tip dialog through PreCheckin(0).
			fs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					div_compartir.setVisibility(View.GONE);
					trans_div_compartir.setVisibility(View.GONE);

					if (fs_id == null || fs_id.equals("null")) {
						Toast.makeText(este,
								getString(R.string.nosepuedecompartfs),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!RestClient.isOnline()) {
							Toast.makeText(este,
									getString(R.string.sinconexion),
									Toast.LENGTH_SHORT).show();

						} else {
							PreCheckin(0);
						}
					}

				}
			});

			// Facebook share: closes the popup and opens the feed dialog.
			fb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					div_compartir.setVisibility(View.GONE);
					trans_div_compartir.setVisibility(View.GONE);

					IniciarFacebook();
				}
			});

			// Twitter share: opens the tweet intent URL with the POI link, qr_url_prefix + PoiID.
			// It also records the share with RestClient in the background.
			tw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					div_compartir.setVisibility(View.GONE);
					trans_div_compartir.setVisibility(View.GONE);

					String composeURL = "https://twitter.com/intent/tweet?text=TU TEXTO AQUÍ &url="
							+ RestClient.qr_url_prefix + String.valueOf(PoiID);
					Uri composeUri = Uri.parse(composeURL);
					startActivity(new Intent(Intent.ACTION_VIEW, composeUri));
					new MiTareaRedSocial().execute(RedSocial.twitter);

				}
			});

			// The share button shows the popup and its backdrop; back or a tap on the backdrop
			// hides them.
			compartir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					div_compartir.setVisibility(View.VISIBLE);
					trans_div_compartir.setVisibility(View.VISIBLE);
				}
			});

			// mas
			final LinearLayout div_mas = (LinearLayout) findViewById(R.id.div_mas);
			final RelativeLayout trans_div_mas = (RelativeLayout) findViewById(R.id.trans_mas);

			LinearLayout mas = (LinearLayout) findViewById(R.id.mas);
			final RelativeLayout lcercanos = (RelativeLayout) findViewById(R.id.nearpois);

			final RelativeLayout mapa_emer = (RelativeLayout) findViewById(R.id.mapa_emer);
			// The map option shows only when GetLocalizado is not 0.
			if (pos.GetLocalizado() == 0) {

				mapa_emer.setVisibility(View.GONE);

			} else {
				mapa_emer.setVisibility(View.VISIBLE);
			}

			final RelativeLayout raumentada_emer = (RelativeLayout) findViewById(R.id.raumentada_emer);

			// Nearby POIs: opens VistaListado with tipo 2 and the POI key, closing the other
			// screens and this one.
			lcercanos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					div_mas.setVisibility(View.GONE);
					trans_div_compartir.setVisibility(View.GONE);

					// place_near_pois
					Intent intent = new Intent();
					intent.setClass(VistaDetalle.this, VistaListado.class);
					intent.putExtra("PoiID", PoiID);
					intent.putExtra("tipo", 2);

					finalizarVistaListado();
					startActivity(intent);
					finish();

				}
			});

			// Same map flow as the map link in onResume.
			mapa_emer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					div_mas.setVisibility(View.GONE);
					trans_div_mas.setVisibility(View.GONE);

					Intent intent = new Intent();
					intent.setClass(VistaDetalle.this, MapaActivity.class);
					intent.putExtra("poid", PoiID);

					// mandamos un broacast al map;
					Intent broadcastmapa = new Intent();
					broadcastmapa.setAction("app.mallorca.FINALIZARBUSUEDA");
					sendBroadcast(broadcastmapa);// enviamos el broadcast

					startActivity(intent);
					finish();
				}
			});

			// Opens VistaRA and finishes; no POI key is passed.
			raumentada_emer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					div_mas.setVisibility(View.GONE);
					trans_div_mas.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(VistaDetalle.this, VistaRA.class);
					startActivity(intent);
					finish();
				}
			});

			// The more button shows its popup and backdrop.
			mas.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					div_mas.setVisibility(View.VISIBLE);
					trans_div_mas.setVisibility(View.VISIBLE);

				}
			});

			// The side menu is rebuilt last, on every run.
			showMenu();

			return;
		}
	}

	/**
	 * Opens the tip form. Type 0 builds a dialog in code and type 1 reveals the inline
	 * write_opinion panel. Both point comentarioFS at their field and send through lanzaCheckFS;
	 * any other type does nothing.
	 */
	private void PreCheckin(int tipo) {

		if (tipo == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(este);
			float densidad = getResources().getDisplayMetrics().density;

			LinearLayout mAux = new LinearLayout(este);
			LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mAux.setLayoutParams(labelLayoutParams);
			mAux.setOrientation(LinearLayout.VERTICAL);
			mAux.setBackgroundColor(Color.parseColor("#FFFFFF"));

			TextView mTitulo = new TextView(este);
			mTitulo.setText(getResources().getString(R.string.checkinFS));
			mTitulo.setWidth(450);
			mTitulo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			mTitulo.setPadding((int) (18 * densidad), (int) (18 * densidad),
					(int) (18 * densidad), (int) (18 * densidad));
			mTitulo.setGravity(Gravity.CENTER);
			mTitulo.setTextColor(Color.parseColor("#3d3d3d"));
			mTitulo.setTextSize((int) (14 * densidad));

			mAux.addView(mTitulo);

			// comentario checkIn

			LinearLayout comentarioChk = new LinearLayout(este);
			LinearLayout.LayoutParams labelLayoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			comentarioChk.setLayoutParams(labelLayoutParams2);
			comentarioChk.setPadding(20, 30, 20, 30);
			comentarioChk.setOrientation(LinearLayout.VERTICAL);
			comentarioChk.setBackgroundColor(Color.parseColor("#FFFFFF"));

			TextView tx = new TextView(este);
			tx.setTextColor(getResources().getColor(R.color.casi_negro));
			tx.setText(getResources().getString(R.string.comentario_opc));
			tx.setTextSize((int) (10 * densidad));

			comentarioFS = new EditText(este);
			comentarioFS.setTextColor(this.getResources().getColor(
					R.color.gris_oscuro));
			comentarioFS.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			comentarioFS.setHint(R.string.comentarioFSdetalle);
			comentarioFS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The preset text is only a hint and is never sent. The first tap clears the
					// field. isFirstClick is shared by both forms, so once it is cleared, or once
					// something is sent, later taps keep what was typed.
					if (isFirstClick) {
						comentarioFS.setText("");
						isFirstClick = false;
					}
				}
			});

			comentarioChk.addView(tx);
			comentarioChk.addView(comentarioFS);
			mAux.addView(comentarioChk);

			TextView espacio = new TextView(este);
			espacio.setHeight((int) (10 * densidad));
			espacio.setTextColor(Color.parseColor("#8f8f8f"));
			mAux.addView(espacio);

			final Button b = new Button(este);
			b.setWidth(200);
			b.setBackgroundColor(Color.parseColor("#313131"));
			b.setGravity(Gravity.CENTER);
			b.setTextColor(Color.parseColor("#ffffff"));
			b.setText("Confirmar");

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(250,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			RelativeLayout rl = new RelativeLayout(este);

			rl.addView(b, lp);

			mAux.addView(rl);

			alert.setView(mAux);
			// The dialog must be shown before its parent is touched. getParent of mAux stays null
			// until show attaches the view, so the white background is set afterwards.
			final AlertDialog builder2 = alert.create();
			builder2.show();
			((View) mAux.getParent()).setBackgroundColor(Color
					.parseColor("#FFFFFF"));

			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the field as used, then sends the tip and closes the dialog.
					isFirstClick = false;

					lanzaCheckFS();
					builder2.dismiss();
				}

			});
		}//if tipo.==0

		if (tipo == 1) {

			// Type 1 uses the field from the layout and shows its panel. The panel stays open
			// until Send, Cancel or back.
			comentarioFS = (EditText) findViewById(R.id.Txt_opinion);

			comentarioFS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Funciones.log("", "first click-> " + isFirstClick);

					if (isFirstClick) {
						Funciones.log("", "lo borra- ");
						comentarioFS.setText("");
						isFirstClick = false;
					}
				}
			});

			// boton
			final Button cancelar = (Button) findViewById(R.id.addCancelar);
			final Button enviar = (Button) findViewById(R.id.addEnviar);
			final LinearLayout write_op = (LinearLayout) findViewById(R.id.write_opinion);
			write_op.setVisibility(View.VISIBLE);
			// Send hides the panel after handing the tip off; the result comes later as a toast.
			enviar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Funciones.log("", "le dio a enviar");
					isFirstClick = false;

					lanzaCheckFS();
					write_op.setVisibility(View.GONE);
				}
			});

			// Cancel only hides the panel; the typed text stays in the field for next time.
			cancelar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Funciones.log("", "le dio a cancelar");
					write_op.setVisibility(View.GONE);
				}
			});
		}// if tipo == 1

	}

	/**
	 * Checks before sending a tip. No venue id gives a toast; no Foursquare token asks for
	 * permission and, on Accept, starts loginFS. With a token it goes straight to CheckFS.
	 */
	private void lanzaCheckFS() {

		if (fs_id == null || fs_id.equals("null")) {
			Toast.makeText(este, getString(R.string.nosepuedechekfs),
					Toast.LENGTH_SHORT).show();
		} else {

			if (RestClient.FS_TOKEN == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(este);
				builder.setTitle(getResources().getString(
						R.string.fs_autorizacion));
				builder.setMessage(getResources().getString(
						R.string.fs_autorizacion_msg));
				builder.setPositiveButton(
						getResources().getString(R.string.aceptar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								loginFS();
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.cancelar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				CheckFS();
			}
		}
	}

	/**
	 * Runs the Foursquare OAuth token flow in the layout's WebView. The server sends the browser
	 * to the redirect URI with the token in the URL fragment. onPageStarted spots it, saves it
	 * with FsAPI.GuardarToken, calls CheckFS and hides the WebView.
	 */
	public void loginFS() {
		ejecutadoFS = false;
		Funciones.log("", "jecutadofalse");

		String url = "https://foursquare.com/oauth2/authenticate?client_id=YOUR_FOURSQUARE_CLIENT_ID&response_type=token&redirect_uri="
				+ RestClient.FS_CALLBACK_URL;

		final WebView webview = (WebView) findViewById(R.id.webview);
		webview.setVisibility(View.VISIBLE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.requestFocus(View.FOCUS_DOWN);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				Funciones.log("", "is jecutado2" + ejecutadoFS);
				if (ejecutadoFS == false) {
					// The token is everything after the 14-character marker: "x#access_token=abc"
					// gives "abc".
					String fragment = "#access_token=";
					int start = url.indexOf(fragment);
					if (start > -1) {
						ejecutadoFS = true;
						String accessToken = url.substring(
								start + fragment.length(), url.length());
						Funciones.log("", "OAuth complete.");
						FsAPI.GuardarToken(accessToken, VistaDetalle.this
								.getBaseContext());
						// CheckFS sends only if RestClient.FS_TOKEN is set by then; otherwise it
						// shows the failure toast.
						CheckFS();
						webview.setVisibility(View.GONE);
					}
				}
			}
		});
		webview.loadUrl(url);
	}

	/**
	 * Sends the current comentarioFS text as a tip through MiTareaCheckFS when a token is known.
	 * Without one it shows a toast.
	 */
	private void CheckFS() {

		if (!(RestClient.FS_TOKEN == null)) {
			// The tip is posted off the UI thread. MiTareaCheckFS shows the answer.
			new MiTareaCheckFS().execute(comentarioFS.getText().toString());
		}// token != null
		else {
			Toast.makeText(este, getString(R.string.nosepuedechekfs),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts a tip off the UI thread and reports the outcome by toast.
	 */
	private class MiTareaCheckFS extends AsyncTask<String, Float, String> {

		@Override
		protected String doInBackground(String... texto) {
			InputStream in = FsAPI.PublicarTips(fs_id, texto[0]);
			// null when the request did not get through
			return in == null ? null : FsAPI.inputStreamToString(in);
		}

		@Override
		protected void onPostExecute(String j) {
			// Reads meta.code from the JSON reply. 200 is success and 400 has its own message. Any
			// other code gives the generic failure, including the 0 left by a parse error.
			if (j != null) {
				Funciones.log("", j);

				JSONObject rta = null;
				int code = 0;
				try {
					rta = new JSONObject(j);

					JSONObject meta = rta.getJSONObject("meta");
					Funciones.log("ResponseToken", meta.toString());
					code = meta.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code == 200) {
					Funciones.log("", "chekin ok");
					Toast.makeText(este, getString(R.string.fs_code200),
							Toast.LENGTH_SHORT).show();

				} else {
					if (code == 400) {
						Toast.makeText(este, getString(R.string.fs_code400),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(este,
								getString(R.string.nosepuedechekfs),
								Toast.LENGTH_SHORT).show();
					}

				}
			}// j != null
			else {
				// No reply at all gives the connection failure toast.
				Toast.makeText(este, getString(R.string.fallo_conexion_1),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a new Facebook session on each tap, restores any stored one, registers the session
	 * listeners and opens the feed dialog. The post carries the POI link twice, as link and
	 * caption, plus its name and description. The answer goes to SampleDialogListener.
	 */
	private void IniciarFacebook() {

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		SessionStore.restore(mFacebook, VistaDetalle.this);
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);

		// publicar
		// post on user's wall.
		Bundle values = new Bundle();

		values.putString("link", RestClient.qr_url_prefix + PoiID);
		values.putString("name", pos.getNombre());
		values.putString("caption", RestClient.qr_url_prefix + PoiID);
		values.putString("description", pos.getDescripcion());
		mFacebook.dialog(VistaDetalle.this, "feed", values,
				new SampleDialogListener());
	}

	/**
	 * Back closes one layer per press, in this order: the opinions panel when the write form is
	 * hidden, the write form, the side menu, the legal or privacy panel, then the share or more
	 * popups. It finishes only when none of these is open. Nothing happens when the layout has no
	 * scroll_menu.
	 */
	@Override
	public void onBackPressed() {
		RelativeLayout ry_opinion = (RelativeLayout) findViewById(R.id.relative_opinion);
		LinearLayout full_opinion = (LinearLayout) findViewById(R.id.full_opiniones);
		LinearLayout ly_write_opinion = (LinearLayout) findViewById(R.id.write_opinion);
		LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);

		RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);
		if (scrollmenuC != null) {
			if (ry_opinion.getVisibility() == View.VISIBLE
					&& full_opinion.getVisibility() == View.VISIBLE
					&& ly_write_opinion.getVisibility() == View.GONE) {

				ry_opinion.setVisibility(View.GONE);
				full_opinion.setVisibility(View.GONE);
			} else if (ly_write_opinion.getVisibility() == View.VISIBLE) {
				ly_write_opinion.setVisibility(View.GONE);
			} else if (scrollmenuC.getVisibility() == View.VISIBLE) {
				ocultarMenu();
			} else if (scrollmenuC.getVisibility() == View.VISIBLE
					&& ly_ilegal.getVisibility() == View.GONE
					&& ly_priv.getVisibility() == View.GONE) {
				ocultarMenu();

			} else if (scrollmenuC.getVisibility() == View.GONE
					&& ly_ilegal.getVisibility() == View.VISIBLE
					|| ly_priv.getVisibility() == View.VISIBLE) {
				ly_ilegal.setVisibility(View.GONE);
				ly_priv.setVisibility(View.GONE);
			} else if (scrollmenuC.getVisibility() == View.GONE
					&& ly_ilegal.getVisibility() == View.GONE
					&& ly_priv.getVisibility() == View.GONE) {

				final LinearLayout div_compartir = (LinearLayout) findViewById(R.id.div_compartir);
				final RelativeLayout trans_div_compartir = (RelativeLayout) findViewById(R.id.trans_compartir);
				final LinearLayout div_mas = (LinearLayout) findViewById(R.id.div_mas);
				final RelativeLayout trans_div_mas = (RelativeLayout) findViewById(R.id.trans_mas);
				// If both popups are open, one press closes both.
				if (div_compartir.getVisibility() == View.VISIBLE
						|| div_mas.getVisibility() == View.VISIBLE) {
					if (div_compartir.getVisibility() == View.VISIBLE) {
						div_compartir.setVisibility(View.GONE);
						trans_div_compartir.setVisibility(View.GONE);
					}
					if (div_mas.getVisibility() == View.VISIBLE) {
						div_mas.setVisibility(View.GONE);
						trans_div_mas.setVisibility(View.GONE);
					}
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Fills the side menu and binds its toggles. The city icon opens the menu with the slide
	 * animation and closes it without one. A tap on the menu's own layout closes it with the
	 * animation.
	 */
	public void showMenu() {

		final TextView iconCiudad = (TextView) findViewById(R.id.icon_ciudad);

		final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);

		cargarMenu(scrollmenuC);

		iconCiudad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (scrollmenuC.getVisibility() != View.VISIBLE) {
					mostrarMenu();
				} else {
					scrollmenuC.setVisibility(View.GONE);
				}
			}
		});

		View cerrarmenu = findViewById(R.id.scroll_menu);
		if (cerrarmenu != null) {
			cerrarmenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ocultarMenu();

				}
			});
		}
	}

	/**
	 * Fills the side menu: one row per root category (parent 0) that has children, then the fixed
	 * items. Every item except legal and privacy closes the other screens and this one before
	 * opening its target.
	 */
	public void cargarMenu(final RelativeLayout scrollmenuC) {

		RelativeLayout inicio = (RelativeLayout) findViewById(R.id.Lmenu_inicio);
		final LinearLayout ly = (LinearLayout) findViewById(R.id.contenedorCategorias_menu);
		ly.removeAllViews();
		d = getResources().getDisplayMetrics().density;

		Lista<Categoria> categorias = Funciones.GetCategoriasByPadre(0, true);

		// i counts the rows shown, so the last of them gets the closing separator.
		int i = 0;
		// mostradas must equal the number of rows the loop adds for the last-row test to hit. With
		// 5 rows, the row with i == 4 gets the thicker separator.
		int mostradas = Funciones.ContarCategoriasConHijos(categorias);

		for (Categoria cataux : categorias) {
			if (cataux.GetHijos().size() > 0) {
				final int posCat1 = cataux.getID();
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(
						R.layout.item_category_menu, null);

				TextView txvCategoria = (TextView) convertView
						.findViewById(R.id.categoria_menu);

				TextView txvCol = (TextView) convertView
						.findViewById(R.id.color_categoria_menu);

				LinearLayout Lysep = (LinearLayout) convertView
						.findViewById(R.id.separacion_categoria_menu);
				Funciones.log("", "color=>" + cataux.getColor());

				if (i == mostradas - 1) {
					// Last row: a separator 2 dp tall with 15 dp side margins, which is 4 px and
					// 30 px at density 2.0.
					LinearLayout.LayoutParams ParamsTextoDer = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * d));
					ParamsTextoDer.setMargins((int) (15 * d), 0, (int) (15 * d),
							0);
					Lysep.setLayoutParams(ParamsTextoDer);

				}

				// Color.parseColor throws IllegalArgumentException unless the category color is in
				// a form it accepts, such as "#RRGGBB".
				txvCol.setBackgroundColor(Color.parseColor(cataux.getColor()));
				txvCategoria.setText(cataux.getNombre());

				// Tapping a row opens Main with the category key under "catID".
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(VistaDetalle.this, Main.class);

						Funciones.log("",
								"categoria enviada fav-> " + posCat1);
						intent.putExtra("catID", posCat1);

						finalizarVistaListado();
						startActivity(intent);
						finish();

					}
				});

				ly.addView(convertView);
				i++;
			}
		}

		// The start item opens Main with catID 0.
		inicio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(VistaDetalle.this, Main.class);
				intent.putExtra("catID", 0);
				finalizarVistaListado();
				startActivity(intent);
				finish();

			}
		});

		// The augmented reality, advanced search, map and settings items each pass "clase" 4; the
		// map also gets "id" 0.
		RelativeLayout raumentada_menu = (RelativeLayout) findViewById(R.id.Lraumentada_menu);
		raumentada_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaDetalle.this, VistaRA.class);
				intent.putExtra("clase", 4);
				finalizarVistaListado();

				startActivity(intent);
				finish();

			}
		});

		RelativeLayout busqavanz_menu = (RelativeLayout) findViewById(R.id.Lbusquedaavanz_menu);

		busqavanz_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(VistaDetalle.this,
						VistaBusquedaAvanzada.class);
				intent.putExtra("clase", 4);

				finalizarVistaListado();

				startActivity(intent);
				finish();

			}
		});

		RelativeLayout rmapa_menu = (RelativeLayout) findViewById(R.id.Lmapa_menu);

		rmapa_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaDetalle.this, MapaActivity.class);
				intent.putExtra("clase", 4);
				intent.putExtra("id", 0);
				finalizarVistaListado();
				startActivity(intent);
				finish();

			}
		});

		RelativeLayout rconf_menu = (RelativeLayout) findViewById(R.id.Lconfiguracion_menu);

		rconf_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaDetalle.this,
						VistaConfiguracion.class);
				intent.putExtra("clase", 4);
				finalizarVistaListado();
				startActivity(intent);
				finish();

			}
		});

		// ilegal

		final RelativeLayout ilegal_menu = (RelativeLayout) findViewById(R.id.Lilegal_menu);
		// Legal and privacy only swap panels: each shows its own panel and hides the menu, and
		// back closes them.
		final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);

		ilegal_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ly_ilegal.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});

		RelativeLayout ipriv_menu = (RelativeLayout) findViewById(R.id.Lprivacidad_menu);
		final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
		ipriv_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ly_priv.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Hands activity results to the Facebook SDK to finish a login it started. mFacebook is
	 * assigned only in IniciarFacebook.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * A successful login stores autorizar_fb = 1 in the private "autorizar_fb" preferences. The
	 * text and button updates apply only if those views are set.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			if (mText != null)
				mText.setText("You have logged in! ");
			if (mPostButton != null)
				mPostButton.setVisibility(View.VISIBLE);

			// guarda autorizado fb
			SharedPreferences settingsr = getSharedPreferences(
					"autorizar_fb", Context.MODE_PRIVATE);
			SharedPreferences.Editor editorr = settingsr.edit();
			editorr.putInt("autorizar_fb", 1);
			editorr.commit();
		}

		public void onAuthFail(String error) {
			if (mText != null)
				mText.setText("Login Failed: " + error);
		}
	}

	/**
	 * Callback for logout. Will be invoked when the user logs out.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
			if (mText != null)
				mText.setText("Logging out...");
		}

		public void onLogoutFinish() {
			if (mText != null)
				mText.setText("You have logged out! ");
			if (mPostButton != null)
				mPostButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Request listener for the wall post request.
	 */
	public class WallPostRequestListener extends BaseRequestListener {

		/**
		 * Logs the reply and pulls its "message" field. It leaves "<empty>" when the JSON parse or
		 * the Facebook error check fails.
		 */
		public void onComplete(final String response, final Object state) {
			Log.d("Facebook-Example", "Got response: " + response);
			String message = "<empty>";
			try {
				JSONObject json = Util.parseJson(response);
				message = json.getString("message");
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
			final String text = "Your Wall Post: " + message;
		}
	}

	/**
	 * Shows a non-cancelable alert about a Facebook connection failure; Accept only closes it.
	 */
	public void LanzarToast() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(
				R.string.fallo_conexion_1));
		alertDialog.setMessage(getResources().getString(
				R.string.fallo_conexion_fb));
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(getResources().getString(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();

		return;
	}

	/**
	 * Starts the slide-out animation, then sets the menu to GONE.
	 */
	@Override
	public void ocultarMenu() {

		final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);

		animar(false, scrollmenuC);

		scrollmenuC.setVisibility(View.GONE);
	}

	/**
	 * Starts the slide-in animation and makes the menu visible.
	 */
	@Override
	public void mostrarMenu() {

		final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);

		animar(true, scrollmenuC);

		scrollmenuC.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads either the app's slide_in_right or the platform's slide_out_right, then starts it on
	 * the given view.
	 */
	private void animar(boolean mostrar, View layoutAnimado) {
		Animation animation;
		if (mostrar) {
			animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right);
		} else {
			animation = AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right);
		}
		layoutAnimado.startAnimation(animation);
	}

	/**
	 * Pager adapter with one {@link FramentImage} per image of the POI.
	 */
	private class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Images of the POI, the same list the activity passed in; position i shows lista.get(i).
		 */
		ArrayList<Image> lista;

		public AppSectionsPagerAdapter(FragmentManager fm,
				ArrayList<Image> lista) {
			super(fm);
			this.lista = lista;
		}

		/**
		 * Each page is a new FramentImage with its Image under the "image" argument.
		 * FragmentStatePagerAdapter may call this again for a page whose fragment it dropped.
		 */
		@Override
		public Fragment getItem(int i) {

			Fragment f = new FramentImage();

			Bundle args = new Bundle();
			args.putSerializable("image", lista.get(i));
			f.setArguments(args);

			return f;
		}

		/**
		 * Tells the pager where a fragment's image now sits: its index in lista, or 0 when the
		 * argument is missing. indexOf gives -1 for an image not in the list, which is the value
		 * of PagerAdapter.POSITION_UNCHANGED, so such a page is kept.
		 */
		@Override
		public int getItemPosition(Object object) {
			FramentImage f = (FramentImage) object;
			Image image = (Image) f.getArguments().getSerializable("image");

			int posi = 0;
			if (image != null)
				posi = lista.indexOf(image);
			return posi;
		}

		@Override
		public int getCount() {
			return lista.size();
		}
	}

	/**
	 * Reports a share to RestClient.SeguimientoSocial on a worker thread; nothing follows on the
	 * UI.
	 */
	private class MiTareaRedSocial extends
			AsyncTask<RedSocial, Float, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(RedSocial... red) {
			RestClient.SeguimientoSocial(red[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void  t) {

		}
	}

	/**
	 * On a worker thread, loads the POI's auxiliary fields, plus its Foursquare data when it has a
	 * venue, then repaints with Iniciar.
	 */
	private class MiTareaCamposAuxiliares extends
			AsyncTask<String, Float, Integer> {

		@Override
		protected void onPreExecute() {
			Funciones.log("", "MiTareaCamposAuxiliares");

		}

		@Override
		protected Integer doInBackground(String... id) {
			ArrayList<CampoAuxiliar> ca = new ArrayList<CampoAuxiliar>();

			ca = RestClient.ObtenerCamposAuxiliares(PoiID);

			pos.setCamposAuxiliares(ca);

			// Foursquare data is fetched only for a usable venue id.
			if (fs_id != null && fs_id.length() > 0 && !fs_id.equals("null")) {

				try {
					RestClient.GetFS(PoiID);
				} catch (NoElementoException ex) {
					ex.printStackTrace();
					// Shown on the UI thread: this worker has no looper for a dialog. getDialog()
					// is the screen's "data not updated" dialog, whose button goes to Main.
					runOnUiThread(new Runnable() {
						public void run() {
							getDialog().show();
						}
					});
				}
			}

			// The result is always 1, and onPostExecute does not use it.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			// Repaints only if the root view can still be found. A failure shows the same dialog
			// as onResume, leading to Main.
			if (findViewById(R.id.vistadetalle) != null) {
				try {
					Iniciar();
				} catch (NoElementoException ex) {
					ex.printStackTrace();
					AlertDialog.Builder b2 = new AlertDialog.Builder(
							VistaDetalle.this);
					b2.setTitle(getString(R.string.datosnoactualizados));
					b2.setMessage(getString(R.string.losdatosnoactualizados));
					b2.setPositiveButton(getString(R.string.aceptar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(VistaDetalle.this,
											Main.class);
									startActivity(i);
									finish();
								}
							});
					AlertDialog alert = b2.create();
					alert.show();
					return;
				}
			}

		}
	}

	/**
	 * Result of the feed dialog. With a post_id, the post is fetched through mAsyncRunner and
	 * autorizar_fb = 1 is stored so login is not asked again. Without one it only logs.
	 */
	public class SampleDialogListener extends BaseDialogListener {

		public void onComplete(Bundle values) {
			Funciones.log("",
					"sesion valida" + mFacebook.isSessionValid());

			final String postId = values.getString("post_id");
			Funciones.log("", "PostId hecho" + postId + values.toString());
			if (postId != null) {
				Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
				mAsyncRunner.request(postId, new WallPostRequestListener());

				/*
				 * Guarda que el usuario está autorizado a compartir, así no
				 * vuelve a pedir el login
				 */
				SharedPreferences settingsr = getSharedPreferences(
						"autorizar_fb", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorr = settingsr.edit();
				editorr.putInt("autorizar_fb", 1);
				editorr.commit();
			} else {
				Log.d("Facebook-Example", "No wall post made");
			}
		}

	}
}
