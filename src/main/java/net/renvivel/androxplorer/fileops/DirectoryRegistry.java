package net.renvivel.androxplorer.fileops;

import java.util.HashMap;
import java.util.Map;

import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Crc64;

/**
 * The open locations, keyed by the CRC-64 of their path. PanelState looks a location up here
 * before it creates a new one for a path.
 */
public class DirectoryRegistry {

    private static final Map<Long, FileManager> managers = new HashMap<Long, FileManager>();

    public static synchronized FileManager get(final long key) {
        return managers.get(key);
    }

    // Stores the location under the CRC-64 of its current path.
    public static synchronized void register(final FileManager manager) {
        managers.put(Crc64.computeCrc64(manager.getPath()), manager);
    }

    // Registers the key afresh: the location held under it is let go, so the next open of the
    // path builds a new one.
    public static void register(final long key) {
        remove(key);
    }

    public static synchronized void remove(final long key) {
        final FileManager manager = managers.remove(key);
        if (manager != null) {
            manager.release();
        }
    }

    // Other names callers use for get and remove.
    public static FileManager find(final long key) {
        return get(key);
    }

    public static FileManager lookup(final long key) {
        return get(key);
    }

    public static FileManager findManager(final long key) {
        return get(key);
    }

    public static FileManager getManager(final long key) {
        return get(key);
    }

    public static void invalidate(final long key) {
        remove(key);
    }

    public static void unregister(final long key) {
        remove(key);
    }

    // A mount or an eject: the open locations stay, and each local folder is listed anew when
    // next opened (PanelState.openLocalPath replaces a stale one).
    public static void start() {
        stop();
    }

    public static synchronized void stop() {
        for (final FileManager manager : managers.values()) {
            manager.setStale(true);
        }
    }
}
