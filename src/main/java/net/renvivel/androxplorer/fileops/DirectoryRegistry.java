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

    public static synchronized void remove(final long key) {
        final FileManager manager = managers.remove(key);
        if (manager != null) {
            manager.release();
        }
    }

    public static synchronized void start() {
        managers.clear();
    }

    public static synchronized void stop() {
        for (final FileManager manager : managers.values()) {
            manager.release();
        }
        managers.clear();
    }
}
