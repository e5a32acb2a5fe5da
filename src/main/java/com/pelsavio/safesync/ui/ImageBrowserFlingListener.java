/*
 * Turns horizontal flings on the image into page flips, but only while the browser allows flinging
 * and the image is already at the matching edge.
 */
package com.pelsavio.safesync.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageBrowserFlingListener extends GestureDetector.SimpleOnGestureListener {
    private ImageBrowser browser;

    ImageBrowserFlingListener(ImageBrowser browser) {
        this.browser = browser;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (this.browser.flingEnabled) {
            // A right-to-left swipe needs more than 100 px of travel and more than 800 px/s; from
            // x=500 to x=350 at 1000 px/s passes, and flipImage is called with true.
            if (e1.getX() - e2.getX() > 100.0f && Math.abs(velocityX) > 800.0f) {
                if (this.browser.imageView.isAtRightEdge()) {
                    ImageBrowser.flipImage(this.browser, true);
                }
                return false;
            } else if (e2.getX() - e1.getX() > 100.0f && Math.abs(velocityX) > 800.0f) {
                if (this.browser.imageView.isAtLeftEdge()) {
                    ImageBrowser.flipImage(this.browser, false);
                }
                return false;
            }
        }
        // Only flings that match a direction return false; every other case returns true.
        return true;
    }
}
