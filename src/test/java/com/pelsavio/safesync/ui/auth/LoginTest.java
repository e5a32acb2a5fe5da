/*
 * Tests Login against the stub server. The success path types a server address, checks that
 * MainTab opens at the user's home, and checks what is stored: session flags, credentials, server
 * and quota. It also checks that the service key never reaches the log. Other tests check empty
 * fields, a wrong password, an unreachable server and the forgot-password link. Every failure is
 * reported through a toast or a dialog rather than a screen change.
 */
package com.pelsavio.safesync.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.ui.Login;
import com.pelsavio.safesync.ui.MainTab;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: sign in against the server replacement, and what the user is told when it fails. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AuthTestBase {

    @Test
    public void signsInThroughTheTypedServerAndOpensMainTab() throws Exception {
        // This flag shows the server field. The field gets the secure scheme in front of the host,
        // and the stored address is later compared with the bare host.
        AppConfig.canSetServerAddress = true;
        Login login = open(Login.class);
        type(login, R.id.server, ServerConfig.secureBase + host);
        type(login, R.id.username, EMAIL);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.ok);
        // MainTab receives the user's home path in its dir extra.
        assertEquals(AppPrefs.getUserHome(), awaitStarted(MainTab.class).getStringExtra("dir"));
        assertTrue(login.isFinishing());
        assertTrue(AppPrefs.isLoggedIn() && AppPrefs.isRememberMe());
        assertEquals(EMAIL, AppPrefs.getAccount());
        assertEquals(PASSWORD, AppPrefs.getPassword());
        assertEquals(host, AppPrefs.getServerAddress());
        // The stub's quota is 10 << 30 = 10,737,418,240 bytes, that is 10 GiB.
        assertEquals(10L << 30, AppPrefs.getSpaceQuota());
        // The key is checked in its URL-encoded form, since that is how it would appear in a
        // logged request URL.
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse("the service key stays out of the log", log.msg.contains(URLEncoder.encode(ServerConfig.serviceKey)));
    }

    @Test
    public void emptyFieldsAreToldBeforeAnyRequest() {
        // Each empty field is reported before any request is sent, so no await is needed.
        signIn("", PASSWORD);
        assertEquals(text(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
        signIn(EMAIL, "");
        assertEquals(text(R.string.password_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsTold() throws Exception {
        Login login = signIn(EMAIL, "wrong-password");
        assertEquals(text(R.string.invalid_account_or_password), awaitToast());
        assertTrue(!login.isFinishing() && !AppPrefs.isLoggedIn());
    }

    @Test
    public void unreachableServerIsTold() throws Exception {
        // The trailing port is replaced with 1, where nothing listens, and reloadBaseUrls rebuilds
        // the URLs from that host. restoreProduct puts the host back afterwards.
        ServerConfig.hostName = host.replaceAll(":\\d+$", ":1");
        ServerConfig.reloadBaseUrls();
        signIn(EMAIL, PASSWORD);
        assertEquals(text(R.string.err_server_not_accessible), awaitToast());
    }

    @Test
    public void forgotPasswordLinkOpensTheSsoPage() {
        Login login = open(Login.class);
        click(login, R.id.forget_password);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView link = dialog.findViewById(R.id.link);
        assertTrue(link.getText().toString(), dialog.isShowing());
        // The link's first URL must be the forgot-password path with the English locale.
        assertTrue(link.getUrls()[0].getURL().matches(".*/sso_utility/account/forgot_password\\?LANG=en.*"));
    }
}
