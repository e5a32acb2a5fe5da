/*
 * Carries the fields of a new-account form. The constructor stores all seven strings as given,
 * with no checks or copies, and each getter returns one of them unchanged.
 */
package com.pelsavio.safesync.api;

/**
 * The create-account form as CreateUser sends it; subscribeFlag is "Y" or "N", locale e.g.
 * "en-US".
 */
public final class CreateAccountRequest {
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	private String country;
	private String locale;
	private String subscribeFlag;

	/**
	 * The fields are assigned only here, so a request keeps its values for its whole life. A null
	 * argument stays null, and callers of the getters must allow for that.
	 */
	public CreateAccountRequest(String email, String password, String firstName, String lastName, String country,
			String locale, String subscribeFlag) {
		this.email = email;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.country = country;
		this.locale = locale;
		this.subscribeFlag = subscribeFlag;
	}

	public final String getEmail() {
		return this.email;
	}

	public final String getPassword() {
		return this.password;
	}

	public final String getFirstName() {
		return this.firstName;
	}

	public final String getLastName() {
		return this.lastName;
	}

	public final String getCountry() {
		return this.country;
	}

	public final String getLocale() {
		return this.locale;
	}

	public final String getSubscribeFlag() {
		return this.subscribeFlag;
	}
}
