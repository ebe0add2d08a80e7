package net.renvivel.androxplorer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * The start command (mvn -B -q -Prun test): Robolectric creates the Application from the manifest and launches
 * the launcher activity through onCreate to onResume, waits for the first listing, prints what the screen lists
 * and writes target/home.png. It is the host's part only; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

	@Test
	public void start() throws Exception {
		ActivityController<AndroXplorerHomeActivity> controller = Robolectric.buildActivity(AndroXplorerHomeActivity.class).setup();
		View root = controller.get().getWindow().getDecorView();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 100 && lines.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			layout(root);
			lines.clear();
			collect(root, lines, false);
		}
		System.out.println("Screen: " + controller.get().getTitle());
		for (String line : lines) {
			System.out.println("  " + line);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/home.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Picture: " + out.getAbsolutePath());
	}

	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Texts shown inside the visible lists and grids. */
	private static void collect(View view, List<String> lines, boolean inList) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (inList && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			lines.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines, inList || view instanceof AbsListView);
			}
		}
	}
}
