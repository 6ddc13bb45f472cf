// Stand-in for the old Facebook Android SDK (a sign-in service): called members only; a user who signs in and whose posts go through.
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogs answer at once (from the main looper) as the user would: the "oauth" dialog signs in
 * and the "feed" dialog publishes. Published objects are kept, by the id made for them, and
 * answer graph requests for that id.
 */
public class Facebook {
	private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();

	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** 0 means the token does not expire. */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void dialog(Context context, String action, DialogListener listener) {
		dialog(context, action, new Bundle(), listener);
	}

	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		final Bundle values = new Bundle();
		if (!isSessionValid()) {
			accessToken = newId();
			accessExpires = 0;
		}
		if (action.equals("oauth")) {
			values.putString("access_token", accessToken);
			values.putString("expires_in", "0");
		} else if (action.equals("feed")) {
			values.putString("post_id", publish(parameters));
		}
		post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** Dialogs start no activity here, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String logout(Context context) throws IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/** The graph: POST keeps the parameters as a new object; GET answers the object kept under that id. */
	String request(String graphPath, Bundle parameters, String httpMethod) {
		if ("POST".equals(httpMethod)) {
			return "{\"id\":\"" + publish(parameters) + "\"}";
		}
		JSONObject object;
		synchronized (graph) {
			object = graph.get(graphPath);
		}
		if (object == null) {
			return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported get request.\"}}";
		}
		return object.toString();
	}

	private static String publish(Bundle parameters) {
		String id = newId();
		JSONObject object = new JSONObject();
		try {
			for (String key : parameters.keySet()) {
				object.put(key, String.valueOf(parameters.get(key)));
			}
			object.put("id", id);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		synchronized (graph) {
			graph.put(id, object);
		}
		return id;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
