/*
 * Part of the local stand-in for the app's servers (see BackendServer): the main screen's
 * endpoints. Gateway methods sideLayout.configure.getIcon, sideLayout.configure.getPageTypeUrl,
 * sideLayout.sideInner.element.promote, marketing.activity.newer.giftInfo and
 * marketing.activity.newer.markRead; API paths /msg/appForceRead/get, /msg/appPopupWindow/get and
 * /close, /api/android-latest-version with the APK it names under /files/, /api/config-client and
 * /api/config/client-config.
 *
 * What the app only displays comes from content.json (kinds iconConfig, pageTypeUrl,
 * promoteBanner, giftInfo, forceRead, popupAds, updateInfo, clientConfig, tbsConfig); forced-read
 * notices and popup ads are those of the city asked, its code from regionCodes. A run may publish
 * other content of a kind with publish(kind, json), as the operators would change it on the real
 * servers (a new release, another forced-read notice). State per user: popup ads the user
 * closed are no longer served to that user; the newcomer gift is served until the user marks it
 * read.
 */
package com.ym.ecpark.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MainScreenEndpoints {

    private static final Map<BackendServer, MainScreenEndpoints> INSTANCES = new WeakHashMap<>();

    private final BackendServer server;
    private final Map<String, String> published = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> closedAds = new ConcurrentHashMap<>();
    private final Set<Long> giftRead = ConcurrentHashMap.newKeySet();

    private MainScreenEndpoints(BackendServer server) {
        this.server = server;
    }

    public static void install(BackendServer server) {
        MainScreenEndpoints endpoints = new MainScreenEndpoints(server);
        synchronized (INSTANCES) {
            INSTANCES.put(server, endpoints);
        }
        server.gateway("sideLayout.configure.getIcon", request -> endpoints.content("iconConfig"));
        server.gateway("sideLayout.configure.getPageTypeUrl", request -> endpoints.content("pageTypeUrl"));
        server.gateway("sideLayout.sideInner.element.promote", endpoints::promote);
        server.gateway("marketing.activity.newer.giftInfo", endpoints::giftInfo);
        server.gateway("marketing.activity.newer.markRead", endpoints::markGiftRead);
        server.route("/msg/appForceRead/get", endpoints::forceRead);
        server.route("/msg/appPopupWindow/get", endpoints::popupAds);
        server.route("/msg/appPopupWindow/close", endpoints::closeAd);
        server.route("/api/android-latest-version", request -> endpoints.content("updateInfo"));
        server.route("/files/", endpoints::file);
        server.route("/api/config-client", request -> endpoints.content("clientConfig"));
        server.route("/api/config/client-config", request -> endpoints.content("tbsConfig"));
    }

    /** The main screen's side of the server (for publishing content). */
    public static MainScreenEndpoints of(BackendServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    /** Replaces the content of a kind (JSON text, "${base}" allowed) for later answers. */
    public void publish(String kind, String json) {
        published.put(kind, json);
    }

    private JsonElement content(String kind) {
        String json = published.get(kind);
        if (json == null) {
            return server.content(kind);
        }
        return JsonParser.parseString(json.replace("${base}", server.getBaseUrl()));
    }

    /** Gateway {module, user_id, …}: the promotion page's banners and goods for a logged-in agent. */
    private Object promote(Request request) {
        Accounts.User user = user(request);
        if (user == null) {
            throw new ApiException(ApiException.NOT_FOUND, "用户不存在");
        }
        return content("promoteBanner");
    }

    /** Gateway {user_id, source}: the newcomer gift, until the user has marked it read. */
    private Object giftInfo(Request request) {
        Accounts.User user = user(request);
        if (user == null || giftRead.contains(user.id)) {
            return null;
        }
        return content("giftInfo");
    }

    private Object markGiftRead(Request request) {
        Accounts.User user = user(request);
        if (user == null) {
            throw new ApiException(ApiException.NOT_FOUND, "用户不存在");
        }
        giftRead.add(user.id);
        return null;
    }

    /** {provinceName, cityName, applyId, osId}: the forced-read notices of the area. */
    private Object forceRead(Request request) {
        return ofArea("forceRead", request, null);
    }

    /**
     * {provinceName, cityName, applyId, osId}: the popup ads of the city, without those the user
     * closed, and the city with its region code (none for a city regionCodes does not know).
     */
    private Object popupAds(Request request) {
        Accounts.User user = server.accounts().currentUser(request);
        JsonObject data = ofArea("popupAds", request, user == null ? null : closedAds.get(user.id));
        String province = request.require("provinceName");
        String city = request.require("cityName");
        JsonObject regions = server.content("regionCodes").getAsJsonObject();
        JsonObject cities = regions.has(province) ? regions.getAsJsonObject(province).getAsJsonObject("cities") : null;
        JsonObject cityInfo = new JsonObject();
        if (cities != null && cities.has(city)) {
            cityInfo.addProperty("code", cities.get(city).getAsInt());
        }
        cityInfo.addProperty("name", city);
        data.add("cityInfo", cityInfo);
        return data;
    }

    /**
     * The kind's msgList items for the asked city, less the ids left out: an item with "_city" is
     * only for that city (the key is not served), one without it for every city.
     */
    private JsonObject ofArea(String kind, Request request, Set<String> leftOut) {
        request.require("provinceName");
        String city = request.require("cityName");
        JsonObject data = content(kind).getAsJsonObject();
        JsonArray kept = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("msgList")) {
            JsonObject item = element.getAsJsonObject();
            JsonElement onlyCity = item.remove("_city");
            if ((onlyCity == null || onlyCity.getAsString().equals(city))
                    && (leftOut == null || !leftOut.contains(item.get("id").getAsString()))) {
                kept.add(item);
            }
        }
        data.add("msgList", kept);
        return data;
    }

    /** {applyId, appPopAdsId}: the ad is not served to this user again. */
    private Object closeAd(Request request) {
        Accounts.User user = server.accounts().requireUser(request);
        String id = request.require("appPopAdsId");
        closedAds.computeIfAbsent(user.id, k -> ConcurrentHashMap.newKeySet()).add(id);
        return null;
    }

    /** GET /files/<name>.apk: the release's package, 64 KB of bytes, with its length. */
    private Object file(Request request) {
        String path = request.getPath();
        if (!path.endsWith(".apk")) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        byte[] body = new byte[64 * 1024];
        byte[] name = path.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < body.length; i++) {
            body[i] = name[i % name.length];
        }
        return new Reply(200, "application/vnd.android.package-archive", body);
    }

    private Accounts.User user(Request request) {
        Accounts.User user = server.accounts().currentUser(request);
        if (user == null) {
            try {
                user = server.accounts().findById(Long.parseLong(request.param("user_id")));
            } catch (RuntimeException e) {
                user = null;
            }
        }
        return user;
    }
}
