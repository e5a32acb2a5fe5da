package com.pelsavio.safesync.util;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * HTTP MOVE of url to destination; the destination (a full URL) goes in the Destination header.
 */
public final class MoveRequest extends HttpRequestBase {

	public MoveRequest(String url, String destination) {
		setURI(URI.create(url));
		setHeader("Destination", destination);
	}

	public final String getMethod() {
		return "MOVE";
	}
}
