/*
 * Extends the X5 WebView into the app's browser view: construction applies settings, a cached user
 * agent and a JavaScript bridge, and adds a thin progress bar child that follows scrolling. Every
 * load gets Referer and clientVersion headers, and one-argument loads to the app's H5 host also
 * get the token. The inner WebClient intercepts each navigation, hands tel, sms, xmall, alipay and
 * weixin pay links to other apps, forces the login page, opens new pages when jumpSecondPage is
 * set, and reloads firstUrl when a back navigation lands somewhere unexpected. Page file uploads
 * go through a camera, album or file dialog whose result must be fed back through onActivityResult
 * to answer the pending callback.
 */
package com.ym.ecpark.xmall.ui.view.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.proxy.MAAX5WebViewClient;
import com.albetor.sdk.proxy.Proxy;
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
import com.ym.ecpark.common.log.core.Logger;
import app.context.AppContextHolder;
import com.ym.ecpark.common.utils.AppLinkUtils;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.DialogHelper;
import com.ym.ecpark.common.utils.FileUtil;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.common.utils.UrlParamUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.webview.bean.WebViewBean;
import com.ym.ecpark.xmall.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/***
 * 自定义x5内核WebView
 *
 */
@Instrumented
public class CustomX5WebView extends WebView {

    /**
     * Horizontal bar added as a child view in createProgressBar; ChromeClient drives its value and
     * visibility, and onScrollChanged keeps it pinned to the visible top edge.
     */
    private ProgressBar progressBar;

    /**
     * Pending upload callback from the single-Uri openFileChooser path; held until
     * onActivityResult or cancelFileChooser answers it, then set back to null so it fires once.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending upload callback from onShowFileChooser, which expects a Uri array; answered and
     * cleared the same way as uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private JavascriptBridge bridge;
    private WebClient webClient = new WebClient();
    private ProgressListener progressListener;
    private ScrollListener scrollListener;

    private TitleListener titleListener;
    private PageListener pageListener;
    private WechatPayListener wechatPayListener;

    /**
     * Set by callers or by the back-navigation recovery; the next doUpdateVisitedHistory clears
     * history once and resets it.
     */
    private boolean needClearHistory;
    private boolean jumpSecondPage;
    /**
     * Only ever set to true, when a navigation URL contains render.alipay.com; nothing in this
     * class sets it back.
     */
    private boolean alipayRendering = false;

    /**
     * First URL passed to either loadUrl overload while this is empty; later loads leave it
     * unchanged, and it is the page reloaded when a back navigation goes astray.
     */
    public String firstUrl;
    /**
     * Last URL containing /wap/payment.html seen in handleUrl; loadPaymentUrl loads it and clears
     * it.
     */
    private String paymentUrl = null;
    /**
     * File path the camera is told to write to; checked and turned into a Uri when request 334
     * returns.
     */
    private String cameraImagePath;

    /**
     * Set by the host through setBackClick before going back; WebClient uses it to recognise a
     * redirect that follows a back step, and onPageFinished clears it.
     */
    private boolean backClick;

    /**
     * Connects page progress, title and file-chooser events from the engine to the progress bar,
     * the title listener and the upload dialog.
     */
    private class ChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A progress listener that returns true takes over the display: the built-in bar is
            // hidden and the super call is skipped.
            if (progressListener != null && progressListener.onProgressChanged(view, newProgress)) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                return;
            }

            // For example 40 shows the bar at 40, and 100 or more hides it until the next load
            // reports less than 100.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.getInstance().debug("xmall_webview", "CustomWebChromeClient onShowFileChooser 4.0+ acceptType = " + acceptType + " capture = " + capture);
            uploadMessage = uploadMsg;
            showFileChooser(acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Logger.getInstance().debug("xmall_webview", "CustomWebChromeClient onShowFileChooser 5.0 ");
            String acceptType = null;
            // Only the first accept type is read, and it stays null when the page gives none.
            if(fileChooserParams != null
                    && fileChooserParams.getAcceptTypes() != null
                    && fileChooserParams.getAcceptTypes().length > 0){
                acceptType = fileChooserParams.getAcceptTypes()[0];
            }
            uploadMessageAboveL = filePathCallback;
            showFileChooser(acceptType);
            // Returning true tells the engine this view now owns filePathCallback and will answer
            // it.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if(titleListener != null){
                titleListener.onTitleReceived(CustomX5WebView.this, title);
            }
        }
    }

    @Instrumented
    private class WebClient extends MAAX5WebViewClient {

        //记录可能要被返回的Url
        private String lastStartedUrl;

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if(backClick){
                lastStartedUrl = url;
            }
            if(pageListener != null){
                pageListener.onPageStarted2(webView, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            backClick = false;
            lastStartedUrl = null;
            if(pageListener != null){
                pageListener.onPageFinished2(webView, url);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.getInstance().debug("xmall_webview", "CustomWebViewClient shouldOverrideUrlLoading url = " + url);
            if(backClick && !TextUtils.isEmpty(lastStartedUrl) && !lastStartedUrl.equals(url) && !TextUtils.isEmpty(firstUrl)){
                //回退结果不一致，则加载首页
                setNeedClearHistory(true);
                loadUrl(firstUrl);
                backClick = false;
                lastStartedUrl = null;
                return true;
            }
            // handleUrl returns true for every non-empty URL, so the super call is reached only
            // for an empty URL.
            return handleUrl(webView, url) || super.shouldOverrideUrlLoading(webView, url);
        }

        /**
         * Returns everything after the first colon, or null for empty or colon-free input;
         * "tel:123" gives "123".
         */
        private String getSchemeContent(String url) {
            if(TextUtils.isEmpty(url)){
                return null;
            }
            try{
                if(url.contains(":")){
                    return url.substring(url.indexOf(":") + 1, url.length());
                }
                return null;
            }catch (Exception e){
                return null;
            }
        }

        /**
         * Decides how each navigation is handled; apart from an empty URL it always reports it as
         * handled, loading http(s) URLs itself.
         */
        private boolean handleUrl(WebView webView, String url) {
            if(TextUtils.isEmpty(url)){
                return false;
            }
            String scheme = UrlUtils.getScheme(url);
            // A URL without a scheme is swallowed: reported handled and not loaded.
            if(TextUtils.isEmpty(scheme)){
                return true;
            }
            if("tel".equals(scheme)){
                //拨打电话
                String phone = getSchemeContent(url);
                DeviceUtils.dialPhone(getContext(), phone);
                return true;
            }else if("xmall".equals(scheme)){
                handleXmallScheme(getContext(), url);
                return true;
            }else if (isJumpSecondPage()) {
                if(!url.equals(getOriginalUrl())){
                    //每次都打开新开一个页面
                    launchWebViewBean(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
            // These two checks only record state; the URL continues to the checks below.
            if(url.contains("/wap/payment.html")){
                paymentUrl = url;
            }
            if(url.contains("render.alipay.com")){
                alipayRendering = true;
            }
            // Reaching the login page sends the app to its own login screen and stops the web
            // load.
            if (url.contains("passport-gologin.html")) {
                Logger.getInstance().error("xmall_error", "CustomWebViewClient overrideUrlLoading url.contains(YmConstant.URL_LOGIN) must exitToLoginPage");
                Logger.getInstance().log("xmall_error", "CustomWebViewClient overrideUrlLoading url.contains(YmConstant.URL_LOGIN) must exitToLoginPage");

                AppContext.getInstance().getPageLogicManager().exitToLoginPage();
                return true;
            }
            // Failure to start an app for the scheme shows a message, and the URL is still
            // reported handled so the view does not try to load it.
            if(url.startsWith("alipays:") || url.startsWith("alipay")){
                try{
                    getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }catch (Exception e){
                    DialogHelper.showMessageRes(getContext(), R.string.alipay_open_failed);
                }
                return true;
            }else if(url.startsWith("sms:")){
                try{
                    // For "sms:123?body=hi%20there" the split gives "123?body=hi%20there", the "?"
                    // is dropped, splitting on body= gives "123" and "hi%20there", and decoding
                    // yields "hi there".
                    String[] smsArr = url.split(":");
                    String phoneNumber = null;
                    String smsBody = null;
                    if(smsArr != null && smsArr.length > 1){
                        String[] bodyArr = smsArr[1].replace("?", "").split("body=");
                        phoneNumber = bodyArr[0];
                        smsBody = bodyArr.length > 1 ? Uri.decode(bodyArr[1]) : null;
                    }
                    // The message app is opened only when the parsed number passes the platform's
                    // phone-number check; otherwise the URL is just swallowed.
                    if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                        intent.putExtra("sms_body", smsBody);
                        AppContextHolder.getActivity().startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }else if(url.startsWith("weixin://wap/pay?")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {

                    getContext().startActivity(intent);
                    // The listener is told only after startActivity succeeds, with the current
                    // original URL so the host can return to it.
                    if(wechatPayListener != null){
                        wechatPayListener.onWechatPay(CustomX5WebView.this, url, getOriginalUrl());
                    }
                }catch (Exception e){
                    DialogHelper.showMessageRes(getContext(), R.string.wechat_open_failed);
                }
                return true;
            }

            // Loads through webView.loadUrl with its own headers, which uses the two-argument
            // overload, so firstUrl tracking applies but the token header added by the
            // one-argument overload does not.
            if(UrlUtils.isHttpUrl(url)){
                //加载地址
                Map<String, String> extraHeaders = new HashMap<>();
                // Unlike the one-argument loadUrl, an empty referrer is left out here instead of
                // being sent as an empty header.
                if(shouldAddReferer(url)){
                    String referrerUrl = getReferrerUrl();
                    if(!TextUtils.isEmpty(referrerUrl)){
                        extraHeaders.put("Referer", referrerUrl);
                    }
                }
                extraHeaders.put("clientVersion", SystemUtil.getVersionName(getContext()));
                webView.loadUrl(url, extraHeaders);
            }
            // Non-http schemes not matched above are swallowed without loading.
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean idReload) {
            super.doUpdateVisitedHistory(webView, url, idReload);
            // History is cleared after the update is recorded, so the newly visited page stays as
            // the only entry once the flag is consumed.
            if(needClearHistory){
                needClearHistory = false;
                webView.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            if(request == null || error == null){
                return;
            }
            String msg = "CustomWebViewClient onReceivedError errorCode = "
                    + error.getErrorCode() + " description = " + error.getDescription() + " url = " + request.getUrl();
            Logger.getInstance().error("xmall_webview", msg);
            Logger.getInstance().log("xmall_webview", msg);
        }

        @Override
        public void maaOnReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            super.maaOnReceivedSslError(webView, handler, sslError);
            // Cancelling the handler stops the load instead of proceeding past the certificate
            // error.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(webView, request, errorResponse);
            if(request == null || errorResponse == null){
                return;
            }
            String msg = "CustomWebViewClient onReceivedHttpError errorCode = "
                    + errorResponse.getStatusCode() + " reasonPhrase = " + errorResponse.getReasonPhrase() + " url = " + request.getUrl();
            Logger.getInstance().error("xmall_webview", msg);
            Logger.getInstance().log("xmall_webview", msg);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            handleReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * Start and finish callbacks forwarded from WebClient after the default handling runs.
     */
    public interface PageListener{
        void onPageStarted2(WebView webView, String url, Bitmap favicon);
        void onPageFinished2(WebView webView, String url);
    }

    /**
     * Called after a weixin pay link has been handed to another app.
     */
    public interface WechatPayListener{
        void onWechatPay(WebView webView, String url, String originalUrl);
    }

    public interface TitleListener{
        void onTitleReceived(CustomX5WebView webView, String title);
    }

    /**
     * Receives scroll offsets after the progress bar has been moved.
     */
    public interface ScrollListener{
        void onScrollChanged3(View webView, int l, int t, int oldl, int oldt);
    }

    private boolean shouldAddReferer(String url){
        // Returns true for every URL, so both load paths always look up a referrer.
        return true;
    }


    /**
     * Every constructor runs initView, so the progress bar, settings and clients exist before any
     * load.
     */
    public CustomX5WebView(Context context) {
        super(context);
        initView();
    }

    public CustomX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomX5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setWechatPayListener(WechatPayListener wechatPayListener) {
        this.wechatPayListener = wechatPayListener;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public TitleListener getOnTitleListener() {
        return titleListener;
    }

    public void setOnTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * Takes effect on the next history update seen by WebClient, then resets itself.
     */
    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    public boolean isJumpSecondPage() {
        return jumpSecondPage;
    }

    /**
     * When true, WebClient opens each link other than the current original URL as a new page
     * instead of navigating this view.
     */
    public void setJumpSecondPage(boolean jumpSecondPage) {
        this.jumpSecondPage = jumpSecondPage;
    }

    public boolean isAlipayRendering() {
        return alipayRendering;
    }

    public void setWebViewProgressListener(ProgressListener webviewProgressListener) {
        this.progressListener = webviewProgressListener;
    }

    public void setCustomScrollChangeListener(ScrollListener webviewScrollChangeListener) {
        this.scrollListener = webviewScrollChangeListener;
    }

    private void initView(){
        createProgressBar();
        initWebView();
    }

    private void createProgressBar() {
        Context context = getContext();
        // Height is 10 pixels at position (0,0) in AbsoluteLayout terms, which onScrollChanged
        // relies on when it rewrites x and y.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable =context.getResources().getDrawable(R.drawable.webview_progress_bar_state);
        progressBar.setProgressDrawable(drawable);

        addView(progressBar);

        // Starts hidden; ChromeClient shows it once progress below 100 arrives.
        progressBar.setVisibility(GONE);
    }

    @Override
    public void loadUrl(String url){
        Map<String, String> extraHeaders = new HashMap<>();
        //添加Referer，如果需要的话
        if(shouldAddReferer(url)){
            // The referrer is the last entry in the back-forward list, or an empty string when
            // there is none, and it is put in the headers even when empty.
            String referrerUrl = getReferrerUrl();
            Logger.getInstance().debug("xmall_webview", "CustomX5WebView loadUrl getReferrerUrl() = " + referrerUrl);
            extraHeaders.put("Referer", referrerUrl);
        }
        //客户端版本号
        extraHeaders.put("clientVersion", SystemUtil.getVersionName(getContext()));
        // the token goes only to the app's own H5 host, not to payment or other outside pages
        if (AppContext.getInstance().getUserManager().isLogin() && TextUtils.equals(UrlUtils.getHost(url), UrlUtils.getHost(UrlConfig.h5Host))) {
            // Only one-argument loads carry the token; loads issued by WebClient for http links go
            // straight to the two-argument overload and skip it.
            extraHeaders.put("token", AppContext.getInstance().getUserManager().getToken());
        }
        loadUrl(url, extraHeaders);
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        // Records the first loaded URL once, so the back-navigation recovery has a page to return
        // to.
        if(TextUtils.isEmpty(firstUrl)){
            firstUrl = url;
        }
        super.loadUrl(url, extraHeaders);
    }

    /**
     * Wraps code in a single-quoted callJsFunc call, escaping single quotes so that it's becomes
     * callJsFunc('it\'s').
     */
    public void callJsFunc2(String code){
        if(TextUtils.isEmpty(code)){
            return;
        }
        String method = "callJsFunc('" + code.replace("'", "\\'") + "')";
        callJsMethod(method);
    }

    private void callJsMethod(String method) {
        if(TextUtils.isEmpty(method)){
            return;
        }
        Logger.getInstance().debug("xmall_webview", "CustomX5WebView callJsMethod method = " + method);
        try{
            // The value returned by the script is passed to an empty handler, so calls are
            // fire-and-forget.
            evaluateJavascript("javascript:" + method, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    onResultString(s);
                }

                public void onResultString(String result){

                }
            });
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * Same quoting as callJsFunc2, but calls the page's postData function.
     */
    public void postData2(String data){
        if(TextUtils.isEmpty(data)){
            return;
        }
        String method = "postData('" + data.replace("'", "\\'") + "')";
        callJsMethod(method);
    }

    private void initWebView(){
        WebSettings settings = getSettings();
        // With no settings the method returns before the bridge and clients are attached, which is
        // why setJavascriptBridgeTag checks bridge for null.
        if(settings == null){
            return;
        }
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);

        //Js与Java交互
        bridge = new JavascriptBridge();
        // The bridge object is exposed to page scripts under the global name local.
        addJavascriptInterface(bridge, "local");

        setWebViewClient(webClient);
        setWebChromeClient(new ChromeClient());

        // The user agent is built once from the engine default plus app version and channel
        // markers, stored in the config manager, and reused by every later view.
        String defaultUa = AppContext.getInstance().getConfigManager().getUserAgent();
        if(TextUtils.isEmpty(defaultUa)){
            defaultUa = settings.getUserAgentString()
                    + " XMall/" + SystemUtil.getVersionName(getContext())
                    + " ChannelId/8 PlatformId/1 /third_channel";
            AppContext.getInstance().getConfigManager().setUserAgent(defaultUa);
        }
        Logger.getInstance().debug("xmall_webview", "CustomX5WebView initWebView ua1 = " + defaultUa);
        settings.setUserAgentString(defaultUa);

        // Proxy support is switched on only when the config manager reports it enabled, after the
        // clients are set.
        if(AppContext.getInstance().getConfigManager().isProxyEnabled()){
            Proxy.supportWebview();
        }
    }


    public void setJavascriptBridgeTag(int tag) {
        // Does nothing when initWebView left the bridge unset.
        if(bridge == null){
            return;
        }
        bridge.setTag(tag);
    }

    /**
     * Returns the URL of the last item in the back-forward list rather than the current index, or
     * an empty string when the list is missing or empty.
     */
    public String getReferrerUrl(){
        String referer = "";
        WebBackForwardList backForwardList = copyBackForwardList();
        if(backForwardList != null && backForwardList.getSize() > 0){
            int index = backForwardList.getSize() - 1;
            WebHistoryItem item = backForwardList.getItemAtIndex(index);
            referer = item.getUrl();
        }
        return referer;
    }

    /**
     * Opens page 1015 through the page logic manager with the normalized URL in a WebViewBean;
     * empty input or an empty normalized URL opens nothing.
     */
    private void launchWebViewBean(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        url = UrlParamUtils.normalizeUrl(url);
        if(TextUtils.isEmpty(url)){
            return;
        }
        WebViewBean webViewBean = new WebViewBean();
        webViewBean.setUrl(url);
        Bundle data = new Bundle();
        data.putSerializable("webview_bean", webViewBean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, data);
    }

    public void setBackClick(boolean backClick) {
        this.backClick = backClick;
    }

    public void setFirstUrl(String firstUrl) {
        this.firstUrl = firstUrl;
    }

    /**
     * Loads the URL recorded from the last payment page through the one-argument overload, then
     * forgets it so a second call has no URL to reload.
     */
    public void loadPaymentUrl(){
        String url = paymentUrl;
        loadUrl(url);
        paymentUrl = null;
    }

    private boolean handleXmallScheme(Context context, String url){
        if(context == null || TextUtils.isEmpty(url)){
            return false;
        }
        if(UrlUtils.parseParams(url) == null){
            return false;
        }
        String action = UrlUtils.getHost(url);
        if(TextUtils.isEmpty(action)){
            return false;
        }
        if("openApp".equalsIgnoreCase(action)){
            String scheme = UrlUtils.getQueryParameter(url, "scheme");
            if(TextUtils.isEmpty(scheme)){
                return false;
            }
            // Only http and https targets are opened; any other scheme parameter falls through to
            // false.
            if("http".equals(scheme) || "https".equals(scheme)){
                String openUrl = UrlUtils.getQueryParameter(url, "url");
                if(TextUtils.isEmpty(openUrl)){
                    return false;
                }
                openUrl = UrlUtils.decodeUrl(openUrl);
                if(TextUtils.isEmpty(openUrl)){
                    return false;
                }
                AppLinkUtils.openUri(context, openUrl);
                return true;
            }
        }
        return false;
    }

    /**
     * acceptType is not consulted; every upload request shows the same three-way dialog.
     */
    private void showFileChooser(String acceptType){
        showChooseDialog();
    }

    private void showChooseDialog(){
        final Dialog dialog = new Dialog(getContext(), R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_camera_gallery_select);
        TextView tvCamera = (TextView) dialog.findViewById(R.id.tvCamera);
        tvCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the chosen picker starts, leaving the pending
                // callback for onActivityResult to answer.
                DialogHelper.dismissDialog(dialog);
                openCamera();
            }
        });
        TextView tvSelectFromAblum = (TextView) dialog.findViewById(R.id.tvSelectFromAlbum);
        tvSelectFromAblum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.dismissDialog(dialog);
                openAlbum();
            }
        });
        TextView tvFileList = (TextView) dialog.findViewById(R.id.tvFileList);
        tvFileList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.dismissDialog(dialog);
                openFileManager();
            }
        });
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Cancelling, by the cancel button or otherwise, is turned into a cancelled 333 result so
        // the page's pending upload callback is answered with null rather than left waiting.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onActivityResult(333, Activity.RESULT_CANCELED, null);
            }
        });
        DialogHelper.showDialog(dialog);
    }

    /**
     * Needs an Activity context because the pick result comes back through the Activity; the host
     * must pass request 333 on to this view's onActivityResult.
     */
    private boolean openAlbum(){
        Activity activity = null;
        Context context = getContext();
        if(context instanceof Activity){
            activity = (Activity) context;
        }
        if(activity == null){
            return false;
        }
        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(i, 333);
            return true;
        }catch (Exception e){
            DialogHelper.showMessageRes(getContext(), R.string.can_not_find_system_picture);
        }
        return false;
    }

    private void openCamera(){
        Activity activity = null;
        Context context = getContext();
        if(context instanceof Activity){
            activity = (Activity) context;
        }
        if(activity == null){
            return;
        }
        try {
            // The photo is written to the public DCIM folder under a name built from the current
            // time in milliseconds, and the directory is created first if missing.
            String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            String name = System.currentTimeMillis() + ".jpeg";
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                saveDir.mkdirs();
            }
            cameraImagePath = savePath+File.separator+name;
            Uri uri = UrlUtils.getUriForFile(new File(cameraImagePath));
            if(uri == null){
                // Without a Uri the camera cannot be given an output target, so the pending upload
                // is answered with null.
                cancelFileChooser();
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this Uri, so request 334 gets its result from
            // cameraImagePath rather than from the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, 334);
        }catch (Exception e){
            DialogHelper.showMessageRes(getContext(), R.string.open_camera_failed);
        }
    }

    private boolean openFileManager(){
        Activity activity = null;
        Context context = getContext();
        if(context instanceof Activity){
            activity = (Activity) context;
        }
        if(activity == null){
            return false;
        }
        try {
            Intent i = new Intent();
            i.setType("*/*");

            // KITKAT and newer use ACTION_OPEN_DOCUMENT; older versions fall back to
            // ACTION_GET_CONTENT, both with any MIME type.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                i.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                i.setAction(Intent.ACTION_GET_CONTENT);
            }
            activity.startActivityForResult(i, 333);
            return true;
        }catch (Exception e){
            DialogHelper.showMessageRes(getContext(), R.string.can_not_find_file_system);
        }
        return false;
    }


    /**
     * Must be called by the host Activity with its results: 333 covers album, file manager and
     * dialog cancel, 334 covers the camera, and other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode){
            case 333:
                // A successful pick without data still answers the callbacks, with null, so the
                // page is not left waiting.
                if (resultCode == Activity.RESULT_OK) {
                    if (uploadMessage != null) {
                        Uri path = null;
                        if(intent != null && intent.getData() != null){
                            path = intent.getData();
                            uploadMessage.onReceiveValue(path);
                        }else{
                            uploadMessage.onReceiveValue(null);
                        }
                        uploadMessage = null;
                    }
                    if (uploadMessageAboveL != null) {
                        Uri[] uris = null;
                        if(intent != null && intent.getData() != null){
                            Uri uri = intent.getData();
                            uris = new Uri[]{uri};
                            uploadMessageAboveL.onReceiveValue(uris);
                        }else{
                            uploadMessageAboveL.onReceiveValue(null);
                        }

                        uploadMessageAboveL = null;
                    }
                }else if(resultCode == Activity.RESULT_CANCELED){
                    // Result codes other than OK and CANCELED leave pending callbacks unanswered.
                    cancelFileChooser();
                }
                break;
            case 334:
                if(resultCode == Activity.RESULT_OK){
                    // A camera result counts only if the expected file exists; otherwise the
                    // upload is cancelled.
                    if(TextUtils.isEmpty(cameraImagePath) || !FileUtil.isFileExists(cameraImagePath)){
                        cancelFileChooser();
                        return;
                    }
                    if (uploadMessage != null) {
                        Uri uri = UrlUtils.getUriForFile(new File(cameraImagePath));
                        uploadMessage.onReceiveValue(uri);
                        cameraImagePath = null;
                        uploadMessage = null;
                    }
                    if (uploadMessageAboveL != null) {
                        Uri uri = UrlUtils.getUriForFile(new File(cameraImagePath));
                        uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                        cameraImagePath = null;
                        uploadMessageAboveL = null;
                    }

                } else if(resultCode == Activity.RESULT_CANCELED){
                    cancelFileChooser();
                    cameraImagePath = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Answers whichever upload callbacks are pending with null and clears them, so each is
     * answered at most once.
     */
    private void cancelFileChooser(){
        if(uploadMessage != null){
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        //调整进度条，跟随移动
        final AbsoluteLayout.LayoutParams adjustParams = (AbsoluteLayout.LayoutParams)progressBar.getLayoutParams();
        adjustParams.x = l;
        adjustParams.y = t;
        progressBar.setLayoutParams(adjustParams);

        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The listener runs after the bar has moved and the super call has finished.
            scrollListener.onScrollChanged3(this, l, t, oldl, oldt);
        }
    }
}
