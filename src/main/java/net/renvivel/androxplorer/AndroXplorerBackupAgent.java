/*
 * Registers one SharedPreferencesBackupHelper for the preferences file
 * net.renvivel.androxplorer_preferences with Android's backup framework under a series of keys.
 * The helper backs up that whole file, so each addHelper call registers the same file again under
 * another key rather than selecting a single preference.
 */
package net.renvivel.androxplorer;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class AndroXplorerBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        //Helper to manage saving/loading of preference data.
        SharedPreferencesBackupHelper prefsHelper = new SharedPreferencesBackupHelper(this, "net.renvivel.androxplorer_preferences");
        // The key string is the prefix under which the backup framework files this helper's data.
        String key = "show_hidden_file";
        addHelper(key, prefsHelper);
        String SORT_KEY = "SortBy";
        String ASC_KEY = "ASC";
        String STYLE_KEY = "ViewStyle";
        // Three passes give nine keys, from SortBy0, ASC0 and ViewStyle0 through SortBy2, ASC2 and
        // ViewStyle2.
        for (int i = 0; i < 3; i++) {
            key = SORT_KEY + i;
            addHelper(key, prefsHelper);
            key = ASC_KEY + i;
            addHelper(key, prefsHelper);
            key = STYLE_KEY + i;
            addHelper(key, prefsHelper);
        }
        key = "show_hidden_file";
        addHelper(key, prefsHelper);
        key = "hide_animation";
        addHelper(key, prefsHelper);
        key = "hide_grid_line";
        addHelper(key, prefsHelper);
        key = "use_recycle";
        addHelper(key, prefsHelper);
        key = "network_auto_scan";
        addHelper(key, prefsHelper);
        key = "theme_colors_key";
        addHelper(key, prefsHelper);
        key = "optional_storagecard";
        addHelper(key, prefsHelper);
        key = "clear_search_history_key";
        addHelper(key, prefsHelper);
        key = "case_sensitive_key";
        addHelper(key, prefsHelper);
        key = "regular_expression_key";
        addHelper(key, prefsHelper);
        key = "preference_backup_dir";
        addHelper(key, prefsHelper);
        key = "use_recycle";
        addHelper(key, prefsHelper);
    }
}
