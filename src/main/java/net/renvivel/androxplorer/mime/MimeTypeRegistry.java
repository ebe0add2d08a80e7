/*
 * Resolves a path's extension to a MIME type by asking the platform MimeTypeMap first and falling
 * back to mappings added from the XML resource.
 */
package net.renvivel.androxplorer.mime;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

import net.renvivel.androxplorerbase.util.FileUtils;

public class MimeTypeRegistry {
	private Map extensionMap = new HashMap();
	
	public String getMimeType(String filepath) {
		String extension = "."+FileUtils.getExtension(filepath).toLowerCase();

		if(extension.length()>0){
			String extension_no_dot = extension.substring(1);
		    String webkitmimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension_no_dot);
		    if(webkitmimetype != null){
		    	return webkitmimetype;
		    }
		}
		// Fallback keys are looked up as a dot plus the lowercased extension, e.g. ".7z"; the
		// result is null when neither source knows the extension.
		String mime = (String) extensionMap.get(extension);
		return mime;
	}
	
	public void addMapping(String extension,String mimetype){
		mimetype = mimetype.toLowerCase();
		extensionMap.put(extension, mimetype);
	}
}
