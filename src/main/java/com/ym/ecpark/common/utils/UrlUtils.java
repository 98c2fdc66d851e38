package com.ym.ecpark.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.ym.ecpark.logic.base.bean.UrlConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Making the page URLs the app loads whole, and reading URLs apart.
 */
public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * A whole URL from what pages and servers hand over: "//host/x" takes https, "/x" is on
     * UrlConfig.h5Host, "host/x" takes https://; a URL with a scheme stays as it is.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        if (trimmed.startsWith("/")) {
            return UrlConfig.h5Host + trimmed;
        }
        if (TextUtils.isEmpty(getScheme(trimmed))) {
            return "https://" + trimmed;
        }
        return trimmed;
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * The scheme before "://" (or before ":" of an opaque URI), or null.
     */
    public static String getScheme(String url) {
        Uri uri = parseUri(url);
        return uri == null ? null : uri.getScheme();
    }

    /**
     * True for the app's own "xmall://" links.
     */
    public static boolean isXmallUrl(String url) {
        return "xmall".equalsIgnoreCase(getScheme(url));
    }

    public static String getHost(String url) {
        Uri uri = parseUri(url);
        return uri == null ? null : uri.getHost();
    }

    public static Uri parseUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    public static Uri getUriForFile(File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
