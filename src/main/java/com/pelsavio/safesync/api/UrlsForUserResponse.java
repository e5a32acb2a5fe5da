/*
 * Response with two recycle-bin URL fields and a protected constructor that passes a null code,
 * message and status; its toString prints only the two URLs.
 */
package com.pelsavio.safesync.api;

public final class UrlsForUserResponse extends PostApiResponse {
	private String recycleBinUrl;
	private String recycleBinV2Url;

	@Override
	public final String toString()
	{
		return "[urlsforuser] recyclebin: " + this.recycleBinUrl + ", recyclebinv2: " + this.recycleBinV2Url;
	}
	
	protected UrlsForUserResponse() {
		super(null, null, null);
	}
}
