/*
 * Touch listener that returns false for every event, so no event is consumed and normal handling
 * continues.
 */
package com.pelsavio.safesync.ui;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
    private View.OnTouchListener owner;

    NoOpTouchListener(View.OnTouchListener owner) {
        this.owner = owner;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
