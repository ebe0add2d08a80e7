/*
 * Keeps recent search queries as suggestions, configured in the constructor with its authority and
 * query-only database mode.
 */
package net.renvivel.androxplorer.provider;

import android.content.SearchRecentSuggestionsProvider;

public class AXSearchProvider extends SearchRecentSuggestionsProvider {
	
	public AXSearchProvider() {
		setupSuggestions("net.renvivel.androxplorer.axsearchrovider",
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	}
}
