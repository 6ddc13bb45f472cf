package app.mallorca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import recursos.RestClient;

/**
 * Plays the video at the "url" extra with media controls, and closes when playback ends.
 */
public class VistaVideo extends Activity {
	Integer clase;
	Integer categoriaID;
	Activity esta;
	ProgressDialog progDailog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video);
		
		// When offline, the extras are never read. The screen broadcasts
		// "app.mallorca.FINALIZARLISTADO", opens Main and closes itself.
		if (!RestClient.isOnline()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_conexion);
			builder.setPositiveButton(
					getString(R.string.aceptar),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {


							Intent i = new Intent();
							i.setAction("app.mallorca.FINALIZARLISTADO");
							sendBroadcast(i);

							i = new Intent(VistaVideo.this, Main.class);
							startActivity(i);

							finish();
						}
					});

			builder.create().show();
		} else {


			Bundle extra = getIntent().getExtras();
			String url = (String) extra.get("url");
			clase = (Integer)extra.get("clase");
			categoriaID = (Integer)extra.get("catID");
			esta = this;
			
			VideoView vv = (VideoView)findViewById(R.id.VideoView);
			MediaController mc = new MediaController(this);
			mc.setAnchorView(vv);
			vv.setMediaController(mc);
			vv.setVideoURI(Uri.parse(url));
			vv.requestFocus();
			vv.start();



			// The dialog cannot be cancelled by the user, and stays up until the player reports it
			// is prepared or the screen goes.
			progDailog = ProgressDialog.show(this,
					null,
					getResources().getString(R.string.cargando_datos), true);
			// Hide the loading dialog once the video is ready
			vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					progDailog.dismiss();
				}
			});
			// Close the screen when playback ends
			vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		// A video that failed to load, or a rotation, ends the screen before onPrepared.
		if (progDailog != null)
			progDailog.dismiss();
		super.onDestroy();
	}

}
