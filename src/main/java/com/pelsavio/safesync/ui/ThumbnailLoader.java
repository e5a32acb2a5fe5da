/*
 * Shows list thumbnails, loading them asynchronously behind two caches. memoryCache is a
 * SoftLruCacheMap locked on itself. softCache is a static map of SoftReference entries shared by
 * all loaders. On a miss, display starts a ThumbnailLoadTask and puts an AsyncImageDrawable
 * placeholder in the view. That placeholder points at the task, so a reused ImageView's earlier
 * task can be found and cancelled. Each display call pushes cleanupTask back to 10 seconds after
 * the latest call. notifyThumbnailLoaded sends message 108 to the handler set through setHandler.
 */
package com.pelsavio.safesync.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ThumbnailLoader {
    
    public static boolean firstLoadPending = true;
    static Handler handler = null;
    /**
     * ConcurrentHashMap takes no null keys or values, which is why display never looks up a null
     * url. Initial capacity is 30.
     */
    static final ConcurrentHashMap softCache = new ConcurrentHashMap(30);
    final HashMap memoryCache = new SoftLruCacheMap(this);
    /**
     * Bound to the looper of the thread that builds the loader, so cleanupTask runs there.
     */
    private final Handler mainHandler = new Handler();
    private final Runnable cleanupTask = new ClearCacheRunnable(this);
    
    /**
     * Checks memoryCache under its lock first, then softCache. It returns null when neither holds
     * a live bitmap.
     */
    private Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = null;
        synchronized (memoryCache) {
            bitmap = (Bitmap)memoryCache.get(key);
            if (bitmap != null) {
                // move the entry to the most recently used position
                memoryCache.remove(key);
                memoryCache.put(key, bitmap);
                return bitmap;
            }
        }
        
        // softCache is read outside the lock because ConcurrentHashMap handles concurrent access
        // itself.
        SoftReference ref = (SoftReference)softCache.get(key);
        if (ref != null) {
            bitmap = (Bitmap)ref.get();
            if (bitmap != null) {
                return bitmap;
            }
            // A reference whose bitmap was collected is removed, so later lookups miss without
            // dereferencing it.
            softCache.remove(key);
        }
        
        return null;
    }
    
    public static void setHandler(Handler handler) {
        ThumbnailLoader.handler = handler;
    }
    
    static void addBitmapToCache(ThumbnailLoader loader, String key, Bitmap bitmap) {
        // A null bitmap is never stored, so a failed load leaves the cache unchanged.
        if (bitmap != null) {
            synchronized (loader.memoryCache) {
                loader.memoryCache.put(key, bitmap);
            }
        }
    }
    
    /**
     * Returns true when a new load should start. That happens when the view has no task, or has
     * one for another url, which is cancelled. It returns false when a task for the same url is
     * already running. For example, a view loading "a" asked for "b" cancels and returns true.
     */
    private static boolean cancelPotentialWork(String url, ImageView imageView) {
        boolean canceled = true;
        ThumbnailLoadTask task = getBitmapTask(imageView);
        if (task != null) {
            String taskUrl = task.key;
            if ((taskUrl == null) || (!taskUrl.equals(url))) {
                task.cancel(true);
            } else {
                canceled = false;
            }
        }
        return canceled;
    }
    
    static ThumbnailLoadTask getBitmapTask(ImageView v) {
        if (v != null) {
            Drawable d = v.getDrawable();
            // Only the placeholder drawable carries a task. A plain bitmap means no load is
            // running.
            if ((d instanceof AsyncImageDrawable)) {
                return ((AsyncImageDrawable)d).getTask();
            }
        }
        return null;
    }
    
    static void notifyThumbnailLoaded() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            // Message 108 tells the registered handler that a thumbnail finished loading.
            message.what = 108;
            handler.sendMessage(message);
        }
    }
    
    public final void clearCache() {
        memoryCache.clear();
        softCache.clear();
    }
    
    public final void display(String url, String mediaType, ImageView imageView) {
        mainHandler.removeCallbacks(cleanupTask);
        mainHandler.postDelayed(cleanupTask, 10000L);
        
        // A null url (no thumbnail yet) must not reach softCache, which takes no null key.
        Bitmap cachedBitmap = url == null ? null : getCachedBitmap(url);
        if (cachedBitmap != null) {
            // A cache hit still cancels an earlier task for another url, so that task cannot
            // overwrite this bitmap later.
            cancelPotentialWork(url, imageView);
            imageView.setImageBitmap(cachedBitmap);
        } else if (url == null) {
            imageView.setImageDrawable(null);
        } else if (cancelPotentialWork(url, imageView)) {
            // Each miss gets its own task, tied to this view through the placeholder drawable.
            ThumbnailLoadTask task = new ThumbnailLoadTask(this, imageView);
            AsyncImageDrawable asyncDrawable = new AsyncImageDrawable(task);
            imageView.setImageDrawable(asyncDrawable);
            try {
                // The task receives the url and media type, in that order. A failure to start is
                // only logged and the placeholder stays in the view.
                task.execute(new String[] { url, mediaType });
            } catch (Exception e) {
                Log.e("ImageCache", "task excute:" + e.toString());
            }
        }
    }
}
