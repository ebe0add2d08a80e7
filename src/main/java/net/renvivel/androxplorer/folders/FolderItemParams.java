/*
 * Holds a file's name, path, size, modification time and optional thumbnail bytes, built from a
 * local File, an SMB file or a bare name, and passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package net.renvivel.androxplorer.folders;

import android.os.Parcel;
import android.os.Parcelable;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.renvivel.androxplorerbase.util.FileUtils;

import java.io.File;

public class FolderItemParams implements Parcelable {

	private String mName;
	private long size = 0;
	private long lastModified = 0;
	private String path;
	private byte[] thumbnail = null;

	/**
	 * Reads fields in exactly the order writeToParcel writes them (name, path, size, lastModified,
	 * thumbnail); reordering either side shifts every later field.
	 */
	FolderItemParams(Parcel in) {
		mName = in.readString();
		path = in.readString();
		size = in.readLong();
		lastModified = in.readLong();
		thumbnail = in.createByteArray();
	}

	public final String getName() {
		return mName;
	}

	public FolderItemParams(final File pFile) {
		mName = pFile.getName();
		path = pFile.getAbsolutePath();
		size = pFile.length();
		lastModified = pFile.lastModified();
		thumbnail = null;
	}

	public FolderItemParams(final SmbFile pFile) {
		mName = pFile.getName();
		path = pFile.getPath();
		try {
			size = pFile.length();
			lastModified = pFile.lastModified();
		} catch (SmbException e) {
			e.printStackTrace();
		}
		thumbnail = null;
	}

	/**
	 * Only the name is set; path stays null and size and lastModified stay 0.
	 */
	public FolderItemParams(final String pName) {
		mName = pName;
	}

	public String toString() {
		return String.format("IFolderItemParams{name=%s,path=%s,size=%s,",
				mName, path, FileUtils.formatSize(size, "B"));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int parcel_flags) {
		out.writeString(mName);
		out.writeString(path);
		out.writeLong(size);
		out.writeLong(lastModified);
		out.writeByteArray(thumbnail);

	}

	public static final Parcelable.Creator CREATOR = new FolderItemCreator();

}
