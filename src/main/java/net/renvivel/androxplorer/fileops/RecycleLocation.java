package net.renvivel.androxplorer.fileops;

/**
 * An smb:// folder opened from the network: listed like any folder, but its files are deleted
 * directly (they cannot go to the local recycle bin) and "new" creates folders only.
 */
public class RecycleLocation extends FolderActions {

    public RecycleLocation(final String path) {
        super(path);
    }
}
