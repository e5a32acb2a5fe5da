/*
 * Static string helpers for cache keys and file extensions; neither one touches the file system.
 */
package com.pelsavio.safesync.api;

/**
 * Path helpers for the node cache and file names.
 */
public final class FileProcessUtil {

	private FileProcessUtil() {
	}

	/**
	 * Same key as CacheManager builds for a url and page offset, so both caches agree.
	 */
	public static String cacheKey(String url, int offset) {
		// Offset 0 gives the bare url; otherwise the offset is prefixed, so offset 20 and "/a"
		// give "20/a".
		return (offset != 0) ? offset + url : url;
	}

	/**
	 * The extension of the path's last segment including the dot, e.g. ".txt"; "" if it has none.
	 */
	public static String getSuffix(String path) {
		// With no slash, lastIndexOf gives -1 and the whole path is the name. For "a/b.tar.gz" the
		// name is "b.tar.gz" and the result is ".gz".
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot);
	}
}
