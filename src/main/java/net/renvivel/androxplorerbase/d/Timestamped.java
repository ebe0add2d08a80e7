package net.renvivel.androxplorerbase.d;

/**
 * BrowserController.getCurrentEntry returns this type.
 */
public interface Timestamped {
    long getTimestamp();
}
