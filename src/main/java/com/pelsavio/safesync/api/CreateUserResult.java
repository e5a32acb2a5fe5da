package com.pelsavio.safesync.api;

/**
 * <PRE>
 * ################################################################################
 * ***CreateUserResult Class****
 * 
 * 
 * A CreateUserResult Class stands as a data structure for the result
 * data of a create user request returned from server
 * 
 * ################################################################################
 * </PRE>
 */
public final class CreateUserResult {

    private String message = null;
    public String userId = null;
    /**
     * createUser treats 0 as success and returns userId only then. Any other value is an error.
     */
    public int resultCode = 0;

    public CreateUserResult(String message, String userId, int resultCode) {
        this.message = message;
        this.userId = userId;
        this.resultCode = resultCode;
    }
}
