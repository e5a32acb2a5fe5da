/*
 * Tracks each running job's RequestHandle by job id in a map, with every method holding this
 * object's lock. Jobs register a handle with put, hand each new HTTP request to updateRequest
 * before sending it, and JobTimeoutTask and other callers query or abort through the same key. A
 * key missing from the map reads as already cancelled: isCancelled and isFinished return true, and
 * isPaused returns false.
 */
package com.pelsavio.safesync.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public final class RequestRegistry {
	private Map requests;
	
	public RequestRegistry() {
		this.requests = new HashMap();
	}
	
	/**
	 * Returns the handle's isAborted value, or true when the key is absent.
	 */
	private synchronized boolean isActive(String key) {
		if (this.requests.containsKey(key)) {
			return ((RequestHandle) this.requests.get(key)).isAborted().booleanValue();
		}
		return true;
	}
	
	public final synchronized RequestHandle remove(String key) {
		Log.d(HumyoApi.LOG_TAG, "reqMap.remove:" + key);
		return (RequestHandle) this.requests.remove(key);
	}
	
	public final synchronized RequestHandle put(String key, RequestHandle handle) {
		Log.d(HumyoApi.LOG_TAG, "reqMap.put:" + key);
		return (RequestHandle) this.requests.put(key, handle);
	}
	
	/**
	 * Attaches the next HTTP request to a job's handle. If the handle reports aborted, the new
	 * request is aborted at once but still stored; otherwise isTimedOut calls the handle's abort
	 * and its result is discarded. An absent key only logs.
	 */
	public final synchronized void updateRequest(String key, HttpRequestBase request) {
		Log.d(HumyoApi.LOG_TAG, key + " has been updated!");
		if (this.requests.containsKey(key)) {
			if (isActive(key)) {
				Log.d(HumyoApi.LOG_TAG, key + " send key to already aborted!");
				request.abort();
			} else {
			  isTimedOut(key);
			} 
			((RequestHandle) this.requests.get(key)).setRequest(request);
		} else {
			Log.d(HumyoApi.LOG_TAG, key + " already be cancelled");
		} 
	}
	
	public final synchronized void setFlag(String key, boolean flag) {
		if (this.requests.containsKey(key)) {
			((RequestHandle)this.requests.get(key)).setRetry(flag);
		} else {
			Log.d(HumyoApi.LOG_TAG, key + " already be cancelled");
		}
	}

	public final synchronized boolean isTimedOut(String key) {
		boolean result = false;
	    if (this.requests.containsKey(key)) {
	      Log.d(HumyoApi.LOG_TAG, key + " has been aborted!");
	      result = ((RequestHandle) this.requests.get(key)).abort();
	    }
	    return result;
	}

	/**
	 * Marks the handle completed rather than calling its abort, so isCancelled then reports that
	 * stored completion state.
	 */
	public final synchronized void abort(String key) {
		if (this.requests.containsKey(key))
			((RequestHandle) this.requests.get(key)).markCompleted();
		else {
			Log.d(HumyoApi.LOG_TAG, key + " already be cancelled");
		}
	}

	public final synchronized boolean isCancelled(String key) {
		if (this.requests.containsKey(key))
	    	return ((RequestHandle) this.requests.get(key)).isCompleted();
		else {
			Log.d(HumyoApi.LOG_TAG, key + " already be cancelled");
			return true;
		}
	}
	
	public final synchronized boolean isPaused(String key) {
		if (this.requests.containsKey(key))
			return ((RequestHandle)this.requests.get(key)).isRetry();
		else {
			Log.d(HumyoApi.LOG_TAG, key + " already be cancelled");
			return false;
		}
	}

	/**
	 * Sets started before marking completed, so isFinished, which needs both started and
	 * isCancelled, can become true for this key.
	 */
	public final synchronized void cancel(String key) {
		if (this.requests.containsKey(key)) {
			((RequestHandle)this.requests.get(key)).setStarted(Boolean.valueOf(true));
			((RequestHandle)this.requests.get(key)).markCompleted();
		}
		else {
			Log.d(HumyoApi.LOG_TAG, key + " already be cancelled");
		}
	}
	
	public final synchronized boolean isFinished(String key) {
		if (this.requests.containsKey(key))
	    	return ((RequestHandle) this.requests.get(key)).getStarted().booleanValue() && isCancelled(key);
		else
			return true;
	}
}
