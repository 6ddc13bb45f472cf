// Stand-in for the old Facebook Android SDK (a sign-in service): called members only; a user who signs in and whose posts go through.
package com.facebook.android;

import android.os.Bundle;

/** Answers each request with the graph's JSON, from the main looper. */
public class AsyncFacebookRunner {
	private final Facebook fb;

	public interface RequestListener {
		void onComplete(String response, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod,
			final RequestListener listener, final Object state) {
		final String response = fb.request(graphPath, parameters, httpMethod);
		Facebook.post(new Runnable() {
			public void run() {
				listener.onComplete(response, state);
			}
		});
	}
}
