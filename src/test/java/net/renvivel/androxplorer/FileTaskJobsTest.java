/*
 * Drives copy, move, delete, bin and backup tasks end to end under Robolectric. Each test writes
 * files under the external storage root, starts the home activity, opens folders in the active
 * panel, marks entries in its FileManager and presses action-bar buttons by handing home.onClick a
 * new View that carries only the button id. Popups the tasks start are taken from the
 * started-activity queue and built as activities so their buttons can be clicked, and overwrite
 * questions are answered in the order the task raises them. The stale set, filled before each
 * test, lets waitIdleTasks ignore tasks that earlier tests left registered.
 */
package net.renvivel.androxplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.phone.AXAlertActivity;
import net.renvivel.androxplorer.phone.AXDeleteWarningActivity;
import net.renvivel.androxplorer.phone.AXOverwriteActivity;
import net.renvivel.androxplorer.phone.AXReportActivityWithList;
import net.renvivel.androxplorer.phone.AXRestoreAlertActivity;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.notification.NotificationItem;
import net.renvivel.androxplorerbase.report.ReportManager;
import net.renvivel.androxplorerbase.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Copy, cut, delete, the recycle bin, backup and restore, run from the home
 * screen through its buttons and popups, checked on disk and in the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTaskJobsTest {

	/**
	 * Set by startHome, and every helper that opens, selects or clicks goes through it, so
	 * startHome must run before them in each test.
	 */
	private AndroXplorerHomeActivity home;
	private AndroXplorerApp app;

	private void startHome() {
		home = Jobs.startHome().get();
		app = (AndroXplorerApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates the folder and any missing parents under the external storage root. A folder that
	 * already exists is returned unchanged.
	 */
	private static File dir(String name) {
		File d = new File(Environment.getExternalStorageDirectory(), name);
		d.mkdirs();
		return d;
	}

	/**
	 * Creates missing parent folders first, so a nested path such as inner/sub/x.txt is written in
	 * one call. An existing file is truncated and rewritten.
	 */
	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	private static String read(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		byte[] b = new byte[(int) f.length()];
		in.read(b);
		in.close();
		return new String(b, "UTF-8");
	}

	/**
	 * The active panel's FileManager is replaced as navigation happens, so callers fetch it again
	 * each time instead of keeping one.
	 */
	private FileManager current() {
		return app.getPanelState().getFileManager();
	}

	/** Opens a folder (or a virtual location) in the active panel and waits for its listing. */
	private void open(final String path, final int count) {
		home.navigateTo(path, false);
		// Path, count and a non-null manager are checked together, so neither the previous
		// folder's listing nor this folder's listing before it fills can satisfy the wait.
		Jobs.waitFor("listing of " + path, () -> current() != null && path.equals(current().getPath())
				&& current().getItemCount() == count);
		// Refreshes that earlier work queued land now, before anything is selected.
		Jobs.idle();
		// A second round lets work posted during the first one run too. The count is then waited
		// for again in case a late refresh changed the listing.
		Jobs.idle();
		Jobs.waitFor("listing of " + path, () -> current().getItemCount() == count);
	}

	/**
	 * Matches on the file name alone, so every entry with a wanted name is selected, and wanted
	 * names that are not listed are passed over without error.
	 */
	private void select(String... names) {
		List<String> wanted = Arrays.asList(names);
		FileManager fm = current();
		for (int i = 0; i < fm.getItemCount(); i++) {
			// In the bin an entry's path is where it is restored to.
			if (wanted.contains(new File(fm.getEntry(i).getPath()).getName())) {
				fm.setSelected(i, true);
			}
		}
	}

	/**
	 * Buttons are pressed without looking them up in the layout: only the id on a new View tells
	 * onClick which action to run.
	 */
	private void click(int id) {
		View v = new View(home);
		v.setId(id);
		home.onClick(v);
	}

	/** Waits until the home screen starts an activity of the given class, skipping the others. */
	private Intent started(final Class<? extends Activity> cls) {
		// A one-slot array lets the lambda pass the matched intent out, since a lambda cannot
		// assign a local variable.
		final Intent[] found = new Intent[1];
		Jobs.waitFor(cls.getSimpleName(), () -> {
			Intent i;
			// Each check drains the started-activity queue, so intents of other classes are
			// consumed and lost. The loop stops at the first match and leaves later intents for
			// the next call.
			while ((i = Shadows.shadowOf(home).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Answers the overwrite question in the popup the task opened. */
	private void answer(int button, boolean forAll) {
		// Each call consumes the next overwrite popup intent, so successive calls answer the
		// conflicts in the order the task raised them.
		Intent question = started(AXOverwriteActivity.class);
		// The progress shows the task waiting for this answer.
		SettingsStore task = TaskRegistry.getTask(question.getLongExtra("progress_id", 0));
		assertTrue(task.isWaitingOverwrite());
		assertEquals(home.getString(R.string.progress_status_wait), task.getStatusText());
		// The popup is built from the very intent the task started, so it carries the same
		// progress_id.
		Activity popup = Robolectric.buildActivity(AXOverwriteActivity.class, question).setup().get();
		Jobs.idle();
		// keep_change is clicked before the answer so that the choice covers the task's later
		// conflicts too. The copy test relies on this when d.txt is overwritten without a fourth
		// popup.
		if (forAll) {
			popup.findViewById(R.id.keep_change).performClick();
		}
		popup.findViewById(button).performClick();
	}

	/** Confirms the delete popup the way the user does: OK. */
	private void confirmDelete() {
		// Takes the next delete-warning intent, builds the popup from it and presses OK once the
		// main looper has idled.
		Activity popup = Robolectric.buildActivity(AXDeleteWarningActivity.class, started(AXDeleteWarningActivity.class)).setup().get();
		Jobs.idle();
		popup.findViewById(R.id.actionbar_compat_ok).performClick();
	}

	/**
	 * Holds once every task still registered was already registered before this test began, that
	 * is once all of this test's own tasks have left the registry.
	 */
	private void waitIdleTasks() {
		Jobs.waitFor("tasks done", () -> stale.containsAll(TaskRegistry.getActiveTasks()));
	}

	/**
	 * Filled by cancelLeftoverTasks and read by waitIdleTasks. JUnit makes a new instance for each
	 * test, so the set starts empty each time.
	 */
	private final java.util.Set<Object> stale = new java.util.HashSet<Object>();

	/**
	 * Tasks of earlier tests in this JVM stay registered (their results went to a looper that was
	 * reset); one still waiting for an overwrite answer would hold the serial executor. They are
	 * cancelled and then ignored.
	 */
	@Before
	public void cancelLeftoverTasks() {
		for (Object t : TaskRegistry.getActiveTasks()) {
			((SettingsStore) t).setRetryAll(true);
			stale.add(t);
		}
	}

	/** A test that stopped midway leaves no task waiting for an answer behind it. */
	@After
	public void cancelOwnTasks() {
		for (Object t : TaskRegistry.getActiveTasks()) {
			((SettingsStore) t).setRetryAll(true);
		}
	}

	/**
	 * Five files are copied onto a folder that already holds a, b, c and d. The task asks about a,
	 * b and c. With for-all set on c, d is overwritten without asking, and e, which has no
	 * conflict, is simply copied.
	 */
	@Test
	public void copyPasteAsksOnEachConflictAndAppliesTheAnswer() throws Exception {
		File src = dir("copy src"), dst = dir("copy dst");
		for (String n : new String[] { "a.txt", "b.txt", "c.txt", "d.txt", "e.txt" }) {
			write(new File(src, n), "new " + n);
		}
		for (String n : new String[] { "a.txt", "b.txt", "c.txt", "d.txt" }) {
			write(new File(dst, n), "old " + n);
		}
		startHome();
		open(src.getPath(), 5);
		select("a.txt", "b.txt", "c.txt", "d.txt", "e.txt");
		click(R.id.actionbar_compat_copy);
		open(dst.getPath(), 4);
		click(R.id.actionbar_compat_paste);
		answer(R.id.radio_rename, false);     // a.txt
		answer(R.id.radio_skip, false);       // b.txt
		answer(R.id.radio_overwrite, true);   // c.txt, and d.txt without asking
		Jobs.waitFor("copy done", () -> new File(dst, "e.txt").exists() && new File(dst, "d.txt").length() == 9);
		waitIdleTasks();
		assertEquals("old a.txt", read(new File(dst, "a.txt")));
		// Rename keeps the old file and writes the copy under the next free name, a1.txt for
		// a.txt.
		assertEquals("new a.txt", read(new File(dst, "a1.txt")));
		assertEquals("old b.txt", read(new File(dst, "b.txt")));
		assertEquals("new c.txt", read(new File(dst, "c.txt")));
		assertEquals("new d.txt", read(new File(dst, "d.txt")));
		assertEquals("new e.txt", read(new File(dst, "e.txt")));
		// Six names: the four originals plus a1.txt and e.txt. The skipped b.txt adds nothing.
		assertEquals(6, dst.list().length);
		assertTrue(new File(src, "a.txt").exists());
		// The latest wake lock created must have been released by the time the tasks are done.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		assertFalse(lock.isHeld());

		// replacing a file in a listing kept since a new folder was made there lists it once
		open(src.getPath(), 5);
		select("c.txt");
		click(R.id.actionbar_compat_copy);
		open(dst.getPath(), 6);
		// Making a folder adds an entry to the listing kept in memory. Overwriting c.txt
		// afterwards must replace its entry rather than add one, so the count stays at 7: six
		// files plus sub.
		home.createNewFolder("sub");
		Jobs.waitFor("new folder listed", () -> current().getItemCount() == 7);
		click(R.id.actionbar_compat_paste);
		answer(R.id.radio_overwrite, false);
		waitIdleTasks();
		// Refreshes posted as the task ended are applied before the count is read.
		Jobs.idle();
		assertEquals(7, current().getItemCount());
	}

	/**
	 * Pasting inner into its own inner/sub cannot proceed, so a report is opened instead. Its
	 * progress id equals the timestamp of the panel's current entry, which the test reads before
	 * pasting.
	 */
	@Test
	public void pastingAFolderIntoItselfIsReported() throws Exception {
		File src = dir("loop src");
		write(new File(src, "inner/sub/x.txt"), "x");
		startHome();
		open(src.getPath(), 1);
		select("inner");
		click(R.id.actionbar_compat_copy);
		open(new File(src, "inner/sub").getPath(), 1);
		final long id = app.getPanelState().getCurrentEntry().getTimestamp();
		click(R.id.actionbar_compat_paste);
		Intent report = started(AXReportActivityWithList.class);
		assertEquals(id, report.getLongExtra("progress_id", -1));
		List items = ReportManager.getReport(id).getItems();
		assertEquals(1, items.size());
		assertTrue(((NotificationItem) items.get(0)).getTitle().contains(new File(src, "inner").getPath()));
		// sub still holds only x.txt, so nothing was copied into it.
		assertEquals(1, new File(src, "inner/sub").list().length);
	}

	/**
	 * Three items are cut onto a folder where kept.txt exists. Skipping that one conflict leaves
	 * it in the source, while f.txt and the tree folder with its contents leave the source
	 * entirely.
	 */
	@Test
	public void cutPasteMovesFilesAndFoldersAndKeepsASkippedOne() throws Exception {
		File src = dir("cut src"), dst = dir("cut dst");
		write(new File(src, "f.txt"), "f");
		write(new File(src, "kept.txt"), "new");
		write(new File(src, "tree/leaf.txt"), "leaf");
		write(new File(dst, "kept.txt"), "old");
		startHome();
		open(src.getPath(), 3);
		select("f.txt", "kept.txt", "tree");
		click(R.id.actionbar_compat_cut);
		open(dst.getPath(), 1);
		click(R.id.actionbar_compat_paste);
		answer(R.id.radio_skip, false);
		Jobs.waitFor("move done", () -> new File(dst, "tree/leaf.txt").exists() && !new File(src, "tree").exists());
		waitIdleTasks();
		assertEquals("f", read(new File(dst, "f.txt")));
		assertEquals("leaf", read(new File(dst, "tree/leaf.txt")));
		assertEquals("old", read(new File(dst, "kept.txt")));
		assertEquals("new", read(new File(src, "kept.txt")));
		// Only the skipped kept.txt remains in the source.
		assertEquals(1, src.list().length);

		// a folder moved into one that exists: one subfolder overwritten, the other skipped
		write(new File(src, "A/B/b.txt"), "b");
		write(new File(src, "A/C/c.txt"), "c");
		new File(dst, "A/B").mkdirs();
		new File(dst, "A/C").mkdirs();
		open(src.getPath(), 2);
		select("A");
		click(R.id.actionbar_compat_cut);
		open(dst.getPath(), 4);
		click(R.id.actionbar_compat_paste);
		answer(R.id.radio_overwrite, false);  // A
		answer(R.id.radio_overwrite, false);  // the subfolder listed last
		answer(R.id.radio_skip, false);       // the subfolder listed first
		waitIdleTasks();
		// Which subfolder is asked about first depends on listing order. So the test takes the one
		// still in the source, the skipped one, and expects the other to have arrived in dst/A
		// with its single file.
		File[] left = new File(src, "A").listFiles();
		assertEquals(1, left.length);
		assertEquals(1, left[0].list().length);
		assertEquals(1, new File(dst, "A/" + (left[0].getName().equals("B") ? "C" : "B")).list().length);
	}

	@Test
	public void deleteForGoodWhenTheBinIsOff() throws Exception {
		// Written before the home screen starts. With use_recycle off, the deleted folder and its
		// contents go for good, and the bin count taken before the delete must not change.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("use_recycle", false).commit();
		File src = dir("del src");
		write(new File(src, "keep.txt"), "k");
		write(new File(src, "gone/deep/x.txt"), "x");
		startHome();
		int inBin = binItems();
		open(src.getPath(), 2);
		select("gone");
		click(R.id.actionbar_compat_delete);
		confirmDelete();
		Jobs.waitFor("deleted", () -> !new File(src, "gone").exists());
		waitIdleTasks();
		assertEquals(inBin, binItems());
		assertTrue(new File(src, "keep.txt").exists());
	}

	@Test
	public void recycleBinDeleteRestoreMoveOutAndEmpty() throws Exception {
		File src = dir("bin src"), dst = dir("bin dst");
		for (String n : new String[] { "r1.txt", "r2.txt", "r3.txt", "m.txt", "x.txt" }) {
			write(new File(src, n), n);
		}
		// Emptied first so that bin counts start at zero whatever earlier tests left behind.
		Jobs.emptyRecycleBin();
		startHome();
		open(src.getPath(), 5);
		select("r1.txt", "r2.txt", "r3.txt", "m.txt", "x.txt");
		click(R.id.actionbar_compat_delete);
		confirmDelete();
		Jobs.waitFor("moved to bin", () -> src.list().length == 0);
		waitIdleTasks();
		// The bin opens as a virtual location whose entries carry their original paths, which is
		// why select and longPress can match them by file name. The counts passed afterwards track
		// what remains: 5, 4, 3, then 2.
		open(Constants.recycleScheme, 5);

		// restore one selected item to where it was with the bar's Restore button
		Jobs.longPress(home, "/r1.txt");
		View restore = home.findViewById(R.id.actionbar_compat_restore);
		assertEquals(home.getString(R.string.action_bar_restore), restore.getContentDescription());
		restore.performClick();
		Jobs.waitFor("restored", () -> new File(src, "r1.txt").exists());
		waitIdleTasks();
		assertEquals("r1.txt", read(new File(src, "r1.txt")));

		// move one out of the bin by cut and paste
		open(Constants.recycleScheme, 4);
		select("m.txt");
		click(R.id.actionbar_compat_cut);
		open(dst.getPath(), 0);
		click(R.id.actionbar_compat_paste);
		Jobs.waitFor("moved out", () -> new File(dst, "m.txt").exists());
		waitIdleTasks();
		assertFalse(new File(src, "m.txt").exists());

		// delete one for good
		open(Constants.recycleScheme, 3);
		select("x.txt");
		click(R.id.actionbar_compat_delete);
		confirmDelete();
		// Deleting from the bin removes the item for good, taking its wrapper folder with it:
		// three items less x.txt leaves 2.
		Jobs.waitFor("bin item deleted", () -> binItems() == 2);
		waitIdleTasks();

		// restore all
		open(Constants.recycleScheme, 2);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restore_all));
		Jobs.waitFor("all restored", () -> new File(src, "r2.txt").exists() && new File(src, "r3.txt").exists());
		waitIdleTasks();
		assertEquals(0, binItems());
		// x.txt was deleted from the bin before the restore, so it does not come back.
		assertFalse(new File(src, "x.txt").exists());

		// empty the bin
		open(src.getPath(), 3);
		select("r3.txt");
		click(R.id.actionbar_compat_delete);
		confirmDelete();
		Jobs.waitFor("in bin again", () -> binItems() == 1);
		waitIdleTasks();
		open(Constants.recycleScheme, 1);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_all));
		confirmDelete();
		Jobs.waitFor("bin empty", () -> binItems() == 0);
		assertFalse(new File(src, "r3.txt").exists());
		waitIdleTasks();

		// restoring over a folder and a file that were made again: skipped files stay in the bin
		write(new File(src, "album/a.txt"), "bin");
		open(src.getPath(), 3);
		select("album");
		click(R.id.actionbar_compat_delete);
		confirmDelete();
		Jobs.waitFor("album in bin", () -> binItems() == 1);
		waitIdleTasks();
		// Each deleted item sits in its own folder under the bin's cache path. With only album in
		// the bin, the single such folder holds album/a.txt, kept so the test can check that a
		// skipped file stays in the bin.
		File binCopy = new File(new File(AXAlbumCacheService.getCachePath(Constants.recycleFolderName)).listFiles(File::isDirectory)[0], "album/a.txt");
		write(new File(src, "album/a.txt"), "mine");
		open(Constants.recycleScheme, 1);
		select("album");
		click(R.id.actionbar_compat_restore);
		answer(R.id.radio_overwrite, false);  // album
		answer(R.id.radio_skip, false);       // a.txt
		waitIdleTasks();
		assertEquals("mine", read(new File(src, "album/a.txt")));
		// a.txt was skipped, so the bin still holds its own copy with the text it had when
		// deleted.
		assertEquals("bin", read(binCopy));

		write(new File(src, "r.txt"), "old");
		open(src.getPath(), 4);
		select("r.txt");
		click(R.id.actionbar_compat_delete);
		confirmDelete();
		// album stays in the bin with its skipped file, so r.txt brings the count to two.
		Jobs.waitFor("r.txt in bin", () -> binItems() == 2);
		waitIdleTasks();
		write(new File(src, "r.txt"), "new");
		open(Constants.recycleScheme, 2);
		select("r.txt");
		click(R.id.actionbar_compat_restore);
		answer(R.id.radio_skip, false);
		waitIdleTasks();
		// Skip on a single-file restore keeps the file written after the delete.
		assertEquals("new", read(new File(src, "r.txt")));
	}

	/**
	 * Counts the wrapper folders under the bin's cache path, one per deleted item. A missing cache
	 * folder counts as zero.
	 */
	private static int binItems() {
		File[] wrappers = new File(AXAlbumCacheService.getCachePath(Constants.recycleFolderName)).listFiles(File::isDirectory);
		return wrappers == null ? 0 : wrappers.length;
	}

	/**
	 * A shortcut row is inserted through the provider, backed up, deleted, then restored from the
	 * one backup file. The test passes when the row reads back with its name.
	 */
	@Test
	public void backupThenRestoreBringsShortcutsBack() throws Exception {
		startHome();
		ContentValues v = new ContentValues();
		v.put("shortcut_id", "4242");
		v.put("shortcut_name", "music");
		v.put("shortcut_path", dir("music").getPath());
		v.put("shortcut_lastupdatetime", 7L);
		app.getContentResolver().insert(ShortcutColumns.contentUri, v);

		home.showBackup();
		Activity alert = Robolectric.buildActivity(AXAlertActivity.class, started(AXAlertActivity.class)).setup().get();
		Jobs.idle();
		ArrayList<View> desc = new ArrayList<View>();
		alert.getWindow().getDecorView().findViewsWithText(desc, "Shortcuts and servers are backed up to", View.FIND_VIEWS_WITH_TEXT);
		assertFalse("says what is backed up", desc.isEmpty());
		alert.findViewById(R.id.actionbar_compat_ok).performClick();
		final File backups = new File(app.getPanelStateProvider().getBackupDir());
		// The wait needs exactly one file in the backup folder.
		Jobs.waitFor("backup file", () -> backups.list() != null && backups.list().length == 1);
		waitIdleTasks();
		assertTrue(backups.listFiles()[0].getName().endsWith(Constants.backupExtension));

		app.getContentResolver().delete(ShortcutColumns.getShortcutUri("4242"), null, null);
		home.showRestore();
		Activity restore = Robolectric.buildActivity(AXRestoreAlertActivity.class, started(AXRestoreAlertActivity.class)).setup().get();
		// The restore popup's list is found by walking its view tree rather than by id.
		final AdapterView list = findList(restore.getWindow().getDecorView());
		Jobs.waitFor("backup listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Position 0 picks the only backup before OK starts the restore.
		list.performItemClick(null, 0, 0);
		restore.findViewById(R.id.actionbar_compat_ok).performClick();
		Jobs.waitFor("shortcut restored", () -> {
			// Each check runs a fresh query and closes the cursor, so repeated checks leave no
			// cursor open.
			Cursor c = app.getContentResolver().query(ShortcutColumns.getShortcutUri("4242"), null, null, null, null);
			boolean back = c.moveToFirst() && "music".equals(c.getString(c.getColumnIndexOrThrow("shortcut_name")));
			c.close();
			return back;
		});
	}

	/**
	 * Depth-first search that tries the view itself and then its children in order, returning the
	 * first AdapterView found, or null if there is none.
	 */
	private static AdapterView findList(View v) {
		if (v instanceof AdapterView) {
			return (AdapterView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AdapterView found = findList(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
