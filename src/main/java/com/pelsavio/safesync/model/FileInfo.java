/*
 * Carries one transfer item across Intent extras as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same eleven strings in the same order, or every later field is read
 * into the wrong slot. Enums travel as their name() and come back through valueOf. fileType may be
 * null and is written as a null string. status is written without a null check, so it must be set
 * before parcelling.
 */
package com.pelsavio.safesync.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file handed to FileService through Intent extras. For an upload path is the local file,
 * name its name and dstPath the cloud folder; for a download path is the local folder, name the
 * file name and url the source. status is the worker's progress state.
 */
public class FileInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new FileInfoCreator();

	public String path;
	public String name;
	public String size;
	public String modified;
	public String owner;
	public String description;
	public FileType fileType;
	public String type;
	public String url;
	public String dstPath;
	public TaskStatus status = TaskStatus.Wait;

	public FileInfo() {
	}

	/**
	 * This constructor is package-private, so only code in this package can rebuild an item from a
	 * Parcel.
	 */
	FileInfo(Parcel in) {
		this.path = in.readString();
		this.name = in.readString();
		this.size = in.readString();
		this.modified = in.readString();
		this.owner = in.readString();
		this.description = in.readString();
		String kind = in.readString();
		this.fileType = (kind == null) ? null : FileType.valueOf(kind);
		this.type = in.readString();
		this.url = in.readString();
		this.dstPath = in.readString();
		// valueOf throws on an unknown name. A parcel made by writeToParcel always holds a valid
		// status name here.
		this.status = TaskStatus.valueOf(in.readString());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.path);
		out.writeString(this.name);
		out.writeString(this.size);
		out.writeString(this.modified);
		out.writeString(this.owner);
		out.writeString(this.description);
		out.writeString((this.fileType == null) ? null : this.fileType.name());
		out.writeString(this.type);
		out.writeString(this.url);
		out.writeString(this.dstPath);
		out.writeString(this.status.name());
	}
}
