/*
 * Backs the recycle location: it holds the recycled entries, which AlbumLoader fills, and turns
 * chosen entries into background tasks. Each task is built the same way: the entries list is
 * walked under its own lock, and every entry that qualifies is added to the task. A move to the
 * recycle folder is only stored as the panel's pending task, while delete and restore run at once.
 * The class also builds the breadcrumb path and the menu for this location. The loader reference
 * is what lets a new load, or release, cancel the one before it.
 */
package net.renvivel.androxplorer.fileops;

import android.view.ViewConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileTasks.DeleteFilesTask;
import net.renvivel.androxplorer.fileTasks.RecycleRestoreTask;
import net.renvivel.androxplorer.fileTasks.MoveToRecycleTask;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.tasks.AlbumLoader;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.c.ItemInfo;
import net.renvivel.androxplorerbase.c.SelectedPath;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileRef;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.d.Timestamped;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class HomeSource extends BrowseLocation {

	/**
	 * The running AlbumLoader, or null; startLoading and release cancel it before dropping it.
	 */
	private AlbumLoader loadTask;

	@Override
	public void setItems(FileEntry[] newitems) {
		// A null array leaves the current entries untouched. The entries are copied into the
		// resizable list, unlike the fixed-size list that Arrays.asList returns.
		if (newitems != null) {
			synchronized (items) {
				List<FileEntry> list = Arrays.asList(newitems);
				items.clear();
				items.addAll(list);
				itemCount = items.size();
			}
		}
	}

	public HomeSource() {
		super(Constants.recycleScheme);
	}

	@Override
	public String getTitle(ActivityHost host) {
		AndroXplorerApp app = (AndroXplorerApp) host;
		return PathUtils.getDisplayName(Constants.recycleScheme, app);
	}

	@Override
	public void setTimestamp(long timestamp) {
		// Minus one means take the time from the recycle folder itself, creating the folder if it
		// is missing. If the folder can be neither found nor created, the old timestamp stays.
		if (timestamp == -1) {
			String recycle_path = AXAlbumCacheService
					.getCachePath(Constants.recycleFolderName);

			File recyclefile = new File(recycle_path);

			if (recyclefile.isDirectory() || recyclefile.mkdirs()) {
				this.timestamp = recyclefile.lastModified();
			}
		} else {
			this.timestamp = timestamp;
		}
	}

	@Override
	public int executeSelected(ActivityHost host, boolean refresh) {
		
		// drop a still pending operation before queueing the move
		Timestamped stamp = ((AndroXplorerApp)host).getPanelState().getCurrentEntry();
		if (stamp != null) {
			SettingsStore task = TaskRegistry.getTask(stamp.getTimestamp());
			if (task != null && task.isPending()) {
				TaskRegistry.removeTask(task);
			}
		}
		
		// The task is only registered as pending below and is not executed here; its run is left
		// to whoever takes the pending task from the panel state.
		MoveToRecycleTask moveoRecycleTask = new MoveToRecycleTask(
				(AndroXplorerApp) host, this);

		int selected = 0;
		synchronized (items) {
			for (FileEntry entry : items) {
				if ((entry != null) && entry.isSelected()) {
					selected++;
					moveoRecycleTask.addListener(entry);
				}
			}
		}

		// The task is stored even when no entry was selected, and the return value is the count of
		// selected entries.
		host.getPanelState().setPendingTask(moveoRecycleTask);
		
		return selected;
	}

	@Override
	public int processSelectedPending(ActivityHost host, boolean refresh) {
		// Deletes the selected entries right away.
		DeleteFilesTask task = new DeleteFilesTask((AndroXplorerApp) host, this);

		int selected = 0;
		synchronized (items) {
			for (FileEntry entry : items) {
				if ((entry != null) && entry.isSelected()) {
					selected++;
					task.addListener(entry);
				}
			}
		}
		// With nothing selected, the task's listeners are detached and it is never executed, so
		// the method returns zero.
		if (selected == 0) {
			task.detachListeners();
			return 0;
		} else {
			task.execute(new Void[0]);
			return selected;
		}
	}

	public int processSelected(AndroXplorerApp app) {
		// Restores the selected entries, with the same zero-selection handling as the delete
		// above.
		RecycleRestoreTask task = new RecycleRestoreTask(app, this);

		int selected = 0;
		synchronized (items) {
			for (FileEntry entry : items) {
				if ((entry != null) && entry.isSelected()) {
					selected++;
					task.addListener(entry);
				}
			}
		}
		if (selected == 0) {
			task.detachListeners();
			return 0;
		} else {
			task.execute(new Void[0]);
			return selected;
		}
	}

	public int processAll(AndroXplorerApp app) {
		// Like processSelected, but every non-null entry counts, whether selected or not.
		RecycleRestoreTask task = new RecycleRestoreTask(app, this);

		int selected = 0;
		synchronized (items) {
			for (FileEntry entry : items) {
				if (entry != null) {
					selected++;
					task.addListener(entry);
				}
			}
		}
		if (selected == 0) {
			task.detachListeners();
			return 0;
		} else {
			task.execute(new Void[0]);
			return selected;
		}

	}

	public int startAll(AndroXplorerApp app) {
		// Deletes every non-null entry. Unlike the methods above, the task is executed even when
		// it received no entries.
		DeleteFilesTask task = new DeleteFilesTask(app, this);

		int selected = 0;
		synchronized (items) {
			for (FileEntry entry : items) {
				if (entry != null) {
					selected++;
					task.addListener(entry);
				}
			}
		}
		task.execute(new Void[0]);
		return selected;
	}

	@Override
	public boolean startLoading(ActivityHost host, boolean refresh) {
		// Cancelling first keeps at most one loader per instance running. The method always
		// reports that loading started.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new AlbumLoader((AndroXplorerApp) host, this);
		loadTask.execute();
		return true;
	}

	@Override
	public void release() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public int copySelected(ActivityHost host, boolean refresh) {
		return 0;
	}

	@Override
	public boolean canSeek(long itemcount) {
		return false;
	}

	@Override
	public FileRef[] buildPathItems(ActivityHost host) {

		AndroXplorerApp app = (AndroXplorerApp) host;
		List<FileRef> stack = new ArrayList<FileRef>();

		AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) app
				.getBackgroundContext();

		// With no activity the result is an empty breadcrumb.
		if (activity == null) {
			return stack.toArray(new SelectedPath[0]);
		}

		boolean isTablet = DeviceUtils.isTablet(activity);
		boolean isNetworkSupported = DeviceUtils.isNetworkSupported(activity);

		String path = host.getPanelState().getCurrentPath();

		// Walks up from the current path, putting each parent at the front. For example
		// "/sdcard/Download" gives "/", "/sdcard", "/sdcard/Download"; the loop ends at "/", whose
		// parent is null.
		if (path.length() > 0) {
			stack.add(new SelectedPath(path, false));
			File file = new File(path, "");

			String parentpath = file.getParent();
			while (parentpath != null && parentpath.length() > 0) {
				stack.add(0, new SelectedPath(parentpath, false));
				file = file.getParentFile();

				parentpath = file.getParent();
			}
		}
		stack.add(new SelectedPath(Constants.recycleScheme, false));

		// On a phone the home entry goes first, and each scheme below is inserted at index 1,
		// right after it; on a tablet each goes at index 0. So with the left panel hidden, a phone
		// shows home, shortcut, apps, network, the path, then recycle, because each insert pushes
		// the earlier ones right.
		if (!isTablet) {
			stack.add(0, new SelectedPath(Constants.homeScheme, false));
		}

		if (!activity.isLeftPanelShown()) {
			if (isNetworkSupported) {
				stack.add(isTablet ? 0 : 1, new SelectedPath(
						Constants.networkScheme, false));
			}
			stack.add(isTablet ? 0 : 1, new SelectedPath(Constants.appsScheme,
					false));
			stack.add(isTablet ? 0 : 1, new SelectedPath(Constants.shortcutScheme,
					false));
		}
		return stack.toArray(new SelectedPath[0]);

	}

	@Override
	public ItemInfo[] buildMenuItems(ActivityHost host) {

		List<ItemInfo> menuItems = new ArrayList<ItemInfo>();

		AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) host
				.getBackgroundContext();

		if (activity == null) {
			return menuItems.toArray(new ItemInfo[0]);
		}
		
		boolean addMenuButton = DeviceUtils.needsMenuButton()
				&& !DeviceUtils.isTablet(activity)
				&& !ViewConfiguration.get(activity).hasPermanentMenuKey();

		boolean isLightTheme = host.getPanelStateProvider().isLightTheme();
		int currentSide = host.getPanelState().getCurrentIndex();

		// One menu entry per sort mode 0 to 3. The mode that the current side uses gets the
		// select-all icon and the others get the deselect-all icon, each in its light or dark
		// variant.
		for (int sort = 0; sort < 4; sort++) {
			int id = (sort == host.getPanelStateProvider().getSortMode(currentSide)) ? isLightTheme ? R.drawable.ic_title_select_all_light
					: R.drawable.ic_title_select_all
					: isLightTheme ? R.drawable.ic_title_deselect_all_light
							: R.drawable.ic_title_deselect_all;

			int groupid = sortKeyFor(sort);
			String title = labelFor((AndroXplorerApp) host, sort);

			menuItems.add(new ItemInfo(title, groupid, id));
		}

		// The six action items go into this list only on a phone that needs an on-screen menu
		// button and has no hardware menu key.
		if (addMenuButton) {

			String title = host.getString(R.string.menu_bar_restore_all);

			menuItems.add(new ItemInfo(title, R.id.menu_restore_all,
					isLightTheme ? R.drawable.ic_action_restore_light
							: R.drawable.ic_action_restore));

			title = host.getString(R.string.menu_bar_delete_all);

			menuItems.add(new ItemInfo(title, R.id.menu_delete_all,
					isLightTheme ? R.drawable.ic_action_delete_light
							: R.drawable.ic_action_delete));

			title = host.getString(R.string.action_bar_views);

			menuItems.add(new ItemInfo(title, R.id.menu_view,
					isLightTheme ? R.drawable.ic_action_view_light
							: R.drawable.ic_action_view));

			title = host.getString(R.string.menu_bar_help);

			menuItems.add(new ItemInfo(title, R.id.menu_help,
					isLightTheme ? R.drawable.ic_action_help_light
							: R.drawable.ic_action_help));

			title = host.getString(R.string.menu_settings);

			menuItems.add(new ItemInfo(title, R.id.menu_settings,
					isLightTheme ? R.drawable.ic_action_settings_light
							: R.drawable.ic_action_settings));

			title = host.getString(R.string.menu_info);
			menuItems.add(new ItemInfo(title, R.id.menu_about,
					isLightTheme ? R.drawable.ic_action_info_light
							: R.drawable.ic_action_info));
		}

		return menuItems.toArray(new ItemInfo[0]);
	}

}
