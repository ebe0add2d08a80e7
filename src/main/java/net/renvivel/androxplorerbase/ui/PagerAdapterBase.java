package net.renvivel.androxplorerbase.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter that also tells the tag it gives each page fragment, so the activity can
 * find a page with FragmentManager.findFragmentByTag.
 */
public abstract class PagerAdapterBase extends FragmentPagerAdapter {

	public PagerAdapterBase(FragmentManager fm) {
		super(fm);
	}

	/**
	 * The tag FragmentPagerAdapter gives the page at this position of the pager with this view id.
	 */
	public static String makeFragmentTag(int viewId, long position) {
		return "android:switcher:" + viewId + ":" + position;
	}

	public void reloadPages() {
		notifyDataSetChanged();
	}
}
