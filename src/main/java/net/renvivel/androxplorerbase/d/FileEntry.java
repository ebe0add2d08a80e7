/*
 * Contract for one listed item, made mostly of getter and setter pairs for name, display name,
 * path, size, times, flags, icon, selection, details and id. FileEntryBase implements all of it
 * but getPath. FileComparator sorts entries by the directory flag, names, extension, timestamp and
 * size. The defaults at the end are other names and add no behavior.
 */
package net.renvivel.androxplorerbase.d;

public interface FileEntry {
    void setFileCount(int count);

    void setDirCount(int count);

    void setTimestamp(long value);

    boolean isReadable();

    void setIcon(int iconId);

    void setSize(long value);

    boolean isWritable();

    boolean isDirectory();

    void setAction(int value);

    void setModifiedTime(long value);

    void setSelected(boolean value);

    boolean isExecutable();

    String getPath();

    void setHidden(boolean value);

    void setDisplayName(String value);

    String getName();

    String getMimeType();

    String getExtension();

    boolean isReadOnly();

    int getChildCount();

    String getDisplayName();

    String getDescription();

    boolean isSelected();

    boolean isHidden();

    int getIconResource();

    int getFileType();

    long getSize();

    long getTimestamp();

    long getLastModified();

    boolean isDirectoryLike();

    long getId();

    void setCrc(long id);

    void setName(String value);

    void setMimeType(String value);

    void setDescription(String value);

    String getDetails();

    void setDetails(String value);

    boolean hasAction();

    boolean isExternalOnly();

    boolean isLocal();

    boolean isFile();

    void setStorageRoot(boolean value);

    void setCustomIcon(boolean value);

    // Other names callers use for the members above.
    default boolean canRead() {
        return isReadable();
    }

    default boolean canWrite() {
        return isWritable();
    }

    /**
     * Returns getPath as it is; no joining with a parent happens here.
     */
    default String getFullPath() {
        return getPath();
    }
}
