/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http.client;

public class HttpClientException extends Exception {

    public HttpClientException(Throwable cause) {
        super(cause);
    }
}
