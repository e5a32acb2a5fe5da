package com.pelsavio.safesync.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts every certificate chain. Not used: TrustAllSocketFactory, taken when
 * Enable_Certificate_Check is off, checks chains against the platform's trusted certificates.
 */
final class TrustAllManager implements X509TrustManager {

	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public final void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
