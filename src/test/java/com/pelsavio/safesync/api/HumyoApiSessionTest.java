package com.pelsavio.safesync.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobException;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;
import com.pelsavio.safesync.util.MoveRequest;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class HumyoApiSessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StorageServer server;
    private String base;
    private int jobs = 0;

    @Before
    public void setUp() throws Exception {
        server = StorageServer.start(0, tmp.newFolder("srv"));
        server.addUser("ann@example.com", "pw");
        base = "http://127.0.0.1:" + server.port();
        AppPrefs.init(RuntimeEnvironment.getApplication());
        HttpManager.clearCookies();
        DataManager.handler = new Handler(Looper.getMainLooper());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String job(HttpRequestBase request) {
        String id = "net" + (jobs++);
        HumyoApi.getSessionManager().put(id, new RequestHandle(request));
        return id;
    }

    private void signIn(String password) throws JobException {
        HttpRequestBase login = (HttpRequestBase) HumyoApi.buildLoginRequest(base + ServerConfig.sessionTokenPath,
                "ann@example.com", password, ServerConfig.serviceKey);
        assertNotNull(HumyoApi.signIn(login, job(login)));
    }

    @Test
    public void loginCookieCarriesTheSessionUntilCleared() throws Exception {
        try {
            signIn("wrong");
            fail();
        } catch (JobException expected) {
        }
        signIn("pw");
        HttpGet me = new HttpGet(base + "/api/v1/me?Columns=http_host,spaceUsage,spaceQuota");
        HttpResult result = HumyoApi.executeRequest(me, job(me), true);
        assertEquals(200, result.statusCode);
        assertTrue(result.body.contains("http_host"));

        HttpManager.clearCookies();
        HttpGet again = new HttpGet(base + "/api/v1/me");
        try {
            HumyoApi.executeRequest(again, job(again), true);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JobException);
        }
    }

    @Test
    public void uploadedFileIsRenamedByMove() throws Exception {
        signIn("pw");
        File local = tmp.newFile("a.txt");
        FileOutputStream out = new FileOutputStream(local);
        out.write("hello".getBytes("UTF-8"));
        out.close();
        String folder = base + "/api/v1/:home:rootfolder/";

        HttpPut put = new HttpPut(folder + "a.txt");
        HumyoApi.getInstance().putFile(local.getPath(), put, 0, DataManager.handler, job(put));
        MoveRequest move = new MoveRequest(folder + "a.txt", folder + "b%20c.txt");
        HumyoApi.moveNode(move, job(move));

        HttpHead head = new HttpHead(folder + "b%20c.txt");
        FileHeaders headers = HumyoApi.headFile(null, head, job(head));
        assertEquals(200, headers.getStatusCode());
        assertEquals(5, headers.getFileLength());
        HttpHead gone = new HttpHead(folder + "a.txt");
        assertEquals(404, HumyoApi.headFile(null, gone, job(gone)).getStatusCode());
    }
}
