/*
 * Presents a local directory as a browsable location: it lists the folder, builds its breadcrumb
 * and menu entries, and hands selected items to copy, move, shortcut and cache tasks. Directory
 * listings run as background tasks kept in a static array indexed by panel, so every instance in
 * the same panel shares one slot, and cancelLoading or the next startLoading cancels the running
 * task. Copy and move do not start at once: any still-pending task registered under the current
 * entry's timestamp is removed, the new task is stored as the panel's pending task, and canSeek
 * later sets a destination on a registered task and prepares it. Every loop over the selection
 * locks the items list, as setItems does when it replaces that list.
 */
package net.renvivel.androxplorer.fileops;

import android.net.Uri;
import android.view.ViewConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileTasks.AddShortcutsTask;
import net.renvivel.androxplorer.fileTasks.CacheMoveTask;
import net.renvivel.androxplorer.fileTasks.CopyTask;
import net.renvivel.androxplorer.fileTasks.MoveTask;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.tasks.DirectoryListTask;
import net.renvivel.androxplorer.tasks.FolderCacheTask;
import net.renvivel.androxplorer.tasks.RenameTask;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.c.ItemInfo;
import net.renvivel.androxplorerbase.c.SelectedPath;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileRef;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.d.Timestamped;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class FolderActions extends BrowseLocation {

    // One directory listing task per panel, indexed by panel.
    protected static DirectoryListTask[] tasks = new DirectoryListTask[3];

    public FolderActions(final String path) {
        super(path);
    }

    // Reduces a MIME type to its wildcard form, e.g. "image/png" to "image/*".
    public static String mimeTypeFor(final String mime) {
        String ret = "*/*";
        if (mime != null && mime.length() > 2) {
            int nextSlash = mime.lastIndexOf("/", mime.length() - 1);
            if (nextSlash != -1) {
                ret = mime.substring(0, nextSlash) + "/*";
            }
        }
        return ret;
    }

    @Override
    public String buildShareUris(final List<Uri> sharedUris) {
        String sharedMime = null;
        for (final FileEntry se : getSelectedItems()) {
            if (!se.isDirectory()) {
                final String aMime = se.getMimeType();
                // Each selected file gets a URI, whatever its type, built from the fixed content
                // authority plus the URL-encoded file path.
                sharedUris.add(Uri.parse("content://net.renvivel.androxplorer" + FileUtils.encodeUrlPart(se.getPath())));
                if (sharedMime != null) {
                    if (!sharedMime.equals(aMime) && !"multipart/mixed".equals(sharedMime)) {
                        sharedMime = mimeTypeFor(sharedMime);
                        if (!sharedMime.equals(mimeTypeFor(aMime))) {
                            sharedMime = "multipart/mixed";
                            // The loop goes on, so files later in the selection still get a URI.
                            continue;
                        }
                    }
                } else {
                    sharedMime = aMime;
                }
            }
        }
        return sharedMime;
    }

    @Override
    public String getTitle(final ActivityHost host) {
        return PathUtils.getDisplayName(path, (AndroXplorerApp) host);
    }

    @Override
    public void setTimestamp(final long newStamp) {
        // -1 is the signal to reread the folder's modification time from disk; any other value is
        // stored as given.
        if (newStamp == -1) {
            timestamp = new ExplorerFile(path, "").lastModified();
        } else {
            timestamp = newStamp;
        }
    }

    @Override
    public void scanFolder(final String scanPath, final ActivityHost host) {
        // Writability is checked on disk at each call, so a folder that becomes read-only gets a
        // toast instead of a scan.
        if (isReadOnly()) {
            final String messageString = host.getString(R.string.readonlyfolder);
            ToastHelper.getInstance(host.getBackgroundContext()).show(messageString, 0);
            return;
        } else {
            new FolderCacheTask((AndroXplorerApp) host, this).execute(scanPath);
        }
    }

    @Override
    public void renameItem(final ActivityHost host, final String renamePath) {
        if (isReadOnly()) {
            final String messageString = host.getString(R.string.readonlyfolder);
            ToastHelper.getInstance(host.getBackgroundContext()).show(messageString, 0);
            return;
        } else {
            new RenameTask((AndroXplorerApp) host, this).execute(renamePath);
        }
    }

    @Override
    public void setItems(final FileEntry[] itemArray) {
        // A null array leaves the current items untouched. Clearing and refilling under the lock,
        // with itemCount set inside it, means the selection loops below see either the whole old
        // list or the whole new one.
        if (itemArray != null) {
            synchronized (items) {
                final List<? extends FileEntry> items2 = Arrays.asList(itemArray);
                items.clear();
                items.addAll(items2);
                itemCount = items.size();
            }
        }
    }

    @Override
    public boolean startLoading(final ActivityHost host, final boolean force) {
        // The panel index picks a slot in a three-slot static array, so it must lie between 0 and
        // 2. Cancelling the previous task first keeps a stale listing from finishing after a newer
        // one. The method always returns false.
        final int index = host.getPanelState().getCurrentIndex();
        if (tasks[index] != null) {
            tasks[index].cancel(true);
            tasks[index] = null;
        }
        tasks[index] = new DirectoryListTask((AndroXplorerApp) host, force, this);
        tasks[index].execute();
        return false;
    }

    @Override
    public int copySelected(final ActivityHost host, final boolean overwrite) {
        // Copy and move both discard a task that is still pending under the current entry's
        // timestamp before queuing their own, so only the newest pending task remains.
        final Timestamped timestamped = ((AndroXplorerApp) host).getPanelState().getCurrentEntry();
        if (timestamped != null) {
            final SettingsStore copyTask = TaskRegistry.getTask(timestamped.getTimestamp());
            if (copyTask != null && copyTask.isPending()) {
                TaskRegistry.removeTask(copyTask);
            }
        }
        final CopyTask newTask = new CopyTask((AndroXplorerApp) host, this);
        int num = 0;
        synchronized (items) {
            for (final FileEntry item : this.items) {
                if (item != null) {
                    if (item.isSelected()) {
                        newTask.addListener(item);
                        num++;
                    }
                }
            }
        }
        // The task is only stored as the panel's pending task, not executed; the count is returned
        // even when it is zero.
        host.getPanelState().setPendingTask(newTask);
        return num;
    }

    @Override
    public boolean canSeek(final long timestamp) {
        // Without a registered task for the timestamp nothing changes; otherwise this folder
        // becomes the task's destination and onPrepare runs on it.
        final SettingsStore task = TaskRegistry.getTask(timestamp);
        if (task == null) {
            return false;
        }
        task.setDestinationPath(path);
        task.onPrepare();
        return true;
    }

    @Override
    public FileRef[] buildPathItems(final ActivityHost host) {
        final AndroXplorerApp app = (AndroXplorerApp) host;
        final List<SelectedPath> paths = new ArrayList<SelectedPath>();
        final AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) app.getBackgroundContext();
        if (activity == null) {
            return paths.toArray(new SelectedPath[0]);
        }
        boolean isTablet = DeviceUtils.isTablet(activity);
        final boolean phone = DeviceUtils.isNetworkSupported(activity);
        final String currentPath = path;
        // Each ancestor is inserted at the front, so the list runs from the root down. Example:
        // "/sdcard/Download" adds itself, then "/sdcard", then "/", whose parent is null, giving
        // "/", "/sdcard", "/sdcard/Download".
        if (currentPath.length() > 0) {
            paths.add(0, new SelectedPath(currentPath, false));
            File f = new File(currentPath, "");
            String p = f.getParent();
            while (p != null && p.length() > 0) {
                paths.add(0, new SelectedPath(p, false));
                f = f.getParentFile();
                p = f.getParent();
            }
        }
        // On a phone the home entry goes first and the fixed entries are inserted at index 1,
        // right after it; on a tablet there is no home entry and they go to index 0. Each insert
        // at the same index pushes the previous one right, so the final order is shortcuts,
        // recycle bin, apps, servers, then network.
        if (!isTablet) {
            paths.add(0, new SelectedPath(Constants.homeScheme, false));
        }
        // The fixed entries appear only while the left panel is hidden. The network entry also
        // needs network support and is left out while the panel is already showing the server
        // scheme.
        if (!(activity.isLeftPanelShown())) {
            if (phone && !(host.getPanelState().getCurrentPath().equals(Constants.serverScheme))) {
                paths.add(isTablet ? 0 : 1, new SelectedPath(Constants.networkScheme, false));
            }
            paths.add(isTablet ? 0 : 1, new SelectedPath(Constants.serverScheme, false));
            paths.add(isTablet ? 0 : 1, new SelectedPath(Constants.appsScheme, false));
            paths.add(isTablet ? 0 : 1, new SelectedPath(Constants.recycleScheme, false));
            paths.add(isTablet ? 0 : 1, new SelectedPath(Constants.shortcutScheme, false));
        }
        return paths.toArray(new SelectedPath[0]);
    }

    @Override
    public int executeSelected(final ActivityHost host, final boolean overwrite) {
        final Timestamped timestamped = ((AndroXplorerApp) host).getPanelState().getCurrentEntry();
        if (timestamped != null) {
            final SettingsStore moveTask = TaskRegistry.getTask(timestamped.getTimestamp());
            if (moveTask != null && moveTask.isPending()) {
                TaskRegistry.removeTask(moveTask);
            }
        }
        final MoveTask newTask = new MoveTask((AndroXplorerApp) host, this);
        int num = 0;
        // Same flow as copySelected, but a move task collects the selection.
        synchronized (items) {
            for (final FileEntry item : this.items) {
                if (item != null) {
                    if (item.isSelected()) {
                        newTask.addListener(item);
                        num++;
                    }
                }
            }
        }
        host.getPanelState().setPendingTask(newTask);
        return num;
    }

    @Override
    public void release() {
    }

    @Override
    public void createShortcuts(final ActivityHost host) {
        final AddShortcutsTask newTask = new AddShortcutsTask((AndroXplorerApp) host);
        int num = 0;
        synchronized (items) {
            for (final FileEntry item : this.items) {
                if (item != null) {
                    if (item.isSelected()) {
                        newTask.addListener(item);
                        num++;
                    }
                }
            }
        }
        // Unlike copy and move, the shortcut task runs at once. With nothing selected it is not
        // executed, and its listeners are detached instead.
        if (num == 0) {
            newTask.detachListeners();
        } else {
            newTask.execute(new Void[0]);
        }
    }

    @Override
    public int processSelectedPending(final ActivityHost host, final boolean overwrite) {
        final CacheMoveTask newTask = new CacheMoveTask((AndroXplorerApp) host, this);
        int num = 0;
        synchronized (items) {
            for (final FileEntry item : this.items) {
                if (item != null) {
                    if (item.isSelected()) {
                        newTask.addListener(item);
                        num++;
                    }
                }
            }
        }
        // Same as createShortcuts except that the number of selected items is returned, 0 when
        // nothing ran.
        if (num == 0) {
            newTask.detachListeners();
        } else {
            newTask.execute(new Void[0]);
        }
        return num;
    }

    @Override
    public void cancelLoading(final ActivityHost host) {
        final int index = host.getPanelState().getCurrentIndex();
        if (tasks[index] != null) {
            tasks[index].cancel(true);
            tasks[index] = null;
        }
    }

    @Override
    public boolean isReadOnly() {
        // Read-only status is not cached; each call asks the filesystem, so it follows permission
        // changes.
        return !new ExplorerFile(path, "").canWrite();
    }

    @Override
    public ItemInfo[] buildMenuItems(final ActivityHost host) {
        final List<ItemInfo> items = new ArrayList<ItemInfo>();
        final AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) host.getBackgroundContext();
        if (activity == null) {
            return items.toArray(new ItemInfo[0]);
        }
        // Extra action items are added only on a non-tablet that needs a menu button and has no
        // hardware menu key; elsewhere just the four sort entries are returned.
        final boolean showmenu = DeviceUtils.needsMenuButton()
                && !DeviceUtils.isTablet(activity)
                && !(ViewConfiguration.get(activity).hasPermanentMenuKey());
        final boolean useNewTheme = host.getPanelStateProvider().isLightTheme();
        final int currentPanel = host.getPanelState().getCurrentIndex();
        // Four sort entries, indexes 0 to 3. The one equal to the current panel's sort mode gets
        // the select-all icon, and the rest get the deselect icon, so the icon marks the active
        // sort.
        for (int i = 0; i < 4; i++) {
            final int icon;
            if (i == host.getPanelStateProvider().getSortMode(currentPanel)) {
                icon = useNewTheme ? R.drawable.ic_title_select_all_light
                        : R.drawable.ic_title_select_all;
            } else {
                icon = useNewTheme ? R.drawable.ic_title_deselect_all_light
                        : R.drawable.ic_title_deselect_all;
            }
            final int sortId = sortKeyFor(i);
            final String name = labelFor((AndroXplorerApp) host, i);
            items.add(new ItemInfo(name, sortId, icon));
        }
        if (showmenu) {
            // The "new" entry is offered only when the folder can be written.
            if (!(isReadOnly())) {
                final String name = host.getString(R.string.menu_bar_new);
                final int sortId = R.id.menu_new;
                final int icon = useNewTheme ? R.drawable.ic_action_add_light : R.drawable.ic_action_add;
                items.add(new ItemInfo(name, sortId, icon));
            }
            final String name = host.getString(R.string.action_bar_views);
            final int sortId = R.id.menu_view;
            final int icon = useNewTheme ? R.drawable.ic_action_view_light : R.drawable.ic_action_view;
            items.add(new ItemInfo(name, sortId, icon));
            {
                final String name2 = host.getString(R.string.menu_bar_help);
                final int sortId2 = R.id.menu_help;
                final int icon2 = useNewTheme ? R.drawable.ic_action_help_light : R.drawable.ic_action_help;
                items.add(new ItemInfo(name2, sortId2, icon2));
            }
            {
                final String name2 = host.getString(R.string.menu_settings);
                final int sortId2 = R.id.menu_settings;
                final int icon2 = useNewTheme ? R.drawable.ic_action_settings_light : R.drawable.ic_action_settings;
                items.add(new ItemInfo(name2, sortId2, icon2));
            }
            {
                final String name2 = host.getString(R.string.menu_info);
                final int sortId2 = R.id.menu_about;
                final int icon2 = useNewTheme ? R.drawable.ic_action_info_light : R.drawable.ic_action_info;
                items.add(new ItemInfo(name2, sortId2, icon2));
            }
        }
        return items.toArray(new ItemInfo[0]);

    }

    @Override
    public boolean canTransfer(final ActivityHost host) {
        // The result comes only from FileUtils' check of whether this folder's path is on external
        // storage.
        return FileUtils.isOnExternalStorage(path,host);
    }
}
