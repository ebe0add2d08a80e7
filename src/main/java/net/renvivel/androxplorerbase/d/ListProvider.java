package net.renvivel.androxplorerbase.d;

/**
 * Exposes the BrowserListener of the page shown now.
 */
public interface ListProvider {
    BrowserListener getCurrentFragment();
}
