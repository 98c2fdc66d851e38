/*
 * Receives push events as a listener on the PushManager singleton and acts on them. It uploads the
 * device push token along with user and device details. It asks the notice manager to refresh when
 * a received message has a listed type. It turns a clicked message into a DeepLinkBean, which
 * dispatchDeepLink routes either to a WebView page (http or https) or to an in-app page chosen by
 * the URI host. Most page openings are posted to the main thread. One pending deep link can be
 * stored and read back through the get, set and clear methods, which nothing else in this class
 * reads.
 */
package com.ym.ecpark.xmall.logic.push.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.context.AppContextHolder;
import com.ym.ecpark.common.framework.network.HttpRequester;
import com.ym.ecpark.common.framework.network2.NetworkError;
import com.ym.ecpark.common.framework.network2.ResultCallback2;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.common.utils.NumberUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.notice.bean.ForceReadInfo;
import com.ym.ecpark.logic.notice.bean.MsgBean;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.common.push.bean.DeepLinkBean;
import com.ym.ecpark.xmall.common.push.bean.PushMessageBean;
import com.ym.ecpark.xmall.common.push.manager.PushCallback;
import com.ym.ecpark.xmall.common.push.manager.PushManager;
import com.ym.ecpark.xmall.logic.push.protocol.IPushRequest;

/**
 * Push信息的管理逻辑层
 *
 */
public class PushLogicManager extends HttpRequester implements PushCallback {

    /**
     * 待消费的DeepLink
     */
    private DeepLinkBean pendingDeepLink;

    /**
     * Registration happens on construction, so a new instance starts receiving push callbacks
     * without a separate call.
     */
    public PushLogicManager() {
        register();
    }

    public void register() {
        PushManager.getInstance().addListener(this);
    }

    @Override
    public void onTokenReceived(int type, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // No callback is passed, so the success or failure of this automatic upload is not
        // reported anywhere.
        sendPushToken2(token, null);
    }

    @Override
    public void onMessageReceived(int type, PushMessageBean message) {
        if (message == null) {
            return;
        }

        handlePushMessage(message);
    }

    /**
     * 处理消息(接收到的消息)
     */
    public void handlePushMessage(PushMessageBean message) {
        if (message == null) {
            return;
        }

        // Only messages whose type appears in MsgBean.MSG_TYPE_LIST trigger a refresh; every other
        // type is ignored here.
        if (isListedMsgType(message)) {
            //总是刷新消息接口
            AppContext.getInstance().getNoticeManager().refreshNotices();
        }
    }

    /**
     * Linear scan of the shared type list that stops at the first match; for example, with a list
     * of {1, 2, 3} and a message type of 2, it returns true on the second item, and a null list
     * gives false.
     */
    private static boolean isListedMsgType(PushMessageBean message) {
        if (message == null) {
            return false;
        }

        int[] msgTypeList =  MsgBean.MSG_TYPE_LIST;
        if (null == msgTypeList) {
            return false;
        }
        //是否存在
        boolean isContain = false;
        for(int item : msgTypeList){
            if (message.getMsgType() == item) {
                isContain = true;
                break;
            }
        }

        return isContain;
    }

    @Override
    public void onMessageClicked(int type, PushMessageBean message) {
        if (message == null) {
            return;
        }
        String intentTitle = message.getTitle();
        String intenturl = message.getIntentUri();
        String intentParam = message.getIntentParam();

        // A null result comes from a URL that cannot be parsed or that lacks a scheme or a host,
        // and the click is then dropped without opening anything.
        DeepLinkBean deepLinkBean = parseIntent(intentTitle, intenturl, intentParam);
        if (deepLinkBean == null) {
            return;
        }
        dispatchDeepLink(deepLinkBean);
    }

    public DeepLinkBean parseIntent(String title, String intentUrl, String param) {
        Logger.getInstance().log("xmall_push", "PushLogicManager parseIntent intentUrl = " + intentUrl
                + " param = " + param
                + " title = " + title);
        if (TextUtils.isEmpty(intentUrl)) {
            // Returning a bean rather than null means onMessageClicked still passes the click on
            // to dispatchDeepLink instead of returning early.
            return new DeepLinkBean();
        }
        Uri uri = UrlUtils.parseUri(intentUrl);
        if (uri == null) {//解析不了url
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        //取出host
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        //创建新的deeplink对象
        DeepLinkBean newLinkBean = new DeepLinkBean();
        newLinkBean.setUri(uri);
        newLinkBean.setScheme(scheme);
        newLinkBean.setHost(host);
        newLinkBean.setParam(param);
        newLinkBean.setTitle(title);

        return newLinkBean;
    }

    /**
     * 发送token到服务器
     */
    public void sendPushToken2(String token, PushTokenCallback callback) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // Produces text such as "Maker(Model1)", with the manufacturer followed by the model in
        // parentheses.
        String deviceModel = Build.MANUFACTURER + "(" + Build.MODEL + ")";
        String deviceSystem = "Android: " + Build.VERSION.RELEASE;
        String pushType = String.valueOf(PushManager.getInstance().getPushType());

        // deviceModel and deviceSystem always contain literal text, so in practice this check
        // fails only on userId or pushType; on that early return the callback is never called.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceModel)
                || TextUtils.isEmpty(deviceSystem) || TextUtils.isEmpty(pushType)) {
            return;
        }

        // The five values follow the order of the five names in TOKEN_FIELDS: token, then the
        // literal 8 in the appId slot, then model, system and push type; reordering either side
        // breaks the pairing.
        String json = buildParamsJson(IPushRequest.TOKEN_FIELDS, token, 8, deviceModel, deviceSystem, pushType);

        // The callback is optional, so both branches check it for null; the success result string
        // itself is not used.
        enqueue(createService(IPushRequest.class).sendPushToken(json), new ResultCallback2() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(NetworkError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * 获取缓存的未消费的DeepLink
     */
    public DeepLinkBean getPendingDeepLink() {
        return this.pendingDeepLink;
    }

    /**
     * 缓存待消费的DeepLink
     */
    public void setPendingDeepLink(DeepLinkBean deepLink) {
        // Holds a single link, so a second call replaces the first.
        this.pendingDeepLink = deepLink;
    }

    /**
     * 清除缓存的未消费的DeepLink
     */
    public void clearPendingDeepLink() {
        this.pendingDeepLink = null;
    }

    /**
     * 根据情况分发DeepLink
     */
    public void dispatchDeepLink(final DeepLinkBean bean) {
        if (bean == null) {
            return;
        }
        Uri uri = bean.getUri();
        // A bean with no uri, such as the bare bean parseIntent returns for an empty URL, opens
        // page 1002 instead of being routed by scheme.
        if (uri == null) {//如果没有uri
            AppContext.getInstance().getPageLogicManager().openPage(1002);
            return;
        }
        String scheme = bean.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return;
        }

        //判断协议类型，如果是http/https，就是打开WebView
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // The bundle is built on the calling thread and declared final so the Runnable can
            // capture it; the WebView receives the full URI string, including its query.
            final Bundle shareWebBundle = new Bundle();

            WebViewBean webViewBean = new WebViewBean();
            webViewBean.setTitle(bean.getTitle());
            webViewBean.setUrl(bean.getUri().toString());
            shareWebBundle.putSerializable("webview_bean", webViewBean);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AppContext.getInstance().getPageLogicManager()
                            .openPageWithArgs(1015, shareWebBundle);
                }
            });
        } else {//否则，就是唤起程序内的页面。

            String host = bean.getHost();
            if (TextUtils.isEmpty(host)) {
                return;
            }
            // Only the hosts "msg_detail" and "force_notice" are handled; any other host opens
            // nothing.
            if ("msg_detail".equals(host)) {//消息详情
                String msgTypeStr = bean.getUri().getQueryParameter("msg_type");
                //如果携带有msg_type参数
                if (!TextUtils.isEmpty(msgTypeStr)) {
                    final int msgType = NumberUtils.parseInt(msgTypeStr);

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            //跳入消息类型页面
                            final Bundle noticeBundle = new Bundle();
                            MsgBean notice = new MsgBean();
                            notice.setMsgType(msgType);
                            // If AppContextHolder.getAppContext() is null, the title is null.
                            notice.setMsgTitle(getMsgTypeTitle(AppContextHolder.getAppContext(), msgType));
                            noticeBundle.putSerializable("notice_data", notice);
                            AppContext.getInstance().getPageLogicManager()
                                    .openPageWithArgs(1013, noticeBundle);
                        }
                    });
                }

            } else if ("force_notice".equals(host)) {//强制阅读
                // For force_notice the identifier comes from the message's intent param, not from
                // the URI query.
                final String uuid = bean.getParam();
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }
                //获取到对应的强制阅读详情
                final ForceReadInfo.ForceReadBean forceReadBean = AppContext.getInstance().getNoticeManager().getForceReadBean(uuid);
                if (forceReadBean == null) {//对应的类不存在
                    return;
                }
                //跳入强制阅读页面
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Bundle_ForceReadInfo",
                                forceReadBean);
                        AppContext.getInstance().getPageLogicManager().openPageWithArgs(
                                999, bundle);
                    }
                });
            }

        }
    }

    /**
     * Maps a message type to a localized title: types 1 and 7 share the same string, any unlisted
     * type such as 6 gives null, and a null context also gives null.
     */
    private static String getMsgTypeTitle(Context context, int msgType) {
        if (context == null) {
            return null;
        }

        String title = null;
        switch (msgType) {
            case 1:
                title = context.getResources().getString(R.string.msg_type_profit);
                break;
            case 2:
                title = context.getResources().getString(R.string.msg_type_withdraw);
                break;
            case 3:
                title = context.getResources().getString(R.string.msg_type_order);
                break;
            case 4:
                title = context.getResources().getString(R.string.msg_type_update);
                break;
            case 5:
                title = context.getResources().getString(R.string.msg_type_notice);
                break;
            case 7:
                title = context.getResources().getString(R.string.msg_type_profit);
                break;
            default:
                break;
        }

        return title;
    }

    /**
     * 注销
     */
    public void unregister(){
        PushManager.getInstance().stopPush();
    }

}
