/*
 * Carries a string value and the paths of selected folder items between components as a
 * Parcelable, writing the path count ahead of the path array.
 */
package net.renvivel.intents;

import android.os.Parcel;
import android.os.Parcelable;

import net.renvivel.androxplorer.folders.FolderItem;

public class AndroXplorerIntentParams implements Parcelable {

	private String value;
	private int count = 0;
	private String[] paths = null;

	AndroXplorerIntentParams(Parcel in) {
		value = in.readString();
		count = in.readInt();
		// Parcel.readStringArray fills an array that already exists and fails if the stored length
		// differs, so the array is sized from the count read just before.
		paths = new String[count];
		in.readStringArray(paths);
	}

	public AndroXplorerIntentParams(final String pValue,
			final FolderItem[] pItems) {
		value = pValue;
		// A null item array gives count 0 and an empty paths array.
		count = (pItems == null) ? 0 : pItems.length;
		paths = new String[count];
		for (int i = 0; i < count; i++) {
			paths[i] = pItems[i].getPath();
		}
	}

	public final String[] getPaths() {
		return paths;
	}

	public String toString() {
		return value;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int parcel_flags) {
		out.writeString(value);
		out.writeInt(count);
		out.writeStringArray(paths);
	}

	public static final Parcelable.Creator CREATOR = new IntentParamsCreator();

}
