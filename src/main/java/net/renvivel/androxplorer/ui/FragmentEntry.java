/*
 * Holds the fragment class, tag and container id that BaseActivity.openMatchingFragment
 * instantiates, tags and places when a resolved activity maps to this entry.
 */
package net.renvivel.androxplorer.ui;

public class FragmentEntry {
    final BaseActivity host;
    private Class fragmentClass;
    private String tag;
    private int containerId;

    public FragmentEntry(BaseActivity host, Class fragmentClass, String tag, int containerId) {
        this.host = host;
        this.fragmentClass = fragmentClass;
        this.tag = tag;
        this.containerId = containerId;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public String getTag() {
        return tag;
    }

    public int getContainerId() {
        return containerId;
    }
}
