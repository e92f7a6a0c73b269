/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.http.client;

import com.teltatec.pa.sdk.accessor.tps.ThirdPartyServiceModel;
import com.teltatec.pa.sdk.http.*;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class HttpClient {

    public CompletionStage<ClientResponse> send(ClientRequest request, ThirdPartyServiceModel service) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                var connection = (HttpURLConnection) new URL("http://" + service.hostPort() + request.getUri()).openConnection();
                connection.setRequestMethod(request.getMethod().getName());
                request.getHeaders().getHeaderFields()
                        .forEach(field -> connection.addRequestProperty(field.getHeaderName(), field.getValue()));
                if (request.body().length > 0) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(request.body());
                }
                HttpStatus status = new HttpStatus(connection.getResponseCode(), connection.getResponseMessage());
                Headers headers = new Headers();
                connection.getHeaderFields().forEach((name, values) -> {
                    if (name != null) values.forEach(value -> headers.add(name, value));
                });
                InputStream body = status.code() < 400 ? connection.getInputStream() : connection.getErrorStream();
                return new ClientResponse(status, connection.getHeaderField(0).split(" ")[0], headers,
                        body == null ? new byte[0] : body.readAllBytes());
            } catch (IOException e) {
                throw new CompletionException(new HttpClientException(e));
            }
        });
    }
}
