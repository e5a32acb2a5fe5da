/*
 * Wraps one FileInfo together with a selection flag for list display. Each setter and getter reads
 * or writes the matching FileInfo field, and setDate writes the modified field.
 */
package com.pelsavio.safesync.ui;

import com.pelsavio.safesync.model.FileInfo;

final class FileListItem {
	private FileInfo info;
	/**
	 * Starts unselected and changes only through setChecked.
	 */
	private boolean selected = false;

	public FileListItem() {
		// Each item creates its own FileInfo, so the setters never write into a null reference.
		// getInfo returns this same object, so changes made through it show up in the getters.
		this.info = new FileInfo();
	}

	public final FileInfo getInfo() {
		return this.info;
	}

	public final void setPath(String path) {
		this.info.path = path;
	}

	public final void setChecked(boolean checked) {
		this.selected = checked;
	}

	public final String getPath() {
		return this.info.path;
	}

	public final void setName(String name) {
		this.info.name = name;
	}

	public final String getName() {
		return this.info.name;
	}

	public final void setSize(String value) {
		this.info.size = value;
	}

	public final String getSize() {
		return this.info.size;
	}

	public final void setDate(String value) {
		this.info.modified = value;
	}

	public final String getModified() {
		return this.info.modified;
	}

	public final void setOwner(String value) {
		this.info.owner = value;
	}

	public final String getOwner() {
		return this.info.owner;
	}

	public final void setType(String value) {
		this.info.type = value;
	}

	public final String getType() {
		return this.info.type;
	}

	public final boolean isChecked() {
		return this.selected;
	}
}
