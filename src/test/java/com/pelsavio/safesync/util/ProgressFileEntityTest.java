package com.pelsavio.safesync.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.RequestHandle;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobPayload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpPut;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressFileEntityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A file to upload, holding data. */
    private File file(String name, byte[] data) throws Exception {
        File file = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Test
    public void resumedUploadSendsTheRestAndEndsAtHundredPercent() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = file("up.bin", data);

        final List<Integer> progress = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 11) {
                    progress.add((Integer) ((JobPayload) msg.obj).getData());
                }
            }
        };
        DataManager.handler = handler;
        HumyoApi.getSessionManager().put("up1", new RequestHandle(new HttpPut("http://127.0.0.1/x")));

        ProgressFileEntity entity = new ProgressFileEntity(file, "application/octet-stream", HumyoApi.getInstance(),
                handler, 1000, data.length - 1, "up1");
        assertEquals(2000, entity.getContentLength());
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        entity.writeTo(sent);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(Arrays.copyOfRange(data, 1000, data.length), sent.toByteArray());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        HumyoApi.getSessionManager().remove("up1");
    }

    @Test
    public void uploadWithoutAHandlerSendsTheWholeFile() throws Exception {
        File file = file("n.bin", new byte[5000]);
        DataManager.handler = new Handler(Looper.getMainLooper());
        HumyoApi.getSessionManager().put("up3", new RequestHandle(new HttpPut("http://127.0.0.1/x")));

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        new ProgressFileEntity(file, "application/octet-stream", HumyoApi.getInstance(), null, 0, 4999, "up3").writeTo(sent);
        assertEquals(5000, sent.size());
        HumyoApi.getSessionManager().remove("up3");
    }

    @Test
    public void cancelledUploadStopsSending() throws Exception {
        File file = file("c.bin", new byte[5000]);
        HumyoApi.getSessionManager().put("up2", new RequestHandle(new HttpPut("http://127.0.0.1/x")));
        HumyoApi.getSessionManager().abort("up2");

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        new ProgressFileEntity(file, "application/octet-stream", HumyoApi.getInstance(), null, 0, 4999, "up2").writeTo(sent);
        assertEquals(0, sent.size());
        HumyoApi.getSessionManager().remove("up2");
    }
}
