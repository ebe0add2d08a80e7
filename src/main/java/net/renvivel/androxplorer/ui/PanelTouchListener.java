package net.renvivel.androxplorer.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * When the content is hidden, touches are shifted by one full content size, so a drag starts from
 * the closed position.
 */
class PanelTouchListener implements View.OnTouchListener {
	final AXDropDownPanel panel;
	boolean tracking;
	int deltaX;
	int deltaY;

	PanelTouchListener(AXDropDownPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Input is ignored while animating. Returning false lets the view still handle the event.
		if (panel.state == PanelState.ANIMATING) {
			// - do nothing
			return false;
		}

		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			if (panel.bringToFrontOnTouch) {
				panel.bringToFront();
			}
			deltaX = 0;
			deltaY = 0;

			// The sign is only set when the content is GONE, so touches on an open panel are not
			// shifted.
			if (panel.content.getVisibility() == View.GONE) {
				// - orientation 1 is vertical; positions 0 and 2 slide in from the negative side
				if (panel.orientation == 1) {
					deltaY = (panel.position == 0) ? -1 : 1;
				} else {
					deltaX = (panel.position == 2) ? -1 : 1;
				}
			}
			tracking = true;
		} else {
			if (tracking) {
				// - apply the correct motion on the orientation axis
				deltaX *= panel.contentWidth;
				deltaY *= panel.contentHeight;
				// - seed the gesture listener with the initial offsets
				panel.gestureListener.setOffsets(deltaX, deltaY);
				tracking = false;
				deltaX = -deltaX;
				deltaY = -deltaY;
			}
			event.offsetLocation(deltaX, deltaY);
		}
		if (!panel.gestureDetector.onTouchEvent(event)) {
			// An up that the detector does not consume (no fling) is settled by the slide
			// animation.
			if (action == MotionEvent.ACTION_UP) {
				panel.post(panel.animationRunnable);
			}
		}

		return false;
	}
}
