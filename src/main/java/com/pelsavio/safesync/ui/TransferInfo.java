package com.pelsavio.safesync.ui;

/**
 * Holder for one transfer's paths, upload id and shareUrl. Defaults: strings null, visible true,
 * selected false. Setters store values without checks.
 */
final class TransferInfo {
    private String remotePath = null;
    private String localPath = null;
    private String parentPath = null;
    private String uploadId = null;

    private String shareUrl = null;

    private boolean visible = true;
    private boolean selected = false;

    public TransferInfo() {
    }

    public String getSize() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTime() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getType() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getName() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isShared() {
        return selected;
    }

    public boolean hasAction() {
        return visible;
    }
}
