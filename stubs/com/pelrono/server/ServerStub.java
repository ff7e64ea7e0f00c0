package com.pelrono.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own back end, which can't be had here: serves the calls of
 * api.ApiDeclaration from memory (accounts, sessions by cookie, each account's contacts).
 * Mail the real server would send is written to its outbox, the standard output.
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.pelrono.server.ServerStub [-Dexec.args=PORT]
 */
public class ServerStub {
    private static final String COOKIE = "session";

    private static class Account {
        String name, username, password, email;
        final List<Map<String, String>> contacts = new ArrayList<>();
    }

    private static class Upload {
        List<Map<String, String>> contacts;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public static ServerStub start(int port) throws IOException {
        ServerStub stub = new ServerStub();
        stub.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Server stand-in listening on http://localhost:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

        if (path.equals("/register_account")) {
            if (empty(params, "name") || empty(params, "username") || empty(params, "password") || empty(params, "email")) {
                reply(exchange, 200, "ERROR", "Name, user name, password and email are all needed");
            } else if (accounts.containsKey(params.get("username"))) {
                reply(exchange, 200, "ERROR", "The user name " + params.get("username") + " is taken");
            } else {
                Account account = new Account();
                account.username = params.get("username");
                update(account, params);
                accounts.put(account.username, account);
                startSession(exchange, account);
                reply(exchange, 200, "OK", "Account created");
            }
            return;
        }
        if (path.equals("/login")) {
            Account account = accounts.get(params.get("username"));
            if (account == null || !account.password.equals(params.get("password"))) {
                reply(exchange, 200, "ERROR", "Wrong user name or password");
            } else {
                startSession(exchange, account);
                reply(exchange, 200, "OK", "Welcome back, " + account.name);
            }
            return;
        }
        if (path.equals("/forgot_password")) {
            Account account = null;
            for (Account a : accounts.values()) {
                if (a.email.equals(params.get("email"))) account = a;
            }
            if (account == null) {
                reply(exchange, 200, "ERROR", "No account has this email");
            } else {
                outbox(account.email, "Password reset", "Reset the password of " + account.username);
                reply(exchange, 200, "OK", "A reset mail was sent to " + account.email);
            }
            return;
        }

        String session = session(exchange);
        Account account = session == null ? null : accounts.get(sessions.get(session));
        if (account == null) {
            reply(exchange, 401, "ERROR", "Not logged in");
            return;
        }
        switch (path) {
            case "/profile":
                reply(exchange, 200, "OK", account.name);
                break;
            case "/upload":
                for (Map<String, String> contact : gson.fromJson(params.get("contacts"), Upload.class).contacts) {
                    if (!account.contacts.contains(contact)) account.contacts.add(contact);
                }
                reply(exchange, 200, "OK", account.contacts.size() + " contacts stored");
                break;
            case "/download": {
                Map<String, Object> body = body("OK", account.contacts.size() + " contacts");
                body.put("data", Map.of("contacts", account.contacts));
                send(exchange, 200, body);
                break;
            }
            case "/update_account":
                update(account, params);
                reply(exchange, 200, "OK", "Account updated");
                break;
            case "/delete_account":
                accounts.remove(account.username);
                sessions.values().removeIf(account.username::equals);
                reply(exchange, 200, "OK", "Account deleted");
                break;
            case "/logout":
                sessions.remove(session);
                reply(exchange, 200, "OK", "Logged out");
                break;
            case "/delete_contacts":
                account.contacts.clear();
                reply(exchange, 200, "OK", "Contacts deleted");
                break;
            case "/send_contacts": {
                StringBuilder text = new StringBuilder();
                for (Map<String, String> contact : account.contacts) {
                    text.append(contact.get("name")).append(' ').append(contact.get("phone")).append('\n');
                }
                outbox(account.email, "Your contacts", text.toString());
                reply(exchange, 200, "OK", "Your contacts were sent to " + account.email);
                break;
            }
            case "/send_mail":
                outbox("support", params.get("title"), params.get("text"));
                reply(exchange, 200, "OK", "Thank you, your message was sent");
                break;
            default:
                reply(exchange, 404, "ERROR", "Unknown call " + path);
        }
    }

    private static void update(Account account, Map<String, String> params) {
        account.name = params.get("name");
        account.email = params.get("email");
        account.password = params.get("password");
    }

    private void startSession(HttpExchange exchange, Account account) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, account.username);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
    }

    private static String session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) return pair[1];
            }
        }
        return null;
    }

    private static void outbox(String to, String title, String text) {
        System.out.println("[outbox] To: " + to + "\n[outbox] " + title + "\n[outbox] " + text);
    }

    private static boolean empty(Map<String, String> params, String key) {
        return params.get(key) == null || params.get(key).isEmpty();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static Map<String, Object> body(String status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("message", message);
        return body;
    }

    private void reply(HttpExchange exchange, int code, String status, String message) throws IOException {
        send(exchange, code, body(status, message));
    }

    private void send(HttpExchange exchange, int code, Map<String, Object> body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
