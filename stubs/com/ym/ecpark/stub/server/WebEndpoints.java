/*
 * Part of the local stand-in for the app's servers (see BackendServer): the shop's web pages and
 * the image upload the in-app web view uses.
 *
 * Web pages: GET /h5/<name>.html answers a small HTML page titled <name>, so a run can point the
 * web view at the stand-in.
 *
 * Image upload: the gateway method bbc.user.upload.images (GatewayRequest.uploadImage, e.g. an
 * ID-card photo) takes "base_data", a data URI ("data:image/jpeg;base64,..."), for the logged-in
 * user; the image is kept in memory and answered as {"url": base + "/upload/<user>/<n>.jpg"},
 * which GET serves back. A body that is no base64 data URI is BAD_REQUEST.
 */
package com.ym.ecpark.stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebEndpoints {

    private final BackendServer server;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private WebEndpoints(BackendServer server) {
        this.server = server;
    }

    public static void install(BackendServer server) {
        WebEndpoints endpoints = new WebEndpoints(server);
        server.route("/h5/", endpoints::page);
        server.route("/upload/", endpoints::uploaded);
        server.gateway("bbc.user.upload.images", endpoints::upload);
    }

    private Object page(Request request) {
        String name = request.getPath().substring("/h5/".length()).replace(".html", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1></body></html>";
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object upload(Request request) {
        Accounts.User user = server.accounts().requireUser(request);
        String data = request.require("base_data");
        int comma = data.indexOf(',');
        if (!data.startsWith("data:image/") || !data.contains(";base64,") || comma < 0) {
            throw new ApiException(ApiException.BAD_REQUEST, "图片格式错误");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            throw new ApiException(ApiException.BAD_REQUEST, "图片格式错误");
        }
        String path = "/upload/" + user.id + "/" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, bytes);
        JsonObject json = new JsonObject();
        json.addProperty("url", server.getBaseUrl() + path);
        return json;
    }

    private Object uploaded(Request request) {
        byte[] bytes = uploads.get(request.getPath());
        if (bytes == null) {
            throw new ApiException(ApiException.NOT_FOUND, "图片不存在");
        }
        return new Reply(200, "image/jpeg", bytes);
    }
}
