/*
 * Describes a local copy of a file: its path, its MIME type, whether it is ready, and whether it
 * was marked as coming from cache.
 */
package com.pelsavio.safesync.task;

public final class LocalFileInfo {
	private String path = null;
	private String mimeType = null;
	private boolean ready = true;
	private boolean cached = false;

	/**
	 * The no-argument form starts ready; the path-and-type form below starts not ready until
	 * markReady is called.
	 */
	public LocalFileInfo() {
		path = null;
		mimeType = null;
		this.ready = true;
		this.cached = false;
	}

	public LocalFileInfo(String path, String mimeType) {
		this.path = path;
		this.mimeType = mimeType;
		this.ready = false;
		this.cached = false;
	}

	public final void setPath(String path) {
		this.path = path;
	}
	
	public final void setCached(boolean cached){
		this.cached = cached; 
	}

	public final boolean isCached(){
		return this.cached;
	}
	
	public final String getPath() {
		return path;
	}

	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public final String getMimeType() {
		return this.mimeType;
	}

	public final boolean isReady() {
		return this.ready;
	}

	/**
	 * Nothing here sets ready back to false.
	 */
	public final void markReady() {
		this.ready = true ;
	}
}
