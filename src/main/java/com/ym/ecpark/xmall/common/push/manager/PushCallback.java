package com.ym.ecpark.xmall.common.push.manager;

import com.ym.ecpark.xmall.common.push.bean.PushMessageBean;

/**
 * 推送服务回调
 */
public interface PushCallback {
    // 推送通道获取token后
    void onTokenReceived(int pushChannel, String token);

    // 接收到透传消息后
    void onMessageReceived(int pushChannel, PushMessageBean messageBean);

    // 点击消息后
    void onMessageClicked(int pushChannel, PushMessageBean messageBean);
}
