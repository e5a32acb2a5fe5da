/*
 * Constants come in success and failure pairs, for example MOVE_SUCCESS 20 and MOVE_FAIL 21, with
 * extra error codes from 10013 up. Values must stay distinct because handlers switch on them.
 * ImageBrowser and ImageList switch on bare numbers such as 7, 8, 19 and 51 instead of these
 * names, so renumbering a constant here does not reach them.
 */
package com.pelsavio.safesync.task;

/**
 * Message codes (Message.what) the tasks send to the UI handler. The values are shared with the
 * codes the API layer and the other tasks use for the same outcome.
 */
public final class Status {
	public static final int TRANSFER_ERROR_SERVER = 7;
	public static final int TRANSFER_ERROR_NETWORK = 8;
	public static final int CACHE_NOT_ENOUGH = 19;
	public static final int MOVE_SUCCESS = 20;
	public static final int MOVE_FAIL = 21;
	public static final int DELETE_FILE_SUCCESS = 22;
	public static final int DELETE_FILE_FAIL = 23;
	public static final int MKDIR_SUCCESS = 24;
	public static final int MKDIR_SERVER_ERROR = 25;
	public static final int UPLOAD_FILE_NAME_ALREADY_EXISTS_ERROR = 26;
	public static final int RECYCLEBIN_ONLINE_SUCCESS = 27;
	public static final int FILESROOT_ONLINE_SUCCESS = 28;
	public static final int UNSHARE_FILE_SUCCESS = 29;
	public static final int UNSHARE_FILE_FAIL = 30;
	public static final int UNSHARE_FILE_MAYBE_NOT_SHARED_ERROR = 31;
	public static final int UNSHARE_FILE_PATH_NOT_FOUND_ERROR = 34;
	public static final int FILE_NOT_EXISTS_ERROR = 35;
	public static final int PERMISSION_DENY = 51;
	public static final int START_UPDATE_LICENSE__SUCCESS = 60;
	public static final int START_UPDATE_AUTH_KEY_SUCCESS = 62;
	public static final int UPDATE_AUTH_KEY_ERROR = 63;
	public static final int REBINEMPTY_TASK_SUCCESSED = 135;
	public static final int REBINEMPTY_TASK_FAILED = 136;
	/**
	 * This and the next value sit in the 10000 range, apart from the small pairs above.
	 */
	public static final int NAME_ALREADY_EXISTS_ERROR = 10013;
	public static final int LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR = 10014;

	private Status() {
	}
}
