package com.pelsavio.safesync.ui;

/**
 * The data for a item.
 *
 */
final class ListItemData {

    /** The name of item. */
    private String name = null;

    /** The path of item. */
    private String path = null;

    /** The URL of item. */
    private String url = null;

    /** The state of item. */
    private int state = -1;

    /** The selection state of item. */
    private boolean selected = false;

    /** The count of item. */
    private int count = 0;

    /**
     * All fields start unset: name, path and url are null, state is -1, selected is false and
     * count is 0. The setters store any value as given, including null.
     */
    public ListItemData() {

    }

    /**
     * @return the state
     */
    public final int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public final void setState(int state) {
        this.state = state;
    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @param selected the selected to set
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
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
     * @return the selected
     */
    public final boolean isSelected() {
        return selected;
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
