/*
 * Host that file views call for panel state, settings, strings, a background context, and starting
 * or stopping services. Its default methods give older names for the same calls, so media mount
 * and eject map straight to starting and stopping services.
 */
package net.renvivel.androxplorerbase.d;

import android.content.Context;

public interface ActivityHost {
    BrowserController getPanelState();

    String getString(int id);

    Context getBackgroundContext();

    void startServices();

    FileListState getPanelStateProvider();

    void stopServices();

    // Older names that callers still use.

    default void onMediaMounted() {
        startServices();
    }

    default void onMediaEjected() {
        stopServices();
    }

    default FileListState getListProvider() {
        return getPanelStateProvider();
    }
}
