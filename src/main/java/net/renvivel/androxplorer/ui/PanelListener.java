package net.renvivel.androxplorer.ui;

/**
 * Callback for listening events about sliding panels.
 * 
 */
public interface PanelListener {
	/**
	 * Both callbacks receive the panel, so one listener can serve several panels.
	 */
	void onPanelOpened(AXDropDownPanel panel);

	void onPanelClosed(AXDropDownPanel panel);
}
