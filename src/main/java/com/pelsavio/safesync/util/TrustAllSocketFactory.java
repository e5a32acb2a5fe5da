/*
 * Supplies TLS sockets to the Apache HTTP client, building one SSLContext lazily and checking each
 * connection's host name with the browser-compatible verifier. connectSocket opens a new
 * connection, while the four-argument createSocket wraps an already connected plain socket.
 */
package com.pelsavio.safesync.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrustAllSocketFactory implements LayeredSocketFactory {
	private SSLContext sslContext;
	
	public TrustAllSocketFactory() {
		sslContext = null;
	}

	/**
	 * Null arguments to init select the default key managers, the platform trust managers and a
	 * default random source. Any setup failure is reported as an IOException carrying only the
	 * message.
	 */
	private static SSLContext createTrustAllContext() throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// The platform's trusted certificates check the server's chain.
			ctx.init(null, null, null);
			return ctx;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	private SSLContext getSslContext() throws IOException {
		if (sslContext == null)
			sslContext = TrustAllSocketFactory.createTrustAllContext();
		return sslContext;
	}

	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A supplied socket must already be an SSLSocket, or the cast throws.
		SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			if (localPort < 0)
				localPort = 0; // indicates "any"
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslSocket.bind(isa);
		}

		sslSocket.connect(remoteAddress, connTimeout);
		sslSocket.setSoTimeout(soTimeout);
		try {
			// The socket is closed before rethrowing, so a connection whose host name doesn't
			// match is not left open.
			SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
		} catch (IOException e) {
			sslSocket.close();
			throw e;
		}

		return sslSocket;
	}

	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		try {
			// Writes the host string into the private hostName field of the socket's address
			// through reflection. If the field is absent or inaccessible, the exception is
			// swallowed and wrapping continues.
			Field f = InetAddress.class.getDeclaredField("hostName");
			f.setAccessible(true);
			f.set(socket.getInetAddress(), host);
		} catch (Exception e) {
		}

		SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket,
				host, port, autoClose);
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}


    /**
     * All instances compare equal and share one hash code, so any two are interchangeable in
     * equality checks and as map keys.
     */
    public boolean equals(Object obj) {
        return ((obj != null) && obj
            .getClass().equals(TrustAllSocketFactory.class));
    }

    public int hashCode() {
        return TrustAllSocketFactory.class.hashCode();
    }

	/**
	 * Answers true for every socket without inspecting it.
	 */
	public boolean isSecure(Socket s) {
		return true;
	}
}
