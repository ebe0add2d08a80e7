package net.renvivel.androxplorerbase.util;

/**
 * Shared path and name constants. The virtual locations are scheme strings holding "://" so they
 * never look like a local path.
 */
public class Constants {

	public static final String homeScheme = "home://";
	public static final String appsScheme = "apps://";
	public static final String shortcutScheme = "shortcut://";
	public static final String recycleScheme = "recycle://";
	public static final String searchScheme = "search://";
	public static final String serverScheme = "server://";
	public static final String networkScheme = "network://";
	public static final String systemScheme = "system://";
	public static final String axproScheme = "axpro://";
	public static final String smbScheme = "smb://";

	/**
	 * Dashboard tiles of the system location, matched with equals.
	 */
	public static final String backupUrl = "backup://";
	public static final String restoreUrl = "restore://";
	public static final String infoUrl = "info://";

	/**
	 * Suffix of the backup files that createBackupFileName makes and the restore list reads.
	 */
	public static final String backupExtension = ".axbackup";
	/**
	 * Appended to the external storage path, so it starts with a separator.
	 */
	public static final String BACKUP_SUBDIR = "/AndroXplorer/backup";

	/**
	 * Recycle bin: the cache subfolder, the info file kept in each recycled folder, and the path
	 * the recycle list is shown under.
	 */
	public static final String recycleFolderName = "recycle";
	public static final String rcFileName = ".axrecycle";
	public static final String recycleRootPath = recycleScheme;
	public static final String nomediaFileName = ".nomedia";

	/**
	 * Messages the preference screens pass to refreshBrowser.
	 */
	public static final String refreshAction = "refresh";
	public static final String notifyDataChangedAction = "notifyDataChanged";
}
