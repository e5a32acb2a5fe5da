/*
 * Tests account creation. The form is validated synchronously when OK is pressed, and only valid
 * input leads to the confirmation dialog. Confirming sends the request to the stub server; success
 * stores the credentials, shows a toast and starts MainTab. The success test then reopens MainTab
 * with the started intent and waits for the new account's file list. The other tests check that
 * each form error is reported and that an existing account is refused.
 */
package com.pelsavio.safesync.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.ui.CreateAccount;
import com.pelsavio.safesync.ui.MainTab;
import com.pelsavio.safesync.util.AppPrefs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the form's checks, then the account created on the server, signed in, MainTab. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest extends AuthTestBase {

    /**
     * Each call opens a fresh form, fills fixed first and last names, presses OK and returns the
     * form, so its fields can still be inspected.
     */
    private CreateAccount fill(String email, String password, String confirm) {
        CreateAccount form = open(CreateAccount.class);
        type(form, R.id.username, email);
        type(form, R.id.password, password);
        type(form, R.id.confirm_password, confirm);
        type(form, R.id.first_name, "Bea");
        type(form, R.id.last_name, "Lind");
        click(form, R.id.ok);
        return form;
    }

    @Test
    public void createsTheAccountAndOpensMainTab() throws Exception {
        fill("bea@example.com", "Passw0rd!", "Passw0rd!");
        // Only the confirmation dialog's positive button sends the create request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent started = awaitStarted(MainTab.class);
        // The toast is compared by prefix, because more text follows the success message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text(R.string.account_createed_sucessful)));
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("bea@example.com", AppPrefs.getAccount());
        assertEquals("Passw0rd!", AppPrefs.getPassword());
        // signed in: MainTab's first tab lists the new account's home
        new File(server.files("bea@example.com"), "c.txt").createNewFile();
        // MainTab binds FileService. This registers a binder from a separately built service so
        // the binding succeeds in this test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileService.class),
                Robolectric.buildService(FileService.class).create().get().onBind(null));
        // Reopening MainTab with the intent the app started gives it the same extras, such as the
        // directory.
        ListView list = open(MainTab.class, started).getTabHost().getCurrentView().findViewById(android.R.id.list);
        // The wait ends only when the list has exactly one row and that row is named c.txt.
        await(() -> list.getCount() == 1 && "c.txt".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.item_name)).getText().toString()));
    }

    @Test
    public void formErrorsAreToldAndNothingIsSent() {
        CreateAccount form = fill("bea@example.com", "Passw0rd!", "Passw0rd?");
        assertEquals(text(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
        // A password mismatch also clears the confirm field.
        assertEquals("", ((TextView) form.findViewById(R.id.confirm_password)).getText().toString());
        fill("not-an-email", "Passw0rd!", "Passw0rd!");
        assertEquals(text(R.string.account_invalid), ShadowToast.getTextOfLatestToast());
        fill("bea@example.com", "short", "short");
        assertEquals(text(R.string.password_invalid), ShadowToast.getTextOfLatestToast());
        fill("bea@example.com", "", "");
        assertEquals(text(R.string.all_info_needed), ShadowToast.getTextOfLatestToast());
        // The confirmation dialog comes before any request, so no dialog after four rejected forms
        // means nothing was sent.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void existingAccountIsTold() throws Exception {
        // startServer already registered this address, so the server refuses the new account.
        fill(EMAIL, "Passw0rd!", "Passw0rd!");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(text(R.string.account_exist), awaitToast());
    }
}
