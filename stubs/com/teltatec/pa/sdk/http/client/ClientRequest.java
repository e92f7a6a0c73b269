/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http.client;

import com.teltatec.pa.sdk.http.*;

public record ClientRequest(Method method, String uri, Headers headers, byte[] body) {

    public static Headers createHeaders() {
        return new Headers();
    }

    public Method getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public Headers getHeaders() {
        return headers;
    }
}
