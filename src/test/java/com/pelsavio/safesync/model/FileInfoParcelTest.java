/*
 * Sends a list of FileInfo objects through an Intent extra, writes the whole Intent into a Parcel
 * and reads it back, the way a started service receives it. The first item has every field set and
 * must come back unchanged. The second is fresh and shows the defaults that survive the trip: a
 * null fileType and TaskStatus.Wait.
 */
package com.pelsavio.safesync.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileInfoParcelTest {

    /** FileService gets its items through the "SelectItems" extra, so every field must survive. */
    @Test
    public void selectedItemsKeepEveryFieldThroughTheIntent() {
        FileInfo info = new FileInfo();
        info.path = "/sdcard/a.jpg";
        info.name = "a.jpg";
        info.size = "1 KB";
        info.modified = "2024-01-02";
        info.owner = "ann";
        info.description = "d";
        info.fileType = FileType.File_Photo;
        info.type = "image";
        info.url = "http://127.0.0.1:8731/api/v1/x";
        info.dstPath = "/api/v1/:home:rootfolder/";
        info.status = TaskStatus.Fail;
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        list.add(info);
        // A default FileInfo checks that unset fields, including a null enum, are written and read
        // without loss.
        list.add(new FileInfo());

        Parcel parcel = Parcel.obtain();
        new Intent("Upload").putParcelableArrayListExtra("SelectItems", list).writeToParcel(parcel, 0);
        // Reading must start from the beginning of the parcel, where writeToParcel began.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader the bundle cannot find FileInfo's creator when the extras are
        // first unparcelled.
        delivered.setExtrasClassLoader(FileInfo.class.getClassLoader());
        ArrayList<FileInfo> back = delivered.getParcelableArrayListExtra("SelectItems");

        FileInfo got = back.get(0);
        // All string fields are joined with | into one value, so a single mismatch shows every
        // field at once.
        assertEquals("/sdcard/a.jpg|a.jpg|1 KB|2024-01-02|ann|d|image|http://127.0.0.1:8731/api/v1/x|/api/v1/:home:rootfolder/",
                got.path + "|" + got.name + "|" + got.size + "|" + got.modified + "|" + got.owner + "|" + got.description
                        + "|" + got.type + "|" + got.url + "|" + got.dstPath);
        assertEquals(FileType.File_Photo, got.fileType);
        assertEquals(TaskStatus.Fail, got.status);
        assertNull(back.get(1).fileType);
        assertEquals(TaskStatus.Wait, back.get(1).status);
    }
}
