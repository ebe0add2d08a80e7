/*
 * Keeps the home activity in step with the workspace pager. A page change clears the selection,
 * ends selection mode, switches the title between browse and home styles depending on whether a
 * BookmarkItem panel is left or entered, and records the new index. A visibility change updates
 * the title icon and the workspace, and touches hide popups.
 */
package net.renvivel.androxplorer.ui;

import android.view.MotionEvent;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.fileops.BookmarkItem;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.WorkspacePageListener;

public class HomePagerListener implements WorkspacePageListener {

	protected AndroXplorerHomeActivity activity;
	protected AndroXplorerApp app;

	public HomePagerListener(AndroXplorerHomeActivity activity) {
		this.activity = activity;
		this.app = (AndroXplorerApp) activity.getApplicationContext();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int poffsetPixels) {
		if (offset < 0) {
			offset = -1.0f * offset;
		}

	}

	@Override
	public void onPageChanged(int previous, int next) {
		activity.resetSelection();
		activity.getActionBarHelper().setSelectionMode(false);

		FileManager old = app.getPanelState().getPanelHandler(previous);
		FileManager ne = app.getPanelState().getPanelHandler(next);

		if (old != null && old instanceof BookmarkItem) {

			activity.getActionBarHelper().showBrowseMode();

		}

		// If both pages are BookmarkItem panels both calls run, and showHomeMode, coming second,
		// decides the title.
		if (ne != null && ne instanceof BookmarkItem) {

			activity.getActionBarHelper().showHomeMode();
			
		}
		
			// The index is stored only after the title modes have switched.
			app.getPanelState().setCurrentIndex(next);
	}

	@Override
	public void onPageVisibilityChanged(int current, boolean visible) {
		activity.updateTitleIcon(current);
		activity.switchWorkspace(current);
		activity.getActionBarHelper().setSelectionMode(false);

	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		activity.hidePopupsOnTouch(ev);
	}

}
