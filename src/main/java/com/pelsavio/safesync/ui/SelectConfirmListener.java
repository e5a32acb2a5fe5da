package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * The listener that returns the checked items to the caller
 * and finishes the list.
 *
 */
final class SelectConfirmListener implements View.OnClickListener {
    
    private LocalFileList list;
    /**
     * @param list the list to set
     */
    SelectConfirmListener(LocalFileList list) {
        this.list = list;
    }

    /**
     * @param v
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public final void onClick(final View v) {
        // When the user select multiple items, the results must
        // be an ArrayList.
        if (!list.checkedFiles.isEmpty()) {
            // Every value in checkedFiles must be Parcelable to go into this extra. The order
            // follows the map's value iteration.
            ArrayList result = new ArrayList();
            result.addAll(list.checkedFiles.values());
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(
            		"SelectItems", result); 
            list.setResult(Activity.RESULT_OK, intent);
        } else {
            // With nothing checked, the caller sees a cancel rather than an OK with an empty list.
            list.setResult(Activity.RESULT_CANCELED);
        }
        list.finish();
    }
}
