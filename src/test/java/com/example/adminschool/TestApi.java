package com.example.adminschool;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * An HTTP server on this machine for the tests, at Server.server: it answers each API path with the
 * body that a test sets (404 for the others), after the delay that a test sets, and keeps the query
 * or form that each path was sent.
 */
final class TestApi {
    static final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    static final Map<String, String> asked = new ConcurrentHashMap<>();
    static volatile long delayMillis;

    static {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath().substring(1);
                String query = exchange.getRequestURI().getRawQuery();
                asked.put(path, query != null ? query : new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                byte[] body = answers.get(path);
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            http.start();
            Server.server = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static void reset() {
        answers.clear();
        asked.clear();
        delayMillis = 0;
    }

    static void answer(String path, String json) {
        answers.put(path, json.getBytes(UTF_8));
    }

    /** Runs the main looper, where Volley delivers, until done or ten seconds have gone. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
