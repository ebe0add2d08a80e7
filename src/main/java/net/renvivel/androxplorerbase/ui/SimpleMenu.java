/*
 * All items live in one list sorted by order. Every add variant ends in the four-argument
 * CharSequence add, which inserts at the sorted place. Removal, the group setters and the lookups
 * all walk that same list. Calls for sub menus, intent options, shortcuts or identifier actions
 * return null, 0 or false and change nothing.
 */
package net.renvivel.androxplorerbase.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Menu that only records its items, so the compat action bar can fill one through the
 * activity's options-menu callbacks and read back ids, titles, icons and visibility. Sub menus,
 * shortcuts and intent options are not kept.
 */
public class SimpleMenu implements Menu {

	private final Context context;
	private final List<SimpleMenuItem> items = new ArrayList<SimpleMenuItem>();

	public SimpleMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// Title-only adds get group, id and order 0, so they land after every item with order 0 or
		// less and before any with a higher order.
		return add(0, 0, 0, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return add(0, 0, 0, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		// The resource is resolved here, so the item keeps the string and not the id.
		return add(groupId, itemId, order, context.getResources().getString(titleRes));
	}

	/**
	 * Items are kept sorted by order; equal orders keep the order they were added in.
	 */
	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		final SimpleMenuItem item = new SimpleMenuItem(this, groupId, itemId, order, title);
		int i = items.size();
		// Walks back from the end past items of higher order. With orders [0, 2, 2, 5] and a new
		// order of 2, i goes from 4 to 3 and stops at the second 2, so the item is inserted after
		// both 2s.
		while (i > 0 && items.get(i - 1).getOrder() > order) {
			i--;
		}
		items.add(i, item);
		return item;
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		// Sub menus are not supported here; callers get null instead of a SubMenu.
		return null;
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return null;
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems) {
		return 0;
	}

	@Override
	public void removeItem(int id) {
		// Walks backwards so that a removal does not shift the items still to visit; every item
		// with the id goes, not just the first.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).getItemId() == id) {
				items.remove(i);
			}
		}
	}

	@Override
	public void removeGroup(int groupId) {
		// Same backward walk as removeItem, matching on group id instead.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).getGroupId() == groupId) {
				items.remove(i);
			}
		}
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		for (SimpleMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setCheckable(checkable);
			}
		}
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		for (SimpleMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setVisible(visible);
			}
		}
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (SimpleMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean hasVisibleItems() {
		for (SimpleMenuItem item : items) {
			if (item.isVisible()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public MenuItem findItem(int id) {
		// Returns the first match in sorted order, so with duplicate ids the one with the lowest
		// order wins; null when none matches.
		for (SimpleMenuItem item : items) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public MenuItem getItem(int index) {
		// The index counts positions in the sorted list, not add order; an index out of range
		// throws IndexOutOfBoundsException.
		return items.get(index);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}
}
