package net.renvivel.androxplorer.fileTasks;

import android.content.ContentResolver;
import android.database.Cursor;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorerbase.d.BrowserListener;

/**
 * Writes the shortcuts and the saved servers to a backup file in the backup folder, in the
 * format RestoreTask reads: an int (the number of records), the shortcut block, the server block.
 */
public class BackupTask extends ProgressTask {

    public BackupTask(AndroXplorerApp application) {
        super(application);
        progressType = ProgressType.PROGRESS_COPY;
    }

    /**
     * Sets the folder the backup file is written to.
     */
    public void createBackup(String folder) {
        this.sourcePath = folder;
        this.destinationPath = folder;
    }

    /**
     * A shortcut record is id, path, name and update time, after an int count.
     */
    private void backupShortcuts(Cursor cursor, DataOutputStream dataOS) throws IOException {
        dataOS.writeInt(cursor.getCount());
        while (cursor.moveToNext()) {
            dataOS.writeUTF(readString(cursor, "shortcut_id"));
            dataOS.writeUTF(readString(cursor, "shortcut_path"));
            dataOS.writeUTF(readString(cursor, "shortcut_name"));
            dataOS.writeLong(cursor.getLong(cursor.getColumnIndexOrThrow("shortcut_lastupdatetime")));
            processedCount++;
        }
    }

    /**
     * A server record is name, id, user, password, path, domain, time and the anonymous flag,
     * after an int count.
     */
    private void backupServers(Cursor cursor, DataOutputStream dataOS) throws IOException {
        dataOS.writeInt(cursor.getCount());
        while (cursor.moveToNext()) {
            dataOS.writeUTF(readString(cursor, "server_name"));
            dataOS.writeUTF(readString(cursor, "server__id"));
            dataOS.writeUTF(readString(cursor, "server_user_name"));
            dataOS.writeUTF(readString(cursor, "server_password"));
            dataOS.writeUTF(readString(cursor, "server_path"));
            dataOS.writeUTF(readString(cursor, "server_domain"));
            dataOS.writeLong(cursor.getLong(cursor.getColumnIndexOrThrow("server_lastupdatetime")));
            dataOS.writeBoolean(cursor.getInt(cursor.getColumnIndexOrThrow("server_anonymous")) != 0);
            processedCount++;
        }
    }

    // writeUTF cannot take null, and an empty column reads back as "".
    private String readString(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return (value == null) ? "" : value;
    }

    /**
     * Writes fileName in the backup folder. Both tables are read before the file is opened.
     */
    private void backupToFile(String fileName) throws IOException {
        ContentResolver resolver = this.application.getContentResolver();
        Cursor shortcuts = resolver.query(ShortcutColumns.contentUri, null, null, null, null);
        Cursor servers = resolver.query(ServerColumns.contentUri, null, null, null, null);
        File folder = new File(sourcePath);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        DataOutputStream dataOS = null;
        try {
            dataOS = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(folder, fileName))));
            int shortcutCount = (shortcuts != null) ? shortcuts.getCount() : 0;
            int serverCount = (servers != null) ? servers.getCount() : 0;
            totalCount = shortcutCount + serverCount;
            dataOS.writeInt(totalCount);
            if (shortcuts != null) {
                backupShortcuts(shortcuts, dataOS);
            } else {
                dataOS.writeInt(0);
            }
            if (servers != null) {
                backupServers(servers, dataOS);
            } else {
                dataOS.writeInt(0);
            }
        } finally {
            if (dataOS != null) {
                dataOS.close();
            }
            if (shortcuts != null) {
                shortcuts.close();
            }
            if (servers != null) {
                servers.close();
            }
        }
    }

    /**
     * params[0] is the backup file name (FileUtils.createBackupFileName). Any IOException yields
     * false.
     */
    public Boolean doInBackground(String... params) {
        Boolean result = true;
        try {
            backupToFile(params[0]);
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * The backup folder's listing is refreshed whatever the result.
     */
    public void onPostExecute(Boolean result) {
        finished = true;
        detachListeners();
        BrowserListener listener = this.getProgressListener();
        if (listener != null) {
            listener.refreshFolder(sourcePath);
        }
    }

    @Override
    public void finishTask() {
        detachListeners();
    }

    @Override
    public void tickProgress() {
    }

    @Override
    public Object doInBackground(java.lang.Object... params) {
        return doInBackground((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((Boolean) result);
    }
}
