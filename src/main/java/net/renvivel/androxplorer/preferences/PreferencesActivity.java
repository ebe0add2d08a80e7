/*
 * Shows the app's settings screen from an XML preference resource and keeps each list preference's
 * summary in step with its current value. onCreate fills in the first summaries, removes the
 * archive and password categories from the root screen, and registers for shared-preference
 * changes. onSharedPreferenceChanged then matches the changed key, has the app's settings object
 * reload that value, and rebuilds the matching summary. The registration in onCreate is paired
 * with the unregistration in onDestroy.
 */
package net.renvivel.androxplorer.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener {
	/**
	 * Set once in onCreate; every summary helper reaches the settings and UI context through it,
	 * so none of them may run before that assignment.
	 */
	private AndroXplorerApp app;

	/**
	 * Reloads the conflict setting first so the label passed as the summary's format argument
	 * reflects the stored value rather than a stale one.
	 */
	private void updateFileConflictsSummary(PreferenceScreen ps) {
		ListPreference fileConflictsPreference = (ListPreference) ps
				.findPreference("file_conflicts_key");
		app.getSettings().loadFileConflicts();
		fileConflictsPreference.setSummary(app.ui.getContext().getString(
				R.string.file_conflicts_summary, app.getSettings().getFileConflictsLabel()));
	}

	/**
	 * Builds the summary as label, a space, then the selected entry, so a label Sort and an entry
	 * Name give Sort Name. It also sends the entry's text to the folder browser's sort indicator
	 * so both show the same name.
	 */
	private void updateFolderSortSummary(PreferenceScreen ps) {
		ListPreference folderSortPreference = (ListPreference) ps
				.findPreference("folder_sort");
		// Get a string with the preference string label and add the current
		// value
		String folderSortSummary = this.app.ui.getContext().getString(
				R.string.folder_sort_summary);
		folderSortPreference.setSummary(folderSortSummary + " "
				+ folderSortPreference.getEntry());
		this.app.ui.getFolderBrowser().getSortIndicator()
				.setSortName(folderSortPreference.getEntry().toString());
	}

	/**
	 * Unlike the sort summary, the selected entry comes first and the label second.
	 */
	private void updateThemeSummary(PreferenceScreen ps) {
		ListPreference folderThemePreference = (ListPreference) ps
				.findPreference("theme_display");
		// Get a string with the preference string label and add the current
		// value
		String folderStyleSummary = this.getApplicationContext().getString(
				R.string.theme_summary);
		folderThemePreference.setSummary(folderThemePreference.getEntry() + " "
				+ folderStyleSummary);
	}

	/**
	 * Same entry-then-label layout as the theme summary, read from the folder_style list.
	 */
	private void updateFolderStyleSummary(PreferenceScreen ps) {
		ListPreference folderStylePreference = (ListPreference) ps
				.findPreference("folder_style");
		// Get a string with the preference string label and add the current
		// value
		String folderStyleSummary = this.getApplicationContext().getString(
				R.string.folder_style_summary);
		folderStylePreference.setSummary(folderStylePreference.getEntry() + " "
				+ folderStyleSummary);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource must be added before getPreferenceScreen has anything to register on or
		// search.
		addPreferencesFromResource(R.xml.preferences);
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		app = (AndroXplorerApp) getApplication();

		app.getSettings();

		// The summary helpers search this nested screen, so the folder_style, folder_sort,
		// theme_display and file_conflicts_key lists must live inside it.
		PreferenceScreen folderPreferenceScreen = (PreferenceScreen) getPreferenceScreen()
				.findPreference("renvivel_androxplorer_folder_preferences");

		getPreferenceScreen().findPreference("zip_preference_screen_key");
		getPreferenceScreen().findPreference("sz_preference_screen_key");

		// Archiver and password settings are always removed
		PreferenceCategory archiverCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference("archives_category");
		PreferenceCategory passwordCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference("password_category");

		// Summaries are set here because the change listener fires only on later edits, not for
		// values already stored.
		updateFolderStyleSummary(folderPreferenceScreen);
		updateFolderSortSummary(folderPreferenceScreen);
		updateThemeSummary(folderPreferenceScreen);

		// Both categories are taken off the root screen every time the activity is created, so
		// their preferences are not shown.
		getPreferenceScreen().removePreference(archiverCategory);
		getPreferenceScreen().removePreference(passwordCategory);

		updateFileConflictsSummary(folderPreferenceScreen);

	}

	protected void onDestroy() {
		// Drops the listener registered in onCreate so the shared preferences stop calling back
		// into a destroyed activity.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Returning false tells the framework to discard the new value for any preference that uses
	 * this object as its change listener.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Looked up again on each change rather than kept in a field.
		PreferenceScreen folderPreferenceScreen = (PreferenceScreen) getPreferenceScreen()
				.findPreference("renvivel_androxplorer_folder_preferences");

		// Keys up to file_conflicts_key match case-insensitively; from zip_enc_key onward they
		// must match exactly.
		if (key.equalsIgnoreCase("folder_style")) {
			updateFolderStyleSummary(folderPreferenceScreen);
		} else if (key.equalsIgnoreCase("folder_sort")) {
			updateFolderSortSummary(folderPreferenceScreen);

		} else if (key.equalsIgnoreCase("theme_display")) {
			updateThemeSummary(folderPreferenceScreen);
		} else if (key.equalsIgnoreCase("password_length_key")) {
			// Each branch reloads the setting before reading its label, so the summary shows the
			// value just saved rather than the one loaded earlier.
			ListPreference passwordLengthListPreference = (ListPreference) folderPreferenceScreen
					.findPreference("password_length_key");
			this.app.getSettings().loadPasswordLength();
			passwordLengthListPreference.setSummary(this.app.ui
					.getContext()
					.getString(R.string.password_length_summary,
							this.app.getSettings().getPasswordLengthLabel()));
		} else if (key.equalsIgnoreCase("password_strength_key")) {
			ListPreference passwordStrengthListPreference = (ListPreference) folderPreferenceScreen
					.findPreference("password_strength_key");
			this.app.getSettings().loadPasswordStrength();
			passwordStrengthListPreference.setSummary(this.app.ui.getContext()
					.getString(R.string.password_strength_summary,
							this.app.getSettings().getPasswordStrengthLabel()));
		} else if (key.equalsIgnoreCase("export_key")) {
			ListPreference exportListPreference = (ListPreference) folderPreferenceScreen
					.findPreference("export_key");
			this.app.getSettings().loadExportOption();
			exportListPreference.setSummary(this.app.ui.getContext().getString(
					R.string.export_summary, this.app.getSettings().getExportLabel()));
		} else if (key.equalsIgnoreCase("archive_format_key")) {
			ListPreference archiveFormatListPreference = (ListPreference) folderPreferenceScreen
					.findPreference("archive_format_key");
			this.app.getSettings().loadArchiveFormat();
			archiveFormatListPreference.setSummary(this.app.ui.getContext().getString(
					R.string.archive_format_summary, this.app.getSettings().archiveFormat));
		} else if (key.equalsIgnoreCase("compression_strength_key")) {
			ListPreference compressionStrengthListPreference = (ListPreference) folderPreferenceScreen
					.findPreference("compression_strength_key");
			this.app.getSettings().loadCompressionStrength();
			compressionStrengthListPreference.setSummary(this.app.ui.getContext()
					.getString(R.string.compression_strength_summary,
							this.app.getSettings().getCompressionStrengthLabel()));
		} else if (key.equalsIgnoreCase("archive_format_key_single")) {
			ListPreference archiveFormatListPreferenceSingle = (ListPreference) folderPreferenceScreen
					.findPreference("archive_format_key_single");
			this.app.getSettings().loadSingleArchiveFormat();
			archiveFormatListPreferenceSingle.setSummary(this.app.ui
					.getContext()
					.getString(R.string.archive_format_summary_single,
							this.app.getSettings().singleArchiveFormat));
		} else if (key.equalsIgnoreCase("zip_method_key")) {
			// The zip_method_key and sz_method_key lists are searched in their own sub-screens
			// rather than in the folder screen.
			PreferenceScreen zipPreferenceScreen = (PreferenceScreen) getPreferenceScreen()
					.findPreference("zip_preference_screen_key");
			this.app.getSettings().loadZipMethod();
			String optionString = this.app.getSettings().zipMethod;
			String summaryString = this.app.ui.getContext().getString(
					R.string.zip_method_summary, optionString);
			ListPreference zipMethodListPreference = (ListPreference) zipPreferenceScreen
					.findPreference("zip_method_key");
			zipMethodListPreference.setSummary(summaryString);
		} else if (key.equalsIgnoreCase("sz_method_key")) {
			PreferenceScreen szPreferenceScreen = (PreferenceScreen) getPreferenceScreen()
					.findPreference("sz_preference_screen_key");
			this.app.getSettings().loadSzMethod();
			String optionString = this.app.getSettings().szMethod;
			String summaryString = this.app.ui.getContext().getString(
					R.string.sz_method_summary, optionString);
			ListPreference zipMethodListPreference = (ListPreference) szPreferenceScreen
					.findPreference("sz_method_key");
			zipMethodListPreference.setSummary(summaryString);
		} else if (key.equalsIgnoreCase("file_conflicts_key")) {
			updateFileConflictsSummary(folderPreferenceScreen);
		} else if (key.equals("zip_enc_key")) {
			this.app.getSettings().loadZipEncryption();
		} else if (key.equals("zip_enc_aes256_key")) {
			this.app.getSettings().loadZipAes256();
		} else if (key.equals("sz_enc_key")) {
			this.app.getSettings().loadSzEncryption();
		} else if (key.equals("sz_enc_header_key")) {
			this.app.getSettings().loadSzHeaderEncryption();
		} else if (key.equals("show_hidden_file")) {
			this.app.getSettings().loadShowHiddenFiles();
		} else if (key.equals("archive_persistent_password_key")) {
			this.app.getSettings().loadPersistentPassword();
		}
	}

}
