package net.renvivel.androxplorer.items;

import net.renvivel.androxplorerbase.c.FileEntryBase;

/**
 * One tile of the home list: an icon, a label, the path it opens, a summary line and a detail
 * line. Virtual tiles stand for a list of the program (apps, servers, shortcuts, system) rather
 * than a folder.
 */
public class KTabItemSummary extends FileEntryBase {

	private String path;
	private boolean virtual = false;

	public KTabItemSummary(int iconId, String label, String path) {
		this.fileSize = iconId;
		this.name = label;
		this.displayName = label;
		this.path = path;
		this.directory = true;
	}

	public void setSummary(String summary) {
		this.description = summary;
	}

	public void setDetail(String detail) {
		this.details = detail;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	@Override
	public boolean hasAction() {
		return virtual;
	}

	@Override
	public boolean isWritable() {
		return false;
	}

	@Override
	public String getPath() {
		return path;
	}
}
