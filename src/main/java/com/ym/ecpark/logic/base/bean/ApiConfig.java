/*
 * Holds process-wide, mutable endpoint settings: the API, web and file-transfer base URLs, plus
 * the app version. The WebView page URLs are built from the web base by appending fixed paths. The
 * UTF-8 charset and JSON media type are constants shared by callers.
 */
package com.ym.ecpark.logic.base.bean;

import java.nio.charset.Charset;

import okhttp3.MediaType;

public class ApiConfig {
    public static String apiUrl = "https://api.shop.example";
    public static String bbcUrl = "https://web.shop.example";
    public static String fileTransferUrl = "http://files.shop.example/";

    public static String appVersion = "1.8.3";
    public static final Charset charset = Charset.forName("UTF-8");//UTF-8
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");//UTF-8

    //---------------Bbc WebView url----------------
    public static String wapUrl = bbcUrl + "/wap";//Wap端主页
    public static String shareUrl = bbcUrl + "/share/index.html";//Wap端分享页
    public static String memberUrl = bbcUrl + "/wap/member.html";//Wap端 个人中心
    public static String memberMessageUrl = bbcUrl + "/wap/member-message.html";//Wap端 个人中心 消息中心

    /**
     * The page URLs are rebuilt here because their field initializers ran only once, at class
     * load. For example, bUrl "X" gives wapUrl "X/wap" and shareUrl "X/share/index.html".
     */
    public static void setUrls(String aUrl, String bUrl, String tUrl) {
        apiUrl = aUrl;
        bbcUrl = bUrl;
        fileTransferUrl = tUrl;
        wapUrl = bbcUrl + "/wap";
        shareUrl = bbcUrl + "/share/index.html";
        memberUrl = bbcUrl + "/wap/member.html";
        memberMessageUrl = bbcUrl + "/wap/member-message.html";
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }
}
