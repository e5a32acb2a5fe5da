package com.pelsavio.safesync.ui;

/**
 * This class only keeps a reference to a CreateAccount_Web instance; nothing here reads it.
 */
final class CreateAccountWebHolder {
	/** Holds a reference to an instance of CreateAccount_Web. */
    @SuppressWarnings("unused")
    private CreateAccount_Web web;
    /**
     * Constructor of {@link CreateAccountWebHolder}.
     * @param create_web The instance of {@link CreateAccount_Web}.
     */
    CreateAccountWebHolder(CreateAccount_Web create_web) {
        web = create_web;
    }
}
