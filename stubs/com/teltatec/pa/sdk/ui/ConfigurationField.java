/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.ui;

public record ConfigurationField(String name, String label, ConfigurationType type, boolean required) {
}
