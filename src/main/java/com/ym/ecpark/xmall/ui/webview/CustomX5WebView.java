/*
 * Hosts the app's web pages in a Tencent X5 WebView and sets up settings, a JavaScript bridge, the
 * user agent and the WebView and chrome clients when it is built. Every plain loadUrl adds
 * Referer, client version and, for the app's own H5 host, the login token. A stack of finished
 * page URLs lets back navigation skip redirect chains, and URLs seen in onPageStarted record
 * payment state so that a later back or reload returns to the payment page. HTML file inputs open
 * the camera, gallery or a file picker; the host must pass activity results to
 * handleActivityResult, which delivers a Uri back to the page, and must call destroy so that
 * compressed temporary images are deleted.
 */
package com.ym.ecpark.xmall.ui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ym.ecpark.common.push.bean.DeepLinkBean;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.LocationHelper;
import com.ym.ecpark.common.utils.StorageUtils;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.UriPathUtils2;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.javascript.manager.JsActionListener;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.context.AppContextHolder;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.common.utils.FileHelper;
import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用tencent的X5浏览器
 */
public class CustomX5WebView extends WebView {

    /**
     * Optional. While it is null, showProgress, hideProgress and the ticker do nothing.
     */
    private ProgressBar progressBar;
    /**
     * Enabled and disabled from onScrollChanged so that pull-to-refresh works only at the top of
     * the page.
     */
    private SwipeRefreshLayout refreshLayout;
    private TitleListener titleListener;
    private JavascriptBridge jsBridge;
    /**
     * Stays -1 until setJavascriptBridgeTag runs with a bridge present.
     */
    private int webTag = -1;
    private PageListener pageListener;
    private RequestStateListener requestStateListener;
    /**
     * Created at the end of initSettings. It stays null if getSettings returned null, and then
     * adding a listener or scrolling will fail.
     */
    private List<ScrollListener> scrollListeners;

    /**
     * At most one of the two pending file callbacks is set per chooser request, depending on which
     * chrome callback fired. Each is nulled after it gets a value, so it is never answered twice.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;
    // 是否在新页面打开跳转的url
    private boolean jumpSecondPage;

    /**
     * Consumed by the next doUpdateVisitedHistory, which clears the history once.
     */
    private boolean needClearHistory;

    /**
     * Set when an Alipay render page starts, or when a payment app is launched while payUrl is
     * known. Cleared by reloadOrLoadPayUrl or by the gateway's call_back_url redirect.
     */
    private boolean payNeedReload = false;

    /**
     * When true, goBack returns to payUrl (or reloads) instead of navigating back.
     */
    private boolean payReturnPending = false;

    /**
     * The most recent payment or cashier-desk page URL seen in onPageStarted.
     */
    private String payUrl = null;

    /**
     * Set by the deposit-record page. It is read through isDepositRecord and cleared by
     * loadMemberWallet.
     */
    private boolean depositRecord = false;

    private String memberWalletUrl = null;

    /**
     * Written by takePhoto before the camera starts. handleActivityResult reads it for request 334
     * and then always clears it.
     */
    private String cameraImagePath;

    /**
     * Set by the host through setBackClick. It is reset in shouldOverrideUrlLoading and
     * onPageFinished, so it only affects the navigation that follows.
     */
    private boolean backClickEnabled;
    /**
     * Turned on in shouldOverrideUrlLoading when a back press meets a pending redirect. Nothing in
     * this class turns it off again.
     */
    private boolean useStackBack;

    /**
     * onPageFinished pushes each finished URL unless a redirect was detected, so the top entry is
     * normally the current page.
     */
    private final Stack<String> urlStack = new Stack<>();
    private PageWebViewClient webClient;

    /**
     * All three constructors end in initSettings, so every instance has the same settings and
     * clients.
     */
    public CustomX5WebView(Context context) {
        super(context);
        initSettings();
    }

    public CustomX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public CustomX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public void addScrollListener(ScrollListener listener) {
        this.scrollListeners.add(listener);
    }

    /**
     * 通过callJsFunc调用js方法
     */
    public void callJsFunction(String method) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        // Single quotes are escaped so the name cannot close the JS string literal. For example,
        // it's becomes callJsFunc('it\'s'). Backslashes are left as they are.
        callJsMethod("callJsFunc('" + method.replace("'", "\\'") + "')");
    }

    public void callJsMethod(String method) {
        callJsMethod(method, null);
    }

    /**
     * The callback receives the script's result as a string. Any Throwable from evaluateJavascript
     * is printed and swallowed, and in that case the callback never fires.
     */
    public void callJsMethod(String method, ValueCallback<String> callback) {
        if (TextUtils.isEmpty(method)) {
            return;
        }

        Logger.getInstance().log("xmall_webview", "CustomX5WebView callJsMethod method = " + method);

        try {
            evaluateJavascript("javascript:" + method, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isDepositRecord() {
        return depositRecord;
    }

    public boolean isJumpSecondPage() {
        return jumpSecondPage;
    }

    public boolean isPayNeedReload() {
        return payNeedReload;
    }

    @Override
    public boolean canGoBack() {
        // In stack mode the top entry is the current page and the entry below it is the back
        // target. Stack [A,B,C] can go back, but [A,B] cannot, because getNextUrl only pops when
        // there are more than two entries.
        if (useStackBack) {
            // 有栈 && 大于2才可以返回
            return !urlStack.isEmpty() && urlStack.size() > 2;
        }
        return super.canGoBack();
    }

    @Override
    public void destroy() {
        // The synchronized block pairs with FileResultTask, which adds paths from its own run.
        // Setting the list to null makes a second destroy do nothing.
        super.destroy();

        synchronized (this) {
            if (tempFilePaths != null) {
                for (String tmpFile : tempFilePaths) {
                    FileHelper.deleteFile(tmpFile);
                }

                tempFilePaths = null;
            }
        }
    }

    /**
     * Returns -1 while there is no bridge, which matches the starting value of webTag.
     */
    public int getJavascriptBridgeTag() {
        if (jsBridge == null) {
            return -1;
        }
        return jsBridge.getTag();
    }

    public TitleListener getOnTitleListener() {
        return titleListener;
    }

    /**
     * Uses the newest entry of the back-forward list as the Referer. Returns an empty string when
     * there is no history, and loadUrl then leaves the header out.
     */
    public String getReferrerUrl() {
        String ref = "";
        WebBackForwardList list = copyBackForwardList();
        if (list != null && list.getSize() > 0) {
            WebHistoryItem item = list.getItemAtIndex(list.getSize() - 1);
            ref = item.getUrl();
        }
        return ref;
    }

    public int getWebTag() {
        return webTag;
    }

    @Override
    public void goBack() {
        // Checks are made in this order: a pending payment return first, then stack-based back,
        // then native history.
        if (payReturnPending) {
            reloadOrLoadPayUrl();
        } else {
            if (useStackBack) {
                // For stack [A,B,C] this pops C and B and loads B, leaving [A]. When B finishes
                // loading, onPageFinished pushes it back, giving [A,B].
                String url = getNextUrl();
                loadUrl(url);
            } else {
                super.goBack();
            }
        }
    }

    /**
     * Loads the recorded payment page if there is one and otherwise reloads. It then resets all
     * three payment fields so that the next back press behaves normally.
     */
    public void reloadOrLoadPayUrl() {
        if (TextUtils.isEmpty(payUrl)) {
            reload();
        } else {
            loadUrl(payUrl);
        }

        payNeedReload = false;
        payReturnPending = false;
        payUrl = null;
    }

    /**
     * Opens the wallet URL recorded in onPageStarted and clears the deposit-record state.
     */
    public void loadMemberWallet() {
        this.loadUrl(memberWalletUrl);
        this.depositRecord = false;
        this.memberWalletUrl = null;
    }

    /**
     * 处理上传文件的返回结果
     */
    public void handleActivityResult(final int requestCode, int resultCode, Intent data) {
        FileResultTask task = null;

        // A result other than OK, or a non-camera request with no data, cancels both callbacks so
        // the page's file input can be used again. The camera request 334 may have null data
        // because the photo is written to cameraImagePath, not returned in the Intent. The chooser
        // dialog's cancel path also comes here, as (333, 0, null).
        if (resultCode != Activity.RESULT_OK || (requestCode != 334 && data == null)) {
            cancelFileCallbacks();
            cameraImagePath = null;
            return;
        }

        // The dialog stays up until FileResultTask.onEnd dismisses it on the UI thread.
        showLoading();

        if (requestCode == 334) {
            // If no photo path was recorded, task stays null and the else branch below dismisses
            // the loading dialog and cancels the callbacks.
            if (StringUtils.isNotEmpty(cameraImagePath)) {
                task = new FileResultTask(requestCode, cameraImagePath);
            }
        } else {
            Uri uri = data.getData();
            task = new FileResultTask(requestCode, uri);
        }

        if (task != null) {
            // The task hands its result back with post(), so it can run off the UI thread.
            TaskHelper.execute(1, task);
        } else {
            dismissLoading();
            cancelFileCallbacks();
        }

        // Cleared so that a later result cannot reuse an old photo path.
        cameraImagePath = null;
    }

    @Override
    public void loadUrl(String url) {
        // Called for the initial load and for stack-based back. Each call rebuilds the headers, so
        // the token is read again every time.
        Map<String, String> header = new HashMap<>();
        String ref = this.getReferrerUrl();
        if (!TextUtils.isEmpty(ref)) {
            header.put("Referer", ref);
        }
        header.put("clientVersion", SystemUtil.getVersionName(getContext()));
        // the token goes only to the app's own H5 host, not to payment or other outside pages
        if (AppContext.getInstance().getUserManager().isLogin() && TextUtils.equals(UrlUtils.getHost(url), UrlUtils.getHost(UrlConfig.h5Host))) {
            header.put("token", AppContext.getInstance().getUserManager().getToken());
        }
        // Passes through the two-argument overload below, which logs the URL before the real load.
        this.loadUrl(url, header);
    }

    public void postData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Quotes are escaped the same way as in callJsFunction, because JSON text may contain
        // apostrophes.
        callJsMethod("postData('" + data.replace("'", "\\'") + "')");
    }

    public void postActionMessage(String type, String method, JSONObject data, String params) {
        // Builds {actionType, agreementId?, clientType:"android", data, params?}. params must be
        // JSON object text. Invalid params throw a JSONException, which is caught, and nothing is
        // posted. A null data drops the key, because org.json's put with null removes the mapping.
        JSONObject json = new JSONObject();
        try {
            json.put("actionType", type);

            if (!TextUtils.isEmpty(method)) {
                json.put("agreementId", method);
            }

            json.put("clientType", "android");

            json.put("data", data);

            if (!TextUtils.isEmpty(params)) {
                json.put("params", new JSONObject(params));
            }

            postData(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (refreshLayout != null) {
            // 在页面顶部可以刷新,其他位置不能刷新
            if (t != 0 && t != 1) {
                if (refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(false);
                }
            } else {
                if (!refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(true);
                }
            }
        }

        // Listeners run after the refresh toggle, in the order they were added.
        for (ScrollListener listener : scrollListeners) {
            listener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public void removeScrollListener(ScrollListener listener) {
        this.scrollListeners.remove(listener);
    }

    public void reloadWebPage() {
        // Asks the page to handle the reload itself. Only a reply like
        // {"actionType":"reLoadWebPage","data":{"code":200}} skips the native reload. Text that is
        // not JSON, another action, a missing data object or a code such as 500 all lead to
        // reload().
        sendUserInfoToJs(value -> {
            boolean reload = true;
            JSONObject json = null;
            try {
                json = new JSONObject(value);
            } catch (JSONException e) {
            }
            if (json != null) {
                String action = json.optString("actionType");
                if ("reLoadWebPage".equals(action)) {
                    JSONObject react = json.optJSONObject("data");
                    if (react != null) {
                        int code = react.optInt("code");
                        if (code == 200) {
                            reload = false;
                        }
                    }
                }
            }

            if (reload) {
                reload();
            }
        });

    }

    public void sendUserInfoToJs(ValueCallback<String> callback) {
        // Stays empty when there is no user or serialization throws, so the page is called with
        // reLoadWebPage('').
        String userInfoStr = "";
        UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
        if (userInfo != null) {
            try {
                userInfoStr = JsonUtils.toJson(userInfo, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callJsMethod("reLoadWebPage('" + userInfoStr + "')", callback);
    }

    public void setBackClick(boolean b) {
        backClickEnabled = b;
    }

    public void setJavascriptBridgeTag(int tag) {
        // The tag is ignored while the bridge is missing, which keeps webTag at -1.
        if (jsBridge == null) {
            return;
        }
        webTag = tag;
        jsBridge.setTag(tag);
    }

    public void setJavascriptObserver(JsActionListener listener) {
        // Expects jsBridge to exist, which it does once initSettings has run past getSettings.
        jsBridge.setObserver(listener);
    }

    public void setJumpSecondPage(boolean jumpSecondPage) {
        this.jumpSecondPage = jumpSecondPage;
    }

    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    public void setOnRequestStateListener(RequestStateListener requestStateListener) {
        this.requestStateListener = requestStateListener;
    }

    public void setOnTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setPayNeedReload(boolean payNeedReload) {
        this.payNeedReload = payNeedReload;
    }

    public void setProgressbar(ProgressBar progressbar) {
        this.progressBar = progressbar;
    }

    public void setSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        this.refreshLayout = swipeRefreshLayout;
    }

    /**
     * 带自定义header加载url
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        Logger.getInstance().log("xmall_webview", "CustomX5WebView loadUrl header url = " + url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void initSettings() {
        final WebSettings settings = this.getSettings();
        if (settings == null) {
            return;
        }

        settings.setJavaScriptEnabled(true);
        // A fixed 100% text zoom stops the system font size from rescaling page text.
        settings.setTextZoom(100);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        settings.setSaveFormData(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // App cache, database and geolocation data each go into their own directory under the
        // app's private storage.
        settings.setAppCachePath(this.getContext().getDir("web_app_cache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(this.getContext().getDir("web_databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File access is allowed above, but file URLs may not read from any origin.
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(2);
            try {
                // Any Throwable from this static platform call is only printed, so setup carries
                // on.
                android.webkit.WebView.enableSlowWholeDocumentDraw();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        this.setDrawingCacheEnabled(true);
        jsBridge = new JavascriptBridge();
        // Page scripts reach the bridge as the global object named local.
        this.addJavascriptInterface(jsBridge, "local");

        // The WebView client is kept in a field, while the chrome client is only referenced by the
        // view.
        webClient = new PageWebViewClient();
        this.setWebViewClient(webClient);
        this.setWebChromeClient(new FileChooserChromeClient());

        // 定位过期时重新定位一次
        if (LocationHelper.getInstance().isLocationExpired()) {
            // When the stored location is stale, this starts a location request. The listener
            // unregisters itself on the first callback.
            LocationHelper.getInstance().startLocationListening(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    LocationHelper.getInstance().stopLocationListening(this);
                }
            });
        }

        // 在原有UA的基础上添加版本、渠道、定位等信息
        String defaultUa = settings.getUserAgentString();
        // Appends app version, channel, longitude then latitude, and platform markers to the
        // default agent string. The coordinates are read once, here, from LocationHelper.
        String ua = defaultUa
                + " XMall/" + SystemUtil.getVersionName(this.getContext())
                + " ChannelId/8"
                + " location/" + LocationHelper.getInstance().getLongitude() + ","
                + LocationHelper.getInstance().getLatitude()
                + " PlatformId/1"
                + " /third_channel";

        Logger.getInstance().log("xmall_webview", "CustomX5WebView initWebView UA = " + ua);
        settings.setUserAgentString(ua);

        // This is the last step, so an early return above leaves the list null.
        scrollListeners = new ArrayList<>();
    }

    /**
     * Pops and returns the top URL, or null when the stack is empty.
     */
    private String getLastUrl() {
        String url = null;
        if (!urlStack.isEmpty()) {
            url = urlStack.pop();
        }
        return url;
    }

    /**
     * Needs at least three entries. It discards the current page and returns and removes the one
     * below it. With two or fewer entries it returns null and pops nothing.
     */
    private String getNextUrl() {
        String url = null;
        if (!urlStack.isEmpty()) {
            if (urlStack.size() > 2) {
                urlStack.pop();
                url = urlStack.pop();
            }
        }
        return url;
    }

    private void openCameraOrPicker(String acceptType) {
        // Only an accept type containing "video" goes straight to video capture. Null, image or
        // any other type shows the chooser dialog.
        if (acceptType != null && acceptType.contains("video")) {
            openCamera();
        } else {
            showChooserDialog();
        }
    }

    private void openCamera() {
        // The result returns under 1123, and FileResultTask then delivers the returned Uri
        // unchanged. Any exception here, including one from a null main activity, only shows a
        // toast.
        Activity activity = AppContextHolder.getMainActivity();

        try {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            activity.startActivityForResult(takeVideoIntent, 1123);
        } catch (Exception e) {
            ToastUtils.show(getContext(), "打开摄像头失败!!!");
            e.printStackTrace();
        }
    }

    private void showChooserDialog() {
        // Each option dismisses the dialog before acting. Plain dismissal does not fire the cancel
        // listener, so choosing an option keeps the pending callbacks.
        final Dialog dlg = new Dialog(getContext(), R.style.MessageDialogStyle);
        dlg.setContentView(R.layout.dialog_choose_pic_2);
        ((TextView) dlg.findViewById(R.id.window_taskphoto)).setOnClickListener(view -> {
            DialogUtils2.dismissSafely(dlg);

            // 询问权限
            Activity activity = AppContextHolder.getMainActivity();
            // Requests the camera permission through the permission helper. The result goes to a
            // CameraPermissionListener bound to this view.
            com.easypermission.a re = com.easypermission.a.e(activity);
            re.b(com.easypermission.c_2.a);
            re.d(new CameraPermissionListener(this));
        });

        ((TextView) dlg.findViewById(R.id.window_albumphoto)).setOnClickListener(view -> {
            DialogUtils2.dismissSafely(dlg);
            // If the gallery or file picker cannot start, the callbacks are cancelled at once,
            // because no activity result will arrive.
            if (!openGallery()) {
                cancelFileCallbacks();
            }
        });

        ((TextView) dlg.findViewById(R.id.select_file)).setOnClickListener(view -> {
            DialogUtils2.dismissSafely(dlg);
            if (!openFilePicker()) {
                cancelFileCallbacks();
            }
        });

        ((TextView) dlg.findViewById(R.id.window_cancel)).setOnClickListener(view -> {
            dlg.cancel();
        });

        // Cancel fires for the Cancel button and the back key. Passing result code 0 takes the
        // cancel branch of handleActivityResult.
        dlg.setOnCancelListener(dialog -> {
            // 处理cancel返回时,需要重置file chooser
            handleActivityResult(333, 0, null);
        });

        DialogUtils2.showSafely(dlg);
    }

    private void showProgress() {
        if (progressBar != null) {
            ViewUtils.setVisibilityIfChanged(progressBar, VISIBLE);
            // Starts the ticker loop, which keeps reposting itself until hideProgress removes it.
            post(progressTicker);
        }
    }

    /**
     * Package-private so that other classes in this package can call it. The dialog cannot be
     * cancelled: the negative button opens this app's system settings page, and the positive
     * button only closes the dialog.
     */
    final void showCameraPermissionDialog() {
        DialogBuilder db = new DialogBuilder(AppContextHolder.getActivity());
        db.setMessage("拍照功能需要开启权限才可以正常使用，请前往系统设置中授予应用权限!");
        db.setNegativeText("前往设置");
        db.setNegativeListener(v -> {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + AppContextHolder.getActivity().getPackageName());
                intent.setData(uri);
                AppContextHolder.getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.getDialog().dismiss();
        });
        db.setPositiveListener(v -> db.getDialog().dismiss());
        db.setCancelable(false);
        DialogUtils2.showDialog(AppContextHolder.getActivity(), db);
    }

    private void showLoading() {
        // Created once and reused. It cannot be cancelled, so it stays until dismissLoading runs.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils2.createMessageDialogById(getContext(), R.string.loading);
            loadingDialog.setCancelable(false);
        }
        DialogUtils2.showSafely(loadingDialog);
    }

    final void takePhoto() {
        Activity mainActivity = AppContextHolder.getMainActivity();
        if (mainActivity == null) {
            return;
        }
        try {
            //创建file对象，用于存储拍照后的图片
            File outputImage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            //目录不存在则创建
            if (!outputImage.exists()) {
                outputImage.mkdir();
            }

            outputImage = new File(outputImage, System.currentTimeMillis() + ".jpeg");
            // Recorded before the camera starts, because the camera result under 334 carries no
            // path.
            cameraImagePath = outputImage.getAbsolutePath();

            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果在Android7.0以上,使用FileProvider获取Uri
                imageUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileProvider", outputImage);
            } else {
                imageUri = Uri.fromFile(outputImage);
            }

            //跳转到调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            //设置拍照后图片保存到文件中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            mainActivity.startActivityForResult(intent, 334);
        } catch (Exception e) {
            // Any failure, such as having no camera app, answers the page with null and shows an
            // error message.
            cancelFileCallbacks();
            DialogUtils2.showMessageRes(getContext(), R.string.error_notfound_camera);
        }
    }

    private boolean openFilePicker() {
        boolean result = false;

        Activity activity = null;
        // The picker can only start when the view's own context is an Activity. It returns true
        // only after the intent was actually launched.
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }

        if (activity == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            // Accepts any MIME type, but only content that can be opened as a stream. The result
            // comes back under 333.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intent, 333);
            result = true;
        } catch (Exception e) {
            DialogUtils2.showMessageRes(getContext(), R.string.error_notfound_filemanager);
        }
        return result;
    }

    private boolean openGallery() {
        boolean result = false;

        Activity activity = null;
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }

        if (activity == null) {
            return false;
        }
        try {
            // Picks from external images, and the result comes back under 555.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, 555);

            result = true;
        } catch (Exception e) {
            DialogUtils2.showMessageRes(getContext(), R.string.error_notfound_gallery);
        }
        return result;
    }

    private void openUrlInNewPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A URL that formatUrl turns into an empty string is dropped.
        url = UrlUtils.formatUrl(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebViewBean bean = new WebViewBean();
        bean.setUrl(url);

        Bundle data = new Bundle();
        data.putSerializable("webview_bean", bean);

        // Opens the page registered under id 1015, passing the URL in a WebViewBean stored under
        // "webview_bean".
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, data);
    }

    public interface ScrollListener {
        void onScrolled(View view, int x, int y, int oldx, int oldy);
    }

    public interface TitleListener {
        void onTitleReceived(CustomX5WebView webView, String title);
    }

    /**
     * onError receives either a WebView error code or an HTTP status such as 404, depending on
     * which callback reported it.
     */
    public interface RequestStateListener {
        void onPageStart();

        void onPageFinish();

        void onError(int code);
    }

    public interface PageListener {
        void onPageStarted2(WebView webView, String url, Bitmap favicon);

        void onPageFinished2(WebView webView, String url);
    }

    private class PageWebViewClient extends WebViewClient {

        /**
         * Set in onPageStarted when a back navigation starts a URL that is already deeper in the
         * stack. It stops onPageFinished from pushing that URL and turns on stack mode at the next
         * override after a back press.
         */
        private boolean redirectPending = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.getInstance().log("xmall_webview", "CustomWebViewClient shouldOverrideUrlLoading url = " + url);

            // A back press that meets a pending redirect switches the view to stack-based back and
            // asks for the history to be cleared.
            if (backClickEnabled &&
                    (redirectPending)) {
                CustomX5WebView.this.setNeedClearHistory(true);
                CustomX5WebView.this.useStackBack = true;
            }

            if (backClickEnabled && useStackBack) {
                // 当前url已在栈中, 这里需要pop再次获取
                url = getLastUrl();

                // 支付页面多pop一次
                if (!TextUtils.isEmpty(url) && url.contains("/wap/do-payment.html")) {
                    url = getLastUrl();
                }
            }

            // Cleared here so that only the first override after a back press sees it.
            backClickEnabled = false;

            if (handleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            super.doUpdateVisitedHistory(webView, s, b);

            // Runs once per request. For example, opening the deposit-record page drops the
            // earlier history, so native back cannot return into it.
            if (needClearHistory) {
                needClearHistory = false;
                webView.clearHistory();
            }
        }

        /*
         * 页面加载完成
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // A finished WeChat Pay page sends the view back right away through the overridden
            // goBack.
            if (url.contains("https://wx.tenpay.com")) {
                goBack();
            }

            hideProgress();

            if (pageListener != null) {
                pageListener.onPageFinished2(webView, url);
            }

            if (requestStateListener != null) {
                requestStateListener.onPageFinish();
            }

            // Redirect targets found by popUrlsUntil are not pushed, so the stack holds only pages
            // that were reached directly.
            if (!redirectPending) {
                urlStack.push(url);
            }

            // Both flags are reset after every finished page, so a redirect state lasts for a
            // single load at most.
            backClickEnabled = false;
            redirectPending = false;
        }

        /*
         * 页面开始加载
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            showProgress();

            super.onPageStarted(webView, url, favicon);

            if (pageListener != null) {
                pageListener.onPageStarted2(webView, url, favicon);
            }

            if (requestStateListener != null) {
                requestStateListener.onPageStart();
            }

            // Payment and cashier-desk pages become the target for a later payment return. The
            // gateway redirect check that follows clears that target once the payment callback URL
            // starts.
            if (url.contains("/wap/payment.html")) {
                payUrl = url;
            }

            if (url.contains("render.alipay.com")) {
                payNeedReload = true;
            }

            if (url.contains("/wap/cashier/desk")) {
                payUrl = url;
            }

            // 支付完成重定向地址
            if (url.startsWith("https://wappaygw.alipay.com/service/rest.htm") &&
                    url.contains("call_back_url")) {
                payUrl = null;
                payNeedReload = false;
            }

            if (url.contains("/wap/member-wallet.html")) {
                memberWalletUrl = url;
            }

            if (url.contains("/frontpage/socialEcom/depositRecord.html")) {
                depositRecord = true;

                CustomX5WebView.this.setNeedClearHistory(true);
            }

            // The card cashier's index and invoke actions also set payReturnPending, so the next
            // goBack returns to payUrl instead.
            if (url.contains("mcashier.95516.com") &&
                    (url.contains("index.action") || url.contains("invoke.action"))) {
                payNeedReload = true;
                payReturnPending = true;
            }

            if (backClickEnabled) {
                // 支付等url重定向操作
                redirectPending = CustomX5WebView.this.popUrlsUntil(url);
            }
        }

        /** sdk >= 23 */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Errors are written at both error and warn level. Only main-frame errors reach the
            // listener, so subresource failures are only logged.
            if (request != null && error != null) {
                String errLog = "CustomWebViewClient onReceivedError" +
                        " errorCode = " + error.getErrorCode() +
                        " description = " + error.getDescription() +
                        " url = " + request.getUrl();

                Logger.getInstance().error("xmall_webview", errLog);
                Logger.getInstance().warn("xmall_webview", errLog);
            }

            if (requestStateListener != null && request.isForMainFrame()) {
                requestStateListener.onError(error.getErrorCode());
            }
        }

        /** sdk >= 23 */
        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(webView, request, errorResponse);
            // The HTTP status goes to the listener only for the main frame.
            if (requestStateListener != null && request.isForMainFrame()) {
                requestStateListener.onError(errorResponse.getStatusCode());
            }

            if (request != null && errorResponse != null) {
                String errLog = "CustomWebViewClient onReceivedHttpError" +
                        " errorCode = " + errorResponse.getStatusCode() +
                        " reasonPhrase = " + errorResponse.getReasonPhrase() +
                        " url = " + request.getUrl();

                Logger.getInstance().error("xmall_webview", errLog);
                Logger.getInstance().warn("xmall_webview", errLog);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Every SSL error cancels the load without asking the user.
            sslErrorHandler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Returns early on API 23 and above, where the request-based overload reports errors,
            // so each error reaches the listener only once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            if (requestStateListener != null) {
                requestStateListener.onError(errorCode);
            }
        }

        /**
         * 处理特殊的url, 返回true表示已处理
         */
        private boolean handleUrl(WebView webView, String url) {
            // A return of true means the URL is consumed. An empty URL falls through to the
            // default, while a URL with no scheme is swallowed. The checks run in a fixed order:
            // tel, xmall, second-page mode, login, alipay schemes, the SDK interceptor, sms and
            // weixin pay.
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return true;
            }

            String realUrl = null;

            if ("tel".equals(scheme)) {

                // "tel:12345" dials "12345". Anything after the first colon, including query text,
                // is passed on.
                realUrl = getSchemeValue(url);

                // 直接拨号
                DeviceUtils.dialPhone(getContext(), realUrl);

                return true;
            } else if ("xmall".equals(scheme)) {
                DeepLinkBean bean = new DeepLinkBean();
                bean.setUri(uri);
                bean.setScheme(scheme);

                String host = uri.getHost();

                if (TextUtils.isEmpty(host)) {
                    return true;
                }

                bean.setHost(host);

                AppContext.getInstance().getPushLogicManager().handleDeepLink(bean);
                return true;
            } else if (isJumpSecondPage()) {
                Logger.getInstance().log("xmall_webview", "CustomWebViewClient jumpSecondPage url = " + url);

                // In second-page mode every URL other than the original page opens in a new page.
                // This branch comes before the login and payment checks, so it also catches those
                // URLs.
                if (!url.equals(CustomX5WebView.this.getOriginalUrl())) {
                    openUrlInNewPage(url);

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            } else if (url.contains("passport-gologin.html")) {
                Logger.getInstance().error("xmall_error", "CustomWebViewClient overrideUrlLoading url.contains(YmConstant.URL_LOGIN) must exitToLoginPage");
                Logger.getInstance().warn("xmall_error", "CustomWebViewClient overrideUrlLoading url.contains(YmConstant.URL_LOGIN) must exitToLoginPage");

                // Opens the page registered under id 1001 in place of the web login page.
                AppContext.getInstance().getPageLogicManager().openPage(1001);

                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    if (StringUtils.isNotEmpty(payUrl)) {
                        payNeedReload = true;
                    }

                } catch (Exception e) {
                    DialogUtils2.showMessageRes(getContext(), R.string.app_no_exist);
                }
                return true;
            } else {
                // The Alipay SDK decides whether this URL is an H5 payment it takes over. When it
                // does, the override returns true and the result arrives later in the callback.
                final boolean isPayIntercepted = new PayTask(AppContextHolder.getMainActivity())
                        .payInterceptorWithUrl(url, true, new H5PayCallback() {
                            @Override
                            public void onPayResult(com.alipay.sdk.util.H5PayResultModel payResult) {
                                if (payResult != null) {
                                    final String resultCode = payResult.getResultCode();
                                    String returnUrl = payResult.getReturnUrl();

                                    Logger.getInstance().log("xmall_webview", "CustomWebViewClient onPayResult" +
                                            " resultCode = " + resultCode +
                                            " returnUrl = " + returnUrl);
                                }

                                // 支付返回后, 刷新一次页面
                                if (StringUtils.isNotEmpty(payUrl)) {
                                    payNeedReload = true;
                                }
                            }
                        });

                if (isPayIntercepted) {
                    Logger.getInstance().log("xmall_webview", "CustomWebViewClient overrideUrlLoading isIntercepted");
                    return true;
                }

                if (url.startsWith("sms:")) {
                    try {
                        String phoneNumber = null, message = null;
                        // "sms:12345?body=hi%20there" splits into "12345" and "hi%20there", and
                        // the body is decoded to "hi there". Removing every "?" joins the number
                        // and body before splitting on "body=". The message is only sent when the
                        // number passes isGlobalPhoneNumber, but the URL is consumed either way.
                        String[] recipient = url.split(":");
                        int size = recipient.length;
                        if (size > 1) {
                            recipient = recipient[1].replace("?", "").split("body=");
                            phoneNumber = recipient[0];

                            // 消息decode
                            message = recipient.length > 1 ? Uri.decode(recipient[1]) : null;
                        }
                        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.parse("smsto:" + phoneNumber));
                            intent.putExtra("sms_body", message);
                            AppContextHolder.getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // 启动微信支付
                if (url.startsWith("weixin://wap/pay?")) {
                    // Launches the WeChat payment URL. A missing app shows a message, and the URL
                    // is consumed either way.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    try {
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        DialogUtils2.showMessageRes(getContext(), R.string.wechat_not_installed);
                    }
                    return true;
                }
            }

            // Returning false lets the WebView load the URL itself.
            return false;
        }

        /**
         * Returns the text after the first colon, or null when the URL is empty or has no colon.
         */
        private String getSchemeValue(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            String scheme = null;
            try {
                if (url.contains(":")) {
                    scheme = url.substring(url.indexOf(":") + 1);
                }
            } catch (Exception e) {
            }
            return scheme;
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        // For Android 5.0
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            String acceptType = null;
            if (fileChooserParams != null &&
                    fileChooserParams.getAcceptTypes() != null &&
                    fileChooserParams.getAcceptTypes().length > 0) {
                // Only the first accept type is used to choose between capture and the chooser.
                acceptType = fileChooserParams.getAcceptTypes()[0];
            }

            Logger.getInstance().log("xmall_webview", "CustomWebChromeClient onShowFileChooser 5.0 acceptType = " + acceptType);

            // Returning true means the page waits for this callback. deliverFileResult or
            // cancelFileCallbacks must answer it later.
            CustomX5WebView.this.filePathCallback = filePathCallback;

            openCameraOrPicker(acceptType);
            return true;
        }

        // For Android 4.0+
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Logger.getInstance().log("xmall_webview", "CustomWebChromeClient onShowFileChooser 4.0+" +
                    " acceptType = " + acceptType +
                    " capture = " + capture);

            // Older path. It stores the single-Uri callback, which gets the same answer later.
            uploadMessage = valueCallback;

            openCameraOrPicker(acceptType);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Progress at 70 or below does not move the bar. For example, with the bar at 0 and
            // progress 80, the ticker gets a delta of 80 and advances one step every 10 ms.
            if (newProgress > 70 && progressBar != null) {
                progressTicker.setTarget(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (titleListener != null) {
                titleListener.onTitleReceived(CustomX5WebView.this, title);
            }
        }
    }

    /**
     * Built either from a file path (camera) or from a returned Uri (every other request code).
     */
    private class FileResultTask implements Runnable {

        private int requestCode;
        private String filePath;
        private Uri uri;

        FileResultTask(final int requestCode, final String filePath) {
            this.filePath = filePath;
            this.requestCode = requestCode;
        }

        FileResultTask(final int requestCode, Uri uri) {
            this.uri = uri;
            this.requestCode = requestCode;
        }

        protected void onEnd() {
            // Posted so that the dialog is dismissed on the UI thread.
            CustomX5WebView.this.post(() -> {
                dismissLoading();
            });
        }

        @Override
        public void run() {
            // A recorded video's Uri is passed on unchanged, with no path lookup or compression.
            if (1123 == requestCode) {
                post(() -> deliverFileResult(uri));
            } else {
                // Converts the Uri to a file path. If that fails, the raw Uri is delivered
                // instead.
                if (TextUtils.isEmpty(filePath)) {
                    try {
                        filePath = UriPathUtils2.getPath(CustomX5WebView.this.getContext(), uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(filePath)) {
                    post(() -> deliverFileResult(uri));
                } else {
                    // The suffix test is case-sensitive. /x/IMG.jpg gives ext "jpg" and target
                    // <storage>/tmp_<millis>.jpg, which is compressed with a limit argument of
                    // 1024. The result path is recorded so that destroy deletes it.
                    if (filePath.endsWith("jpeg")
                            || filePath.endsWith("jpg")) {
                        String targetFolder = StorageUtils.getStoragePath(CustomX5WebView.this.getContext());
                        String ext = "jpeg";
                        int extPos = filePath.lastIndexOf(".");
                        if (extPos != -1) {
                            ext = filePath.substring(extPos + 1);
                        }
                        String targetFilePath = targetFolder + "/" + "tmp_" + System.currentTimeMillis() + "." + ext;
                        filePath = BitmapUtils.compressToSizeLimit(filePath, targetFilePath, 1024);

                        synchronized (CustomX5WebView.this) {
                            if (tempFilePaths == null) {
                                tempFilePaths = new ArrayList<>();
                            }
                            tempFilePaths.add(filePath);
                        }
                    }

                    // A path that is missing after compression cancels the callbacks and shows an
                    // upload failure toast.
                    if (!TextUtils.isEmpty(filePath) && StorageUtils.isPathExists(filePath)) {
                        Uri tmpUri = UrlUtils.getUriForFile(new File(filePath));
                        post(() -> deliverFileResult(tmpUri));
                    } else {
                        post(() -> cancelFileCallbacks());
                        post(() -> {
                            ToastUtils.show(CustomX5WebView.this.getContext(), "上传文件失败!!!");
                        });
                    }
                }
            }
            // Runs after every branch, so the loading dialog is always dismissed.
            onEnd();
        }
    }

    private class ProgressTicker implements Runnable {
        /**
         * The number of one-unit steps still to take. A negative value leaves the bar where it is.
         */
        private volatile int progressDelta;

        public void setTarget(int target) {
            // The delta is measured from the bar's current value. Lowering the target below the
            // current value makes the delta negative, so the bar stops moving.
            this.progressDelta = target - progressBar.getProgress();
        }

        @Override
        public void run() {
            if (progressBar != null) {
                int p = progressBar.getProgress();
                if (this.progressDelta > 0) {
                    progressBar.setProgress(p + 1);
                    this.progressDelta = this.progressDelta - 1;
                }
                // Reposts itself every 10 ms, even when the delta is 0, until hideProgress removes
                // it or progressBar becomes null.
                CustomX5WebView.this.postDelayed(progressTicker, 10);
            }
        }
    }

    private void deliverFileResult(Uri uri) {
        // A null Uri sends a null array, which tells the page that nothing was chosen. Both
        // callbacks are answered and cleared.
        Uri[] result = null;
        if (uri != null) {
            result = new Uri[1];
            result[0] = uri;
        }

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
    }

    private void cancelFileCallbacks() {
        // Answers any pending callback with null so that the page's file input can fire again.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    // 栈中的URL处理
    private boolean popUrlsUntil(String url) {
        if (urlStack.isEmpty()) {
            return false;
        }

        boolean popped = false;

        // Pops the matched URL and everything above it only when something sits above it. For
        // stack [A,B,C] and URL B, count is 2, so C and B are popped and the result is true. For
        // C, count is 1, so nothing is popped and the result is false.
        int pos = urlStack.indexOf(url);
        if (pos != -1) {
            int count = urlStack.size() - pos;
            if (count > 1) {
                while (count > 0) {
                    urlStack.pop();
                    count--;
                }

                popped = true;
            }
        }
        return popped;
    }

    /**
     * One shared instance, so removeCallbacks in hideProgress matches the runnable that
     * showProgress and the ticker posted.
     */
    private final ProgressTicker progressTicker = new ProgressTicker();

    private void hideProgress() {
        if (progressBar != null) {
            removeCallbacks(progressTicker);
            // Reset to 0 so that the next load starts animating from empty.
            progressBar.setProgress(0);
            ViewUtils.setVisibilityIfChanged(progressBar, GONE);
        }
    }

    private void dismissLoading() {
        DialogUtils2.dismissSafely(loadingDialog);
    }

    /**
     * Created on first use by showLoading and reused after that.
     */
    private Dialog loadingDialog = null;

    /**
     * Guarded by this view's monitor because FileResultTask adds to it while destroy deletes and
     * nulls it.
     */
    private List<String> tempFilePaths = null;
}
