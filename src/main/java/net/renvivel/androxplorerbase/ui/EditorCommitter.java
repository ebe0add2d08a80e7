package net.renvivel.androxplorerbase.ui;

import android.content.SharedPreferences;

/**
 * Saves a preferences editor: in the background with apply(), or at once with commit() when the
 * caller does not ask for the background save.
 */
public class EditorCommitter {

	public void commit(SharedPreferences.Editor editor, boolean async) {
		if (async) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
