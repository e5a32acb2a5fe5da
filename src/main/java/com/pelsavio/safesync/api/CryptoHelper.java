/*
 * Node-name decoding that passes values through: decrypt returns its argument, null included.
 */
package com.pelsavio.safesync.api;

/**
 * Node names arrive as plain text in the listing JSON; there is no cipher to undo, so the value
 * is returned as it is.
 */
final class CryptoHelper {

	private CryptoHelper() {
	}

	static String decrypt(String value) {
		return value;
	}
}
