/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.policy.config;

import com.teltatec.pa.sdk.ui.UIElement;

public class ErrorHandlerConfigurationImpl {

    @UIElement(label = "Error Response Code")
    public int errorResponseCode;

    @UIElement(label = "Error Response Status Message")
    public String errorResponseStatusMsg;

    @UIElement(label = "Error Response Template File")
    public String errorResponseTemplateFile;

    @UIElement(label = "Error Response Content Type")
    public String errorResponseContentType;
}
