/*
 * Mutable view model for one file row. FileRowAdapter reads the text fields through the getters,
 * and hasAction and isShared report the two flags. Nothing is derived, so each value reads back
 * exactly as it was last set.
 */
package com.pelsavio.safesync.ui;

/**
 * One row of FileRowAdapter: a file's name, type, path, size and time text. Defaults: strings
 * null, action shown, not shared. Setters store values without checks.
 */
final class FileRowItem {
    private String type = null;
    private String name = null;
    private String time = null;
    private String size = null;

    private String path = null;

    /**
     * Read through hasAction, not a getter named after the field. A row shows its action unless
     * setActionVisible(false) is called.
     */
    private boolean actionVisible = true;
    /**
     * Read through isShared; it stays false until setShared(true).
     */
    private boolean shared = false;

    /**
     * Rows are built empty and filled through the setters.
     */
    public FileRowItem() {
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean hasAction() {
        return actionVisible;
    }
}
