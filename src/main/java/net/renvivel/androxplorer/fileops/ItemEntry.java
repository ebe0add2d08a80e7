package net.renvivel.androxplorer.fileops;

public class ItemEntry extends FileItem {

	private String path2 = "";
	private long lastModified = 0;
	private long size = 0;
	private boolean readOnly = false;
	private String name;

	public ItemEntry(String name, long lastModified, long size,
			boolean readOnly, String path, int fileAttributes, String rootPath) {
		super(path, fileAttributes);

		// The name argument is stored as the path and rootPath as the name. getPath therefore
		// returns name, and getName returns rootPath.
		this.path2 = name;
		this.lastModified = lastModified;
		this.size = size;
		this.readOnly = readOnly;
		this.name = rootPath;

	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path2;
	}

	// Where the item sits inside the recycle folder; getPath is where it is restored to.
	public String getRecyclePath() {
		return path;
	}
}
