/*
 * Backs the search location, which starts a SearchTask for the current panel side. The tasks live
 * in a static array indexed by side, so every instance shares them, and a new search on a side
 * cancels the one before it. The search path is read from the panel state and then cleared. The
 * breadcrumb always lists the fixed schemes before the current path.
 */
package net.renvivel.androxplorer.fileops;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.tasks.SearchTask;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.c.SelectedPath;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileRef;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class ShareSource extends FolderActions {

	/**
	 * One slot per panel side, shared by all instances; the side index must stay within the three
	 * slots.
	 */
	public static SearchTask[] tasks2 = new SearchTask[3];

	public ShareSource() {
		super(Constants.searchScheme);
		timestamp = TimeUtils.now();
	}

	@Override
	public String getTitle(ActivityHost host) {
		AndroXplorerApp app = (AndroXplorerApp) host;
		return PathUtils.getDisplayName(Constants.searchScheme, app);
	}

	@Override
	public void setTimestamp(long timestamp) {
		// Minus one stands for the current time.
		if (timestamp == -1) {
			this.timestamp = TimeUtils.now();
		} else {
			this.timestamp = timestamp;
		}
	}


	@Override
	public boolean startLoading(ActivityHost host, boolean refresh) {

		int side = host.getPanelState().getCurrentIndex();

		// Cancels any search already running on this side before replacing it.
		if (tasks2[side] != null) {
			tasks2[side].cancel(true);
			tasks2[side] = null;
		}
		tasks2[side] = new SearchTask((AndroXplorerApp) host, this);

		// The stored search path is cleared once it has been handed to the task, so each stored
		// path starts only one search.
		String starPath = host.getPanelState().getSearchPath();

		String[] paths = new String[] { starPath };

		tasks2[side].execute(paths);

		host.getPanelState().setSearchPath("");

		return true;

	}

	@Override
	public String getRootPath() {
		return Constants.searchScheme;
	}

	@Override
	public FileRef[] buildPathItems(ActivityHost host) {

		AndroXplorerApp app = (AndroXplorerApp) host;
		boolean isTablet = DeviceUtils.isTablet(app.getBackgroundContext());
		boolean isNetworkSupported = DeviceUtils
				.isNetworkSupported(app.getBackgroundContext());

		String path = host.getPanelState().getCurrentPath();

		List<FileRef> stack = new ArrayList<FileRef>();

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

		// Schemes are inserted in the order network, apps, recycle, shortcut, each at the same
		// index, so they end up reversed. A phone shows home, shortcut, recycle, apps, network,
		// then the path; a tablet shows the same without home.
		if (!isTablet) {
			stack.add(0, new SelectedPath(Constants.homeScheme, false));
		}
		if (isNetworkSupported) {
			stack.add(isTablet ? 0 : 1, new SelectedPath(
					Constants.networkScheme, false));
		}
		stack.add(isTablet ? 0 : 1, new SelectedPath(Constants.appsScheme,
				false));
		stack.add(isTablet ? 0 : 1, new SelectedPath(Constants.recycleScheme,
				false));
		stack.add(isTablet ? 0 : 1, new SelectedPath(Constants.shortcutScheme,
				false));

		return stack.toArray(new SelectedPath[0]);
	}

	@Override
	public void cancelLoading(ActivityHost host) {
		int side = host.getPanelState().getCurrentIndex();
		// The task stays in its slot after cancelling, so the next startLoading on this side
		// cancels it again and replaces it.
		if (tasks2[side] != null) {
			tasks2[side].cancel(true);
		}
	}

}
