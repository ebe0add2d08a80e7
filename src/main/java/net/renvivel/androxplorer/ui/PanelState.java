package net.renvivel.androxplorer.ui;

/**
 * ANIMATING blocks touch input; TRACKING and FLYING decide how the slide runnable picks its start
 * and duration.
 */
public enum PanelState {
	/* possible states of the panel */
	ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING
}
