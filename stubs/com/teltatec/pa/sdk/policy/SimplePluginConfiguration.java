/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.policy;

public class SimplePluginConfiguration {
}
