/*
 * Computes and starts the translate animation that carries a panel from its tracked offset to
 * fully open or fully closed. FLYING takes the direction from the fling velocity and TRACKING
 * takes the nearer end; both start from the tracked offset. The runnable then either animates or,
 * for a zero duration, finishes at once.
 */
package net.renvivel.androxplorer.ui;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class PanelSlideRunnable implements Runnable {
	final AXDropDownPanel panel;

	public PanelSlideRunnable(AXDropDownPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		int fromXDelta = 0;
		int fromYDelta = 0;
		int toXDelta = 0;
		int toYDelta = 0;
		int duration = 0;

		if (panel.state == PanelState.FLYING) {
			// - determine if panel should be turned back
			// - based on X/YVel.
			panel.closing = panel.velocity > 0;
			panel.closing ^= (panel.position == 0)
					|| (panel.position == 2);
		}

		// - orientation 1 is vertical
		if (panel.orientation == 1) {
			int height = panel.contentHeight;

			// Opening runs from the hidden offset to 0 and closing from 0 to the hidden offset;
			// positions 0 and 2 hide on the negative side.
			if (!panel.closing) {
				fromYDelta = height;
				if (panel.position == 0) {
					fromYDelta = -fromYDelta;
				}
			} else {
				toYDelta = height;
				if (panel.position == 0) {
					toYDelta = -toYDelta;
				}
			}

			if (panel.state == PanelState.TRACKING) {
				// - reverse fling if necessary
				if (Math.abs(panel.trackY - fromYDelta) < Math.abs(panel.trackY
						- toYDelta)) {
					panel.closing = !panel.closing;
					fromYDelta ^= toYDelta;
					toYDelta ^= fromYDelta;
					fromYDelta ^= toYDelta;
				}
				fromYDelta = (int) panel.trackY;
			} else if (panel.state == PanelState.FLYING) {
				fromYDelta = (int) panel.trackY;
			}
			// A linear fling lasts as long as the velocity takes to cover the distance, at least
			// 20 ms (150 px at 1500 px/s is 100 ms). Otherwise panel.duration is scaled by the
			// share of distance left: 300 ms with 50 of 200 px gives 75 ms.
			if (panel.state == PanelState.FLYING && panel.linearFlying) {
				duration = Math.max((int) (1000 * Math
						.abs((toYDelta - fromYDelta) / panel.velocity)), 20);
			} else {
				// - duration is proportional to the distance to cover
				duration = panel.duration * Math.abs(toYDelta - fromYDelta)
						/ Math.max(panel.contentHeight, 1);
			}
		} else {
			int width = panel.contentWidth;

			if (!panel.closing) {
				fromXDelta = width;
				if (panel.position == 2) {
					fromXDelta = -fromXDelta;
				}
			} else {
				toXDelta = width;
				if (panel.position == 2) {
					toXDelta = -toXDelta;
				}
			}

			if (panel.state == PanelState.TRACKING) {
				// - reverse fling if necessary
				if (Math.abs(panel.trackX - fromXDelta) < Math.abs(panel.trackX
						- toXDelta)) {
					panel.closing = !panel.closing;
					fromXDelta ^= toXDelta;
					toXDelta ^= fromXDelta;
					fromXDelta ^= toXDelta;
				}
				fromXDelta = (int) panel.trackX;
			} else if (panel.state == PanelState.FLYING) {
				fromXDelta = (int) panel.trackX;
			}
			if (panel.state == PanelState.FLYING && panel.linearFlying) {
				duration = Math.max((int) (1000 * Math
						.abs((toXDelta - fromXDelta) / panel.velocity)), 20);
			} else {
				// - duration is proportional to the distance to cover
				duration = panel.duration * Math.abs(toXDelta - fromXDelta)
						/ Math.max(panel.contentWidth, 1);
			}
		}

		// The tracked offsets are cleared because the animation's start delta now carries that
		// displacement.
		panel.trackY = 0;
		panel.trackX = 0;

		// A zero duration, such as a drag already at its target, skips the animation and does the
		// end-of-animation work at once.
		if (duration == 0) {
			panel.state = PanelState.READY;
			if (panel.closing) {
				panel.content.setVisibility(View.GONE);
			}
			panel.finishAnimation();
		} else {
			TranslateAnimation animation = new TranslateAnimation(
					fromXDelta, toXDelta, fromYDelta, toYDelta);

			animation.setDuration(duration);
			animation.setAnimationListener(panel.animationListener);
			if (panel.state == PanelState.FLYING && panel.linearFlying) {
				animation.setInterpolator(new LinearInterpolator());
			} else {
				if (panel.interpolator != null) {
					animation.setInterpolator(panel.interpolator);
				}
			}
			panel.startAnimation(animation);
		}

	}

}
