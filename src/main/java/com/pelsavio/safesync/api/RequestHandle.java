/*
 * Wraps one Apache HttpClient request with started, completed and retry flags that callers set and
 * read; the class changes none of them by itself. abort aborts the wrapped request only if one is
 * set and not already aborted, returning true just when it did so, and isAborted reports false
 * while no request is set.
 */
package com.pelsavio.safesync.api;

import org.apache.http.client.methods.HttpRequestBase;

public final class RequestHandle {

	public RequestHandle(HttpRequestBase request) {
		this.request = request;
	}

	public final Boolean getStarted() {
		return started;
	}

	public final void setStarted(Boolean started) {
		this.started = started;
	}

	private HttpRequestBase request = null;

	private Boolean started = false;

	private Boolean completed = false;

	private boolean retry = false;

	public final void setRequest(HttpRequestBase request) {
		this.request = request;
	}

	public final void setRetry(boolean retry) {
		this.retry = retry;
	}

	public final void markCompleted() {
		completed = true;
	}

	public final Boolean isCompleted() {
		return completed;
	}

	public final boolean abort() {
		if ((request != null) && !request.isAborted()) {
			request.abort();
			return true;
		}
		return false;
	}

	public final Boolean isAborted() {
		if (request == null) {
			return false;
		} else
			return request.isAborted();
	}

	public final boolean isRetry() {
		return retry;
	}

}
