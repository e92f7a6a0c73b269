/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http;

public interface CommonMediaTypes {

    String JSON = "application/json";
}
