/*
 * Holds one folder listing from a server response: the folder's own uri, parent, paging and
 * protection values plus its child entries, with permission bits kept by the FlaggedNode base.
 * JsonParser.parseFile fills it through the setters and addChild. isOrphan and the teamspace
 * checks derive their answers from the stored id, parent and uri, and getTeamspaceKey also mixes
 * in values read from AppPrefs.
 */
package com.pelsavio.safesync.api;

import android.util.Log;

import com.pelsavio.safesync.util.AppPrefs;

import java.util.ArrayList;

public final class CloudFile extends FlaggedNode {

    final private String logTag = "SafeSync.HumyoFile";
    private String icon = null;
    private int itemCount = 0;
    private String parent = null;
    private String uri = null;
    /**
     * Raw list that addChild fills only with FileInfo2, which the cast in hasTeamspaceChild
     * depends on; getChildren hands out this same list.
     */
    private ArrayList children = new ArrayList();
    private String name = null;
    private int pages = 0;
    private int page = 1;
    private String searchId = null;
    private int passwordProtected = 0;
    /**
     * -1 means no expiry value, matching the -1 that parseFile gets for an absent key.
     */
    private long expires = -1l;
    private String thumb = null;
    private int version = 0;
    private long createdTime = -1;
    private long modifiedTime = -1;
    private String id = null;
    private boolean paired = false;


    public final void setPasswordProtected(int passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public final void setExpires(long expires) {
        this.expires = expires;
    }

    public final void addChild(FileInfo2 child) {
        children.add(child);
    }


    /**
     * Parses decimal text, e.g. "12" gives 12; null gives 0 and non-numeric text throws
     * NumberFormatException.
     */
    public final void setItemCount(String itemCount) {
        if (itemCount != null)
            this.itemCount = Integer.valueOf(itemCount);
        else
            this.itemCount = 0;
    }

    public final void setPaired(boolean ispaired) {
        this.paired = ispaired;
    }

    /**
     * Same ignore-case id test that isTeamspace applies to this node, run over every child.
     */
    public final boolean hasTeamspaceChild() {
        ArrayList<FileInfo2> fileList = (ArrayList<FileInfo2>) children;
        for (FileInfo2 f : fileList)
            if (f.getId().equalsIgnoreCase(":files:teamspaces")) {
                return true;
            }
        return false;
    }


    public final int getItemCount() {
        return this.itemCount;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final void setParent(String parent) {
        this.parent = parent;
    }

    public final String getParent() {
        return this.parent;
    }

    public final void setPages(int pages) {
        this.pages = pages;
    }

    public final void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final boolean isPasswordProtected() {
        return (passwordProtected != 0) ? true : false;
    }

    public final long getExpires() {
        return this.expires;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isPaired() {
        return this.paired;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUri() {
        return this.uri;
    }

    public final ArrayList getChildren() {
        return this.children;
    }

    public final int getPages() {
        return this.pages;
    }

    public final String getSearchId() {
        return this.searchId;
    }

    public final int getPage() {
        return this.page;
    }

    /**
     * Needs the literal parent text null, so a Java null parent is never an orphan; parent "null"
     * with uri null is an orphan, with uri "/api/v1/:files:relations/x" it is not.
     */
    public final boolean isOrphan() {
        if (this.parent != null && this.parent.equalsIgnoreCase("null")
                && (this.uri == null || (!this.uri.startsWith("/api/v1/:files:relations") && !this.uri.startsWith("/api/v1/:files:teamspaces"))))
            return true;
        else
            return false;
    }

    public final boolean isTeamspace() {
        if (id != null) {
            if (id.equalsIgnoreCase(":files:teamspaces")) {
                Log.d(logTag, "this node is teamspace!");
                return true;
            }
        }
        return false;
    }

    /**
     * Checked in order: a folder with the teamspaces child gets user home and obfid joined by an
     * underscore; the teamspaces node gets uri plus obfid when obfid is set; all else, including a
     * teamspaces node without obfid, gets the plain uri.
     */
    public final String getTeamspaceKey() {
        if (hasTeamspaceChild())
            return AppPrefs.getUserHome() + "_" + AppPrefs.getObfid();
        else {
            if (isTeamspace()) {
                String obfid = AppPrefs.getObfid();
                if (obfid != null)
                    return uri + "_" + obfid;
            }
        }
        return uri;
    }
}
