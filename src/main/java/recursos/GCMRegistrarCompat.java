/*
 * Registers the device for push messages with Google Cloud Messaging. checkDevice and
 * checkManifest throw when Google Play services are unavailable or the C2D_MESSAGE permission is
 * not defined. BaseRegisterTask then registers in the background and stores the id, which
 * getRegistrationId reads back.
 */
package recursos;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.mallorca.Manifest;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Push registration: the id is kept on the device and handed to the web service.
 */
public class GCMRegistrarCompat {

	/**
	 * All values of this class go in one preferences file named after the package plus
	 * "tokenpushupdate", and that name is also a boolean key inside the file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "tokenpushupdate", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
			throw new UnsupportedOperationException("Device does not support push messages");
	}

	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + Manifest.permission.C2D_MESSAGE);
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regid", "");
	}

	/**
	 * Registers with the sender ids given, keeps the id and, once the web service has it, sets
	 * "tokenpushupdate".
	 */
	public static class BaseRegisterTask extends AsyncTask<String, Void, String> {
		private Context context;

		public BaseRegisterTask(Context context) {
			// The application context is kept so the task holds no activity while it runs.
			this.context = context.getApplicationContext();
		}

		@Override
		protected String doInBackground(String... senderIds) {
			try {
				String regid = GoogleCloudMessaging.getInstance(context).register(senderIds);
				// The send counts as done only when RestClient.get returns non-null.
				boolean enviado = RestClient.get(RestClient.BASE_URL + "?method=RegisterPush&regid=" + regid
						+ RestClient.formarCadenaWS()) != null;
				// The id is stored even when the send failed; tokenpushupdate then holds false.
				prefs(context).edit().putString("regid", regid).putBoolean("tokenpushupdate", enviado).commit();
				return regid;
			} catch (java.io.IOException e) {
				// On a registration error nothing is stored and the task's result is null.
				Funciones.log("", "gcm " + e);
				return null;
			}
		}
	}
}
