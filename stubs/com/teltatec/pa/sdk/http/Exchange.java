/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http;

import com.teltatec.pa.sdk.http.client.*;

import java.util.*;

public class Exchange {

    private final String sourceIp;
    private final String userAgentProtocol;
    private final ClientRequest request;
    private final Identity identity;
    private final Map<ExchangeProperty<?>, Object> properties = new HashMap<>();
    private ClientResponse response;

    public Exchange(String sourceIp, String userAgentProtocol, ClientRequest request, Identity identity) {
        this.sourceIp = sourceIp;
        this.userAgentProtocol = userAgentProtocol;
        this.request = request;
        this.identity = identity;
    }

    public String getSourceIp() {
        return sourceIp;
    }

    public String getUserAgentProtocol() {
        return userAgentProtocol;
    }

    public ClientRequest getRequest() {
        return request;
    }

    public Identity getIdentity() {
        return identity;
    }

    public ClientResponse getResponse() {
        return response;
    }

    public void setResponse(ClientResponse response) {
        this.response = response;
    }

    public <T> void setProperty(ExchangeProperty<T> property, T value) {
        properties.put(property, value);
    }

    public <T> Optional<T> getProperty(ExchangeProperty<T> property) {
        return Optional.ofNullable(property.type().cast(properties.get(property)));
    }
}
