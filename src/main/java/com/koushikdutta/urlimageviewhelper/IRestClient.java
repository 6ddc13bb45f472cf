package com.koushikdutta.urlimageviewhelper;

import android.content.Context;

/**
 * What the image helper needs from the app's web service client.
 */
public interface IRestClient
{
	public boolean isOnlineWs(Context context);
	public String urlFormWS(Context context);
	public String getBaseUrl();
}
