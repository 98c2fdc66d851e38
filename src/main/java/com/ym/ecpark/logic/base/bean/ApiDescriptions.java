/*
 * Maps fixed string keys to human-readable Chinese descriptions. The keys name login,
 * registration, binding, version-check, web-session and sharing actions. The map is filled once in
 * a static block when the class loads and is read through a single lookup method.
 */
package com.ym.ecpark.logic.base.bean;

import java.util.HashMap;
import java.util.Map;

public class ApiDescriptions {
    /**
     * Written only during class initialization, so later reads from any thread see the completed
     * map.
     */
    private static Map<String, String> descriptions = new HashMap<>();

    static {
        descriptions.put("login_mobile", "登录接口(手机号/密码)");
        descriptions.put("login_wechat", "登录接口(微信)");
        descriptions.put("recommend_resolve", "解析二维码接口");
        descriptions.put("recommend_confirm", "推荐确认接口");
        descriptions.put("user_info", "通过token获取用户信息");
        descriptions.put("send_captcha", "发送手机短信验证码");
        descriptions.put("register", "注册接口");
        descriptions.put("bind_weixin", "绑定微信");
        descriptions.put("bind_mobile", "绑定手机号");
        descriptions.put("get_agent", "获取推荐人信息接口");

        descriptions.put("token_login", "刷新用户Token接口");

        descriptions.put("android_latest_version", "获取最新版本信息");
        descriptions.put("action_login_reload", "web掉线后刷新页面");//恢复登录状态
        descriptions.put("action_login", "h5退回到登录页");//退回到登录页

        descriptions.put("close_force_notice", "关闭强制阅读");
        descriptions.put("btn_goods_share", "商品分享按钮");
        descriptions.put("btn_share_wechat", "分享微信");
        descriptions.put("btn_share_poster", "专属海报");
        descriptions.put("btn_share_wechat_success", "分享微信成功");
        descriptions.put("btn_share_wechat_failed", "分享微信失败");
        descriptions.put("btn_poster_save", "海报保存到手机");
    }

    /**
     * 获取描述
     */
    public static String getDescription(String key) {
        // Returns null for any key not put in the static block, including a null key, because
        // HashMap accepts a null lookup.
        return descriptions.get(key);
    }

}
