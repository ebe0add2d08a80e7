package net.renvivel.androxplorer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start command (mvn -B -q -Prun test): Robolectric creates the Application from the manifest and launches
 * the launcher activity through onCreate to onResume, waits for the first listing, prints what the screen lists
 * and writes target/home.png. It does the host's part only and is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

	@Test
	public void start() throws Exception {
		final Activity home = Jobs.startHome().get();
		Jobs.waitFor("the first listing", () -> !Jobs.listed(home).isEmpty());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		List<String> lines = Jobs.listed(home);
		System.out.println("Screen: " + home.getTitle());
		for (String line : lines) {
			System.out.println("  " + line);
		}
		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/home.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Picture: " + out.getAbsolutePath());
	}
}
