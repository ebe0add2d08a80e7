/*
 * Static helpers for formatting dates, sizes and durations, naming backup files, parsing paths and
 * extensions, cleaning smb URLs, percent-escaping and shell quoting, and for probing external
 * storage. Several storage checks compare a path against the primary storage directory, the host's
 * panel storage path and a fixed list of common mount points. canWriteDcim is the write test
 * behind the storage-state methods and may create the DCIM directory.
 */
package net.renvivel.androxplorerbase.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;

import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.ui.DeviceUtils;

public class FileUtils {

	public static final char separatorChar = File.separatorChar;
	public static final String separator = File.separator;

	/**
	 * Colons and spaces in the formatted date become underscores. A random number from 0 to 999999
	 * and the backup extension follow, so names made in the same minute differ only by that
	 * number.
	 */
	public static String createBackupFileName() {
		// Create a backup filename consisting of the prefix, the date and a
		// random number
		final String dateStr = formatDate(TimeUtils.now()).replace(":", "_");
		String fn = "AXBackupData";
		fn = fn + "_" + dateStr.replace(" ", "_");
		Random rand = new Random();
		fn = fn + "_" + rand.nextInt(1000000);
		// append extension
		fn = fn + Constants.backupExtension;
		return fn;
	}

	public static String formatDate(long timeStamp) {
		Date dt = new Date(timeStamp);
		final Calendar cal = Calendar.getInstance();
		String dateFormat = "MMM dd hh:mm";
		// Timestamps from the current calendar year show the time of day; other years show the
		// year instead.
		if ((dt.getYear() + 1900) != cal.get(Calendar.YEAR)) {
			dateFormat = "MMM dd  yyyy";
		}
		final String fileDate = (String) DateFormat.format(dateFormat, dt);
		return fileDate;
	}

	/**
	 * Uses powers of 1024 with one decimal place, and the comparisons are strict, so exactly 1024
	 * bytes stays in bytes. Example: 1536 gives 15360/1024 = 15, then 1.5, so "1.5K" plus suffix.
	 * The byte branch alone puts a space before the suffix.
	 */
	public final static String formatSize(long size, final String suffix) {
		double GB = 1024.0 * 1024.0 * 1024.0;
		double MB = 1024.0 * 1024.0;
		double KB = 1024.0;
		String value = null;
		if (size > GB) {
			value = Math.round(size * 10 / (double) GB) / 10.0 + "G" + suffix;
		} else if (size > MB) {
			value = Math.round(size * 10 / (double) MB) / 10.0 + "M" + suffix;
		} else if (size > KB) {
			value = (double) (Math.round(size * 10 / KB) / 10.0) + "K" + suffix;
		} else {
			value = size + " " + suffix;
		}
		return value;
	}

	public static String formatDateWithPatterns(long timeStamp, String datePattern,
			String yearPattern) {
		Date dt = new Date(timeStamp);
		String dateFormat = yearPattern;
		if ((dt.getYear() + 1900) == Calendar.getInstance().get(Calendar.YEAR)) {
			dateFormat = datePattern;
		}
		final String fileDate = (String) DateFormat.format(dateFormat, dt);
		return fileDate;
	}

	/**
	 * Tries name + 1, 2, 3, ... + extension until nothing exists there. Example: /sdcard/a.txt
	 * leaves "/a.txt", which splits into "/a" and ".txt", giving /sdcard/a1.txt and then
	 * /sdcard/a2.txt. A path is only free at the moment it is checked.
	 */
	public static final String findUnusedPath(File file) {
		String path = file.getAbsolutePath();
		final String parent = file.getParent();
		String dir;
		if (parent == null || parent.equals(separator)) {
			dir = "";
		} else {
			path = path.substring(parent.length());
			dir = parent;
		}
		final String name = FileUtils.removeExtension(path);
		final String suffix = getDotExtension(path);
		int count = 1;
		while (true) {
			final String trial = dir + name
					+ Integer.toString(count) + suffix;
			final File trialFile = new File(trial);
			if (!trialFile.exists()) {
				return trial;
			}
			count++;
		}
	}

	/**
	 * Image files, and video or audio when playback is supported, get their action from
	 * MediaActions, except audio on smb paths. Otherwise a non-smb entry gets action 2 for the APK
	 * type, or when a viewer app exists and the entry is not external-only (&& binds tighter than
	 * ||). In any other case the action stays as it was.
	 */
	public static void updateFileAction(FileEntry fileEntry, String mimeType,
			Context context) {
		if (mimeType.contains("image")
				|| (DeviceUtils.isVideoPlaybackSupported() && mimeType
						.contains("video"))
				|| (mimeType.contains("audio")
						&& DeviceUtils.isAudioPlaybackSupported() && !isSmbPath(fileEntry.getPath()))) {
			fileEntry.setAction(MediaActions.getAction(fileEntry.getPath()));
		} else {
			if (!isSmbPath(fileEntry.getPath())
					&& (mimeType.contains("vnd.android.package-archive")
							|| (hasViewerApp(context, fileEntry.getPath(),
									mimeType)) && !fileEntry.isExternalOnly())){
								
				fileEntry.setAction(2);
			}
		}
	}

	/** Closes c, if any, ignoring a failure to close. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean isFreeSpaceBelow(int space) {
		// space is in MiB; the 1024L factors make the product a long, so 3000 gives 3145728000
		// bytes without int overflow.
		final long testsize = space * 1024L * 1024L;
		final long fileSystemAvailableSpace = StorageUtils
				.getExternalAvailableBytes();
		return fileSystemAvailableSpace < testsize;
	}

	public static boolean hasViewerApp(Context mContext, final String filename,
			final String mimetype) {
		// True only when some activity can ACTION_VIEW this file Uri and MIME type, and the last
		// match's icon loads as non-null.
		PackageManager packageManager = mContext.getPackageManager();

		Uri uri = Uri.fromFile(new File(filename));
		Intent test = new Intent(Intent.ACTION_VIEW);
		test.setDataAndType(uri, mimetype);

		List<ResolveInfo> list = packageManager.queryIntentActivities(test,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (list != null && list.size() > 0) {
			ResolveInfo ri = list.get(list.size() - 1);
			Drawable d = ri.loadIcon(packageManager);
			if (d != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * File.equals compares path strings, so "..", symlinks and relative paths are not resolved; a
	 * file counts as inside itself.
	 */
	public final static boolean isInside(final File subset, final File superset) {
		if (subset.equals(superset)) {
			return true;
		}
		File parent = subset.getParentFile();
		while (parent != null) {
			if (parent.equals(superset)) {
				return true;
			}
			parent = parent.getParentFile();
		}
		return false;
	}

	/**
	 * Matches the whole path, ignoring case, against the primary directory, the host path when
	 * non-empty, and fixed mount points including /sdcard. A subdirectory such as /sdcard/DCIM
	 * does not match.
	 */
	public static boolean isExternalStorageRoot(String path, ActivityHost host) {
		String testPath, root = separator;
		final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path.compareToIgnoreCase(storagePath) == 0) {
			return true;
		}
		testPath = host.getPanelStateProvider().getStoragePath();
		if (testPath.length() > 0
				&& path.compareToIgnoreCase(testPath) == 0) {
			return true;
		}
		final String mroot = separator + "mnt";
		String[] candidates = new String[] { storagePath + separator + "external_sd",
				mroot + separator + "extSdCard", mroot + separator + "External_sd",
				mroot + separator + "sdcard2", root + "sdcard2",
				root + "sdcard-ext", mroot + separator + "external1", root + "sdcard" };
		for (final String candidate : candidates) {
			if (path.compareToIgnoreCase(candidate) == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the external storage is available, and writable to the
	 * application when write access is required
	 */
	public static boolean isExternalStorageUsable(final boolean requiresWriteAccess) {
		// Write access is tested through canWriteDcim; read-only storage passes only when no write
		// access is needed.
		boolean isAccessible = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (!requiresWriteAccess || canWriteDcim()) {
				isAccessible = true;
			}
		} else if (!requiresWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isAccessible = true;
		}
		return isAccessible;
	}

	/**
	 * Returns 1 if external storage is mounted and writable, -1 if it is
	 * neither mounted nor mounted read-only, 0 otherwise
	 */
	public static boolean isStorageAvailable(final boolean requiresWriteAccess) {
		return isExternalStorageUsable(requiresWriteAccess);
	}

	/**
	 * Gives 1 when storage is mounted and DCIM is writable, 0 when it is mounted but DCIM is not
	 * writable or when it is mounted read-only, and -1 for any other state.
	 */
	public static int getExternalStorageStatus() {
		int status = 0;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (canWriteDcim()) {
				status = 1;
			}
		} else if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			status = -1;
		}
		return status;
	}

	/**
	 * Hours wrap at 24: 3723000 ms gives 01:02:03, while 90000000 ms (25 hours) gives 01:00:00.
	 */
	public static final String formatDuration(long millisecond) {
		final int seconds = (int) (millisecond / 1000) % 60;
		final int minutes = (int) ((millisecond / (60 * 1000)) % 60);
		final int hours = (int) ((millisecond / (60 * 60 * 1000)) % 24);

		final String sec = seconds < 10 ? "0" + seconds : "" + seconds;
		final String min = minutes < 10 ? "0" + minutes : "" + minutes;
		final String hrs = hours < 10 ? "0" + hours : "" + hours;

		return hrs + ":" + min + ":" + sec;
	}

	/**
	 * Unlike isExternalStorageRoot, this is a case-sensitive substring test, so subdirectories
	 * match too; /sdcard is not in this list.
	 */
	public static boolean isOnExternalStorage(String path, ActivityHost host) {
		String testPath, root = separator;
		final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path.contains(storagePath)) {
			return true;
		}
		testPath = host.getPanelStateProvider().getStoragePath();
		if (testPath.length() > 0
				&& path.contains(testPath)) {
			return true;
		}
		final String mroot = separator + "mnt";
		String[] candidates = new String[] { storagePath + separator + "external_sd",
				mroot + separator + "extSdCard", mroot + separator + "External_sd",
				root + "sdcard-ext", mroot + separator + "sdcard2",
				root + "sdcard2", mroot + separator + "external1" };
		for (final String candidate : candidates) {
			if (path.contains(candidate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false for null. "/sdcard", ignoring case, counts as the root only when its
	 * last-modified time equals that of the primary storage directory.
	 */
	public static boolean isSameAsExternalRoot(String path) {
		boolean result = false;
		if (path == null) {
			result = false;
		} else {
			String testPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (testPath == null || testPath.length() == 0) {
				result = false;
			} else {
				if (path.compareToIgnoreCase(testPath) == 0) {
					result = true;
				} else if (path.compareToIgnoreCase(separator + "sdcard") == 0) {
					File testDir = new File(path);
					File mntDir = new File(testPath);
					if (testDir.lastModified() == mntDir.lastModified()) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Case-sensitive substring test against the primary storage directory only.
	 */
	public static boolean isUnderExternalStorage(String path) {
		boolean result = false;
		if (path == null) {
			result = false;
		} else {
			String testPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (testPath == null || testPath.length() == 0) {
				result = false;
			} else {
				if (path.contains(testPath)) {
					result = true;
				} 
			}
		}
		return result;
	}
	
	/**
	 * Creates DCIM when it is not a directory and returns false if that fails; otherwise it
	 * reports whether DCIM is writable.
	 */
	public static boolean canWriteDcim() {
		String fileSdCardPath = Environment.getExternalStorageDirectory()
				.toString()
				+ "/DCIM";
		final File sdCardPath = new File(fileSdCardPath);
		if (!sdCardPath.isDirectory()) {
			if (!sdCardPath.mkdirs()) {
				return false;
			}
		}
		return sdCardPath.canWrite();
	}

	/**
	 * Returns the first existing candidate in list order, or "" when none exists.
	 */
	public static String findExternalSdPath() {
		String testPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
		final String root = separator;
		final String mroot = separator + "mnt";
		
		String[] candidates = new String[] { testPath + separator + "external_sd",
				mroot + separator + "extSdCard", mroot + separator + "External_sd",
				mroot + separator + "sdcard2", root + "sdcard2",
				root + "sdcard-ext", mroot + separator + "external1" };
		
		for (final String candidate : candidates) {
			if (new File(candidate).exists()) {
				return candidate;
			}
		}
		return "";
	}

	public static final boolean isNonEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static final boolean isEmptyPath(String str) {
		return !isNonEmpty(str);
	}

	/**
	 * "%" is escaped first so that the "%" in "%23" and "%3A" is not escaped again: "a#b:c"
	 * becomes "a%23b%3Ac".
	 */
	public static final String encodePath(String str) {
		if (isNonEmpty(str)) {
			str = str.replaceAll("%", "%25");
			str = str.replaceAll("#", "%23");
			str = str.replaceAll(":", "%3A");
		}
		return str;
	}
	
	public static final String encodeUrlPart(String str) {
		if (isNonEmpty(str)) {
			str = FileUtils.encodePath(str);
			str = str.replaceAll("@", "%40");
		}
		return str;
	}

	/**
	 * Remove username/password embedded in the file path
	 * 
	 */
	public static String  removeUserInfo(final String path) {
		// Keeps only what follows the first "@", so the scheme is dropped too; a path without "@"
		// comes back unchanged.
		if (path.startsWith(Constants.smbScheme)) {
			final int index = path.indexOf("@");
			if (index > -1) {
				final String sub = path.substring(index + 1);
				return sub;
			}
		}
		return path;
	}	
	
	/**
	 * Get an available directory
	 * 
	 * @param path
	 * @return existing path if it exists, or the closest available parent
	 *         directory. Returns "/" if no parent directories exist.
	 */
	public static String findExistingParent(final String path) {
		// Example: for /a/b/c where only /a exists, this returns "/a".
		File dir = new File(path, "");
		if (!dir.exists()) {
			dir = dir.getParentFile();
			while ((dir != null) && !dir.exists()) {
				dir = dir.getParentFile();
			}
			if (dir == null) {
				return separator;
			} else {
				return dir.getPath();
			}
		}
		return path;
	}	
	
	/**
	 * Lowercases the path, cuts at the last "?" unless it is at index 0, and keeps what follows
	 * the last "/" and then the last ".". Example: "/x/Photo.JPG?v=2" gives "jpg".
	 */
	public static String getExtension(String path) {
		String extension = "";
		final String testPath = path.toLowerCase();
		if (testPath != null && testPath.length() > 0) {
			int index = testPath.lastIndexOf('?');
			String basePath;
			if (index > 0) {
				basePath = testPath.substring(0, index);
			} else {
				basePath = testPath;
			}
			index = basePath.lastIndexOf('/');
			if (index >= 0) {
				basePath = basePath.substring(index + 1);
			}
			if (basePath.length() > 0) {
				index = basePath.lastIndexOf('.');
				if (index >= 0) {
					extension = basePath.substring(index + 1);
				}
			}
		}
		return extension;
	}	
	
	/**
	 * For smb paths, drops one trailing "/" and everything through the first "@". With no "@", the
	 * index is -1 and the whole trimmed URL is kept.
	 */
	public static final String getDisplayName(String path) {
		if (path.startsWith("smb://")) {
			if (path.charAt(path.length() - 1) == '/') {
				path = path.substring(0, path.length() - 1);
			}
			final int index = path.indexOf("@");
			final String name = path.substring(index + 1, path.length());
			return name;
		} else {
			return getFileName(path);
		}
	}
	
	/**
	 * A trailing separator gives ""; a path with no separator is returned whole.
	 */
	public final static String getFileName(String path) {
		final int sepIndex = path.lastIndexOf(separator);
		return (sepIndex >= 0) ? path.substring(sepIndex + 1) : path;
	}	

	public static boolean isSmbPath(String path) {
		return path.startsWith("smb://");
	}	
	
	public static String normalizeSmbUrl(String dest) {
		// Same trimming as getDisplayName: one trailing separator is removed, then everything
		// through the first "@"; with no "@", the index is -1 and the whole string is kept.
		if (dest.startsWith(Constants.smbScheme)) {
			// remove last /
			if (dest.endsWith(separator)) {
				dest = dest.substring(0, dest.length() - 1);
			}
			// remove user & password
			final int index = dest.indexOf("@");
			dest = dest.substring(index + 1, dest.length());
		}
		
		return dest;
	}

	/**
	 * Keeps the dot and the case and ignores "?": "dir/a.tar.gz" gives ".gz", and ".nomedia" gives
	 * ".nomedia".
	 */
	public static String getDotExtension(String path) {
		String extension = "";
		final int index = path.lastIndexOf("/");
		if (index >= 0) {
			path = path.substring(index + 1);
		}
		if (path.length() > 0) {
			final int dotIndex = path.lastIndexOf(".");
			if (dotIndex >= 0) {
				extension = path.substring(dotIndex);
			}
		}
		return extension;
	}

	public static final String removeExtension(final String path) {
		String pathWithoutExt = path;
		if(pathWithoutExt==null){
			return "";
		}
		int lastDot = pathWithoutExt.lastIndexOf(".");
		// Cuts only when the dot is past index 0, so ".nomedia" stays whole and "a.tar.gz" becomes
		// "a.tar".
		if (lastDot > 0) {
			pathWithoutExt = pathWithoutExt.substring(0, lastDot);
		}
		return pathWithoutExt;
	}
	
	public static final String quoteForShell(String target) {
		target = target.trim();
		String regex = "\'";
		// Each ' becomes '\'' (close quote, escaped quote, reopen), so it's becomes 'it'\''s'.
		// quoteReplacement keeps the backslash literal.
		String repl = Matcher.quoteReplacement("\'\\\'\'");
		String escTarget = target.replaceAll(regex, repl);
		StringBuilder builder = new StringBuilder();
		builder.append("\'").append(escTarget).append("\'");
		return builder.toString();
	}	
}
