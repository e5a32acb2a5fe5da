package com.pelsavio.safesync.task;

/**
 * The defaults describe an empty result without error until the fields are set.
 */
final class TaskResult {
    public Object value = null;
    public boolean failed = false;
    public int code = 0;

    TaskResult() {
    }
}
