/*
 * Holds the new-password dialog's password, password file and key file list so they can be written
 * to a Parcel.
 */
package net.renvivel.androxplorer.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AXNewPasswordFileDlg$InstState implements Parcelable {

	private String passwordFile, password;
	private List keyFiles;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return password;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are read back by position, so a reader must take the password, then the
		// file, then the list.
		dest.writeString(password);
		dest.writeString(passwordFile);
		dest.writeList(keyFiles);
	}

};
