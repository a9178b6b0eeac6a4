/*
 * Serves a JSON draw file on the loopback address. A GET returns, as an array, each object whose
 * drawID exceeds the digits in the query, and a POST body is kept in tokens.
 */
package com.jallevo.stubs;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;

/**
 * Stand-in for the draw server (https://draws.example) on this machine: GET /draws?after=N answers the draws of
 * a JSON file with a larger drawID; POST /token keeps the token posted. Run: DrawServer draws.json 8080
 */
public class DrawServer {
    public static final List<String> tokens = new CopyOnWriteArrayList<>();
    private static final Pattern DRAW = Pattern.compile("\\{[^}]*\"drawID\"\\s*:\\s*(\\d+)[^}]*}");

    public static HttpServer start(Path draws, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String answer = "";
            if (exchange.getRequestMethod().equals("POST")) {
                String token = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                tokens.add(token);
                System.out.println("token " + token);
            } else {
                int after = Integer.parseInt(exchange.getRequestURI().getQuery().replaceAll("\\D", ""));
                StringJoiner found = new StringJoiner(",", "[", "]");
                for (Matcher draw = DRAW.matcher(Files.readString(draws)); draw.find(); ) {
                    if (Integer.parseInt(draw.group(1)) > after) {
                        found.add(draw.group());
                    }
                }
                answer = found.toString();
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
    }
}
