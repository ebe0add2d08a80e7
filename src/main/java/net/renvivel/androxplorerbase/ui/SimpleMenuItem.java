/*
 * Each setter stores its value and returns this for chaining, and each getter reads it back. The
 * owning SimpleMenu is kept only to reach its Context, which turns title and icon resource ids
 * into a string and a drawable. Group, id and order are fixed when the item is made, since the
 * menu places each item by order when it is added. Action-view expansion, sub menus and menu info
 * always answer false or null.
 */
package net.renvivel.androxplorerbase.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * An item of SimpleMenu: it holds what is set on it and nothing more.
 */
public class SimpleMenuItem implements MenuItem {

	private final SimpleMenu menu;
	private final int groupId;
	private final int itemId;
	/**
	 * Fixed at creation: SimpleMenu places the item by this value once, when it is added, and
	 * never sorts again.
	 */
	private final int order;
	private CharSequence title;
	private CharSequence titleCondensed;
	private Drawable icon;
	/**
	 * Nonzero only while a resource icon is set; getIcon loads it on demand, and a directly set
	 * drawable resets this to 0.
	 */
	private int iconRes = 0;
	private Intent intent;
	private char numericShortcut;
	private char alphabeticShortcut;
	private boolean checkable = false;
	private boolean checked = false;
	/**
	 * Items start visible and enabled, unchecked and not checkable; SimpleMenu's group setters and
	 * hasVisibleItems act on these flags.
	 */
	private boolean visible = true;
	private boolean enabled = true;
	/**
	 * 0 is the value when no show-as-action flags were set; both setShowAsAction forms write here.
	 */
	private int showAsAction = 0;
	private View actionView;
	private ActionProvider actionProvider;
	private OnMenuItemClickListener clickListener;

	SimpleMenuItem(SimpleMenu menu, int groupId, int itemId, int order, CharSequence title) {
		this.menu = menu;
		this.groupId = groupId;
		this.itemId = itemId;
		this.order = order;
		this.title = title;
	}

	@Override
	public int getItemId() {
		return itemId;
	}

	@Override
	public int getGroupId() {
		return groupId;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	@Override
	public MenuItem setTitle(int title) {
		// Looked up at once through the menu's Context; the resource id itself is not kept.
		this.title = menu.getContext().getResources().getString(title);
		return this;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		titleCondensed = title;
		return this;
	}

	@Override
	public CharSequence getTitleCondensed() {
		// Falls back to the full title when no condensed title was set, so the result is null only
		// if both are null.
		return titleCondensed != null ? titleCondensed : title;
	}

	@Override
	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		// Clearing iconRes keeps a later getIcon from replacing this drawable with one loaded from
		// a resource.
		iconRes = 0;
		return this;
	}

	/**
	 * The drawable is loaded only when getIcon asks for it.
	 */
	@Override
	public MenuItem setIcon(int iconRes) {
		// Dropping the old drawable makes getIcon load the new resource instead of returning the
		// stale image.
		this.icon = null;
		this.iconRes = iconRes;
		return this;
	}

	@Override
	public Drawable getIcon() {
		// Loads at most once: the drawable is cached in icon, so later calls skip the lookup. With
		// neither a drawable nor a resource set, returns null.
		if (icon == null && iconRes != 0) {
			icon = menu.getContext().getResources().getDrawable(iconRes);
		}
		return icon;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		// Sets both shortcuts at once; the single setters below change only one of them.
		numericShortcut = numericChar;
		alphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		numericShortcut = numericChar;
		return this;
	}

	@Override
	public char getNumericShortcut() {
		return numericShortcut;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		alphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public char getAlphabeticShortcut() {
		return alphabeticShortcut;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	@Override
	public boolean isCheckable() {
		return checkable;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		this.checked = checked;
		return this;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		clickListener = menuItemClickListener;
		return this;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public void setShowAsAction(int actionEnum) {
		// Same store as setShowAsActionFlags; only that form returns the item for chaining.
		showAsAction = actionEnum;
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		showAsAction = actionEnum;
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		actionView = view;
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return this;
	}

	@Override
	public View getActionView() {
		return actionView;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		this.actionProvider = actionProvider;
		return this;
	}

	@Override
	public ActionProvider getActionProvider() {
		return actionProvider;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		return this;
	}
}
