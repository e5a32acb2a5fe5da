/*
 * Keeps cached content as files in a ".safesync" directory on external storage, with one row per
 * key in the "cache" table of a local SQLite database. getInstance must run first: it opens or
 * rebuilds the database, caches the insert column indexes and sets cacheDir, which the other
 * static methods use. Callers make entries with newEntry or createEntry, store them with saveEntry
 * and read them back with getCacheEntry. ensureCapacity and reserveSpace keep the directory under
 * maxCacheSize through trimCache, which removes the rows with the oldest expires values and
 * deletes their files.
 */
package com.pelsavio.safesync.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages cached files on external storage and their records in the
 * "cache" table of the local database.
 */
public final class CacheManager {

    private static CacheManager instance = null;
    private static android.database.sqlite.SQLiteDatabase database = null;
    private static android.database.DatabaseUtils.InsertHelper insertHelper;
    /**
     * Column positions are looked up once in getInstance and reused by writeEntry for every
     * insert.
     */
    private static int urlColumn;
    private static int filepathColumn;
    private static int jsonColumn;
    private static int lastModifyColumn;
    private static int expiresColumn;
    private static int mimetypeColumn;
    private static int contentLengthColumn;

    /**
     * TYPE_MEMORY entries carry their content in json and get no file; every other type gets an
     * empty file in cacheDir from newEntry.
     */
    public static int TYPE_MEMORY = 0;
    public static int TYPE_FILE = 1;
    private static int TYPE_STREAM = 2;

    /**
     * 100 * 1024 * 1024 = 104857600 bytes. getInstance replaces it with the preference value
     * converted from megabytes.
     */
    private static long defaultMaxSize = 100 * 1024 * 1024;
    private static long maxCacheSize = defaultMaxSize;

    private static final String[] ID_COLUMNS = new String[] { "_id" };
    private static boolean cacheDisabled = false;

    /* package */static File cacheDir;

    /**
     * usedSize is reserveSpace's running estimate of the bytes in cacheDir. lastSizeCheck is the
     * time of the previous reserveSpace call and decides when the directory is measured again.
     */
    private static long usedSize = 0;
    private static long lastSizeCheck = 0;

    private CacheManager() {
    }

    /**
     * Adds file lengths recursively and also counts each subdirectory's own length(). Returns 0
     * for null, for a non-directory, or when the listing is null.
     */
    static private long computeDirectorySize(final File file) {

        long sz = 0;

        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();

            if (files != null) {
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    if (files[i].isFile())
                        sz += files[i].length();
                    else if (files[i].isDirectory())
                        sz += files[i].length()
                                + computeDirectorySize(files[i]);
                }
            }
        }

        return sz;
    }

    public static synchronized CacheManager getInstance(final Context context) {
        if (instance == null) {
            instance = new CacheManager();

            // If opening fails with SQLiteException, the file is deleted and opened once more. If
            // the deletion fails, database stays null, which queryEntry, writeEntry, deleteEntry
            // and clearAll check for.
            try {
                database = context.openOrCreateDatabase("safesync.db",
                        Context.MODE_PRIVATE, null);
            } catch (SQLiteException ex) {
                // the database cannot be opened; delete and recreate it
                if (context.deleteDatabase("safesync.db")) {
                    database = context.openOrCreateDatabase("safesync.db",
                            Context.MODE_PRIVATE, null);
                }
            }

            // Any version other than 1, including 0 for a new file, drops and recreates the table
            // inside one transaction. The old rows are lost, so their files are orphaned and
            // startCleanup is asked to remove them.
            if (database != null && database.getVersion() != 1) {
                database.beginTransaction();
                try {
                    int version = database.getVersion();
                    if (version != 0) {
                        android.util.Log
                                .i("SafeSync.CacheManager",
                                        "Upgrading cache database from version "
                                                + version
                                                + " to "
                                                + 1
                                                + ", which will destroy all old data");
                    }
                    database.execSQL("DROP TABLE IF EXISTS cache");
                    database.setVersion(1);

                    // update database structure
                    if (database != null) {
                        // UNIQUE (url) ON CONFLICT REPLACE makes every insert by writeEntry an
                        // upsert: a second write for the same key replaces the whole row.
                        database.execSQL("CREATE TABLE cache ("
                                + "_id INTEGER PRIMARY KEY, "
                                + "url TEXT NOT NULL, "
                                + "filepath TEXT, "
                                + "json TEXT, "
                                + "lastmodify TEXT, "
                                + "expires INTEGER, "
                                + "mimetype TEXT, "
                                + "contentlength INTEGER, "
                                + " UNIQUE (url) ON CONFLICT REPLACE" + ");");
                        database.execSQL("CREATE INDEX cacheUrlIndex "
                                + "ON cache (url)");
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                startCleanup();
            }

            if (database != null) {
                // Lets reads see uncommitted data and turns off SQLiteDatabase's own Java-level
                // locking for this handle.
                database.execSQL("PRAGMA read_uncommitted = true;");
                database.setLockingEnabled(false);

                insertHelper = new android.database.DatabaseUtils.InsertHelper(
                        database, "cache");

                // InsertHelper resolves each name to its bind position; writeEntry depends on all
                // seven names matching the CREATE TABLE statement.
                urlColumn = insertHelper.getColumnIndex("url");
                filepathColumn = insertHelper.getColumnIndex("filepath");
                jsonColumn = insertHelper.getColumnIndex("json");
                lastModifyColumn = insertHelper.getColumnIndex("lastmodify");
                expiresColumn = insertHelper.getColumnIndex("expires");
                mimetypeColumn = insertHelper.getColumnIndex("mimetype");
                contentLengthColumn = insertHelper
                        .getColumnIndex("contentlength");
            }

            // cache directory on external storage; cleaned when newly created
            cacheDir = new File(Environment.getExternalStorageDirectory(),
                    ".safesync");
            // ensureCacheDir returns true only when it has just created the directory.
            if (ensureCacheDir()) {
                startCleanup();
            }

            // The preference is in megabytes; a negative product is made positive.
            maxCacheSize = AppPrefs.getCacheSize() * 1024 * 1024;
            if (maxCacheSize < 0)
                maxCacheSize *= -1;
        }
        return instance;
    }

    /**
     * Creates a new entry. For entries that are not kept in memory, a file
     * name is assigned and the empty file is created; returns null if the
     * file cannot be created.
     **/
    static public CacheEntry newEntry(String url, long offset, int type,
            String json) {
        String id;
        CacheEntry entry;
        // Uses the same key scheme as buildKey. The file name is derived from this key, not from
        // the bare URL.
        if (0 != offset) {
            id = offset + url;
        } else {
            id = url;
        }

        entry = new CacheEntry();
        entry.type = type;
        if (type == TYPE_MEMORY) {
            entry.json = json;
            entry.contentLength = 0;
        } else {
            assignFileName(id, entry);
            // check for existence
            FileOutputStream stream = null;
            try {
                // Opening a FileOutputStream creates the file, or truncates an existing one to
                // zero length, so a reused name starts empty.
                stream = new FileOutputStream(entry.file);
            } catch (java.io.FileNotFoundException e) {
                // The open is retried only when ensureCacheDir has just created a missing
                // directory. If the directory already existed, null is returned.
                if (!ensureCacheDir()) {
                    return null;
                }

                try {
                    stream = new FileOutputStream(entry.file);
                } catch (FileNotFoundException e2) {
                    return null;
                }
            }
            try {
                stream.close();
            } catch (Exception exception) {
            }
        }
        // expires holds the time of creation or of the last touch. getFilesToTrim removes rows in
        // ascending order of it, so the oldest entries go first.
        entry.expires = System.currentTimeMillis();
        return entry;
    }

    /**
     * Puts a nonzero offset in decimal in front of the URL: offset 4096 with "a.pdf" gives
     * "4096a.pdf", and offset 0 leaves the URL unchanged.
     */
    static private String buildKey(String url, long offset) {
        String id;
        if (0 != offset) {
            id = offset + url;
        } else {
            id = url;
        }
        return id;
    }

    /**
     * Removes only the rows; the files stay until trimCache's orphan pass deletes them.
     */
    static public void clearAll() {
        if (database != null)
            database.delete("cache", null, null);
    }

    /* 8 characters */
    static private void appendPaddedHex(int num, StringBuilder sb) {
        // Example: 255 gives "ff", padded to "000000ff". Negative numbers already give 8 hex
        // digits, match no case and are appended as they are, so -1 gives "ffffffff".
        String numStr = Integer.toHexString(num);

        switch (numStr.length()) {
        case 1:
            sb.append("0000000");
            break;
        case 2:
            sb.append("000000");
            break;
        case 3:
            sb.append("00000");
            break;
        case 4:
            sb.append("0000");
            break;
        case 5:
            sb.append("000");
            break;
        case 6:
            sb.append("00");
            break;
        case 7:
            sb.append("0");
            break;
        }
        sb.append(numStr);
    }

    static private CacheEntry queryEntry(String id) {
        // Returns the stored columns for an exact key match, or null for a null key, no open
        // database, no matching row or an IllegalStateException. type stays -1 and file stays
        // null, so callers set file themselves.
        if (null == id || null == database) {
            return null;
        }
        Cursor cursor = null;
        try {

            cursor = database
                    .rawQuery(
                            "SELECT filepath, json, lastmodify, expires, "
                                    + "mimetype, contentlength FROM cache "
                                    + "WHERE url = ?", new String[] { id });

            if (cursor.moveToFirst()) {
                CacheEntry entry = new CacheEntry();
                entry.filePath = cursor.getString(0);
                entry.json = cursor.getString(1);
                entry.lastModified = cursor.getString(2);
                entry.expires = cursor.getLong(3);
                entry.mimeType = cursor.getString(4);
                entry.contentLength = cursor.getLong(5);
                cursor.close();
                return entry;
            }
        } catch (IllegalStateException ex) {
            android.util.Log.e("SafeSync.CacheManager", "getCache", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    static public CacheEntry createEntry(String url, int type) {
        return newEntry(url, 0, type, null);
    }

    synchronized private void writeEntry(String id, CacheEntry entry) {
        if (null == id || null == database) {
            return;
        }
        // Binds every column, nulls included, and relies on ON CONFLICT REPLACE to overwrite an
        // existing row for the same key.
        insertHelper.prepareForInsert();
        insertHelper.bind(urlColumn, id);
        insertHelper.bind(filepathColumn, entry.filePath);
        insertHelper.bind(jsonColumn, entry.json);
        insertHelper.bind(lastModifyColumn, entry.lastModified);
        insertHelper.bind(expiresColumn, entry.expires);
        insertHelper.bind(mimetypeColumn, entry.mimeType);
        insertHelper.bind(contentLengthColumn, entry.contentLength);
        insertHelper.execute();
    }

    static private long getTotalCacheSize() {
        long totalSize = 0;
        Cursor cursor = null;
        try {
            // Sums the lengths recorded in the table, which can differ from the bytes on disk that
            // computeDirectorySize measures.
            cursor = database.rawQuery("SELECT SUM(contentlength) as sum "
                    + "FROM cache", null);

            if (cursor.moveToFirst())
                totalSize = cursor.getLong(0);
        } catch (IllegalStateException ex) {
            android.util.Log.e("SafeSync.CacheManager", "getCacheTotalSize", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        android.util.Log.i("SafeSync.CacheManager", "getCacheTotalSize: "
                + totalSize);
        return totalSize;
    }

    public static void setMaxCacheSize(long size) {
        // Zero and negative sizes are ignored.
        if (size > 0) {
            maxCacheSize = size;
        }
    }

    synchronized private void deleteEntry(String id) {
        if (null == id || null == database) {
            return;
        }

        database.execSQL("DELETE FROM cache WHERE url = ?", new String[] { id });
    }

    static private void assignFileName(String url, CacheEntry entry) {
        int hash = url.hashCode();
        String extension = "";
        // The extension comes from the first substring found in the lowercased key, in this order.
        // A key containing both ".xls" and ".pdf" gets ".xls", and ".xlsx" also matches ".xls".
        String lowerUrl = url.toLowerCase();
        /* common document types */
        if (lowerUrl.contains(".xls")) {
            extension = ".xls";
        } else if (lowerUrl.contains(".pdf")) {
            extension = ".pdf";
        } else if (lowerUrl.contains(".txt")) {
            extension = ".txt";
        } else if (lowerUrl.contains(".docx")) {
            extension = ".docx";
        } else if (lowerUrl.contains(".ppt")) {
            extension = ".ppt";
        }

        // check for collisions, normally
        boolean collision = true;
        String filePath;
        File file;
        StringBuilder sb = new StringBuilder(8);
        // The base name is the key's hashCode as 8 hex digits plus the extension; hash 0x1a with
        // ".pdf" gives "0000001a.pdf".
        appendPaddedHex(hash, sb);
        filePath = sb.toString();
        filePath += extension;
        file = new File(cacheDir, filePath);

        while (file.exists()) {
            // Only the first existing name consults the database. If this key already has a row
            // with a nonzero length, that row's file name is reused even though the file exists.
            if (collision) {
                CacheEntry oldEntry = queryEntry(url);
                if (null != oldEntry && 0 < oldEntry.contentLength) {
                    if (filePath.equals(oldEntry.filePath)) {
                        // file name is the same as the DB record; reuse it
                        break;
                    } else { // there is a different entry
                             // in DB, use the
                             // corresponding file name
                        filePath = oldEntry.filePath;
                        file = new File(cacheDir, filePath);
                        break;
                    }
                } else { // forcibly do file name changes
                    // From here on, every attempt skips the lookup and just tries the next hash
                    // value.
                    collision = false;
                }
            }
            sb = new StringBuilder(8);
            // If "0000001a.pdf" is taken, the next try is "0000001b.pdf". Incrementing past
            // Integer.MAX_VALUE wraps the name to "80000000".
            appendPaddedHex(++hash, sb);
            filePath = sb.toString();
            filePath += extension;
            file = new File(cacheDir, filePath);
        }
        entry.filePath = filePath;
        entry.file = file;
    }

    /**
     * Returns null instead of an empty list when the table has no rows. CacheFileFilter then
     * excludes nothing, so trimCache deletes every file in cacheDir.
     */
    static private List getAllCacheFileNames() {
        Cursor cursor = null;
        List retList = null;
        try {
            cursor = database.rawQuery("SELECT filepath FROM cache", null);

            if (null != cursor && cursor.moveToFirst()) {
                retList = new ArrayList(cursor.getCount());
                do {
                    retList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException ex) {
            android.util.Log.e("SafeSync.CacheManager", "getAllCacheFileNames",
                    ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return retList;
    }

    // deletes the oldest records until the given amount is freed and
    // returns the names of their files
    static private List getFilesToTrim(long amount) {
        // Paths are deleted in batches through one compiled DELETE with 100 placeholders. Unbound
        // or cleared placeholders are NULL, which IN never matches, so a final partial batch
        // deletes only the paths bound to it.
        final int maxStatements = 100;
        List list = new ArrayList(maxStatements);
        Cursor cursor = null;
        try {
            cursor = database
                    .rawQuery(
                            "SELECT contentlength, filepath FROM cache "
                                    + "ORDER BY expires ASC", null);
            if (cursor.moveToFirst()) {
                StringBuilder sbStatement = new StringBuilder(1620);
                sbStatement.append("DELETE FROM cache WHERE filepath IN (?");
                for (int i = 1; i < maxStatements; ++i) {
                    sbStatement.append(", ?");
                }
                sbStatement.append(")");
                SQLiteStatement statement = null;
                try {
                    statement = database.compileStatement(sbStatement.toString());
                    int bindPosition = 1;
                    do {
                        long length = cursor.getLong(0);
                        // Zero-length rows are skipped, and the loop stops once amount is used up.
                        // For amount 5000 and oldest lengths 3000, 0, 4000, the first and third
                        // rows are removed and amount ends at -2000.
                        if (0 != length) {
                            amount -= length;
                            String filePath = cursor.getString(1);
                            statement.bindString(bindPosition++, filePath);
                            list.add(filePath);
                            // After the 100th path the batch runs and the bindings reset, so
                            // position 101 is never bound.
                            if (bindPosition == maxStatements + 1) {
                                statement.execute();
                                statement.clearBindings();
                                bindPosition = 1;
                            }
                        }
                    } while (cursor.moveToNext() && amount > 0);
                    if (bindPosition > 1) {
                        statement.execute();
                    }
                } catch (IllegalStateException ex) {
                    android.util.Log.e("SafeSync.CacheManager",
                            "trimCache SQLiteStatement", ex);
                } finally {
                    if (statement != null)
                        statement.close();
                }
            }
        } catch (IllegalStateException ex) {
            android.util.Log.e("SafeSync.CacheManager", "trimCache Cursor", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    synchronized private void updateTimestamp(String url) {
        // Reads the row, sets expires to now and writes it back. The offset is fixed at 0, so only
        // URL-only keys are refreshed, and a missing row is left alone.
        url = buildKey(url, 0);
        CacheEntry entry = queryEntry(url);
        if (null != entry) {
            entry.expires = System.currentTimeMillis();
            writeEntry(url, entry);
        }
    }

    // to delete invalid files and DB records,
    // to free enough room for required storage
    private void trimCache(final long amount) {
        // delete files that have no DB record
        List validList;
        // Four passes in order: delete files that have no row; remove the oldest rows while the
        // directory exceeds maxCacheSize; remove more until amount fits under maxCacheSize by
        // recorded sizes; finally remove more if free storage alone cannot hold amount.
        validList = getAllCacheFileNames();
        String[] filesToClean = cacheDir.list(new CacheFileFilter(this,
                validList));
        if (filesToClean != null) {
            int len = filesToClean.length;
            for (int i = 0; i < len; i++) {
                File f = new File(cacheDir, filesToClean[i]);
                if (!f.delete()) {
                    android.util.Log.e("SafeSync.CacheManager", f.getPath()
                            + " delete failed.");
                }
            }
        }

        // delete spillage by max cache size
        long cacheSize = computeDirectorySize(cacheDir);
        // The directory is measured after orphans are removed, so only files still backed by rows
        // count toward the spillage.
        long spillage = cacheSize - maxCacheSize;
        if (spillage > 0) {
            validList = getFilesToTrim(spillage);
            final int numFiles = validList.size();
            for (int i = 0; i < numFiles; i++) {
                File f = new File(cacheDir, (String) validList.get(i));
                if (!f.delete()) {
                    android.util.Log.e("SafeSync.CacheManager",
                            f.getPath() + " delete failed.");
                }
            }
        }

        // free room for the requested amount within the max cache size
        long maxAvail = maxCacheSize - getTotalCacheSize();
        // Example: with maxCacheSize 100 MB, 90 MB recorded and amount 15 MB, maxAvail is 10 MB,
        // so the oldest 5 MB of entries are removed.
        if (maxAvail < amount) {
            validList = getFilesToTrim(amount - maxAvail);
            final int numFiles = validList.size();
            for (int i = 0; i < numFiles; i++) {
                File f = new File(cacheDir, (String) validList.get(i));
                if (!f.delete()) {
                    android.util.Log.e("SafeSync.CacheManager",
                            f.getPath() + " delete failed.");
                }
            }
        }

        // delete spillage by sd card size
        if (amount > StorageUtil.getAvailableSpace()
                && amount < (StorageUtil.getAvailableSpace() + getTotalCacheSize())) {
            // Reached only when free space falls short of amount but free space plus the recorded
            // cache could cover it; removes just the shortfall.
            long needed = amount - StorageUtil.getAvailableSpace();
            validList = getFilesToTrim(needed);
            final int numFiles = validList.size();
            for (int i = 0; i < numFiles; i++) {
                File f = new File(cacheDir, (String) validList.get(i));
                if (!f.delete()) {
                    android.util.Log.e("SafeSync.CacheManager",
                            f.getPath() + " delete failed.");
                }
            }
        }
    }

    /**
     * The cleaner runs on its own thread, so files may still exist when startCleanup returns. The
     * result is always true.
     */
    private static boolean startCleanup() {
        if (cacheDir != null) {
            // delete all files in the cache directory on a new thread
            CacheCleaner cleaner = new CacheCleaner();
            new Thread(cleaner).start();
        }
        return true;
    }

    private static boolean ensureCacheDir() {
        // Returns true only when the directory was missing and mkdirs succeeded; a directory that
        // already exists gives false.
        boolean result = false;
        if (!cacheDir.exists()) {
            if (cacheDir.mkdirs()) {
                result = true;
            } else {
                android.util.Log.w("SafeSync.CacheManager",
                        "Unable to create cache directory");
            }
        }
        return result;
    }

    /* public interface */
    public final CacheEntry getCacheEntry(String url, int type) {
        return getCacheEntryWithOffset(url, 0, type);
    }

    public final CacheEntry getCacheEntryWithOffset(String url, long offset,
            int type) {
        String id;
        if (0 == offset) {
            id = url;
        } else {
            id = offset + url;
        }
        CacheEntry entry = queryEntry(id);
        // For non-memory types, a row whose file no longer exists is deleted and null is returned;
        // a found entry gets file resolved against cacheDir. Memory lookups return the row, or
        // null, as it is.
        if (type != TYPE_MEMORY) {
            if (entry == null) {
                return null;
            }
            entry.file = new File(cacheDir, entry.filePath);

            if (!(entry.file.exists())) {
                deleteEntry(id);
                return null;
            }
        }
        android.util.Log.v("SafeSync.CacheManager", "getCacheFile for url "
                + url);
        return entry;
    }

    public final void touchEntry(String url) {
        updateTimestamp(url);
    }

    public final synchronized void saveEntry(String url, long offset,
            CacheEntry entry) {
        // A file-backed entry whose file has disappeared is not recorded; an entry with no file is
        // saved anyway.
        if (entry.type == TYPE_FILE || entry.type == TYPE_STREAM) {
            if (null != entry.file) {
                if (!entry.file.exists()) {
                    return;
                }
            }
        }

        String id = buildKey(url, offset);
        writeEntry(id, entry);
        android.util.Log.v("SafeSync.CacheManager", "saveCacheFile for url "
                + url);
    }

    public final void saveEntry(String url, CacheEntry cacheRet) {
        saveEntry(url, 0, cacheRet);
    }

    public final synchronized boolean ensureCapacity(long bytes) {
        // Fails without touching the cache for a negative size, unmounted storage, a request over
        // maxCacheSize, or a request larger than free space plus the recorded cache size.
        // Otherwise trimCache makes room and true is returned.
        if (bytes < 0 || !StorageUtil.isExternalStorageMounted())
            return false;

        if (bytes > maxCacheSize)
            return false;

        long sizeAvail = StorageUtil.getAvailableSpace() + getTotalCacheSize();
        if (sizeAvail < bytes)
            return false;

        trimCache(bytes);
        return true;
    }

    public final void removeEntry(String url, long offset, int type) {

        if (cacheDisabled)
            return;

        String id = buildKey(url, offset);
        // The lookup through getCacheEntryWithOffset already deletes the row when the file is gone
        // and then returns null. Otherwise the file is deleted first and then the row.
        CacheEntry entry = getCacheEntryWithOffset(url, offset, type);
        if (null != entry) {
            if (entry.file != null) {
                try {
                    entry.file.delete();
                } catch (Exception e) { // Ignore
                }
            }
            deleteEntry(id);
        }
    }

    public final synchronized boolean reserveSpace(final long length) {
        long now = System.currentTimeMillis();
        // The directory is measured again only if 12000 ms have passed since the previous call or
        // the clock went backwards; otherwise the running usedSize is used.
        if ((now - lastSizeCheck) >= 12000 || now < lastSizeCheck) {
            if (!StorageUtil.isExternalStorageMounted()) {
                return false;
            }
            usedSize = computeDirectorySize(cacheDir);
        }
        // Trims when usage already exceeds the limit or the request does not fit, e.g. limit 100
        // MB, used 95 MB, length 10 MB.
        if (maxCacheSize < usedSize || maxCacheSize - usedSize < length) {
            trimCache(length);
            usedSize = computeDirectorySize(cacheDir);
        }
        // The reserved length is added in advance, so calls within 12000 ms of each other
        // accumulate. Past the mount check, true is returned whatever trimming freed.
        usedSize += length;
        lastSizeCheck = now;
        return true;
    }

    public final void removeEntry(String url, int type) {
        removeEntry(url, 0, type);
    }
}
