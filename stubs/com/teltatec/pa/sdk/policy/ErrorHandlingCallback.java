/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.policy;

import com.teltatec.pa.sdk.http.Exchange;

import java.io.IOException;

public interface ErrorHandlingCallback {

    void writeErrorResponse(Exchange exchange) throws IOException;
}
