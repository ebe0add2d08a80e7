package net.renvivel.androxplorerbase.d;

import android.content.Context;

/**
 * Services the browser code draws from the hosting screen.
 */
public interface ActivityHost {
    BrowserController getBrowserController();

    String getString(int id);

    Context getContext();

    void dismissDialogs();

    FileListState getFileListState();

    void refreshView();
}
