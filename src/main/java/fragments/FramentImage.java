/*
 * Shows one Image, passed serialized under the "image" argument, in a bare ImageView. On each
 * resume it converts the screen width to density-independent units and asks ImageDownload to fill
 * the view. The height argument is 0 inside VistaDetalleGaleriaSli and 180 elsewhere.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.mallorca.VistaDetalleGaleriaSli;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import recursos.Funciones;
import recursos.Image;

public class FramentImage extends Fragment {
	private View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = new ImageView(getActivity());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Image aux = (Image) getArguments().getSerializable("image");
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		float density;
		// Maps the density bucket to its scale factor; any other bucket counts as 1.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			density = (float) 0.75;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = (float) 1;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = (float) 1.5;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = (float) 2;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = (float) 3;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			density = (float) 4;
			break;
		default:
			density = 1;
		}
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Example: a 1080 px wide screen at DENSITY_XHIGH gives 1080 / 2 = 540.
		int width = (int) (wm.getDefaultDisplay().getWidth() / density);
		Funciones.log("", "intramostrarimagen");
		// With no image in the arguments the view stays empty.
		if (aux != null) {
			
			if(getActivity() instanceof VistaDetalleGaleriaSli){
				ImageDownload.setImageViewDrawable(
						((ImageView) v), aux, width, 0,0);
			}else{
				ImageDownload.setImageViewDrawable(
						((ImageView) v), aux, width, 180,0);
			}
		}
	}
}
