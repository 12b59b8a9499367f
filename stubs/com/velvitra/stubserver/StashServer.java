// Stand-in for the app's own backend (the server ServerRequestBase posts to at prod.cfg's
// server.server_url), which can't be had: a plain Java HTTP server on this machine. It takes the
// app's form field data=<JSON>, the session scheme of ServerRequestBase/ApiSession (AES-CBC with
// key sha256(userId_hash) and the per-device iv, a session token sha256(hash_uuid); RSA replies to
// the client's public key for Login.register and Validator.getGoogleEmailByToken), and keeps its
// state in memory (see ServerState). Errors are {status, message} with the codes ServerRequestBase
// maps to its exceptions. It also serves the purchase backend of config.cfg (PURCHASE_PATH), which
// keeps the purchase reports it is sent, and its install validation (INSTALL_PATH), which takes every
// install as valid and as new the first time its device id ("m") is seen.
package com.velvitra.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StashServer {
    /** Port of the settings in assets/prod.cfg (server.server_url). */
    public static final int DEFAULT_PORT = 18490;
    public static final String PATH = "/stash/cmd";
    /** The purchase backend's path in assets/config.cfg (purchaseBackend.url). */
    public static final String PURCHASE_PATH = "/purchase/register";
    /** The install-validation path in assets/config.cfg (installValidationChecker.url). */
    public static final String INSTALL_PATH = "/install/validate";

    private static HttpServer server;
    private static ExecutorService executor;
    private static ServerState state;

    private StashServer() {
    }

    /** Starts the server on 127.0.0.1:port with empty state; a running server is stopped first. */
    public static synchronized void start(int port) throws IOException {
        stop();
        state = new ServerState("http://127.0.0.1:" + port);
        server = bind(port);
        server.createContext(PATH, StashServer::handle);
        server.createContext(PURCHASE_PATH, StashServer::handlePurchaseRegister);
        server.createContext(INSTALL_PATH, StashServer::handleInstallValidate);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Waits up to a minute for the port, which another test run on this machine may be holding. */
    private static HttpServer bind(int port) throws IOException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The running server's state, for a test's own calls (plans, paid status, trials). */
    public static synchronized ServerState state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        ServerState st = state();
        int httpStatus = 200;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new ApiError(ApiError.MISSING_PARAMS, "POST only");
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String data = formField(body, "data");
            if (data == null) {
                throw new ApiError(ApiError.MISSING_PARAMS, "missing data");
            }
            reply = dispatch(st, new JSONObject(data));
        } catch (ApiError e) {
            httpStatus = e.status == ApiError.SERVER_ERROR ? 500 : 400;
            reply = errorJson(e.status, e.getMessage());
        } catch (JSONException e) {
            httpStatus = 400;
            reply = errorJson(ApiError.MISSING_DATA, "malformed json: " + e.getMessage());
        } catch (RuntimeException e) {
            httpStatus = 500;
            reply = errorJson(ApiError.SERVER_ERROR, String.valueOf(e));
        }
        send(exchange, httpStatus, "text/plain", reply);
    }

    private static void send(HttpExchange exchange, int httpStatus, String contentType, String reply) throws IOException {
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * InstallValidationChecker's JSON payload (packageName, device id "m", referrer...); the
     * encrypted "data" field needs the maker's native cipher and is not read. No activation delay.
     */
    private static void handleInstallValidate(HttpExchange exchange) throws IOException {
        int httpStatus = 400;
        String reply = "{}";
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            boolean isNew = state().registerInstall(request.getString("packageName") + "/" + request.optString("m"));
            reply = new JSONObject().put("isValidInstallation", true).put("isNewInstallation", isNew)
                    .put("delayPixelActivation", 0).toString();
            httpStatus = 200;
        } catch (JSONException e) {
            httpStatus = 400;
        }
        send(exchange, httpStatus, "application/json", reply);
    }

    /**
     * Purchase.register: a JSON report of one purchase (PurchaseRegisterRequest); one with its
     * purchase token is kept and answered 200, anything else 400. The sig_hash header is signed with
     * the maker's native cipher, whose key is not here, so it is not checked.
     */
    private static void handlePurchaseRegister(HttpExchange exchange) throws IOException {
        int httpStatus = 400;
        String query = exchange.getRequestURI().getQuery();
        if ("POST".equals(exchange.getRequestMethod()) && "action=Purchase.register".equals(query)) {
            try {
                JSONObject report = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (!report.getJSONObject("purchase_data").optString("token").isEmpty()) {
                    state().registerPurchase(report);
                    httpStatus = 200;
                }
            } catch (JSONException e) {
                httpStatus = 400;
            }
        }
        send(exchange, httpStatus, "application/json", "{}");
    }

    /**
     * A request with a sessionToken carries its action and params AES-encrypted in "data" and gets
     * an encrypted reply; one without is plain both ways.
     */
    private static String dispatch(ServerState st, JSONObject params) throws ApiError, JSONException {
        String token = params.optString("sessionToken", null);
        if (token == null) {
            return st.handlePlain(params.optString("action", ""), params);
        }
        ServerState.Session session = st.session(token);
        if (session == null) {
            throw new ApiError(ApiError.INVALID_SESSION, "invalid session");
        }
        String encrypted = params.optString("data", null);
        if (encrypted == null) {
            throw new ApiError(ApiError.MISSING_DATA, "missing encrypted data");
        }
        byte[] raw = Crypto.aes(false, session.key, session.iv, Crypto.fromHex(encrypted));
        if (raw == null) {
            throw new ApiError(ApiError.INVALID_SESSION, "data not readable with this session");
        }
        JSONObject data = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        String answer = st.handleSession(session, data.optString("action", ""), data);
        return Crypto.toHex(Crypto.aes(true, session.key, session.iv, answer.getBytes(StandardCharsets.UTF_8)));
    }

    private static String errorJson(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"status\":" + status + "}";
        }
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) {
                return decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
