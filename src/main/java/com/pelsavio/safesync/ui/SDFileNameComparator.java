/*
 * Orders File objects for the local file list. A directory sorts before a regular file; otherwise
 * the names are compared with a locale-aware Collator. The result is then reduced to -1, 0 or 1.
 */
package com.pelsavio.safesync.ui;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

/**
 * The comparator for files: directories first, then by filename.
 *
 */
public final class SDFileNameComparator implements Comparator<Object> {

    /** The collator used to compare filename. */
    private Collator collator;

    private SDLocalFileList list;

    /**
     * Construct the comparator.
     */
    public SDFileNameComparator(SDLocalFileList list) {
        this.list = list;
        // The Collator follows the default locale at the time the comparator is built.
        collator = Collator.getInstance();
    }

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public final int compare(final Object object1, final Object object2) {
        int ret = 0;
        File file1 = (File) object1;
        File file2 = (File) object2;
        if (file1.isDirectory() && file2.isFile()) {
            ret = -1;
        } else if (file2.isDirectory() && file1.isFile()) {
            ret = 1;
        } else {
            // Reached when both entries are the same kind, or when either is neither a directory
            // nor a file, such as a path that no longer exists.
            String name1 = file1.getName();
            String name2 = file2.getName();
            CollationKey ckey1 = collator.getCollationKey(name1);
            CollationKey ckey2 = collator.getCollationKey(name2);
            ret = collator.compare(ckey1.getSourceString(),ckey2.getSourceString());
        }
        // For example, a collator result of 7 becomes 1 and -3 becomes -1.
        if (ret < 0) {
            return -1;
        } else if (ret > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
