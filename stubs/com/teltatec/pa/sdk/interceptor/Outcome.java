/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.interceptor;

public enum Outcome {
    CONTINUE,
    RETURN
}
