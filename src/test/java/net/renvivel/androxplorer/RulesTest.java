package net.renvivel.androxplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.services.AXAppsCacheService;
import net.renvivel.androxplorer.services.AXStreamService;
import net.renvivel.androxplorer.services.AppSizeTracker;
import net.renvivel.androxplorer.ui.ImageDecoder;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.c.FileComparator;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.task.ProgressTask;
import net.renvivel.androxplorerbase.task.TaskState;
import net.renvivel.androxplorerbase.task.WorkerTask;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.NetworkUtils;

/**
 * The rules the jobs rest on in the base library and the core model: free names on a name
 * conflict, list order, the background task life cycle and the panel state kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static AndroXplorerApp app() {
		return (AndroXplorerApp) RuntimeEnvironment.getApplication();
	}

	private static File file(File dir, String name, int size, long modified) throws IOException {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		assertTrue(f.setLastModified(modified));
		return f;
	}

	/** A name already in use gets the first free number before its extension, in the same folder. */
	@Test
	public void nameConflictGivesTheFirstFreeNumberedName() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		assertTrue(dir.mkdirs());
		file(dir, "report.txt", 1, 1000000000000L);
		file(dir, "report1.txt", 1, 1000000000000L);
		file(dir, "notes", 1, 1000000000000L);

		assertEquals(new File(dir, "report2.txt").getPath(), PathUtils.resolveLocalPath(new File(dir, "report.txt").getPath()));
		assertEquals(new File(dir, "notes1").getPath(), PathUtils.resolveLocalPath(new File(dir, "notes").getPath()));
		// A free name is kept as it is.
		assertEquals(new File(dir, "new.txt").getPath(), PathUtils.resolveLocalPath(new File(dir, "new.txt").getPath()));
	}

	/**
	 * The list is sorted by the key the user picked by its label (name, date, size, type), folders
	 * first when ascending and last when descending.
	 */
	@Test
	public void listOrderFollowsTheChosenSort() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "sortme");
		assertTrue(new File(dir, "b_dir").mkdirs());
		assertTrue(new File(dir, "A_dir").mkdirs());
		file(dir, "c.txt", 100, 1200000000000L);
		file(dir, "a.jpg", 300, 1100000000000L);
		file(dir, "B.png", 200, 1300000000000L);

		AppPreferences prefs = new AppPreferences(app());
		sortBy(prefs, R.string.menu_sort_alpha);
		assertEquals(Arrays.asList("A_dir", "b_dir", "a.jpg", "B.png", "c.txt"), sorted(dir, prefs));
		prefs.toggleSortOrder(0);
		assertEquals(Arrays.asList("c.txt", "B.png", "a.jpg", "b_dir", "A_dir"), sorted(dir, prefs));

		sortBy(prefs, R.string.menu_sort_date);
		List<String> byDate = sorted(dir, prefs);
		assertEquals(Arrays.asList("B.png", "c.txt", "a.jpg"), byDate.subList(0, 3));

		sortBy(prefs, R.string.menu_sort_size);
		prefs.toggleSortOrder(0);
		assertTrue(prefs.isSortAscending(0));
		assertEquals(Arrays.asList("c.txt", "B.png", "a.jpg"), sorted(dir, prefs).subList(2, 5));

		sortBy(prefs, R.string.menu_sort_type);
		assertEquals(Arrays.asList("a.jpg", "B.png", "c.txt"), sorted(dir, prefs).subList(2, 5));
	}

	/** Picks the sort shown with the given label, as the sort panel does. */
	private static void sortBy(AppPreferences prefs, int label) {
		for (int key = 0; key < 4; key++) {
			prefs.setSortField(key, 0);
			if (app().getString(label).equals(prefs.getSortLabel(0))) {
				return;
			}
		}
		fail("no sort labelled " + app().getString(label));
	}

	/** Sorts the folder's entries the way the folder listing does. */
	private static List<String> sorted(File dir, AppPreferences prefs) {
		File[] files = dir.listFiles();
		FileEntry[] entries = new FileEntry[files.length];
		for (int i = 0; i < files.length; i++) {
			entries[i] = new FileItem(files[i], 0);
		}
		Arrays.sort(entries, new FileComparator(prefs.getSortMode(0), prefs.isSortReversed(0)));
		List<String> names = new ArrayList<String>();
		for (FileEntry entry : entries) {
			names.add(entry.getName());
		}
		return names;
	}

	/** A background task runs once, delivers its result on the main thread, and may not be started again. */
	@Test
	public void workerTaskRunsOnceAndDeliversItsResult() {
		final List<String> delivered = new ArrayList<String>();
		WorkerTask<String, Integer, String> task = new WorkerTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... names) {
				publishProgress(names.length);
				return "listed " + names[0];
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				delivered.add("progress " + values[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				delivered.add(result);
			}
		};
		task.executeOnExecutor(WorkerTask.threadPoolExecutor, "/sdcard");
		Jobs.waitFor("result", () -> delivered.contains("listed /sdcard"));
		assertEquals(Arrays.asList("progress 1", "listed /sdcard"), delivered);
		try {
			task.execute("/sdcard");
			fail("a task ran twice");
		} catch (IllegalStateException expected) {
		}
	}

	/**
	 * A file task moves from PENDING to RUNNING and FINISHED, and one cancelled while it works
	 * ends in onCancelled, not onPostExecute. (It runs on the pool directly, so tasks other tests
	 * left in the shared serial queue cannot hold it up.)
	 */
	@Test
	public void fileTaskCancelledWhileWorking() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		ProgressTask<Void, Void, Boolean> task = new ProgressTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				started.countDown();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					events.add("interrupted");
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				events.add("done");
			}

			@Override
			protected void onCancelled(Boolean result) {
				events.add("cancelled");
			}
		};
		assertEquals(TaskState.PENDING, task.getState());
		task.executeOnExecutor(ProgressTask.threadPoolExecutor);
		assertEquals(TaskState.RUNNING, task.getState());
		assertTrue(started.await(5, TimeUnit.SECONDS));

		assertTrue(task.cancel(true));
		assertTrue(task.isCancelled());
		Jobs.waitFor("cancelled", () -> events.contains("cancelled"));
		assertEquals(Arrays.asList("interrupted", "cancelled"), events);
		assertEquals(TaskState.FINISHED, task.getState());
		try {
			task.execute();
			fail("a finished task ran again");
		} catch (IllegalStateException expected) {
		}
	}

	/** The three panels' paths, last local and last network paths survive a save and restore. */
	@Test
	public void panelPathsSurviveARestart() {
		PanelState state = new PanelState(app());
		assertEquals(Constants.homeScheme, state.getPanelPath(0));
		assertEquals(Constants.serverScheme, state.getActiveLastNetworkPath());

		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		state.setCurrentIndex(1);
		state.setPath(music.getPath());
		state.updateActiveLastLocalPath();
		state.setLastNetworkPath("smb://192.0.2.1/share/");
		Bundle saved = new Bundle();
		state.saveState(saved);

		PanelState restored = new PanelState(app());
		restored.restoreState(saved);
		restored.setCurrentIndex(1);
		assertEquals(music.getPath(), restored.getPanelPath(1));
		assertEquals(music.getPath(), restored.getActivePanelPath());
		assertEquals("smb://192.0.2.1/share/", restored.getActiveLastNetworkPath());
		assertEquals(Constants.homeScheme, restored.getPanelPath(0));
	}

	/** The recycle bin is purged of old items only when less than the reserve (2048 MB) is free. */
	@Test
	public void freeSpaceReserveAboveTwoGigabytes() {
		String root = Environment.getExternalStorageDirectory().getPath();
		ShadowStatFs.registerStats(root, 1000000, 25600, 25600);
		assertTrue(FileUtils.isFreeSpaceBelow(2048));
		ShadowStatFs.registerStats(root, 10000000, 2621440, 2621440);
		assertFalse(FileUtils.isFreeSpaceBelow(2048));
	}

	/** A server's URL keeps the user's login as typed and names the share as a folder. */
	@Test
	public void serverUrlKeepsTheLoginAndTheShare() {
		SmbServer server = new SmbServer("nas", "192.0.2.7", 0L, false, "me", "p@ss/1", "s", null, 0);
		String url = server.getUrl();
		String[] login = new String[3];
		NetworkUtils.parseCredentialsUrl(url, login);
		assertEquals("me", login[0]);
		assertEquals("p@ss/1", login[1]);
		assertTrue(url, url.endsWith("/s/"));
	}

	/** The player's request reuses the stream opener made with its server's login; another login gets its own. */
	@Test
	public void streamOpenerFollowsTheServerAndLogin() {
		AXStreamService.sharedStreamServer = null;
		Object first = AXStreamService.getStreamFor(Uri.parse("smb://me:pw@192.0.2.7/s/a.mp3"));
		assertSame(first, AXStreamService.getStreamFor(Uri.parse("smb://192.0.2.7/s/a.mp3")));
		assertNotSame(first, AXStreamService.getStreamFor(Uri.parse("smb://you:pw2@192.0.2.8/t/b.mp3")));
	}

	/** Zipx is an archive type the app does not open. */
	@Test
	public void zipxIsAnUnsupportedArchive() {
		assertEquals(0, MimeTypeHelper.archiveType("", "application/zipx"));
	}

	/** An app with two launcher activities is listed, and its APK counted, once. */
	@Test
	public void appWithTwoLauncherActivitiesCountsOnce() throws IOException {
		AXAppsCacheService.scanApps(app());
		int apps = AppSizeTracker.getAppCount();
		long size = AppSizeTracker.getTotalSize();
		File apk = file(app().getFilesDir(), "demo.apk", 10, 1000000000000L);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		for (String activity : new String[] { "Main", "Widgets" }) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = "com.example.demo";
			ri.activityInfo.name = "com.example.demo." + activity;
			ri.activityInfo.enabled = true;
			ri.activityInfo.applicationInfo = new ApplicationInfo();
			ri.activityInfo.applicationInfo.packageName = "com.example.demo";
			ri.activityInfo.applicationInfo.sourceDir = apk.getPath();
			Shadows.shadowOf(app().getPackageManager()).addResolveInfoForIntent(main, ri);
		}
		AXAppsCacheService.scanApps(app());
		assertEquals(apps + 1, AppSizeTracker.getAppCount());
		assertEquals(size + apk.length(), AppSizeTracker.getTotalSize());
	}

	/** A large picture's thumbnail is decoded near the 128 px target, not at a quarter of its size. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void largePictureDecodesNearTheThumbnailSize() throws IOException {
		File png = new File(app().getFilesDir(), "big.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bitmap thumb = ImageDecoder.decodeFile(png);
		assertTrue("width " + thumb.getWidth(), thumb.getWidth() <= 256);
	}
}
