/*
 * Mutable record of one listing node: its name, path, folder and starred flags, and its
 * modification time.
 */
package com.pelsavio.safesync.task;

/**
 * This is a plain holder. Every field starts as null, false or zero until it is filled in.
 */
public final class FileEntry {
    public String name = null;
    public String path = null;
    public boolean isFolder = false;
    public boolean isStarred = false;
    public long modifiedTime = 0;
}
