/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.policy;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface Rule {

    RuleInterceptorCategory category();

    String type();

    Class<? extends SimplePluginConfiguration> expectedConfiguration();

    String label();
}
