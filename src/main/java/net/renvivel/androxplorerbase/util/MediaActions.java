package net.renvivel.androxplorerbase.util;

/**
 * Open actions of media entries. Action 2 (an outside viewer app) is set by
 * FileUtils.updateFileAction itself; every media entry gets the code below.
 */
public class MediaActions {

	/**
	 * The listings give an entry of this action a thumbnail, which ThumbnailLoader makes by the
	 * MIME type: audio art, an image or a video frame.
	 */
	public static final int ACTION_MEDIA = 1;

	public static int getAction(String path) {
		return ACTION_MEDIA;
	}
}
