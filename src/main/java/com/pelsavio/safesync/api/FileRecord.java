/*
 * Plain holder of a file's name, path and int size, all public and mutable.
 */
package com.pelsavio.safesync.api;

public final class FileRecord {
	public int size = 0;
	public String name = null;
	public String path = null;

	public FileRecord(String name, String path, int size) {
		this.size = size;
		this.name = name;
		this.path = path;
	}
}
