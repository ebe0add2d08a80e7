/*
 * Tablet settings screen. The activity takes its theme from the panel state provider, fades in,
 * and loads its headers from a preference XML resource. The two nested fragments each register as
 * shared-preference listeners in onCreate and unregister in onDestroy. The general fragment sets
 * summaries through the activity's helpers and reacts to changed keys by restarting the home
 * activity, refreshing the browser or updating a summary. The search fragment clears the recent
 * search suggestions. The general fragment also assigns the activity's app field, which both
 * fragments read.
 */
package net.renvivel.androxplorer.tablet;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.preferences.BasePreferenceActivity;
import net.renvivel.androxplorerbase.util.Constants;

public class AXTabletPreferencesActivity extends BasePreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceChangeListener {

	public AXTabletPreferencesActivity() {
		super();
	}

	// Makes the bitmap layer of the window background repeat instead of stretch
	public void applyTiledBackground() {
		View root = getWindow().getDecorView();
		if (root != null) {
			// The cast throws unless the decor view's background is a LayerDrawable; only layer 0
			// is changed, and only if it is a BitmapDrawable.
			LayerDrawable rootShape = (LayerDrawable) root.getBackground();
			if (rootShape != null) {
				// mutate() gives this window its own drawable state, so changing the tile mode
				// does not change other drawables loaded from the same resource.
				rootShape.mutate();
				Drawable bg = rootShape.getDrawable(0);
				if (bg != null) {
					if (bg instanceof BitmapDrawable) {
						BitmapDrawable background = (BitmapDrawable) bg;
						background.mutate();
						background.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called: the fade animations are set and the activity finishes itself.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preferences_tablet, target);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setTheme must run before super.onCreate so the window and views built there use it; the
		// theme id is looked up from the theme name the provider keeps.
		String currentTheme = ((AndroXplorerApp) getApplicationContext()).getPanelStateProvider().getThemeName();

		setTheme(((AndroXplorerApp) getApplicationContext()).getPanelStateProvider().getThemeId(currentTheme));

		applyTiledBackground();

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		super.onCreate(savedInstanceState);

		// getActionBar is read only after super.onCreate has set up the window; with home-as-up
		// enabled, a tap on the logo arrives as android.R.id.home in onOptionsItemSelected.
		ActionBar ab = getActionBar();
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// If no home activity is registered as the background context, a new one is started before
		// this screen finishes, and the fade plays only when animations are enabled; otherwise the
		// screen just finishes.
		case android.R.id.home:
			if (app.getBackgroundContext() == null) {
				startActivity(new Intent(this, AndroXplorerHomeActivity.class));
				if (app.getPanelStateProvider().isAnimationEnabled()) {
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
			finish();
			break;
		}
		// Returns false even after handling home, so normal menu processing continues.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object o) {
		// Returning false rejects the new value of any preference this is set on as change
		// listener.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public static class PrefsGeneralFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener,
			OnPreferenceChangeListener {

		/**
		 * Set in onCreate from getActivity(); the cast means this fragment can only be hosted by
		 * AXTabletPreferencesActivity.
		 */
		protected AXTabletPreferencesActivity activity;

		private void bindPreferences() {

			// Summaries are set on the nested screen keyed preferences_general, not on the root
			// screen.
			PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen().findPreference("preferences_general");
			activity.updateThemeSummary(screen);
			activity.setStorageCardSummary(screen);
			activity.setBackupDirSummary(screen);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			activity = (AXTabletPreferencesActivity) getActivity();
			// Fills the activity's app field, which the change handler below reads through
			// activity.app.
			activity.app = (AndroXplorerApp) getActivity().getApplicationContext();
			addPreferencesFromResource(R.xml.preferences_tablet_general);
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			bindPreferences();
		}

		@Override
		public void onDestroy() {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return false;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen().findPreference("preferences_general");

			// After a theme change the summary is updated, the wifi flag is set on the app, the
			// running home activity is finished, a new one is started and this screen closes.
			if (key.equalsIgnoreCase("theme_colors_key")) {
				if (activity != null) {
					activity.updateThemeSummary(screen);
					activity.app.setWifiFlag(true);
					// A null background context or one that is not a home activity throws here;
					// the exception is swallowed and this screen still finishes below.
					try {
						((AndroXplorerHomeActivity) activity.app.getBackgroundContext()).finish();
						startActivity(new Intent(activity, AndroXplorerHomeActivity.class));
					} catch (Exception e) {
					}
					if (activity != null) {
						activity.finish();
					}
				}
			}

			else if (key.equalsIgnoreCase("show_hidden_file")) {
				// Showing hidden files changes which entries exist, so open items are refreshed
				// and the browser gets a full refresh action.
				activity.refreshOpenItems();
				activity.refreshBrowser(Constants.refreshAction);
			} else if (key.equalsIgnoreCase("hide_grid_line")) {
				// Grid lines only change drawing, so a data-changed notification is enough.
				activity.refreshBrowser(Constants.notifyDataChangedAction);
			} else if (key.equals("optional_storagecard")) {
				activity.setStorageCardSummary(screen);
			}

		}
	}

	public static class PrefsSearchFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener,
			OnPreferenceChangeListener {

		protected AXTabletPreferencesActivity activity;

		private void bindPreferences() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Both handlers in this fragment reach the panel state provider through activity.app.
			activity = (AXTabletPreferencesActivity) getActivity();
			addPreferencesFromResource(R.xml.preferences_tablet_search);
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			bindPreferences();
		}

		@Override
		public void onDestroy() {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return false;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			if (key.equalsIgnoreCase("clear_search_history_key")) {
				// Runs only when the clear-history key changes and the provider reports it as set;
				// all suggestions stored under that authority are then removed.
				if (activity.app.getPanelStateProvider().isClearSearchHistory()) {
					// Clear suggestions
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
							activity,
							"net.renvivel.androxplorer.axsearchrovider",
							1);
					suggestions.clearHistory();
				}
			}
		}
	}
}
