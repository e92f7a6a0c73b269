/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http;

public record ExchangeProperty<T>(String namespace, String key, Class<T> type) {

    public static <T> ExchangeProperty<T> create(String namespace, String key, Class<T> type) {
        return new ExchangeProperty<>(namespace, key, type);
    }
}
