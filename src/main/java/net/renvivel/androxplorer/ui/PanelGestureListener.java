/*
 * Turns gesture callbacks into panel drag state. A scroll moves trackX or trackY along the panel's
 * axis, bounded by clamp to the content size on the side the panel slides from, and then redraws.
 * A fling records the velocity on that axis and posts the slide runnable to finish the move.
 */
package net.renvivel.androxplorer.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PanelGestureListener implements GestureDetector.OnGestureListener {
	final AXDropDownPanel panel;
	float offsetY;
	float offsetX;

	PanelGestureListener(AXDropDownPanel panel) {
		super();
		this.panel = panel;
	}

	public void setOffsets(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// PanelTouchListener passes ACTION_DOWN to the detector first and calls setOffsets only on
		// the next event, so this reset does not wipe the seeded offsets.
		offsetY = 0;
		offsetX = 0;
		panel.prepareChange();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		panel.state = PanelState.FLYING;
		panel.velocity = (panel.orientation != 1) ? velocityX
				: velocityY;
		panel.post(panel.animationRunnable);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// - unused
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		float dx = 0;
		float dy = 0;

		panel.state = PanelState.TRACKING;
		// - drag the panel according to last offsets
		if (panel.orientation == 1) {
			offsetY -= distanceY;
			if (panel.position == 0) {
				dy = panel.clamp(offsetY, -panel.contentHeight, 0);
			} else {
				dy = panel.clamp(offsetY, 0, panel.contentHeight);
			}
		} else {
			offsetX -= distanceX;
			if (panel.position == 2) {
				dx = panel.clamp(offsetX, -panel.contentWidth, 0);
			} else {
				dx = panel.clamp(offsetX, 0, panel.contentWidth);
			}
		}

		if (dx != panel.trackX || dy != panel.trackY) {
			panel.trackX = dx;
			panel.trackY = dy;
			panel.invalidate();
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returning false lets PanelTouchListener post the slide runnable itself when a tap ends.
		return false;
	}
}
