/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http;

import com.fasterxml.jackson.databind.JsonNode;

public record Identity(JsonNode attributes) {

    public JsonNode getAttributes() {
        return attributes;
    }
}
