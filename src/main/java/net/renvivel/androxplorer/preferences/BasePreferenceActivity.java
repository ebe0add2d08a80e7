/*
 * Serves as the base for the app's preference screens. onCreate caches the application object that
 * every helper reads, so the helpers work only after onCreate. The helpers fill preference
 * summaries from the panel state provider and the theme entry. They push settings changes back to
 * the browser by reloading the home activity's workspace and file list, or by marking open folder,
 * home and share sources stale.
 */
package net.renvivel.androxplorer.preferences;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.ShareSource;
import net.renvivel.androxplorer.fileops.HomeSource;
import net.renvivel.androxplorer.fileops.FolderActions;
import net.renvivel.androxplorerbase.d.FileManager;

public abstract class BasePreferenceActivity extends PreferenceActivity {

	public AndroXplorerApp app;

	public void setBackupDirSummary(PreferenceScreen screen){
		EditTextPreference editBackupDir = (EditTextPreference)screen.findPreference("preference_backup_dir");
		editBackupDir.setSummary(app.getPanelStateProvider().getBackupDir());
	}

	public void refreshBrowser(String message){
		AndroXplorerApp c = (AndroXplorerApp)getApplicationContext();
		// The home activity comes from the application's background context and may be absent, in
		// which case nothing is refreshed.
		AndroXplorerHomeActivity h = (AndroXplorerHomeActivity)c.getBackgroundContext();
		if(h!=null){
			h.updateWorkspace(true);
			h.updateFileList(app.getPanelState().getCurrentPath(),0, true);
		}
	}

	public void refreshOpenItems(){
		for(int i=0;i<app.getPanelState().getManagerCount();i++){
			FileManager k = app.getPanelState().getManager(i);
			if(k != null){
				// Only these three source kinds are flagged stale; other managers and null slots
				// are left unchanged.
				if(k instanceof FolderActions || k instanceof HomeSource || k instanceof ShareSource)	
					k.setStale(true);        	
			}      
		}
	}

	public void setStorageCardSummary(PreferenceScreen screen){
		EditTextPreference editStorageSummary = (EditTextPreference)screen.findPreference("optional_storagecard");
		editStorageSummary.setSummary(app.getPanelStateProvider().getOptionalStorageCard());
	}

	public void updateThemeSummary(PreferenceScreen pref){
		ListPreference editTheme = (ListPreference)pref.findPreference("theme_colors_key");
		String name = app.getString(R.string.preferences_theme_color_summary);
		editTheme.setSummary(editTheme.getEntry()+" "+name);
	}

	/**
	 * Since API 19 the platform asks before it opens a fragment from a header; only the settings
	 * fragments declared inside the concrete screen are allowed.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Binary names of nested classes use $, so for a subclass Settings, Settings$General
		// passes while a class outside it is refused.
		return fragmentName != null && fragmentName.startsWith(getClass().getName() + "$");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AndroXplorerApp)getApplication();
	}

}
