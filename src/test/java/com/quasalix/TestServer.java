/*
 * Runs a JDK HttpServer on a loopback port picked by the system. One handler on "/" serves every
 * path: it captures each request into requests and replies with whatever status and body are set
 * when that request arrives. Tests change status and body before driving the code under test, then
 * read requests afterwards.
 */
package com.quasalix;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local HTTP server on 127.0.0.1 that records each request and answers status with body.
 */
public class TestServer implements AutoCloseable {
    public static class Request {
        public String method;
        public String path;
        public Headers headers;
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * These fields are copy-on-write and volatile because the handler runs on the server's threads
     * while the test thread reads requests and sets status and body.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public volatile int status = 200;
    public volatile byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back through getAddress. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.headers = exchange.getRequestHeaders();
            // The whole request body is read before replying, so text() always sees it complete.
            request.body = exchange.getRequestBody().readAllBytes();
            requests.add(request);
            // Status and body are read per request, so a change made by a test applies to later
            // requests only.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
