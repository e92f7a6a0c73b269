/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.ui;

public enum ConfigurationType {
    SELECT,
    TEXT
}
