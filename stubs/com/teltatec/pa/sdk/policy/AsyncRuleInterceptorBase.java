/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.policy;

import com.teltatec.pa.sdk.http.Exchange;
import com.teltatec.pa.sdk.http.client.HttpClient;
import com.teltatec.pa.sdk.interceptor.Outcome;
import com.teltatec.pa.sdk.ui.ConfigurationField;

import java.util.List;
import java.util.concurrent.CompletionStage;

public abstract class AsyncRuleInterceptorBase<T extends SimplePluginConfiguration> {

    private T configuration;

    public T getConfiguration() {
        return configuration;
    }

    public void setConfiguration(T configuration) {
        this.configuration = configuration;
    }

    public HttpClient getHttpClient() {
        return new HttpClient();
    }

    public TemplateRenderer getTemplateRenderer() {
        return new TemplateRenderer();
    }

    public abstract List<ConfigurationField> getConfigurationFields();

    public abstract ErrorHandlingCallback getErrorHandlingCallback();

    public abstract CompletionStage<Outcome> handleRequest(Exchange exchange);

    public abstract CompletionStage<Void> handleResponse(Exchange exchange);
}
