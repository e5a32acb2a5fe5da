package com.pelsavio.safesync.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

/**
 * This class asks the owner for file path of the given URI and
 * sends back the result.
 *
 */
final class FilePathMessageTask implements Runnable {

    /** The reference to the owner activity. */
    private Main owner;
    /** The message code to be sent back. */
    private final int what;
    /** The destination folder to be embedded in the resulting message. */
    private final String dest;
    /** The URI to resolve. */
    private final Uri uri;

    /**
     * Constructs the message task object.
     * @param owner The activity that requests it.
     * @param what The message code to be sent back.
     * @param uri The URI to resolve.
     * @param dest The destination folder to be embedded in the resulting message.
     */
    FilePathMessageTask(
        final Main owner,
        final int what,
        final Uri uri,
        final String dest) {
        this.owner = owner;
        this.what = what;
        this.uri = uri;
        this.dest = dest;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // The path is resolved on whatever thread runs this task. The result is handed back
        // through owner.handler, so it is consumed on that handler's thread.
        String filePath = owner.getFilePath(uri);
        Message msg = owner.handler.obtainMessage(what);
        // Receivers of this what code must handle two shapes: a bundle with "filePath" and "dest"
        // when dest is set, or the bare path in msg.obj when it is null.
        if (dest != null) {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", filePath);
            bundle.putString("dest", dest);
            msg.setData(bundle);
        } else {
            msg.obj = filePath;
        }
        owner.handler.sendMessage(msg);
    }
}
