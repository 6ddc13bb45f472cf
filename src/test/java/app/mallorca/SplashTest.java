package app.mallorca;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void opensWithItsLayout() {
		Host.grant();
		Splash s = Host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
		assertNotNull(s.findViewById(R.id.splash));
		assertNotNull(s.findViewById(R.id.progress));
	}
}
