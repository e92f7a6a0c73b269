/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.ui;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface UIElement {

    int order() default 0;

    ConfigurationType type() default ConfigurationType.TEXT;

    String label();

    Class<?> modelAccessor() default Void.class;

    boolean required() default true;
}
