/*
 * Path helpers for local and SMB locations, built on FileUtils. They test whether one location
 * lies within another, find an unused copy name for an existing target, map internal scheme URLs
 * and paths to titles for display, and find the nearest existing ancestor of a URL.
 */
package net.renvivel.androxplorer.ui;

import java.io.File;
import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;

public class PathUtils extends FileUtils {
	/**
	 * Returns 1 when the locations are equal, or for SMB when A is B or lies under it, or for
	 * local paths when isInside(A, B) holds. Returns 0 when the kinds differ or the test fails,
	 * and -1 when an SMB URL is malformed.
	 */
	public static final int compareLocations(ExplorerFile locA,
			ExplorerFile locB) {
		if (locA.equals(locB)) {
			return 1;
		}
		if ((locB.isSmb() && !locA.isSmb())
				|| (locA.isSmb() && !locB.isSmb())) {
			return 0;
		}
		// SMB Locations
		if (locB.isSmb() && locA.isSmb()) {
			try {
				if (isSameOrChild(locA.getSmbFile(),
						locB.getSmbFile())) {
					return 1;
				}
				return 0;
			} catch (MalformedURLException e1) {
				return -1;
			}
		}
		// Local Locations
		if (!locB.isSmb() && !locA.isSmb()) {
			if (isInside(locA.getLocalFile(),
					locB.getLocalFile())) {
				return 1;
			}
			return 0;
		}
		return -1;
	}

	public static final String uniqueCopyName(SmbFile uri) {
		// jcifs getPath gives the full URL and getParent the parent URL ending in a slash, so the
		// substring keeps only the last name, plus a directory's trailing slash.
		String name = uri.getPath();
		String pwd = uri.getParent();
		if (pwd == null) {
			pwd = "";
		} else {
			name = name.substring(pwd.length());
		}
		String trail = "";
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
			trail = "/";
		}
		String nam = removeExtension(name);
		String ext = getDotExtension(name);
		int idx = 1;
		String copyName = "";
		try {
			// Tries counters 1, 2, 3 and so on between the base name and the extension until a URL
			// does not exist; a URL or SMB error ends the search with "".
			do {
				copyName = pwd + nam + Integer.toString(idx) + ext + trail;
				if (!new SmbFile(copyName).exists()) {
					return copyName;
				}
				idx++;
			} while (true);
		} catch (MalformedURLException e) {

		} catch (SmbException e) {
		}
		return "";
	}

	/**
	 * Returns the path unchanged when nothing exists there and an unused alternative when
	 * something does. An SMB existence error gives "", while a malformed SMB URL is returned as it
	 * is.
	 */
	public static final String resolveLocalPath(String localPath) {
		if (isSmbPath(localPath)) {
			SmbFile smbUri;
			try {
				smbUri = new SmbFile(localPath);
			} catch (MalformedURLException e) {
				return localPath;
			}
			try {
				if (smbUri.exists()) {
					return uniqueCopyName(smbUri);
				}
			} catch (SmbException e) {
				return "";
			}
		} else {
			File baseFile = new File(localPath);
			if (baseFile.exists()) {
				return findUnusedPath(baseFile);
			}
		}
		return localPath;
	}

	public static String getDisplayName(String from, AndroXplorerApp app) {

		if (from == null) {
			return "";
		}
		// The exact and contains checks run in this order, so a string containing the search,
		// server or network scheme is named by the first match.
		if (from.equals(Constants.backupUrl)) {
			return app.getString(R.string.backup);
		}
		if (from.equals(Constants.restoreUrl)) {
			return app.getString(R.string.action_bar_restore);
		}
		if (from.equals(Constants.infoUrl)) {
			return app.getString(R.string.system_memory_information);
		}
		if (from.equals(Constants.systemScheme)) {
			return app.getString(R.string.home_mysystem);
		}
		if (from.equals(Constants.shortcutScheme)) {
			return app.getString(R.string.home_myshortcuts);
		}
		if (from.equals(Constants.recycleScheme)) {
			return app.getResources().getString(R.string.home_recycle);
		}
		if (from.equals(Constants.homeScheme)) {
			return app.getResources().getString(R.string.app_name);
		}
		if (from.contains(Constants.searchScheme)) {
			return app.getString(R.string.home_search);
		}
		if (from.contains(Constants.serverScheme)) {
			return app.getString(R.string.home_myservers);
		}
		if (from.contains(Constants.networkScheme)) {
			return app.getString(R.string.home_mynetwork);
		}
		if (from.equals(Constants.appsScheme)) {
			return app.getString(R.string.home_myprogram);
		}
		boolean isSmb = false;
		if (from.startsWith(Constants.smbScheme)) {
			isSmb = true;
			// keep only the part after the last user info separator
			if (from.endsWith(FileUtils.separator)) {
				from = from.substring(0, from.length() - 1);
			}
			from = from.substring(from.indexOf("@") + 1, from.length());
		}
		if (from.length() == 0) {
			return app.getResources().getString(R.string.app_name);
		}
		if (app.getExternalStoragePath().compareToIgnoreCase(from) == 0) {
			return app.getResources().getString(R.string.sdcard);
		}
		String title = FileUtils.getFileName(from);
		// An empty file name means a root: local roots get the device title and SMB roots keep the
		// stripped host text.
		if (title.length() == 0) {
			if (isSmb == false) {
				return app.getResources().getString(R.string.home_mydevice);
			}
			return from;
		}
		return title;
	}

	public static final boolean isSameOrChild(SmbFile childUri,
			SmbFile parentUri) throws MalformedURLException {
		if (childUri.equals(parentUri)) {
			return true;
		}
		String parentOfChild = childUri.getParent();
		SmbFile parent = new SmbFile(parentOfChild);
		do {
			if (parent == null) {
				return false;
			}
			if (parent.equals(parentUri)) {
				return true;
			}
			parentOfChild = parent.getParent();
			if (parentOfChild
					.equalsIgnoreCase(Constants.smbScheme)) {
				break;
			}
			parent = new SmbFile(
					parentOfChild);
		} while (true);
		return false;
	}
	public static String findRootLocation(String url) {
		// URLs of another scheme are returned unchanged; SMB URLs and plain paths are checked for
		// existence.
		if (!url.contains(Constants.smbScheme) && url.contains("://")) {
			return url;
		}
		ExplorerFile baseFile = new ExplorerFile(url, "");
		if(baseFile.exists()){
			return url;
		}
		ExplorerFile parentFile = baseFile.getParentFile();
		// Climbs the ancestors until one exists; when none does, the root separator is returned.
		while (parentFile != null) {
			if (parentFile.exists()) {
				break;
			}
			parentFile = parentFile.getParentFile();
		}
		if (parentFile == null) {
			return FileUtils.separator;
		}
		return parentFile.getPath();
	}

}
