package com.pelsavio.safesync.ui;

/**
 * The data for a item.
 *
 */
final class ListItemData {

    /** The type of item. */
    private String type = null;

    /** The path of item. */
    private String path = null;

    /** The URL of item. */
    private String url = null;

    /** The index of item. */
    private int index = -1;

    /** Whether the item is shared. */
    private boolean shared = false;

    /** The count of item. */
    private int count = 0;

    /**
     * All fields start unset: type, path and url are null, index is -1, shared is false and
     * count is 0. The setters store any value as given, including null.
     */
    public ListItemData() {

    }

    /**
     * @return the index
     */
    public final int getIndex() {
        return index;
    }

    /**
     * @param index the index to set
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * @param type the type to set
     */
    public final void setType(String type) {
        this.type = type;
    }

    /**
     * @param shared the shared to set
     */
    public final void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * @return the type
     */
    public final String getType() {
        return type;
    }

    /**
     * @param count the count to set
     */
    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * @param path the path to set
     */
    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * @param url the url to set
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the shared
     */
    public final boolean isShared() {
        return shared;
    }

    /**
     * @return the url
     */
    public final String getUrl() {
        return url;
    }

    /**
     * @return the count
     */
    public final int getCount() {
        return count;
    }
}
