/*
 * Called each time a progress-list refresh finds no rows.
 */
package net.renvivel.androxplorer.ui;

public interface EmptyListener {
    public void onEmpty();
}
