package net.renvivel.androxplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import net.renvivel.androxplorer.phone.AXCreateNewActivity;
import net.renvivel.androxplorer.phone.AXOpenAsActivity;
import net.renvivel.androxplorer.phone.AXOverwriteActivity;
import net.renvivel.androxplorer.phone.AXProgressActivity;
import net.renvivel.androxplorer.phone.AXProgressManagerActivity;
import net.renvivel.androxplorer.phone.AXPropertiesActivity;
import net.renvivel.androxplorer.phone.AXReportActivityWithList;
import net.renvivel.androxplorer.phone.AXRestoreAlertActivity;
import net.renvivel.androxplorer.phone.AXSystemInfoActivity;
import net.renvivel.androxplorer.phone.AXTextEntryActivity;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorer.ui.FolderGridFragment;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.notification.NotificationItem;
import net.renvivel.androxplorerbase.report.ReportManager;
import net.renvivel.androxplorerbase.ui.PagerAdapterBase;
import net.renvivel.androxplorerbase.util.Constants;

/**
 * Shortcuts and system info, and every popup of the home activity opening as its
 * phone activity and, on a large screen, as its fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

	private static AndroXplorerApp app(Activity a) {
		return (AndroXplorerApp) a.getApplication();
	}

	/** Navigates the current workspace the way the path bar does and waits for the listing. */
	private static FileManager browse(final AndroXplorerHomeActivity home, final String path) {
		home.navigateTo(path, false);
		Jobs.waitFor("listing of " + path, () -> path.equals(app(home).getPanelState().getCurrentPath())
				&& app(home).getPanelState().getFileManager() != null
				&& app(home).getPanelState().getFileManager().getItemCount() > 0);
		return app(home).getPanelState().getFileManager();
	}

	private static int indexOf(FileManager fm, String name) {
		for (int i = 0; i < fm.getItemCount(); i++) {
			if (name.equals(fm.getEntry(i).getName()) || fm.getEntry(i).getPath().endsWith("/" + name)) {
				return i;
			}
		}
		return -1;
	}

	private static GridView workspaceGrid(AndroXplorerHomeActivity home) {
		Fragment page = home.getSupportFragmentManager().findFragmentByTag(
				PagerAdapterBase.makeFragmentTag(R.id.axworkspace, app(home).getPanelState().getCurrentIndex()));
		assertTrue(page instanceof FolderGridFragment);
		return (GridView) page.getView().findViewById(R.id.foldergrid);
	}

	private static int shortcutRows(Activity a) {
		Cursor c = a.getContentResolver().query(ShortcutColumns.contentUri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** A folder made a shortcut is stored, listed under the shortcuts tile, opens its folder, and is deleted. */
	@Test
	public void shortcutIsStoredListedOpenedAndDeleted() {
		File root = Environment.getExternalStorageDirectory();
		File docs = new File(root, "docs");
		assertTrue(docs.mkdirs());
		AndroXplorerHomeActivity home = Jobs.startHome().get();

		browse(home, root.getAbsolutePath());
		Jobs.longPress(home, "/docs");
		Jobs.pressMore(home, R.id.actionbar_compat_shortcuts);
		Jobs.waitFor("shortcut row", () -> shortcutRows(home) == 1);

		FileManager shortcuts = browse(home, Constants.shortcutScheme);
		assertEquals(1, shortcuts.getItemCount());
		assertEquals(docs.getAbsolutePath(), shortcuts.getEntry(0).getPath());
		assertTrue(Jobs.listed(home).toString(), Jobs.listed(home).toString().contains("docs"));

		GridView grid = workspaceGrid(home);
		grid.performItemClick(grid.getChildCount() > 0 ? grid.getChildAt(0) : null, 0, 0);
		Jobs.waitFor("shortcut opened", () -> docs.getAbsolutePath().equals(app(home).getPanelState().getCurrentPath()));

		shortcuts = browse(home, Constants.shortcutScheme);
		shortcuts.setSelected(0, true);
		home.deleteSelected();
		Jobs.waitFor("shortcut row deleted", () -> shortcutRows(home) == 0);
		assertTrue("the folder itself stays", docs.isDirectory());
	}

	/** The system tile's info entry shows the memory and storage figures the system reports. */
	@Test
	public void systemInfoShowsMemoryAndStorageFigures() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 3L * 1024 * 1024;
		mi.threshold = 1024L * 1024;
		mi.lowMemory = true;
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		Shadows.shadowOf((ActivityManager) home.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);

		FileManager system = browse(home, Constants.systemScheme);
		int info = -1;
		for (int i = 0; i < system.getItemCount(); i++) {
			if (Constants.infoUrl.equals(system.getEntry(i).getPath())) {
				info = i;
			}
		}
		GridView grid = workspaceGrid(home);
		grid.performItemClick(null, info, 0);
		Intent started = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(AXSystemInfoActivity.class.getName(), started.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(AXSystemInfoActivity.class, started).setup().get();
		Jobs.idle();
		String bytes = screen.getString(R.string.bytes);
		String shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains(formatSize(mi.availMem, bytes) + "!!!|"));
		assertTrue(shown, shown.contains(formatSize(mi.threshold, bytes) + "|"));
		assertTrue(shown, shown.contains(formatSize(1000L * ShadowStatFs.BLOCK_SIZE, bytes) + "|"));
		assertTrue(shown, shown.contains(formatSize(300L * ShadowStatFs.BLOCK_SIZE, bytes) + "|"));
		assertTrue(shown, shown.contains(formatSize(2000L * ShadowStatFs.BLOCK_SIZE, bytes) + "|"));
		assertTrue(shown, shown.contains(formatSize(800L * ShadowStatFs.BLOCK_SIZE, bytes) + "|"));
	}

	/**
	 * On a large screen, the system tile's arrow fills the dashboard detail pane with the
	 * system tiles, and their info entry shows the figures in a dialog.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void systemInfoFromTheTabletDashboard() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 5L * 1024 * 1024;
		android.preference.PreferenceManager.getDefaultSharedPreferences(
				org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("preferences_show_dashboard", true).commit();
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		Shadows.shadowOf((ActivityManager) home.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		Fragment dashboard = home.getSupportFragmentManager().findFragmentByTag("AXFragmentDashboard");
		GridView tiles = (GridView) dashboard.getView().findViewById(R.id.foldergrid);
		Jobs.waitFor("home tiles", () -> tiles.getAdapter().getCount() > 0);
		int system = -1;
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			if (Constants.systemScheme.equals(((FileEntry) tiles.getAdapter().getItem(i)).getPath())) {
				system = i;
			}
		}
		View row = tiles.getAdapter().getView(system, null, tiles);
		row.findViewById(system).performClick();
		Jobs.idle();

		Fragment detail = home.getSupportFragmentManager().findFragmentByTag("AXFragmentDashboardDetail");
		assertFalse(detail.isHidden());
		GridView entries = (GridView) detail.getView().findViewById(R.id.foldergrid);
		Jobs.waitFor("system tiles in the detail pane", () -> entries.getAdapter().getCount() == 3);
		int info = -1;
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (Constants.infoUrl.equals(((FileEntry) entries.getAdapter().getItem(i)).getPath())) {
				info = i;
			}
		}
		entries.performItemClick(null, info, 0);
		Jobs.idle();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		assertEquals(formatSize(mi.availMem, home.getString(R.string.bytes)),
				((TextView) d.findViewById(R.id.system_available_memory)).getText().toString());
	}

	private static int suggestions(Activity a) throws Exception {
		String authority = a.getPackageManager().getProviderInfo(new android.content.ComponentName(a,
				net.renvivel.androxplorer.provider.AXSearchProvider.class), 0).authority;
		Cursor c = a.getContentResolver().query(android.net.Uri.parse("content://" + authority + "/suggestions"),
				null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Tablet settings: switching on "clear search history" empties the suggestions the search stored. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSettingClearsTheSearchHistory() throws Exception {
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		new net.renvivel.androxplorer.search.SearchQueryListener(home).onQueryTextSubmit("report");
		Jobs.idle();
		assertEquals(1, suggestions(home));

		home.getActionBarHelper().openSettings();
		Intent settings = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(net.renvivel.androxplorer.tablet.AXTabletPreferencesActivity.class.getName(),
				settings.getComponent().getClassName());
		settings.putExtra(android.preference.PreferenceActivity.EXTRA_SHOW_FRAGMENT,
				net.renvivel.androxplorer.tablet.AXTabletPreferencesActivity.PrefsSearchFragment.class.getName());
		android.preference.PreferenceActivity screen = Robolectric.buildActivity(
				net.renvivel.androxplorer.tablet.AXTabletPreferencesActivity.class, settings).setup().get();
		Jobs.idle();
		// The header's fragment goes into the platform's "prefs" pane.
		android.preference.PreferenceFragment search = (android.preference.PreferenceFragment) screen
				.getFragmentManager().findFragmentById(screen.getResources().getIdentifier("prefs", "id", "android"));
		((android.preference.TwoStatePreference) search.findPreference("clear_search_history_key")).setChecked(true);
		Jobs.idle();
		assertEquals(0, suggestions(home));
	}

	/**
	 * Runs one popup action of the home activity. On a phone the matching activity is started and
	 * hosts the fragment; on a large screen the fragment opens in place (dialog or popup pane).
	 */
	private static Fragment opens(AndroXplorerHomeActivity home, boolean tablet, Runnable action,
			Class<? extends FragmentActivity> host, String hostTag, Class<? extends Fragment> fragment,
			int viewId, String paneTag) {
		String what = fragment.getSimpleName();
		action.run();
		if (!tablet) {
			Jobs.waitFor(what + " started", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
			Intent started = Shadows.shadowOf(home).getNextStartedActivity();
			assertNotNull(what + ": no activity started", started);
			assertEquals(what, host.getName(), started.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<? extends FragmentActivity> c =
					Robolectric.buildActivity(host, started).setup();
			Jobs.idle();
			Fragment f = c.get().getSupportFragmentManager().findFragmentByTag(hostTag);
			assertTrue(what + " in " + host.getSimpleName(), fragment.isInstance(f));
			assertNotNull(what + " view", f.getView().findViewById(viewId));
			return f;
		} else if (paneTag != null) {
			Jobs.waitFor(what + " in the pane", () -> home.getSupportFragmentManager().findFragmentByTag(paneTag) != null);
			Fragment f = home.getSupportFragmentManager().findFragmentByTag(paneTag);
			assertTrue(what + " in the popup pane", fragment.isInstance(f) && f.isAdded());
			assertNotNull(what + " view", f.getView().findViewById(viewId));
			return f;
		} else {
			Jobs.waitFor(what + " dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
					&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
					&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(viewId) != null);
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertNotNull(what + " view in the dialog", d.findViewById(viewId));
			// The title comes from the extra the home activity puts ("Title" or "dTitle"); the
			// about box adds one only with a version name, which the test package lacks.
			CharSequence title = Shadows.shadowOf(d).getTitle();
			assertTrue(what + " dialog title", fragment == net.renvivel.androxplorer.ui.AboutUsDialogFragment.class
					|| (title != null && title.length() > 0));
			d.dismiss();
			Jobs.idle();
			return null;
		}
	}

	private void popups(boolean tablet) throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File src = new File(root, "src");
		File dst = new File(root, "dst");
		assertTrue(src.mkdirs() && dst.mkdirs());
		java.nio.file.Files.write(new File(src, "a.txt").toPath(), "new".getBytes());
		java.nio.file.Files.write(new File(dst, "a.txt").toPath(), "old".getBytes());
		final AndroXplorerHomeActivity home = Jobs.startHome().get();
		FileManager folder = browse(home, src.getAbsolutePath());
		folder.setSelected(indexOf(folder, "a.txt"), true);
		final String file = new File(src, "a.txt").getAbsolutePath();

		opens(home, tablet, home::showSystemInfo, AXSystemInfoActivity.class, "AXFragmentSystemInfo",
				net.renvivel.androxplorer.ui.SystemInfoFragment.class, R.id.system_available_memory, null);
		opens(home, tablet, home::showRestore, AXRestoreAlertActivity.class, "AXFragmentRestoreAlert",
				net.renvivel.androxplorer.ui.RestoreDataFragment.class, R.id.foldergrid, null);
		opens(home, tablet, home::showBackup, net.renvivel.androxplorer.phone.AXAlertActivity.class, "AXFragmentAlert",
				net.renvivel.androxplorer.ui.AlertFragment.class, R.id.alert_message, null);
		opens(home, tablet, home::showAbout, net.renvivel.androxplorer.phone.AXAboutUsActivity.class, "AXFragmentAboutUs",
				net.renvivel.androxplorer.ui.AboutUsDialogFragment.class, R.id.about_us_texts, null);
		opens(home, tablet, home::createNew, AXCreateNewActivity.class, "AXFragmentCreateNew",
				net.renvivel.androxplorer.ui.NewItemDialogFragment.class, R.id.radio_new_folder, null);
		opens(home, tablet, () -> home.showTextEntry(0), AXTextEntryActivity.class, "AXFragmentTextEntry",
				net.renvivel.androxplorer.ui.TextEntryFragment.class, R.id.text_entry_edit, null);
		opens(home, tablet, () -> home.openFileAs(file), AXOpenAsActivity.class, "AXFragmentOpenAs",
				net.renvivel.androxplorer.ui.OpenAsFragment.class, R.id.radio_opa_text, null);
		opens(home, tablet, () -> home.showNetworkProperties(false), AXPropertiesActivity.class, "AXFragmentPropNetwork",
				net.renvivel.androxplorer.ui.NetworkEditFragment.class, R.id.network_ip_text, null);
		opens(home, tablet, home::confirmDeleteSelected, net.renvivel.androxplorer.phone.AXDeleteWarningActivity.class,
				"AXAlertFragmentWithList", net.renvivel.androxplorer.ui.DeleteConfirmFragment.class, R.id.foldergrid, null);
		ReportManager.putItems(77L, new java.util.ArrayList<Object>(java.util.Arrays.asList(
				new NotificationItem(R.drawable.ic_action_ok, "a.txt", "skipped", 0L))));
		opens(home, tablet, () -> home.showProcessReport("Copy", "1 skipped", 77L), AXReportActivityWithList.class,
				"AXErrorAlertFragmentWihtList", net.renvivel.androxplorer.ui.ReportDialogFragment.class, R.id.foldergrid, null);
		opens(home, tablet, () -> home.showFsProperties(false), AXPropertiesActivity.class, "AXFragmentPropFS",
				net.renvivel.androxplorer.ui.PropertiesFileSystemFragment.class, R.id.prop_fs_name, "AXFragmentPropFS");

		// A paste onto an existing name waits for the answer: overwrite question, progress manager, progress.
		home.copyItems();
		browse(home, dst.getAbsolutePath());
		opens(home, tablet, home::pasteItems, AXOverwriteActivity.class, "AXOverwriteFragment",
				net.renvivel.androxplorer.ui.OverwriteFragment.class, R.id.radio_overwrite, null);
		Fragment manager = opens(home, tablet, home::openProgressManager, AXProgressManagerActivity.class,
				"AXProgressManagerFragment", net.renvivel.androxplorer.ui.ProgressManagerFragment.class, R.id.foldergrid,
				"AXProgressManagerFragment");
		GridView running = (GridView) manager.getView().findViewById(R.id.foldergrid);
		assertEquals(1, running.getAdapter().getCount());
		opens(home, tablet, () -> running.performItemClick(null, 0, 0), AXProgressActivity.class, "AXProgressFragment",
				net.renvivel.androxplorer.ui.ProgressFragment.class, R.id.progress_horizontal, "AXProgressFragment");
		final long id = ((net.renvivel.androxplorerbase.d.SettingsStore) net.renvivel.androxplorer.fileTasks.TaskRegistry
				.getActiveTasks().get(0)).getTaskId();
		opens(home, tablet, () -> home.openOverwriteDialog(id), AXOverwriteActivity.class, "AXOverwriteFragment",
				net.renvivel.androxplorer.ui.OverwriteFragment.class, R.id.radio_overwrite, null);
		// The answer the question's overwrite button gives lets the copy finish.
		net.renvivel.androxplorer.fileTasks.TaskRegistry.getTask(id).setOverwriteModeFor(
				net.renvivel.androxplorerbase.b.ConflictAction.AXFO_OVERWRITE, true);
		Jobs.waitFor("copy finished", () -> new String(java.nio.file.Files.readAllBytes(
				new File(dst, "a.txt").toPath())).equals("new"));
	}

	@Test
	public void popupsOpenAsPhoneActivities() throws Exception {
		popups(false);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void popupsOpenAsTabletFragments() throws Exception {
		popups(true);
	}

	/** Share: a selection of files of different kinds goes out whole. */
	@Test
	public void shareOfMixedKindsSendsEverySelectedFile() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "mixed");
		assertTrue(dir.mkdirs());
		for (String name : new String[] { "a.jpg", "b.txt", "c.txt" }) {
			java.nio.file.Files.write(new File(dir, name).toPath(), name.getBytes());
		}
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		browse(home, dir.getAbsolutePath());
		Jobs.longPress(home, "/a.jpg");
		Jobs.pressMore(home, R.id.actionbar_compat_select_all);
		home.findViewById(R.id.actionbar_compat_share).performClick();
		Intent send = Shadows.shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	/** Servers: one added on the new-server screen keeps its name, and a new address moves its row. */
	@Test
	public void serverAddedThenGivenANewAddress() {
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		home.navigateTo(Constants.serverScheme, false);
		Jobs.waitFor("servers tile", () -> Jobs.location(home) instanceof net.renvivel.androxplorer.fileops.NetworkLocation);
		home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_new));
		Activity add = Robolectric.buildActivity(AXPropertiesActivity.class,
				Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
		Jobs.idle();
		((EditText) add.findViewById(R.id.network_ip_text)).setText("10.0.0.5");
		((EditText) add.findViewById(R.id.network_name_text)).setText("nas");
		add.findViewById(R.id.actionbar_compat_ok).performClick();
		Jobs.waitFor("server listed", () -> Jobs.location(home).getItemCount() == 1);

		Jobs.location(home).setSelected(0, true);
		home.showProperties();
		Activity edit = Robolectric.buildActivity(AXPropertiesActivity.class,
				Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
		Jobs.idle();
		assertEquals("nas", ((EditText) edit.findViewById(R.id.network_name_text)).getText().toString());
		((EditText) edit.findViewById(R.id.network_ip_text)).setText("10.0.0.6");
		edit.findViewById(R.id.actionbar_compat_ok).performClick();
		Jobs.idle();
		Cursor c = home.getContentResolver().query(ServerColumns.contentUri, null, null, null, null);
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("10.0.0.6", c.getString(c.getColumnIndex(ServerColumns.SERVER_ID)));
		c.close();
	}

	/** On a large screen, a restart with the properties popup open at a folder that is gone leaves toasts working. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void toastsShowAfterARestartWithThePropertiesPopupOpen() {
		org.robolectric.android.controller.ActivityController<AndroXplorerHomeActivity> c = Jobs.startHome();
		c.get().showFsProperties(false);
		c.get().navigateTo(new File(Environment.getExternalStorageDirectory(), "gone").getAbsolutePath(), false);
		Jobs.idle();
		c.recreate().pause().resume();
		net.renvivel.androxplorerbase.ui.ToastHelper.getInstance(app(c.get()).getBackgroundContext()).show("copied", 0);
		Jobs.idle();
		assertEquals("copied", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	private static String formatSize(long size, String suffix) {
		return net.renvivel.androxplorerbase.util.FileUtils.formatSize(size, suffix);
	}
}
