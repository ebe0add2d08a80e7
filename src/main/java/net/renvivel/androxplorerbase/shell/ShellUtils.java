package net.renvivel.androxplorerbase.shell;

import java.io.File;

/**
 * Shell helpers for commands run through Runtime.exec.
 */
public class ShellUtils {

	/**
	 * True when a busybox binary is found in one of the PATH directories.
	 */
	public static boolean hasBusybox() {
		final String path = System.getenv("PATH");
		if (path == null) {
			return false;
		}
		final String[] dirs = path.split(File.pathSeparator);
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i].length() > 0 && new File(dirs[i], "busybox").isFile()) {
				return true;
			}
		}
		return false;
	}
}
