/*
 * Runs the rule against a local HTTP server that takes its ASE calls, queues each one as path,
 * X-CorrelationID header, ASE-Token header and body, and answers with a status a test can change.
 * Tests point the rule's services at that server, or point the primary at a socket that connects
 * but never replies. They feed the rule a fixed GET exchange and check outcomes, queued reports
 * and the correlation id the rule stores on the exchange. The handler and the tests share only the
 * queue and the status field.
 */
package com.teltatec.intelligence;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.teltatec.pa.sdk.http.*;
import com.teltatec.pa.sdk.http.client.*;
import com.teltatec.pa.sdk.interceptor.Outcome;
import com.teltatec.pa.sdk.policy.*;

import java.net.*;
import java.nio.file.*;
import java.util.ServiceLoader;
import java.util.concurrent.*;

import javax.validation.Validation;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PingIntelligenceTest {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Filled in arrival order; a header the call lacks appears as the word null, since getFirst
     * returns null for it.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final HttpServer ase = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    /**
     * Nothing reads this socket except an explicit accept, so calls to it connect and then get no
     * reply.
     */
    private final ServerSocket down = new ServerSocket(0);
    /**
     * The handler reads this on every call, so a test can change the verdict between requests.
     */
    private int aseStatus = 200;

    PingIntelligenceTest() throws Exception {
        ase.createContext("/", http -> {
            // The report is queued before the reply is sent, so once the rule has its answer the
            // report can be polled without waiting.
            reports.add(http.getRequestURI().getPath() + " " + http.getRequestHeaders().getFirst("X-CorrelationID") + " "
                    + http.getRequestHeaders().getFirst("ASE-Token") + " " + new String(http.getRequestBody().readAllBytes()));
            http.sendResponseHeaders(aseStatus, -1);
            http.close();
        });
        ase.start();
    }

    private PingIntelligence rule(String token, boolean primaryDown) throws Exception {
        int port = ase.getAddress().getPort();
        PingIntelligence rule = new PingIntelligence();
        // The backup always targets the live server; primaryDown aims only the primary at the
        // silent socket.
        rule.setConfiguration(objectMapper.readValue("""
                {"aseService": {"hostPort": "localhost:%d"}, "aseBackupService": {"hostPort": "localhost:%d"},
                 "aseauthtoken": "%s", "errorResponseCode": 403, "errorResponseTemplateFile": "error.html"}"""
                .formatted(primaryDown ? down.getLocalPort() : port, port, token), PingIntelligence.Configuration.class));
        return rule;
    }

    private static Exchange exchange() {
        Headers headers = ClientRequest.createHeaders();
        headers.add("Accept", "text/html");
        return new Exchange("10.0.0.7", "HTTP/1.1", new ClientRequest(new Method("GET"), "/shop", headers, null),
                new Identity(objectMapper.createObjectNode().put("UserName", "alice")));
    }

    private static Outcome outcome(PingIntelligence rule, Exchange exchange) {
        return rule.handleRequest(exchange).toCompletableFuture().join();
    }

    private static String correlation(Exchange exchange) {
        // Optional.get throws if the rule stored no id under ase/uuid.
        return exchange.getProperty(ExchangeProperty.create("ase", "uuid", String.class)).get();
    }

    @Test
    void registeredRuleListsEndpointsTokenThenErrorHandlerFields() {
        assertEquals("[aseService, aseBackupService, aseauthtoken, errorResponseCode, errorResponseStatusMsg, "
                + "errorResponseTemplateFile, errorResponseContentType]", ((PingIntelligence) ServiceLoader
                .load(AsyncRuleInterceptorBase.class).findFirst().get()).getConfigurationFields().stream()
                .map(field -> field.name()).toList().toString());
    }

    @Test
    void refusesConfigurationWithoutAseService() {
        // next() throws if validation found no violation.
        assertEquals("ASE Service is required", Validation.buildDefaultValidatorFactory().getValidator()
                .validateProperty(new PingIntelligence.Configuration(), "aseService").iterator().next().getMessage());
    }

    @Test
    void reportsRequestAndBlocksWhenAseForbids() throws Exception {
        Exchange exchange = exchange();
        assertEquals(Outcome.CONTINUE, outcome(rule("secret", false), exchange));
        // The trailing backslash joins the text block into one line, so the body must be sent
        // without line breaks.
        assertEquals("/ase/request " + correlation(exchange) + " secret " + """
                {"source_ip":"10.0.0.7","source_port":"8080","method":"GET","url":"/shop","http_version":"HTTP/1.1",\
                "user_info":[{"username":"alice"}],"headers":[{"Accept":"text/html"}]}""", reports.poll());
        aseStatus = 403;
        // With an empty token the report must show null, so no ASE-Token header may be sent.
        assertEquals(Outcome.RETURN, outcome(rule("", false), exchange));
        assertTrue(reports.poll().contains(" null {"));
    }

    @Test
    void answersBlockedRequestWithConfiguredError() throws Exception {
        Exchange exchange = exchange();
        rule("", false).getErrorHandlingCallback().writeErrorResponse(exchange);
        assertEquals(403, exchange.getResponse().getStatusCode());
        assertEquals(Files.readString(Path.of("error.html")), new String(exchange.getResponse().body()));
    }

    @Test
    void reportsResponseUnderTheRequestsCorrelationId() throws Exception {
        PingIntelligence rule = rule("", false);
        Exchange exchange = exchange();
        outcome(rule, exchange);
        exchange.setResponse(new ClientResponse(new HttpStatus(201, "Created"), "HTTP/1.1", new Headers(), null));
        // The stage this returns is not awaited, so the request report is dropped first and the
        // response report is then polled with a timeout.
        rule.handleResponse(exchange);
        reports.poll();
        assertEquals("/ase/response " + correlation(exchange) + " null " + """
                {"response_code":"201","response_status":"Created","http_version":"HTTP/1.1","headers":[]}""",
                reports.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void continuesWhenAseIsDownAndReportsToBackup() throws Exception {
        PingIntelligence rule = rule("", true);
        var first = rule.handleRequest(exchange()).toCompletableFuture();
        // Blocks until the first call connects to the silent primary, where it then waits for a
        // reply.
        Socket one = down.accept();
        var second = rule.handleRequest(exchange());
        // The primary stops listening before the second call is awaited.
        down.close();
        // This call must finish while the first one still hangs on the primary.
        second.toCompletableFuture().join();
        // Ending the accepted connection without a reply must still let the first call yield
        // CONTINUE.
        one.close();
        assertEquals(Outcome.CONTINUE, first.join());
        outcome(rule, exchange());
        assertTrue(reports.poll().startsWith("/ase/request "));
    }
}
