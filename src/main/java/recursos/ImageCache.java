package recursos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Copia en disco de las imagenes, en la carpeta de ImageDownload.carpeta.
 */
public class ImageCache {

	// Una imagen nula (descarga fallida) no se guarda
	public static void GuardarImagenDisco(Drawable imagen, String nombre, Context context) {
		if (imagen != null)
			UrlImageViewHelper.GuardarImagen(((BitmapDrawable) imagen).getBitmap(), nombre, context);
	}

	// null si no esta en disco
	public static Drawable CargarImagenDisco(String nombre, Context context) {
		Bitmap bitmap = UrlImageViewHelper.CargarImagen(nombre, context, null, null);
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}
}
