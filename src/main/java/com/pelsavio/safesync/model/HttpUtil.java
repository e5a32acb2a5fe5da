/*
 * Helpers that build UTF-8 form POSTs, execute requests and read response bodies into strings. A
 * status of 300 or above becomes an HttpException whose message is the code. The commands build a
 * request, pass it to execute or executeChecked, then read the body with getResponseString.
 * NetworkCommand.perform decides between retry and failure from the status text in the exception.
 */
package com.pelsavio.safesync.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * A common library for Http. 
 */
public class HttpUtil {
    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * Reads the whole stream as characters in the platform default charset, since the
     * InputStreamReader is built without one. It always closes the stream; an error while closing
     * is logged and rethrown.
     */
    private static String convertStreamToString( InputStream inStream ) throws IOException {
    	StringBuilder sb = new StringBuilder(40960);
    	char[] buffer = new char[8192]; 
    	try {
    		Reader reader = new BufferedReader( new InputStreamReader(inStream) );
    		int count;
    		while ( (count = reader.read(buffer)) != -1 ) {
    			sb.append( buffer, 0, count );
    		}
    		reader.close();
    	} catch( IOException ex ) {
    		Log.d( TAG, "convertStreamToString Error" );
    		throw ex;
    	} finally {
    		try {
    			inStream.close();
    		} catch( IOException ex ) {
    			Log.d( TAG, "convertStreamToString Error" );
    			throw ex;
    		}	
    	}
    	return sb.toString();
    }

    /**
     * @return The content of the response as String
     */
    public static String getResponseString( HttpResponse response ) throws IOException {
    	String s = null;
        HttpEntity entity = response.getEntity();
        // A response without an entity yields null, which the commands turn into an IOException;
        // otherwise the content is read fully and its stream is closed.
        if( entity != null ) {
            try {
                InputStream instream = entity.getContent();
                s = convertStreamToString(instream);
            } catch( IllegalStateException ex ) {
                throw ex;
            } catch( IOException ex ) {
                throw ex;
            }
        }
        return s;
    }

    /**
     * Executes an HTTP request.
     * 
     * @param client
     *            The {@link HttpClient} to execute request against.
     * @param request
     *            The HTTP {@link HttpUriRequest} that will be made.
     * @return The response of the request
     * @throws HttpException
     *             The response status was 300 or above.
     */
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException, HttpException {
        // Delegates to executeChecked, so both entry points share the status check.
        return executeChecked( client, request );
    }

    /**
     * Create a POST request to the specified URL with the specified parameters
     * which UTF-8 encoded. The parameters are repeating pairs of name, value.
     * If the value has null, it will be ignored.
     */
    public static HttpPost createPost( String url, String[] params ) throws UnsupportedEncodingException {
        HttpPost post = new HttpPost( url );
        // With null, empty or one-element params the POST has no body; the even-length check
        // applies only from two elements up.
        if( params != null && params.length >= 2 ) {
            if( params.length % 2 != 0 ) {
                throw new IllegalArgumentException("Params must have an even number of elements.");
            }
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for( int i=0; i < params.length; i = i + 2 ) {
                // For example, {"a","1","b",null} sends only a=1; a null name with a non-null
                // value is kept.
                if( params[i+1] != null ) {
                    pairs.add( new BasicNameValuePair(params[i], params[i+1]) );
                }
            }
            // The pairs become an application/x-www-form-urlencoded body encoded in UTF-8.
            post.setEntity( new UrlEncodedFormEntity(pairs, HTTP.UTF_8) );
        }
        return post;
    }

	public static HttpResponse executeChecked(HttpClient client, HttpUriRequest request) throws IOException, HttpException {
        HttpResponse response = null;
        request.getParams();
        try {
            int status;
            Log.d( TAG, "" + request.getMethod() + "@" + request.getURI().toString() );
            response = client.execute(request);
            status = response.getStatusLine().getStatusCode();
            Log.d( TAG, "Request Finish "+status);
            // Redirects and errors alike raise an HttpException whose message is the bare code,
            // such as "404", and NetworkCommand.perform compares that text; no response is
            // returned in this case.
            if (status >= 300) {
                throw new HttpException(Integer.toString(status));
            }
        } catch (ClientProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
		return response;
	}
	
}
