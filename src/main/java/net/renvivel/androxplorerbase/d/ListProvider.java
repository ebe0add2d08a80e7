package net.renvivel.androxplorerbase.d;

/**
 * Exposes the BrowserListener used for path history.
 */
public interface ListProvider {
    BrowserListener getListener();
}
