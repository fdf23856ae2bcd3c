/*
 * Answers only POST requests under /parse/events/, recording each event's name and dimensions and
 * replying {}. Every other Parse Server route, such as classes, users or login, gets 404 here, and
 * the application id header a real Parse Server requires is never checked.
 */
package com.evtarix.stubs;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Parse server, which cannot be had here. It accepts the analytics events that
 * the Parse Android SDK sends, POST <server>/events/<name> with {"at":...,"dimensions":{...}},
 * records each as "<name> {dimensions}" in events and on standard output, and answers {}.
 * Usage: ParseServer <port>; the app's server is then http://127.0.0.1:<port>/parse/
 */
public class ParseServer {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public ParseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/parse/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Parse server " + new ParseServer(Integer.parseInt(args[0])).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/parse/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/parse/".length());
        if (!exchange.getRequestMethod().equals("POST") || !path.startsWith("events/")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> dimensions = new TreeMap<String, String>();
        JsonValue json = new JsonReader().parse(body).get("dimensions");
        for (JsonValue value = json == null ? null : json.child; value != null; value = value.next)
            dimensions.put(value.name, value.asString());
        String event = path.substring("events/".length()) + " " + dimensions;
        events.add(event);
        System.out.println("Parse " + event);
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
