/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.ui;

import java.lang.reflect.Field;
import java.util.*;

public class ConfigurationBuilder {

    private final List<ConfigurationField> fields = new ArrayList<>();

    public static ConfigurationBuilder from(Class<?> type) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        for (Field field : type.getDeclaredFields()) {
            UIElement element = field.getAnnotation(UIElement.class);
            if (element != null) {
                builder.fields.add(new ConfigurationField(field.getName(), element.label(), element.type(), element.required()));
            }
        }
        return builder;
    }

    public ConfigurationBuilder addAll(List<ConfigurationField> fields) {
        this.fields.addAll(fields);
        return this;
    }

    public List<ConfigurationField> toConfigurationFields() {
        return fields;
    }
}
