/*
 * Stand-in for the app's servers. Their hosts in the code (*.example) cannot be had, so this small
 * HTTP server (the JDK's com.sun.net.httpserver) answers each endpoint that the app calls, computing
 * every reply from the request. Tests and the launcher start it on 127.0.0.1 with a free port and set
 * the system property calendarsimple.server, which the app's network helpers use in place of the
 * scheme, host and port of the URLs they request.
 */
package com.taltedex.calendarsimple.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    public static final String PROPERTY = "calendarsimple.server";

    private final HttpServer server;

    private StubServer() throws IOException {
        // cn.6tail:lunar's holiday table ends with 2023; the later years' records, in its own format,
        // come from the same author's lunar-javascript 1.7.7 (npm).
        com.nlf.calendar.util.HolidayUtil.fix(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/holidays.txt")), StandardCharsets.UTF_8).trim());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // one line an endpoint; each handler computes its reply from the request
        server.createContext("/api/HotCities", safe(new WeatherHandler()));
        server.createContext("/maya_https/weather/", safe(new WeatherHandler()));
        server.createContext("/maya/weather/saveAndPush", safe(new WeatherHandler()));
        server.createContext("/app/AppUpdate", safe(new UpdateHandler()));
        server.createContext("/app/apk/", safe(new UpdateHandler()));
        server.createContext("/app/FeedBack", safe(new UpdateHandler()));
        server.createContext("/calendar/holidays", safe(new HolidayHandler()));
        server.createContext("/calendar/config", safe(new ConfigHandler()));
        server.createContext("/xingzuo/fortune", safe(new XingZuoHandler()));
    }

    /** Starts the server on a free port of 127.0.0.1 and points the app at it. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.server.start();
        System.setProperty(PROPERTY, s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    /** The query string's and the url-encoded body's parameters together. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        parse(body(ex), map);
        return map;
    }

    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parse(String s, Map<String, String> map) throws IOException {
        if (s == null || s.isEmpty() || s.startsWith("{")) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    public static void send(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    public static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Wraps a handler so that a failure answers 500 with its message instead of hanging the client. */
    static HttpHandler safe(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (RuntimeException | IOException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
