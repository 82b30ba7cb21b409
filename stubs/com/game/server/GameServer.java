// Stand-in for the game's account and payment server: the SDK's requests on loopback, accounts in memory.
package com.game.server;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Serves form-encoded requests on a loopback HttpServer: the handler parses each body into a map,
 * and answer picks a JSON reply by path, which goes out with HTTP 200 even when it reports a
 * failure. Accounts, third-party ids and credited order ids live only in static maps for the life
 * of the class, so a repeated order id gets code 409. A BindException is swallowed and still marks
 * the server as started.
 */
public class GameServer {
    private static boolean started;
    // username -> {password, uid}; "type:user_id" -> uid; credited Play orders and gift orders
    private static final Map<String, String[]> accounts = new HashMap<>();
    private static final Map<String, String> thirdParty = new HashMap<>();
    private static final Set<String> orders = new HashSet<>();
    private static int nextUid = 10001;

    public static synchronized void start(int port) {
        if (started) return;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply = answer(path, parse(body));
                System.out.println("[server] " + path + " " + body + " -> " + reply);
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        } catch (BindException e) {
            // another class loader's copy already serves this port
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
    }

    static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static synchronized String answer(String path, Map<String, String> p) {
        String name = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        switch (path) {
            case "/login": {
                if (name.isEmpty()) return fail(101, "empty username");
                if (password.isEmpty()) return fail(103, "empty password");
                String[] account = accounts.get(name);
                if (account == null) return fail(201, "unknown username");
                if (!account[0].equals(password)) return fail(202, "wrong password");
                return uid(account[1]);
            }
            case "/register": {
                if (name.isEmpty()) return fail(101, "empty username");
                if (password.isEmpty()) return fail(103, "empty password");
                String email = p.get("email");
                if (email != null && !email.contains("@")) return fail(105, "bad email");
                if (accounts.containsKey(name)) return fail(401, "username taken");
                String uid = String.valueOf(nextUid++);
                accounts.put(name, new String[] {password, uid});
                return uid(uid);
            }
            case "/third_login": {
                String userId = p.getOrDefault("user_id", "");
                if (userId.isEmpty()) return fail(101, "empty user_id");
                String key = p.get("type") + ":" + userId;
                if (!thirdParty.containsKey(key)) thirdParty.put(key, String.valueOf(nextUid++));
                return uid(thirdParty.get(key));
            }
            case "/service_info":
                return "{\"status\":\"1\",\"fb\":\"1\",\"more_pay\":\"1\",\"fb_effect\":\"0\",\"eval\":\"1\",\"af_report_topup\":\"1\"}";
            case "/pay_notify": {
                String gorid = parse(p.getOrDefault("order_info", "")).getOrDefault("Gorid", "");
                if (gorid.isEmpty()) return fail(400, "no order id");
                return orders.add("play:" + gorid) ? "{\"status\":\"1\"}" : fail(409, "order already credited");
            }
            case "/free_purchase":
                return orders.add("gift:" + p.get("order")) ? "{\"status\":\"1\"}" : fail(409, "order already used");
            default:
                return fail(404, "unknown path");
        }
    }

    static String uid(String uid) {
        return "{\"status\":\"1\",\"uid\":\"" + uid + "\"}";
    }

    static String fail(int code, String message) {
        return "{\"status\":\"0\",\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
    }
}
