/*
 * Holds one listing entry's metadata as plain getter and setter state, filled in field by field
 * rather than through a constructor. Strings start as null, createdTime as -1 and the booleans as
 * false, so a field that was never set reads back as one of those values. The shared and recycled
 * flags are raised through mark methods and the folder flag is parsed from text. The two public
 * thumbnail fields are written directly by GetImageThumbUriJob, which then passes this same object
 * on as its result.
 */
package com.pelsavio.safesync.api;

public final class FileInfo2 extends FlaggedNode {
	private String displayModified = null; 
	private String displaySize = null;
	private String fileType = null;
	private String name = null;
	private String id = null;
	private String thumb = null;
	/**
	 * The uri is kept as the text received, or resolved against the folder's uri.
	 */
	private String uri = null;
	private String formatsUri = null;
	private String sharingUri = null;
	private boolean folder = false;
	private String publicId = null;
	private boolean shared = false;
	private boolean locked = false;
	/**
	 * Stays -1 unless setCreatedTime is called; nothing here rejects a negative value passed in.
	 */
	private long createdTime = -1;
	private boolean recycled = false;
	/**
	 * Public and written directly: GetImageThumbUriJob sets thumbnailUri first and then this flag
	 * on the object it returns.
	 */
	public boolean thumbnailReady = false;
	public String thumbnailUri = null;
	
	public final String getDisplayModified() {
		return this.displayModified;
	}
	
	public final void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	
	public final void setDisplayModified(String displayModified) {
		this.displayModified = displayModified;
	}
	
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public final String getDisplaySize() {
		return this.displaySize;
	}

	public final void setDisplaySize(String displaySize) {
		this.displaySize = displaySize;
	}

	public final String getFileType() {
		return this.fileType;
	}
	
	public final void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getId() {
		return this.id;
	}
	
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * Runs the stored name through CryptoHelper.decrypt on every call, with no caching; the name
	 * field itself keeps the text as it was set.
	 */
	public final String getDecryptedName() {
		return CryptoHelper.decrypt(this.name);
	}
	
	public final void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public final String getThumb() {
		return this.thumb;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}
	
	public final String getUri() {
		return this.uri;
	}
	
	public final void setFormatsUri(String formatsUri) {
		this.formatsUri = formatsUri;
	}

	/**
	 * markShared and markRecycled are one-way: nothing in this class clears those flags.
	 */
	public final void markShared() {
		this.shared = true;
	}
	
	public final void setSharingUri(String sharingUri) {
		this.sharingUri = sharingUri;
	}

	public final void markRecycled() {
		this.recycled = true;
	}

	public final void setPublicId(String publicId) {
		this.publicId = publicId;
	}
	
	/**
	 * Only the exact string "1" marks a folder; "true" or " 1" do not, and a null argument
	 * throws NullPointerException.
	 */
	public final void setFolder(String container) {
		this.folder = container.equals("1");
	}

	public final boolean isShared() {
		return this.shared;
	}
	
	public final boolean isLocked() {
		return this.locked;
	}
	
	public final boolean isRecycled() {
		return this.recycled;
	}
	
	public final long getCreatedTime() {
		return this.createdTime;
	}

	public final String getFormatsUri() {
		return this.formatsUri;
	}

	public final String getSharingUri() {
		return this.sharingUri;
	}
	
	public final String getPublicId() {
		return this.publicId;
	}

	public final boolean isFolder() {
		return this.folder;
	}
	
	/**
	 * Case-insensitive and null-safe: a null fileType gives false, while "Image" or "IMAGE" give
	 * true.
	 */
	public final boolean isImage() {
		return (this.fileType != null) && (this.fileType.equalsIgnoreCase("image"));
	}
}
