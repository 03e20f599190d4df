// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http;

import org.jetbrains.annotations.NotNull;

/**
 * HTTP status codes with their reason phrases.
 */
public enum HttpStatus {
    OK(200, "OK"),
    CREATED(201, "Created"),
    UNAUTHORIZED(401, "Unauthorized"),
    FORBIDDEN(403, "Forbidden"),
    METHOD_NOT_ALLOWED(405, "Method Not Allowed");

    private final int code;
    private final String message;

    HttpStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public @NotNull String message() {
        return message;
    }
}
