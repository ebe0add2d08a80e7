package net.renvivel.androxplorer.ui;

import android.app.Activity;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorerbase.d.FileManager;

/**
 * Rows of the entries about to be deleted: the selected entries of the panel's current file
 * manager, shown like the details list.
 */
public class DeleteGridAdapter extends FileDetailsAdapter {
  private AndroXplorerApp app;

  public DeleteGridAdapter(AndroXplorerApp application, Activity activity) {
    super(application, activity.getLayoutInflater());
    app = application;
  }

  /**
   * Reloads the selection; with no file manager the list is empty.
   */
  public void refresh() {
    FileManager fileManager = app.getPanelState().getFileManager();
    setItems((fileManager == null) ? null : fileManager.getSelectedItems());
  }
}
