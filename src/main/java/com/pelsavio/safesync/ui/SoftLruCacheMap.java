/*
 * Access-ordered map of bitmaps for ThumbnailLoader that keeps at most 60 entries. Inserting the
 * 61st moves the least recently used bitmap into the shared softCache and drops it from this map.
 */
package com.pelsavio.safesync.ui;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class SoftLruCacheMap extends LinkedHashMap<String, Bitmap> {
    private ThumbnailLoader cache;

    SoftLruCacheMap(ThumbnailLoader cache) {
        // 30 is only the initial capacity; true orders entries by access, so a read counts as a
        // recent use.
        super(30, 0.75f, true);
        this.cache = cache;
    }

    // Entries evicted from the LRU map are kept in the soft-reference cache.
    protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> entry) {
        if (size() > 60) {
            ThumbnailLoader.softCache.put(entry.getKey(), new SoftReference(entry.getValue()));
            return true;
        }
        return false;
    }
}
