package com.pelsavio.safesync.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.pelsavio.safesync.api.ServerConfig;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HttpClient the api and task layers share. Its cookie store holds the session cookie set
 * by the login reply, so every later request carries it; model.ServerSession uses the same store.
 */
public final class HttpManager {
    public static HttpClient client = null;
    /** Extra trust anchors for https; null means the platform default. */
    public static KeyStore trustStore = null;
    private static final CookieStore cookieStore = new BasicCookieStore();

    private HttpManager() {
    }

    /**
     * Builds the client once; later calls keep it, and with it the session cookie. The first call
     * of a process puts back the session cookie AppPrefs keeps, for the current server.
     */
    public static synchronized void init(Context context) {
        if (client == null) {
            client = createClient();
            if (AppPrefs.hasCookies()) {
                String[] kept = AppPrefs.getCookies().split("=", 2);
                BasicClientCookie cookie = new BasicClientCookie(kept[0], kept[1]);
                cookie.setDomain(Uri.parse(ServerConfig.baseUrl).getHost());
                cookie.setPath("/");
                cookieStore.addCookie(cookie);
            }
        }
    }

    /**
     * Replaces the client with a fresh one (new connections, current certificate setting). The
     * cookie store, and so the session, is kept.
     */
    public static synchronized void reset() {
        client = createClient();
    }

    public static void clearCookies() {
        cookieStore.clear();
    }

    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    public static SSLContext createSslContext(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /**
     * Sends a request that needs no session (login, host lookup, UniService). IOExceptions reach
     * the caller unchanged, without being declared. A session cookie the reply sets is kept in
     * AppPrefs for the next start.
     */
    public static HttpResponse execute(HttpUriRequest request) {
        try {
            HttpResponse response = getClient().execute(request);
            if (response.containsHeader("Set-Cookie")) {
                for (Cookie cookie : cookieStore.getCookies()) {
                    AppPrefs.setCookies(cookie.getName() + "=" + cookie.getValue());
                }
            }
            return response;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends a request with the session cookie from the shared store. jobId names the job the
     * request belongs to.
     */
    public static HttpResponse executeWithAuth(HttpUriRequest request, String jobId) {
        Log.d("SafeSync.HttpManager", "executeWithAuth " + jobId);
        return execute(request);
    }

    private static synchronized HttpClient getClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    // Same set-up as model.ServerSession.getHttpClient
    private static DefaultHttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(params, 100);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        if (AppConfig.enableCertificateCheck) {
            SocketFactory sslFactory = null;
            if (trustStore != null) {
                try {
                    sslFactory = new VerifyingSocketFactory(createSslContext(trustStore), new BrowserCompatHostnameVerifier());
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            } else {
                sslFactory = SSLSocketFactory.getSocketFactory();
            }
            schemeRegistry.register(new Scheme("https", sslFactory, 443));
        } else {
            schemeRegistry.register(new Scheme("https", new TrustAllSocketFactory(), 443));
        }
        ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, params);
        httpClient.setCookieStore(cookieStore);
        return httpClient;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
