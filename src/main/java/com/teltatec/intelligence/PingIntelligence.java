/*
 * Policy rule that reports each request and its response to an ASE service as JSON, and lets ASE's
 * answer to the request change the outcome. handleRequest builds the JSON headers, adding the
 * token only when one is configured, and creates a random correlation UUID. It stores that UUID as
 * an exchange property, posts a PingAseRequest to the request path, and maps the reply through
 * parseResponse. handleResponse reads the same UUID back, so both posts carry one correlation ID,
 * then posts a PingAseResponse without waiting for the reply. Failures go to handleFailure, which
 * always continues and may switch Configuration to the backup service through a volatile flag that
 * every later call reads.
 */
package com.teltatec.intelligence;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teltatec.pa.sdk.accessor.tps.ThirdPartyServiceAccessor;
import com.teltatec.pa.sdk.accessor.tps.ThirdPartyServiceModel;
import com.teltatec.pa.sdk.http.CommonMediaTypes;
import com.teltatec.pa.sdk.http.Exchange;
import com.teltatec.pa.sdk.http.ExchangeProperty;
import com.teltatec.pa.sdk.http.Headers;
import com.teltatec.pa.sdk.http.HttpStatus;
import com.teltatec.pa.sdk.http.Method;
import com.teltatec.pa.sdk.http.client.ClientRequest;
import com.teltatec.pa.sdk.http.client.ClientResponse;
import com.teltatec.pa.sdk.http.client.HttpClientException;
import com.teltatec.pa.sdk.interceptor.Outcome;
import com.teltatec.pa.sdk.policy.AsyncRuleInterceptorBase;
import com.teltatec.pa.sdk.policy.ErrorHandlingCallback;
import com.teltatec.pa.sdk.policy.Rule;
import com.teltatec.pa.sdk.policy.RuleInterceptorCategory;
import com.teltatec.pa.sdk.policy.SimplePluginConfiguration;
import com.teltatec.pa.sdk.policy.config.ErrorHandlerConfigurationImpl;
import com.teltatec.pa.sdk.policy.config.ErrorHandlerUtil;
import com.teltatec.pa.sdk.policy.error.RuleInterceptorErrorHandlingCallback;
import com.teltatec.pa.sdk.ui.ConfigurationBuilder;
import com.teltatec.pa.sdk.ui.ConfigurationField;
import com.teltatec.pa.sdk.ui.ConfigurationType;
import com.teltatec.pa.sdk.ui.UIElement;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.logging.Level;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ping Rule Interceptor to push transaction to ASE return any anomaly alerts
 */
@Rule(
        category = RuleInterceptorCategory.AccessControl,
        type = "PingIntelligence",
        expectedConfiguration = PingIntelligence.Configuration.class,
        label = "Ping Intelligence"
)
public class PingIntelligence extends AsyncRuleInterceptorBase<PingIntelligence.Configuration> {

    /**
     * Static and shared by all instances, so every exchange uses the same mapper for
     * serialization.
     */
    private static final Logger logger = LoggerFactory.getLogger(PingIntelligence.class);
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Runtime configuration fields
     */
    @Override
    public List<ConfigurationField> getConfigurationFields() {
        // The field list joins the annotated Configuration fields with the standard error-handler
        // fields, matching the unwrapped errorHandlerConfiguration below.
        return ConfigurationBuilder.from(Configuration.class)
                .addAll(ErrorHandlerUtil.getConfigurationFields()).toConfigurationFields();
    }

    @Override
    public ErrorHandlingCallback getErrorHandlingCallback() {
        return new RuleInterceptorErrorHandlingCallback(getTemplateRenderer(), getConfiguration().getErrorHandlerConfiguration());
    }

    /**
     * Handle request.
     */
    @Override
    public CompletionStage<Outcome> handleRequest(Exchange exchange) {

        // Preparing Request Header for webservice call to Ping Intellignece
        Headers headers = ClientRequest.createHeaders();
        headers.setContentType(CommonMediaTypes.JSON);
        String aseAuthtoken=getConfiguration().getAseauthtoken();
        try {
            if (aseAuthtoken != null && !aseAuthtoken.isEmpty()) {
                headers.add(PingAseConstants.ASE_AUTH_HEADER, aseAuthtoken);
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }

        // Generate Correlation UUID and add to header
        UUID uuid = UUID.randomUUID();
        // The same UUID goes to ASE again from handleResponse, which ties the two posts for one
        // exchange together.
        headers.add(PingAseConstants.ASE_CORRELATION_HEADER, uuid.toString());

        //Save UUID and set in the exchangeProperty cache so that response pipeline can access
        ExchangeProperty<String> mProperty = ExchangeProperty.create(PingAseConstants.ASE_NAMESPACE, PingAseConstants.ASE_PROPERTY_KEY, String.class);
        // handleResponse builds an identical namespace and key to read this value back, so the two
        // must stay in step.
        exchange.setProperty(mProperty, uuid.toString());

        //Create Transaction Object and send it to Ping Intellignece
        PingAseRequest mASEReq = new PingAseRequest();
        mASEReq.source_ip = exchange.getSourceIp();
        // The port sent is a fixed string and is not read from the exchange.
        mASEReq.source_port = "8080";
        mASEReq.http_version = exchange.getUserAgentProtocol();
        mASEReq.method = exchange.getRequest().getMethod().getName();
        mASEReq.url = exchange.getRequest().getUri();

        //Add identity details
        try {
            // Any exception while reading identity attributes is only logged, and the request is
            // still sent with whatever user_info entries were added before it.
            JsonNode uNode = exchange.getIdentity().getAttributes();
            Iterator<String> fieldNames = uNode.fieldNames();
            while(fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                // Jackson's asText returns the text of scalar values, and an empty string for
                // object or array nodes.
                String fieldValue = uNode.get(fieldName).asText();
                // Any casing such as "UserName" is rewritten to "username"; every other attribute
                // name is sent as it is.
                if (fieldName.equalsIgnoreCase("username"))  fieldName = "username";
                HashMap<String, String> mAttribute = new HashMap<>();
                mAttribute.put(fieldName,fieldValue);
                mASEReq.user_info.add(mAttribute);
            }
        }
        catch (Exception ex) {
            logger.debug("Error while processing identity attributes: " + ex);
        }

        //Add All Headers
        exchange.getRequest().getHeaders().getHeaderFields().stream().map(header -> {
            // Each header becomes its own one-entry map, so a header that repeats produces several
            // entries in order.
            HashMap<String, String> mHeader = new HashMap<>();
            mHeader.put(header.getHeaderName().toString(), header.getValue());
            return mHeader;
        }).forEachOrdered(mHeader -> mASEReq.headers.add(mHeader));

        // Convert Object to String and body to payload
        String data ="";
        try {
            data = objectMapper.writeValueAsString(mASEReq);
        } catch (JsonProcessingException ex) {
            java.util.logging.Logger.getLogger(PingIntelligence.class.getName()).log(Level.SEVERE, null, ex);
        }
        // If serialization failed, data is still the empty string, so an empty body is posted.
        byte[] body = data.getBytes(StandardCharsets.UTF_8);

        ClientRequest aseRequest = new ClientRequest(Method.POST, PingAseConstants.ASE_REQUEST_PATH, headers, body);

        // Read once, so that handleFailure is told about the same service the request went to,
        // even if another thread flips the failover flag in between.
        ThirdPartyServiceModel aseService = getConfiguration().getAseService();
        // The returned stage resolves to parseResponse's outcome, or to CONTINUE from
        // handleFailure when the send or parseResponse fails.
        return getHttpClient().send(aseRequest, aseService)
                .thenApply(this::parseResponse)
                .exceptionally(e -> handleFailure(e, aseService));
    }

    private Outcome handleFailure(Throwable e, ThirdPartyServiceModel aseService) {
        // A failure that reaches exceptionally through the thenApply stage arrives wrapped in
        // CompletionException; only then is failover recorded, and every path returns CONTINUE.
        if (e instanceof CompletionException) {
            // Passing the primary sets the flag so the backup is used next; passing the backup
            // clears it, so traffic goes back to the primary.
            getConfiguration().failOverFrom(aseService);
            Throwable cause = e.getCause();
            if (cause instanceof HttpClientException) {
                logger.warn("Failed ASE connection : ", e);
                return Outcome.CONTINUE; 
            } else if (cause instanceof IllegalStateException) {
                logger.error("Unexpected failure while connecting to ASE", e);
                return Outcome.CONTINUE; 
            }
        }
        return Outcome.CONTINUE; 
    }

    /**
     * Handle response.
     */
    @Override
    public CompletionStage  <Void> handleResponse(Exchange exchange) {

        // Preparing Request Header for webservice call to Ping Intellignece
        Headers headers = ClientRequest.createHeaders();
        headers.setContentType(CommonMediaTypes.JSON);
        String aseAuthtoken=getConfiguration().getAseauthtoken();
        try {
            if (aseAuthtoken != null && !aseAuthtoken.isEmpty()) {
                headers.add(PingAseConstants.ASE_AUTH_HEADER, aseAuthtoken);
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }

        // Retrieve UUID from cache to pass to Ping
        ExchangeProperty<String> mProperty = ExchangeProperty.create(PingAseConstants.ASE_NAMESPACE, PingAseConstants.ASE_PROPERTY_KEY, String.class);
        // Depends on handleRequest having stored the UUID for this exchange under the same
        // property.
        String uuid = exchange.getProperty(mProperty).get();
        headers.add(PingAseConstants.ASE_CORRELATION_HEADER, uuid);

        PingAseResponse mASERes = new PingAseResponse();

        mASERes.http_version  = exchange.getResponse().getVersion();
        // The numeric status is sent as text, for example 200 becomes "200".
        mASERes.response_code  = Integer.toString(exchange.getResponse().getStatusCode());
        mASERes.response_status  = exchange.getResponse().getStatus().getMessage();

        //Add All Headers
        exchange.getResponse().getHeaders().getHeaderFields().stream().map(header -> {
            HashMap<String, String> mHeader = new HashMap<>();
            mHeader.put(header.getHeaderName().toString(), header.getValue());
            return mHeader;
        }).forEachOrdered(mHeader -> mASERes.headers.add(mHeader));

        // Convert Object to String and body to payload
        String data ="";
        try {
            data = objectMapper.writeValueAsString(mASERes);
        } catch (JsonProcessingException ex) {
            java.util.logging.Logger.getLogger(PingIntelligence.class.getName()).log(Level.SEVERE, null, ex);
        }
        byte[] body = data.getBytes(StandardCharsets.UTF_8);

        ClientRequest aseRequest = new ClientRequest(Method.POST, PingAseConstants.ASE_RESPONSE_PATH, headers, body);

        ThirdPartyServiceModel aseService = getConfiguration().getAseService();
        // The post runs without being awaited, and its outcome is dropped, so ASE's reply cannot
        // change the response; handleFailure still runs for failover.
        getHttpClient().send(aseRequest, aseService)
                .thenApply(this::parseResponse)
                .exceptionally(e -> handleFailure(e, aseService));

        // Completes at once, so the response pipeline never waits on ASE.
        return CompletableFuture.completedFuture(null);

    }

    private Outcome parseResponse(ClientResponse clientResponse) {

        // Only a 403 from ASE gives RETURN; any other status, including server errors, gives
        // CONTINUE.
        if (clientResponse.getStatus().equals(HttpStatus.FORBIDDEN)) {
            return Outcome.RETURN;
        }
        return Outcome.CONTINUE;
    }

    /**
     * Bound from the rule's JSON configuration; one instance, and so one failover flag, is shared
     * by all exchanges the rule handles.
     */
    public static class Configuration extends SimplePluginConfiguration {

        @UIElement(order = 10,
                type = ConfigurationType.SELECT,
                label = "Ping Intelligence ASE Endpoint",
                modelAccessor = ThirdPartyServiceAccessor.class,
                required = true
        )
        @NotNull(message = "ASE Service is required")
        private ThirdPartyServiceModel aseService;

        /**
         * Used only while the failover flag is set; it is marked required like the primary.
         */
        @UIElement(order = 10,
                type = ConfigurationType.SELECT,
                label = "Ping Intelligence ASE Endpoint - Backup",
                modelAccessor = ThirdPartyServiceAccessor.class,
                required = true
        )
        @NotNull(message = "ASE Service is required")
        private ThirdPartyServiceModel aseBackupService;

        /**
         * Optional; when it is null or empty, no token header is sent.
         */
        @UIElement(order = 20,
                type = ConfigurationType.TEXT,
                label = "Ping Intelligence ASE Token",
                required = false
        )
        private String aseauthtoken;


        /**
         * Volatile so that a flip made in one async callback is seen by the threads handling later
         * exchanges.
         */
        private volatile Boolean isFirstDown =false; 

        /**
         * Unwrapped, so the error-handler settings appear at the same JSON level as the ASE
         * fields.
         */
        @JsonUnwrapped
        @Valid
        private ErrorHandlerConfigurationImpl errorHandlerConfiguration;

        public ErrorHandlerConfigurationImpl getErrorHandlerConfiguration() {
            return this.errorHandlerConfiguration;
        }

        public void setErrorHandlerConfiguration(ErrorHandlerConfigurationImpl errorHandlerConfiguration) {
            this.errorHandlerConfiguration = errorHandlerConfiguration;
        }

        public ThirdPartyServiceModel getAseService() {
            // Example: after the primary fails, the flag is true and this returns the backup until
            // a backup failure clears the flag.
            if(isFirstDown == false) return this.aseService;
            else return getAseBackupService();
        }

        public void failOverFrom(ThirdPartyServiceModel failedService){
            // Compares by reference, so only the exact instance held in aseService counts as the
            // primary.
            isFirstDown = failedService == aseService;
        }



        public void setAseService(ThirdPartyServiceModel aseService) {
            this.aseService = aseService;
        }

        public ThirdPartyServiceModel getAseBackupService() {
            return aseBackupService;
        }

        public void setAseBackupService(ThirdPartyServiceModel aseBackupService) {
            this.aseBackupService = aseBackupService;
        }

        public String getAseauthtoken() {
            return aseauthtoken;
        }

        public void setAseauthtoken(String aseauthtoken) {
            this.aseauthtoken = aseauthtoken;
        }
    }

}
