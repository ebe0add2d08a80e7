package net.renvivel.androxplorer.icons;

import java.util.HashMap;
import java.util.Map;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;

/**
 * A static lookup from mime type to drawable for the few types the general rules in
 * FileIconResolver do not cover.
 */
public final class MimeIconMap{
	
	private static Map mimeIcons = null;
	
	
	/**
	 * Returns the corresponding icon derived from the mime-type. returns -1 if the icon is not found.
	 * 
	 * @param mimeType
	 * @return the resource id of the mime-type icon, or -1.
	 */
	public static int iconForMime(String mimeType) {
		// loadMimeIcons must have run first, because the map stays null until then.
		Object i = mimeIcons.get(mimeType);
		if(i==null) return -1;
		return (Integer)i;
	}
	
	public static void loadMimeIcons(AndroXplorerApp app){
		// Calling this again keeps the map and overwrites the same keys.
		if(mimeIcons==null){
			mimeIcons = new HashMap();
		}
		mimeIcons.put("application/pdf", R.drawable.ic_ax_pdf);
		mimeIcons.put("application/x-flac", R.drawable.ic_music);
		mimeIcons.put("application/vnd.android.package-archive", R.drawable.ic_apk);
		
	}

}
