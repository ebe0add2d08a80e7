package net.renvivel.androxplorer.archives.update;

/**
 * Update queries made per item; each index names an item of the new archive, not of the old one.
 */
public interface IArchiveUpdateCallback extends INewArchiveCallback
{
	/// Index of the old archive item to reuse for the new item at the given index.
	int getOldArchiveItemIndex(int index);

	/// Whether the new item at the given index needs new data.
	boolean isNewData(int index);

	/// Whether the new item at the given index needs new properties.
	boolean isNewProperties(int index);
}
