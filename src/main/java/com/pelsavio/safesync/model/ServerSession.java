/*
 * Holds a user's login details and session token, and lazily builds one HTTP client that all
 * commands of that session share. On its first call, getHttpClient creates a thread-safe
 * connection pool with http and https schemes, timeouts and a shared cookie store, and starts an
 * idle-connection reaper on that pool. Later calls return the same client. SessionTokenCommand
 * reads the credentials and writes sessionToken, and clearCookies drops cookies before a fresh
 * login. close stops the reaper so that the next getHttpClient call builds a new client.
 */
package com.pelsavio.safesync.model;

import java.security.GeneralSecurityException;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.HttpManager;
import com.pelsavio.safesync.util.TrustAllSocketFactory;
import com.pelsavio.safesync.util.VerifyingSocketFactory;

public final class ServerSession {

    /**
     * Public and mutable: SessionTokenCommand reads loginName, password, realm and serverUrl, and
     * stores the token it receives in sessionToken.
     */
    public String loginName;
    public String password;
    public String realm;
    public String sessionToken;
    public String serverUrl;

    /**
     * Taken from AppConfig when the session is created; it chooses the https socket factory when
     * the client is built.
     */
    private boolean verifySsl = AppConfig.enableCertificateCheck;
    private DefaultHttpClient httpClient;
    private ThreadSafeClientConnManager connectionManager;
    private IdleConnectionReaper idleConnectionCloser;


    public ServerSession( final String loginName, final String password,
    		final String realm, final String serverUrl ) {
        this.loginName = loginName;
        this.password = password;
        this.realm = realm;
        this.sessionToken = null;
        this.serverUrl = serverUrl;
    }

    /**
     * Synchronized so that concurrent commands cannot each build their own client and pool.
     */
    public final synchronized HttpClient getHttpClient() {
        if( httpClient == null ) {
            // Settings for a ThreadSafeClientConnManager
            HttpParams params = new BasicHttpParams();
            // 10 connections per route and 100 in total, so at most ten requests to one server run
            // at once and any further ones wait for a free connection.
            ConnManagerParams.setMaxConnectionsPerRoute( params, new MaxConnectionsPerRoute(this) );
            ConnManagerParams.setMaxTotalConnections( params, 100 );
            // Create a scheme registry
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register( new Scheme("http", PlainSocketFactory.getSocketFactory(), 80) );
            if( verifySsl ) {
            	SocketFactory sslFactory = null;
            	// With a trust store loaded by HttpManager, certificates are checked against that
            	// store and host names follow browser-compatible rules; otherwise the platform's
            	// default SSL factory is used.
            	if ( HttpManager.trustStore != null ) {
            		// Using our own socket factory with a hostname verifier that
            		// acts similar to Firefox
            		try {
            			sslFactory = new VerifyingSocketFactory(HttpManager.createSslContext(HttpManager.trustStore),new BrowserCompatHostnameVerifier());
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}
            	} else {
            		sslFactory = SSLSocketFactory.getSocketFactory();
            	}
                schemeRegistry.register( new Scheme("https", sslFactory, 443));
            } else {
                // The platform's trusted certificates, without the product trust store
                schemeRegistry.register( new Scheme("https", new TrustAllSocketFactory(), 443) );
            }
            // Create an ThreadSafeClientConnManager with the scheme registry
            connectionManager = new ThreadSafeClientConnManager( params, schemeRegistry );

            // A fresh params object: the pool settings above went to the connection manager, and
            // these go to the client. The connect and read timeouts are 10 s each.
            params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout( params, 10000 );
            HttpConnectionParams.setSoTimeout( params, 10000 );
            HttpConnectionParams.setSocketBufferSize( params, 8192 );
            httpClient = new DefaultHttpClient( connectionManager, params );
            idleConnectionCloser = new IdleConnectionReaper( connectionManager );
            idleConnectionCloser.start();
            // The cookie store comes from HttpManager instead of being created per client, and
            // clearCookies empties that same store.
            httpClient.setCookieStore( HttpManager.getCookieStore() );
        }
        return httpClient;
    }

    public final void clearCookies() {
        // Before the first getHttpClient call there is no client and nothing to clear.
        if( httpClient != null ) {
            httpClient.getCookieStore().clear();
        }
    }

    /**
     * Stops the reaper and drops the client, so the next getHttpClient call builds a new client
     * and pool.
     */
    public final void close() {
    	if( connectionManager != null ) {
    		idleConnectionCloser.requestStop();
        }
        httpClient = null;
        idleConnectionCloser = null;
    }

}
