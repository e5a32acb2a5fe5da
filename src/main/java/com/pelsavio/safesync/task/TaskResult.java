package com.pelsavio.safesync.task;

/**
 * The defaults describe a failed, empty result until the fields are set.
 */
final class TaskResult {
    public Object value = null;
    public boolean success = false;
    public int code = 0;

    TaskResult() {
    }
}
