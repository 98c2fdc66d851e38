/*
 * Static lookup from event keys to display names, filled once by the static initializer when the
 * class loads. getEventName returns null for any key that was never registered, a null key
 * included. Callers therefore need a fallback before showing the result.
 */
package com.ym.ecpark.logic.base.bean;

import java.util.HashMap;
import java.util.Map;

public class EventNameMap {
    /**
     * Written only during class initialization, which the JVM completes before any thread can use
     * the class, so later concurrent reads see every entry. No public method mutates the map after
     * that.
     */
    private static Map<String, String> names = new HashMap<>();

    /**
     * Returns null for an unregistered key; for example, "login_qq" is absent, so
     * getEventName("login_qq") yields null.
     */
    public static String getEventName(String eventKey) {
        return names.get(eventKey);
    }

    static {
        // Each put adds one key. Putting the same key twice would silently keep only the later
        // name, so keys must stay unique.
        names.put("login_mobile", "登录接口(手机号/密码)");
        names.put("login_wechat", "登录接口(微信)");
        names.put("login_sms", "登录接口(短信)");
        names.put("recommend_resolve", "解析二维码接口");
        names.put("recommend_confirm", "推荐确认接口");
        names.put("user_info", "通过token获取用户信息");
        names.put("send_captcha", "发送手机短信验证码");
        names.put("register", "注册接口");
        names.put("bind_weixin", "绑定微信");
        names.put("bind_mobile", "绑定手机号");
        names.put("get_agent", "获取推荐人信息接口");
        names.put("token_login", "刷新用户Token接口");
        names.put("android_latest_version", "获取最新版本信息");
        names.put("action_login_reload", "web掉线后刷新页面");
        names.put("action_login", "h5退回到登录页");
        names.put("close_force_notice", "关闭强制阅读");
        names.put("btn_goods_share", "商品分享按钮");
        names.put("btn_share_wechat", "分享微信");
        names.put("btn_share_poster", "专属海报");
        names.put("btn_share_wechat_success", "分享微信成功");
        names.put("btn_share_wechat_failed", "分享微信失败");
        names.put("btn_poster_save", "海报保存到手机");
        names.put("upload_ym_stat_success", "上传埋点成功");
        names.put("upload_ym_stat_size", "上传埋点条数");
        names.put("login_switch_sms", "切换短信登录");
        names.put("login_switch_mobile", "切换密码登录");
        names.put("popAd_to_inviteVip", "广告弹窗点击跳转Vip服务包页面");
        names.put("promotion_activity_entrance", "推广模块活动入口统计");
        names.put("msg_promotion_click", "订单三度消息去推广");
        names.put("test_msg_promotion_click", "测试订单三度消息去推广");
        names.put("promotion_qrcode_click", "推广页二维码点击");
        names.put("promotion_shareBtn_click", "推广页去分享和保存海报");
        names.put("promotion_banner", "推广页异形banner");
        names.put("promotion_zone_tab", "推广页区域商品tab点击");
        names.put("promotion_zone_item_click", "推广页区域商品点击");
        names.put("promotion_pureList_more", "推广页纯商品显示更多");
        names.put("promotion_pure_item_click", "推广页纯商品点击");
        names.put("promotion_poster_share", "推广页分享海报图片");
        names.put("promotion_poster_save", "推广页保存海报");
        names.put("promotion_message_click", "推广页消息按钮点击");
        // These three keys record the same event, a received push, once for each push channel, so
        // each channel is counted separately.
        names.put("mipush_received_push", "收到推送（小米推送）");
        names.put("hwpush_received_push", "收到推送（华为推送）");
        names.put("jpush_received_push", "收到推送（极光推送）");
    }
}
