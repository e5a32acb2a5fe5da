/*
 * Mutable result of an HTTP call, defaulting to an empty body and status 200.
 */
package com.pelsavio.safesync.api;

import org.apache.http.HttpStatus;

public final class HttpResult {
	public String body = "";
	public int statusCode = HttpStatus.SC_OK;
}
