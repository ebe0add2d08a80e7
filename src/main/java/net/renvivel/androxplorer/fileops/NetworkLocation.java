package net.renvivel.androxplorer.fileops;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.fileTasks.DeleteServersTask;
import net.renvivel.androxplorer.tasks.ServerLoader;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.util.Constants;

/**
 * Browse location for the server scheme: the saved SMB servers read by ServerLoader. Deleting
 * removes the selected servers from the list.
 */
public class NetworkLocation extends BrowseLocation {
    public NetworkLocation() {
        super(Constants.serverScheme);
    }

    @Override
    public boolean startLoading(ActivityHost host, boolean force) {
        return startLoader(new ServerLoader((AndroXplorerApp) host, this));
    }

    /**
     * Queues the selected servers for deletion and returns how many there were.
     */
    @Override
    public int processSelectedPending(ActivityHost host, boolean selected) {
        return runOnSelected(new DeleteServersTask((AndroXplorerApp) host, this));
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
