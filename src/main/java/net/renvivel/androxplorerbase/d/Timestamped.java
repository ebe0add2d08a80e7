package net.renvivel.androxplorerbase.d;

/**
 * BrowserController.getTimestampSource returns this type.
 */
public interface Timestamped {
    long getTimestamp();
}
