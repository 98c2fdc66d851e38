/*
 * Holds mutable static host and URL settings, plus shared charset and media type constants.
 * Derived page URLs are built from h5Host at class load and rebuilt by setHosts, which then asks
 * RetrofitProvider to clear its Retrofit state.
 */
package com.ym.ecpark.logic.base.bean;

import app.net.RetrofitProvider;

import java.nio.charset.Charset;

import okhttp3.MediaType;

public class UrlConfig {
    public static String apiHost = "https://app-api.test.example";
    public static String h5Host = "https://h5.test.example";
    public static String fileHost = "http://files.test.example/";

    public static String apiVersion = "2.2.2";  //api版本号
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    public static String h5HomeUrl = h5Host + "/#";  //商城首页
    public static String cartUrl = h5Host + "/cart";  //购物车页

    public static String regAgreementUrl = h5Host + "/frontpage/socialEcom/regAgreement.html";   //注册协议地址
    /**
     * A fixed address, not derived from h5Host, so setHosts leaves it unchanged.
     */
    public static String privacyPolicyUrl = "https://portal.example/frontpage/bbcAgreement/privacyPolicy.html";   //隐私政策地址

    public static String gatewayHost = "https://gateway.test.example";

    static {
        String vipCenterUrl = h5Host + "/wap/member.html";
        String msgCenterMoreUrl = h5Host + "/wap/member-message.html";  //消息中心更多
        String buyVipUrl = h5Host + "/frontpage/socialEcom/buyVipList.html?goods_type=obd&source=xmall";   //购买VIP服务包
    }

    public static void setApiVersion(String apiVersion) {
        UrlConfig.apiVersion = apiVersion;
    }

    /**
     * Assigns the four hosts first and then rebuilds the derived URLs from the new h5Host.
     * apiVersion and privacyPolicyUrl are not touched here.
     */
    public static void setHosts(String api, String h5, String file, String gw) {
        apiHost = api;
        h5Host = h5;
        fileHost = file;
        gatewayHost = gw;
        h5HomeUrl = h5Host + "/#";
        cartUrl = h5Host + "/cart";
        String vipCenterUrl = h5Host + "/wap/member.html";
        String msgCenterMoreUrl = h5Host + "/wap/member-message.html";
        regAgreementUrl = h5Host + "/frontpage/socialEcom/regAgreement.html";

        //host变化了，重建retrofit实例
        RetrofitProvider.getInstance().clearRetrofit();
    }
}
