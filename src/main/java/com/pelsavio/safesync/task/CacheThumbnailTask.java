/*
 * Runnable that stamps a thumbnail cache entry, changing the passed object in place, with the
 * fixed lastModified marker "ThumbnailEtag" and MIME type image/jpeg. It then saves the entry
 * under the given key through BaseJob's shared dataManager.
 */
package com.pelsavio.safesync.task;

import com.pelsavio.safesync.cache.CacheEntry;

final class CacheThumbnailTask implements Runnable {
	private String cacheKey = null;
	private CacheEntry thumbnail = null;

	public CacheThumbnailTask(CacheEntry cacheEntry, String key) {
		this.thumbnail = cacheEntry;
		this.cacheKey = key;
	}

	@Override
	public final void run() {
		this.thumbnail.setLastModified("ThumbnailEtag");
		this.thumbnail.setMimeType("image/jpeg");
		BaseJob.dataManager.cacheManager.saveEntry(this.cacheKey, this.thumbnail);
	}
}
