// Stand-in for the QR scanner the app calls with the action apps_mallorca.SCAN (outside code): decodes the QR code in a camera preview frame with zxing's core and returns it as SCAN_RESULT.
package escaner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class EscanerQR extends Activity implements Camera.PreviewCallback {

	private Camera camara;

	@Override
	protected void onResume() {
		super.onResume();
		camara = Camera.open();
		camara.setPreviewCallback(this);
		camara.startPreview();
	}

	@Override
	protected void onPause() {
		camara.setPreviewCallback(null);
		camara.release();
		super.onPause();
	}

	//cada fotograma de la vista previa (NV21: primero la luminancia) se lee hasta que uno tiene un QR
	public void onPreviewFrame(byte[] yuv, Camera camera) {
		Camera.Size s = camera.getParameters().getPreviewSize();
		try {
			String texto = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(yuv, s.width, s.height, 0, 0, s.width, s.height, false)))).getText();
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", texto));
			finish();
		} catch (ReaderException e) {
			// sin QR en este fotograma: se espera al siguiente
		}
	}
}
