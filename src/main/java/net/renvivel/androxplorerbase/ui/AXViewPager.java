/*
 * The pager keeps the selected page in currentPage, and the listener installed by
 * setOnPageChangeListener updates it before passing each event on to the WorkspacePageListener.
 * Touches reach that listener first, and the pager then handles them as usual.
 */
package net.renvivel.androxplorerbase.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home workspace pager. It reports page changes as (previous, next) pairs and passes every
 * touch to its WorkspacePageListener before handling it.
 */
public class AXViewPager extends ViewPager {

	private WorkspacePageListener pageListener;
	private int currentPage = 0;

	public AXViewPager(Context context) {
		super(context);
	}

	public AXViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(WorkspacePageListener listener) {
		pageListener = listener;
		// Seeded from the current item so that the first selection reports the page shown before
		// it, not page 0.
		currentPage = getCurrentItem();
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageListener != null) {
					pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Read before overwriting: swiping from page 1 to page 2 gives onPageChanged(1, 2)
				// and then onPageVisibilityChanged(2, true).
				final int previous = currentPage;
				currentPage = position;
				if (pageListener != null) {
					pageListener.onPageChanged(previous, position);
					pageListener.onPageVisibilityChanged(position, true);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageListener != null) {
					pageListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (pageListener != null) {
			// The listener's own handling does not stop the event; the pager always handles it
			// after.
			pageListener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
