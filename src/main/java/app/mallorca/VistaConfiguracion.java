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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import facebook.BaseDialogListener;
import facebook.LoginButton;
import facebook.SessionEvents;
import facebook.SessionStore;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import recursos.Categoria;
import recursos.FsAPI;
import recursos.Funciones;
import recursos.Lista;
import recursos.RestClient;

/**
 * Settings screen with five collapsible panels (language, connection mode, notifications, social
 * networks, about), a side category menu and a back key that closes layers one at a time. All
 * views are looked up and all listeners attached in onResume through Iniciar and showMenu, because
 * the layout is inflated again on every resume.
 */
public class VistaConfiguracion extends BaseActivity {

	/**
	 * The five section panels that ocultarTodos hides together; they are assigned in Iniciar, so
	 * they are null until the first onResume has run.
	 */
	LinearLayout ly_config_idioma;
	LinearLayout ly_config_modocon;
	LinearLayout ly_config_notif;
	LinearLayout ly_config_redes;
	LinearLayout ly_config_acercade;
	
	/**
	 * True while one of the five section panels is expanded; onBackPressed reads it to choose
	 * between collapsing that panel and leaving the screen.
	 */
	boolean algunoAbierto=false;
	
	//para controlar que solo se ejecute una vez lo del token cuando se queda abierto
	boolean ejecutadoFS=false; 
	
	//Facebook
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private LoginButton mLoginButton;
	// No view of this screen is bound to these two: they stay null.
	private TextView mText;
	private Button mPostButton;
	// One of each for this screen, registered at each resume, removed at onDestroy.
	private SampleAuthListener authListener = new SampleAuthListener();
	private SampleLogoutListener logoutListener = new SampleLogoutListener();
	/**
	 * Keeps a reference to this activity so the Facebook logout inside the click listener can pass
	 * the activity rather than the listener object.
	 */
	Activity esta;
	
	/**
	 * Built in onResume as a non-cancelable progress dialog that shows the loading-data string.
	 */
	private ProgressDialog dialog;
	
	private String bus = "";

	/**
	 * Screen density factor used to turn dp values into pixels, for example 15 dp at density 2.0
	 * becomes 30 px.
	 */
	private float d;

	/**
	 * Taken from the "clase" extra of the launching intent on each resume.
	 */
	Integer clase;

	/**
	 * Only delegates to the superclass; the receiver and listeners stay registered while paused
	 * and are removed in onDestroy.
	 */
	@Override
	public void onPause() {
	    	super.onPause();    	
	}
	
	/**
	 * Unregisters the receiver and the Facebook session listeners registered in onResume.
	 */
	@Override
	protected void onDestroy() {
	    unregisterReceiver(receiver);
	    SessionEvents.removeAuthListener(authListener);
	    SessionEvents.removeLogoutListener(logoutListener);
	    super.onDestroy();
	}
	
	/**
	 * Closes this screen when the "app.mallorca.FINALIZARBUSUEDA" action is broadcast; onResume
	 * registers it and reiniciarapp sends that action.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}};
			
	/**
	 * Restarts the app after a language change: the broadcast closes every activity listening for
	 * that action, this one included, then Splash starts fresh and this screen finishes, so the
	 * new screens load strings in the new locale.
	 */
	public void reiniciarapp(){
		Intent broadcastIntent = new Intent(); 
		broadcastIntent.setAction("app.mallorca.FINALIZARBUSUEDA"); 
		sendBroadcast(broadcastIntent); 
		Intent i = new Intent (this, Splash.class); 
		startActivity(i);
		finish();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		
		// The launching intent must carry extras, because getExtras returns null when there are
		// none and the cast then fails on the null bundle.
		clase = (Integer) getIntent().getExtras().get("clase");
		
		// Points the shared static RestClient context and activity at this screen, so shared code
		// that uses them acts on the screen in front.
		RestClient.context = getApplicationContext();
		RestClient.activity = this;
		// The layout is inflated again on each resume, so every findViewById and listener below
		// binds to the new views; that is why the whole setup lives in onResume and not in
		// onCreate.
		setContentView(R.layout.configuracion_menu);

		IntentFilter filter = new IntentFilter();
		filter.addAction("app.mallorca.FINALIZARBUSUEDA");
		// Subscribes to the app-wide finish broadcast that reiniciarapp and other screens send.
		registerReceiver(receiver, filter);
		
		// The favorites icon is shown only when RestClient.favoritos has at least one entry.
		View txvFav_aux = findViewById(R.id.icon_fav);
		if (RestClient.favoritos.size() == 0) {
			txvFav_aux.setVisibility(View.GONE);
		} else {
			txvFav_aux.setVisibility(View.VISIBLE);
		}

		// Density is read again here because cargarMenu uses d to size the menu separator.
		d = getResources().getDisplayMetrics().density;
		//Para lo de Facebook y el dialog
		esta=this;
		//logueo en facebook
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// The async runner wraps the same Facebook client built on the line above.
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
		// The dialog is tied to this activity and cannot be dismissed by the user, only by code.
		this.dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.cargando_datos));
		dialog.setCancelable(false);
	
		// The saved session is restored before the auth and logout listeners are added on the next
		// two lines.
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);

		// Fills metrics from the default display of this window.
		DisplayMetrics metrics = new DisplayMetrics();	
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;		
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_bar);
		// FAV
		View txvFav = findViewById(R.id.icon_fav);
		if (RestClient.favoritos.size() == 0) {
			txvFav.setVisibility(View.GONE);
		} else {
			txvFav.setVisibility(View.VISIBLE);
		}
		
		// Opening favorites starts the listing screen with clase 1, tipo 1 and catID 0, then
		// finishes this screen so back does not return here.
		txvFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(VistaConfiguracion.this, VistaListado.class);
				 intent.putExtra("clase", 1);
				 intent.putExtra("tipo", 1);
				 intent.putExtra("catID", 0);
				 startActivity(intent);
				 finish();
			}
		});

		TextView  txvbusq= (TextView) findViewById(R.id.icon_busq);
		// Quick search opens without finishing this screen, so back from search returns to the
		// settings.
		txvbusq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(VistaConfiguracion.this,VistaBusquedaRapida.class);
				startActivity(intent);
			}
		});

		// The on-screen back arrow goes through onBackPressed, so it closes open layers in the
		// same order as the hardware back key.
		findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	
		
		// Must run after setContentView, because Iniciar looks up views of the newly inflated
		// layout.
		Iniciar();

		
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	}
	
	/**
	 * Collapses all five panels and clears algunoAbierto; every section header calls it before
	 * opening its own panel, so at most one panel is open at a time. It needs Iniciar to have run,
	 * since the panel fields are null before that.
	 */
	public void ocultarTodos(){
		ly_config_idioma.setVisibility(View.GONE);
		ly_config_modocon.setVisibility(View.GONE);
		ly_config_notif.setVisibility(View.GONE);
		ly_config_redes.setVisibility(View.GONE);
		ly_config_acercade.setVisibility(View.GONE);
		algunoAbierto=false;
	}
	
	/**
	 * Binds the five settings sections: a header click opens its panel, and each control inside
	 * reads its stored value to draw its current state and writes the new value back when tapped.
	 */
	public void Iniciar(){
		
		// Builds and wires the side menu first, before the settings sections.
		showMenu();
		
		
		//IDIOMA
		RelativeLayout ry_selec_idioma = (RelativeLayout)findViewById(R.id.Lselec_idioma);
		ly_config_idioma = (LinearLayout)findViewById(R.id.Lconfig_idioma);
		// Opening the language panel closes any other open panel first.
		ry_selec_idioma.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ocultarTodos();
				ly_config_idioma.setVisibility(View.VISIBLE);
				algunoAbierto=true;
			}
		});
		try {
			// Appends the installed versionName to the about text; if the package lookup fails,
			// the error is only printed and the text stays unchanged.
			TextView version = (TextView)findViewById(R.id.Lconfig_textoacercade);
			version.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		
		final TextView icon_sp = (TextView)findViewById(R.id.icono_sp);
		final TextView icon_eng = (TextView)findViewById(R.id.icono_eng);
		final TextView icon_cat = (TextView)findViewById(R.id.icono_cat);
		final TextView icon_fr = (TextView)findViewById(R.id.icono_fr);
		final TextView icon_ger = (TextView)findViewById(R.id.icono_ger);
		final TextView icon_rus = (TextView)findViewById(R.id.icono_rus);
		
		// Language choice lives in a private prefs file named after the package plus "idioma",
		// under the key "idioma", and defaults to the device language code.
		final SharedPreferences prefsidioma = getSharedPreferences(getPackageName()+"idioma",
		MODE_PRIVATE);
		String stridioma = prefsidioma.getString("idioma", java.util.Locale.getDefault().getLanguage());
		
		// Ticks the stored language only; any code other than es, ca, de, fr or ru shows the
		// English tick, so "it" ticks English. The other icons keep their layout background.
		if(stridioma.equals("es"))
			icon_sp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));	
		else
			if(stridioma.equals("ca"))
				icon_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));
			else
				if(stridioma.equals("de"))
					icon_ger.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));
				else
					if(stridioma.equals("fr"))
						icon_fr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));
					else
						if(stridioma.equals("ru"))
							icon_rus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));
						else
							icon_eng.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));
		
		// Each language row follows one pattern: if its code differs from the stored one, a
		// confirm dialog opens, and on accept the code is saved, the ticks are switched, the
		// resources locale is updated and the app restarts. Tapping the language already stored
		// does nothing.
		RelativeLayout rl_sp = (RelativeLayout)findViewById(R.id.L_sp);
		rl_sp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Uses the same default as the initial read, so with nothing saved the device
				// language counts as the current one.
				if(!prefsidioma.getString("idioma", java.util.Locale.getDefault().getLanguage()).equals("es")){

					AlertDialog.Builder builder = new AlertDialog.Builder(VistaConfiguracion.this);
					builder.setMessage(getResources().getString(R.string.reiniciarapp));
					builder.setPositiveButton(getResources().getString(R.string.aceptar_min), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							SharedPreferences.Editor editoridioma = prefsidioma.edit();
							editoridioma.putString("idioma", "es");
							// commit writes synchronously, so the new code is on disk before
							// reiniciarapp starts Splash.
							editoridioma.commit();

							icon_sp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));
							icon_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_rus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_ger.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_fr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_eng.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));

							// updateConfiguration switches the app resources to the new locale
							// right away; the restart that follows rebuilds the screens with it.
							Resources res = getResources();
							DisplayMetrics dm = res.getDisplayMetrics();
							Configuration conf = res.getConfiguration();
							conf.locale = new Locale("es");
							res.updateConfiguration(conf, dm);

							reiniciarapp();		
						}
					});
					// Cancel only closes the dialog; the saved language and the ticks stay as they
					// were.
					builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				
			}
		});
		
		// English row: the same confirm, save and restart steps as the Spanish row, with the code
		// "en".
		RelativeLayout rl_eng = (RelativeLayout)findViewById(R.id.L_eng);
		rl_eng.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!prefsidioma.getString("idioma", java.util.Locale.getDefault().getLanguage()).equals("en")){

					AlertDialog.Builder builder = new AlertDialog.Builder(VistaConfiguracion.this);
					builder.setMessage(getResources().getString(R.string.reiniciarapp));
					builder.setPositiveButton(getResources().getString(R.string.aceptar_min), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							SharedPreferences.Editor editoridioma = prefsidioma.edit();
							editoridioma.putString("idioma", "en");
							editoridioma.commit();

							icon_sp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_rus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_ger.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_fr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_eng.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));

							Resources res = getResources();
							DisplayMetrics dm = res.getDisplayMetrics();
							Configuration conf = res.getConfiguration();
							conf.locale = new Locale("en");
							res.updateConfiguration(conf, dm);

							reiniciarapp();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		
		// Catalan row: the same steps with the code "ca".
		RelativeLayout rl_cat = (RelativeLayout)findViewById(R.id.L_cat);
		rl_cat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!prefsidioma.getString("idioma", java.util.Locale.getDefault().getLanguage()).equals("ca")){
					AlertDialog.Builder builder = new AlertDialog.Builder(VistaConfiguracion.this);
					builder.setMessage(getResources().getString(R.string.reiniciarapp));
					builder.setPositiveButton(getResources().getString(R.string.aceptar_min), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							SharedPreferences.Editor editoridioma = prefsidioma.edit();
							editoridioma.putString("idioma", "ca");
							editoridioma.commit();

							icon_sp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_eng.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_rus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_ger.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_fr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));

							Resources res = getResources();
							DisplayMetrics dm = res.getDisplayMetrics();
							Configuration conf = res.getConfiguration();
							conf.locale = new Locale("ca");
							res.updateConfiguration(conf, dm);

							reiniciarapp();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		
		// French row: the same steps with the code "fr".
		RelativeLayout rl_fr = (RelativeLayout)findViewById(R.id.L_fr);
		rl_fr.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!prefsidioma.getString("idioma", java.util.Locale.getDefault().getLanguage()).equals("fr")){
					AlertDialog.Builder builder = new AlertDialog.Builder(VistaConfiguracion.this);
					builder.setMessage(getResources().getString(R.string.reiniciarapp));
					builder.setPositiveButton(getResources().getString(R.string.aceptar_min), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							SharedPreferences.Editor editoridioma = prefsidioma.edit();
							editoridioma.putString("idioma", "fr");
							editoridioma.commit();

							icon_sp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_rus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_ger.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_eng.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_fr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));

							Resources res = getResources();
							DisplayMetrics dm = res.getDisplayMetrics();
							Configuration conf = res.getConfiguration();
							conf.locale = new Locale("fr");
							res.updateConfiguration(conf, dm);

							reiniciarapp();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		
		// German row: the same steps with the code "de".
		RelativeLayout rl_ger = (RelativeLayout)findViewById(R.id.L_ger);
		rl_ger.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!prefsidioma.getString("idioma", java.util.Locale.getDefault().getLanguage()).equals("de")){
					AlertDialog.Builder builder = new AlertDialog.Builder(VistaConfiguracion.this);
					builder.setMessage(getResources().getString(R.string.reiniciarapp));
					builder.setPositiveButton(getResources().getString(R.string.aceptar_min), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							SharedPreferences.Editor editoridioma = prefsidioma.edit();
							editoridioma.putString("idioma", "de");
							editoridioma.commit();

							icon_sp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_rus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_eng.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_fr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_ger.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));

							Resources res = getResources();
							DisplayMetrics dm = res.getDisplayMetrics();
							Configuration conf = res.getConfiguration();
							conf.locale = new Locale("de");
							res.updateConfiguration(conf, dm);

							reiniciarapp();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		
		// Russian row: the same steps with the code "ru".
		RelativeLayout rl_rus = (RelativeLayout)findViewById(R.id.L_rus);
		rl_rus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!prefsidioma.getString("idioma", java.util.Locale.getDefault().getLanguage()).equals("ru")){

					AlertDialog.Builder builder = new AlertDialog.Builder(VistaConfiguracion.this);
					builder.setMessage(getResources().getString(R.string.reiniciarapp));
					builder.setPositiveButton(getResources().getString(R.string.aceptar_min), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							SharedPreferences.Editor editoridioma = prefsidioma.edit();
							editoridioma.putString("idioma", "ru");
							editoridioma.commit();

							icon_sp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_eng.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_ger.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_fr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
							icon_rus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));

							Resources res = getResources();
							DisplayMetrics dm = res.getDisplayMetrics();
							Configuration conf = res.getConfiguration();
							conf.locale = new Locale("ru");
							res.updateConfiguration(conf, dm);

							reiniciarapp();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		
		// REDES SOCIALES
		RelativeLayout ry_selec_redes = (RelativeLayout) findViewById(R.id.Lautor_redes);
		ly_config_redes = (LinearLayout) findViewById(R.id.Lconfig_redes);
		// Opening the social networks panel closes any other open panel first.
		ry_selec_redes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarTodos();
				ly_config_redes.setVisibility(View.VISIBLE);
				algunoAbierto = true;
			}
		});

		// REDES SOCIALES FB	
			final SharedPreferences settingsr = getSharedPreferences("autorizar_fb", MODE_PRIVATE);

			// The Facebook tick is on only when the private "autorizar_fb" prefs hold 1 under the
			// key "autorizar_fb"; any other value leaves the layout default.
			final TextView icon_fb = (TextView) findViewById(R.id.icono_fb);
			if (settingsr.getInt("autorizar_fb", 0)==1){
				icon_fb.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));}
	     
	     // One editor is shared by the click handler below and by nothing else in this method.
	     final SharedPreferences.Editor editorr = settingsr.edit();
	     RelativeLayout rl_fb = (RelativeLayout)findViewById(R.id.L_fb);
	        // Toggle: when authorized, the pref and RestClient.autorizar_fb go to 0, the tick goes
	        // off and the session is logged out. When not authorized, Oauth opens the login dialog
	        // and SampleDialogListener records the result.
	        rl_fb.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v) {
		        	
						if (settingsr.getInt("autorizar_fb", 0)==1){
							editorr.putInt("autorizar_fb", 0);
				     		editorr.commit();
				     		RestClient.autorizar_fb=0;
				     		icon_fb.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
				     		try {
								 // The pref and static flag are already cleared before logout, so
								 // if logout throws, the screen still shows the account as
								 // unlinked and the error is only printed.
								 mFacebook.logout(esta);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
			        	}
			        	else{//estaba a 0 y lo ponemos a 1
			        		Oauth();
			        	}
				}
	        });    
			
			// REDES SOCIALES FS			
	        final TextView icon_fs = (TextView) findViewById(R.id.icono_fs);
			// The tick follows the static RestClient.FS_TOKEN: it is on when a token is held and
			// off otherwise.
			if (RestClient.FS_TOKEN != null){
				icon_fs.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));}
			
	        RelativeLayout rl_fs = (RelativeLayout)findViewById(R.id.L_fs);
	        rl_fs.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v) {
		        	
						// Unlinking only clears the static token and the tick. Linking opens the web
						// view; loginFS sets the tick once a token arrives.
						if (RestClient.FS_TOKEN!=null){
				     		
				     		icon_fs.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
				     		RestClient.FS_TOKEN=null;
			        	}
			        	else{//estaba a 0 y lo ponemos a 1
			        		loginFS();
			        	}
				}
	        });  
	        
	     // REDES SOCIALES TW
	        final SharedPreferences settingstw = getSharedPreferences("autorizar_tw", MODE_PRIVATE);
			
			// The third network has no login step here: its tick and the "autorizar_tw" int pref
			// are the whole state, with 1 meaning on.
			final TextView icon_tw = (TextView) findViewById(R.id.icono_tw);
			if (settingstw.getInt("autorizar_tw", 0)==1){
				icon_tw.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));}
	     
	     final SharedPreferences.Editor editortw = settingstw.edit();
	     RelativeLayout rl_tw = (RelativeLayout)findViewById(R.id.L_tw);
	        rl_tw.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v) {
		        	
						// Flips the pref between 1 and 0 and commits each change right away,
						// setting the tick to match.
						if (settingstw.getInt("autorizar_tw", 0)==1){
							Funciones.log("", "estaba a uno y lo ponemos a 0");
							editortw.putInt("autorizar_tw", 0); 				     		
				     		editortw.commit();
				     		icon_tw.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
			        	}
			        	else{//estaba a 0 y lo ponemos a 1
			        		editortw.putInt("autorizar_tw", 1); 				     		
			           		editortw.commit();
			           		Funciones.log("", "estaba a 0 y lo ponemos a 1");
			        		icon_tw.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));			        		
			        	}
				}
	        }); 
			
			
			// MODOCONEXION
			RelativeLayout ry_selec_modocon = (RelativeLayout) findViewById(R.id.Lmodconex);
			ly_config_modocon = (LinearLayout) findViewById(R.id.Lconfig_modocon);
			// Opening the connection-mode panel closes any other open panel first.
			ry_selec_modocon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ocultarTodos();
					ly_config_modocon.setVisibility(View.VISIBLE);
					algunoAbierto = true;
				}
			});

			// Connection mode is an int under "modocon", default 0; 0 draws the switch as on and 1
			// draws it as off, and any other stored value leaves the layout image.
			final SharedPreferences settingsm1 = getSharedPreferences("modocon", MODE_PRIVATE);
			
				
				final ImageView imagenmodcon = (ImageView) findViewById(R.id.imagenmodcon);;
				
				switch(settingsm1.getInt("modocon", 0)){
					case 0:
						imagenmodcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
					break;
					case 1:
						imagenmodcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
					break;
							
				}

				
			final SharedPreferences.Editor editor1 = settingsm1.edit();					
			// Flips 0 to 1 or 1 to 0 and redraws the switch; the single commit after the if covers
			// both branches. A value other than 0 is treated as 1 and becomes 0.
			imagenmodcon.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
						if (settingsm1.getInt("modocon", 0)==0) {
							editor1.putInt("modocon", 1);
							imagenmodcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
						
						} else{ //es 1
							editor1.putInt("modocon", 0);
							imagenmodcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
										
						}
						editor1.commit();
					}
				

			});
			
			
			// ACTUALIZACION NOTIFICACIONES
						RelativeLayout ry_selec_notif = (RelativeLayout) findViewById(R.id.Lact_notif);
						ly_config_notif = (LinearLayout) findViewById(R.id.Lconfig_notif);
						// Opening the notifications panel closes any other open panel first.
						ry_selec_notif.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ocultarTodos();
								ly_config_notif.setVisibility(View.VISIBLE);
								algunoAbierto = true;
							}
						});
			
						// Notifications use an int under "notif" in a prefs file named after the
						// package plus "notif", default 1, and here 1 draws the switch as on.
						final SharedPreferences settingsm2 = getSharedPreferences(getPackageName()+"notif", MODE_PRIVATE);
						
							
							final ImageView imagennotif = (ImageView) findViewById(R.id.imagenmodnotif);;
							
							switch(settingsm2.getInt("notif", 1)){
								case 0:
									imagennotif.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
								break;
								case 1:
									imagennotif.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
								break;
										
							}

							
						final SharedPreferences.Editor editor2 = settingsm2.edit();					
						// Flips between 1 and 0 with one commit after either branch; any value
						// other than 0 counts as on and becomes 0.
						imagennotif.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
									if (settingsm2.getInt("notif", 1)==0) {
										editor2.putInt("notif", 1);
										Funciones.log("", "cambiamos valor a 1");
										imagennotif.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
									
									} else{ //es 1
										editor2.putInt("notif", 0);
										Funciones.log("", "cambiamos valor a 0");
										imagennotif.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
													
									}
									editor2.commit();
								}
							

						});
			
			
			// Acercade
			RelativeLayout ry_selec_acercade = (RelativeLayout) findViewById(R.id.Labout);
			ly_config_acercade = (LinearLayout) findViewById(R.id.Lconfig_acercade);
			// Opening the about panel, which holds the version text, closes any other open panel
			// first.
			ry_selec_acercade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ocultarTodos();
					ly_config_acercade.setVisibility(View.VISIBLE);
					algunoAbierto = true;
				}
			});


		

	}
	/**
	 * Fills the side menu with categories and wires the city icon to show or hide it; tapping the
	 * menu's own root view hides it again.
	 */
	public void showMenu() {
		TextView iconCiudad = (TextView) findViewById(R.id.icon_ciudad);
		final RelativeLayout scrollmenuC = (RelativeLayout) findViewById(R.id.scroll_menu);

		cargarMenu(scrollmenuC);

		iconCiudad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the menu through mostrarMenu only when it is not visible; otherwise it is
				// hidden directly.
				if (scrollmenuC.getVisibility() != View.VISIBLE)
					mostrarMenu();
				else
					scrollmenuC.setVisibility(View.GONE);
			}
		});

		// This is the same view as scrollmenuC; the null check guards layouts that lack it.
		final View cerrarmenu = findViewById(R.id.scroll_menu);
		if (cerrarmenu != null)
			cerrarmenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ocultarMenu();
				}
			});
	}

	/**
	 * Builds one row for each top-level category (parent 0) that has children; each row opens Main
	 * with that category ID. It also wires the fixed menu entries below.
	 */
	public void cargarMenu(final RelativeLayout scrollmenuC) {
		final RelativeLayout inicio = (RelativeLayout) findViewById(R.id.Lmenu_inicio);

		final LinearLayout ly = (LinearLayout) findViewById(R.id.contenedorCategorias_menu);
		// Emptied first because this runs on every resume and would otherwise append a second set
		// of rows.
		ly.removeAllViews();
		d = getResources().getDisplayMetrics().density;
		Lista<Categoria> categorias = Funciones.GetCategoriasByPadre(0, true);

		// i counts the rows shown, so the last of them gets the closing separator.
		int i = 0;
		// mostradas counts the categories with children, the same test the loop uses to add a row,
		// so i reaches mostradas-1 exactly on the last row; with 5 categories of which 3 have
		// children, the last row is at i = 2.
		int mostradas = Funciones.ContarCategoriasConHijos(categorias);
		for (Categoria cataux : categorias) {
			if (cataux.GetHijos().size() > 0) {
				final int posCat1 = cataux.getID();

				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(R.layout.item_category_menu, null);

				TextView txvCategoria = (TextView) convertView.findViewById(R.id.categoria_menu);
				TextView txvCol = (TextView) convertView.findViewById(R.id.color_categoria_menu);
				LinearLayout Lysep = (LinearLayout) convertView.findViewById(R.id.separacion_categoria_menu);
				// The last row gets a 2 dp separator with 15 dp side margins; at density 2.0 that
				// is 4 px tall with 30 px margins.
				if (i == mostradas - 1) {
					LinearLayout.LayoutParams ParamsTextoDer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * d));
					ParamsTextoDer.setMargins((int) (15 * d), 0, (int) (15 * d), 0);
					Lysep.setLayoutParams(ParamsTextoDer);
				}
				// Color.parseColor throws IllegalArgumentException on text it cannot parse, so
				// each category color has to be in a form it accepts, such as "#RRGGBB".
				txvCol.setBackgroundColor(Color.parseColor(cataux.getColor()));
				txvCategoria.setText(cataux.getNombre());

				RelativeLayout layout = (RelativeLayout) findViewById(R.id.scroll_menu);
				RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.general);
				RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.contenedorScroll);
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;
				int height = metrics.heightPixels * 96 / 974;

					
				// posCat1 is captured as a final copy so each row sends its own category ID to
				// Main.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(VistaConfiguracion.this, Main.class);
						Funciones.log("", "categoria enviada fav-> " + posCat1);
						intent.putExtra("catID", posCat1);
						startActivity(intent);
						finish();
					}
				});

				// i is advanced only here, for added rows, which keeps it in step with mostradas.
				ly.addView(convertView);
				i++;
			}
		}
		
		// The home entry only closes the menu, since this screen stays open.
		inicio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scrollmenuC.setVisibility(View.GONE);

			}
		});

		RelativeLayout raumentada_menu = (RelativeLayout) findViewById(R.id.Lraumentada_menu);
		// Augmented reality, advanced search, map and settings entries each start their screen
		// with clase 1 and finish this one.
		raumentada_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaConfiguracion.this, VistaRA.class);
				intent.putExtra("clase", 1);
				startActivity(intent);
				finish();
			}
		});

		RelativeLayout busqavanz_menu = (RelativeLayout) findViewById(R.id.Lbusquedaavanz_menu);
		busqavanz_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaConfiguracion.this, VistaBusquedaAvanzada.class);
				intent.putExtra("clase", 1);
				startActivity(intent);
				finish();
			}
		});
		
		RelativeLayout rmapa_menu = (RelativeLayout) findViewById(R.id.Lmapa_menu);
		rmapa_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaConfiguracion.this, MapaActivity.class);
				intent.putExtra("clase", 1);
				startActivity(intent);
				finish();
			}
		});
		
		// The settings entry starts a new copy of this same screen and finishes the current one,
		// which rebuilds it from scratch.
		RelativeLayout rconf_menu = (RelativeLayout) findViewById(R.id.Lconfiguracion_menu);
		rconf_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VistaConfiguracion.this, VistaConfiguracion.class);
				intent.putExtra("clase", 1);
				startActivity(intent);
				finish();
			}
		});
		
		RelativeLayout ilegal_menu = (RelativeLayout) findViewById(R.id.Lilegal_menu);
		final LinearLayout ly_ilegal = (LinearLayout) findViewById(R.id.ly_info_legal);
		// The legal panel opens over the screen and the menu closes; onBackPressed hides the panel
		// again.
		ilegal_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ly_ilegal.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);
			}
		});
		
		RelativeLayout ipriv_menu = (RelativeLayout) findViewById(R.id.Lprivacidad_menu);
		final LinearLayout ly_priv = (LinearLayout) findViewById(R.id.ly_privacidad);
		// The privacy panel works the same way as the legal one.
		ipriv_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ly_priv.setVisibility(View.VISIBLE);
				scrollmenuC.setVisibility(View.GONE);				
			}
		});
	}
	
	/**
	 * Back closes the topmost open layer in this order: side menu, login web view, legal or
	 * privacy panel, section panel. Only when all are closed does it go to Main with catID 0. For
	 * example, with a section and the menu open, the first back closes the menu, the second the
	 * section and the third leaves.
	 */
	@Override
    public void onBackPressed() {
		RelativeLayout scroll_menu = (RelativeLayout) findViewById(R.id.scroll_menu);
   	 	LinearLayout ly_ilegal= (LinearLayout) findViewById(R.id.ly_info_legal);
   	 	LinearLayout ly_priv= (LinearLayout) findViewById(R.id.ly_privacidad);
   	 	WebView webview = (WebView) findViewById(R.id.webview);
		// Leaving needs every layer closed, including the login web view that loginFS shows.
		if (scroll_menu.getVisibility() == View.GONE && ly_ilegal.getVisibility() == View.GONE && ly_priv.getVisibility() == View.GONE && !algunoAbierto && webview.getVisibility() == View.GONE){			
			Intent intent = new Intent();
			intent.setClass(this, Main.class);
			intent.putExtra("catID", 0);
			startActivity(intent);
			finish();
		}
		else 
		if (scroll_menu.getVisibility() == View.VISIBLE)
	    	ocultarMenu();
		else
		if (webview.getVisibility() == View.VISIBLE)
			webview.setVisibility(View.GONE);
		else
		if (ly_ilegal.getVisibility() == View.VISIBLE || ly_priv.getVisibility() == View.VISIBLE){
			// Both panels are hidden together, since either one being visible leads here.
			ly_ilegal.setVisibility(View.GONE);
			ly_priv.setVisibility(View.GONE);
		
		}
		else
		if (algunoAbierto){
			ocultarTodos();
		}
	}
		
	//FACEBOOK
	@SuppressWarnings("deprecation")
	private void Oauth() {
		mFacebook.dialog(this, "oauth", new SampleDialogListener());
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands every activity result to the Facebook client, so an authorization that ran through
		// another activity can finish.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}


	/**
	 * Turns the outcome of the Facebook dialog into saved state: completion stores 1 in the pref
	 * and in RestClient.autorizar_fb and ticks the icon, while cancel, Facebook error and dialog
	 * error all store 0 and clear the tick, keeping those three in step.
	 */
	public class SampleDialogListener extends BaseDialogListener {
		
		@Override
		public void onComplete(Bundle values) {
			Funciones.log("", "sesion valida" +mFacebook.isSessionValid());
			// post_id is only logged; authorization is recorded whether or not it is present.
			String postId = values.getString("post_id");
			Funciones.log("", "PostId hecho" + postId + values.toString());
			
			
			if (postId != null) {
		        Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
		    } else {
		    	Log.d("Facebook-Example", "No wall post made");
		    }
			final SharedPreferences settingsr = getSharedPreferences("autorizar_fb", MODE_PRIVATE);            
			
			final TextView icon_fb = (TextView) findViewById(R.id.icono_fb);
		
			final SharedPreferences.Editor editorr = settingsr.edit();
     		// commit writes synchronously, so a later read of "autorizar_fb" already sees 1.
     		editorr.putInt("autorizar_fb", 1); 				     		
     		editorr.commit();
     		RestClient.autorizar_fb=1;
     		icon_fb.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));
		}
		
		@Override
		public void onCancel() {
			// The base handling runs first, then the authorization is reset to 0.
			super.onCancel();
			final SharedPreferences settingsr = getSharedPreferences("autorizar_fb", MODE_PRIVATE);            
			
			final TextView icon_fb = (TextView) findViewById(R.id.icono_fb);
		
			final SharedPreferences.Editor editorr = settingsr.edit();
     		editorr.putInt("autorizar_fb", 0); 				     		
     		editorr.commit();
     		RestClient.autorizar_fb=0;
     		icon_fb.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
     		Funciones.log("", "cancelado!!!!");
		}


		@Override
		public void onFacebookError(FacebookError e) {
			// The base handling runs first, then the authorization is reset to 0 exactly as on
			// cancel.
			super.onFacebookError(e);
			final SharedPreferences settingsr = getSharedPreferences("autorizar_fb", MODE_PRIVATE);            
			
			final TextView icon_fb = (TextView) findViewById(R.id.icono_fb);
		
			final SharedPreferences.Editor editorr = settingsr.edit();
     		editorr.putInt("autorizar_fb", 0); 				     		
     		editorr.commit();
     		RestClient.autorizar_fb=0;
     		icon_fb.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
		}

		@Override
		public void onError(DialogError e) {
			// The base handling runs first, then the authorization is reset to 0 exactly as on
			// cancel.
			super.onError(e);
			final SharedPreferences settingsr = getSharedPreferences("autorizar_fb", MODE_PRIVATE);            
			
			final TextView icon_fb = (TextView) findViewById(R.id.icono_fb);
		
			final SharedPreferences.Editor editorr = settingsr.edit();
     		editorr.putInt("autorizar_fb", 0); 				     		
     		editorr.commit();
     		RestClient.autorizar_fb=0;
     		icon_fb.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_off));
		}
	}

	
	
	
	/**
	 * Session callbacks from SessionEvents; apart from the log line, they act only through the
	 * text and button fields, and each use is behind a null check.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			if (mText != null)
				mText.setText("You have logged in! ");
			Funciones.log("", "logueado!!!!!");
			if (mPostButton != null)
				mPostButton.setVisibility(View.VISIBLE);
		}

		public void onAuthFail(String error) {
			if (mText != null)
				mText.setText("Login Failed: " + error);
		}
	}

	/**
	 * Logout callbacks; like the auth listener, each use of the text and button fields is behind a
	 * null check.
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
	//------------------------------------------------------------------------------------------------
	//Fin Facebook
	
	public void loginFS(){
		// Cleared so the token capture in onPageStarted can run once for this new login attempt.
		ejecutadoFS=false; 
		Funciones.log("", "jecutadofalse");
		// response_type=token asks for the implicit flow, in which the provider redirects to
		// RestClient.FS_CALLBACK_URL with the access token in the URL fragment rather than a code
		// to exchange.
		String authorizeUri = "https://foursquare.com/oauth2/authenticate?client_id=YOUR_FOURSQUARE_CLIENT_ID&response_type=token&redirect_uri="+RestClient.FS_CALLBACK_URL;
	
		final WebView webview = (WebView)findViewById(R.id.webview);
		// The web view covers the screen while login runs; onBackPressed hides it if the user
		// gives up.
		webview.setVisibility(View.VISIBLE);
        // JavaScript and wide viewport are turned on so the login page can run its scripts and lay
        // out at page width.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.requestFocus(View.FOCUS_DOWN);
        // Every page start is checked for the token, because the redirect to the callback URL is
        // the only place the token appears.
        webview.setWebViewClient(new WebViewClient(){
        
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	Funciones.log("", "is jecutado2"+ejecutadoFS);
            	// Guards against the same redirect being seen more than once, so the token is
            	// stored and the view closed only once for each login.
            	if (!ejecutadoFS)
            	{
            	// el token llega en el fragmento de la URL de retorno
            	String fragment = "#access_token=";
                int start = url.indexOf(fragment);
                if (start > -1){
                	ejecutadoFS=true;
              	    // Takes everything from after the marker to the end of the URL; for
              	    // "...callback#access_token=abc" the marker starts at '#', is 14 characters
              	    // long, and yields "abc".
              	    String accessToken =url.substring(start + fragment.length(), url.length());
                	
              	    Funciones.log("", "OAuth complete, token received.");
                      // Stores the token through FsAPI with the base context, then ticks the icon
                      // and hides the web view, ending the login.
                      FsAPI.GuardarToken(accessToken, VistaConfiguracion.this.getBaseContext());    
                      findViewById(R.id.icono_fs).setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_on));
                    webview.setVisibility(View.GONE);
                }
            	}
            }
        });
        
        // Loading starts only after the client is set, so the first navigation is already watched.
        webview.loadUrl(authorizeUri);
	}

}
