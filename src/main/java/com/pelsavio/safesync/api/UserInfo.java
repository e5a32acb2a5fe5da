/*
 * Immutable snapshot of a user's id, HTTP host, uri and space figures. Quota and usage default to
 * -1, but the only constructor always sets them, so -1 appears only if it is passed in. userId has
 * no getter and is read only by toString.
 */
package com.pelsavio.safesync.api;

public final class UserInfo {
	private long spaceQuota = -1;
	private long spaceUsage = -1;
	private String uri = null;
	private String userId = null;;
	private String httpHost = null;
	
	public UserInfo(String id, String host, String uri, long total, long used) {
		this.userId = id;
		this.httpHost = host;
		this.uri = uri;
		this.spaceQuota = total;
		this.spaceUsage = used;
	}
	
	public final long getSpaceQuota() {
		return this.spaceQuota;
	}

	public final long getSpaceUsage() {
		return this.spaceUsage;
	}
	
	public final String getUri() {
		return this.uri;
	}
	
	public final String getHttpHost() {
		return this.httpHost;
	}

	@Override
	public final String toString() {
		String result = "UserInfo [id=" + this.userId + ", http_host=" + this.httpHost + ", uri=" + this.uri + ", spaceQuota=" + this.spaceQuota + ", spaceUsage=" + this.spaceUsage + "]";
		return result;
	}
}
