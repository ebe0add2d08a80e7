/*
 * Exercises the home activity as a user would under Robolectric. A fixture under the external
 * storage root provides alpha, which holds files of 300, 200 and 100 bytes, a dot-named .secret
 * and a sub folder, plus an empty beta. Tests move around by tapping tiles and entries through the
 * Jobs helpers, then wait on the panel state's current path and listing. They read results back
 * from the active FileManager, views, started intents and the default shared preferences, where
 * sort and view style are kept under keys ending in the panel index 0.
 */
package net.renvivel.androxplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import net.renvivel.androxplorer.phone.AXAboutUsActivity;
import net.renvivel.androxplorerbase.c.ItemInfo;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;

/** Home, browsing, sorting, selection, help, about, the Pro tile and the tablet dashboard, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private File root;
	private AndroXplorerHomeActivity home;
	private AndroXplorerApp app;

	@Before
	public void files() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		File alpha = new File(root, "alpha");
		alpha.mkdirs();
		new File(root, "beta").mkdirs();
		write(new File(alpha, "big.txt"), 300);
		write(new File(alpha, "mid.txt"), 200);
		write(new File(alpha, "small.txt"), 100);
		// The dot-named file is absent from listings until show_hidden_file is turned on, which
		// the browsing test checks both ways.
		write(new File(alpha, ".secret"), 10);
		new File(alpha, "sub").mkdirs();
		// sub holds one file, and it counts as the fourth visible item in alpha, which is the
		// count select-all gives.
		write(new File(alpha, "sub/inner.txt"), 1);
	}

	/**
	 * Writes the given number of zero bytes, which is the size the size sort orders by.
	 */
	private static void write(File f, int size) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	private void start() {
		home = Jobs.startHome().get();
		app = (AndroXplorerApp) home.getApplication();
	}

	private FileManager location() {
		return Jobs.location(home);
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
	 * Needs both the path and a non-empty listing. On timeout, the error is thrown again with the
	 * actual path, manager and listed text, to show where navigation ended.
	 */
	private void openFolder(final String path) {
		try {
			Jobs.waitFor("listing of " + path, () -> path.equals(app.getPanelState().getCurrentPath())
					&& location() != null && location().getItemCount() > 0);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " but at " + app.getPanelState().getCurrentPath() + " " + location() + " " + listedText());
		}
	}

	private String alphaPath() {
		return new File(root, "alpha").getAbsolutePath();
	}

	private void goToAlpha() {
		tap("SD card");
		openFolder(root.getAbsolutePath());
		tap("/alpha");
		openFolder(alphaPath());
	}

	private String listedText() {
		return String.join("|", Jobs.listed(home));
	}

	/**
	 * Pops the next started-activity intent, or null once none is left. Each call consumes one.
	 */
	private Intent started() {
		return Shadows.shadowOf(home).getNextStartedActivity();
	}

	// The launcher opens on the home scheme with its tiles and three workspace pages.
	@Test
	public void opensOnTheHomeDashboard() {
		start();
		assertEquals(Constants.homeScheme, app.getPanelState().getCurrentPath());
		List<String> shown = Jobs.listed(home);
		assertTrue(shown.toString(), shown.contains("My device"));
		assertTrue(shown.toString(), shown.contains("Recycle bin"));
		assertTrue(shown.toString(), shown.contains("Get AndroXplorer Pro"));
		ViewPager pager = (ViewPager) home.findViewById(R.id.axworkspace);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(home, app.getBackgroundContext());
	}

	// Tap into folders, hidden files follow the setting, back goes up, the left panel's
	// path list jumps to a parent, and the pager switches workspaces (the new page opens the
	// current folder and shows its own title icon).
	@Test
	public void browsesFoldersBackAndWorkspaces() {
		start();
		goToAlpha();
		// names() reads the FileManager entries, while listedText reads what the screen shows, so
		// sub is checked in both.
		String shown = names();
		assertTrue(shown, shown.contains("small.txt") && shown.contains("sub"));
		assertFalse(shown, shown.contains(".secret"));
		assertTrue(listedText(), listedText().contains("sub"));
		// Laid out at phone size, the folder's grid shows below a top bar of normal height.
		Jobs.layout(home.getWindow().getDecorView());
		View bar = home.findViewById(R.id.actionbar_compat_top);
		int[] barAt = new int[2], gridAt = new int[2];
		bar.getLocationInWindow(barAt);
		Jobs.grid(home).getLocationInWindow(gridAt);
		// The grid must start at or below the bar's bottom edge and have a height, so it is
		// neither hidden under the bar nor collapsed.
		assertTrue(bar.getHeight() + " px bar", gridAt[1] >= barAt[1] + bar.getHeight() && Jobs.grid(home).getHeight() > 0);
		Button title = home.getActionBarHelper().getTitleView();
		assertTrue(title.getText().toString(), title.getText().toString().contains("alpha"));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_hidden_file", true).commit();
		// The preference is committed first, then updateWorkspace rebuilds the listing, after
		// which .secret must appear.
		home.updateWorkspace(true);
		Jobs.waitFor("hidden file", () -> names().contains(".secret"));

		tap("/sub");
		openFolder(new File(alphaPath(), "sub").getAbsolutePath());
		home.onBackPressed();
		Jobs.waitFor("back in alpha", () -> alphaPath().equals(app.getPanelState().getCurrentPath()));

		// The left spinner opens a drop-down whose grid holds SelectedPath items. The loop keeps
		// the last one whose path is the storage root.
		home.onClick(home.findViewById(R.id.left_spinner_id));
		Jobs.idle();
		GridView paths = (GridView) ((net.renvivel.androxplorer.ui.AXDropDownPanel) home.findViewById(R.id.topPanel_left)).getContent();
		int up = -1;
		for (int i = 0; i < paths.getAdapter().getCount(); i++) {
			if (root.getAbsolutePath().equals(((net.renvivel.androxplorerbase.c.SelectedPath) paths.getAdapter().getItem(i)).path)) {
				up = i;
			}
		}
		assertTrue("storage root offered in the path list", up >= 0);
		paths.performItemClick(null, up, up);
		openFolder(root.getAbsolutePath());
		tap("/alpha");
		openFolder(alphaPath());

		ViewPager pager = (ViewPager) home.findViewById(R.id.axworkspace);
		pager.setCurrentItem(1);
		Jobs.idle();
		assertEquals(1, app.getPanelState().getCurrentIndex());
		// The index is read right after idling, but the path of panel 1 is waited for because its
		// listing arrives later.
		Jobs.waitFor("second workspace lists the folder", () -> alphaPath().equals(app.getPanelState().getPanelPath(1)));
		assertEquals(R.drawable.title_icon_second, Shadows.shadowOf(((ImageView) home.findViewById(R.id.views_indicator)).getDrawable()).getCreatedFromResId());
		pager.setCurrentItem(0);
		Jobs.idle();
		assertEquals(0, app.getPanelState().getCurrentIndex());
		assertEquals(R.drawable.title_icon_first, Shadows.shadowOf(((ImageView) home.findViewById(R.id.views_indicator)).getDrawable()).getCreatedFromResId());
	}

	// The right panel sorts by size (folders first), choosing it again reverses the order
	// (files first), and menu_view cycles the view style; both are kept in the preferences.
	@Test
	public void sortsBySizeAndCyclesViewStyle() {
		start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("hide_animation", true).commit();
		goToAlpha();

		home.onClick(home.findViewById(R.id.right_spinner_id));
		Jobs.idle();
		GridView sortGrid = findSortGrid();
		// The size item is looked up by resourceId rather than by position in the sort grid.
		int size = sortItem(sortGrid, R.id.radio_size);
		sortGrid.performItemClick(null, size, size);
		Jobs.idle();
		// Choosing size stores 2 under SortBy0, the sort key of panel 0.
		assertEquals(2, prefs.getInt("SortBy0", -1));
		// Ascending by size with folders first: sub, then the files of 100, 200 and 300 bytes.
		assertOrder("sub", "small.txt", "mid.txt", "big.txt");

		home.onClick(home.findViewById(R.id.right_spinner_id));
		Jobs.idle();
		// Choosing the same item again flips the direction, stored as false under ASC0. Files now
		// come first, largest first, and sub last.
		sortGrid.performItemClick(null, size, size);
		Jobs.idle();
		assertFalse(prefs.getBoolean("ASC0", true));
		assertOrder("big.txt", "mid.txt", "small.txt", "sub");

		// menu_view only has to change the mode. The new value, read from the provider, must also
		// be what ViewStyle0 holds.
		int style = app.getPanelStateProvider().getViewMode(0);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view));
		Jobs.idle();
		int next = app.getPanelStateProvider().getViewMode(0);
		assertTrue(style != next);
		assertEquals(next, prefs.getInt("ViewStyle0", -1));
	}

	private GridView findSortGrid() {
		View panel = home.findViewById(R.id.topPanel_right);
		return (GridView) ((net.renvivel.androxplorer.ui.AXDropDownPanel) panel).getContent();
	}

	/**
	 * Returns the grid position whose ItemInfo has the given resource id, and fails the test if
	 * none has it.
	 */
	private static int sortItem(AdapterView<?> grid, int id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ItemInfo) grid.getAdapter().getItem(i)).resourceId == id) {
				return i;
			}
		}
		throw new AssertionError("no sort item " + id);
	}

	/**
	 * Space-separated entry names of the active listing in listing order, used for contains checks
	 * and in failure messages.
	 */
	private String names() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < location().getItemCount(); i++) {
			b.append(location().getEntry(i).getName()).append(' ');
		}
		return b.toString();
	}

	/**
	 * Each name must sit at a higher position than the one before it, and the listing must hold
	 * exactly as many entries as names given.
	 */
	private void assertOrder(String... ends) {
		FileManager fm = location();
		int at = -1;
		for (String end : ends) {
			int i = indexOf("/" + end);
			assertTrue(end + " out of order: " + names(), i > at);
			at = i;
		}
		assertEquals(ends.length, fm.getItemCount());
	}

	// A long press starts selection mode, taps add to it, select all / invert / deselect
	// (pressed in the panel the bar's "N selected" button opens) change it, and the count is shown
	// on the selection bar.
	@Test
	public void selectsAndShowsTheCount() {
		start();
		goToAlpha();
		longPress("/small.txt");
		assertTrue(home.isSelectionMode());
		assertEquals(1, location().getSelectionCount());
		tap("/big.txt");
		assertEquals(2, location().getSelectionCount());
		assertEquals(selected(2), moreLabel());

		// Select all gives 4: the three visible files and sub, with .secret hidden.
		Jobs.pressMore(home, R.id.actionbar_compat_select_all);
		assertEquals(4, location().getSelectionCount());
		assertEquals(selected(4), moreLabel());

		// Tapping big.txt again drops it, leaving 3 of 4 selected. Inverting then selects big.txt
		// alone.
		tap("/big.txt");
		Jobs.pressMore(home, R.id.actionbar_compat_invert_select);
		assertEquals(1, location().getSelectionCount());
		assertTrue(location().getEntry(indexOf("/big.txt")).isSelected());

		Jobs.pressMore(home, R.id.actionbar_compat_deselect_all);
		assertEquals(0, location().getSelectionCount());
		assertFalse(home.isSelectionMode());
	}

	/**
	 * Resolves the plural resource with n as both the quantity and the format argument.
	 */
	private String selected(int n) {
		return app.getResources().getQuantityString(R.plurals.menu_select_items, n, n);
	}

	private String moreLabel() {
		return ((Button) home.findViewById(R.id.more_spinner_id)).getText().toString();
	}

	// Help opens the browser at the help address (a toast when there is none); about
	// opens the about box titled with the app name.
	@Test
	public void helpAndAbout() {
		start();
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		Intent help = started();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(home.getString(R.string.home_online_help), help.getDataString());

		// With activity checking on, no activity resolves the browser intent, so the second help
		// press shows the browser_not_found toast instead.
		Shadows.shadowOf(app).checkActivities(true);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(home.getString(R.string.browser_not_found), ShadowToast.getTextOfLatestToast());
		// Turned off again so the about intent below is recorded without having to resolve.
		Shadows.shadowOf(app).checkActivities(false);

		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		Intent about = started();
		assertEquals("net.renvivel.androxplorer.phone.AXAboutUsActivity", about.getComponent().getClassName());
		assertEquals(home.getString(R.string.app_name), about.getStringExtra("dTitle"));
		View box = Robolectric.buildActivity(AXAboutUsActivity.class, about).setup().get().getWindow().getDecorView();
		ArrayList<View> title = new ArrayList<View>();
		box.findViewsWithText(title, home.getString(R.string.app_name) + " 1.0", View.FIND_VIEWS_WITH_TEXT);
		assertFalse("titled with the version", title.isEmpty());
	}

	// The Pro tile asks the market for the pro package.
	@Test
	public void proTileOpensTheMarket() {
		start();
		tap("Get AndroXplorer Pro");
		Intent market = started();
		assertNotNull(market);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:net.renvivel.androxplorerpro", market.getDataString());
	}

	// On a large screen the dashboard pane follows menu_navigation and popups open as
	// fragments in the detail popup, closed by its close button.
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsPanesAndPopupFragments() {
		start();
		View left = home.findViewById(R.id.left_panel);
		assertNotNull(left);
		// The starting visibility is read rather than assumed. Toggling must flip both the pane
		// and preferences_show_dashboard, whatever the default was.
		boolean shown = left.getVisibility() == View.VISIBLE;
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_navigation));
		Jobs.idle();
		assertEquals(!shown, left.getVisibility() == View.VISIBLE);
		assertEquals(!shown, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preferences_show_dashboard", shown));

		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		Jobs.idle();
		// On a large screen nothing is started. The about popup is a fragment found by its tag.
		assertNull(started());
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("AXFragmentAboutUs"));

		goToAlpha();
		longPress("/small.txt");
		home.showProperties();
		Jobs.idle();
		assertNull(started());
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("AXFragmentPropFS"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.folder_detail_popup).getVisibility());
		assertTrue(home.getSupportFragmentManager().getBackStackEntryCount() > 0);

		// Closing pops the whole back stack and hides the detail popup.
		home.findViewById(R.id.close_button).performClick();
		Jobs.idle();
		assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.GONE, home.findViewById(R.id.folder_detail_popup).getVisibility());
	}

	// Browsing and sorting rest on one order: a re-sort from the home activity keeps the order the folder
	// loaded with (same field, same direction), and back on the phone leaves the home scheme by
	// finishing after the recycle-bin clean-up service was asked to run.
	@Test
	public void resortKeepsLoadOrderAndBackFromHomeExits() {
		start();
		goToAlpha();
		String loaded = names();
		// The re-sort must leave the order alpha loaded with: sub first, then the files by name.
		home.applySortOrder();
		Jobs.idle();
		assertEquals(loaded, names());
		assertOrder("sub", "big.txt", "mid.txt", "small.txt");

		// The first back goes up from alpha to the storage root. goToHome then returns to the home
		// scheme, from which the next back finishes the activity.
		home.onBackPressed();
		Jobs.waitFor("storage root", () -> root.getAbsolutePath().equals(app.getPanelState().getCurrentPath()));
		home.goToHome();
		Jobs.idle();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		boolean clean = false;
		// Every started service intent is scanned for the clean-up service's class name, and the
		// |= keeps a match once one is found.
		for (Intent i : Shadows.shadowOf(app).getAllStartedServices()) {
			clean |= "net.renvivel.androxplorer.services.AXRecycleCachService".equals(i.getComponent().getClassName());
		}
		assertTrue(clean);
	}

	// System info opens as its own fragment (tag AXFragmentSystemInfo, not the restore
	// tag), and the breadcrumb parent pops one popup level.
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletPopupTagsAndBreadcrumbParent() {
		start();
		home.showSystemInfo();
		Jobs.idle();
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("AXFragmentSystemInfo"));
		assertNull(home.getSupportFragmentManager().findFragmentByTag("AXFragmentRestoreAlert"));

		goToAlpha();
		longPress("/small.txt");
		home.showProperties();
		Jobs.idle();
		((net.renvivel.androxplorer.ui.PropertiesFileSystemFragment) home.getSupportFragmentManager()
				.findFragmentByTag("AXFragmentPropFS")).openWith();
		Jobs.idle();
		assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
		View parent = findText(home.findViewById(R.id.breadcrumbs), home.getString(R.string.action_bar_properties_simple));
		assertNotNull(parent);
		// The breadcrumb's text view may have no listener itself, so the search climbs its parents
		// to the first one that does and clicks that.
		while (!parent.hasOnClickListeners()) {
			parent = (View) parent.getParent();
		}
		parent.performClick();
		Jobs.idle();
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Depth-first search for a TextView whose text equals the string exactly. Returns the first in
	 * child order, or null.
	 */
	private static View findText(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
