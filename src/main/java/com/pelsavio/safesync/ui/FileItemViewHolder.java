/*
 * Groups the widgets of one file row in package-visible fields and has no behaviour of its own.
 */
package com.pelsavio.safesync.ui;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class FileItemViewHolder {
    ImageButton actionButton;
    ImageView thumbnail;
    TextView titleText;
    ProgressBar progressBar;
    TextView subtitleText;

}
