/*
 * Shows the start screen rather than checking it: boots the app, lets it run 3 s more, prints the
 * screen's class and texts, and draws its decor view into a PNG. NATIVE graphics mode makes the
 * canvas draw real pixels into the bitmap.
 */
package app.mallorca;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs Splash as a user opening the app would, until Main shows; prints its texts and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = Host.boot(30000);
		Host.run(3000);
		View v = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String t : Host.texts(v))
			System.out.println("  " + t);
		// The bitmap takes the decor view's laid-out size; a width or height of 0 makes
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The target directory must already exist, otherwise FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/start.png");
		// Quality 100 is ignored for PNG, which is lossless.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}
}
