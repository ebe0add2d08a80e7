/*
 * Changes only the context used to inflate the refresh progress view: the action bar's themed
 * context, so the view follows the bar's theme.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.content.Context;

public class HoneycombActionBarController extends GingerbreadActionBarController {

	protected HoneycombActionBarController(Activity activity) {
		super(activity);
	}

	@Override
	protected Context buildTitleBar() {
		return activity.getActionBar().getThemedContext();
	}
	
}
