package net.renvivel.androxplorer.fileops;

import java.io.File;

import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorerbase.c.FileEntryBase;
import net.renvivel.androxplorerbase.util.FileUtils;

public class FileItem extends FileEntryBase {

    public String path;

    public boolean readable;

    public boolean writable;

    public boolean executable;

    public boolean hidden;

    public FileItem(final File f, final int pos) {
        fileSize = pos;
        path = f.getPath();
        loadAttributes(new ExplorerFile(f));
    }

    public FileItem(final String p, final int pos) {
        fileSize = pos;
        final ExplorerFile f = new ExplorerFile(p);
        path = p;
        loadAttributes(f);
    }

    public FileItem(final ExplorerFile file, final int pos) {
        fileSize = pos;
        path = file.getPath();
        loadAttributes(file);
    }

    /**
     * Path is overwritten from the file, replacing the value set by the constructor.
     */
    private void loadAttributes(final ExplorerFile file) {
        // If one call throws, fields assigned before it keep their new values and later fields
        // keep their old ones.
        try {
            displayName = name = file.getName();
            timestamp = modifiedTime = file.lastModified();
            directory = file.isDirectory();
            path = file.getPath();
            readable = file.canRead();
            writable = file.canWrite();
            executable = new File(file.getPath()).canExecute();
            hidden = file.isHidden();
            size = file.length2();
        } catch (final Exception ex) {
            // Attributes that cannot be read keep their current values.
        }

    }


    @Override
    public boolean isReadable() {
        return readable;
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public boolean isExecutable() {
        return executable;
    }

    // A folder opens as a location when tapped; a file is opened with a viewer.
    @Override
    public boolean isLocal() {
        return directory;
    }

    // The time a cache record of the item is checked against.
    public long getCacheInfo() {
        return getLastModified();
    }

    // SMB directory paths are given a trailing separator.
    @Override
    public String getPath() {
        // This modifies the path field itself, so the separator is added only once and stays in
        // later reads.
        if (directory && FileUtils.isSmbPath(path) && !path.endsWith(FileUtils.separator)) {
            path = path + FileUtils.separator;
        }
        return path;
    }

}
