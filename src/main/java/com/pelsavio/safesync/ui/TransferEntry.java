package com.pelsavio.safesync.ui;

/**
 * A path together with a count.
 *
 */
final class TransferEntry {

    /** The path. */
    String path = null;

    /** The count. */
    int count = 0;
}
