package net.renvivel.androxplorerbase.ui;

import android.view.MotionEvent;

/**
 * Callbacks of AXViewPager: the pager's scroll events, the page change with the page left
 * behind, and every touch the pager receives.
 */
public interface WorkspacePageListener {
	void onPageScrollStateChanged(int state);

	void onPageScrolled(int position, float offset, int offsetPixels);

	void onPageChanged(int previous, int next);

	void onPageVisibilityChanged(int current, boolean visible);

	void dispatchTouchEvent(MotionEvent ev);
}
