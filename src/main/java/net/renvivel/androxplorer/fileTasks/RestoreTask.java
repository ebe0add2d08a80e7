/*
 * Reads a binary backup file from the backup folder and inserts its shortcut and server records
 * through their content providers, skipping any id that already exists. The stream holds an int
 * that is read and ignored, then a shortcut count and that many shortcut records, then a server
 * count and that many server records. The reads must match the writer's field order exactly.
 * restoreFromFile opens the stream chain, runInBackground turns an IOException into false, and
 * onRunFinished refreshes the shortcut and server views. New shortcuts are also added to the
 * in-memory shortcut listing when one is registered.
 */
package net.renvivel.androxplorer.fileTasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.ArchiveFile;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Restores shortcuts and servers from a backup file in the backup folder. Records whose
 * id already exists are skipped, so a restore never overwrites.
 */
public class RestoreTask extends ProgressTask {

    /**
     * Shortcut listing registered under the CRC64 of the shortcut scheme, looked up once at
     * construction. It is null when no such listing is registered, and then only the provider is
     * updated.
     */
    private FileManager dataList;

    public RestoreTask(AndroXplorerApp application) {
        super(application);
        progressType = ProgressType.PROGRESS_COPY;
        // The backup folder is captured here, so later changes to the setting do not affect this
        // task.
        this.sourcePath = application.getPanelStateProvider().getBackupDir();
        this.dataList = DirectoryRegistry.lookup(net.renvivel.androxplorerbase.util.Crc64.computeCrc64(
                Constants.shortcutScheme));
    }

    /**
     * restore the shortcuts
     *
     * @param dataIS
     * @throws IOException
     */
    private void restoreShortcuts(ContentResolver resolver, DataInputStream dataIS) throws IOException {
        // A zero or negative count reads no shortcut records.
        int shortcutCount = dataIS.readInt();
        for (int I = 0; I < shortcutCount; I++) {
            restoreShortcut(resolver, dataIS);
        }
    }

    /**
     * Restore data from a stream.
     *
     * @param s
     * @throws IOException
     */
    private void restoreFromStream(DataInputStream s) throws IOException {
        // Read only to keep the stream aligned with the sections that follow; the value is not
        // used.
        int count = s.readInt();
        ContentResolver resolver = this.application.getBackgroundContext().getContentResolver();

        restoreShortcuts(resolver, s);
        ShortcutColumns.setCurrentShortcutId(-1L);
        restoreServers(resolver, s);
    }

    /**
     * Restore a single shortcut
     *
     * @param dataIS
     * @throws IOException
     */
    private void restoreShortcut(ContentResolver resolver, DataInputStream dataIS) throws IOException {

        // Reads the fields in order: id, path and name as modified UTF, then the last update time
        // as a long.
        String _id = dataIS.readUTF();
        String path = dataIS.readUTF();
        String name = dataIS.readUTF();
        long lastupdatetime = dataIS.readLong();
        // Queries by id appended to the content URI; a row means the record already exists and is
        // skipped. A null cursor skips the record too, and since its bytes were already read, the
        // stream stays aligned.
        Cursor cursor = resolver.query(Uri.withAppendedPath(ShortcutColumns.contentUri, _id),
                new String[]{"shortcut_id"}, null, null, null);
        if (cursor != null) {
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (!exists) {
                ContentValues values = new ContentValues();
                values.put("shortcut_id", _id);
                values.put("shortcut_name", name);
                values.put("shortcut_lastupdatetime", lastupdatetime);
                values.put("shortcut_path", path);
                resolver.insert(ShortcutColumns.contentUri, values);
                if (this.dataList != null) {
                    // The ExplorerFile built from the path is used only to choose the icon.
                    ExplorerFile dataItem = new ExplorerFile(path, "");
                    int iconType = FileIconResolver.iconForEntry(dataItem,
                            this.application);
                    ArchiveFile archiveFile = new ArchiveFile(iconType, dataList, name, path,
                            lastupdatetime);
                    String mimeType = MimeTypeHelper.getMimeType(path);
                    archiveFile.setMimeType(mimeType);
                    FileUtils.updateFileAction(archiveFile, mimeType, this.application.getBackgroundContext());
                    dataList.addItem(archiveFile, false);
                }
            }
        }
    }

    /**
     * Server fields are read in their own order, with the name before the id, followed by the time
     * and the anonymous flag.
     */
    private void restoreServer(ContentResolver resolver, DataInputStream dataIS) throws IOException {
        String name = dataIS.readUTF();
        String _id = dataIS.readUTF();
        String userName = dataIS.readUTF();
        String password = dataIS.readUTF();
        String path = dataIS.readUTF();
        String domain = dataIS.readUTF();
        long lastupdatetime = dataIS.readLong();
        boolean anonymous = dataIS.readBoolean();
        Cursor cursor = resolver.query(Uri.withAppendedPath(ServerColumns.contentUri, _id),
                new String[]{"server__id"}, null, null, null);
        if (cursor != null) {
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (!exists) {
                ContentValues values = new ContentValues();
                values.put("server__id", _id);
                values.put("server_path", path);
                values.put("server_lastupdatetime", lastupdatetime);
                values.put("server_name", name);
                values.put("server_password", password);
                values.put("server_user_name", userName);
                values.put("server_domain", domain);
                values.put("server_anonymous", anonymous);
                resolver.insert(ServerColumns.contentUri, values);
            }
        }

    }

    /**
     * Servers are read only after every shortcut record has been consumed; a wrong shortcut count
     * would misalign these reads.
     */
    private void restoreServers(ContentResolver resolver, DataInputStream dataIS) throws IOException {
        int serverCount = dataIS.readInt();
        for (int I = 0; I < serverCount; I++) {
            restoreServer(resolver, dataIS);
        }
        ServerColumns.setCurrentServerId(-1L);
    }

    /**
     * Restore data from a file.
     *
     * @param fileName
     * @throws IOException
     */
    private void restoreFromFile(String fileName) throws IOException {
        // The file name is resolved against the backup folder captured at construction.
        File sourceFile = new File(sourcePath, fileName);
        // Only the outermost stream that was created is closed; closing a DataInputStream also
        // closes the streams it wraps.
        FileInputStream fileIS = null;
        BufferedInputStream buffIS = null;
        DataInputStream dataIS = null;
        try {
            fileIS = new FileInputStream(sourceFile);
            buffIS = new BufferedInputStream(fileIS);
            dataIS = new DataInputStream(buffIS);
            restoreFromStream(dataIS);
        } finally {
            if (dataIS != null) {
                dataIS.close();
            } else if (buffIS != null) {
                buffIS.close();
            } else if (fileIS != null) {
                fileIS.close();
            }
        }
    }

    /**
     * Called when the task has finished
     */
    @Override
    public void finishTask() {
        // Updates and refreshes the shortcut and server views, and shows the done toast whenever a
        // listener is attached.
        detachListeners();
        AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) this.application.getBackgroundContext();
        if (activity != null) {
            activity.updateFileList(Constants.shortcutScheme, processedCount, true);
            activity.updateFileList(Constants.serverScheme, processedCount, true);
        }

        BrowserListener listener = this.getProgressListener();
        if (listener != null) {
            listener.refreshFolder(Constants.shortcutScheme);
            listener.refreshFolder(Constants.serverScheme);
            String text = this.application.getString(R.string.restore_done);
            ToastHelper toast = ToastHelper.forActivity(activity);
            if (toast != null)
                toast.show(text, 0);
        }
    }

    /**
     * Runs before the background work starts.
     */
    @Override
    public void onPreExecute() {
    }

    /**
     * params[0] is a file name relative to the backup folder. Records inserted before an
     * IOException stay in the providers even though the result is false.
     */
    public Boolean runInBackground(String... params) {
        Boolean result = true;
        String fileName = params[0];
        try {
            restoreFromFile(fileName);
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * The refresh happens whatever the result. The done toast is shown only on success.
     */
    public void onRunFinished(Boolean result) {
        detachListeners();
        AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) this.application.getBackgroundContext();
        if (activity != null) {
            activity.updateFileList(Constants.shortcutScheme, processedCount, true);
            activity.updateFileList(Constants.serverScheme, processedCount, true);
        }

        BrowserListener listener = this.getProgressListener();
        if (listener != null) {
            listener.refreshFolder(Constants.shortcutScheme);
            listener.refreshFolder(Constants.serverScheme);
            String text = this.application.getString(R.string.restore_done);
            ToastHelper toast = ToastHelper.forActivity(activity);
            if (toast != null && Boolean.TRUE.equals(result))
                toast.show(text, 0);
        }
    }

    /**
     * No progress codes are published during a restore, so this has nothing to handle.
     */
    public void onProgressUpdate(Integer... values) {
    }

    @Override
    public void tickProgress() {
    }

    @Override
    public void onProgressUpdate(Object... values) {
        onProgressUpdate((Integer[]) values);
    }

    @Override
    public Object doInBackground(java.lang.Object... params) {
        return runInBackground((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        onRunFinished((Boolean) result);
    }
}
