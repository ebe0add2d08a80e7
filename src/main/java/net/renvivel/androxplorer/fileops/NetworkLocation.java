package net.renvivel.androxplorer.fileops;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.fileTasks.DeleteServersTask;
import net.renvivel.androxplorer.tasks.ServerLoader;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.util.Constants;

/**
 * Browse location for the server scheme: the saved SMB servers read by ServerLoader. Deleting
 * removes the selected servers from the list.
 */
public class NetworkLocation extends BrowseLocation {
    private ServerLoader task;

    public NetworkLocation() {
        super(Constants.serverScheme);
    }

    @Override
    public String getTitle(ActivityHost host) {
        return PathUtils.getDisplayName(Constants.serverScheme, (AndroXplorerApp) host);
    }

    @Override
    public boolean startLoading(ActivityHost host, boolean force) {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        task = new ServerLoader((AndroXplorerApp) host, this);
        task.execute();
        return true;
    }

    @Override
    public void cancelLoading(ActivityHost host) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Queues the selected servers for deletion and returns how many there were.
     */
    @Override
    public int processSelectedPending(ActivityHost host, boolean selected) {
        DeleteServersTask deleteTask = new DeleteServersTask((AndroXplorerApp) host, this);
        int count = 0;
        for (FileEntry entry : getSelectedItems()) {
            deleteTask.addListener(entry);
            count++;
        }
        if (count == 0) {
            deleteTask.detachListeners();
        } else {
            deleteTask.execute(new Void[0]);
        }
        return count;
    }

    /**
     * The listed server whose address (server id) is ip, or null.
     */
    public SmbServer findServer(String ip) {
        for (FileEntry entry : getEntries()) {
            if (entry instanceof SmbServer && ip.equals(((SmbServer) entry).getIp())) {
                return (SmbServer) entry;
            }
        }
        return null;
    }
}
