package com.pelsavio.safesync.api;

/**
 * Metadata for one file node; thumbnailReady and thumbnailUri are public so GetImageThumbUriJob
 * can fill them in place.
 */
public final class FileInfo2 extends FlaggedNode {
	private String path = null; 
	private String fileName = null;
	private String fileType = null;
	private String encryptedKey = null;
	private String shareKey = null;
	private String modifiedDate = null;
	/**
	 * Size is kept as the text received, not parsed into a number.
	 */
	private String size = null;
	private String revision = null;
	private String owner = null;
	private boolean favorite = false;
	private String parentId = null;
	private boolean deleted = false;
	private boolean locked = false;
	/**
	 * -1 means no creation time has been set.
	 */
	private long createdTime = -1;
	private boolean cached = false;
	public boolean thumbnailReady = false;
	public String thumbnailUri = null;
	
	public final String getPath() {
		return this.path;
	}
	
	public final void setCreatedTime(long createdTime2) {
		this.createdTime = createdTime2;
	}
	
	public final void setPath(String path2) {
		this.path = path2;
	}
	
	public final void setLocked(boolean locked2) {
		this.locked = locked2;
	}
	
	public final String getFileName() {
		return this.fileName;
	}

	public final void setFileName(String fileName2) {
		this.fileName = fileName2;
	}

	public final String getFileType() {
		return this.fileType;
	}
	
	public final void setFileType(String fileToke2) {
		this.fileType = fileToke2;
	}
	
	public final String getEncryptedKey() {
		return this.encryptedKey;
	}
	
	public final void setEncryptedKey(String encKey) {
		this.encryptedKey = encKey;
	}
	
	public final String getShareKey() {
		return this.shareKey;
	}
	
	public final void setShareKey(String shareKey2) {
		this.shareKey = shareKey2;
	}

	/**
	 * Decrypts on every call; the result is not stored.
	 */
	public final String getDecryptedKey() {
		return CryptoHelper.decrypt(this.encryptedKey);
	}
	
	public final void setModifiedDate(String modifiedDate2) {
		this.modifiedDate = modifiedDate2;
	}

	public final String getModifiedDate() {
		return this.modifiedDate;
	}

	public final void setSize(String size2) {
		this.size = size2;
	}
	
	public final String getSize() {
		return this.size;
	}
	
	public final void setRevision(String revision2) {
		this.revision = revision2;
	}

	/**
	 * markDeleted and markCached are one-way: nothing in this class clears those flags.
	 */
	public final void markDeleted() {
		this.deleted = true;
	}
	
	public final void setOwner(String owner2) {
		this.owner = owner2;
	}

	public final void markCached() {
		this.cached = true;
	}

	public final void setParentId(String parentId2) {
		this.parentId = parentId2;
	}
	
	/**
	 * Only the exact string "1" marks a favourite; "true" or " 1" do not, and a null argument
	 * throws NullPointerException.
	 */
	public final void setFavorite(String favoriteStr) {
		this.favorite = favoriteStr.equals("1");
	}

	public final boolean isDeleted() {
		return this.deleted;
	}
	
	public final boolean isLocked() {
		return this.locked;
	}
	
	public final boolean isCached() {
		return this.cached;
	}
	
	public final long getCreatedTime() {
		return this.createdTime;
	}

	public final String getRevision() {
		return this.revision;
	}

	public final String getOwner() {
		return this.owner;
	}
	
	public final String getParentId() {
		return this.parentId;
	}

	public final boolean isFavorite() {
		return this.favorite;
	}
	
	/**
	 * Compared case-insensitively, so "Image" and "IMAGE" match; a null type is never an image.
	 */
	public final boolean isImage() {
		return (this.fileType != null) && (this.fileType.equalsIgnoreCase("image"));
	}
}
