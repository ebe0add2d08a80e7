package net.renvivel.androxplorerbase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Device and platform checks: screen class, orientation and the API levels the features need.
 */
public class DeviceUtils {

	/**
	 * Large and extra-large screens use the tablet layout: split panels, and dialogs shown as
	 * fragments instead of separate activities.
	 */
	public static boolean isTablet(Context context) {
		final int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Split panels and fragment dialogs come with the tablet layout.
	 */
	public static boolean canSplitView(Context context) {
		return isTablet(context);
	}

	public static boolean isLargeScreen(Context context) {
		return isTablet(context);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Only dialogs shown as fragments (tablet layout) dismiss themselves; on phones the hosting
	 * activity handles the click.
	 */
	public static boolean shouldDismissDialog(Activity activity) {
		return isTablet(activity);
	}

	public static boolean isInMultiWindow(Activity activity) {
		return Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
	}

	/**
	 * Browsing the LAN (the network location) needs Wi-Fi.
	 */
	public static boolean isNetworkSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isIcsOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * From Honeycomb on, devices need not have a menu key, so the menu entries may need an
	 * on-screen place.
	 */
	public static boolean needsMenuButton() {
		return isHoneycombOrLater();
	}

	/**
	 * View.setOverScrollMode exists from Gingerbread (API 9).
	 */
	public static boolean supportsOverScroll() {
		return isGingerbreadOrLater();
	}

	public static boolean supportsOverscroll() {
		return supportsOverScroll();
	}

	/**
	 * MediaScannerConnection.scanFile(Context, String[], ...) exists from API 8.
	 */
	public static boolean supportsBatchScan() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * ThumbnailUtils.createVideoThumbnail exists from API 8.
	 */
	public static boolean canCreateVideoThumbnail() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * MediaMetadataRetriever.getEmbeddedPicture exists from API 10.
	 */
	public static boolean canExtractAudioArt() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/**
	 * The built-in viewer plays video and audio through VideoView and MediaPlayer, present on
	 * every supported API level.
	 */
	public static boolean isVideoPlaybackSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isAudioPlaybackSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static EditorCommitter getEditorCommitter(Context context) {
		return new EditorCommitter();
	}
}
