/*
 * Orders File objects with directories before files, then by name using the default locale's
 * Collator. Results are normalized to -1, 0 or 1.
 */
package com.pelsavio.safesync.ui;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

final class FileNameComparator implements Comparator
{
    private Collator collator;

    public FileNameComparator()
    {
        collator = Collator.getInstance();
    }

    public final int compare(Object object1, Object object2)
    {
        File file1;
        File file2;
        String name1;
        String name2;
        CollationKey key1;
        CollationKey key2;
        int result;
        // Directories come first only against a file. Two directories, two files, or paths that
        // are neither (isDirectory and isFile are both false for a missing path) fall through to
        // the name comparison.
        if ((file1 = (File)object1).isDirectory() && ((File)object2).isFile())
            result = -1;
        else
        if (((File)object2).isDirectory() && file1.isFile())
        {
            result = 1;
        } else
        {
            file2 = (File)object2;
            name1 = file1.getName();
            name2 = file2.getName();
            key1 = collator.getCollationKey(name1);
            key2 = collator.getCollationKey(name2);
            // Collation keys are built, but their source strings are compared, so this equals
            // collator.compare on the two names.
            result = collator.compare(key1.getSourceString(), key2.getSourceString());
            if (result < 0)
                result = -1;
            else
            if (result > 0)
                result = 1;
        }
        return result;
    }
}
