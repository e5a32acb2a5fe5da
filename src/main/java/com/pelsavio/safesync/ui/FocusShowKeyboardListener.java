package com.pelsavio.safesync.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * This class shows the soft keyboard when a view gains focus.
 *
 */
final class FocusShowKeyboardListener implements View.OnFocusChangeListener {

    /** A reference to the activity. */
    private Main owner;

    /**
     * Constructs the listener with a reference to the activity.
     * @param owner The reference to an activity.
     */
    FocusShowKeyboardListener(final Main owner) {
        this.owner = owner;
    }

    /**
     * @param view
     * @param hasFocus
     * @see android.view.View.OnFocusChangeListener#
     * onFocusChange(android.view.View, boolean)
     */
    public final void onFocusChange(final View view, final boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) owner.
            getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only gaining focus acts; losing focus leaves the keyboard as it is. A keyboard already
        // showing stays shown.
        if (hasFocus) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }

    }
}
