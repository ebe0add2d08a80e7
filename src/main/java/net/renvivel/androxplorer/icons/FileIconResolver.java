/*
 * Maps files, paths and mime types to drawable resource ids. Folder, sd-card and default icons
 * come from ThemedIconResolver in the user's icon colour, which falls back to a black icon while
 * the colours are not loaded; file icons go through iconForMimeOrDefault, which tries fixed mime
 * rules, then the MimeIconMap table, then the themed default. The external root, and in the
 * path-based methods also the configured storage path, gets the sd-card icon before any folder or
 * file test.
 */
package net.renvivel.androxplorer.icons;

import java.io.File;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorerbase.util.FileUtils;

public class FileIconResolver {

	/**
	 * Returns the themed icon for the given file, switching on the file type.
	 * 
	 * @param file
	 * @return: the requested resource id
	 */
	public static int iconForFile(File file, AndroXplorerApp app) {
		int icon;
		if (file == null)
			return ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT, app
					.getPanelStateProvider().getIconColor());

		if (FileUtils.isSameAsExternalRoot(file.getPath()))
			icon = ThemedIconResolver.colorByName(FileIconType.AXTI_SDCARD, app.getPanelStateProvider()
					.getIconColor());
		else {
			if (file.isDirectory()) {
				// File.list() returns null when the directory cannot be read; that counts as zero
				// children and yields the empty-folder icon.
				String[] children = file.list();
				int childCount = (children != null ? children.length : 0);
				if (childCount > 0)
					icon = ThemedIconResolver.colorByName(FileIconType.AXTI_FOLDER, app.getPanelStateProvider()
							.getIconColor());
				else
					icon = ThemedIconResolver.colorByName(FileIconType.AXTI_FOLDER_EMPTY,
							app.getPanelStateProvider().getIconColor());
			} else {
				// its a file so we can get the ext to get the mime type
				final String mime = MimeTypeHelper.getMimeType(file.getPath());
				icon = iconForMimeOrDefault(mime, app);
			}
		}
		return icon;
	}

	/**
	 * Find and return the icon for the given <code>mimeType<code>: archives by their
	 * support level, password and key files, video and audio. Returns -1 when no
	 * icon matches.
	 * @param mime the mime type to usable to find the correct associated icon
	 * @return the associated icon, or -1
	 */
	public static int iconForMimeType(String mime) {
		int ret = -1;
		// A non-negative archive type selects an archive icon only for 2, 1 or 0; any larger value
		// leaves ret at -1 and still skips the substring tests below.
		int type = MimeTypeHelper.archiveType("",mime);
		
		if(type>-1){
			if(type == 2) ret = R.drawable.ic_archive_supported;
			else if(type == 1) ret = R.drawable.ic_archive_part_supported;
			else if(type == 0) ret = R.drawable.ic_archive_notsupported;
		}else if(mime.contains("/x-keepass2") || mime.contains("/x-renvivel-axpw")) {
			// password database files
			ret = R.drawable.ic_andro_pass;
		}else if(mime.contains("/x-renvivel-axkf")){
			ret = R.drawable.ic_key;
		}else if(mime.contains("video")){
			ret = R.drawable.ic_video;
		}else if(mime.contains("audio")){
			ret = R.drawable.ic_music;
		}		
		return ret;
	}
	
	public static int iconForFolderPath(String filePath, AndroXplorerApp app) {
		int icon;
		if (FileUtils.isSameAsExternalRoot(filePath)) {
			icon = ThemedIconResolver.colorByName(FileIconType.AXTI_SDCARD, app.getPanelStateProvider()
					.getIconColor());
		} else if (filePath.compareToIgnoreCase(app.getPanelStateProvider().getStoragePath()) == 0) {
			icon = ThemedIconResolver.colorByName(FileIconType.AXTI_SDCARD, app.getPanelStateProvider()
					.getIconColor());
		} else {
			// create an ExplorerFile
			ExplorerFile pathFile = new ExplorerFile(filePath, "");
			if (pathFile.countChildren() > 0) {
				icon = ThemedIconResolver.colorByName(FileIconType.AXTI_FOLDER, app.getPanelStateProvider()
						.getIconColor());
			} else {
				icon = ThemedIconResolver.colorByName(FileIconType.AXTI_FOLDER_EMPTY,
						app.getPanelStateProvider().getIconColor());
			}
		}
		return icon;
	}

	public static int iconForPath(String filePath, boolean fromFile, AndroXplorerApp app) {
		if (filePath == null)
			return ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT, app
					.getPanelStateProvider().getIconColor());
		if (FileUtils.isSameAsExternalRoot(filePath)
				|| filePath.compareToIgnoreCase(app.getPanelStateProvider().getStoragePath()) == 0) {
			return ThemedIconResolver.colorByName(FileIconType.AXTI_SDCARD, app.getPanelStateProvider()
					.getIconColor());
		} else {
			// fromFile chooses between treating the path as a folder, whose children are counted,
			// and as a file, whose mime type is taken from the path; iconForFolderPath repeats the
			// root checks, which cannot match here.
			return fromFile ? iconForFolderPath(filePath, app) : iconForMimeOrDefault(
					MimeTypeHelper.getMimeType(filePath), app);
		}
	}
	
	public static int iconForEntry(ExplorerFile entry, AndroXplorerApp app) {
		if (entry == null) {
			return ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT, app
					.getPanelStateProvider().getIconColor());
		} else if (FileUtils.isSameAsExternalRoot(entry.getPath())) {
			return ThemedIconResolver.colorByName(FileIconType.AXTI_SDCARD, app.getPanelStateProvider()
					.getIconColor());
		} else if (entry.isDirectory()) {
			// Unlike iconForFile, children are counted through ExplorerFile rather than File.list.
			if (entry.countChildren() > 0) {
				return ThemedIconResolver.colorByName(FileIconType.AXTI_FOLDER, app.getPanelStateProvider()
						.getIconColor());
			} else {
				return ThemedIconResolver.colorByName(FileIconType.AXTI_FOLDER_EMPTY,
						app.getPanelStateProvider().getIconColor());
			}
		} else {
			return iconForMimeOrDefault(MimeTypeHelper.getMimeType(entry
					.getPath()), app);
		}
	}
	
	/**
	 * Any negative result means no rule matched; MimeIconMap then looks up the exact mime string,
	 * and only if that also yields -1 is the themed default icon used.
	 */
	public static int iconForMimeOrDefault(String mime,AndroXplorerApp app){
		int ret = iconForMimeType(mime);
		if(ret <= -1){
			ret = MimeIconMap.iconForMime(mime);
			if(ret == -1) ret = ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT,app.getPanelStateProvider().getIconColor());
		}
		return ret;
	}
}
