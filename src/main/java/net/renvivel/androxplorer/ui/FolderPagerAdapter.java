/*
 * Supplies the folder pager with a fixed three pages, each a FolderGridFragment whose folder id is
 * its page position.
 */
package net.renvivel.androxplorer.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorerbase.ui.PagerAdapterBase;

public class FolderPagerAdapter extends PagerAdapterBase {
	public android.support.v4.app.FragmentActivity activity;
    public AndroXplorerApp app ;
    public FolderPagerAdapter(FragmentActivity a, FragmentManager fm) {
        super(fm);
        this.activity = a;
        this.app = (AndroXplorerApp)this.activity.getApplicationContext();
	}

	
	@Override
	public int getCount() {	
		// Always three pages, so folder ids run from 0 to 2.
		return 3;
	}

	@Override
	 public Fragment getItem(int position) {
		// A new fragment per call, with the position passed as its folder id.
		return FolderGridFragment.newInstance(position);
	}

   
}
