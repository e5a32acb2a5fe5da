/*
 * Carries a server address next to a response's code and status; the message passed to the base
 * class is always the empty string.
 */
package com.pelsavio.safesync.api;

public final class HostForUserResponse extends PostApiResponse {
	private String address = null;
	
	public HostForUserResponse(String code, String address, String status) {
		super(code, "", status);
		this.address = address;
	}

	public final String getAddress() {
		return this.address;
	}

	@Override
	public final String toString() {
		return "HostForUserResponse [address=" + this.address + "]" + super.toString();
	}	
}
