/*
 * Handles search submissions by recording the query in recent-suggestion history, or clearing that
 * history when history is disabled in the panel settings, and then passing the query as a path to
 * the current fragment for navigation.
 */
package net.renvivel.androxplorer.search;

import android.app.Activity;
import android.provider.SearchRecentSuggestions;
import android.widget.SearchView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.ui.FolderGridFragment;
import net.renvivel.androxplorerbase.d.BrowserListener;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    private AndroXplorerApp app;
			
	public SearchQueryListener(Activity context) {
		app = (AndroXplorerApp) context.getApplicationContext();
	}
		
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		if (app.getPanelStateProvider().isSearchHistoryDisabled() == false) {			
            // The authority and mode 1 must match those the suggestions provider declares.
            SearchRecentSuggestions searchHistory = new SearchRecentSuggestions(app.getBackgroundContext(), "net.renvivel.androxplorer.axsearchrovider", 1);
            searchHistory.saveRecentQuery(query, null);    
        } else {
            SearchRecentSuggestions searchHistory = new SearchRecentSuggestions(app.getBackgroundContext(), "net.renvivel.androxplorer.axsearchrovider", 1);
            searchHistory.clearHistory();
        }
		AndroXplorerHomeActivity context = (AndroXplorerHomeActivity) app.getBackgroundContext();
		if (context == null) {
			// Returning false lets the SearchView carry out its default submit action.
			return false;
		}
		// The current fragment must be a FolderGridFragment, since it is cast to one before
		// navigating; any other listener type throws a ClassCastException.
		BrowserListener presenter = context.getCurrentFragment();
		if (presenter == null) {
			return false;
		}
		((FolderGridFragment) presenter).navigateToPath(query);
		return true;
	}   
}
