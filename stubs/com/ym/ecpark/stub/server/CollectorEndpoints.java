/*
 * Part of the local stand-in for the app's servers (see BackendServer): the stat collector and
 * the file host, in memory.
 *
 * Collector (StatImpl, at StatConfig's server URL): /gw-collector takes {"params": text}, the
 * YmStatBean JSON gzipped and Base64-encoded with line breaks; it decodes it (MIME Base64, then
 * gunzip) and keeps it, answering code 200; text it cannot decode gets 400. /region/codes takes
 * {"provinceName", "cityName"} and answers {"provinceCode", "cityCode"} from content.json's
 * "regionCodes" kind (404 for a name it does not know).
 *
 * File host (LogUploadClient, at UrlConfig.fileHost; the logged-in user's "Authorization: APP
 * token"): /file/create-file-meta-info registers a file (fileName, size, hash, ...) and answers
 * {"fileId"}. /file/multipart-upload takes one part as the form field "file" with {"fileId",
 * "hash", "partId"} in the x-data header; parts are 512 KiB and numbered from 1. The part's hash
 * (FileHasher's scheme) must match (400). A part it already has gets 413; a fileId it does not
 * know, or one registered more than EXPIRY ago, gets 503; the part that completes the file gets
 * {"path"} once the whole file's hash matches the registered one; any other part gets {"partId"}.
 */
package com.ym.ecpark.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

public class CollectorEndpoints {

    /** Part size of the file host. */
    public static final int PART_SIZE = 524288;
    /** How long a registered upload may take, in milliseconds. */
    public static final long EXPIRY = 24 * 60 * 60 * 1000L;

    private static final int BLOCK = 4194304;
    private static final Map<BackendServer, CollectorEndpoints> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    /** One file registered on the file host. */
    public static class StoredFile {
        public String fileId;
        public String fileName;
        public long size;
        public String hash;
        public long userId;
        public long created;
        public final Map<Integer, byte[]> parts = new TreeMap<>();
        /** Set when the last part arrived: the whole file and its path. */
        public byte[] content;
        public String path;
    }

    private final BackendServer server;
    private final List<JsonObject> statUploads = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();

    private CollectorEndpoints(BackendServer server) {
        this.server = server;
    }

    public static void install(BackendServer server) {
        CollectorEndpoints endpoints = new CollectorEndpoints(server);
        INSTANCES.put(server, endpoints);
        server.route("/gw-collector", endpoints::collect);
        server.route("/region/codes", endpoints::regionCodes);
        server.route("/file/create-file-meta-info", endpoints::createFile);
        server.route("/file/multipart-upload", endpoints::uploadPart);
    }

    /** The collector and file host of the server. */
    public static CollectorEndpoints of(BackendServer server) {
        return INSTANCES.get(server);
    }

    // ---- for runs --------------------------------------------------------------------------------

    /** Every YmStatBean the collector received (decoded), oldest first. */
    public synchronized List<JsonObject> statUploads() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject upload : statUploads) {
            copy.add(upload.deepCopy());
        }
        return copy;
    }

    /** The events ("A1") of every upload, in order. */
    public synchronized List<JsonObject> statEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject upload : statUploads) {
            if (upload.has("A1") && upload.get("A1").isJsonArray()) {
                for (JsonElement event : upload.getAsJsonArray("A1")) {
                    events.add(event.getAsJsonObject().deepCopy());
                }
            }
        }
        return events;
    }

    /** The files registered on the file host, oldest first. */
    public synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }

    // ---- collector -------------------------------------------------------------------------------

    private synchronized Object collect(Request request) {
        String params = request.require("params");
        JsonObject bean;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(params)))) {
            bean = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new ApiException(ApiException.BAD_REQUEST, "无法解析的数据");
        }
        statUploads.add(bean);
        return null;
    }

    private Object regionCodes(Request request) {
        String provinceName = request.require("provinceName");
        String cityName = request.require("cityName");
        JsonObject province = server.content("regionCodes").getAsJsonObject().getAsJsonObject(provinceName);
        JsonObject cities = province == null ? null : province.getAsJsonObject("cities");
        if (cities == null || !cities.has(cityName)) {
            throw new ApiException(ApiException.NOT_FOUND, "未知的地区 " + provinceName + cityName);
        }
        JsonObject data = new JsonObject();
        data.addProperty("provinceCode", province.get("code").getAsString());
        data.addProperty("cityCode", cities.get(cityName).getAsString());
        return data;
    }

    // ---- file host -------------------------------------------------------------------------------

    private synchronized Object createFile(Request request) {
        Accounts.User user = server.accounts().requireUser(request);
        StoredFile file = new StoredFile();
        file.fileId = UUID.randomUUID().toString().replace("-", "");
        file.fileName = request.require("fileName");
        file.size = Long.parseLong(request.require("size"));
        file.hash = request.require("hash");
        file.userId = user.id;
        file.created = System.currentTimeMillis();
        files.put(file.fileId, file);
        JsonObject data = new JsonObject();
        data.addProperty("fileId", file.fileId);
        return data;
    }

    /** Public so a run can wrap it, e.g. to time a Wi-Fi loss at a given part. */
    public synchronized Object uploadPart(Request request) {
        server.accounts().requireUser(request);
        String header = request.header("x-data");
        if (header == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "缺少 x-data");
        }
        JsonObject xData = JsonParser.parseString(header).getAsJsonObject();
        StoredFile file = xData.has("fileId") ? files.get(xData.get("fileId").getAsString()) : null;
        if (file == null || System.currentTimeMillis() - file.created > EXPIRY) {
            throw new ApiException(503, "上传已过期");
        }
        int partId = xData.get("partId").getAsInt();
        int partCount = (int) ((file.size + PART_SIZE - 1) / PART_SIZE);
        if (partId < 1 || partId > partCount) {
            throw new ApiException(ApiException.BAD_REQUEST, "分片序号错误 " + partId);
        }
        if (file.parts.containsKey(partId)) {
            throw new ApiException(413, "分片已存在");
        }
        byte[] part = formPart(request, "file");
        if (part == null || !hash(part).equals(xData.get("hash").getAsString())) {
            throw new ApiException(ApiException.BAD_REQUEST, "分片校验失败");
        }
        file.parts.put(partId, part);
        JsonObject data = new JsonObject();
        if (file.parts.size() < partCount) {
            data.addProperty("partId", partId);
            return data;
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] bytes : file.parts.values()) {
            whole.writeBytes(bytes);
        }
        byte[] content = whole.toByteArray();
        if (content.length != file.size || !hash(content).equals(file.hash)) {
            file.parts.clear();
            throw new ApiException(ApiException.BAD_REQUEST, "文件校验失败");
        }
        file.content = content;
        file.path = "/log/" + file.userId + "/" + file.fileId + file.fileName;
        data.addProperty("path", file.path);
        return data;
    }

    /** The content of the multipart form field, or null. */
    private static byte[] formPart(Request request, String name) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        // Latin-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        int start = body.indexOf(boundary);
        while (start >= 0) {
            int headersEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + boundary, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            if (body.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                return body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next + 2;
        }
        return null;
    }

    /** SHA-1 with a marker byte, URL-safe Base64: 0x16 + SHA-1 for up to 4 MiB, else 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String hash(byte[] bytes) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte marker;
            if (bytes.length <= BLOCK) {
                digest = sha1.digest(bytes);
                marker = 0x16;
            } else {
                ByteArrayOutputStream blocks = new ByteArrayOutputStream();
                for (int offset = 0; offset < bytes.length; offset += BLOCK) {
                    sha1.update(bytes, offset, Math.min(BLOCK, bytes.length - offset));
                    blocks.writeBytes(sha1.digest());
                }
                digest = sha1.digest(blocks.toByteArray());
                marker = (byte) 0x96;
            }
            byte[] marked = new byte[digest.length + 1];
            marked[0] = marker;
            System.arraycopy(digest, 0, marked, 1, digest.length);
            return Base64.getUrlEncoder().encodeToString(marked);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
