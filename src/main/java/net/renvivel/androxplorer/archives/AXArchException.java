/*
 * Checked exception for archive errors, with an optional message and cause; IAXInArchive property
 * lookups declare it.
 */
package net.renvivel.androxplorer.archives;

public class AXArchException extends Exception {

    public AXArchException() {
        super();
    }

    public AXArchException(String message) {
        super(message);
    }

    public AXArchException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
