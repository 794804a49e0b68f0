package com.syvero.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Part of the stand-ins for outside HTTP servers ({@link AccountServer}, {@link AppLibraryServer},
 * {@link StartUpPicServer}): an HttpServer on 127.0.0.1 at the given port (0: any free one) that
 * hands every request to {@link #serve} and closes the exchange afterwards. S is the server class
 * itself, so start() can be chained.
 */
public abstract class LoopbackHttpServer<S extends LoopbackHttpServer<S>> {

    private final HttpServer server;

    protected LoopbackHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Answers one request (the exchange is closed afterwards). */
    protected abstract void serve(HttpExchange exchange) throws IOException;

    @SuppressWarnings("unchecked")
    public S start() {
        server.start();
        return (S) this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:PORT, with the port the server is bound to. */
    protected String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sends the status and the body (an empty body as no body at all). */
    protected static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
