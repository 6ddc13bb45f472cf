/*
 * Keeps a map from image URL to a cached file name in the app's default SharedPreferences, and
 * resolves those names against one directory chosen per instance: the external storage root when
 * it is mounted, otherwise the app's private cache directory.
 */
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;

public class FileCache {
private File cacheDir;

public FileCache(Context context)
{
    //Find the dir to save cached images
    if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        cacheDir=android.os.Environment.getExternalStorageDirectory();
    else
        cacheDir=context.getCacheDir();
    if(!cacheDir.exists())
        cacheDir.mkdirs();
}

public File getFile(Context context, String url) throws FileNotFoundException
{
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // The full URL string is the preference key, so a URL with no saved entry throws instead of
    // returning a path.
    String filename = settings.getString(url, null);
    if(filename == null)
    	throw new FileNotFoundException();
    
    // Only the mapping is consulted here; the returned file may not exist on disk.
    File f = new File(cacheDir, filename);
    return f; 
}

public void downloadAndCache(Context context, String url)
{
	String filename = "";
	saveFileToMap(context, url, filename);
}



private void saveFileToMap(Context context, String url, String filename)
{
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor editor = settings.edit();
	editor.putString(url, filename);
	editor.commit();

}
}
