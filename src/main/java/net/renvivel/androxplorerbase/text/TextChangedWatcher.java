/*
 * Acts only in afterTextChanged, once the Editable already holds the new text; the before and
 * during callbacks stay empty.
 */
package net.renvivel.androxplorerbase.text;

import android.text.Editable;
import android.text.TextWatcher;

import net.renvivel.androxplorerbase.d.Reloadable;

/**
 * Asks its parent to reload after each change of the watched text.
 */
public class TextChangedWatcher implements TextWatcher {

	private final Reloadable parent;

	public TextChangedWatcher(Reloadable parent) {
		this.parent = parent;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A null parent is accepted, and then edits trigger nothing.
		if (parent != null) {
			parent.reload();
		}
	}
}
