/*
 * Stores every field of a file entry and answers FileEntry's getters and setters from them,
 * leaving getPath to subclasses. Several fields are shared under other names. The count from
 * setFileCount is what getChildCount returns. One int state backs getFileType, isDirectoryLike and
 * hasAction, and setModifiedTime changes it too. getId uses a stored id when one was set and
 * otherwise hashes getPath.
 */
package net.renvivel.androxplorerbase.c;

import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.util.Crc64;

/**
 * Holds plain field state for a file entry. getPath is left to subclasses; entries that are not
 * files on disk (apps, servers) keep the access answers below, which files override.
 */
public abstract class FileEntryBase implements FileEntry {
    /**
     * The icon's drawable id; kept apart from size.
     */
    protected int fileSize;
    /**
     * -1 until setModifiedTime is called, so getLastModified returns -1 for an entry never given a
     * time.
     */
    protected long modifiedTime = -1L;
    /**
     * 0 means no action. setAction can set any value, while setModifiedTime forces 1, the value
     * isDirectoryLike checks.
     */
    protected int state = 0;
    protected boolean hidden = false;
    protected String name = "";
    protected String displayName = "";
    protected long timestamp = 0L;
    protected long size = 0L;
    /**
     * This class has no setter for it; subclasses assign it, and isFile returns its negation.
     */
    protected boolean directory = false;
    protected boolean selected = false;
    protected boolean link = false;
    protected String description = "";
    /**
     * Holds the count passed to setFileCount; getChildCount returns it.
     */
    protected int sortMode = 0;
    protected int dirCount = 0;
    /**
     * Drives both isReadOnly and isWritable, which always answer opposite to each other.
     */
    private boolean readOnly = false;
    private boolean cached = false;
    /**
     * 0 until set; getId then falls back to the CRC-64 of the path.
     */
    protected long id = 0L;
    protected String details = "";
    private String extension = "";
    private String mimeType = "";

    @Override
    public void setFileCount(int arg1) {
        // Stored in sortMode rather than a count field, so getChildCount returns this value.
        this.sortMode = arg1;
    }

    @Override
    public void setDirCount(int count) {
        this.dirCount = count;
    }

    @Override
    public void setTimestamp(long arg1) {
        this.timestamp = arg1;
    }

    @Override
    public void setIcon(int size) {
        fileSize = size;
    }

    @Override
    public void setSize(long arg2) {
        this.size = arg2;
    }

    public void setReadOnly(boolean aReadOnly) {
        this.readOnly = aReadOnly;
    }

    @Override
    public boolean isReadable() {
        // Fixed answers: every entry built on this class is readable and never executable,
        // whatever it holds, unless a subclass overrides these.
        return true;
    }

    @Override
    public boolean isWritable() {
        return !readOnly;
    }

    @Override
    public boolean isExecutable() {
        return false;
    }

    @Override
    public boolean isDirectory() {
        return this.directory;
    }

    @Override
    public void setAction(int arg1) {
        this.state = arg1;
    }

    @Override
    public void setModifiedTime(long arg1) {
        this.modifiedTime = arg1;
        // This side effect makes isDirectoryLike return true. Call setAction afterwards if another
        // state is wanted.
        this.state = 1;
    }

    @Override
    public void setSelected(boolean arg1) {
        this.selected = arg1;
    }

    @Override
    public void setHidden(boolean arg1) {
        this.hidden = arg1;
    }

    @Override
    public void setDisplayName(String arg1) {
        this.displayName = arg1;
    }

    @Override
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public int getChildCount() {
        return sortMode;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int getIconResource() {
        return fileSize;
    }

    @Override
    public int getFileType() {
        return state;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getLastModified() {
        return modifiedTime;
    }

    @Override
    public boolean isDirectoryLike() {
        // Example: after setModifiedTime(1000) this is true. A later setAction(2) makes it false,
        // while hasAction stays true.
        return state == 1;
    }

    @Override
    public long getId() {
        // Example: after setCrc(42) this returns 42. Without it, or after setCrc(0), each call
        // computes the CRC-64 of getPath again, so the result follows any change of path.
        return id != 0L ? id : Crc64.computeCrc64(getPath());
    }

    @Override
    public void setCrc(long id) {
        this.id = id;
    }

    @Override
    public String getDetails() {
        return details;
    }

    @Override
    public void setDetails(String details) {
        this.details = details;
    }

    @Override
    public boolean hasAction() {
        // True for any non-zero state, including the 1 set by setModifiedTime.
        return state != 0;
    }

    @Override
    public boolean isExternalOnly() {
        // Fixed answers: not external-only and local; nothing in this class changes them.
        return false;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean isFile() {
        return !directory;
    }

    @Override
    public void setStorageRoot(boolean value) {
        this.link = value;
    }

    @Override
    public void setCustomIcon(boolean value) {
        this.cached = value;
    }
}
