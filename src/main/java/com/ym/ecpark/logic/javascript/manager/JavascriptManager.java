/*
 * Bridges H5 pages running in CustomX5WebView instances to native features such as payment pages,
 * sharing, calendar reminders, image saving and a key/value cache. A message enters
 * dispatchAction, which answers query actions through getSyncResult, runs side-effect actions in
 * handleAction, and then hands the action to the per-call listener and to every JsActionListener
 * registered under the "javascript" key. Replies go back through evaluateAction as a JSON envelope
 * posted to the target web view on the main thread. Target views are found by page number: 0 to 3
 * and 5 resolve to fixed container pages, and other views register for tags counting up from 1000
 * in a map guarded by its own lock.
 */
package com.ym.ecpark.logic.javascript.manager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;

import com.ym.ecpark.logic.base.AppContext;
import app.context.AppContextHolder;
import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.framework.paginize.event.EventBusManager;
import app.net.ApiLogic;
import app.camera.CameraManager;

import com.tencent.smtt.sdk.WebView;
import com.ym.ecpark.common.helper.MainPageHolder;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.common.helper.StepManager;
import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.push.bean.DeepLinkBean;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.common.wechat.WeChatBean;
import com.ym.ecpark.common.wechat.WeChatSdk;
import com.ym.ecpark.logic.share.bean.ShareData;
import com.ym.ecpark.logic.share.manager.PosterShareDialog;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPage;
import com.ym.ecpark.xmall.ui.page.main.MainMallPage;
import com.ym.ecpark.xmall.ui.page.main.MainPage;
import com.ym.ecpark.xmall.ui.page.main.MainPromotionInnerPage;
import com.ym.ecpark.xmall.ui.page.main.MainShopCartPage;
import com.ym.ecpark.xmall.ui.page.main.OtherYmContainerPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import com.ym.ecpark.common.utils.FileHelper;

import com.ym.ecpark.common.utils.StringUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.ym.ecpark.xmall.R;

/**
 * H5交互实际处理类
 */
public class JavascriptManager extends ApiLogic {

    /**
     * This counter is shared by every instance and advanced under the webViews lock in
     * registerWebView. Starting at 1000 keeps registered tags apart from the fixed page numbers
     * that getWebView checks before the map.
     */
    private static int nextWebTag = 1000;//H5页面标识

    private Map<String, String> webCache = new ConcurrentHashMap<>();//H5页面缓存映射表
    /**
     * Preference store named "javascript" that holds the H5 cache written by setWebCache and read
     * by getWebCache; clearCache wipes it.
     */
    private PrefsHelper storage;

    /**
     * A plain HashMap from tag to registered view; every method here reads or writes it only
     * inside synchronized (webViews).
     */
    private Map<Integer, CustomX5WebView> webViews = new HashMap<>();//H5页面映射表

    public JavascriptManager() {
        Context context = AppContextHolder.getAppContext();
        storage = new PrefsHelper(context, "javascript", 2);
    }

    /**
     * 拼装获取是否有未读消息的结果
     */
    private JSONObject getUnreadMsgResult() {
        JSONObject result = new JSONObject();

        try {
            // The reply is {"result":1} when the notice manager reports unread notices and
            // {"result":0} otherwise.
            boolean hasUnread = AppContext.getInstance().getNoticeManager().getUnread();
            int hasUnreadMsg = hasUnread ? 1 : 0;
            result.put("result", hasUnreadMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 通知所有订阅接口
     */
    private void notifyListeners(final int page, final String action, final String agreementId, final JSONObject data, final String params) {
        // The listener list is read when the posted runnable runs, not when the action arrives, so
        // listeners added in between are included.
        post(new Runnable() {
            @Override
            public void run() {
                List<Object> listeners = getListeners("javascript");
                if (listeners == null || listeners.isEmpty()) {
                    return;
                }

                // Only entries that are JsActionListener instances are called; anything else
                // stored under the "javascript" key is skipped.
                for (Object listener : listeners) {
                    if (listener instanceof JsActionListener) {
                        JsActionListener jsActionListener = (JsActionListener) listener;
                        jsActionListener.onAction(page, action, agreementId, data, params);
                    }
                }
            }
        });
    }

    /**
     * 刷新H5页面
     */
    private void reloadPage(JSONObject data, String params) {
        if (data == null) {
            return;
        }

        // The target comes from the "index" field of data rather than the calling page; a missing
        // index reads as 0, the home web view.
        int page = data.optInt("index");
        WebView webView = getWebView(page);
        if (webView == null) {
            return;
        }

        webView.reload();
    }

    /**
     * 保存图片到相册
     */
    private void saveImageToGallery(Context context, byte[] bytes) {
        // A null context returns without any toast, since a toast needs a context.
        if (context == null) {
            return;
        }

        // Missing bytes or a missing DCIM directory shows save_failed and writes nothing.
        if (bytes == null) {
            ToastUtils.show(context, R.string.save_failed);
            return;
        }

        File DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (DCIM == null) {
            ToastUtils.show(context, R.string.save_failed);
            return;
        }

        String path = DCIM.getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(context, R.string.save_failed);
            return;
        }

        // The image is written to the public DCIM directory as <current millis>.jpeg.
        String fileName = System.currentTimeMillis() + ".jpeg";
        String filePath = path + File.separator + fileName;

        FileHelper.writeBytes(filePath, bytes);

        // The media scanner broadcast makes the new file visible to gallery apps; the save is then
        // counted under "btn_poster_save".
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + filePath));
        context.sendBroadcast(intent);
        ToastUtils.show(context, R.string.save_success);

        AppContext.getInstance().getStatManager().trackEvent("btn_poster_save");
    }

    /**
     * 设置H5页面是否跳转二级页面
     */
    private void applyJumpSecondPage(int page, JSONObject data, String params) {
        if (data == null) {
            return;
        }
        // If the page has no web view, nothing changes.
        CustomX5WebView webView = getWebView(page);
        if (webView == null) {
            return;
        }

        // Only open == 1 turns jumping on; 0, any other number or a missing key turns it off.
        int isOpen = data.optInt("open");
        webView.setJumpSecondPage(isOpen == 1);
    }

    /**
     * CalendarPermissionCallback calls this when calendar access is refused or fails. It uses
     * AppContextHolder.getActivity() both to build the dialog and to build the settings intent.
     */
    final void showCalendarPermissionDialog() {
        final DialogBuilder dialogBuilder;
        dialogBuilder = new DialogBuilder(AppContextHolder.getActivity());
        dialogBuilder.setMessage("日历通知功能需要开启权限才可以正常使用，请前往系统设置中授予应用权限!");
        dialogBuilder.setNegativeText("前往设置");
        // The negative button opens this app's system settings details page. A failed launch is
        // printed, and the dialog is dismissed either way.
        dialogBuilder.setNegativeListener(v -> {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + AppContextHolder.getActivity().getPackageName());
                intent.setData(uri);
                AppContextHolder.getActivity().startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            dialogBuilder.getDialog().dismiss();
        });

        // The positive button only dismisses the dialog.
        dialogBuilder.setPositiveListener(v -> {
            dialogBuilder.getDialog().dismiss();
        });
        dialogBuilder.setCancelable(false);
        DialogUtils2.showDialog(AppContextHolder.getActivity(), dialogBuilder);
    }

    /**
     * 启动H5二级页面
     */
    private void startSecondPage(int page, JSONObject data, String params) {
        // Null data or an empty url returns without opening anything.
        if (data == null) {
            return;
        }
        String url = data.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The raw url and its formatted form must both be non-empty before any page opens.
        String realUrl = UrlUtils.formatUrl(url);
        if (TextUtils.isEmpty(realUrl)) {
            return;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // A "xmall" scheme is treated as a deep link and handed to the push logic only when it has
        // a host; with no host, nothing happens.
        if ("xmall".equals(scheme)) {//deeplink跳转
            DeepLinkBean deepLinkBean = new DeepLinkBean();
            deepLinkBean.setUri(uri);
            deepLinkBean.setScheme(scheme);
            String host = uri.getHost();
            if (StringUtils.isNotEmpty(host)) {
                deepLinkBean.setHost(host);
                AppContext.getInstance().getPushLogicManager().handleDeepLink(deepLinkBean);
            }

            return;
        } else {//h5跳转
            // Any other scheme opens page 1015 on the main thread, passing the formatted url
            // inside a WebViewBean stored under "webview_bean".
            WebViewBean webViewBean = new WebViewBean();
            webViewBean.setUrl(realUrl);
            Bundle bundle = new Bundle();
            bundle.putSerializable("webview_bean", webViewBean);

            TaskHelper.execute(TaskHelper.THREAD_MAIN, () -> AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle));
        }
    }

    /**
     * Returns the view with the largest tag, which is the most recently registered one because
     * registerWebView hands out increasing tags. HashMap iteration is not insertion order, so
     * every entry is scanned. An empty map gives null.
     */
    public CustomX5WebView getLastWebView() {
        synchronized (webViews) {
            if (webViews.isEmpty()) {
                return null;
            }
            int webId = -1;
            CustomX5WebView webView = null;
            for (Map.Entry<Integer, CustomX5WebView> entry : webViews.entrySet()) {
                if (entry.getKey() > webId) {
                    webId = entry.getKey();
                    webView = entry.getValue();
                }
            }
            return webView;
        }
    }

    /**
     * 获取设备标识信息
     */
    public JSONObject getDeviceIdJson() {
        JSONObject result = new JSONObject();

        String deviceId = DeviceUtils.getDeviceId(AppContextHolder.getAppContext());
        try {
            result.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取登录标识信息
     */
    public JSONObject getSessionIdJson() {
        JSONObject result = new JSONObject();

        String sessionId = AppContext.getInstance().getUserManager().getSessionId();
        try {
            result.put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取当前用户信息
     */
    public JSONObject getUserInfoJson() {
        // The user is serialized through JsonUtils and reparsed into a JSONObject. No stored user,
        // or a failed conversion, yields an empty object, never null.
        UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
        JSONObject result = null;
        if (userInfo != null) {
            try {
                String json = JsonUtils.toJson(userInfo, UserInfo.class);
                result = new JSONObject(json);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (result == null) {
            result = new JSONObject();
        }

        return result;
    }

    /**
     * 获得当前用户的应用Ticket
     */
    public JSONObject getUserTicketJson(int page, JSONObject data, String agreementId) {
        // data must be non-null here. A missing "code" reads as 0 and is treated the same as 200.
        int code = data.optInt("code");

        if (code == 200 || code == 0) {
        } else {
            // For any other code, a fresh ticket is requested for the current login type, skipped
            // when that type is -1. Null is returned, so dispatchSyncResult sends no reply now.
            int operatorId = AppContext.getInstance().getUserManager().getLoginType();
            if (operatorId != -1) {
                AppContext.getInstance().getLoginManager().requestUserTicket(operatorId, page, agreementId);
            }
            return null;
        }

        UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();

        JSONObject result = new JSONObject();
        // Without a stored user, the reply is an empty object.
        if (userInfo == null) {
            return result;
        }

        try {
            result.put("userTicket", userInfo.getUserTicket());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 拼装获取APP版本的结果
     */
    public JSONObject getAppVersionJson() {
        JSONObject result = new JSONObject();

        try {
            // The reply looks like {"version":"<versionName>"}.
            String version = SystemUtil.getVersionName(AppContextHolder.getAppContext());
            result.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取指定页面的H5应用
     */
    public CustomX5WebView getWebView(int page) {
        // Page numbers 0 to 3 and 5 map to fixed web views inside the main container or the
        // other-page container. A null at any step of the chain gives null.
        if (page == 0) {
            // Page 0 reads the container from MainPageHolder, while pages 1 to 3 ask the page
            // logic manager for it.
            MainContainerPage mainContainerPage = MainPageHolder.getInstance().getPage();
            if (mainContainerPage == null) {
                return null;
            }
            MainMallPage mainHomePage = mainContainerPage.getHomePage();
            if (mainHomePage == null) {
                return null;
            }
            return mainHomePage.getWebView();
        } else if (page == 1) {//推广
            MainContainerPage mainContainerPage = AppContext.getInstance().getPageLogicManager().getMainContainerPage();
            if (mainContainerPage == null) {
                return null;
            }
            MainPromotionInnerPage mainInnerPage = mainContainerPage.getPromotionPage();
            if (mainInnerPage == null) {
                return null;
            }
            return mainInnerPage.getWebView();
        } else if (page == 2) {
            MainContainerPage mainContainerPage = AppContext.getInstance().getPageLogicManager().getMainContainerPage();
            if (mainContainerPage == null) {
                return null;
            }
            MainPage mainPage = mainContainerPage.getSharePage();
            if (mainPage == null) {
                return null;
            }
            return mainPage.getWebView();
        } else if (page == 3) {//购物车
            MainContainerPage mainContainerPage = AppContext.getInstance().getPageLogicManager().getMainContainerPage();
            if (mainContainerPage == null) {
                return null;
            }
            MainShopCartPage mainShopCartPage = mainContainerPage.getCartPage();
            if (mainShopCartPage == null) {
                return null;
            }
            return mainShopCartPage.getWebView();
        } else if (page == 5) {//其他页
            // Page 5 uses the open OtherYmContainerPage found by its class, and returns its
            // content web view.
            OtherYmContainerPage ymContainerPage = (OtherYmContainerPage) AppContext.getInstance().getPageLogicManager().findPageByClass(OtherYmContainerPage.class);
            if (ymContainerPage == null) {
                return null;
            }
            return ymContainerPage.getContentWebView();
        }

        // Any other number, including 4, is looked up among registered tags, so a number that was
        // never registered gives null.
        CustomX5WebView dWebView;
        synchronized (webViews) {
            dWebView = webViews.get(page);
        }

        return dWebView;
    }

    /**
     * 响应异步H5交互消息
     */
    public void handleAction(final int page, final String action, String agreementId, final JSONObject data, final String params) {
        // Several branches below read data without a null check, so those actions need a non-null
        // data object.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("jumpSecondPage".equals(action)) {//设置H5页面是否跳转二级页面
            applyJumpSecondPage(page, data, params);
        } else if ("startSecondPage".equals(action)) {//启动H5二级页面
            startSecondPage(page, data, params);
        } else if ("reloadPage".equals(action)) {//刷新H5页面
            reloadPage(data, params);
        } else if ("set_h5_sessionId".equals(action)) {//设置登录标识
            String sessionId = data.optString("sessionId");
            AppContext.getInstance().getUserManager().setSessionId(sessionId);
        } else if ("startUpdate".equals(action)) {//启动更新
            // startUpdate runs the update manager's check, while fixUpdate calls requestUpdate
            // with both flags true.
            AppContext.getInstance().getUpdateManager().checkUpdate();
        } else if ("fixUpdate".equals(action)) {//启动修复更新
            AppContext.getInstance().getUpdateManager().requestUpdate(true, true);
        } else if ("openBrowser".equals(action)) {//跳转外部浏览器
            String url = data.optString("url");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                AppContextHolder.getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("sendMessage".equals(action)) {//发送短信
            String phoneNum = data.optString("phoneNum");
            String content = data.optString("content");
            // The SMS composer opens only for a number that PhoneNumberUtils accepts as global;
            // otherwise the action does nothing.
            if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNum)) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
                intent.putExtra("sms_body", content);
                AppContextHolder.getActivity().startActivity(intent);
            }
        } else if ("huayinWeixinPay".equals(action) || "hyalipay".equals(action)) {//支付宝微信支付统一方式
            if (data == null) {
                return;
            }
            // Without a web view for the page, the payment page never opens. With one, the view is
            // marked with setPayNeedReload(true) before page 1025 opens on the main thread with
            // the url under "pay_url".
            CustomX5WebView webView = getWebView(page);
            if (webView == null) {
                return;
            }
            webView.setPayNeedReload(true);

            String url = data.optString("url");
            final Bundle bundle = new Bundle();
            bundle.putString("pay_url", url);

            TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {

                @Override
                public void run() {
                    AppContext.getInstance().getPageLogicManager().openPageWithArgs(1025, bundle);
                }
            });
        } else if ("inviteVipPoster".equals(action)) {
            // The poster dialog is built on the main thread; null data gives it a null url.
            TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                @Override
                public void run() {
                    String url = null;
                    if (data != null) {
                        url = data.optString("url");
                    }

                    PosterShareDialog ymshareDialog = new PosterShareDialog(AppContextHolder.getActivity(), url);
                    ymshareDialog.show();
                }
            });

        } else if ("xiaohuiRunCheck".equals(action)) {//计步检查
            // With a step counter, step recording is enabled and steps are uploaded through the
            // gateway; without one, only a toast is shown.
            if (StepManager.getInstance().hasStepCounter()) {//有计步器
                StepManager.getInstance().setStepEnabled(true);
                AppContext.getInstance().getGatewayRequest().uploadRunSteps();
            } else {//没有计步器
                ToastUtils.show(AppContextHolder.getAppContext(), "该机器没有计步器硬件,无法使用记录步数功能!");
            }
        } else if ("getShareUrl".equals(action)) {//生成分享链接
            // The user id is appended as mid with the right separator: for user id 42, "page?b=1"
            // becomes "page?b=1&mid=42" and "page" becomes "page?mid=42". The result is shared on
            // the main thread.
            String appendStr = "";
            if (data.optString("url").contains("?")) {
                appendStr = "&mid=";
            } else {
                appendStr = "?mid=";
            }
            String url = data.optString("url") + appendStr + AppContext.getInstance().getUserManager().getUserIdString();
            ShareData shareData = new ShareData();
            shareData.setShareUrl(url);
            TaskHelper.execute(TaskHelper.THREAD_MAIN, () -> AppContext.getInstance().getShareManager().share(AppContextHolder.getActivity(), shareData));
        } else if ("WXSubscribeMsg".equals(action)) {//调起微信订阅消息
            // data is converted to a WeChatBean by a JSON round trip, and the bean's scene is
            // passed along with the bean itself.
            WeChatBean weChatBean = JsonUtils.fromJson(data.toString(), WeChatBean.class);
            WeChatSdk.getInstance().subscribeMessage(weChatBean.getScene(), weChatBean);
        } else if ("setWebCache".equals(action)) {//设置H5缓存
            // Each key of data is stored with its string value; empty keys are dropped by
            // setWebCache.
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                setWebCache(key, data.optString(key));
            }
        } else if ("getWebCache".equals(action)) {//获取H5缓存
            // The reply maps each requested key to its stored value. org.json removes a key whose
            // value is put as null, so keys with nothing stored are left out. getWebCache is not
            // handled in getSyncResult, so evaluateActionByIndex here sends its only reply, to the
            // same page under the same action.
            JSONObject resultData = new JSONObject();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String cacheValue = getWebCache(key);
                try {
                    resultData.put(key, cacheValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            evaluateActionByIndex(page, action, agreementId, resultData, params);
        } else if ("weixinMiniProgramPay".equals(action)) {//微信小程序支付
            // weixinProgramId becomes the first argument of launchMiniProgram, and the entries of
            // data.params form the query. For example, {"orderId":7} with ticket T gives
            // "pages/payment/payment?orderId=7&userTicket=T". A missing params object leaves
            // pathJson null, so it must be supplied.
            String path = data.optString("weixinProgramId");
            JSONObject pathJson = data.optJSONObject("params");
            Iterator<String> childKeys = pathJson.keys();
            StringBuilder statePath = new StringBuilder("pages/payment/payment?");
            while (childKeys.hasNext()) {
                String childKey = childKeys.next();
                statePath.append(childKey);
                statePath.append("=");
                statePath.append(pathJson.opt(childKey));

                // The & separator goes only between params entries, and the userTicket entry adds
                // its own, so an empty params still yields "pages/payment/payment?&userTicket=T".
                if (childKeys.hasNext()) {
                    statePath.append("&");
                }
            }
            statePath.append("&userTicket=");
            statePath.append(AppContext.getInstance().getUserManager().getUserTicket());
            WeChatSdk.getInstance().launchMiniProgram(path, statePath.toString());
        } else if ("login".equals(action)) {//登录
            TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                @Override
                public void run() {
                    // login opens page 1001 on the main thread.
                    AppContext.getInstance().getPageLogicManager().openPage(1001);
                }
            });
        } else if ("saveBase64Image".equals(action)) {//保存Base64图片
            // A data-URL style "prefix,payload" string is split on commas, and the second piece is
            // decoded; without a comma, the whole string is decoded. Invalid Base64 makes
            // Base64.decode throw IllegalArgumentException.
            String base64Str = data.optString("base64Str");
            if (StringUtils.isNotEmpty(base64Str)) {
                String[] array = base64Str.split(",");
                String first = array[0];
                byte[] bytes = Base64.decode(array.length > 1 ? array[1] : first, Base64.DEFAULT);
                saveImageToGallery(AppContextHolder.getAppContext(), bytes);
            }
        } else if ("barcodescan".equals(action)) {//H5扫码
            String openPage = data.optString("openPage");
            // The scan request gets the openPage value and the raw params string, and uses the
            // main activity rather than the current one.
            CameraManager.getInstance().requestCameraPermission(AppContextHolder.getMainActivity(), openPage, params);
        } else if ("reloadSpa".equals(action)) {//刷新spa
            CustomX5WebView webView = getWebView(page);
            if (webView != null) {
                webView.reloadWebPage();
            }
        } else if ("changeVipState".equals(action)) {//更新会员状态
            // isAgent defaults to 1 when missing. The user info is saved, and an event of type 9
            // is posted, only when a user is stored.
            int agent = data.optInt("isAgent", 1);
            UserInfo info = AppContext.getInstance().getUserManager().getUserInfo();
            if (info != null) {
                info.setAgent(agent);
                AppContext.getInstance().getUserManager().setUserInfo(info);
                BaseMessageEvent msgEvent = new BaseMessageEvent();
                msgEvent.setEventType(9);
                EventBusManager.getInstance().post(msgEvent);
            }
        } else if ("snappedUp".equals(action)) {//日历提醒
            // On the main thread, a permission object for the current activity is given
            // READ_CALENDAR, WRITE_CALENDAR and a CalendarPermissionCallback that holds this
            // manager and data.
            TaskHelper.execute(TaskHelper.THREAD_MAIN, () -> {
                com.easypermission.a permission = com.easypermission.a.e(AppContextHolder.getActivity());
                permission.a(Manifest.permission.READ_CALENDAR);
                permission.a(Manifest.permission.WRITE_CALENDAR);
                permission.d(new CalendarPermissionCallback(this, data));
            });
        }
    }

    /**
     * 向所有H5页面广播登录标识
     */
    public void broadcastSessionId(String sessionId) {
        // Every target gets the same envelope, with action "set_sessionId" and no agreementId or
        // params.
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fixed pages 0, 1, 2, 3 and 5 are sent first, then each registered web view. Page 4
        // has no fixed view, so it is not among them.
        CustomX5WebView webView = getWebView(0);
        if (webView != null) {
            evaluateAction(webView, "set_sessionId", null, dataJson, null);
        }

        webView = getWebView(1);//推广
        if (webView != null) {
            evaluateAction(webView, "set_sessionId", null, dataJson, null);
        }

        webView = getWebView(2);
        if (webView != null) {
            evaluateAction(webView, "set_sessionId", null, dataJson, null);
        }

        webView = getWebView(3);//购物车
        if (webView != null) {
            evaluateAction(webView, "set_sessionId", null, dataJson, null);
        }

        webView = getWebView(5);//其他页
        if (webView != null) {
            evaluateAction(webView, "set_sessionId", null, dataJson, null);
        }

        // The registered views are walked while holding the map lock, so registration and removal
        // wait until the loop finishes.
        synchronized (webViews) {
            Collection<CustomX5WebView> dWebViewCollection = webViews.values();
            if (dWebViewCollection != null) {
                for (CustomX5WebView dWebView : dWebViewCollection) {
                    evaluateAction(dWebView, "set_sessionId", null, dataJson, null);
                }
            }
        }
    }

    /**
     * 唤起指定页面的H5应用,并交互
     *
     * @param page 页面标识
     */
    public void evaluateActionByIndex(int page, String action, String agreementId, final JSONObject data, String params) {
        // If the page has no web view, the message is dropped without notice.
        CustomX5WebView webView = getWebView(page);

        if (webView == null) {
            return;
        }

        evaluateAction(webView, action, agreementId, data, params);
    }

    /**
     * 唤起指定H5应用
     */
    public void evaluateAction(final CustomX5WebView webView, String action, String agreementId, final JSONObject data, String params) {
        if (webView == null) {
            return;
        }

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The envelope sent to H5 looks like
        // {"actionType":"getWebCache","clientType":"android","data":{...}}. agreementId and params
        // are added only when non-empty, and a null data leaves the data key out.
        final JSONObject json = new JSONObject();
        try {
            json.put("actionType", action);
            if (!TextUtils.isEmpty(agreementId)) {
                json.put("agreementId", agreementId);
            }

            json.put("clientType", "android");
            json.put("data", data);

            if (!TextUtils.isEmpty(params)) {
                // params must be a JSON object string. Anything else throws here, is caught below,
                // and nothing is posted.
                json.put("params", new JSONObject(params));
            }

            TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                @Override
                public void run() {
                    // The finished JSON string is handed to the web view's postData on the main
                    // thread.
                    webView.postData(json.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅接口
     */
    public void addListener(JsActionListener listener) {
        if (listener == null) {
            return;
        }
        // Listeners share the "javascript" key that notifyListeners reads, which is how they
        // receive every dispatched action.
        addListener("javascript", listener);
    }

    /**
     * 注销H5界面标识
     */
    public void unregisterWebView(CustomX5WebView webView) {
        if (webView == null) {
            return;
        }

        int tag = webView.getWebTag();
        // A tag of -1 is what registerWebView returns for a null view, and it is never a key in
        // the map, so there is nothing to remove.
        if (tag == -1) {
            return;
        }
        synchronized (webViews) {
            webViews.remove(tag);
        }
    }

    /**
     * 设置H5缓存
     */
    public void setWebCache(String key, String value) {
        // Empty keys are ignored; the value is stored as given under the key.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        storage.putString(key, value);
    }

    /**
     * 移除订阅接口
     */
    public void removeListener(JsActionListener listener) {
        if (listener == null) {
            return;
        }
        removeListener("javascript", listener);
    }

    /**
     * 注册H5界面标识
     */
    public int registerWebView(CustomX5WebView webView) {
        // Null gives -1. Otherwise the view is stored under the current counter, which is then
        // advanced, so the first registration gets 1000 and the next 1001.
        if (webView == null) {
            return -1;
        }

        synchronized (webViews) {
            webViews.put(JavascriptManager.nextWebTag, webView);
            int currentTag = JavascriptManager.nextWebTag;
            JavascriptManager.nextWebTag++;

            return currentTag;
        }
    }

    /**
     * 清除H5缓存
     */
    public void clearCache() {
        // Clears both the in-memory map and every entry of the "javascript" preference store.
        webCache.clear();
        storage.clearAll();
    }

    /**
     * 获取同步返回结果
     */
    public JSONObject getSyncResult(int page, String action, String agreementId, JSONObject data, String params) {
        // Only these seven actions produce a synchronous reply; any other action returns null and
        // is left to handleAction.
        if ("hasUnreadMsg".equals(action)) {//是否有未读消息
            return getUnreadMsgResult();
        } else if ("checkAppVersion".equals(action)) {//获取APP版本信息
            return getAppVersionJson();
        } else if ("getUserInfo".equals(action)) {//获取当前用户信息
            return getUserInfoJson();
        } else if ("getUserTicket".equals(action)) {//获得当前用户的应用Ticket
            return getUserTicketJson(page, data, agreementId);
        } else if ("getNavigationBarHeight".equals(action)) {//获取Navigation高度
            return getNavigationBarHeightJson();
        } else if ("get_sessionId".equals(action)) {//获取登录标识信息
            return getSessionIdJson();
        } else if ("getDeviceId".equals(action)) {//获取设备标识信息
            return getDeviceIdJson();
        }

        return null;
    }

    /**
     * 构建消息JSON
     */
    public String buildActionMessage(String action) {
        return buildActionMessageWithData(action, null);
    }

    /**
     * 构建消息JSON
     */
    public String buildActionMessageWithData(String action, JSONObject data) {
        // Builds {"actionType":action}, plus "data" when it is given. Unlike evaluateAction, it
        // adds no clientType, agreementId or params, and it returns null for an empty action or a
        // JSON failure.
        if (TextUtils.isEmpty(action)) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("actionType", action);
            if (data != null) {
                json.put("data", data);
            }

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 同步H5交互消息
     */
    public void dispatchSyncResult(int page, String action, String agreementId, final JSONObject data, String params) {
        // A non-null result goes straight back to the same page under the same action name; for
        // example, "checkAppVersion" gets {"version":...}.
        JSONObject result = getSyncResult(page, action, agreementId, data, params);

        if (result == null) {
            return;
        }

        evaluateActionByIndex(page, action, agreementId, result, params);
    }

    /**
     * 交互前期统一处理
     */
    public void dispatchAction(final int page, final JsActionListener actionListener, final String action, final String agreementId, final JSONObject data, final String params) {
        // Order matters here. Sync replies go out first, then handleAction runs on the calling
        // thread, and only then are the per-call listener and the registered listeners reached
        // through post. Every action passes through all four steps, so one action can be both
        // answered and handled.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        //同步
        dispatchSyncResult(page, action, agreementId, data, params);

        //异步
        handleAction(page, action, agreementId, data, params);

        //回调
        post(new Runnable() {
            @Override
            public void run() {
                // The per-call listener may be null; that is checked only when the posted runnable
                // runs.
                if (actionListener != null) {
                    actionListener.onAction(page, action, agreementId, data, params);
                }
            }
        });

        //观察者
        notifyListeners(page, action, agreementId, data, params);
    }

    /**
     * 拼装获取Navigation高度的结果
     */
    public JSONObject getNavigationBarHeightJson() {
        JSONObject result = new JSONObject();
        try {
            // The status bar height in px is converted to dp and 50 is added: if px2dp yields 24,
            // the reply is {"height":74.0}.
            float notchHeight = DisplayUtils.px2dp(AppContextHolder.getAppContext(), com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(AppContextHolder.getMainActivity()));
            result.put("height", notchHeight + 50.0F);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取H5缓存
     */
    public String getWebCache(String key) {
        // Empty keys return null; any other key is read from storage.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String value = storage.getString(key);
        return value;
    }
}
