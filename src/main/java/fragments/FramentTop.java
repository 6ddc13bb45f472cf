/*
 * Shows a Parking passed under the "poitop" argument as a clickable banner. On each resume it
 * draws the first image of the Parking at the screen width in density-independent units and height
 * 200. A click calls IrDetalle on the host, so the host activity must be Main.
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

import app.mallorca.Main;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import recursos.Parking;

public class FramentTop extends Fragment {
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
		// Declared final because the click listener below reads it.
		final Parking poitop = (Parking) getArguments().getSerializable(
				"poitop");
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		float density;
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
		// Example: 720 px at DENSITY_HIGH gives 720 / 1.5 = 480.
		int width = (int) (wm.getDefaultDisplay().getWidth() / density);
		// With no images the view stays blank, but the click listener is still attached.
		if (!poitop.getListaImagenes().isEmpty()) {
			ImageDownload.setImageViewDrawable(((ImageView) v),
					poitop.getListaImagenes().get(0), width, 200,0);
		}
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Main) getActivity()).IrDetalle(poitop.getID());

			}
		});
	}
}
