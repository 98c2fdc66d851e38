/*
 * Handles message-center logic on top of ApiLogic. Each request builds a JSON body with
 * buildJsonBody, using an INoticeRequest key array and values in that array's order, then enqueues
 * the Retrofit call and passes parsed results or error codes to the caller's listener. Two pieces
 * of state are kept. The unread flag is refreshed by loadAllMessages and broadcast to
 * NoticeControlListeners stored under "get_message". The forceReadStore cache is filled by
 * loadForceReadNotice. handleMessageClick ties reporting, marking as read and navigation together
 * for a tapped message, and the report methods send statistics events through StatManager.
 */
package com.ym.ecpark.logic.notice;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.stat.bean.YmStatExtendsValue;
import com.ym.ecpark.common.stat.bean.YmStatMessageExtendsValue;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.logic.notice.bean.ForceReadInfo;
import com.ym.ecpark.logic.notice.bean.NoticeMsgBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgType;
import com.ym.ecpark.logic.notice.cache.NoticeCache;
import com.ym.ecpark.logic.notice.protocol.CommonMessageCallback;
import com.ym.ecpark.logic.notice.protocol.CommonMessageListener;
import com.ym.ecpark.logic.notice.protocol.INoticeRequest;
import com.ym.ecpark.logic.notice.protocol.MsgSwitchListener;
import com.ym.ecpark.logic.notice.protocol.NoticeControlListener;
import com.ym.ecpark.logic.notice.protocol.NoticeMsgListener;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import com.ym.ecpark.logic.base.AppContext;
import app.net.ApiLogic;
import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;
import app.stat.config.StatManager;

import com.ym.ecpark.common.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener registration and request plumbing (addListener, getListeners, enqueue, buildJsonBody)
 * come from ApiLogic.
 */
public class NoticeManager extends ApiLogic {

    /**
     * Stays false until loadAllMessages receives a non-empty msgList; read it with getUnread.
     */
    private boolean unread = false;
    //缓存
    private NoticeCache forceReadStore = new NoticeCache();


    //====================================== 消息初始化 =======================================

    private void deliverMessages(CommonMessageListener listener, List<CommonMessageBean> data, int readStatus) {
        // A null listener drops the result silently; data itself may be null when the response had
        // no list.
        if (listener != null) {
            listener.onMessagesLoaded(data, readStatus);
        }
    }

    //====================================== 消息列表 =======================================

    //设置未读状态，用于消息列表
    private void notifyUnreadListeners(boolean unread) {
        // Uses the same "get_message" key as addMessageListener and removeMessageListener, so only
        // listeners added there are notified.
        List<Object> list = getListeners("get_message");
        if (list == null) {
            return;
        }
        for (Object listener : list) {
            // Entries that are not NoticeControlListener are skipped rather than failing the loop.
            if (listener instanceof NoticeControlListener) {
                ((NoticeControlListener) listener).onControlChanged(unread);
            }
        }
    }

    //获取未读消息状态
    private boolean hasUnreadMessages(List<NoticeMsgBean> msgs) {
        // A null or empty list counts as nothing unread.
        if (msgs == null || msgs.isEmpty()) {
            return false;
        }
        for (NoticeMsgBean msg : msgs) {
            // Returns as soon as any category has a positive unread count. For example, counts 0,
            // 0, 3 give true.
            if (msg.getUnreadMsgNum() > 0) {
                return true;
            }
        }
        return false;
    }

    //获取消息列表是否为红色
    public boolean getUnread() {
        return unread;
    }

    public void requestMessages(int msgType, int page, int pageSize, long lastCreateTime, int readStatus, CommonMessageListener listener) {
        // Values follow the order of listParams, with the constant 8 as the first value ahead of
        // the caller's arguments.
        String json = buildJsonBody(INoticeRequest.listParams, 8, msgType, page, pageSize, lastCreateTime, readStatus);
        enqueue(createDefaultService(INoticeRequest.class).getMsg(json),
                new NetworkListener() {
                    @Override
                    public void onMessage(String result) {
                        // Stays null when the body is empty or has no msgList, and the listener
                        // then receives null rather than an empty list.
                        List<CommonMessageBean> msgs = null;
                        if (StringUtils.isNotEmpty(result)) {
                            String list = JsonUtils.getString(result, "msgList");
                            if (StringUtils.isNotEmpty(list)) {
                                // The cast is unchecked; the element type comes from the
                                // TypeToken.
                                msgs = (List<CommonMessageBean>) JsonUtils.fromJsonType(list, new TypeToken<List<CommonMessageBean>>() {
                                }.getType());
                            }
                        }
                        deliverMessages(listener, msgs, readStatus);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (listener != null) {
                            listener.onError(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    public void requestLatestMessages(int msgType, CommonMessageListener listener) {
        // Fetches the newest page: page 1, 20 items, lastCreateTime 0 and readStatus 1.
        requestMessages(msgType, 1, 20, 0, 1, listener);
    }

    //下滑更多
    public void requestOlderMessages(int msgType, long lastCreateTime, CommonMessageListener listener) {
        // Page stays 1 here as well, so only lastCreateTime and readStatus -1 differ from
        // requestLatestMessages.
        requestMessages(msgType, 1, 20, lastCreateTime, -1, listener);
    }

    //消息跳转路径
    public void handleMessageClick(SupperRecyclerAdapter adapter, CommonMessageBean msg) {
        NoticeMsgType msgType = NoticeMsgType.parse(msg.getMsgType());
        // The click is reported before any early return, so even messages without a target URL are
        // counted.
        reportPushClick(msgType, msg);
        // Only unread PROMOTION messages are marked read on click; other types keep their status.
        if (msg.getReadStatus() == CommonMessageBean.STATUS_UNREAD
                && msgType == NoticeMsgType.PROMOTION) {
            AppContext.getInstance().getNoticeManager().markMessageRead(msg, new CommonMessageCallback() {
                @Override
                public void onMessage(CommonMessageBean result) {
                    if (adapter != null) {
                        // The result is the same msg instance that was passed in, so the adapter's
                        // item changes locally before redrawing.
                        result.setReadStatus(CommonMessageBean.STATUS_HAVE_READ);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
        String url = msg.getTargetUrl();
        // With no target URL the method stops after reporting and marking read, and nothing is
        // opened.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        WebViewBean webViewBean = new WebViewBean();
        webViewBean.setTitle(msg.getTitle());
        //解析地址
        String schemeParam = UrlUtils.getHost(url);
        // A NOTICE whose URL is an xmall URL with host force_notice goes to page 999 with the
        // parsed force-read bean. A missing or unparsable param stops the method.
        if (msgType == NoticeMsgType.NOTICE && UrlUtils.isXmallUrl(url)) {
            if (StringUtils.isNotEmpty(schemeParam)) {
                if ("force_notice".equals(schemeParam)) {
                    String param = msg.getTargetUrlParam();
                    if (TextUtils.isEmpty(param)) {
                        return;
                    }
                    ForceReadInfo.ForceReadBean forceReadBean = AppContext.getInstance().getNoticeManager().parseForceReadInfo(param);
                    if (forceReadBean == null) {
                        return;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("Bundle_ForceReadInfo", forceReadBean);
                    AppContext.getInstance().getPageLogicManager().openPageWithArgs(999, args);
                }
            }
        }
        /**
         * webView跳转地址
         */
        if (msgType != NoticeMsgType.NOTICE || !("force_notice".equals(schemeParam))) {
            webViewBean.setUrl(msg.getTargetUrl());
            if (!UrlUtils.isHttpUrl(webViewBean.getUrl())) {
                return;
            }
            if (AppContext.getInstance().getUserManager().isLogin()) {
                // Logged-in users get the URL passed through formatUrl; anonymous users get it
                // unchanged.
                webViewBean.setUrl(UrlUtils.formatUrl(webViewBean.getUrl()));
            }
            bundle.putSerializable("webview_bean", webViewBean);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);
        }
    }

    /**
     * 解析区域强提醒信息
     *
     * @param params 推送的信息
     * @return ForceReadInfo.ForceReadBean
     */
    public ForceReadInfo.ForceReadBean parseForceReadInfo(String params) {
        // Returns null for an empty string or invalid JSON. Missing keys fall back to the opt
        // defaults, 0 for ints and an empty string for strings.
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(params);
            ForceReadInfo.ForceReadBean bean = new ForceReadInfo.ForceReadBean();
            bean.setId(object.optInt("forceNoticeId"));
            bean.setCloseCountDown(object.optInt("closeCountDown"));
            bean.setDeeplinkUrl(object.optString("adUrl"));
            bean.setAdsName(object.optString("adsName"));
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //移除监听
    public void removeMessageListener(NoticeControlListener listener) {
        // Null is ignored so it never reaches the listener store.
        if (listener == null) {
            return;
        }
        removeListener("get_message", listener);
    }

    //消息已读
    public void markMessageRead(CommonMessageBean msg, CommonMessageCallback callback) {
        if (msg == null) {
            return;
        }
        // The single id is wrapped as a JSON array string. For example, id a1 becomes ["a1"].
        String msgId = "[\"" + msg.getMsgId() + "\"]";
        int msgType = msg.getMsgType();
        String json = buildJsonBody(INoticeRequest.messageParams, msgId, msgType, 8);
        enqueue(createDefaultService(INoticeRequest.class).setMsgHasRead(json),
                new NetworkListener() {
                    @Override
                    public void onMessage(String result) {
                        if (callback != null) {
                            // The response body is ignored, and the callback receives the original
                            // msg.
                            callback.onMessage(msg);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onError(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    //添加监听
    public void addMessageListener(NoticeControlListener listener) {
        if (listener == null) {
            return;
        }
        addListener("get_message", listener);
    }

    //消息刷新
    public void refreshMessages() {
        // With no listener the call still updates the unread flag and notifies the registered
        // NoticeControlListeners.
        loadAllMessages(null);
    }

    public void loadAllMessages(final NoticeMsgListener listener) {
        // When not logged in, no request is sent and the listener is never called.
        if (AppContext.getInstance().getUserManager().isLogin()) {
            String json = buildJsonBody(INoticeRequest.appIdParams, 8);
            enqueue(createDefaultService(INoticeRequest.class).getAllMsg(json),
                    new NetworkListener() {
                        @Override
                        public void onMessage(String result) {
                            List<NoticeMsgBean> msgs = null;
                            if (StringUtils.isNotEmpty(result)) {
                                String list = JsonUtils.getString(result, "msgList");
                                if (StringUtils.isNotEmpty(list)) {
                                    msgs = (List<NoticeMsgBean>) JsonUtils.fromJsonType(list, new TypeToken<List<NoticeMsgBean>>() {
                                    }.getType());
                                    //检查未读消息数是否为0
                                    unread = hasUnreadMessages(msgs);
                                    notifyUnreadListeners(unread);
                                }
                            }
                            if (listener != null) {
                                listener.onMsgListLoaded(msgs);
                            }
                        }

                        @Override
                        public void onError(NetworkError error) {
                            if (listener != null) {
                                listener.onError(error.getErrorCode(), error.getErrorMessage());
                            }
                        }
                    });
        }
    }

    //======================================== 信息功能 ========================================

    //查询消息推送控制状态
    public void fetchNoticeControl(MsgSwitchListener listener) {
        // The body carries no extra keys beyond whatever buildJsonBody adds itself.
        String json = buildJsonBody(null);
        enqueue(createDefaultService(INoticeRequest.class).getNoticeControl(json),
                new NetworkListener() {
                    @Override
                    public void onMessage(String result) {
                        int value;
                        try {
                            JSONObject json = new JSONObject(result);
                            value = json.optInt("msgNoticeControl");
                            if (listener != null) {
                                // A missing msgNoticeControl reads as 0, so only the value 1 means
                                // visible.
                                listener.onVisibleChanged(value == 1);
                            }
                        } catch (Exception e) {
                            // An unparsable response is swallowed and the listener is not called.
                            e.printStackTrace();
                        }
                    }

                    // Network errors are ignored, so the listener gets no callback on failure.
                    @Override
                    public void onError(NetworkError error) {
                    }
                });
    }

    //修改消息推送控制状态
    public void updateNoticeControl(boolean show, MsgSwitchListener listener) {
        String json = buildJsonBody(INoticeRequest.controlParams, show);
        enqueue(createDefaultService(INoticeRequest.class).setNoticeControl(json),
                new NetworkListener() {
                    @Override
                    public void onMessage(String result) {
                        if (listener != null) {
                            // true here means the request succeeded, not the new switch value; on
                            // failure false is passed.
                            listener.onEnabledChanged(true);
                        }
                        //更新本地信息推送设置
                        AppContext.getInstance().getUserManager().setPushSwitch(show);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (listener != null) {
                            listener.onEnabledChanged(false);
                        }
                    }
                });

    }

    //区域强提醒消息
    public void loadForceReadNotice(String provinceName, String cityName) {
        // Values follow the order of areaParams: province, city, then the constants 8 and 1.
        String json = buildJsonBody(INoticeRequest.areaParams, provinceName, cityName, 8, 1);
        enqueue(createDefaultService(INoticeRequest.class).getForceReadMSG(json),
                new NetworkListener() {
                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        ForceReadInfo forceReadInfo = JsonUtils.fromJson(result, ForceReadInfo.class);
                        if (forceReadInfo == null) {
                            return;
                        }
                        // Only a non-empty body that parses to ForceReadInfo replaces the cache;
                        // failures and errors leave it untouched.
                        forceReadStore.saveForceReadInfo(forceReadInfo);
                    }

                    @Override
                    public void onError(NetworkError error) {
                    }
                });
    }

    /**
     * 获取区域强提醒缓存
     *
     * @return NoticeCache
     */
    public NoticeCache getForceReadStore() {
        // Returns the live cache that this manager fills, not a copy.
        return forceReadStore;
    }

    //======================================== 圈选 ========================================

    /**
     * 推送点击上报
     *
     * @param msgType 消息类型
     * @param msgBean 消息
     */
    public void reportPushClick(NoticeMsgType msgType, CommonMessageBean msgBean) {
        // A null message produces no event.
        if (msgBean == null) {
            return;
        }
        YmStatMessageExtendsValue extendsValue = new YmStatMessageExtendsValue();
        extendsValue.setSource("link");
        extendsValue.setBizType(String.valueOf(msgBean.getMsgType()));
        extendsValue.setMsgId(msgBean.getMsgId());
        // NOTICE messages report their businessId, and every other type reports the msgId in that
        // field.
        if (msgType == NoticeMsgType.NOTICE) {
            extendsValue.setBusinessId(msgBean.getBusinessId());
        } else {
            extendsValue.setBusinessId(msgBean.getMsgId());
        }

        extendsValue.setCurUrl(msgBean.getTargetUrl());
        // The title is preferred, the content is used as a fallback, and if both are empty the
        // field is left unset.
        if (!TextUtils.isEmpty(msgBean.getTitle())) {
            extendsValue.setCurEntryBizId(msgBean.getTitle());
        } else if (!TextUtils.isEmpty(msgBean.getMsgContent())) {
            extendsValue.setCurEntryBizId(msgBean.getMsgContent());
        }
        if (msgBean.getBizArgs() != null) {
            // bizArgs is serialised as a JSON map string only when present.
            extendsValue.setDetailId(JsonUtils.toJson(msgBean.getBizArgs(), Map.class));
        }
        Map<String, String> ext = JsonUtils.objectToStringMap(extendsValue, YmStatMessageExtendsValue.class);
        // templateId is added only when the converted map exists and the message has a template
        // id.
        if (ext != null && msgBean.getTemplateId() != null) {
            ext.put("templateId", msgBean.getTemplateId());
        }
        StatManager.getInstance().recordEvent("400120001", "message", "PushClick", ext);
    }

    /**
     * 消息分类点击上报
     *
     * @param msgType
     */
    public void reportMessageClick(NoticeMsgType msgType) {
        String paramstr = "xmall://msg_center";
        String evenId = null;
        // Each of the four category types maps to its own event id; any other type leaves evenId
        // null.
        switch (msgType) {
            case PROFIT:
                evenId = "300160001";
                break;
            case ORDER:
                evenId = "300160002";
                break;
            case NOTICE:
                evenId = "300160003";
                break;
            case PROMOTION:
                evenId = "300160004";
                break;
        }
        YmStatExtendsValue statExtends = new YmStatExtendsValue();
        statExtends.setCurModel(paramstr);
        // The category's type name is recorded as the entry id alongside the fixed message-center
        // model.
        statExtends.setCurEntryBizId(msgType.getTypeName());
        Map<String, String> extendsValueMap = JsonUtils.objectToStringMap(statExtends, YmStatExtendsValue.class);
        StatManager.getInstance().recordEvent(evenId, "button", "Clicked", extendsValueMap);
    }

    public void reportMessageCenterView(NoticeMsgType msgType) {
        // A null type means the center page itself was viewed and keeps code 200160001. A concrete
        // type means a detail page; for example, ORDER gives msg_detail with 200160002.
        String curModel = msgType == null ? "xmall://msg_center" : "xmall://msg_detail";
        String operationCode = "200160001";
        // The null check keeps a null type away from the switch.
        if (msgType != null) {
            switch (msgType) {
                case PROFIT:
                    operationCode = "200160001";
                    break;
                case ORDER:
                    operationCode = "200160002";
                    break;
                case NOTICE:
                    operationCode = "200160003";
                    break;
                case PROMOTION:
                    operationCode = "200160004";
                    break;
            }
        }
        YmStatExtendsValue statExtends = new YmStatExtendsValue();
        statExtends.setCurModel(curModel);
        Map<String, String> extendsValueMap = JsonUtils.objectToStringMap(statExtends, YmStatExtendsValue.class);
        StatManager.getInstance().recordEvent(operationCode, "page", "PageView", extendsValueMap);
    }
}
