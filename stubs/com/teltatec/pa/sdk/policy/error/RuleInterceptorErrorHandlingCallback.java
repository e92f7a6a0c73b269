/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.policy.error;

import com.teltatec.pa.sdk.http.*;
import com.teltatec.pa.sdk.http.client.ClientResponse;
import com.teltatec.pa.sdk.policy.*;
import com.teltatec.pa.sdk.policy.config.ErrorHandlerConfigurationImpl;

import java.io.IOException;

public record RuleInterceptorErrorHandlingCallback(TemplateRenderer templateRenderer, ErrorHandlerConfigurationImpl configuration)
        implements ErrorHandlingCallback {

    @Override
    public void writeErrorResponse(Exchange exchange) throws IOException {
        Headers headers = new Headers();
        headers.setContentType(configuration.errorResponseContentType);
        byte[] body = templateRenderer.render(configuration.errorResponseTemplateFile).getBytes();
        exchange.setResponse(new ClientResponse(new HttpStatus(configuration.errorResponseCode,
                configuration.errorResponseStatusMsg), "HTTP/1.1", headers, body));
    }
}
