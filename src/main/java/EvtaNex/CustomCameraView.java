/*
 * Shows the camera preview on this view's surface: the camera is opened when the surface is
 * created, turned and started once the surface has a size, and stopped and released when the
 * surface goes away, with the camera field shared by the three callbacks.
 */
package EvtaNex;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Vista previa de la camara, de fondo para la realidad aumentada.
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {

	Camera camera;

	public CustomCameraView(Context ctx) {
		super(ctx);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// When the preview display cannot be set, the camera is released and left null, so the
			// later callbacks skip it.
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null)
			return;
		// La pantalla va en vertical
		camera.setDisplayOrientation(90);
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null)
			return;
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
