package net.renvivel.androxplorerbase.d;

/**
 * isDirectory feeds FileComparator's grouping of directories and files. isDirectoryLike is
 * separate and, in FileEntryBase, depends only on state.
 */
public interface FileEntry {
    void setSortMode(int sortKeyValue);

    void setTimestamp(long value);

    boolean isReadable();

    void setFileSize(int value);

    void setSize(long value);

    boolean isWritable();

    boolean isDirectory();

    void setState(int value);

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

    int getSortMode();

    String getDisplayName();

    String getDescription();

    boolean isSelected();

    boolean isHidden();

    int getFileSize();

    int getState();

    long getSize();

    long getTimestamp();

    long getModifiedTime();

    boolean isDirectoryLike();
}
