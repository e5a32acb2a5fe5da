/*
 * On a touch of the share password field, clears its text and switches it to masked password
 * input. It then replaces itself with a NoOpTouchListener, so this listener runs only once.
 */
package com.pelsavio.safesync.ui;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

final class PasswordTouchListener implements View.OnTouchListener {

    private Main host;

    PasswordTouchListener(Main host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        host.passwordInput.setText("");
        host.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        host.passwordInput.setOnTouchListener(new NoOpTouchListener(this));
        // false lets the touch continue to the field, so it still takes focus.
        return false;
    }
}
