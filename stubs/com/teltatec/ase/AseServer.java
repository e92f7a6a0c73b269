/* Stand-in for ASE, with no anomaly detection. Arguments: port, expected token, blocked source IPs and usernames. */
package com.teltatec.ase;

import com.fasterxml.jackson.databind.*;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

public class AseServer {

    public static void main(String[] args) throws Exception {
        List<String> blocked = List.of(args).subList(2, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/ase/", http -> {
            String path = http.getRequestURI().getPath();
            String body = new String(http.getRequestBody().readAllBytes());
            System.out.println(path + " " + http.getRequestHeaders().getFirst("X-CorrelationID") + " " + body);
            JsonNode transaction = new ObjectMapper().readTree(body);
            boolean block = blocked.contains(transaction.path("source_ip").asText())
                    || transaction.path("user_info").findValuesAsText("username").stream().anyMatch(blocked::contains);
            int status = !args[1].equals(http.getRequestHeaders().getFirst("ASE-Token")) ? 401
                    : block && path.equals("/ase/request") ? 403 : 200;
            http.sendResponseHeaders(status, -1);
            http.close();
        });
        server.start();
    }
}
