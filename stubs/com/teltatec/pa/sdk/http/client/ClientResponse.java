/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http.client;

import com.teltatec.pa.sdk.http.*;

public record ClientResponse(HttpStatus status, String version, Headers headers, byte[] body) {

    public HttpStatus getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.code();
    }

    public String getVersion() {
        return version;
    }

    public Headers getHeaders() {
        return headers;
    }
}
