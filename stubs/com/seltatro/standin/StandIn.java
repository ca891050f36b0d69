package com.seltatro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the servers that the app talks to (game server, account API, ad server, pay server,
 * downloads), which cannot be had here: one plain HTTP server on 127.0.0.1, port 18080 (the manifest's
 * settings point the app at it). Each server's routes live in their own class beside this one and keep
 * their state in memory.
 */
public final class StandIn {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** Answers one request; the returned text is sent with status 200. */
    public interface Handler {
        String handle(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    private static HttpServer server;

    private StandIn() {
    }

    /** Starts the server once; waits while another process holds the port. */
    public static synchronized HttpServer server() {
        if (server != null) return server;
        for (int i = 0; ; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.start();
                return server;
            } catch (BindException e) {
                if (i >= 300) throw new IllegalStateException("port " + PORT + " stays busy", e);
                try { Thread.sleep(1000); } catch (InterruptedException ignored) { }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers a handler for every path under the prefix (for instance "/game/"), once. */
    public static synchronized void route(String prefix, final Handler handler) {
        HttpServer s = server();
        try {
            s.removeContext(prefix);
        } catch (IllegalArgumentException ignored) {
        }
        s.createContext(prefix, exchange -> {
            byte[] out;
            int status = 200;
            try {
                out = handler.handle(exchange, params(exchange)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /** Query parameters and url-encoded form fields; a JSON or other body stays under "body". */
    public static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> map = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(text, map);
        else if (!text.isEmpty()) map.put("body", text);
        return map;
    }

    private static void parse(String raw, Map<String, String> map) throws Exception {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
