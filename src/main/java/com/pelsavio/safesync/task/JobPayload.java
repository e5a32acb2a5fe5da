/*
 * Result object sent as Message.obj. BaseJob sets its name to the job tag and extra to the
 * constructor parameter, sets enabled to false on failure, and on success sets enabled to true
 * along with data.
 */
package com.pelsavio.safesync.task;

/**
 * Object carried by the messages a task sends to the UI
 */
public final class JobPayload {
	private String name = null;
	private Object extra = null;
	private boolean enabled = true;
	private Object data = null;

	public final String getName() {
		return name;
	}

	public final void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public final void setExtra(Object extra) {
		this.extra = extra;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}

}
