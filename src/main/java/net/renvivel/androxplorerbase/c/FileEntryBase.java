package net.renvivel.androxplorerbase.c;

import net.renvivel.androxplorerbase.d.FileEntry;

/**
 * Holds plain field state for a file entry. isReadable, isWritable, isExecutable and getPath are
 * left to subclasses.
 */
public abstract class FileEntryBase implements FileEntry {
    /**
     * Kept apart from size; setting one never updates the other.
     */
    protected int fileSize;
    /**
     * -1 marks a modified time that has not been set.
     */
    protected long modifiedTime = -1L;
    protected int state = 0;
    protected boolean hidden = false;
    protected String name = "";
    /**
     * An empty display name makes FileComparator sort by name instead. A null one would fail its
     * length() call.
     */
    protected String displayName = "";
    /**
     * FileComparator's date order reads this field, not modifiedTime.
     */
    protected long timestamp = 0L;
    protected long size = 0L;
    /**
     * No setter exists here, so subclasses must set it; FileComparator groups on it.
     */
    protected boolean directory = false;
    protected boolean selected = false;
    protected boolean link = false;
    protected String description = "";
    protected int sortMode = 0;
    private boolean readOnly = false;
    private boolean cached = false;
    private String extension = "";
    private String mimeType = "";

    @Override
    public void setSortMode(int arg1) {
        this.sortMode = arg1;
    }

    @Override
    public void setTimestamp(long arg1) {
        this.timestamp = arg1;
    }

    @Override
    public void setFileSize(int size) {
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
    public boolean isDirectory() {
        return this.directory;
    }

    @Override
    public void setState(int arg1) {
        this.state = arg1;
    }

    @Override
    public void setModifiedTime(long arg1) {
        this.modifiedTime = arg1;
        // This side effect makes isDirectoryLike return true. Call setState afterwards if another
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

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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
    public int getSortMode() {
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
    public int getFileSize() {
        return fileSize;
    }

    @Override
    public int getState() {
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
    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public boolean isDirectoryLike() {
        // Depends only on state, never on the directory flag.
        return state == 1;
    }
}
