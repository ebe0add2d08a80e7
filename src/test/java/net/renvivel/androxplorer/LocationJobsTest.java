/*
 * Tests that drive the launcher through the Jobs helpers under Robolectric, acting on a small file
 * tree that files() rebuilds in external storage before each test. Each test first calls startIn
 * (directly or through startInFolder), which fills home and app and taps down from the home tiles
 * into a folder. The test then acts as a user would and checks the activities started, the files
 * on disk, rows in the app's providers, or the texts shown in the grid. Every helper below reads
 * home or app, so none may run before startIn.
 */
package net.renvivel.androxplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;

import net.renvivel.androxplorer.fileops.ShareSource;
import net.renvivel.androxplorer.phone.AXAppsSelectionActivity;
import net.renvivel.androxplorer.phone.AXOpenAsActivity;
import net.renvivel.androxplorer.phone.AXPropertiesActivity;
import net.renvivel.androxplorer.provider.AssociateColumns;
import net.renvivel.androxplorer.search.SearchQueryListener;
import net.renvivel.androxplorer.services.CacheHolder;
import net.renvivel.androxplorer.ui.AppEntry;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;

/** Open, create, rename, search and thumbnail files, driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	/**
	 * Storage root from Environment, read again before each test once storage is marked mounted.
	 */
	private File root;
	/**
	 * The docs folder that startInFolder opens; startIn takes any other folder instead.
	 */
	private File folder;
	/**
	 * Set only by startIn, together with app; null until then.
	 */
	private AndroXplorerHomeActivity home;
	private AndroXplorerApp app;

	/**
	 * Runs before each test; mkdirs on an existing folder does nothing, and write replaces earlier
	 * contents, so a tree left by an earlier test is reset to these bytes.
	 */
	@Before
	public void files() throws IOException {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		folder = new File(root, "docs");
		folder.mkdirs();
		write(new File(folder, "alpha.txt"), "alpha");
		write(new File(folder, "beta.jpg"), "jpg");
		new File(folder, "sub").mkdirs();
		// The upper-case name in a subfolder lets the search test tell case-insensitive matching
		// ("ALP" finds alpha.txt and Alpine.TXT) from case-sensitive matching ("Alp" finds only
		// Alpine.TXT).
		write(new File(folder, "sub/Alpine.TXT"), "deep");
	}

	/**
	 * Writes the text as UTF-8, replacing any earlier contents of the file.
	 */
	private static void write(File f, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private void startInFolder() {
		startIn(folder);
	}

	/**
	 * The parameter hides the folder field. Each tap is preceded by a wait for the listing,
	 * because Jobs.tap looks up the index in the location shown at that moment. A tap made before
	 * the new listing arrives would search the old one.
	 */
	private void startIn(File folder) {
		home = Jobs.startHome().get();
		app = (AndroXplorerApp) home.getApplication();
		// Applied after startHome, so it only affects code that reads the preference later; commit
		// writes it synchronously.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hide_animation", true).commit();
		Jobs.waitFor("home tiles", () -> listedText().contains("SD card"));
		tap("SD card");
		waitListing(root.getAbsolutePath());
		// The leading slash makes the path-end match pick the entry named exactly docs, not one
		// whose name merely ends in it.
		tap("/" + folder.getName());
		waitListing(folder.getAbsolutePath());
	}

	private FileManager location() {
		return Jobs.location(home);
	}

	/**
	 * The wait needs both the expected path and a non-empty listing, so a folder with no entries
	 * would time out. On failure the message gains the current path and the class and size of the
	 * shown location.
	 */
	private void waitListing(final String path) {
		try {
			Jobs.waitFor("listing of " + path, () -> path.equals(app.getPanelState().getCurrentPath())
					&& location() != null && location().getItemCount() > 0);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " (at " + app.getPanelState().getCurrentPath() + ", "
					+ (location() == null ? "no location" : location().getClass().getSimpleName() + " " + location().getItemCount()) + ")");
		}
	}

	private int indexOf(String pathEnd) {
		return Jobs.indexOf(home, pathEnd);
	}

	private void tap(String pathEnd) {
		Jobs.tap(home, pathEnd);
	}

	private void longPress(String pathEnd) {
		Jobs.longPress(home, pathEnd);
	}

	/**
	 * The texts are joined with "|", so contains checks are substring checks across all shown
	 * names.
	 */
	private String listedText() {
		return String.join("|", Jobs.listed(home));
	}

	/**
	 * Each call takes the next queued started activity, so a second call sees a later start; it
	 * returns null when none is queued.
	 */
	private Intent started() {
		return Shadows.shadowOf(home).getNextStartedActivity();
	}

	// A file without a stored choice goes to the system viewer (ACTION_VIEW with its
	// type); a text type whose stored choice is this app opens in the editor.
	@Test
	public void opensFilesInTheViewerOrTheEditor() {
		startInFolder();
		tap("/beta.jpg");
		Intent view = started();
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());
		assertEquals(Uri.fromFile(new File(folder, "beta.jpg")), view.getData());

		// The row is keyed by the CRC-64 hex of the MIME type, the same key the default-app test
		// expects the app itself to store.
		ContentValues choice = new ContentValues();
		choice.put("associate_id", Crc64.crc64Hex("text/plain"));
		choice.put("associate_package", "net.renvivel.androxplorer");
		choice.put("associate_mimetype", "text/plain");
		app.getContentResolver().insert(AssociateColumns.contentUri, choice);
		tap("/alpha.txt");
		Intent edit = started();
		assertNotNull(edit);
		assertEquals("net.renvivel.androxplorer.text.AXTextEditorActivity", edit.getComponent().getClassName());
		assertEquals(new File(folder, "alpha.txt").getAbsolutePath(), edit.getStringExtra("dFileName"));
	}

	// A file of unknown type asks what to open it as; "text" hands it to a text viewer
	// through the app's provider and closes the question.
	@Test
	public void opensAFileOfUnknownTypeAsTheChosenType() throws IOException {
		// Written before startInFolder so the file is already in the first listing of docs.
		write(new File(folder, "notes.qqz"), "plain words");
		startInFolder();
		tap("/notes.qqz");
		Intent ask = started();
		assertNotNull(ask);
		assertEquals(AXOpenAsActivity.class.getName(), ask.getComponent().getClassName());

		// The started intent only sits in the queue; the popup has to be built from it to run.
		Activity popup = Robolectric.buildActivity(AXOpenAsActivity.class, ask).setup().get();
		popup.findViewById(R.id.radio_opa_text).performClick();
		Jobs.idle();
		Intent view = Shadows.shadowOf(popup).getNextStartedActivity();
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// Only the start and end of the content URI are checked; the segment between them is left
		// open.
		assertTrue(view.getDataString(), view.getDataString().startsWith("content://net.renvivel.androxplorer/")
				&& view.getDataString().endsWith("/docs/notes.qqz"));
		assertTrue(popup.isFinishing());
	}

	// Properties -> open with lists the viewers of the file's type; the one tapped is stored
	// for that MIME type and the next tap on such a file starts it.
	@Test
	public void storesTheChosenDefaultAppPerType() throws Exception {
		// The fake viewer and its ACTION_VIEW image/jpeg filter are registered before the launcher
		// starts, so it is there when the app asks the package manager for viewers of the type.
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ShowActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/jpeg");
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
		startInFolder();
		longPress("/beta.jpg");
		Jobs.pressMore(home, R.id.actionbar_compat_properties);
		Intent propsIntent = started();
		assertEquals(AXPropertiesActivity.class.getName(), propsIntent.getComponent().getClassName());
		Activity props = Robolectric.buildActivity(AXPropertiesActivity.class, propsIntent).setup().get();
		props.findViewById(R.id.actionbar_compat_openwith).performClick();
		Intent chooseIntent = Shadows.shadowOf(props).getNextStartedActivity();
		assertEquals(AXAppsSelectionActivity.class.getName(), chooseIntent.getComponent().getClassName());
		Activity choose = Robolectric.buildActivity(AXAppsSelectionActivity.class, chooseIntent).setup().get();
		GridView apps = (GridView) choose.findViewById(R.id.foldergrid);
		// Stays -1 when the viewer is missing, which the assertion below reports with the count
		// listed.
		int pos = -1;
		for (int i = 0; i < apps.getCount(); i++) {
			if ("org.example.viewer".equals(((AppEntry) apps.getItemAtPosition(i)).packageName)) {
				pos = i;
			}
		}
		assertTrue("viewer listed among " + apps.getCount(), pos >= 0);
		apps.performItemClick(null, pos, pos);
		Jobs.idle();

		// The click should have stored one row for image/jpeg, keyed by the CRC-64 hex of that
		// type.
		Cursor row = app.getContentResolver().query(AssociateColumns.contentUri,
				new String[] { "associate_id", "associate_package" }, "associate_mimetype = ?",
				new String[] { "image/jpeg" }, null);
		assertTrue(row.moveToFirst());
		assertEquals(Crc64.crc64Hex("image/jpeg"), row.getString(0));
		assertEquals("org.example.viewer", row.getString(1));
		row.close();

		// The selection left by the long press is cleared before the tap, so the tap is checked
		// with no entry selected.
		Jobs.pressMore(home, R.id.actionbar_compat_deselect_all);
		tap("/beta.jpg");
		Intent open = started();
		assertNotNull(open);
		assertEquals(viewer, open.getComponent());
		assertEquals(Uri.fromFile(new File(folder, "beta.jpg")), open.getData());
	}

	// The menu_new item opens the "create new" popup; the folder name it returns creates the folder,
	// which is then listed.
	@Test
	public void createsAFolder() {
		startInFolder();
		// The menu item is fired directly. Only the start of the popup is checked; it is not run,
		// and createNewFolder is called with a folder name in its place.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
		Intent ask = started();
		assertNotNull(ask);
		assertEquals("net.renvivel.androxplorer.phone.AXCreateNewActivity", ask.getComponent().getClassName());

		home.createNewFolder("fresh");
		final File fresh = new File(folder, "fresh");
		// Disk first, then listing: the entry appears in the grid only after a later refresh.
		Jobs.waitFor("folder on disk", () -> fresh.isDirectory());
		Jobs.waitFor("folder listed", () -> listedText().contains("fresh"));
		assertTrue(location().getEntry(indexOf("/fresh")).isDirectory());
	}

	// Rename of the selected entry renames it on disk and in the list.
	@Test
	public void renamesTheSelectedEntry() {
		startInFolder();
		longPress("/alpha.txt");
		Jobs.pressMore(home, R.id.actionbar_compat_rename);
		Intent ask = started();
		assertNotNull(ask);
		assertEquals("net.renvivel.androxplorer.phone.AXTextEntryActivity", ask.getComponent().getClassName());

		home.renameSelected("omega.txt");
		final File omega = new File(folder, "omega.txt");
		// Both conditions are checked, so a copy that leaves alpha.txt in place does not pass.
		Jobs.waitFor("renamed on disk", () -> omega.exists() && !new File(folder, "alpha.txt").exists());
		Jobs.waitFor("renamed in the list", () -> listedText().contains("omega.txt") && !listedText().contains("alpha.txt"));
	}

	// A submitted query lists the matching names below the storage folder, none from the
	// app's own cache (case ignored by default, kept when asked, regular expressions when set) and
	// is kept as a recent suggestion; the clear-history setting empties the suggestions.
	@Test
	public void searchesByNameWithTheSettings() throws IOException {
		// alpcache.txt also matches "ALP"; the count of exactly two below shows files under the
		// app's cache folder are left out.
		File cache = new File(root, "Android/data/net.renvivel.androxplorer/cache");
		cache.mkdirs();
		write(new File(cache, "alpcache.txt"), "cached");
		startInFolder();
		new SearchQueryListener(home).onQueryTextSubmit("ALP");
		Jobs.waitFor("search results", () -> Constants.searchScheme.equals(app.getPanelState().getCurrentPath())
				&& location() instanceof ShareSource && location().getItemCount() == 2);
		// String.valueOf turns a missing toast into the text "null", so the wait keeps polling
		// instead of throwing.
		Jobs.waitFor("search done", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Search done"));
		assertEquals("Search done: 2 matches", ShadowToast.getTextOfLatestToast());
		String shown = listedText();
		assertTrue(shown, shown.contains("alpha.txt") && shown.contains("Alpine.TXT"));
		assertFalse(shown, shown.contains("beta.jpg"));

		Cursor recent = app.getContentResolver().query(
				Uri.parse("content://net.renvivel.androxplorer.axsearchrovider/suggestions"),
				new String[] { "query" }, null, null, null);
		assertNotNull(recent);
		assertTrue(recent.moveToFirst());
		assertEquals("ALP", recent.getString(0));
		recent.close();

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("case_sensitive_key", true).commit();
		new SearchQueryListener(home).onQueryTextSubmit("Alp");
		// Under case-sensitive matching, "Alp" no longer matches alpha.txt, leaving Alpine.TXT
		// alone.
		Jobs.waitFor("case-sensitive results", () -> location() instanceof ShareSource && location().getItemCount() == 1
				&& location().getEntry(0).getPath().endsWith("Alpine.TXT"));

		// The case-sensitive setting is still on, so the pattern is matched with case kept.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("regular_expression_key", true).commit();
		new SearchQueryListener(home).onQueryTextSubmit("^b.*\\.jpg$");
		Jobs.waitFor("regex results", () -> location() instanceof ShareSource && location().getItemCount() == 1
				&& location().getEntry(0).getPath().endsWith("beta.jpg"));

		// With the clear-history setting on, even the query "beta" submitted here must leave no
		// suggestion row.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("clear_search_history_key", true).commit();
		new SearchQueryListener(home).onQueryTextSubmit("beta");
		recent = app.getContentResolver().query(
				Uri.parse("content://net.renvivel.androxplorer.axsearchrovider/suggestions"),
				new String[] { "query" }, null, null, null);
		assertEquals(0, recent.getCount());
		recent.close();
	}

	// An image and a video in a listed folder get thumbnails, which are kept in the image
	// and video caches under the entry's id and modification time.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void makesAndCachesThumbnails() throws IOException {
		// Native graphics mode lets compress write a real PNG that the thumbnail code can decode.
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		File pictures = new File(root, "pictures");
		pictures.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(pictures, "pic.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String clip = new File(pictures, "clip.mp4").getPath();
		// The clip's bytes are arbitrary. The shadow retriever serves the width, height, duration
		// and the frame at 500000 microseconds registered below for this path.
		write(new File(clip), "frames");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addFrame(clip, 500000, picture);
		startIn(pictures);
		// Entries are read before the wait, and their id and modification time are the keys
		// checked in both caches.
		final FileEntry pic = location().getEntry(indexOf("/pic.png"));
		final FileEntry video = location().getEntry(indexOf("/clip.mp4"));
		Jobs.waitFor("cached thumbnails", () -> listedText().contains("pic.png")
				&& CacheHolder.getImageSession().hasEntry(pic.getId(), pic.getLastModified())
				&& CacheHolder.getVideoSession().hasEntry(video.getId(), video.getLastModified()));
		// Reads the cached image back by id with a time argument of 0L and expects data.
		assertNotNull(CacheHolder.getImageSession().readEntry(pic.getId(), 0L));
	}
}
