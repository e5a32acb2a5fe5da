/*
 * Rebuilds FileInfo objects, and arrays to hold them, from Android parcels for the Parcelable
 * mechanism.
 */
package com.pelsavio.safesync.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FileInfoCreator implements Parcelable.Creator {
	public final FileInfo createFromParcel(Parcel parcel) {
		// Reading the fields is left to the FileInfo constructor that takes a Parcel.
		return new FileInfo(parcel);
	}

	public final FileInfo[] newArray(int size) {
		// Every element starts out null.
		return new FileInfo[size];
	}
}
