package net.renvivel.androxplorer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.ui.AXDropDownPanel;
import net.renvivel.androxplorer.ui.FolderGridFragment;
import net.renvivel.androxplorerbase.c.ItemInfo;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.util.Constants;

/** What the job tests and the start command share: start the launcher, let its work finish, read the screen. */
public final class Jobs {

	private Jobs() {
	}

	/**
	 * Starts the launcher activity the way the system does: onCreate through onResume. Tasks that an earlier test
	 * of the same JVM left registered (their results went to a looper that was reset) are cancelled and forgotten
	 * first, so that none holds the serial executor or shows in the progress manager.
	 */
	public static ActivityController<AndroXplorerHomeActivity> startHome() {
		for (Object task : TaskRegistry.getActiveTasks()) {
			((SettingsStore) task).cancel(true);
			TaskRegistry.removeTask((SettingsStore) task);
		}
		ActivityController<AndroXplorerHomeActivity> controller = Robolectric.buildActivity(AndroXplorerHomeActivity.class).setup();
		idle();
		return controller;
	}

	/** Runs what the main thread has queued, giving background threads a moment to post their results. */
	/** Empties the recycle bin folder, which every test of one JVM shares. */
	public static void emptyRecycleBin() {
		File[] left = new File(AXAlbumCacheService.getCachePath(Constants.recycleFolderName)).listFiles(File::isDirectory);
		for (int i = 0; left != null && i < left.length; i++) {
			for (File f : left[i].listFiles()) {
				f.delete();
			}
			left[i].delete();
		}
	}

	public static void idle() {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
			sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main thread until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, 10000, condition);
	}

	/** Idles the main thread until the condition holds; fails after the given milliseconds. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				ShadowLooper.idleMainLooper();
				sleep(25);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The location the current workspace page shows. */
	public static FileManager location(AndroXplorerHomeActivity home) {
		return ((AndroXplorerApp) home.getApplication()).getPanelState().getFileManager();
	}

	/** Position of the entry whose path ends with pathEnd, or whose shown name is pathEnd; fails when none is listed. */
	public static int indexOf(AndroXplorerHomeActivity home, String pathEnd) {
		FileManager fm = location(home);
		for (int i = 0; i < fm.getItemCount(); i++) {
			FileEntry e = fm.getEntry(i);
			if (e.getPath().endsWith(pathEnd) || pathEnd.equals(e.getDisplayName())) {
				return i;
			}
		}
		throw new AssertionError(pathEnd + " not listed in " + ((AndroXplorerApp) home.getApplication()).getPanelState().getCurrentPath());
	}

	/** The grid of the current workspace page. */
	public static GridView grid(AndroXplorerHomeActivity home) {
		FolderGridFragment page = (FolderGridFragment) home.getCurrentFragment();
		return (GridView) page.getView().findViewById(R.id.foldergrid);
	}

	/** Taps the listed entry, as a user does. */
	public static void tap(AndroXplorerHomeActivity home, String pathEnd) {
		int i = indexOf(home, pathEnd);
		grid(home).performItemClick(null, i, i);
		idle();
	}

	/** Long-presses the listed entry, as a user does. */
	public static void longPress(AndroXplorerHomeActivity home, String pathEnd) {
		int i = indexOf(home, pathEnd);
		GridView grid = grid(home);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
		idle();
	}

	/** Presses the selection bar's "N selected" button, then the item with the given action id in the panel it opens. */
	public static void pressMore(AndroXplorerHomeActivity home, int id) {
		home.findViewById(R.id.more_spinner_id).performClick();
		idle();
		AXDropDownPanel panel = (AXDropDownPanel) home.findViewById(R.id.bottomPanel_right);
		GridView items = (GridView) panel.getContent();
		for (int i = 0; panel.isOpen() && i < items.getAdapter().getCount(); i++) {
			if (((ItemInfo) items.getAdapter().getItem(i)).resourceId == id) {
				items.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("the panel (open: " + panel.isOpen() + ") offers no item " + id);
	}

	/** The texts shown inside the visible lists and grids of the activity, after a layout at phone size. */
	public static List<String> listed(Activity activity) {
		View root = activity.getWindow().getDecorView();
		layout(root);
		List<String> lines = new ArrayList<String>();
		collect(root, lines, false);
		return lines;
	}

	public static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void collect(View view, List<String> lines, boolean inList) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (inList && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			lines.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines, inList || view instanceof AbsListView);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
