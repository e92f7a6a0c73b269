/* Stand-in for the API gateway: runs the rule on each request and response. Arguments: configuration file, port, site URL. */
package com.teltatec.pa.gateway;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.teltatec.pa.sdk.accessor.tps.ThirdPartyServiceModel;
import com.teltatec.pa.sdk.http.*;
import com.teltatec.pa.sdk.http.client.ClientRequest;
import com.teltatec.pa.sdk.interceptor.Outcome;
import com.teltatec.pa.sdk.policy.*;

import java.io.File;
import java.net.*;
import java.util.ServiceLoader;

import javax.validation.Validation;

public class Gateway {

    public static void main(String[] args) throws Exception {
        var rule = ServiceLoader.load(AsyncRuleInterceptorBase.class).findFirst().orElseThrow();
        rule.getConfigurationFields().forEach(System.out::println);
        ObjectMapper objectMapper = new ObjectMapper();
        var configuration = objectMapper.readValue(new File(args[0]), rule.getClass().getAnnotation(Rule.class).expectedConfiguration());
        var violations = Validation.buildDefaultValidatorFactory().getValidator().validate(configuration);
        violations.forEach(violation -> System.out.println(violation.getMessage()));
        if (!violations.isEmpty()) {
            System.exit(1);
        }
        rule.setConfiguration(configuration);
        var site = new ThirdPartyServiceModel(URI.create(args[2]).getAuthority());
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        server.createContext("/", http -> {
            Headers headers = new Headers();
            http.getRequestHeaders().forEach((name, values) -> values.forEach(value -> headers.add(name, value)));
            var request = new ClientRequest(new Method(http.getRequestMethod()), http.getRequestURI().toString(),
                    headers, http.getRequestBody().readAllBytes());
            String identity = http.getRequestHeaders().getFirst("X-Identity");
            Exchange exchange = new Exchange(http.getRemoteAddress().getAddress().getHostAddress(), http.getProtocol(),
                    request, identity == null ? null : new Identity(objectMapper.readTree(identity)));
            if (rule.handleRequest(exchange).toCompletableFuture().join() == Outcome.RETURN) {
                rule.getErrorHandlingCallback().writeErrorResponse(exchange);
            } else {
                exchange.setResponse(rule.getHttpClient().send(request, site).toCompletableFuture().join());
                rule.handleResponse(exchange);
            }
            var response = exchange.getResponse();
            response.getHeaders().getHeaderFields()
                    .forEach(field -> http.getResponseHeaders().add(field.getHeaderName(), field.getValue()));
            http.sendResponseHeaders(response.getStatusCode(), response.body().length > 0 ? response.body().length : -1);
            http.getResponseBody().write(response.body());
            http.close();
        });
        server.start();
    }
}
