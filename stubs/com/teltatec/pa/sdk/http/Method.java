/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http;

public record Method(String name) {

    public static final Method POST = new Method("POST");

    public String getName() {
        return name;
    }
}
