/*
 * Receives push events as a PushCallback and turns them into in-app navigation: onMessageReceived
 * turns a message's title, intent URI and parameter into a DeepLinkBean through parseIntent, and
 * handleDeepLink dispatches it by scheme and then by host to pages, tab-switch events, the
 * clipboard or the camera. Clicked notifications only trigger a message refresh when their type is
 * known, and new device tokens are uploaded through IPushRequest. Construction registers the
 * instance as a PushManager listener, and one pending deep link can be held for other callers
 * through the set, get and clear methods.
 */
package com.ym.ecpark.logic.push;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ym.ecpark.common.push.bean.DeepLinkBean;
import com.ym.ecpark.common.push.bean.PushMessageBean;
import com.ym.ecpark.common.push.manager.PushCallback;
import com.ym.ecpark.common.push.manager.PushManager;
import com.ym.ecpark.common.utils.ClipboardUtils;
import com.ym.ecpark.common.utils.ParseUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.logic.base.bean.BaseResponseBean;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.notice.bean.ForceReadInfo;
import com.ym.ecpark.logic.notice.bean.NoticeMsgBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgType;
import com.ym.ecpark.logic.share.bean.ShareData;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.camera.CameraManager;
import app.context.AppContextHolder;
import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.framework.paginize.event.EventBusManager;
import app.net.ApiLogic;
import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.net.URLEncoder;

import retrofit2.Call;
import com.ym.ecpark.xmall.R;

public class PushLogicManager extends ApiLogic implements PushCallback {

    // deep link 持有
    private DeepLinkBean deepLink;

    /**
     * Registers with PushManager at once, so callbacks can arrive as soon as an instance exists.
     */
    public PushLogicManager() {
        registerPush();
    }

    /**
     * Only stores the link; nothing in this class reads it except getDeepLink, and clearDeepLink
     * resets it.
     */
    public void setDeepLink(DeepLinkBean deepLink) {
        this.deepLink = deepLink;
    }

    public void handleDeepLink(DeepLinkBean data) {
        if (data == null) {
            return;
        }

        if (data.getUri() == null) {
            AppContext.getInstance().getPageLogicManager().openPage(1002);
            return;
        }

        String scheme = data.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return;
        }

        // 如果是http、https，则打开内部WEBVIEW
        if ("http".equals(scheme) || "https".equals(scheme)) {
            final Bundle args = new Bundle();
            WebViewBean webViewBean = new WebViewBean();
            webViewBean.setTitle(data.getTitle());
            // The full URI string is normalised by UrlUtils.formatUrl, and the title is the push
            // message title that parseIntent stored.
            webViewBean.setUrl(UrlUtils.formatUrl(data.getUri().toString()));
            args.putSerializable("webview_bean", webViewBean);
            // Opening the page goes through the inherited post rather than inline, unlike the
            // direct openPage calls further down.
            post(new Runnable() {
                @Override
                public void run() {
                    AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, args);
                }
            });
            return;
        }

        // 自定义scheme
        String host = data.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }

        // app协议之复制功能
        if ("openApp".equalsIgnoreCase(host)) {
            Uri uri = data.getUri();
            String appScheme = uri.getQueryParameter("scheme");
            if (TextUtils.isEmpty(appScheme)) {
                return;
            }

            if ("http".equals(appScheme) || "https".equals(appScheme)) {
                String copyUrl = uri.getQueryParameter("url");
                if (TextUtils.isEmpty(copyUrl)) {
                    return;
                }

                String copeUrl = UrlUtils.decodeUrl(copyUrl);
                if (TextUtils.isEmpty(copeUrl)){
                    return;
                }
                ClipboardUtils.copyToClipboard(AppContextHolder.getActivity(), copeUrl);
            }

            return;
        } // end app协议之复制功能

        // app协议之消息详情
        if ("msg_detail".equals(host)) {

            String msgType = data.getUri().getQueryParameter("msg_type");
            if (TextUtils.isEmpty(msgType)) {
                return;
            }

            int msgT = ParseUtils.parseInt(msgType);
            // msgT is captured by the runnable, so it must stay effectively final; its title is
            // looked up inside the runnable and is null for unknown types.
            post(new Runnable() {
                @Override
                public void run() {

                    Bundle args = new Bundle();
                    NoticeMsgBean noticeMsgBean = new NoticeMsgBean();
                    noticeMsgBean.setMsgType(msgT);
                    noticeMsgBean.setMsgTitle(getNoticeMsgTitle(AppContextHolder.getAppContext(), msgT));
                    args.putSerializable("notice_data", noticeMsgBean);
                    AppContext.getInstance().getPageLogicManager().openPageWithArgs(1013, args);
                }
            });
            return;
        }

        // app协议之强提醒
        if ("force_notice".equals(host)) {
            // Unlike other hosts, the payload comes from the bean's separate param field, which
            // parseIntent copies from the message's intent parameter, not from the URI query.
            String param = data.getParam();
            if (TextUtils.isEmpty(param)) {
                return;
            }

            // A parameter the notice manager cannot parse gives null and opens nothing.
            final ForceReadInfo.ForceReadBean forceReadBean = AppContext.getInstance().getNoticeManager().parseForceReadInfo(param);
            if (forceReadBean == null) {
                return;
            }

            post(new Runnable() {
                @Override
                public void run() {
                    Bundle args = new Bundle();
                    args.putSerializable("Bundle_ForceReadInfo", forceReadBean);
                    AppContext.getInstance().getPageLogicManager().openPageWithArgs(999, args);
                }
            });
            return;
        }

        // app协议之我的TAB
        if ("member_center".equals(host)) {
            // The three tab hosts post the same event type 2 and differ only in arg1:
            // member_center 2, shopping_cart 3, recommend 1.
            BaseMessageEvent baseMessageEvent = new BaseMessageEvent();
            baseMessageEvent.setEventType(2);
            baseMessageEvent.setArg1(2);

            EventBusManager.getInstance().post(baseMessageEvent);
            return;
        }

        // app协议之购物车TAB
        if ("shopping_cart".equals(host)) {
            BaseMessageEvent baseMessageEvent = new BaseMessageEvent();
            baseMessageEvent.setEventType(2);
            baseMessageEvent.setArg1(3);

            EventBusManager.getInstance().post(baseMessageEvent);
            return;
        }

        // app协议之必买清单TAB
        if ("recommend".equals(host)) {
            BaseMessageEvent baseMessageEvent = new BaseMessageEvent();
            baseMessageEvent.setEventType(2);
            baseMessageEvent.setArg1(1);

            EventBusManager.getInstance().post(baseMessageEvent);
            return;
        }

        // app协议之打开扫描页面
        if ("scan".equals(host)) {
            CameraManager.getInstance().requestCameraPermission(AppContextHolder.getActivity(), "1", null);
            return;
        }

        // app协议之消息中心
        if ("msg_center".equals(host)) {
            AppContext.getInstance().getPageLogicManager().openPage(1012);
            return;
        }

        //分享海报
        if ("share_poster".equals(host)) {
            Uri uri = data.getUri();

            if (uri == null) {
                return;
            }

            ShareData shareData = new ShareData();
            // Missing postUrl or imageScale parameters are stored as null; nothing here checks
            // them before opening page 1019.
            shareData.setPosterUrl(uri.getQueryParameter("postUrl"));
            shareData.setImgScale(uri.getQueryParameter("imageScale"));

            Bundle bundle = new Bundle();
            bundle.putSerializable("share_data", shareData);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1019, bundle);
            return;
        }

        //手机绑定
        if ("phone_binding".equals(host)) {
            AppContext.getInstance().getPageLogicManager().openPage(1018);
            return;
        }

        //重置密码
        if ("reset_password".equals(host)) {
            AppContext.getInstance().getPageLogicManager().openPage(1016);
            return;
        }

        //商品搜索
        if ("goods_search".equals(host)) {
            AppContext.getInstance().getPageLogicManager().openPage(1021);
            return;
        }

        //商品搜索结果页
        if ("goods_search_result".equals(host)) {
            Uri uri = data.getUri();
            if (uri == null) {
                return;
            }

            // A missing keyword reaches buildSearchUrl as null, which yields the bare search URL
            // and a null page title.
            String keyword = uri.getQueryParameter("keyword");
            String url = buildSearchUrl(keyword);

            Bundle bundle = new Bundle();
            WebViewBean bean = new WebViewBean();
            bean.setUrl(url);
            bean.setTitle(keyword);
            bundle.putSerializable("webview_bean", bean);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1022, bundle);
            return;
        }

        //账号注销
        if ("account_cancellation".equals(host)) {
            AppContext.getInstance().getPageLogicManager().openPage(1026);
            return;
        }

    }

    /**
     * Prefers the server-configured search URL and falls back to the h5 host's item-list page when
     * none is set. The keyword is URL-encoded as UTF-8, so "red shoe" gives
     * <base>?search_keywords=red+shoe. If encoding throws, as it does for a null keyword, the
     * stack trace is printed and the base URL is returned without a query.
     */
    private String buildSearchUrl(String keyword) {
        String url = null;
        ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
        if (configUrl != null) {
            url = configUrl.getSearchUrl();
        }
        if (StringUtils.isEmpty(url)) {
            url = UrlConfig.h5Host + "/wap/item-list.html";
        }

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            sb.append("?search_keywords=").append(URLEncoder.encode(keyword, "UTF-8"));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Returns null for a null context, for a type NoticeMsgType.parse does not recognise, or for a
     * recognised type outside the six cases below; otherwise the matching string resource.
     */
    private static String getNoticeMsgTitle(Context context, int msgType){
        String title = null;
        if (context == null) {
            return title;
        }

        NoticeMsgType noticeMsgType = NoticeMsgType.parse(msgType);
        // 未知的消息类型没有标题
        if (noticeMsgType == null) {
            return title;
        }
        switch (noticeMsgType) {
            case PROFIT: //分润消息
                title = context.getResources().getString(R.string.msg_type_profit);
                break;
            case PROMOTION: //活动消息
                title = context.getResources().getString(R.string.msg_type_activity);
                break;
            case WITHDRAW: // 提现
                title = context.getResources().getString(R.string.msg_type_withdraw);
                break;
            case ORDER: //订单
                title = context.getResources().getString(R.string.msg_type_order);
                break;
            case UPDATE: //升级
                title = context.getResources().getString(R.string.msg_type_update);
                break;
            case NOTICE: //公告
                title = context.getResources().getString(R.string.msg_type_notice);
                break;
            default:
                break;
        }

        return title;
    }

    /**
     * A message is known exactly when NoticeMsgType.parse gives a non-null type for its msgType; a
     * null bean is unknown.
     */
    private static boolean isKnownMsgType(PushMessageBean bean) {
        if (bean == null) {
            return false;
        }

        NoticeMsgType type = NoticeMsgType.parse(bean.getMsgType());
        return type != null;
    }

    /**
     * Pass-through messages are acted on immediately: the parsed link is dispatched without being
     * stored in the deepLink field, and systemCode is not used.
     */
    @Override
    public void onMessageReceived(int systemCode, PushMessageBean messageBean) {
        // 透传消息处理
        if (messageBean == null) {
            return;
        }

        DeepLinkBean deepLinkBean = parseIntent(messageBean.getTitle(), messageBean.getIntentUri(), messageBean.getIntentParam());
        if (deepLinkBean == null) {
            return;
        }
        handleDeepLink(deepLinkBean);
    }

    /**
     * Each non-empty token is uploaded with no callback, so failures here go unreported.
     */
    @Override
    public void onTokenReceived(int systemCode, String deviceToken) {
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        uploadPushToken(deviceToken, null);
    }

    /**
     * A tap does not follow the message's deep link; it only refreshes notices when the type is
     * known.
     */
    @Override
    public void onNotificationClicked(int systemCode, PushMessageBean messageBean) {
        if (messageBean == null) {
            return;
        }
        handleNoticeMessage(messageBean);
    }

    /**
     * Asks PushManager to open push settings; it does not remove this listener from PushManager.
     */
    public void unregisterPush() {
        PushManager.getInstance().openPushSettings();
    }

    public void clearDeepLink() {
        deepLink = null;
    }

    public DeepLinkBean getDeepLink() {
        return deepLink;
    }

    /**
     * Each call passes this instance to addListener; the constructor already makes one such call.
     */
    public void registerPush() {
        // 注册监听回调
        PushManager.getInstance().addListener(this);
    }

    public DeepLinkBean parseIntent(String title, String intentUrl, String param) {
        Logger.getInstance().debug("xmall_push", "PushLogicManager parseIntent intentUrl = " + intentUrl + " param = " + param + " title = " + title);

        if (TextUtils.isEmpty(intentUrl)) {
            return new DeepLinkBean();
        }

        Uri uri = UrlUtils.parseUri(intentUrl);
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        DeepLinkBean deepLinkBean = new DeepLinkBean();
        deepLinkBean.setUri(uri);
        deepLinkBean.setScheme(scheme);
        deepLinkBean.setHost(host);
        deepLinkBean.setParam(param);
        deepLinkBean.setTitle(title);

        return deepLinkBean;
    }

    /**
     * Only refreshes the notice manager's messages; null or unknown-type messages are ignored.
     */
    public void handleNoticeMessage(PushMessageBean messageBean) {
        if (messageBean == null) {
            return;
        }

        if (isKnownMsgType(messageBean)) {
            AppContext.getInstance().getNoticeManager().refreshMessages();
        }
    }

    /**
     * Sends nothing, and never calls back, when the device token or the user's login token is
     * empty, so uploads happen only for a logged-in user; the login token is checked but not put
     * in the body.
     */
    public void uploadPushToken(String token, final PushTokenCallback callback) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        final String loginToken = AppContext.getInstance().getUserManager().getToken();

        // Gives a label such as Maker(M1) from the manufacturer and model.
        String deviceModel = Build.MANUFACTURER + "(" + Build.MODEL + ")";

        String deviceSystem = "Android: " + Build.VERSION.RELEASE;

        // The push system code is sent as the model value, e.g. code 2 becomes "2".
        String model = String.valueOf(PushManager.getInstance().getSystemCode());

        if (TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(deviceSystem) || TextUtils.isEmpty(model)) {
            return;
        }

        // Values follow SEND_TOKEN_KEYS by position, so the constant 8 fills appId.
        String json = buildJsonBody(IPushRequest.SEND_TOKEN_KEYS, token, 8, deviceModel, deviceSystem, model);

        IPushRequest request = createDefaultService(IPushRequest.class);
        Call<BaseResponseBean> call = request.sendPushToken(json);
        // The callback is optional; when it is null both outcomes are ignored.
        enqueue(call, new NetworkListener() {
            @Override
            public void onMessage(String response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }
}
