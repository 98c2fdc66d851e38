/*
 * Part of the local stand-in for the app's servers (see BackendServer): one request as a handler
 * sees it. The parameters are merged from the query string and the body, whether the body is JSON
 * (Retrofit @Body) or a form (Retrofit @FieldMap).
 */
package com.ym.ecpark.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    private final String method;
    private final String host;
    private final String path;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private JsonObject json;

    Request(String method, String host, String path, String query, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
        this.body = body;
        parseForm(query);
        String text = getBodyText().trim();
        if (text.startsWith("{")) {
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (value.isJsonNull()) {
                        continue;
                    }
                    params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            } catch (RuntimeException e) {
                json = null;
            }
        } else if (text.contains("=") && !text.startsWith("--")) { // not a multipart body
            parseForm(text);
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** GET, POST, … */
    public String getMethod() {
        return method;
    }

    /** The host the app addressed: the Host header, or the host of an absolute (proxied) request line. */
    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public byte[] getBody() {
        return body;
    }

    public String getBodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Every parameter from the query and the body; JSON objects and arrays as their JSON text. */
    public Map<String, String> getParams() {
        return params;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or BAD_REQUEST naming it when it is missing or empty. */
    public String require(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "缺少参数 " + name);
        }
        return value;
    }

    public int intParam(String name, int defaultValue) {
        try {
            return (int) Double.parseDouble(params.get(name));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * The login token the request carries: header "token", header "Authorization" ("APP t" or
     * "Bearer t"), or a "token" parameter. Null when there is none.
     */
    public String token() {
        String token = header("token");
        if (token == null || token.isEmpty()) {
            String auth = header("Authorization");
            if (auth != null && auth.indexOf(' ') > 0) {
                token = auth.substring(auth.indexOf(' ') + 1).trim();
            }
        }
        if (token == null || token.isEmpty()) {
            token = params.get("token");
        }
        return token == null || token.isEmpty() ? null : token;
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params;
    }
}
