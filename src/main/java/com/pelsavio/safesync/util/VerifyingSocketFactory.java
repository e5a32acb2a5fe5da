/*
 * Creates TLS sockets for the Apache HTTP client from a caller-supplied SSLContext and checks each
 * one's host name with a caller-supplied verifier. The context's socket factory is fetched once at
 * construction. It is reused both for new connections and for layering over an existing socket.
 */
package com.pelsavio.safesync.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class VerifyingSocketFactory implements LayeredSocketFactory {
	private X509HostnameVerifier hostnameVerifier;

	private SSLContext sslContext;

	private SSLSocketFactory socketFactory;

	/**
	 * The context must already be initialised, because its socket factory is taken here; a null
	 * context throws at once.
	 */
	public VerifyingSocketFactory(SSLContext context, X509HostnameVerifier verifier) {
		this.sslContext = context;
		this.socketFactory = sslContext.getSocketFactory();
		this.hostnameVerifier = verifier;
	}
	
	public final Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		SSLSocket localSocket;
		// Arguments are checked before any socket is made. A supplied socket must already be an
		// SSLSocket, or the later cast throws.
		if (host == null)
			throw new IllegalArgumentException("Target host may not be null.");
		if (params == null)
			throw new IllegalArgumentException("Parameters may not be null.");

		if (socket != null)
			localSocket = (SSLSocket) socket;
		else
			localSocket = (SSLSocket) createSocket();

		if ((localAddress != null) || (localPort > 0)) {
			int bindPort = localPort;
			// A negative port with a given address becomes 0, an ephemeral port. If the address is
			// null and the port is not positive, no bind happens at all.
			if (localPort < 0)
				bindPort = 0;

			localSocket.bind(new InetSocketAddress(localAddress, bindPort));
		}

		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		localSocket.connect(new InetSocketAddress(host, port), connTimeout);
		localSocket.setSoTimeout(soTimeout);

		try {
			// If hostname verification fails, the socket must be closed.
			hostnameVerifier.verify(host, localSocket);
		} catch (IOException e) {
			try {
				localSocket.close();
			} catch (Exception e2) {
				// ignore
			}
			throw e;
		}

		return localSocket;
	}

	public final Socket createSocket() throws IOException {
		return socketFactory.createSocket();
	}

	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// With autoClose true, closing the returned socket also closes the underlying one.
		SSLSocket sockFromFactory = (SSLSocket) socketFactory.createSocket(socket, host, port, autoClose);
		hostnameVerifier.verify(host, sockFromFactory);
		return sockFromFactory;
	}

	/**
	 * Accepts only open SSLSocket instances and answers true for them. Every other case throws
	 * IllegalArgumentException rather than returning false.
	 */
	public final boolean isSecure(Socket socket) {
		if (socket == null)
			throw new IllegalArgumentException("Socket may not be null.");
		if (!(socket instanceof SSLSocket))
			throw new IllegalArgumentException("Socket not created by this factory.");
		if (socket.isClosed())
			throw new IllegalArgumentException("Socket is closed.");
		return true;
	}
}
