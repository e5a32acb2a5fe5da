/*
 * Date picker listener with an empty body, so changing the date has no effect until other code
 * reads the picker.
 */
package com.pelsavio.safesync.ui;

import android.widget.DatePicker;

final class NoOpDateChangedListener implements DatePicker.OnDateChangedListener {

    private Main host;

    NoOpDateChangedListener(Main host) {
        this.host = host;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
    }
}
