/*
 * Part of the local stand-in for the app's servers (see BackendServer): an error answer, sent as
 * the envelope {"code": code, "message": message}.
 */
package com.ym.ecpark.stub.server;

public class ApiException extends RuntimeException {

    /** Bad or missing input, wrong captcha or password. */
    public static final int BAD_REQUEST = 400;
    /** No valid token: not logged in, logged out or token unknown. */
    public static final int NOT_LOGGED_IN = 401;
    /** The token was replaced by a later login of the same user (kicked out). */
    public static final int KICKED_OUT = 403;
    /** Unknown user, mobile, endpoint or gateway method. */
    public static final int NOT_FOUND = 404;
    /** The mobile is already taken. */
    public static final int CONFLICT = 409;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
