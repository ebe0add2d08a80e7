/*
 * A screen-less activity that handles a search request and closes at once. It shows a search
 * action-mode title and either saves the query to recent suggestions or clears them, depending on
 * a panel setting. When a "query" extra is present, it tells the home activity's current folder
 * fragment to go to that path.
 */
package net.renvivel.androxplorer.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.d.BrowserListener;

public class AXSearchActivity extends BaseActivity 
{
    private String query;
    private AndroXplorerApp app;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (AndroXplorerApp)getApplicationContext();
		String title = app.getString(R.string.home_search);
		getActionBarCompat().showActionMode(title, (View.OnClickListener) null, (View.OnLongClickListener) null);
	

        final Intent intent = getIntent();
        // The "query" extra drives navigation; it is separate from SearchManager.QUERY, which the
        // local variable below saves to history.
        query = intent.getStringExtra("query");
        if (!app.getPanelStateProvider().isSearchHistoryDisabled()) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                // Saves the query in our search recent provider.
                String query = intent.getStringExtra(SearchManager.QUERY);
                // Both branches use the same authority and mode, so history is saved to and
                // cleared from the same provider.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                        "net.renvivel.androxplorer.axsearchrovider", 1);
                suggestions.saveRecentQuery(query, null);
            }
        }
        else {
            // clear history
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "net.renvivel.androxplorer.axsearchrovider", 1);
            suggestions.clearHistory();
        }
        // A null or empty query skips navigation and the activity simply finishes.
        if (query != null && query.length() > 0) {
            AndroXplorerHomeActivity homeContext = (AndroXplorerHomeActivity) app
                    .getBackgroundContext();
            // Without a home activity or current browser, the activity closes without
            // navigating.
            if (homeContext == null) {
                finish();
                return;
            }
            BrowserListener browser = homeContext.getCurrentFragment();
            if (browser == null) {
                finish();
                return;
            }
            ((FolderGridFragment)browser).navigateToPath(query);

        }
        // Finishing after navigation returns the user to the home activity, which now shows the
        // requested path.
        finish();
	}

}
