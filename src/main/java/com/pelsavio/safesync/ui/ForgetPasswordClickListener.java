/*
 * Connects a view click to the Login activity's managed dialogs. The listener holds nothing but
 * its owner and does nothing else on click.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

/**
 * This class shows dialog 100 of the Login activity, the forgotten-password link, on click.
 *
 */
final class ForgetPasswordClickListener implements View.OnClickListener {

    /** A reference to the activity to show the dialog. */
    private Login owner;

    /**
     *
     * @param owner The reference to the activity to show the dialog.
     */
    ForgetPasswordClickListener(final Login owner) {
        // owner must be non-null, because onClick uses it without a check.
        this.owner = owner;
    }

    /**
     * @param view
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public final void onClick(final View view) {
        // Login must handle id 100 when creating dialogs. The first call creates the dialog and
        // later calls reuse it.
        owner.showDialog(100);
    }
}
