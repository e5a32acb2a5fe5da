/*
 * Response carrying a share link; its constructor takes status before the link and passes a null
 * message, so toString shows message=null.
 */
package com.pelsavio.safesync.api;

public final class ShareUriResponse extends PostApiResponse {
	private String shareLink = null;

	public ShareUriResponse(String code, String status, String link) {
		super(code, null, status);
		this.shareLink = link;
	}
	
	public final String getShareLink() {
		return this.shareLink;
	}

	@Override
	public final String toString() {
		return "ShareURIResponse [shareLink=" + this.shareLink + "]" + super.toString();
	}
}
