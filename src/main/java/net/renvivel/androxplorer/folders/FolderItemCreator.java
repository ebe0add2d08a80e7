/*
 * Parcel factory: createFromParcel hands the parcel to the FolderItemParams parcel constructor,
 * and newArray returns an array of nulls of that size.
 */
package net.renvivel.androxplorer.folders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds FolderItemParams from a parcel (FolderItemParams.CREATOR).
 */
public class FolderItemCreator implements Parcelable.Creator<FolderItemParams> {

	public FolderItemParams createFromParcel(Parcel in) {
		return new FolderItemParams(in);
	}

	public FolderItemParams[] newArray(int size) {
		return new FolderItemParams[size];
	}
}
