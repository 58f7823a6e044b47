/*
 * Stand-in for every outside server the app talks to, which can't be had here: the smart server
 * (push: /pushapp.do and /firebasepush.do; files: /upload.do and /download.do; Kakao AlimTalk:
 * /alimtalk.do), Infobank's SMS open API (/sms), its ibizgo gateway (/ibizgo) and the licence
 * server (/license/...). It runs on 127.0.0.1; project.json's URLs point at it.
 *
 * A message (GET query and/or form POST) is checked for the fields its endpoint needs: when all
 * are there and non-empty it is recorded and answered "Y", otherwise answered "missing <field>"
 * (both with status 200, as the app shows the answer text). /upload.do takes the file's bytes as
 * the POST body with ?dir=..&name=.. and keeps them in memory; /download.do?path=dir/name serves
 * them back (404 when there is none). The licence server always refuses, wherever its requests
 * are sent: every /license/... request, and every request to any path that carries the licence's
 * fields (SERIAL_NUMBER), is recorded and answered "N" with status 200.
 */
package com.bralador.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private final HttpServer m_Server;
    private final Map<String, List<Map<String, String>>> m_Messages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> m_Files = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_Server.createContext("/", this::handle);
    }

    /** Starts a server on port (0: any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.m_Server.start();
        return server;
    }

    public int getPort() { return m_Server.getAddress().getPort(); }

    public void stop() { m_Server.stop(0); }

    /** The messages accepted at path (e.g. "/pushapp.do"), oldest first: each one's fields. */
    public List<Map<String, String>> messages(String path) {
        List<Map<String, String>> list = m_Messages.get(path);
        if (list == null) return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> fields = parseForm(ex.getRequestURI().getRawQuery());
        Map<String, String> form = parseFormBody(ex, body, new LinkedHashMap<>(fields));
        if (path.startsWith("/license/") || form.containsKey("SERIAL_NUMBER")) {
            record(path, form);
            answer(ex, 200, "N");
            return;
        }
        switch (path) {
            case "/pushapp.do":
                answer(ex, 200, accept(path, parseFormBody(ex, body, fields), "receiver", "message", "projectid"));
                return;
            case "/firebasepush.do":
                answer(ex, 200, accept(path, parseFormBody(ex, body, fields), "receiver", "message", "productcode"));
                return;
            case "/sms":
            case "/ibizgo":
                answer(ex, 200, accept(path, parseFormBody(ex, body, fields), "receiver", "content"));
                return;
            case "/alimtalk.do":
                answer(ex, 200, accept(path, parseFormBody(ex, body, fields), "sender_key", "template_code", "receiver", "content"));
                return;
            case "/upload.do":
                fields.put("size", body.length == 0 ? "" : String.valueOf(body.length));
                // The file is kept before the upload is recorded, so a recorded upload can be downloaded.
                if (body.length > 0 && !fields.getOrDefault("name", "").isEmpty()) m_Files.put(fields.getOrDefault("dir", "") + "/" + fields.get("name"), body);
                answer(ex, 200, accept(path, fields, "name", "size"));
                return;
            case "/download.do":
                byte[] file = m_Files.get(String.valueOf(fields.get("path")));
                if (file == null) {
                    answer(ex, 404, "no file " + fields.get("path"));
                } else {
                    ex.sendResponseHeaders(200, file.length);
                    try (OutputStream os = ex.getResponseBody()) { os.write(file); }
                }
                return;
            default:
                answer(ex, 404, "no endpoint " + path);
        }
    }

    /** Records the message and answers "Y" when every required field is non-empty; else names the first missing one. */
    private String accept(String path, Map<String, String> fields, String... required) {
        for (String name : required) {
            String value = fields.get(name);
            if (value == null || value.isEmpty()) return "missing " + name;
        }
        record(path, fields);
        return "Y";
    }

    private void record(String path, Map<String, String> fields) {
        List<Map<String, String>> list = m_Messages.computeIfAbsent(path, k -> new ArrayList<>());
        synchronized (list) {
            list.add(fields);
        }
    }

    /** The query's fields with a POST body's form fields added. */
    private static Map<String, String> parseFormBody(HttpExchange ex, byte[] body, Map<String, String> fields) {
        if (ex.getRequestMethod().equals("POST")) fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        return fields;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(name), decode(value));
        }
        return fields;
    }

    /** URL-decoded text; the text as sent when it is not valid URL encoding. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Runs the stand-in on the port given (8080 by default) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer on http://127.0.0.1:" + server.getPort() + "/");
    }
}
