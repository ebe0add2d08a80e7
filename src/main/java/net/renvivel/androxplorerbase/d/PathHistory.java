package net.renvivel.androxplorerbase.d;

/**
 * Records, replaces, selects and forgets visited paths.
 */
public interface PathHistory {
    void addPath(String path);

    void addPathAt(String path, int index, boolean multiSelect);

    void addPathWithIndex(String path, int[] indexWithOffset);

    void removePath(String path);

    void replacePath(String path);

    void trackPath(String path);

    void selectPath(String path);

    void forgetPath(String path);
}
