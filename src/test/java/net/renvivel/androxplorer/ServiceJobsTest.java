/*
 * Exercises the explorer's background services, sharing, app listing, Samba server handling,
 * backup setup and content providers under Robolectric, by driving the home activity as a user
 * would. Button presses are simulated by handing `onClick` a bare View that carries only the
 * button id. Service start requests are not run by Robolectric on their own: `nextService` pulls
 * them off the shadow application's queue and `run` creates and starts the matching service by
 * hand. The two Samba tests launch a real `smbd` child process through `startSmbd`, which records
 * it in the `smbd` and `smbdDir` fields. `stopSmbd` then kills that process and deletes its files
 * after every test.
 */
package net.renvivel.androxplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import net.renvivel.androxplorer.file.FileInfoStore;
import net.renvivel.androxplorer.fileops.AppEntry;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.phone.AXPropertiesActivity;
import net.renvivel.androxplorer.provider.AssociateColumns;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.services.AXAppsCacheService;
import net.renvivel.androxplorer.services.AXBootReceiver;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorer.services.AXNetworkServerService;
import net.renvivel.androxplorer.services.AXRecycleCachService;
import net.renvivel.androxplorer.services.AXStreamService;
import net.renvivel.androxplorer.services.AppSizeTracker;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.d.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The bin purge, sharing, the apps cache, SMB servers and background work; the provider and search suggestions. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	/** Waits that hang on Samba round trips get the time a loaded machine needs. */
	private static final long SAMBA_WAIT = 60000;

	/**
	 * The Samba child process started by `startSmbd`, or null when the test started none;
	 * `stopSmbd` reads it after each test.
	 */
	private Process smbd;
	/**
	 * Temporary directory holding the Samba config, share and state folders; `stopSmbd` removes it
	 * after each test.
	 */
	private File smbdDir;

	/**
	 * Runs after every test. It waits for the killed process to exit before deleting its
	 * directory, so the server no longer holds or writes files in the tree being removed.
	 */
	@After
	public void stopSmbd() throws Exception {
		if (smbd != null) {
			smbd.destroy();
			smbd.waitFor();
		}
		if (smbdDir != null) {
			delete(smbdDir);
		}
	}

	/**
	 * Deletes a file or directory tree depth first. Children go before their parent because
	 * `File.delete` fails on a non-empty directory. Failures are ignored.
	 */
	private static void delete(File f) {
		// `listFiles` returns null for a plain file or an unreadable directory, which ends the
		// recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/**
	 * The Robolectric application shared by the whole test; it is cast to `AndroXplorerApp`
	 * wherever panel state is needed.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates any missing parent folders, then writes the text as UTF-8, replacing earlier
	 * contents. It returns the same File so calls can be chained, for example
	 * `write(...).getParentFile()`.
	 */
	private static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** Reads to the end; the caller closes (a provider's descriptor is left to the test sandbox). */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The loop stops when `read` returns -1 at end of stream. A socket reader therefore keeps
		// reading until the server closes the connection.
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** The next service start request with this action, or null. Earlier ones are skipped. */
	private static Intent nextService(String action) {
		// The shadow keeps a queue of intents passed to `startService`. Each call to
		// `getNextStartedService` removes one entry, so intents with other actions that are
		// skipped here are gone for later calls.
		ShadowApplication shadow = Shadows.shadowOf(app());
		Intent i;
		while ((i = shadow.getNextStartedService()) != null) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** Runs a started service the way the system would hand it the intent. */
	private static void run(Class<? extends android.app.Service> cls, Intent intent) {
		// Creates the service, then delivers the intent once with flags 0 and start id 1, as a
		// first start would.
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	/**
	 * Selects one file and then both files, and checks that share builds a chooser around SEND or
	 * SEND_MULTIPLE. The test reads every stream URI back through the app's own content provider.
	 */
	@Test
	public void shareOpensTheSelectedFileThroughTheProvider() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "share test");
		File f = write(new File(dir, "note one.txt"), "shared text");
		write(new File(dir, "note two.txt"), "second text");
		final AndroXplorerHomeActivity home = Jobs.startHome().get();
		final AndroXplorerApp a = (AndroXplorerApp) app();
		home.navigateTo(dir.getPath(), false);
		Jobs.waitFor("listing", () -> a.getPanelState().getFileManager().getItemCount() == 2);
		// Index 0 is "note one.txt" only because the listing is sorted by name; a different sort
		// order would share the wrong file.
		a.getPanelState().getFileManager().setSelected(0, true); // "note one.txt", sorted by name
		click(home, R.id.actionbar_compat_share);
		Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
		assertNotNull(chooser);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("net.renvivel.androxplorer", uri.getAuthority());
		// The bytes are read through the content resolver rather than from disk, so the test
		// proves that the provider serves the file behind the URI.
		assertEquals("shared text", new String(readAll(app().getContentResolver().openInputStream(uri)), "UTF-8"));
		// The URI path equals the absolute file path, so the provider maps its path straight back
		// to the file.
		assertEquals(f.getPath(), uri.getPath());

		// two selected files go out as SEND_MULTIPLE, each URI opening its own file
		a.getPanelState().getFileManager().selectAll();
		click(home, R.id.actionbar_compat_share);
		send = Shadows.shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		// The texts are compared as a set because the test does not rely on the order in which the
		// URIs come back.
		java.util.Set<String> texts = new java.util.HashSet<String>();
		for (Uri u : uris) {
			texts.add(new String(readAll(app().getContentResolver().openInputStream(u)), "UTF-8"));
		}
		assertEquals(new java.util.HashSet<String>(Arrays.asList("shared text", "second text")), texts);
	}

	/**
	 * Registers a fake launcher app whose APK is a 10-byte file. It then checks the apps scan, the
	 * apps tile listing and launch, and the properties, copy/paste, uninstall and market actions
	 * on a selected app.
	 */
	@Test
	public void appsCacheListsInstalledAppsWithSizes() throws Exception {
		File apk = write(new File(app().getFilesDir(), "demo.apk"), "0123456789");
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.demo";
		ri.activityInfo.name = "com.example.demo.Main";
		ri.activityInfo.enabled = true;
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = "com.example.demo";
		ri.activityInfo.applicationInfo.sourceDir = apk.getPath();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Only intents equal to this MAIN/LAUNCHER intent resolve to the fake app, so the scan
		// finds it only if it queries launcher activities.
		Shadows.shadowOf(app().getPackageManager()).addResolveInfoForIntent(main, ri);
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		Intent scan = nextService("net.renvivel.androxplorer.services.action.APPSCACHE");
		assertNotNull("app start requests the apps scan", scan);
		run(AXAppsCacheService.class, scan);
		// `getLastChange` stays at 0 until a scan has finished, which makes it a completion flag.
		Jobs.waitFor("apps scan", () -> AppSizeTracker.getLastChange() > 0);
		boolean found = false;
		for (int i = 0; i < AppSizeTracker.getAppCount(); i++) {
			found |= "com.example.demo".equals(AppSizeTracker.apps.get(i).activityInfo.packageName);
		}
		assertTrue(found);
		// The total is compared with >= because other installed apps may add to it. The fake APK
		// alone contributes 10 bytes.
		assertTrue(AppSizeTracker.getTotalSize() >= apk.length());

		// the apps tile lists it with its APK size; a tap launches it
		final AndroXplorerApp a = (AndroXplorerApp) app();
		home.navigateTo(Constants.appsScheme, false);
		Jobs.waitFor("apps listed", () -> indexOf(a.getPanelState().getFileManager(), "com.example.demo") >= 0);
		FileManager apps = a.getPanelState().getFileManager();
		int pos = indexOf(apps, "com.example.demo");
		// The listed size equals the 10-byte length of the `sourceDir` file, so the entry takes
		// its size from the APK file.
		assertEquals(apk.length(), apps.getEntry(pos).getSize());
		AbsListView grid = findList(home.getWindow().getDecorView());
		assertNotNull(grid);
		// A null view is passed because the click is resolved by position alone; the row id is set
		// to the position too.
		grid.performItemClick(null, pos, pos);
		Intent launch = Shadows.shadowOf(home).getNextStartedActivity();
		assertNotNull(launch);
		assertEquals("com.example.demo.Main", launch.getComponent().getClassName());

		// with the app selected: its settings screen, its market page, its APK copied by paste, the uninstaller
		apps.setSelected(pos, true);
		click(home, R.id.actionbar_compat_properties);
		Intent settings = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.example.demo", settings.getDataString());
		click(home, R.id.actionbar_compat_copy);
		File dst = new File(Environment.getExternalStorageDirectory(), "apks");
		dst.mkdirs();
		home.navigateTo(dst.getPath(), false);
		Jobs.waitFor("folder opened", () -> dst.getPath().equals(a.getPanelState().getFileManager().getPath()));
		click(home, R.id.actionbar_compat_paste);
		// Pasting an app copies its APK under the package name plus ".apk", not under the APK's
		// own file name "demo.apk".
		File copied = new File(dst, "com.example.demo.apk");
		Jobs.waitFor("APK copied", () -> copied.length() == apk.length());
		assertEquals("0123456789", new String(java.nio.file.Files.readAllBytes(copied.toPath()), "UTF-8"));
		home.navigateTo(Constants.appsScheme, false);
		Jobs.waitFor("apps listed", () -> indexOf(a.getPanelState().getFileManager(), "com.example.demo") >= 0);
		// The listing is rebuilt after navigating back, so the selection is set again on the
		// position found fresh.
		apps.setSelected(indexOf(apps, "com.example.demo"), true);
		home.deleteSelected(); // the OK of the delete warning on the apps tile
		Intent[] delete = new Intent[1];
		// A one-element array lets the lambda keep the intent it pulls, since a lambda cannot
		// assign a local variable.
		Jobs.waitFor("uninstaller", () -> (delete[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_DELETE, delete[0].getAction());
		assertEquals("package:com.example.demo", delete[0].getDataString());
		// Lets queued work finish before selecting again, so the market click sees a settled
		// selection.
		Jobs.idle();
		apps.setSelected(indexOf(apps, "com.example.demo"), true);
		click(home, R.id.actionbar_compat_market);
		assertEquals("market://search?q=pname:com.example.demo", Shadows.shadowOf(home).getNextStartedActivity().getDataString());
	}

	/**
	 * Simulates a toolbar tap. `onClick` only needs the view's id, so a fresh unattached View with
	 * that id is enough.
	 */
	private static void click(AndroXplorerHomeActivity home, int id) {
		View button = new View(home);
		button.setId(id);
		home.onClick(button);
	}

	/**
	 * Position of the app entry with this package name, or -1 when it is absent or the manager is
	 * null. Entries that are not app entries are skipped.
	 */
	private static int indexOf(FileManager fm, String pkg) {
		for (int i = 0; fm != null && i < fm.getItemCount(); i++) {
			if (fm.getEntry(i) instanceof AppEntry
					&& pkg.equals(((AppEntry) fm.getEntry(i)).getPackageName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Depth-first search for the first list or grid that is currently shown. Hidden lists left in
	 * the layout are passed over so the tap reaches the visible panel.
	 */
	private static AbsListView findList(View v) {
		if (v instanceof AbsListView && v.isShown()) {
			return (AbsListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AbsListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Writes two bin items, one created 6 days ago and one 1 day ago. The test holds only if the
	 * purge cutoff falls between those two ages.
	 */
	@Test
	public void recycleBinPurgeRemovesOnlyOldItems() throws Exception {
		String bin = AXAlbumCacheService.getCachePath(Constants.recycleFolderName);
		File old = new File(bin, "old item");
		File fresh = new File(bin, "fresh item");
		long day = 86400000L;
		for (File item : new File[] { old, fresh }) {
			write(new File(item, "data.txt"), "x");
			// Each item keeps its metadata in a file named `rcFileName` inside it. The `created`
			// time saved there, not the file time, is what the purge is expected to judge age by.
			FileInfoStore info = new FileInfoStore(new File(item, Constants.rcFileName).getPath());
			info.created = System.currentTimeMillis() - (item == old ? 6 : 1) * day;
			info.label = "/sdcard/" + item.getName();
			info.save();
		}
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		((AndroXplorerApp) app()).getPanelState().setCurrentPath(Constants.homeScheme);
		// Pressing back on the home location leaves the app, and that is what queues the purge
		// request.
		home.onBackPressed();
		Intent clean = nextService("net.renvivel.androxplorer.services.action.CLEANRECYCLE");
		assertNotNull("leaving the app requests the purge", clean);
		run(AXRecycleCachService.class, clean);
		Jobs.waitFor("purge", () -> !old.exists());
		assertTrue(fresh.exists());
	}

	/**
	 * Builds a small tree, checks the folder-size cache after a scan, then follows a rename, a new
	 * folder, a move to the bin, and media eject/mount and package-added broadcasts.
	 */
	@Test
	public void folderSizeCacheFillsAndFollowsMediaEvents() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File tree = new File(root, "tree");
		write(new File(tree, "a.txt"), "12345");
		write(new File(tree, "sub/b.txt"), "1234567890");
		write(new File(tree, "sub/deep/c.txt"), "123");
		write(new File(root, "r1.txt"), "1");
		write(new File(root, "r2.txt"), "22");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		Intent scan = nextService("net.renvivel.androxplorer.services.action.DIRCACHE");
		assertNotNull("app start requests the folder-size scan", scan);
		run(AXDirectoryCacheService.class, scan);
		// Waiting also for `isScanning` to be false ensures the root's entry is complete, not just
		// the tree's.
		Jobs.waitFor("folder sizes", () -> CacheRegistry.get(Crc64.computeCrc64(tree.getPath()), -1L) != null
				&& !AXDirectoryCacheService.isScanning());
		CacheEntry e = CacheRegistry.get(Crc64.computeCrc64(tree.getPath()), -1L);
		// The total is 5 bytes (a.txt) + 10 (b.txt) + 3 (c.txt) = 18.
		assertEquals(18L, e.totalSize);
		// `fileCount` counts every file and folder below tree: 3 files plus the sub and deep
		// folders gives 5.
		assertEquals(5, e.fileCount); // a.txt, sub, b.txt, deep, c.txt
		// `childCount` holds direct children only: a.txt and sub.
		assertEquals(2, e.childCount);
		// The sub folder's total is b.txt 10 + c.txt 3 = 13 bytes.
		assertEquals(13L, CacheRegistry.get(Crc64.computeCrc64(new File(tree, "sub").getPath()), -1L).totalSize);
		// the storage root (the SD card tile) counts everything below it, its own folders included
		CacheEntry top = CacheRegistry.get(Crc64.computeCrc64(root.getPath()), -1L);
		// `Files.walk` includes the root itself, hence the minus one. This covers anything else
		// already on the storage root.
		assertEquals(java.nio.file.Files.walk(root.toPath()).count() - 1, top.fileCount);
		// The root's total is tree 18 + r1.txt 1 + r2.txt 2 = 21 bytes, which assumes the storage
		// holds no other file bytes.
		assertEquals(21L, top.totalSize);
		// another app renames a file in sub: the folder changes, its size stays
		assertTrue(new File(tree, "sub/b.txt").renameTo(new File(tree, "sub/b2.txt")));
		// a new folder counts into its own folder and every folder above it at once
		home.navigateTo(tree.getPath(), false);
		Jobs.waitFor("tree opened", () -> tree.getPath().equals(((AndroXplorerApp) app()).getPanelState().getCurrentPath()));
		// The root count is read before the folder is made, so the +1 check below proves the
		// change reached every folder above.
		int topCount = top.fileCount;
		home.createNewFolder("made");
		// The waited-on entry `e` is the same object as before the change, so the cache updates
		// entries in place rather than replacing them.
		Jobs.waitFor("new folder counted", () -> e.fileCount == 6);
		assertEquals(topCount + 1, top.fileCount);
		// a folder changed since the scan and moved to an empty recycle bin counts its size in the
		// bin's summary
		Jobs.emptyRecycleBin();
		((AndroXplorerApp) app()).getPanelState().getFileManager().setSelected(Jobs.indexOf(home, "/sub"), true);
		home.deleteSelected();
		// The check waits on disk state because the delete runs in the background.
		Jobs.waitFor("sub in the bin", () -> !new File(tree, "sub").exists());
		home.goToHome();
		// The bin's description is the formatted size plus the item count in parentheses. Sub
		// still totals 13 bytes, since the rename kept b.txt's 10 bytes.
		Jobs.waitFor("bin tile", () -> (FileUtils.formatSize(13L, home.getString(R.string.bytes)) + " (1)")
				.equals(Jobs.location(home).getEntry(Jobs.indexOf(home, "Recycle bin")).getDescription()));
		// Drains the queue of folder-size requests left by earlier steps. The eject's request
		// checked below is then the first one found.
		while (nextService("net.renvivel.androxplorer.services.action.DIRCACHE") != null) {
		}

		Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(root));
		new AXBootReceiver().onReceive(app(), eject);
		// After an eject of the storage root, entries under it must be gone at once, in the
		// receiver call itself.
		assertNull(CacheRegistry.get(Crc64.computeCrc64(tree.getPath()), -1L));
		Intent cancel = nextService("net.renvivel.androxplorer.services.action.DIRCACHE");
		// The default passed is true, so the assertion holds only if the request carries an
		// explicit scan=false.
		assertFalse(cancel.getBooleanExtra("scan", true));

		new AXBootReceiver().onReceive(app(), new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
		Intent rescan = nextService("net.renvivel.androxplorer.services.action.DIRCACHE");
		// The default passed is 0, so the mount request must carry action=1 explicitly.
		assertEquals(1, rescan.getIntExtra("action", 0));
		// the home tiles still open their locations
		Jobs.tap(home, "SD card");
		Jobs.waitFor("card opened", () -> root.getPath().equals(((AndroXplorerApp) app()).getPanelState().getCurrentPath()));

		// Any package-added broadcast must queue a fresh apps scan.
		new AXBootReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.x")));
		assertNotNull(nextService("net.renvivel.androxplorer.services.action.APPSCACHE"));
	}

	@Test
	public void renamedMediaFileIsHandedToTheMediaScanner() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		write(new File(dir, "img001.jpg"), "not really a jpeg");
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		final AndroXplorerApp a = (AndroXplorerApp) app();
		home.navigateTo(dir.getPath(), false);
		Jobs.waitFor("listing", () -> a.getPanelState().getFileManager().getItemCount() == 1);
		a.getPanelState().getFileManager().setSelected(0, true);
		home.renameSelected("holiday.jpg");
		File renamed = new File(dir, "holiday.jpg");
		Jobs.waitFor("rename", () -> renamed.exists());
		// Each pass pulls at most one request and runs it inside the wait. A request queued late
		// is still picked up on a later pass.
		Jobs.waitFor("scan request", () -> {
			Intent i = nextService("net.renvivel.androxplorer.services.action.MEDIASCAN");
			if (i != null) {
				run(net.renvivel.androxplorer.services.AXMediaScanService.class, i);
			}
			return org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getPath());
		});
	}

	@Test
	public void wifiConnectStartsTheAutoScanWhenEnabled() throws Exception {
		Jobs.startHome();
		setUpWifi();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("network_auto_scan", true).commit();
		// Wi-Fi comes up only after the connected broadcast: the receiver waits for it off the main thread
		WifiManager wm = (WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		long sent = System.currentTimeMillis();
		app().sendBroadcast(new Intent("android.net.wifi.supplicant.CONNECTION_CHANGE").putExtra("connected", true));
		Jobs.idle();
		// If the receiver blocked on the main thread until Wi-Fi came up, this elapsed time would
		// reach the 5000 ms limit or hang.
		assertTrue("main thread free", System.currentTimeMillis() - sent < 5000);
		wm.setWifiEnabled(true);
		Intent[] scan = new Intent[1];
		Jobs.waitFor("auto scan", () -> (scan[0] = nextService("net.renvivel.androxplorer.services.action.NETCACHE")) != null);
		assertEquals("127.0.0.255", scan[0].getStringExtra("path"));
	}

	/**
	 * Packs four octets into an int with `a` in the lowest byte, the order `DhcpInfo` fields use.
	 * For example, le(127, 0, 0, 1) is 0x0100007F, and le(255, 255, 255, 0) is 0x00FFFFFF.
	 */
	private static int le(int a, int b, int c, int d) {
		return a | (b << 8) | (c << 16) | (d << 24);
	}

	/** The device sits on 127.0.0.1/24 over Wi-Fi, so the LAN scan probes the loopback subnet. */
	private static void setUpWifi() throws Exception {
		WifiManager wm = (WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The address is set on both the connection info and the DHCP info, so either source gives
		// 127.0.0.1.
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		Shadows.shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = le(127, 0, 0, 1);
		dhcp.netmask = le(255, 255, 255, 0);
		Shadows.shadowOf(wm).setDhcpInfo(dhcp);
		// An empty scan-result list is set so code reading Wi-Fi scan results has a list to read.
		Shadows.shadowOf(wm).setScanResults(new ArrayList<ScanResult>());
	}

	/** Samba (SMB1, guest share "share") on ip:445, as a child process with its own config. */
	private File startSmbd(String ip) throws Exception {
		// Its own temp directory keeps config, state and logs apart from any system Samba setup,
		// and `smbdDir` records it for removal.
		File base = java.nio.file.Files.createTempDirectory("svcsmb").toFile();
		smbdDir = base;
		File share = new File(base, "share");
		share.mkdirs();
		for (String d : new String[] { "private", "lock", "state", "cache", "pid" }) {
			new File(base, d).mkdirs();
		}
		File conf = write(new File(base, "smb.conf"), "[global]\n server min protocol = NT1\n interfaces = " + ip + "/8\n"
				+ " bind interfaces only = yes\n smb ports = 445\n map to guest = Bad User\n guest account = nobody\n"
				+ " disable netbios = yes\n ntlm auth = yes\n load printers = no\n printcap name = /dev/null\n"
				+ " private dir = " + base + "/private\n lock directory = " + base + "/lock\n state directory = " + base
				+ "/state\n cache directory = " + base + "/cache\n pid directory = " + base + "/pid\n log file = " + base
				+ "/log.%m\n[share]\n path = " + share + "\n read only = no\n guest ok = yes\n force user = root\n");
		// Opens the base directory for traversal and the share for writing by every user, since
		// guest access may run under another account than the test's.
		base.setExecutable(true, false);
		share.setWritable(true, false);
		// The absolute path is used when it exists; otherwise "smbd" is looked up on PATH.
		String smbdPath = new File("/usr/sbin/smbd").exists() ? "/usr/sbin/smbd" : "smbd";
		smbd = new ProcessBuilder(smbdPath, "--foreground", "-s", conf.getPath())
				.redirectErrorStream(true).redirectOutput(new File(base, "out.txt")).start();
		// Polls for up to 15 s, with a 200 ms connect timeout and 100 ms between tries. The server
		// counts as ready once port 445 accepts a TCP connection.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(ip, 445), 200);
				break;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("smbd did not start");
				}
				Thread.sleep(100);
			}
		}
		return share;
	}

	@Test
	public void lanScanStoresTheSambaServerAndStreamsItsFiles() throws Exception {
		String ip = "127.0.0.45";
		File share = startSmbd(ip);
		byte[] song = new byte[70000];
		for (int i = 0; i < song.length; i++) {
			// A 70,000-byte pattern where byte i is the low 8 bits of i*7, so a shifted or
			// truncated body fails the comparison.
			song[i] = (byte) (i * 7);
		}
		try (OutputStream out = new FileOutputStream(new File(share, "song.mp3"))) {
			out.write(song);
		}
		setUpWifi();
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		final AndroXplorerApp a = (AndroXplorerApp) app();
		home.navigateTo(Constants.serverScheme, false);
		Jobs.waitFor("servers tile", () -> a.getPanelState().getFileManager() instanceof net.renvivel.androxplorer.fileops.NetworkLocation);
		// Refresh on the servers tile is what queues the network scan.
		home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_refresh));
		Intent scan = nextService("net.renvivel.androxplorer.services.action.NETCACHE");
		assertNotNull(scan);
		run(AXNetworkServerService.class, scan);
		// the scan has begun (the progress counts up from 1) and every thread of it has ended
		long end = System.currentTimeMillis() + 90000;
		// Loops while the progress is still 1 or any scan thread is running, with a 90 s cap. If
		// the cap is reached, the row assertion below reports the failure.
		while ((AXNetworkServerService.getScanProgress() == 1 || AXNetworkServerService.isScanRunning())
				&& System.currentTimeMillis() < end) {
			Jobs.idle();
		}
		Cursor c = app().getContentResolver().query(Uri.withAppendedPath(ServerColumns.contentUri, ip), null, null, null, null);
		assertTrue("server row stored", c.moveToFirst());
		// The guest share needs no login, so the stored row is marked anonymous (1).
		assertEquals(1, c.getInt(c.getColumnIndex(ServerColumns.SERVER_ANONYMOUS)));
		c.close();
		Jobs.waitFor("server listed on the servers tile", () -> serverIndex(a.getPanelState().getFileManager(), ip) >= 0);
		Jobs.waitFor("its row shows the address", () -> ip.equals(rowTitle(home, ip)));

		// stream: what FolderGridFragment.openFile does for an smb:// audio file, then the player's GET
		Uri smb = Uri.parse("smb://" + ip + "/share/song.mp3");
		Intent start = new Intent(home, AXStreamService.class);
		// Registers the smb URI with the stream service before the service starts, which is the
		// order `openFile` uses.
		AXStreamService.getStreamFor(smb);
		AXStreamService svc = Robolectric.buildService(AXStreamService.class, start).create().startCommand(0, 1).get();
		try {
			// The whole smb URI, URL-encoded, is the request path.
			String path = "/" + Uri.encode(smb.toString());
			byte[] whole = httpGet(path, null);
			// Only the first 16 bytes are decoded, enough for the status line.
			assertTrue(new String(whole, 0, 16, "ISO-8859-1").startsWith("HTTP/1.1 200"));
			assertTrue(Arrays.equals(song, body(whole)));
			// An open-ended range from offset 60000 must give 206 with the last 70000 - 60000 =
			// 10000 bytes.
			byte[] part = httpGet(path, "bytes=60000-");
			String head = new String(part, 0, Math.min(part.length, 300), "ISO-8859-1");
			assertTrue(head.startsWith("HTTP/1.1 206"));
			assertTrue(Arrays.equals(Arrays.copyOfRange(song, 60000, 70000), body(part)));
		} finally {
			// The service is destroyed even after a failed assertion, so later tests find the HTTP
			// port free.
			svc.onDestroy();
		}
	}

	/**
	 * Adds a server through the properties screen opened by `showNetworkProperties(false)`, checks
	 * its stored row and listing, then deletes it from the servers tile.
	 */
	@Test
	public void serverAddedOnItsPropertiesScreenAndDeletedFromTheList() throws Exception {
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		home.showNetworkProperties(false); // menu_new on the servers tile
		Intent popup = Shadows.shadowOf(home).getNextStartedActivity();
		assertNotNull(popup);
		assertEquals(AXPropertiesActivity.class.getName(), popup.getComponent().getClassName());
		// `setup` runs the activity through create, start and resume, so its fields exist before
		// they are filled.
		android.app.Activity props = Robolectric.buildActivity(AXPropertiesActivity.class, popup)
				.setup().get();
		Jobs.idle();
		((EditText) props.findViewById(R.id.network_ip_text)).setText("127.0.0.46");
		((EditText) props.findViewById(R.id.network_name_text)).setText("Office NAS");
		props.findViewById(R.id.actionbar_compat_ok).performClick();
		Jobs.idle();
		Cursor c = app().getContentResolver().query(Uri.withAppendedPath(ServerColumns.contentUri, "127.0.0.46"), null, null, null, null);
		assertTrue("server row stored", c.moveToFirst());
		assertEquals("Office NAS", c.getString(c.getColumnIndex(ServerColumns.SERVER_NAME)));
		c.close();
		// OK both saves the row and finishes the screen.
		assertTrue(props.isFinishing());

		// the servers tile lists it; deleting the selected server removes its row
		final AndroXplorerApp a = (AndroXplorerApp) app();
		home.navigateTo(Constants.serverScheme, false);
		Jobs.waitFor("servers listed", () -> serverIndex(a.getPanelState().getFileManager(), "127.0.0.46") >= 0);
		Jobs.waitFor("its row shows the name", () -> "Office NAS".equals(rowTitle(home, "127.0.0.46")));
		FileManager servers = a.getPanelState().getFileManager();
		servers.setSelected(serverIndex(servers, "127.0.0.46"), true);
		home.deleteSelected();
		// A fresh cursor is queried on each pass because the delete runs in the background; each
		// cursor is closed before the result is returned.
		Jobs.waitFor("row deleted", () -> {
			Cursor d = app().getContentResolver().query(Uri.withAppendedPath(ServerColumns.contentUri, "127.0.0.46"), null, null, null, null);
			boolean gone = !d.moveToFirst();
			d.close();
			return gone;
		});
	}

	@Test
	public void sambaServerEditedBrowsedAndPastedInto() throws Exception {
		String ip = "127.0.0.47";
		File share = startSmbd(ip);
		write(new File(share, "remote.txt"), "on the share");
		File up = write(new File(Environment.getExternalStorageDirectory(), "up/local.txt"), "sent over smb").getParentFile();
		setUpWifi();
		ContentValues v = new ContentValues();
		v.put(ServerColumns.SERVER_ID, ip);
		v.put(ServerColumns.SERVER_NAME, "old name");
		v.put(ServerColumns.SERVER_PATH, "share");
		// Anonymous is stored so browsing the guest share needs no credentials.
		v.put(ServerColumns.SERVER_ANONYMOUS, true);
		app().getContentResolver().insert(ServerColumns.contentUri, v);
		AndroXplorerHomeActivity home = Jobs.startHome().get();
		final AndroXplorerApp a = (AndroXplorerApp) app();
		home.navigateTo(Constants.serverScheme, false);
		Jobs.waitFor("server listed", () -> serverIndex(a.getPanelState().getFileManager(), ip) >= 0);
		FileManager servers = a.getPanelState().getFileManager();
		SmbServer server = (SmbServer) servers.getEntry(serverIndex(servers, ip));
		// Selecting the server entry directly is what makes the properties button open that
		// server.
		server.setSelected(true);

		// edit: the properties screen shows the stored server and writes the new name to its row
		click(home, R.id.actionbar_compat_properties);
		android.app.Activity props = Robolectric.buildActivity(AXPropertiesActivity.class,
				Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
		Jobs.idle();
		EditText name = (EditText) props.findViewById(R.id.network_name_text);
		assertEquals("old name", name.getText().toString());
		name.setText("Samba");
		props.findViewById(R.id.actionbar_compat_ok).performClick();
		Jobs.idle();
		Cursor c = app().getContentResolver().query(Uri.withAppendedPath(ServerColumns.contentUri, ip), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Samba", c.getString(c.getColumnIndex(ServerColumns.SERVER_NAME)));
		c.close();

		// browse the server's share, then copy a local file into it by copy/paste
		server.setSelected(false);
		String url = server.getUrl();
		// The URL is built from the stored id and path with a trailing slash.
		assertEquals("smb://" + ip + "/share/", url);
		home.navigateTo(url, false);
		Jobs.waitFor("smb listing", SAMBA_WAIT, () -> names(a).contains("remote.txt"));
		home.navigateTo(up.getPath(), false);
		Jobs.waitFor("local listing", SAMBA_WAIT, () -> names(a).contains("local.txt"));
		// index 0 is local.txt, the only entry in "up".
		a.getPanelState().getFileManager().setSelected(0, true);
		click(home, R.id.actionbar_compat_copy);
		// The paste goes into whatever location is shown, so the share is reopened first.
		home.navigateTo(url, false);
		Jobs.waitFor("smb listing", SAMBA_WAIT, () -> names(a).contains("remote.txt"));
		click(home, R.id.actionbar_compat_paste);
		File sent = new File(share, "local.txt");
		// 13 is the byte length of "sent over smb". Waiting on the length covers a copy that is
		// still writing.
		Jobs.waitFor("copied to the share", SAMBA_WAIT, () -> sent.length() == 13);
		assertEquals("sent over smb", new String(java.nio.file.Files.readAllBytes(sent.toPath()), "UTF-8"));
	}

	/**
	 * Names of the entries in the current listing. The list is empty while the panel has no file
	 * manager.
	 */
	private static java.util.List<String> names(AndroXplorerApp a) {
		java.util.List<String> n = new ArrayList<String>();
		FileManager fm = a.getPanelState().getFileManager();
		for (int i = 0; fm != null && i < fm.getItemCount(); i++) {
			n.add(fm.getEntry(i).getName());
		}
		return n;
	}

	/**
	 * Checks that each backup helper backs up exactly one preferences group, the default
	 * preferences file. The helper map must contain the keys "show_hidden_file" and "SortBy0".
	 */
	@Test
	public void backupAgentBacksUpTheFileTheSettingsAreKeptIn() throws Exception {
		Jobs.startHome();
		// The commit makes the preferences file exist on disk, which the existence check below
		// needs.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_hidden_file", true).commit();
		AndroXplorerBackupAgent agent = new AndroXplorerBackupAgent();
		agent.attach(app());
		agent.onCreate();
		// The dispatcher and helper keep their helpers and groups in private fields, so they are
		// read by reflection.
		java.lang.reflect.Field f = android.app.backup.BackupHelperDispatcher.class.getDeclaredField("mHelpers");
		f.setAccessible(true);
		java.util.Map<?, ?> helpers = (java.util.Map<?, ?>) f.get(agent.getDispatcher());
		assertTrue(helpers.containsKey("show_hidden_file") && helpers.containsKey("SortBy0"));
		f = android.app.backup.SharedPreferencesBackupHelper.class.getDeclaredField("mPrefGroups");
		f.setAccessible(true);
		for (Object h : helpers.values()) {
			String[] groups = (String[]) f.get(h);
			assertEquals(1, groups.length);
			// the group is the file the settings screen writes to
			File prefs = app().getSharedPreferencesPath(groups[0]);
			assertTrue(prefs.getPath(), prefs.exists());
			assertEquals(PreferenceManager.getDefaultSharedPreferencesName(app()), groups[0]);
		}
	}

	/**
	 * Position of the server entry with this IP, or -1 when it is absent or the manager is null.
	 */
	private static int serverIndex(FileManager fm, String ip) {
		for (int i = 0; fm != null && i < fm.getItemCount(); i++) {
			if (fm.getEntry(i) instanceof SmbServer
					&& ip.equals(((SmbServer) fm.getEntry(i)).getIp())) {
				return i;
			}
		}
		return -1;
	}

	/** The title the servers listing draws for the server at ip; "" while it is not drawn. */
	private static String rowTitle(AndroXplorerHomeActivity home, String ip) {
		GridView grid = Jobs.grid(home);
		int i = serverIndex(Jobs.location(home), ip);
		// The index is checked against the adapter as well as the listing, since the grid may not
		// yet hold the new entry.
		if (i < 0 || i >= grid.getAdapter().getCount()) {
			return "";
		}
		// Builds a fresh row for that position instead of reading an on-screen child, which may
		// not be laid out.
		View row = grid.getAdapter().getView(i, null, grid);
		return ((TextView) row.findViewById(R.id.dirl_title_tv_text)).getText().toString();
	}

	/**
	 * Returns the HTTP body: everything after the first blank line (CRLF CRLF). It returns an
	 * empty array when no header end is found, which makes the body comparisons fail rather than
	 * throw.
	 */
	private static byte[] body(byte[] response) {
		for (int i = 0; i + 3 < response.length; i++) {
			if (response[i] == '\r' && response[i + 1] == '\n' && response[i + 2] == '\r' && response[i + 3] == '\n') {
				return Arrays.copyOfRange(response, i + 4, response.length);
			}
		}
		return new byte[0];
	}

	private static byte[] httpGet(String path, String range) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The request ends with an empty line, and the reply is read until the server closes
			// the socket.
			try (Socket s = new Socket("127.0.0.1", 5322)) {
				s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n"
						+ (range != null ? "Range: " + range + "\r\n" : "") + "\r\n").getBytes("ISO-8859-1"));
				return readAll(s.getInputStream());
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Inserts one row each into the server, shortcut and association tables. It reads each row
	 * back by its key, asks the MIME provider for a type, and checks delete by key.
	 */
	@Test
	public void providerStoresServersShortcutsAndAssociations() {
		ContentResolver cr = app().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(ServerColumns.SERVER_ID, "nas");
		v.put(ServerColumns.SERVER_NAME, "NAS");
		v.put(ServerColumns.SERVER_ANONYMOUS, true);
		// Insert returns the table URI with the row's key appended, not a numeric row id.
		assertEquals(Uri.withAppendedPath(ServerColumns.contentUri, "nas"), cr.insert(ServerColumns.contentUri, v));
		ContentValues s = new ContentValues();
		s.put(ShortcutColumns.SHORTCUT_ID, "-42");
		s.put(ShortcutColumns.SHORTCUT_PATH, "/sdcard/Music");
		cr.insert(ShortcutColumns.contentUri, s);
		ContentValues a = new ContentValues();
		a.put(AssociateColumns.ASSOCIATE_ID, "ab12");
		a.put(AssociateColumns.ASSOCIATE_MIMETYPE, "text/plain");
		a.put(AssociateColumns.ASSOCIATE_PACKAGE, "com.example.editor");
		cr.insert(AssociateColumns.contentUri, a);

		Cursor c = cr.query(Uri.withAppendedPath(ServerColumns.contentUri, "nas"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("NAS", c.getString(c.getColumnIndex(ServerColumns.SERVER_NAME)));
		c.close();
		c = cr.query(Uri.withAppendedPath(ShortcutColumns.contentUri, "-42"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("/sdcard/Music", c.getString(c.getColumnIndex(ShortcutColumns.SHORTCUT_PATH)));
		c.close();
		c = cr.query(Uri.withAppendedPath(AssociateColumns.contentUri, "ab12"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("com.example.editor", c.getString(c.getColumnIndex(AssociateColumns.ASSOCIATE_PACKAGE)));
		c.close();
		// the MIME provider names the type of a file
		c = cr.query(Uri.parse("content://net.renvivel.androxplorer.axmimeprovider/mimetype/song.mp3"), null, null, null, null);
		assertTrue(c.moveToFirst());
		// Column 1 of the MIME provider's row holds the type.
		assertEquals("audio/mpeg", c.getString(1));
		c.close();
		// an item URI names one row by its key, not by _id
		c = cr.query(Uri.withAppendedPath(ServerColumns.contentUri, "other"), null, null, null, null);
		// A key that was never inserted gives an empty cursor, not another row.
		assertFalse(c.moveToFirst());
		c.close();

		// Delete by key reports one row removed, and the later full-table query confirms the table
		// is empty.
		assertEquals(1, cr.delete(Uri.withAppendedPath(ServerColumns.contentUri, "nas"), null, null));
		c = cr.query(ServerColumns.contentUri, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void searchSuggestionsAreStoredReturnedAndCleared() {
		String authority = "net.renvivel.androxplorer.axsearchrovider";
		// The authority string must match the suggestion provider's authority exactly; mode 1
		// keeps only the query text.
		SearchRecentSuggestions recent = new SearchRecentSuggestions(app(), authority, 1);
		recent.saveRecentQuery("holiday", null);
		recent.saveRecentQuery("invoice", null);
		Uri q = Uri.parse("content://" + authority + "/search_suggest_query");
		// saveRecentQuery writes on a background thread
		Jobs.waitFor("both queries saved", () -> {
			// The selection argument is the typed prefix; "" matches every saved query, so the
			// count reaches 2 once both writes land.
			Cursor all = app().getContentResolver().query(q, null, null, new String[] { "" }, null);
			int n = all.getCount();
			all.close();
			return n == 2;
		});
		Cursor c = app().getContentResolver().query(q, null, null, new String[] { "holi" }, null);
		// Only "holiday" matches the prefix "holi"; "invoice" does not.
		assertEquals(1, c.getCount());
		c.close();
		recent.clearHistory();
		c = app().getContentResolver().query(q, null, null, new String[] { "" }, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
