/*
 * Keeps the file browser's display and behaviour settings for three list slots. Most flags are
 * read straight from the app's default shared preferences on each call, while sort field, sort
 * direction and view style are cached in per-slot arrays. The constructor collects theme styles by
 * reflection, reads the cached sort state from stored keys, and builds the label and radio-id
 * maps. Only then does it obtain the editor committer; the save methods return without writing
 * while that committer is null. Each setter changes one array slot and then writes all three slots
 * back under indexed keys such as "SortBy0".
 */
package net.renvivel.androxplorer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.d.FileListState;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.EditorCommitter;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;

public class AppPreferences implements FileListState {

	private AndroXplorerApp	app;

	/**
	 * Maps a lowercased theme key to its style resource id; null until the first loadThemes call.
	 */
	private Map				themeIdMap			= null;
	/**
	 * Holds the same lowercased keys in the order getFields returned them, and getIconColors hands
	 * out this list itself.
	 */
	public List				themeNames;

	/**
	 * Both maps are keyed by the sort codes 0 to 3 that sortBy stores, so a code outside that
	 * range finds no label.
	 */
	private Map				sortLabels			= null;
	private Map				sortRadioIds		= null;

	/**
	 * Each of the three arrays is indexed by list slot 0 to 2, so any larger slot index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int				sortBy[]			= new int[3];
	private boolean			ascending[]			= new boolean[3];
	private int				viewStyles[]		= new int[3];
	public String			defaultStorageDir	= "";
	public String			backupDir			= "";
	public ConflictAction	openFileAction		= ConflictAction.AXFO_ASK;
	public boolean			showPreview			= false;
	@Override
	public boolean isPreviewEnabled() {
		// Uses the cached field as the default, so a missing key keeps the last known value, and
		// the result is cached again for later calls.
		showPreview = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("preferences_show_preview", showPreview);
		return showPreview;
	}
	public boolean			showDashboard		= false;
	@Override
	public boolean isNavigationEnabled() {
		// Besides answering, this refreshes the field that isNavigationShown returns without
		// reading storage.
		showDashboard = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("preferences_show_dashboard", showDashboard);
		return showDashboard;
	}
	@Override
	public void toggleNavigation() {
		// The new value is derived from the cached field, not from a fresh read of the stored key.
		boolean saveTo = showDashboard ? false : true;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit();
		editor.putBoolean("preferences_show_dashboard", saveTo);
		// The field changes only after the commit call, so the stored key is written before
		// isNavigationShown reports the new value.
		prefsCommitter.commit(editor, true);
		showDashboard = saveTo;
	}
	private String			defaultText			= "";

	private long			lastUpdateTime		= 0;
	/**
	 * Set only at the end of the constructor; until then the save methods skip writing.
	 */
	private EditorCommitter	prefsCommitter;

	public AppPreferences(final AndroXplorerApp app) {
		this.app = app;
		this.loadThemes();
		// loadSortPrefs calls loadThemes again, which clears and refills the existing collections
		// instead of allocating new ones.
		this.loadSortPrefs();
		initSortMaps();
		defaultStorageDir = FileUtils.findExternalSdPath();
		prefsCommitter = DeviceUtils.getEditorCommitter(this.app.getApplicationContext());
		// This value is the fallback that getBackupDir uses whenever no usable custom directory is
		// stored.
		backupDir = app.getExternalStoragePath() + Constants.BACKUP_SUBDIR;
	}

	private void initSortMaps() {
		sortLabels = new HashMap();
		sortRadioIds = new HashMap();

		sortLabels.put(0, app.getString(R.string.menu_sort_alpha));
		sortLabels.put(1, app.getString(R.string.menu_sort_date));
		sortLabels.put(2, app.getString(R.string.menu_sort_size));
		sortLabels.put(3, app.getString(R.string.menu_sort_type));

		sortRadioIds.put(0, R.id.radio_name);
		sortRadioIds.put(1, R.id.radio_date);
		sortRadioIds.put(2, R.id.radio_size);
		sortRadioIds.put(3, R.id.radio_type);
	}

	private void loadThemes() {
		if (themeIdMap == null) {
			themeIdMap = new HashMap();
			themeNames = new ArrayList();
		} else {
			themeIdMap.clear();
			themeNames.clear();
		}

		// getFields lists only public fields; a name must be "Theme_AX_" followed by letters or
		// digits alone.
		Field[] themes = StyleResources.class.getFields();
		for (int i = 0; i < themes.length; i++) {
			final String curName = themes[i].getName();
			if (curName.matches("Theme_AX_[a-zA-Z0-9]*")) {
				// substring(9) drops the nine-character "Theme_AX_" prefix, so Theme_AX_Orange
				// becomes "kOrange" and is stored below as "korange".
				String theme = "k" + curName.substring(9);
				int id = 0;
				try {
					// The null receiver reads a static field; a field that can't be read as an int
					// throws and is skipped.
					id = themes[i].getInt(null);
				} catch (Exception e) {
					continue;
				}
				themeIdMap.put(theme.toLowerCase(), id);
				themeNames.add(theme.toLowerCase());
			}
		}
	}

	private void loadSortPrefs() {
		int tmpSortBy;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());

		for (int i = 0; i < 3; i++) {
			// A missing sort code defaults to 0; sort code 1 then defaults to descending and every
			// other code to ascending.
			tmpSortBy = prefs.getInt("SortBy" + i, 0);
			sortBy[i] = tmpSortBy;
			if (1 == tmpSortBy) {
				ascending[i] = prefs.getBoolean("ASC" + i, false);
			} else {
				ascending[i] = prefs.getBoolean("ASC" + i, true);
			}
			// Slots with no stored style start at 2.
			viewStyles[i] = prefs.getInt("ViewStyle" + i, 2);
		}
		loadThemes();
	}

	@Override
	public boolean isDarkTheme() {
		// The comparison is case sensitive, so only "kOrange" and "kRed" spelled exactly so count
		// as dark, unlike the lowercased keys of themeIdMap.
		final String curTheme = getIconColor();
		if (curTheme.equals("kOrange") || curTheme.equals("kRed")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isLightTheme() {
		return !isDarkTheme();
	}

	public String getDefaultTheme() {
		final String darkTheme = app.getString(R.string.default_theme_color);
		return darkTheme;
	}

	@Override
	public String getIconColor() {
		return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext())
											.getString("theme_colors_key", getDefaultTheme());
	}

	@Override
	public int getItemActionIcon() {
		if (isDarkTheme()) {
			return R.drawable.ic_expand_right;
		} 
		return R.drawable.ic_expand_right;
	}

	@Override
	public int getViewMode(int listType) {
		// listType must be 0, 1 or 2, matching the slot arrays.
		return viewStyles[listType];
	}

	@Override
	public int getThemeId(final String theme) {
		String theTheme = theme;
		if (null == theTheme) {
			theTheme = getDefaultTheme();
		}
		// Rebuilds the map lazily if it is missing or empty, so the lookup below always runs
		// against reflected themes.
		if (themeIdMap == null || themeIdMap.size() == 0) {
			loadThemes();
		}
		// A null argument falls back to the default theme name; a name with no entry yields null,
		// and unboxing it throws NullPointerException.
		return (Integer) themeIdMap.get(theTheme.toLowerCase());
	}

	@Override
	public void setSortField(final int order, final int list) {
		// The code is stored unchecked; getSortLabel returns null for any code outside 0 to 3.
		sortBy[list] = order;
		saveSortBy();
	}

	@Override
	public boolean isReady(final String[] paths) {
		return false;
	}

	@Override
	public void toggleViewMode(final int list) {
		final int curStyle = viewStyles[list];
		// Cycles 0, 1, 2, 3 and back: from 3, newStyle is 4, which exceeds 3 and resets to 0.
		int newStyle = curStyle + 1;
		if (newStyle > 3) {
			newStyle = 0;
		}
		viewStyles[list] = newStyle;
		saveViewStyles();
	}

	@Override
	public int getSortMode(final int list) {
		return sortBy[list];
	}

	/**
	 * Resolves the final backup directory, falling back to the default if necessary and creating it if needed
	 */
	@Override
	public String getBackupDir() {
		// A stored value that is empty or only whitespace trims to length 0 and falls back to the
		// default.
		String theDir = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getString("preference_backup_dir", backupDir).trim();
		if (theDir.length() == 0) {
			theDir = backupDir;

		}
		// Only a custom path is normalised and created; the default is returned as built, e.g.
		// "backups/" becomes "/backups", and if mkdirs fails the default is returned.
		if (!theDir.equals(backupDir)) {
			if (!theDir.startsWith(FileUtils.separator)) {
				theDir = FileUtils.separator + theDir;
			}
			if (theDir.endsWith(FileUtils.separator)) {
				theDir = theDir.substring(0, theDir.length() - 1);
			}
			File tmpDir = new File(theDir);
			if (!tmpDir.isDirectory()) {
				if (!tmpDir.mkdirs()) {
					theDir = backupDir;
				}
			}
		}
		return theDir;
	}

	/**
	 * Resolves the user set external storage location, falling back on the default if necessary
	 */
	@Override
	public String getStoragePath() {
		String theDir = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getString("optional_storagecard", defaultStorageDir)
											.trim();
		if (theDir.length() == 0) {
			theDir = defaultStorageDir;
		}
		// Unlike getBackupDir, the default path is normalised too: "mnt/sdcard/" becomes
		// "/mnt/sdcard".
		if (!theDir.startsWith(FileUtils.separator)) {
			theDir = FileUtils.separator + theDir;
		}
		// Only one trailing separator is removed, so a lone "/" becomes an empty string.
		if (theDir.endsWith(FileUtils.separator)) {
			theDir = theDir.substring(0, theDir.length() - 1);
		}
		return theDir;
	}

	@Override
	public String getSortLabel(final int list) {
		// The int sort code is boxed to an Integer key, matching how initSortMaps filled the map.
		return (String) sortLabels.get(sortBy[list]);
	}

	@Override
	public boolean isSortAscending(final int list) {
		return ascending[list];
	}

	@Override
	public boolean isSortReversed(final int list) {
		return !isSortAscending(list);
	}

	@Override
	public boolean toggleSortOrder(final int list) {
		// All three slots are written back, not just the toggled one, and the new direction is
		// returned.
		ascending[list] = !ascending[list];
		saveAscending();
		return ascending[list];
	}

	@Override
	public List getIconColors() {
		return themeNames;
	}

	@Override
	public boolean isAnimationHidden() {
		return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("hide_animation", false);
	}

	@Override
	public boolean isAnimationEnabled() {
		return !isAnimationHidden();
	}

	@Override
	public boolean isGridEnabled() {
		return !PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("hide_grid_line", false);
	}

	@Override
	public boolean isRecycleBinEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("use_recycle", true);
	}

	@Override
	public boolean isShowHidden() {
		return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("show_hidden_file", false);
	}

	@Override
	public boolean isUseRegex() {
		return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("regular_expression_key", false);
	}

	@Override
	public boolean isMatchCase() {
		return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("case_sensitive_key", false);
	}

	@Override
	public boolean isClearSearchHistory() {
		return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("clear_search_history_key", false);
	}

	@Override
	public boolean isNavigationShown() {
		// Reflects the field as last set by isNavigationEnabled or toggleNavigation, which may lag
		// the stored key.
		return showDashboard;
	}

	@Override
	public boolean isPanelVisible() {
		return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("network_auto_scan", false);
	}

	public void saveAscending() {
		if ((null == app) || (null == prefsCommitter)) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
		final SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < 3; i++) {
			editor.putBoolean("ASC" + i, ascending[i]);
		}
		prefsCommitter.commit(editor, true);
	}

	public void saveViewStyles() {
		if ((null == app) || (null == prefsCommitter)) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
		final SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < 3; i++) {
			editor.putInt("ViewStyle" + i, viewStyles[i]);
		}
		prefsCommitter.commit(editor, true);
	}

	public void saveSortBy() {
		if ((null == app) || (null == prefsCommitter)) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
		final SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < 3; i++) {
			editor.putInt("SortBy" + i, sortBy[i]);
		}
		prefsCommitter.commit(editor, true);
	}

}
