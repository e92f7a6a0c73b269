/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.policy.config;

import com.teltatec.pa.sdk.ui.*;

import java.util.List;

public class ErrorHandlerUtil {

    public static List<ConfigurationField> getConfigurationFields() {
        return ConfigurationBuilder.from(ErrorHandlerConfigurationImpl.class).toConfigurationFields();
    }
}
