/*
 * Phone settings screen built from R.xml.preferences_phone. onCreate applies the chosen theme
 * before super.onCreate, tiles the window background, loads the preferences and fills the
 * summaries through setupPreferences. The activity listens for shared-preference changes while it
 * is resumed: the listener is registered in onCreate and onResume and removed in onPause.
 * onSharedPreferenceChanged maps each changed key to an action: refreshing the browser, recreating
 * the background activity for a theme change, clearing search suggestions, or updating the
 * storage-card summary.
 */
package net.renvivel.androxplorer.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.Window;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.preferences.BasePreferenceActivity;
import net.renvivel.androxplorerbase.util.Constants;

public class AXPhonePreferencesActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Looks up the nested screen keyed "renvivel_androxplorer_preferences" and refreshes the
     * theme, storage-card and backup-directory summaries shown on it.
     */
    private void setupPreferences() {
        PreferenceScreen prefScreen = (PreferenceScreen) getPreferenceScreen().findPreference("renvivel_androxplorer_preferences");
        updateThemeSummary(prefScreen);
        setStorageCardSummary(prefScreen);
        setBackupDirSummary(prefScreen);
    }

    /**
     * Makes a bitmap window background repeat in both directions instead of stretching; any other
     * drawable type is left as it is.
     */
    public void tileBackground() {
        View content =  getWindow().getDecorView();
        if (content != null) {
            Drawable background = content.getBackground();
            if (background != null) {
                if (background instanceof BitmapDrawable) {
                    BitmapDrawable res = (BitmapDrawable) background;
                    // mutate() gives this drawable its own state, so setting the tile mode does
                    // not change other drawables loaded from the same resource.
                    res.mutate();
                    res.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and the theme must be set before super.onCreate and before any
        // content is added; requestWindowFeature throws if it is called after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String theme = ((AndroXplorerApp) getApplicationContext()).getPanelStateProvider().getThemeName();
        setTheme(((AndroXplorerApp) getApplicationContext()).getPanelStateProvider().getThemeResource(theme));
        tileBackground();
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_phone);
        PreferenceScreen screen = getPreferenceScreen();
        // Registered here as well as in onResume; onPause removes the listener, so changes made
        // while the screen is paused are not handled.
        screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setupPreferences();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the new value for any preference this listener is attached to.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        PreferenceScreen prefScreen = (PreferenceScreen) getPreferenceScreen().findPreference("renvivel_androxplorer_preferences");
        // Keys are compared without regard to case; a key not in this chain is ignored.
        if (key.equalsIgnoreCase("hide_grid_line")) {
            // Grid-line toggling sends only notifyDataChangedAction, whereas the hidden-file
            // toggle also refreshes open items and sends refreshAction.
            refreshBrowser(Constants.notifyDataChangedAction);
        } else if (key.equalsIgnoreCase("theme_colors_key")) {
            // A theme change finishes the background activity and starts a fresh instance of the
            // same class so it picks up the new theme. Any exception in that step, for example
            // when the background context is not an Activity, is swallowed, and this screen still
            // finishes.
            app.setWifiFlag(true);
            updateThemeSummary(prefScreen);
            try {
                Activity test = (Activity) app.getBackgroundContext();
                test.finish();
                Intent intent = new Intent(this, test.getClass());
                startActivity(intent);
                if (app.getPanelStateProvider().isAnimationEnabled())
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception ignored) {
            }
            finish();
        } else if (key.equalsIgnoreCase("clear_search_history_key")) {
            // History is cleared only when the panel state reports it should be; the authority
            // string must match the suggestions provider, or clearHistory targets a different
            // provider.
            if (app.getPanelStateProvider().shouldClearSearchHistory()) {
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                        "net.renvivel.androxplorer.axsearchrovider", 1);
                suggestions.clearHistory();
            }
        } else if (key.equalsIgnoreCase("show_hidden_file")) {
            // Open items are refreshed before the full browser refresh, so the listing is rebuilt
            // with the new hidden-file setting.
            refreshOpenItems();
            refreshBrowser(Constants.refreshAction);
        } else if (key.equalsIgnoreCase("optional_storagecard")) {
            setStorageCardSummary(prefScreen);
        }
    }

}
