/*
 * Empty support-library fragment with only a public no-argument constructor.
 */
package net.renvivel.androxplorer.tablet;

import android.support.v4.app.Fragment;

public class TabletFragment extends Fragment {

	public TabletFragment() {

	}

}
