package net.renvivel.androxplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** The ids the code holds as numbers are the ids aapt gave the resources. */
	@Test
	public void numericIdsMatchTheResources() throws Exception {
		for (Field field : DrawableResources.class.getFields()) {
			assertEquals(field.getName(), field.getInt(null), R.drawable.class.getField(field.getName()).getInt(null));
		}
		for (Field field : StyleResources.class.getFields()) {
			assertEquals(field.getName(), field.getInt(null), R.style.class.getField(field.getName()).getInt(null));
		}
		assertEquals(R.attr.animationDuration, AXDrawerPanelResources.AXDrawerPanel[AXDrawerPanelResources.AXDrawerPanel_animationDuration]);
		assertEquals(R.attr.weight, AXDrawerPanelResources.AXDrawerPanel[AXDrawerPanelResources.AXDrawerPanel_weight]);
	}

	/** Every layout inflates in every theme the settings offer, and each theme's background is tiled from a bitmap. */
	@Test
	public void everyLayoutInflatesInEveryTheme() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		List<String> failures = new ArrayList<String>();
		for (Field theme : R.style.class.getFields()) {
			if (!theme.getName().startsWith("Theme_AX_")) {
				continue;
			}
			Context themed = new ContextThemeWrapper(app, theme.getInt(null));
			TypedValue background = new TypedValue();
			themed.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
			LayerDrawable layers = (LayerDrawable) themed.getResources().getDrawable(background.resourceId, themed.getTheme());
			assertTrue(theme.getName(), layers.getDrawable(0) instanceof BitmapDrawable);
			for (Field layout : R.layout.class.getFields()) {
				try {
					LayoutInflater.from(themed).inflate(layout.getInt(null), new FrameLayout(themed), false);
				} catch (RuntimeException e) {
					failures.add(theme.getName() + "/" + layout.getName() + ": " + e);
				}
			}
		}
		assertTrue(failures.toString(), failures.isEmpty());
	}
}
