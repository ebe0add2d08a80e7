package net.renvivel.androxplorerbase.util;

import java.net.URLConnection;

/**
 * Open actions of media entries. Action 2 (an outside viewer app) is set by
 * FileUtils.updateFileAction itself; media get one of the codes below.
 */
public class MediaActions {

	public static final int ACTION_IMAGE = 1;
	public static final int ACTION_VIDEO = 3;
	public static final int ACTION_AUDIO = 4;

	/**
	 * The media kind is taken from the file name; a name with no known type counts as an image,
	 * the first kind updateFileAction checks.
	 */
	public static int getAction(String path) {
		final String type = URLConnection.guessContentTypeFromName(path);
		if (type != null && type.startsWith("video")) {
			return ACTION_VIDEO;
		}
		if (type != null && type.startsWith("audio")) {
			return ACTION_AUDIO;
		}
		return ACTION_IMAGE;
	}
}
