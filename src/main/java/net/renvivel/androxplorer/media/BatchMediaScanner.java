/*
 * Scans a batch of files over one MediaScannerConnection. connect() starts the binding,
 * onMediaScannerConnected queues one scan per file, and onScanCompleted counts finished scans and
 * disconnects once files.length of them have reported.
 */
package net.renvivel.androxplorer.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import net.renvivel.androxplorer.file.ExplorerFile;

public class BatchMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private ExplorerFile[] files;
    private String[] mimeTypes;
    private int completed;

    public BatchMediaScanner(Context context, ExplorerFile[] files, String[] mimeTypes) {
        this.files = files;
        this.connection = new MediaScannerConnection(context, this);
        this.mimeTypes = mimeTypes;
    }

    public void connect() {
        this.connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        int index = 0;
        
        for (ExplorerFile file : files) {
            // mimeTypes is indexed in step with files, so it needs at least files.length entries.
            connection.scanFile(file.getPath(), mimeTypes[index]);
        	index++;
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The counter is updated under this object's lock so that concurrent completions are each
        // counted once.
        synchronized (this) {
            completed++;
            if (completed < files.length) {
                return;
            }
        }
        this.connection.disconnect();
    }
}
