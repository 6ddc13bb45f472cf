/*
 * Sends check-ins and tips to the Foursquare API as URL-encoded UTF-8 POST requests and hands back
 * the raw response stream, which a caller can turn into text with inputStreamToString and then
 * into a JSONObject through a JSONTokener and ParseResponse. Both post methods read the access
 * token from the static RestClient.FS_TOKEN, so GuardarToken or CargarToken has to run first.
 * GuardarToken keeps the token in that field and in the private "tokenFS" preferences, and
 * CargarToken restores it from there on a later start.
 */
package recursos;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FsAPI {
	/**
	 * Posts a check-in for the venue with mensaje as the shout. It returns the response body
	 * stream, or null when the request throws ClientProtocolException or IOException. The stream
	 * is not closed here, so the caller reads and closes it.
	 */
	public static InputStream postData(String venueID, String mensaje) {
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://api.foursquare.com/v2/checkins/add");
		httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

		String strdate = null;
		Calendar c = new GregorianCalendar();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if (c != null) {
			// The "v" parameter is the current day as eight digits, year then month then day,
			// taken in the device's default time zone.
			strdate = sdf.format(c.getTime());
		}

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("venueId", venueID));
			nameValuePairs.add(new BasicNameValuePair("oauth_token", RestClient.FS_TOKEN));
			nameValuePairs.add(new BasicNameValuePair("v", strdate));
			nameValuePairs.add(new BasicNameValuePair("shout", mensaje));
			// The form body is encoded as UTF-8, matching the charset set on the client above, so
			// accented message text goes out intact.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			Funciones.log("", "token enviado");
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			is = response.getEntity().getContent();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return is;

	}

	/**
	 * Same request flow as postData, but against the tips endpoint, with the message sent as
	 * "text" instead of "shout"; it also returns null on failure.
	 */
	public static InputStream PublicarTips(String venueID, String mensaje) {
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://api.foursquare.com/v2/tips/add");
		httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		Calendar c = new GregorianCalendar();
		String strdate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if (c != null) {
			strdate = sdf.format(c.getTime());
		}

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("venueId", venueID));
			nameValuePairs.add(new BasicNameValuePair("v", strdate));
			nameValuePairs.add(new BasicNameValuePair("oauth_token", RestClient.FS_TOKEN));
			nameValuePairs.add(new BasicNameValuePair("text", mensaje));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			Funciones.log("", "token enviado");
			HttpResponse response = httpclient.execute(httppost);
			is = response.getEntity().getContent();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return is;

	}

	/**
	 * The static field is updated first, so posts made right away use the new token; commit writes
	 * the preference synchronously.
	 */
	public static void GuardarToken(String token, Context context) {
		RestClient.FS_TOKEN = token;
		// Guardamos token de Foursquare en las preferencias de la app
		SharedPreferences prefs = context.getSharedPreferences("tokenFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("tokenFS", token);
		editor.commit();
	}

	public static void CargarToken(Context context) {
		// Cargamos las preferencias de la app
		SharedPreferences prefs = context.getSharedPreferences("tokenFS", Context.MODE_PRIVATE);
		// Returns null when no token was ever saved, and FS_TOKEN then becomes null.
		String token = prefs.getString("tokenFS", null);
		// Guardamos el token en la variable estatica de RestClient
		RestClient.FS_TOKEN = token;
	}

	/**
	 * Returns null for a null tokener; otherwise it reads only the first JSON value, and a
	 * top-level value that is not an object fails the cast.
	 */
	public static JSONObject ParseResponse(JSONTokener js) throws JSONException, NullPointerException{
		JSONObject json = null;
		// Creating JSONObject from JSONTokener
		if (js != null)
			json = (JSONObject) js.nextValue();

		return json;
	}
	
	public static String inputStreamToString(InputStream is) {
		String line = "";
		String result = "";

		// Uses the platform default charset. readLine drops line breaks, so "{\n\"a\":1\n}" comes
		// back as "{\"a\":1}". On IOException, whatever was read so far is returned, and a null
		// stream throws NullPointerException here.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = rd.readLine()) != null) {
				result += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	


}
