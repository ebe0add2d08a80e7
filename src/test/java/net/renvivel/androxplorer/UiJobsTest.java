/*
 * Robolectric tests that start the home activity through Jobs and then drive the text editor, the
 * phone and tablet settings screens, and the progress screens the way a user would. Each test
 * checks the files on the shadow external storage and the values kept by the app's panel state
 * provider. The home activity never launches its targets itself. startEditor, openPhoneSettings
 * and nextStarted take the intents it recorded and build those activities by hand, and nextService
 * does the same for service requests. Background work is awaited through Jobs.idle or Jobs.waitFor
 * before any assertion.
 */
package net.renvivel.androxplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;

import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.phone.AXPhonePreferencesActivity;
import net.renvivel.androxplorer.phone.AXProgressActivity;
import net.renvivel.androxplorer.phone.AXProgressManagerActivity;
import net.renvivel.androxplorer.services.AXNetworkServerService;
import net.renvivel.androxplorer.tablet.AXTabletPreferencesActivity;
import net.renvivel.androxplorer.text.AXTextEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The text editor, running tasks and settings, driven from the home activity. */
@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {

	private static File write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * Decodes the whole file as UTF-8. The Latin-1 test reads its bytes with its own charset
	 * instead.
	 */
	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
	}

	/** Starts the activity the home activity asked for, as the system would. */
	private static AXTextEditorActivity startEditor(Intent intent) {
		// The intent comes from the home shadow's started-activity queue, so null means the home
		// activity started nothing.
		assertNotNull("no activity started", intent);
		assertEquals(AXTextEditorActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the editor through create, start and resume. Jobs.idle then follows, so
		// work queued during startup gets a chance to run before the caller inspects the editor.
		ActivityController<AXTextEditorActivity> editor = Robolectric.buildActivity(AXTextEditorActivity.class, intent).setup();
		Jobs.idle();
		return editor.get();
	}

	/**
	 * The editor's main text field, which the tests read and change.
	 */
	private static EditText content(AXTextEditorActivity editor) {
		return (EditText) editor.findViewById(R.id.text_content);
	}

	@Test
	public void editFileLoadsEditsAndSavesKeepingLineEndings() throws Exception {
		// The file uses CRLF endings. The editor shows them as "\n", and the save must write them
		// back as "\r\n".
		final File file = write(new File(Environment.getExternalStorageDirectory(), "notes/todo.txt"),
				"milk\r\neggs\r\n".getBytes("UTF-8"));
		AndroXplorerHomeActivity home = Jobs.startHome().get();

		home.editFile(file.getAbsolutePath());
		final AXTextEditorActivity editor = startEditor(Shadows.shadowOf(home).getNextStartedActivity());
		// Loading happens off the test's call, so the check is polled rather than asserted at
		// once.
		Jobs.waitFor("text loaded", () -> content(editor).getText().toString().equals("milk\neggs\n"));

		content(editor).append("bread");
		// The OK button both saves the text and finishes the editor, as the isFinishing check
		// below confirms.
		editor.findViewById(R.id.actionbar_compat_ok).performClick();

		// Worked case: the shown text "milk\neggs\n" plus "bread" is written as
		// "milk\r\neggs\r\nbread". The appended line gets no ending because none was typed.
		Jobs.waitFor("file saved", () -> read(file).equals("milk\r\neggs\r\nbread"));
		assertTrue(editor.isFinishing());

		home.editFile(file.getAbsolutePath());
		// The same editor intent is reused with ACTION_SEND. The shared EXTRA_TEXT is then shown
		// in place of the file's content.
		Intent send = Shadows.shadowOf(home).getNextStartedActivity().setAction(Intent.ACTION_SEND)
				.putExtra(Intent.EXTRA_TEXT, "butter");
		assertEquals("butter", content(startEditor(send)).getText().toString());
	}

	@Test
	public void newTextFileIsSavedUnderItsNameInTheCurrentFolder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "drafts");
		// old.txt makes the drafts folder exist so the home activity can navigate into it.
		write(new File(dir, "old.txt"), "x".getBytes("UTF-8"));
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		home.navigateTo(dir.getAbsolutePath(), false);
		Jobs.idle();

		home.openNewTextFile();
		AXTextEditorActivity editor = startEditor(Shadows.shadowOf(home).getNextStartedActivity());
		((EditText) editor.findViewById(R.id.text_filename_edit)).setText("plan");
		content(editor).setText("one\ntwo");
		editor.findViewById(R.id.actionbar_compat_ok).performClick();

		final File saved = new File(dir, "plan.txt");
		Jobs.waitFor("new file written", () -> saved.exists() && read(saved).equals("one\ntwo"));
	}

	@Test
	public void newTextFileWithoutNameIsRefusedAndTakenNameIsNotOverwritten() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "drafts2");
		final File taken = write(new File(dir, "plan.txt"), "keep".getBytes("UTF-8"));
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		home.navigateTo(dir.getAbsolutePath(), false);
		Jobs.idle();

		home.openNewTextFile();
		AXTextEditorActivity editor = startEditor(Shadows.shadowOf(home).getNextStartedActivity());
		content(editor).setText("new text");
		editor.findViewById(R.id.actionbar_compat_ok).performClick();
		Jobs.idle();
		// With no name typed, OK must leave the editor open and write nothing, so the folder still
		// holds one entry.
		assertTrue("no name: the editor stays open", !editor.isFinishing());
		assertEquals(1, dir.list().length);

		((EditText) editor.findViewById(R.id.text_filename_edit)).setText("plan");
		editor.findViewById(R.id.actionbar_compat_ok).performClick();
		// The second file's name is not asserted. The loop below finds whichever entry is not the
		// taken file and checks it holds the new text.
		Jobs.waitFor("second file written", () -> dir.list().length == 2);
		assertEquals("keep", read(taken));
		for (File f : dir.listFiles()) {
			if (!f.equals(taken)) {
				assertEquals("new text", read(f));
			}
		}
	}

	@Test
	public void unreadableFileClosesTheEditorAndLatin1WithCrEndingsRoundTrips() throws Exception {
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		// gone.txt is never written, so loading fails and the editor must finish by itself.
		home.editFile(new File(Environment.getExternalStorageDirectory(), "gone.txt").getAbsolutePath());
		final AXTextEditorActivity missing = startEditor(Shadows.shadowOf(home).getNextStartedActivity());
		Jobs.waitFor("editor closed", () -> missing.isFinishing());

		final File file = write(new File(Environment.getExternalStorageDirectory(), "old/mac.txt"),
				"caf\u00e9\rbar".getBytes("ISO-8859-1"));
		home.editFile(file.getAbsolutePath());
		final AXTextEditorActivity editor = startEditor(Shadows.shadowOf(home).getNextStartedActivity());
		// The lone CR is shown as "\n" and 0xE9 as é.
		Jobs.waitFor("text loaded", () -> content(editor).getText().toString().equals("caf\u00e9\nbar"));
		content(editor).append("\n!");
		editor.findViewById(R.id.actionbar_compat_ok).performClick();
		// Appending "\n!" must come back as "\r!" in the same single-byte charset, so both the
		// encoding and the CR ending survive the round trip.
		Jobs.waitFor("file saved", () -> new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").equals("caf\u00e9\rbar\r!"));
	}

	@Test
	public void viewIntentOpensTheFileAndDetectsUtf16() throws Exception {
		// FF FE is the UTF-16 little-endian byte order mark. It is placed before the UTF-16LE text
		// so the editor can detect the encoding from it.
		byte[] bom = { (byte) 0xff, (byte) 0xfe };
		byte[] text = "grüße\nzwei".getBytes("UTF-16LE");
		byte[] data = new byte[bom.length + text.length];
		System.arraycopy(bom, 0, data, 0, bom.length);
		System.arraycopy(text, 0, data, bom.length, text.length);
		File file = write(new File(Environment.getExternalStorageDirectory(), "in/utf16.txt"), data);

		// An explicit ACTION_VIEW file Uri, as another app would send. The class is set so the
		// editor is built directly, without going through the home activity.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		view.setClass(RuntimeEnvironment.getApplication(), AXTextEditorActivity.class);
		final AXTextEditorActivity editor = startEditor(view);
		Jobs.waitFor("text loaded", () -> content(editor).getText().toString().equals("grüße\nzwei"));
		// The editor keeps the absolute file path taken from the Uri.
		assertEquals(file.getAbsolutePath(), editor.getFilePath());
	}

	private static AndroXplorerApp app() {
		// The cast holds under Robolectric because the test application is the app's own
		// AndroXplorerApp.
		return (AndroXplorerApp) RuntimeEnvironment.getApplication();
	}

	private static boolean shows(AndroXplorerHomeActivity home, String name) {
		for (String line : Jobs.listed(home)) {
			// A listed line counts as a match whether it is the bare name or a path ending in "/"
			// plus the name.
			if (line.equals(name) || line.endsWith("/" + name)) {
				return true;
			}
		}
		return false;
	}

	/** Opens the settings from the home menu the way a phone user does. */
	private static AXPhonePreferencesActivity openPhoneSettings(AndroXplorerHomeActivity home) {
		// On the default phone configuration the settings menu item starts the phone preferences
		// activity, and the assertion below checks that.
		Shadows.shadowOf(home).clickMenuItem(R.id.menu_settings);
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertNotNull("settings not started", intent);
		assertEquals(AXPhonePreferencesActivity.class.getName(), intent.getComponent().getClassName());
		AXPhonePreferencesActivity settings = Robolectric.buildActivity(AXPhonePreferencesActivity.class, intent).setup().get();
		Jobs.idle();
		return settings;
	}

	@Test
	public void showHiddenFilesSettingRefreshesTheOpenFolder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "mixed");
		write(new File(dir, "plain.txt"), "p".getBytes("UTF-8"));
		write(new File(dir, ".secret"), "s".getBytes("UTF-8"));
		final AndroXplorerHomeActivity home = Jobs.startHome().get();
		home.navigateTo(dir.getAbsolutePath(), false);
		Jobs.waitFor("folder listed", () -> shows(home, "plain.txt"));
		// Dot files stay hidden while the setting is off.
		assertFalse(shows(home, ".secret"));

		AXPhonePreferencesActivity settings = openPhoneSettings(home);
		((CheckBoxPreference) settings.findPreference("show_hidden_file")).setChecked(true);

		assertTrue(app().getPanelStateProvider().isShowHidden());
		Jobs.waitFor("hidden file listed", () -> shows(home, ".secret"));
	}

	@Test
	public void storageCardAndBackupFolderAreStoredAndShown() throws Exception {
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		AXPhonePreferencesActivity settings = openPhoneSettings(home);
		String card = new File(Environment.getExternalStorageDirectory(), "card").getAbsolutePath();

		EditTextPreference storage = (EditTextPreference) settings.findPreference("optional_storagecard");
		// setText stores the path. Jobs.idle then lets any listener work run before the provider
		// and the summary are compared.
		storage.setText(card);
		Jobs.idle();

		assertEquals(card, app().getPanelStateProvider().getStoragePath());
		assertEquals(card, storage.getSummary().toString());
		// The backup folder's summary must show the provider's backup path.
		assertEquals(app().getPanelStateProvider().getBackupDir(),
				settings.findPreference("preference_backup_dir").getSummary().toString());
	}

	@Test
	public void themeChangeRestartsTheHomeScreenWithTheNewTheme() throws Exception {
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		AXPhonePreferencesActivity settings = openPhoneSettings(home);

		((ListPreference) settings.findPreference("theme_colors_key")).setValue("kWhite");
		Jobs.idle();

		assertEquals("kWhite", app().getPanelStateProvider().getThemeName());
		assertTrue("old home screen closed", home.isFinishing());
		Intent restart = Shadows.shadowOf(settings).getNextStartedActivity();
		assertNotNull("home restarted", restart);
		assertEquals(AndroXplorerHomeActivity.class.getName(), restart.getComponent().getClassName());
		AndroXplorerHomeActivity restarted = Robolectric.buildActivity(AndroXplorerHomeActivity.class, restart).setup().get();
		// Both sides are cast to long so assertEquals compares plain numbers through its (long,
		// long) form.
		assertEquals((long) app().getPanelStateProvider().getThemeId("kWhite"), (long) Shadows.shadowOf(restarted).callGetThemeResId());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSettingsOpenOnlyTheirOwnFragments() throws Exception {
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		Shadows.shadowOf(home).clickMenuItem(R.id.menu_settings);
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertNotNull("settings not started", intent);
		assertEquals(AXTabletPreferencesActivity.class.getName(), intent.getComponent().getClassName());

		// EXTRA_SHOW_FRAGMENT names the fragment a PreferenceActivity opens on start.
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AXTabletPreferencesActivity.PrefsGeneralFragment.class.getName());
		AXTabletPreferencesActivity settings = Robolectric.buildActivity(AXTabletPreferencesActivity.class, intent).setup().get();
		Jobs.idle();
		boolean shown = false;
		// Every attached fragment is checked, since the manager may hold others besides the
		// requested one.
		for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
			shown |= f instanceof AXTabletPreferencesActivity.PrefsGeneralFragment;
		}
		assertTrue("general settings fragment shown", shown);

		// The copy keeps the tablet component and changes only the fragment extra, to a framework
		// class outside the settings screen.
		Intent foreign = new Intent(intent);
		foreign.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "android.preference.PreferenceFragment");
		try {
			Robolectric.buildActivity(AXTabletPreferencesActivity.class, foreign).setup();
			fail("a fragment from outside the settings screen was accepted");
		} catch (RuntimeException expected) {
			// The "Invalid fragment" text is accepted on the exception itself or on its cause,
			// since it may arrive wrapped.
			assertTrue(String.valueOf(expected), String.valueOf(expected).contains("Invalid fragment")
					|| String.valueOf(expected.getCause()).contains("Invalid fragment"));
		}
	}

	/** The next started activity of the given class, skipping others the home screen started meanwhile. */
	private static Intent nextStarted(android.app.Activity from, Class<?> wanted) {
		Intent intent;
		// Each intent polled here is removed from the queue. Intents for other classes are dropped
		// for good, and an empty queue ends the loop with an AssertionError.
		while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
			if (wanted.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError(wanted.getSimpleName() + " not started");
	}

	/** The shown workspace grid that lists entries. */
	private static GridView findGrid(android.view.View view) {
		// Hidden subtrees are skipped whole, so a grid inside an invisible panel is never
		// returned.
		if (view.getVisibility() != android.view.View.VISIBLE) {
			return null;
		}
		// Only a grid with the foldergrid id, at least one entry and a laid-out width qualifies.
		// Jobs.layout must run first, or every width is zero. The search is depth-first, and the
		// first match in child order wins.
		if (view instanceof GridView && view.getId() == R.id.foldergrid && ((GridView) view).getCount() > 0
				&& view.getWidth() > 0) {
			return (GridView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				GridView found = findGrid(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void runningTaskIsListedShownAndCancelled() throws Exception {
		File from = new File(Environment.getExternalStorageDirectory(), "from");
		File to = new File(Environment.getExternalStorageDirectory(), "to");
		write(new File(from, "a.txt"), "new".getBytes("UTF-8"));
		// a.txt exists in both folders, so pasting meets a name conflict. The target holds "old"
		// to show later whether it was overwritten.
		final File target = write(new File(to, "a.txt"), "old".getBytes("UTF-8"));
		final AndroXplorerHomeActivity home = Jobs.startHome().get();
		home.navigateTo(from.getAbsolutePath(), false);
		Jobs.waitFor("source listed", () -> shows(home, "a.txt"));

		// long press the file, copy, go to the other folder, paste: the name conflict keeps the task waiting
		Jobs.layout(home.getWindow().getDecorView());
		GridView grid = findGrid(home.getWindow().getDecorView());
		assertNotNull("folder grid", grid);
		AdapterView.OnItemLongClickListener press = grid.getOnItemLongClickListener();
		// Long-pressing position 0 selects the first grid entry, which copyItems then takes.
		press.onItemLongClick(grid, null, 0, 0);
		home.copyItems();
		home.navigateTo(to.getAbsolutePath(), false);
		Jobs.idle();
		home.pasteItems();
		// The task is expected to stay active, waiting on the conflict, until it is cancelled.
		Jobs.waitFor("task running", () -> TaskRegistry.hasActiveTask());

		home.openProgressManager();
		AXProgressManagerActivity manager = Robolectric.buildActivity(AXProgressManagerActivity.class,
				nextStarted(home, AXProgressManagerActivity.class)).setup().get();
		Jobs.idle();
		GridView tasks = (GridView) manager.findViewById(R.id.foldergrid);
		// Exactly one task is listed: the waiting paste.
		assertEquals(1, tasks.getAdapter().getCount());

		tasks.performItemClick(null, 0, 0);
		// Clicking the row also records its start on the home activity's queue, so the progress
		// screen is built from there.
		AXProgressActivity progress = Robolectric.buildActivity(AXProgressActivity.class,
				nextStarted(home, AXProgressActivity.class)).setup().get();
		Jobs.idle();
		progress.findViewById(R.id.actionbar_compat_cancel).performClick();

		Jobs.waitFor("task stopped", () -> !TaskRegistry.hasActiveTask());
		// The cancelled paste must leave the existing target untouched.
		assertEquals("old", read(target));
	}

	@Test
	public void runningNetworkScanIsListedAndCancelled() throws Exception {
		// the device sits on 127.0.0.1/24 over Wi-Fi; 127.0.0.7 accepts on 445 and never answers, so the scan keeps running
		android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		Shadows.shadowOf(wm).setConnectionInfo(info);
		android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
		dhcp.ipAddress = 127 | (1 << 24);
		dhcp.netmask = 0x00ffffff;
		Shadows.shadowOf(wm).setDhcpInfo(dhcp);
		// An empty scan list keeps the Wi-Fi shadow from reporting any access points.
		Shadows.shadowOf(wm).setScanResults(new java.util.ArrayList<android.net.wifi.ScanResult>());
		// try-with-resources closes the listening socket when the test ends, whatever the outcome.
		try (ServerSocket silent = new ServerSocket(445, 50, InetAddress.getByName("127.0.0.7"))) {
			final AndroXplorerHomeActivity home = Jobs.startHome().get();
			home.navigateTo(net.renvivel.androxplorerbase.util.Constants.serverScheme, false);
			// The servers location is reached once the panel's file manager is a NetworkLocation.
			Jobs.waitFor("servers tile", () -> app().getPanelState().getFileManager() instanceof net.renvivel.androxplorer.fileops.NetworkLocation);
			home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_refresh));
			// The service is not run automatically here, so the test takes the queued NETCACHE
			// request with scan=true and delivers it to a service it builds itself.
			Robolectric.buildService(AXNetworkServerService.class, nextService("scan", true)).create().startCommand(0, 1);
			Jobs.waitFor("scan running", () -> AXNetworkServerService.isScanRunning());

			home.openProgressManager();
			AXProgressManagerActivity manager = Robolectric.buildActivity(AXProgressManagerActivity.class,
					nextStarted(home, AXProgressManagerActivity.class)).setup().get();
			Jobs.idle();
			// The manager shows the network_scanning string as a row, and it is the only row.
			assertTrue(Jobs.listed(manager).contains(app().getString(R.string.network_scanning)));
			GridView rows = (GridView) manager.findViewById(R.id.foldergrid);
			assertEquals(1, rows.getAdapter().getCount());

			rows.performItemClick(null, 0, 0);
			AXProgressActivity progress = Robolectric.buildActivity(AXProgressActivity.class,
					nextStarted(home, AXProgressActivity.class)).setup().get();
			Jobs.idle();
			progress.findViewById(R.id.actionbar_compat_cancel).performClick();
			// Cancel queues a second NETCACHE request with scan=false, which is delivered to a
			// fresh service instance.
			Robolectric.buildService(AXNetworkServerService.class, nextService("scan", false)).create().startCommand(0, 1);
			// unanswered, the silent host alone would keep the scan running for the 10 s socket timeout
			long end = System.currentTimeMillis() + 3000;
			// The loop polls for at most 3000 ms, idling each time, so a stop that only came from
			// the timeout would fail the assertion below.
			while (AXNetworkServerService.isScanRunning() && System.currentTimeMillis() < end) {
				Jobs.idle();
			}
			assertFalse("cancel stops the scan", AXNetworkServerService.isScanRunning());
		}
	}

	/** The next NETCACHE request started with the given "scan" extra. */
	private static Intent nextService(String extra, boolean value) {
		Intent i;
		while ((i = Shadows.shadowOf(app()).getNextStartedService()) != null) {
			// The default passed to getBooleanExtra is !value, so an intent without the extra
			// never matches. Worked case: wanting true, a missing extra reads false, and the
			// request is skipped and dropped from the queue.
			if ("net.renvivel.androxplorer.services.action.NETCACHE".equals(i.getAction()) && i.getBooleanExtra(extra, !value) == value) {
				return i;
			}
		}
		throw new AssertionError("no NETCACHE request");
	}
}
