/*
 * On a click, brings the panel to the front if it is set to do so, then posts the slide runnable
 * only when prepareChange returns true.
 */
package net.renvivel.androxplorer.ui;

import android.view.View;

// - trap click events
class PanelClickListener implements View.OnClickListener {
	final AXDropDownPanel panel;

	PanelClickListener(AXDropDownPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View view) {
		if (panel.bringToFrontOnTouch) {
			panel.bringToFront();
		}
		if (panel.prepareChange()) {
			panel.post(panel.animationRunnable);
		}
	}
}
