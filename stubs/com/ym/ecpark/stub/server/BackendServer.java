/*
 * Local stand-in for the app's servers (the app API at UrlConfig.apiHost, the gateway at
 * UrlConfig.gatewayHost + "/gateway", the file host and the stat collector), which this machine
 * cannot reach. An HTTP server on 127.0.0.1, started in-process by a run on a free port, built on
 * the JDK's com.sun.net.httpserver. It answers in the envelope app.network.retrofit
 * .GsonConverterFactory reads, {"code": 200, "message": "...", "data": ...}, and does the work in
 * memory (accounts, captchas, tokens: see Accounts). Content the app only displays comes as stored
 * from content.json next to this class.
 *
 * Pointing the app at it: store getBaseUrl() as the four hosts through the settings store, as the
 * debug page TestUrlPage does. For a URL fixed in code (the stat collector's
 * http://stat-gateway.example) call useAsHttpProxy(): plain-http requests to other hosts then come
 * here as proxied requests and are answered by path the same way.
 */
package com.ym.ecpark.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The code of a successful answer; GsonConverterFactory keeps "data" for 200, 0, 1 and 30401. */
    public static final int OK = 200;

    private static final String CONTENT_FILE = "stubs/com/ym/ecpark/stub/server/content.json";

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> gatewayMethods = new ConcurrentHashMap<>();
    private final Map<String, List<Request>> received = new ConcurrentHashMap<>();
    private final JsonObject content;
    private final Accounts accounts;

    private HttpServer server;
    private ExecutorService executor;
    private boolean proxying;
    private String savedProxyHost;
    private String savedProxyPort;

    public BackendServer() {
        content = loadContent();
        accounts = new Accounts(this);
        route("/gateway", this::dispatchGateway);
        // Pictures named in content.json as ${base}/stub/img/<name>.png: a small image showing its name.
        route("/stub/img/", request -> Reply.png(CaptchaImage.draw(
                request.getPath().substring("/stub/img/".length()).replace(".png", ""), 320, 180)));
        route("/msg/appBlinkPage/get", request -> content("bootPage"));
        accounts.install();
        NoticeEndpoints.install(this);
        ChatPushEndpoints.install(this);
        WebEndpoints.install(this);
        MainScreenEndpoints.install(this);
        CollectorEndpoints.install(this);
    }

    // ---- the run's side -------------------------------------------------------------------------

    /** Starts on 127.0.0.1 on a free port and returns the port. */
    public synchronized int start() throws IOException {
        if (server != null) {
            return getPort();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (proxying) {
            restoreProperty("http.proxyHost", savedProxyHost);
            restoreProperty("http.proxyPort", savedProxyPort);
            proxying = false;
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value to store as api, h5, file and gateway host. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Sets http.proxyHost/http.proxyPort to this server, so plain-http requests to hosts fixed in
     * code (the stat collector) come here; stop() restores the old values. Requests to 127.0.0.1
     * stay direct (the JDK's default http.nonProxyHosts).
     */
    public synchronized void useAsHttpProxy() {
        if (!proxying) {
            savedProxyHost = System.getProperty("http.proxyHost");
            savedProxyPort = System.getProperty("http.proxyPort");
            proxying = true;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    private static void restoreProperty(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /** The SMS code last sent to the mobile for the usage (as the phone would receive it), or null. */
    public String readSmsCode(String mobile, int usage) {
        return accounts.readSmsCode(mobile, usage);
    }

    /** The code drawn into the picture captcha last issued for the device id, or null. */
    public String readPictureCaptcha(String deviceId) {
        return accounts.readPictureCaptcha(deviceId);
    }

    /** Users, captchas, tokens and tickets, for handlers that need the caller. */
    public Accounts accounts() {
        return accounts;
    }

    /** Every request received on the path (e.g. "/api/user/login") or for the gateway method, oldest first. */
    public List<Request> received(String pathOrGatewayMethod) {
        List<Request> list = received.get(pathOrGatewayMethod);
        if (list == null) {
            return Collections.emptyList();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    // ---- the area developers' side --------------------------------------------------------------

    /**
     * Adds or replaces the endpoint at the path. A path ending in "/" also answers every path
     * under it (the longest such prefix wins).
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Adds or replaces the handler for a gateway call, named by the form field "method". */
    public void gateway(String method, Handler handler) {
        gatewayMethods.put(method, handler);
    }

    /**
     * The stored content of one kind from content.json (a fresh copy), with "${base}" replaced by
     * getBaseUrl() and without its "_" keys; null when the file has no such kind.
     */
    public JsonElement content(String kind) {
        JsonElement element = content.get(kind);
        if (element == null) {
            return null;
        }
        JsonElement copy = JsonParser.parseString(element.toString().replace("${base}", getBaseUrl()));
        if (copy.isJsonObject()) {
            // "_bean" and other "_" keys document the file; they are not served.
            copy.getAsJsonObject().keySet().removeIf(key -> key.startsWith("_"));
        }
        return copy;
    }

    // ---- serving --------------------------------------------------------------------------------

    private static JsonObject loadContent() {
        try (InputStream in = BackendServer.class.getResourceAsStream("content.json")) {
            if (in != null) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        File file = new File(System.getProperty("stub.content", CONTENT_FILE));
        try {
            return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("content.json not on the class path and not at " + file.getAbsolutePath(), e);
        }
    }

    private Object dispatchGateway(Request request) {
        String method = request.require("method");
        record(method, request);
        Handler handler = gatewayMethods.get(method);
        if (handler == null) {
            System.err.println("BackendServer: no gateway handler for " + request);
            throw new ApiException(ApiException.NOT_FOUND, "未知的方法 " + method);
        }
        return handler.handle(request);
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void record(String key, Request request) {
        received.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(request);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // A proxied request has an absolute URI on its request line; either way the path routes.
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) {
                // "//file/x" (a host with a trailing slash plus "/file/x"): merged to "/file/x", as web servers do.
                path = "/" + uri.getRawAuthority() + path;
                host = exchange.getRequestHeaders().getFirst("Host");
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Request request = new Request(exchange.getRequestMethod(), host, path, uri.getRawQuery(),
                    exchange.getRequestHeaders(), body);
            record(path, request);
            Object result;
            int status = 200;
            Handler handler = find(path);
            if (handler == null) {
                System.err.println("BackendServer: no endpoint for " + request);
                status = 404;
                result = envelope(ApiException.NOT_FOUND, "未知的接口 " + path, null);
            } else {
                try {
                    Object data = handler.handle(request);
                    result = data instanceof Reply ? data : envelope(OK, "success", data);
                } catch (ApiException e) {
                    result = envelope(e.getCode(), e.getMessage(), null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    result = envelope(500, String.valueOf(e), null);
                }
            }
            Reply reply = result instanceof Reply ? (Reply) result
                    : new Reply(status, "application/json; charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject envelope(int code, String message, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        }
        return json;
    }
}
