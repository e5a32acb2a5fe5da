package com.pelsavio.safesync.ui;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

/**
 * Orders directories before files, then by locale-aware name. The result is always -1, 0 or 1.
 */
final class FileNameComparator implements Comparator
{
    private Collator collator;

    public FileNameComparator()
    {
        collator = Collator.getInstance();
    }

    public final int compare(Object obj, Object obj1)
    {
        File file;
        File file1;
        String s;
        String s1;
        CollationKey collationkey;
        CollationKey collationkey1;
        int i;
        // A directory next to a file sorts first whatever the names. Two directories or two files
        // fall through to name order.
        if ((file = (File)obj).isDirectory() && ((File)obj1).isFile())
            i = -1;
        else
        if (((File)obj1).isDirectory() && file.isFile())
        {
            i = 1;
        } else
        {
            file1 = (File)obj1;
            s = file.getName();
            s1 = file1.getName();
            collationkey = collator.getCollationKey(s);
            collationkey1 = collator.getCollationKey(s1);
            // The keys' source strings are the names themselves, so this is a plain collator
            // comparison.
            i = collator.compare(collationkey.getSourceString(), collationkey1.getSourceString());
            if (i < 0)
                i = -1;
            else
            if (i > 0)
                i = 1;
        }
        return i;
    }
}
