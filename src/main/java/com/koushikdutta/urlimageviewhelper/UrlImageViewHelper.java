package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Carga las imagenes del servicio web en segundo plano y guarda una copia en disco, en la carpeta
 * ImageDownload.carpeta, con la clave "<id>.<alto>x<ancho>" que usa el modo sin conexion.
 */
public final class UrlImageViewHelper {

	public static void setUrlDrawable(ImageView img, String url, int placeholder, long cacheDuration, IImage image) {
		setUrlDrawable(img, url, placeholder, cacheDuration, image, null);
	}

	public static void setUrlDrawable(ImageView img, String url, int placeholder, long cacheDuration, IImage image, AsyncTask<Bitmap, Void, Bitmap> dl) {
		// El placeholder se ve mientras llega la imagen
		img.setImageResource(placeholder);
		new Descarga(img, url, getClave(url, image), cacheDuration, dl).execute();
	}

	public static void setUrlDrawable(ImageView img, String url, Drawable placeholder, long cacheDuration, IImage image) {
		img.setImageDrawable(placeholder);
		new Descarga(img, url, getClave(url, image), cacheDuration, null).execute();
	}

	/**
	 * Lee de disco la imagen guardada con esa clave; null si no esta. Si se da la vista o la
	 * tarea, la imagen se pone en la vista y se ejecuta la tarea con ella.
	 */
	public static Bitmap CargarImagen(String clave, Context context, ImageView img, AsyncTask<Bitmap, Void, Bitmap> dl) {
		File f = getArchivo(context, clave);
		Bitmap bitmap = f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
		if (bitmap != null) {
			if (img != null)
				img.setImageBitmap(bitmap);
			if (dl != null)
				dl.execute(bitmap);
		}
		return bitmap;
	}

	/**
	 * Guarda la imagen en disco como PNG con esa clave.
	 */
	public static void GuardarImagen(Bitmap bitmap, String clave, Context context) {
		if (bitmap == null)
			return;
		File f = getArchivo(context, clave);
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ImageDownload.log("UrlImageViewHelper", "No se pudo guardar " + clave);
		}
	}

	static File getArchivo(Context context, String clave) {
		return new File(new File(context.getApplicationContext().getFilesDir(), ImageDownload.carpeta), clave);
	}

	// Misma clave que el modo sin conexion: "<id>.<alto>x<ancho>" en pixeles
	static String getClave(String url, IImage image) {
		Uri uri = Uri.parse(url);
		return image.getImageID() + "." + uri.getQueryParameter("height") + "x" + uri.getQueryParameter("width");
	}

	private static class Descarga extends AsyncTask<Void, Void, Bitmap> {
		private ImageView img;
		private String url, clave;
		private long cacheDuration;
		private AsyncTask<Bitmap, Void, Bitmap> dl;
		private Context context;

		Descarga(ImageView img, String url, String clave, long cacheDuration, AsyncTask<Bitmap, Void, Bitmap> dl) {
			this.img = img;
			this.url = url;
			this.clave = clave;
			this.cacheDuration = cacheDuration;
			this.dl = dl;
			this.context = img.getContext().getApplicationContext();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// La copia en disco vale mientras no pase cacheDuration
			File f = getArchivo(context, clave);
			if (f.exists() && System.currentTimeMillis() - f.lastModified() < cacheDuration) {
				Bitmap bitmap = CargarImagen(clave, context, null, null);
				if (bitmap != null)
					return bitmap;
			}
			Bitmap bitmap = ImageDownload.downloadFile(url);
			if (bitmap != null)
				GuardarImagen(bitmap, clave, context);
			else
				// Sin red: la copia antigua es mejor que nada
				bitmap = CargarImagen(clave, context, null, null);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			img.setImageBitmap(bitmap);
			if (dl != null)
				dl.execute(bitmap);
		}
	}
}
