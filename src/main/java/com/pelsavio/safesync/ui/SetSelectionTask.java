package com.pelsavio.safesync.ui;

/**
 * This class sets the position of the specific items in an activity.
 *
 */
final class SetSelectionTask implements Runnable {

    /** The activity to set the position. */
    private Main owner;

    /** The position to be set. */
    private int position;

    /**
     * Constructs the task with the activity and the position.
     * @param owner The activity to set the position.
     * @param position The position to be set.
     */
    SetSelectionTask(final Main owner, final int position) {
        this.owner = owner;
        // position is 1-based, counting pages of 100. Page 1 selects item 0 and page 3 selects
        // item 200. A position of 0 or less gives a negative index.
        this.position = position;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // Jump to the first item of the given page of 100 items.
        owner.listView.setSelection((position - 1) * 100);
    }
}
