/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http;

public record HttpStatus(int code, String message) {

    public static final HttpStatus FORBIDDEN = new HttpStatus(403, "Forbidden");

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HttpStatus && ((HttpStatus) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
