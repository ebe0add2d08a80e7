/*
 * Tracks a panel's slide animation: the state becomes ANIMATING when the animation starts and
 * READY when it ends. At the end the content is hidden if the panel was closing, and
 * finishAnimation is called.
 */
package net.renvivel.androxplorer.ui;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
	final AXDropDownPanel panel;

	public PanelAnimationListener(AXDropDownPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.state = PanelState.READY;
		if (panel.closing) {
			panel.content.setVisibility(View.GONE);
		}
		panel.finishAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// - unused
	}

	@Override
	public void onAnimationStart(Animation animation) {
		panel.state = PanelState.ANIMATING;
	}
}
