/*
 * Clears out the recycle folder under the album cache directory in the background. start limits
 * requests to one per cleanIntervalMs and sends a CLEANRECYCLE intent; onHandleIntent interrupts
 * any earlier cleanup thread and starts CleanUpTask in the static cleanupThread slot.
 * cleanExpiredCache does the deleting: loose files go, folders without a data entry plus an
 * rcFileName config file go, and when free space is low, folders whose stored creation time is
 * older than maxRecycleAgeMs go too.
 */
package net.renvivel.androxplorer.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReference;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.file.FileInfoStore;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class AXRecycleCachService extends IntentService {

    private static final AtomicReference cleanupThread = new AtomicReference();
    public static AndroXplorerApp app;
    public static Stack cacheStack = new Stack();
    public static Stack cacheStackBackup = new Stack();
    /**
     * 432000000 ms is 5 days.
     */
    public static long maxRecycleAgeMs = 432000000L;
    public static int bufferSize = 2048;
    public static long lastCleanTime = 0L;
    /**
     * 43200000 ms is 12 hours between accepted start calls.
     */
    public static long cleanIntervalMs = 43200000L;

    /**
     * Accepts a folder with 0 or 2 entries and rejects any other count. With 2 entries, the one
     * named rcFileName goes into outConfigFile[0] and the other is returned. With 0 entries, or
     * more than 2, it returns null and leaves outConfigFile untouched.
     */
    private static File pickCacheSubdir(File cacheDir, File[] outConfigFile) {
        File cacheData = null;
        File files[] = cacheDir.listFiles();
        if ((files != null) && (files.length != 1) && (files.length <= 2)) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(Constants.rcFileName)) {
                    outConfigFile[0] = files[i];
                } else {
                    cacheData = files[i];
                }
            }
        }
        return cacheData;
    }

    public AXRecycleCachService() {
        super("AXRecycleCachService");
    }

    public static final void startCleanUp() {
        startThread(cleanupThread, "RecycleCleanUp", new CleanUpTask());
    }

    public static void start(Context ctx) {
        if (ctx == null) {
            return;
        }
        final long now = TimeUtils.now();
        // Calls within cleanIntervalMs of the last accepted one are dropped. lastCleanTime is
        // updated before the app check, so even a start that then fails uses up the interval.
        if (now - lastCleanTime < cleanIntervalMs) {
            return;
        }
        lastCleanTime = now;
        app = (AndroXplorerApp) ctx.getApplicationContext();
        if (app == null) {
            return;
        }
        Intent i = new Intent("net.renvivel.androxplorer.services.action.CLEANRECYCLE", null, ctx,
                AXRecycleCachService.class);
        ctx.startService(i);
    }

    /**
     * Publishes the new thread in the slot before starting it, then interrupts the thread it
     * displaced.
     */
    private static final void startThread(AtomicReference aRef, String name, Runnable run) {
        Thread t = new ScanThread(aRef, run);
        t.setName(name);
        Thread oldT = (Thread) aRef.getAndSet(t);
        t.start();
        if (oldT != null) {
            oldT.interrupt();
        }
    }

    /**
     * Works without recursion: files are deleted as they are found, and each directory is pushed
     * onto filelist after its parent. Popping filelist therefore removes children before parents.
     * The result is false only when a directory delete fails, since file delete results are
     * ignored. If listing fails, the path is deleted directly and true is returned.
     */
    private static boolean deleteRecursive(String folder) {
        boolean bResult = true;
        final File fdir = new File(folder);
        File[] files = fdir.listFiles();
        if (files != null) {
            final Stack dirlist = new Stack();
            final Stack filelist = new Stack();
            // The root goes on the bottom of the stack, so it is deleted last.
            filelist.push(new File(folder));
            for (File file : files) {
                if (file.isDirectory()) {
                    dirlist.push(file);
                    filelist.push(file);
                } else {
                    file.delete();
                }
            }
            while (!dirlist.isEmpty()) {
                final File parentDir = (File) dirlist.pop();
                final File[] childFiles = parentDir.listFiles();
                if (childFiles != null) {
                    for (File file : childFiles) {
                        if (file.isDirectory()) {
                            dirlist.push(file);
                            filelist.push(file);
                        } else {
                            file.delete();
                        }
                    }
                }
            }
            // directories are removed deepest first
            while (!filelist.isEmpty()) {
                if (!((File) filelist.pop()).delete()) {
                    bResult = false;
                }
            }
            return bResult;
        }
        fdir.delete();
        return true;
    }

    static void cleanExpiredCache(Runnable run) {

        final long now = TimeUtils.now();
        File[] files;
        final String pDir = AXAlbumCacheService.getCacheDirPath(Constants.recycleFolderName);
        final File dirfile = new File(pDir);
        // The recycle folder is created when missing; if it is neither present nor creatable,
        // nothing is cleaned.
        if (dirfile.isDirectory() || dirfile.mkdirs()) {
            files = new File(pDir).listFiles();
        } else {
            return;
        }
        if (files != null) {
            boolean lowOnSpace = FileUtils.isFreeSpaceBelow(bufferSize);
            // Takes the cleanup thread out of its slot. The loop stops early once that thread is
            // interrupted.
            final Thread t = (Thread) cleanupThread.getAndSet(null);
            File[] rcFile = new File[1];
            for (File file : files) {
                if (file.getName().equals(".nomedia")) {
                    continue;
                }
                // Reset for each entry, because pickCacheSubdir writes the slot only when it finds
                // the config file.
                rcFile[0] = null;
                if ((t != null) && (t.isInterrupted())) {
                    break;
                }
                if (file.isDirectory()) {
                    File data = pickCacheSubdir(file, rcFile);
                    if ((data == null) || (rcFile[0] == null)) {
                        deleteRecursive(file.getPath());
                    }
                    // The age test runs only when space is low. A folder created 6 days ago
                    // exceeds the 5-day limit and is deleted; if the config file fails to load,
                    // the folder stays.
                    if ((lowOnSpace) && (rcFile[0] != null)) {
                        FileInfoStore fInfo = new FileInfoStore(rcFile[0].getPath());
                        try {
                            fInfo.load();
                            if (now - fInfo.created > maxRecycleAgeMs) {
                                deleteRecursive(file.getPath());
                            }
                        } catch (IOException localIOException) {
                        }
                    }
                } else {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The slot is cleared before startCleanUp, so startThread finds no older thread to
        // interrupt a second time.
        final Thread t = (Thread) cleanupThread.getAndSet(null);
        if (t != null) {
            t.interrupt();
        }
        startCleanUp();
    }
}
