/*
 * Wraps a FileInfo for list display. The getters read straight through to the wrapped object's
 * fields, so later changes to that FileInfo show up here, while label and progress are kept on the
 * item itself.
 */
package com.pelsavio.safesync.ui;

import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.model.FileType;
import com.pelsavio.safesync.model.TaskStatus;

final class FileInfoItem {
    private FileInfo fileInfo;
    public String label;
    /**
     * Every new item starts at progress 0.
     */
    public int progress = 0;

    public FileInfoItem(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public final String getPath() {
        return this.fileInfo.path;
    }

    public final String getName() {
        return this.fileInfo.name;
    }

    public final String getDescription() {
        return this.fileInfo.description;
    }

    public final FileType getFileType() {
        return this.fileInfo.fileType;
    }

    public final TaskStatus getStatus() {
        return this.fileInfo.status;
    }

    /**
     * The size comes back already formatted as text, not as a number.
     */
    public final String getSizeText() {
        return this.fileInfo.size;
    }

    public final String getType() {
        return this.fileInfo.type;
    }
}
