package net.renvivel.androxplorer.ui;

/**
 * One row of the progress manager grid. kind 0 is a registry task, kind 1 the network scan; id is
 * the task id (-1 for the scan row). ProgressListAdapter updates title, type and status on bind.
 */
public class ProgressItem {
    public String title;
    public String type;
    public String status;
    public long id;
    public int kind;
    public int icon;

    // The adapter argument is the list that builds the row; the row keeps nothing of it.
    public ProgressItem(ProgressListAdapter adapter, String title, String type, String status,
            long id, int kind, int icon) {
        this.title = title;
        this.type = type;
        this.status = status;
        this.id = id;
        this.kind = kind;
        this.icon = icon;
    }
}
