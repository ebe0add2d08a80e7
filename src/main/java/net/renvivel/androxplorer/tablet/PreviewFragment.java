package net.renvivel.androxplorer.tablet;

/**
 * The preview pane the home activity adds to R.id.fragment_drop_area (tag "AXFragmentPreview") on
 * large screens and shows or hides with the "preferences_show_preview" setting. It has no view of
 * its own yet, so the drop area stays empty.
 */
public class PreviewFragment extends TabletFragment {

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public PreviewFragment() {

	}

}
