package net.renvivel.androxplorer.fileops;

import net.renvivel.androxplorerbase.d.FileManager;

/**
 * A saved shortcut: the file or folder at path, shown under the name it was saved with.
 */
public class ArchiveFile extends FileItem {

    public ArchiveFile(final int iconType, final FileManager namager, final String name, final String path,
            final long lastUpdate) {
        super(path, iconType);
        this.name = name;
        this.timestamp = lastUpdate;
    }
}
