package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.Set;

/**
 * Action bar controller that always uses the custom title bar.
 */
public class LegacyActionBarController extends ActionBarController {

	/**
	 * Instantiates a new action bar controller.
	 * 
	 * @param activity
	 *            the activity
	 */
	protected LegacyActionBarController(Activity activity) {
		super(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#prepareMenuInflater
	 * (android.view.MenuInflater)
	 */
	@Override
	public MenuInflater prepareMenuInflater(MenuInflater inflater) {
		// Always wraps the inflater, so showAsAction ids are collected for every menu.
		return new WrappedMenuInflater(this, activity, inflater);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.renvivel.androxplorer.ui.ActionBarController#setSelectionCount(int,
	 * int)
	 */
	@Override
	public void setSelectionCount(int numselected, int all) {
		updateSelectionBar(numselected, all);
	}

	@Override
	public void applyTheme(Bundle savedInstanceState) {
		super.applyTheme(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#showActionMode(String,
	 * View.OnClickListener, View.OnLongClickListener)
	 */
	@Override
	public void showActionMode(String title, View.OnClickListener onclick,
			View.OnLongClickListener longclick) {
		switchToMode(title, onclick, longclick);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#onCreateMenu(android
	 * .view.Menu)
	 */
	@Override
	public boolean onCreateMenu(Menu menu) {
		updateMenuVisibility(menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.renvivel.androxplorer.ui.ActionBarController#restoreState(android
	 * .os.Bundle)
	 */
	@Override
	public void restoreState(Bundle savedInstanceState) {

	}

	/**
	 * Prepare menu.
	 * 
	 * @param menu
	 *            the menu
	 * @return always false
	 */
	@Override
	public boolean prepareMenu(Menu menu) {
		// Hides every collected showAsAction item. Each id must be present in the menu or findItem
		// returns null.
		for (final Integer id : (Set<Integer>) menuItemIds) {
			final MenuItem item = menu.findItem(id);
			item.setVisible(false);
		}
		// BaseActivity ORs this with super.onCreateOptionsMenu, so false alone does not decide
		// whether the menu shows.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.renvivel.androxplorer.ui.ActionBarController#setProgressVisible(boolean)
	 */
	@Override
	public void setProgressVisible(boolean refreshing) {
		// The flag drives the refresh indicator.
		setRefreshing(refreshing);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#setSelectionMode(boolean)
	 */
	@Override
	public void setSelectionMode(boolean searchMode) {
		updateBottomBar(searchMode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#refreshTitle()
	 */
	@Override
	public void refreshTitle() {
		populateActionBar();
	}

	/**
	 * Open preferences.
	 */
	@Override
	public void openSettings() {
		// These hooks run UI actions. openSettings opens preferences, showHomeMode sets the app
		// title, showBrowseMode the sort title, and showSearchBar starts search.
		openPreferences();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#showHomeMode()
	 */
	@Override
	public void showHomeMode() {
		setupAppTitle();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#showBrowseMode()
	 */
	@Override
	public void showBrowseMode() {
		setupSortTitle();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#clearSelection()
	 */
	@Override
	public void clearSelection() {
		applyWindowBackground();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#showSearchBar()
	 */
	@Override
	public void showSearchBar() {
		activity.startSearch(null, false, Bundle.EMPTY, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#refresh()
	 */
	@Override
	public void refresh() {

	}

}
