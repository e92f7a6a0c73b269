/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http;

import java.util.*;

public class Headers {

    private final List<HeaderField> headerFields = new ArrayList<>();

    public List<HeaderField> getHeaderFields() {
        return headerFields;
    }

    public void add(String name, String value) {
        headerFields.add(new HeaderField(name, value));
    }

    public void setContentType(String contentType) {
        add("Content-Type", contentType);
    }

    public record HeaderField(String headerName, String value) {

        public String getHeaderName() {
            return headerName;
        }

        public String getValue() {
            return value;
        }
    }
}
