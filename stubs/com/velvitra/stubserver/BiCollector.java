// Stand-in for the BI collector that psafebi.cfg's endpoints point at (the maker's reporting
// backend can't be had): a plain HTTP server on this machine that takes the reports EventSender
// posts (gzip, then Base64) and keeps their text per endpoint path, e.g. "/bi/action".
package com.velvitra.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class BiCollector {
    public static final int DEFAULT_PORT = 18491;

    private static HttpServer server;
    private static final Map<String, List<String>> reports = new HashMap<>();

    private BiCollector() {
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bi/", BiCollector::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        reports.clear();
    }

    /** The report texts received on the path, oldest first. */
    public static synchronized List<String> received(String path) {
        List<String> list = reports.get(path);
        return list != null ? new ArrayList<>(list) : new ArrayList<String>();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            byte[] gzipped = Base64.getDecoder().decode(readAll(exchange.getRequestBody()));
            String text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(gzipped))), StandardCharsets.UTF_8);
            synchronized (BiCollector.class) {
                reports.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new ArrayList<>()).add(text);
            }
        } catch (IllegalArgumentException | IOException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
