/*
 * Hosts a CustomX5WebView as a paginated page and serves as its native side. setupViews registers
 * the web view with the JavaScript manager, and onAction handles only messages carrying the
 * returned tag, dispatching on action name. Arguments from onPageParamsSet supply a WebViewBean
 * that sets up the title bar and loads the URL. Scan, gallery and ID-card results come back
 * through onActivityResult or handleMainEvent and return to the page as a JavaScript action or a
 * newly opened page. Back presses flow through handleBack; onDestroy tears down and unregisters
 * the web view.
 */
package com.ym.ecpark.xmall.ui.page.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.smtt.sdk.WebView;
import com.ym.ecpark.common.helper.TitleImmersiveHelper;
import com.ym.ecpark.common.orc.ScanIDCardActivity;
import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.StorageUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.UriPathUtils2;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.javascript.manager.JsActionListener;
import com.ym.ecpark.logic.login.manager.ScanCodeCallback;
import com.ym.ecpark.logic.notice.bean.NoticeMsgType;
import com.ym.ecpark.logic.notice.NoticeEnableGuard;
import com.ym.ecpark.logic.share.bean.ShareData;
import com.ym.ecpark.logic.xmall.listener.ImageUploadListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;

import com.ym.ecpark.common.crash.CrashReporter;
import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.log.core.Logger;
import app.camera.CameraManager;
import app.camera.CaptureParams;
import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.io.Serializable;

import kernal.idcard.android.ResultMessage;
import kernal.idcard.camera.IBaseReturnMessage;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONException;
import org.json.JSONObject;

@InsertPageLayout(parent = R.id.layout_content, value = R.layout.page_web_view)
public class WebViewPage extends BaseYmPage implements JsActionListener, CustomX5WebView.ScrollListener, CustomX5WebView.PageListener,
        ScanCodeCallback, ImageUploadListener, CustomX5WebView.RequestStateListener {
    @InjectView(R.id.iv_page_progress)
    private ProgressBar progressBar;

    @InjectView(R.id.webv_producer_task_list)
    protected CustomX5WebView webView;
    @InjectView(R.id.layout_loading)
    protected View loadingView;
    /**
     * Set from the page argument in applyWebViewBean; stays null when no bean was passed.
     */
    protected WebViewBean webViewBean;

    @InjectView(R.id.tv_page_retry)
    protected View retryView;
    /**
     * Tag returned by registerWebView; onAction drops any message whose tag differs.
     */
    private int javascriptBridgeTag;

    /**
     * 是否显示返回按钮，默认true
     */
    private boolean backVisible = true;
    /**
     * 标记页面是否设置了标题
     */
    private boolean titleSetByPage = false;
    /**
     * ID-card fields waiting for the image upload; built in handleIdCardResult, sent and cleared
     * in onImageUploaded.
     */
    private JSONObject idCardJson = null;
    protected boolean backEnabled = true;
    /**
     * 跳转首页标记
     */
    private boolean delayedSwitch = false;
    /**
     * 首页索引
     */
    private int switchIndex = -1;
    /**
     * 再次回到WebView时的刷新标记
     */
    private boolean needReload = false;

    /**
     * 返回键点击事件监听器
     */
    private View.OnClickListener backClickListener = null;

    /**
     * Scanned text awaiting resolution by the login manager; cleared on both success and failure.
     */
    private String pendingUrl;


    /**
     * backOperator starts at 2, not 1, so back presses are not handed to the page until it sends
     * back_operator_function_native with operator 1.
     */
    public WebViewPage(PageActivity pageActivity, int pageId) {
        super(pageActivity, pageId);
        backOperator = 2;
    }

    @Override
    protected void onBackClicked() {
        // With operator 1 the close action is forwarded to the page as operator 3, using the JSON
        // the page sent earlier, and the page stays open; only if writing that JSON fails does it
        // fall back to the default close.
        if(backOperator == 1){
            try {
                backOperatorJson.put("operator", 3);
                webView.postActionMessage("back_operator_function_native", null, backOperatorJson, null);
            } catch (JSONException e) {
                e.printStackTrace();
                super.onBackClicked();
            }
            return;
        }
        super.onBackClicked();
    }

    @Override
    public void handleMainEvent(BaseMessageEvent mainEvent) {
        if (mainEvent == null) {
            return;
        }
        int eventType = mainEvent.getEventType();
        // Types 3 and 5 both reload the page; type 7 carries CaptureParams and takes the same path
        // as a scan result from onActivityResult.
        switch (eventType) {
            case 3:
            case 5:
                reloadWebView();
                break;
            case 7:
                Object obj = mainEvent.getObj();
                if (obj instanceof CaptureParams) {
                    CaptureParams params = (CaptureParams) obj;
                    handleScanResult(params);
                }
                break;
        }
    }

    /**
     * 加载WebView链接
     */
    private void applyWebViewBean() {
        // Returns without touching the title bar when the argument, bean or URL is missing; with
        // an empty URL the bean is still kept.
        Bundle params = (Bundle) getPageArgument();
        if (params == null) {
            return;
        }
        Serializable serializable = params.getSerializable("webview_bean");
        if (serializable == null) {
            return;
        }
        if (serializable instanceof WebViewBean) {
            webViewBean = (WebViewBean) serializable;

            if (TextUtils.isEmpty(webViewBean.getUrl())) {
                return;
            }
            Object data = webViewBean.getData();
            // Immersive mode picks the SHOP_CART style when the bean asks for dark mode; in both
            // branches the right button reloads and close calls onBackClicked.
            if (webViewBean.isImmerse()) {//沉浸式页面
                titleHelper.initImmersive();
                titleHelper.setMode(webViewBean.isDarkMode() ? TitleImmersiveHelper.MODE.SHOP_CART : TitleImmersiveHelper.MODE.NORMAL);
                titleHelper.setTitle(webViewBean.getTitle());
                titleHelper.setRightVisibility(View.VISIBLE);
                titleHelper.setRightClickListener(v -> reloadWebView());
                titleHelper.setBackClickListener(v -> handleBack());
                titleHelper.setCloseClickListener(v -> onBackClicked());
            } else {//普通页面
                titleHelper.setTitle(webViewBean.getTitle());
                // In normal mode ImmersionBar pads the title bar under the status bar and keeps
                // the layout above the soft keyboard.
                ImmersionBar immersionBar = ImmersionBar.with(getContext());
                immersionBar.titleBar(titleHelper.getTitleBarView());
                immersionBar.keyboardEnable(true);
                immersionBar.init();

                titleHelper.setRightIcon(R.mipmap.ic_poster_refresh);
                titleHelper.setRightVisibility(View.VISIBLE);
                titleHelper.setRightClickListener(v -> reloadWebView());
                titleHelper.setOnScanClickListener(v -> AppContext.getInstance().getPageLogicManager().openPage(9999));
                // Same rule as onKeyDown: a listener set by setBackClickListener replaces
                // handleBack entirely.
                titleHelper.setBackClickListener(v -> {
                    if (backClickListener != null) {
                        backClickListener.onClick(webView);
                    } else {
                        handleBack();
                    }
                });
                titleHelper.setCloseClickListener(v -> onBackClicked());
            }
            // The notice guard is only created for PROFIT data and is released in onDestroy.
            if (data instanceof NoticeMsgType) {
                NoticeMsgType flag = (NoticeMsgType) data;
                if (flag == NoticeMsgType.PROFIT) {
                    noticeHelper = new NoticeEnableGuard(this);
                }
            }
            webView.loadUrl(webViewBean.getUrl());
        }
    }

    /**
     * The loading indicator stays up until onScanCodeSuccess or onScanCodeFailed calls back to
     * this page.
     */
    private void loadPageUrl(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        showLoading();
        pendingUrl = action;
        AppContext.getInstance().getLoginManager().resolveScanCode(pendingUrl, this);
    }

    /**
     * Opens the URL in a new page, 1015, under the same "webview_bean" key that applyWebViewBean
     * reads; clearing pendingUrl afterwards makes a repeated call do nothing.
     */
    public void openPendingUrl() {
        if (TextUtils.isEmpty(pendingUrl)) {
            return;
        }
        WebViewBean bean = new WebViewBean();
        bean.setUrl(pendingUrl);
        Bundle bundle = new Bundle();

        String url = bean.getUrl();
        if (StringUtils.isNotEmpty(url)) {
            url = UrlUtils.formatUrl(url);
            bean.setUrl(url);
        }
        bundle.putSerializable("webview_bean", bean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);
        pendingUrl = null;
    }

    private void reloadWebView() {
        if (webView == null) {
            return;
        }
        webView.reloadWebPage();
    }

    /**
     * The JSON is round-tripped through its string form into ShareData; if parsing yields null,
     * neither the tracking event nor the share happens.
     */
    private void shareGoods(JSONObject jSONObject, String dataJsonStr) {
        if (jSONObject == null) {
            return;
        }
        ShareData shareBean = JsonUtils.fromJson(jSONObject.toString(), ShareData.class);
        if (shareBean == null) {
            return;
        }
        AppContext.getInstance().getStatManager().trackEvent("btn_goods_share");
        AppContext.getInstance().getShareManager().share(getContext(), shareBean);
        System.out.println("==> webviewPage = " + toString());
    }

    public void setBackClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    /**
     * 扫码登录失败回调
     *
     * @param resultCode 错误码
     * @param logs       错误信息
     */
    @Override
    public void onScanCodeFailed(int resultCode, String logs) {
        hideLoading();
        DialogUtils2.showMessage(activity, logs);
        pendingUrl = null;
    }

    @Override
    public void onScanCodeSuccess() {
        hideLoading();
        openPendingUrl();
    }

    /**
     * The flag is consumed in z0, which asks the H5 page to refresh when this page comes back on
     * top.
     */
    @Override
    public void onCovered() {
        super.onCovered();
        //记录刷新标记，再次返回WebView时刷新WebView
        needReload = true;
    }

    /**
     * Registration is done here once per page; the tag is stored for filtering in onAction and
     * also handed to the web view.
     */
    @Override
    protected void setupViews() {
        javascriptBridgeTag = AppContext.getInstance().getJavascriptManager().registerWebView(webView);
        webView.setProgressbar(progressBar);
        webView.setJavascriptObserver(this);
        webView.setJavascriptBridgeTag(javascriptBridgeTag);
        webView.setOnRequestStateListener(this);
        // Every non-empty title reported by the web view overwrites the header.
        webView.setOnTitleListener((x5WebView, title) -> {
            if (TextUtils.isEmpty(title)) {
                return;
            }
            if (titleHelper.isReady()) {
                titleHelper.setTitle(title);
            } else {
                titleHelper.setTitle(title);
            }
        });
        // Hides the error view shown by onError before reloading.
        retryView.setOnClickListener(view -> {
            ViewUtils.setVisibilityIfChanged(loadingView, View.GONE);
            reloadWebView();
        });
        webView.setPageListener(this);
        webView.addScrollListener(this);
    }

    @Override
    public void onAction(int bridgeTag, String action, String agreementId, JSONObject data,
            String params) {
        // Several web views can be registered with the same manager, so this filter keeps this
        // page from acting on another page's messages.
        if (bridgeTag != javascriptBridgeTag) {
            return;
        }
        if ("goodsShare".equals(action)) {
            shareGoods(data, params);
        } else if ("rootpage".equals(action)) {
            this.clearWebHistory();
        } else if ("switchHomePage".equals(action)) {
            if (data == null) {
                return;
            }
            // A missing "delay" reads as 0 and a missing "index" as 0. For example, {"index":2}
            // switches to tab 2 now, while {"index":2,"delay":1} only stores it for the next
            // handleBack; onPageStarted2 cancels a stored switch.
            delayedSwitch = data.optInt("delay") == 1;
            switchIndex = data.optInt("index");
            if (!delayedSwitch) {
                switchHomeTab(switchIndex);
            }
        } else if ("setTitle".equals(action)) {
            if (data == null) {
                return;
            }
            String title = data.optString("title");
            if (TextUtils.isEmpty(title)) {
                return;
            }
            if (titleHelper.isReady()) {
                titleHelper.setTitle(title);
            } else {
                titleHelper.setTitle(title);
            }
            // Makes the next onPageFinished2 keep this title instead of the document title, once.
            titleSetByPage = true;
        } else if ("setBackVisible".equals(action)) {
            if (data == null) {
                return;
            }
            // backVisible also decides close-button visibility in onPageFinished2 when the title
            // bar is not ready.
            backVisible = data.optInt("visible") == 1;
            titleHelper.setBackVisibility(backVisible ? View.VISIBLE : View.GONE);
        } else if ("weixinMiniProgramPay".equals(action)) {
            // The flag is checked in onResume and z0, which then call reloadOrLoadPayUrl.
            webView.setPayNeedReload(true);
        } else if ("getIdCardImage".equals(action)) {
            if (data == null) {
                return;
            }
            // handleIdCardResult treats 1 as the front side and any other value, including a
            // missing key (0), as the back side.
            idCardSide = data.optInt("front");
            showIdCardDialog();
        } else if ("downloadImage".equals(action)) {
            if (data == null) {
                return;
            }
            String url = data.optString("url");
            if (StringUtils.isNotEmpty(url)) {
                ToastUtils.show(getContext(), "正在下载图片请稍等!!!");
                try {
                    // Loaded from the network only. The callback decodes the raw bytes itself and
                    // reports failure when no bytes arrived; a toast is shown in both cases.
                    Hover.getInstance().load(url, (String imageUrl, ImageView v, byte[] b, Bitmap bitmap)->{
                        boolean result = false;
                        if (b != null) {
                            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                            result = BitmapUtils.saveBitmapToGallery(getContext(), bitmap);
                        }
                        ToastUtils.show(getContext(), result ? "保存图片到相册成功" : "保存图片到相册失败");
                    }, HoverLoadPolicy.ONLY_NET);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(getContext(), "图片链接地址不能为空");
            }
        } else if ("navigationBarVisible".equals(action)) {
            if (data == null) {
                return;
            }
            boolean isVisible = data.optInt("isVisible") == 1;
            if (isVisible) {
                titleHelper.showBar();
            } else {
                titleHelper.hideBar();
            }
        } else if ("back_operator_function_native".equals(action)) {
            // Operator 0 drops the saved JSON and 1 saves it so later back and close presses go to
            // the page. Operators 2 and 3 run the native back at once; because backOperator is no
            // longer 1, handleBack skips the page and goes to history or closes.
            if (data == null || TextUtils.isEmpty(data.optString("operator"))) {
                return;
            }
            backOperator = Integer.parseInt(data.optString("operator"));
            if(backOperator == 0){
                backOperatorJson = null;
            }else if(backOperator == 1){
                backOperatorJson = data;
            }else if(backOperator == 2 || backOperator == 3){
                handleBack();
            }
        }
    }

    /**
     * 清除WebView浏览历史
     */
    private void clearWebHistory() {
        if (webView == null) {
            return;
        }
        webView.setNeedClearHistory(true);
    }

    /**
     * 处理返回键
     *
     * @return true 已处理返回，false 未处理
     */
    private boolean handleBackPress() {
        // 查看余额明细页面时，返回键返回余额钱包
        if (webView.isDepositRecord()) {
            webView.loadMemberWallet();
            return true;
        }
        return goBackWebView();
    }

    private boolean goBackWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Uses operator 2 for back, while onBackClicked uses 3 for close, so the page can tell them
     * apart. It returns false when the JSON cannot be written, so handleBack falls through to
     * native handling.
     */
    private boolean handleBackOperatorJson() {
        if (backOperator == 1 ) {
            try {
                backOperatorJson.put("operator", 2);
                webView.postActionMessage("back_operator_function_native", null, backOperatorJson, null);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Priority: page interception, then a deferred home-tab switch, then web history, and finally
     * closing the page.
     */
    public void handleBack() {
        if(handleBackOperatorJson()){
            return;
        }
        if (delayedSwitch) {
            switchHomeTab(switchIndex);
            // The deferred flag is cleared even when the index is outside 0–3. For example, index
            // 7 with delay 1 makes this back press do nothing, and the next one behaves normally.
            delayedSwitch = false;
        } else if (!this.handleBackPress()) {
            this.onBackClicked();
        }
    }

    /**
     * Only indexes 0 to 3 act: an event of type 2 carrying the index is posted, then this page is
     * popped.
     */
    private void switchHomeTab(int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                BaseMessageEvent event = new BaseMessageEvent();
                event.setEventType(2);
                event.setArg1(index);
                postEvent(event);
                AppContext.getInstance().getPageLogicManager().goBack();
                break;
        }
    }

    /**
     * The upload URL is added to the pending ID-card JSON and sent to the page as getIdCardImage;
     * clearing the JSON means only one upload is answered. Loading is hidden whether or not JSON
     * was pending.
     */
    @Override
    public void onImageUploaded(String url) {
        if (idCardJson != null) {
            try {
                idCardJson.put("url", url);
                AppContext.getInstance().getJavascriptManager().evaluateAction(webView, "getIdCardImage", null, idCardJson, null);
                idCardJson = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideLoading();
    }

    public CustomX5WebView getWebView() {
        return webView;
    }

    /**
     * The first three are request codes matched in onActivityResult; ID_CARD_RESULT_CODE is the
     * result code required from ScanIDCardActivity.
     */
    private static final int SCAN_CODE_REQUEST_CODE = 1002;
    private static final int IMAGE_REQUEST_CODE = 111;
    private static final int SCAN_ID_CARD_REQUEST_CODE = 234;
    private static final int ID_CARD_RESULT_CODE = 345;

    private int idCardSide;
    private int backOperator;
    private JSONObject backOperatorJson;

    private NoticeEnableGuard noticeHelper = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Gallery image: the URI is resolved to a file path and recognised offline. Loading
            // stays visible until a recognition callback, or the missing-path branch, hides it; on
            // success hiding happens later in the upload callbacks.
            case IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    showLoading();
                    Uri uri = data.getData();
                    String realFilePath = null;
                    try {
                        realFilePath = UriPathUtils2.getPath(getContext(), uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(realFilePath)
                            && StorageUtils.isPathExists(realFilePath)) {
                        ScanIDCardActivity.recognizeImage(getContext(), realFilePath, new IBaseReturnMessage() {
                            @Override
                            public void authOCRIdCardError(String msg) {
                                Logger.getInstance().log("xmall_log", "==> 授权失败 " + msg);
                                hideLoading();
                            }

                            @Override
                            public void authOCRIdCardSuccess(String msg) {
                                Logger.getInstance().log("xmall_log", "==> 识别失败 " + msg);
                                hideLoading();
                            }

                            @Override
                            public void scanOCRIdCardError(String message, String[] passnames) {
                                ToastUtils.showLong(getContext(), message);
                                Logger.getInstance().log("xmall_log", "==> 识别失败 " + message);
                                hideLoading();
                            }

                            @Override
                            public void scanOCRIdCardSuccess(ResultMessage resultMessage, String[] strings) {
                                // Positions 6, 1 and 5 of the recognition result go in as id, name
                                // and address, and strings[1] as the image path.
                                Logger.getInstance().log("xmall_log", "==> 识别成功 ");
                                String file_path = strings[1];
                                String[] result = resultMessage.GetRecogResult;
                                String idNo = result[6];
                                String name = result[1];
                                String address = result[5];
                                handleIdCardResult(idCardSide, file_path, idNo, name, address);
                            }
                        });
                    } else {
                        ToastUtils.showLong(getContext(), "获取上传文件失败!!!");
                        hideLoading();
                    }
                }
                break;
            case 333:
            case 334:
            case 555:
            case 1123:
                // These request codes belong to the web view's own launches, so the results go
                // back to it.
                if (webView != null)
                    webView.handleActivityResult(requestCode, resultCode, data);
                break;
            case SCAN_ID_CARD_REQUEST_CODE:
                // The side comes from the result's own "front" extra, not from idCardSide.
                if (resultCode == ID_CARD_RESULT_CODE) {
                    int side = data.getIntExtra("front", 0);
                    String result_image_path = data.getStringExtra("file_path");
                    String result_id = data.getStringExtra("result_id");
                    String result_name = data.getStringExtra("result_name");
                    String result_address = data.getStringExtra("result_address");
                    handleIdCardResult(side, result_image_path, result_id, result_name, result_address);
                }
                break;
            case SCAN_CODE_REQUEST_CODE: {
                // Returns instead of breaking; the outcome is the same because nothing follows the
                // switch.
                if (resultCode != 161 || data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }
                String text = extras.getString("qr_scan_result");
                CameraManager manager = CameraManager.getInstance();
                // The scanned text only goes further when CameraManager still holds pending params
                // for it.
                CaptureParams params = manager.takePendingParams();
                if (params == null) {
                    return;
                }
                params.setAction(text);
                handleScanResult(params);
                break;
            }
        }
    }

    /**
     * 处理扫描结果
     *
     * @param params {@link CaptureParams}
     */
    private void handleScanResult(CaptureParams params) {
        // A callback URL of "1" resolves the scanned text through the login manager. Otherwise the
        // text is sent to the page as "barcodescan" with the redirect URL as the function name.
        if ("1".equals(params.getCallbackUrl())) {
            loadPageUrl(params.getAction());
        } else {
            JSONObject param = new JSONObject();
            try {
                param.put("code", params.getAction());
                String function = params.getRedirectUrl();
                AppContext.getInstance().getJavascriptManager().evaluateAction(webView, "barcodescan", null, param, function);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The front side needs a non-empty id and fills the JSON with id, name and address. The back
     * side is rejected when an id or address is present or the name is empty, and gets an empty
     * JSON. Each rejection or exception hides loading.
     */
    private void handleIdCardResult(int side, String file_path, String result_id, String result_name, String result_address) {
        try {
            if (side == 1) {
                if (!StringUtils.isNotEmpty(result_id)) {
                    ToastUtils.show(getContext(), "请扫描身份证正面!!!");
                    hideLoading();
                    return;
                }
                idCardJson = new JSONObject();
                idCardJson.put("idcard", result_id);
                idCardJson.put("name", result_name);
                idCardJson.put("address", result_address);
            } else {
                if (StringUtils.isNotEmpty(result_id) || StringUtils.isNotEmpty(result_address) || StringUtils.isEmpty(result_name)) {
                    ToastUtils.show(getContext(), "请扫描身份证反面!!!");
                    hideLoading();
                    return;
                }
                idCardJson = new JSONObject();
            }
            // The image is compressed with 50, Base64-encoded, prefixed as a JPEG data URI and
            // uploaded; the reply arrives in onImageUploaded or onImageUploadError.
            byte[] b = BitmapUtils.compressToBytes(file_path, 50);
            b = Base64.encode(b, Base64.DEFAULT);
            String jpgBase64String = "data:image/jpeg;base64," + new String(b);
            AppContext.getInstance().getGatewayRequest().uploadImage(jpgBase64String, this);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }


    /**
     * Offers scanning, which starts ScanIDCardActivity with the side from the page, or picking
     * from the gallery; the manual-entry row and its divider are hidden.
     */
    private void showIdCardDialog() {
        Dialog mIDCardOptionDialog = new Dialog(getContext(), R.style.CommonDialog);
        mIDCardOptionDialog.setContentView(R.layout.dialog_id_card_option);
        TextView scanType = mIDCardOptionDialog.findViewById(R.id.scanType);
        scanType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils2.dismissSafely(mIDCardOptionDialog);
                Intent intent = new Intent(getContext(), ScanIDCardActivity.class);
                intent.putExtra("front", idCardSide);
                getContext().startActivityForResult(intent, SCAN_ID_CARD_REQUEST_CODE);
            }
        });
        TextView chooseType = mIDCardOptionDialog.findViewById(R.id.chooseType);
        chooseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils2.dismissSafely(mIDCardOptionDialog);
                pickImage();
            }
        });

        TextView editType = mIDCardOptionDialog.findViewById(R.id.write_type);
        ViewUtils.setVisibilityIfChanged(editType, View.GONE);
        View vLine = mIDCardOptionDialog.findViewById(R.id.line_3);
        ViewUtils.setVisibilityIfChanged(vLine, View.GONE);
        TextView cancel = mIDCardOptionDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIDCardOptionDialog.cancel();
            }
        });
        DialogUtils2.showSafely(mIDCardOptionDialog);
    }

    /**
     * If no activity can handle the pick intent, a message is shown instead.
     */
    private void pickImage() {
        try {
            Intent mIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mIntent.setType("image/*");// 相片类型
            getContext().startActivityForResult(mIntent, IMAGE_REQUEST_CODE);
        } catch (Exception e) {
            DialogUtils2.showMessageRes(getContext(), R.string.can_not_find_system_picture);
        }
    }


    /**
     * Runs on every argument delivery, so each new bean reconfigures the title bar and reloads.
     */
    @Override
    public void onPageParamsSet(Object pageArgument) {
        super.onPageParamsSet(pageArgument);
        applyWebViewBean();
    }

    @Override
    public void onPageStart() {

    }

    /**
     * Each new page load blanks the title and cancels any deferred home-tab switch.
     */
    @Override
    public void onPageStarted2(WebView webView, String url, Bitmap bitmap) {
        if (titleHelper.isReady()) {
            titleHelper.setTitle(null);
        } else {
            titleHelper.setTitle(null);
        }
        delayedSwitch = false;
    }

    /**
     * A title set by the page survives exactly one page finish; after that the document title is
     * used when non-empty.
     */
    @Override
    public void onPageFinished2(WebView webView, String url) {
        if (titleSetByPage) {//如果页面设置了title，当前return掉（keep原title）
            titleSetByPage = false;
        } else {
            String title = webView.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                if (titleHelper.isReady()) {
                    titleHelper.setTitle(title);
                } else {
                    titleHelper.setTitle(title);
                }
            }
        }
        if (titleHelper.isReady()) {
            // Close shows only when web history can go back and backEnabled is true. When the
            // title bar is not ready and back is hidden, close is forced visible.
            titleHelper.setCloseVisibility(this.webView.canGoBack() && backEnabled ? View.VISIBLE : View.GONE);
        } else {
            if (backVisible) {
                titleHelper.setCloseVisibility(this.webView.canGoBack() && backEnabled ? View.VISIBLE : View.GONE);
            } else {
                titleHelper.setCloseVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both modes pass the vertical scroll offset to the title bar's alpha.
     */
    @Override
    public void onScrolled(View webView, int l, int t, int oldl, int oldt) {
        if (titleHelper.getMode() == TitleImmersiveHelper.MODE.SHOP_CART) {
            titleHelper.onScrollAlpha(t);
        } else {
            titleHelper.onScrollAlpha(t);
        }
    }

    @Override
    public void onPageFinish() {
    }

    @Override
    public void onImageUploadError(int code, String s) {
        ToastUtils.show(getContext(), s);
        hideLoading();
    }

    @Override
    public void onError(int errorCode) {//WebView请求异常时，显示异常页面
        // Codes 201–499 are ignored; anything else, such as 0 or 500, shows the error view. For
        // example, 404 keeps the page and 502 shows the view.
        if (errorCode > 200 && errorCode < 500) {
            return;
        }
        ViewUtils.setVisibilityIfChanged(loadingView, View.VISIBLE);
    }

    /**
     * Returns the current URL, or null when there is no web view.
     */
    @Override
    public String getPageTitle() {
        return webView != null ? webView.getUrl() : null;
    }

    @Override
    public String getPageTag() {
        return "secondWeb";
    }

    /**
     * Back is always consumed here, so the framework never handles it directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            if (backClickListener != null) {
                backClickListener.onClick(webView);
            } else {
                handleBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新页面
     *
     * @param obj 携带数据
     */
    @Override
    public void z0(Object obj) {
        super.z0(obj);
        // Resuming the pay flow comes first; the refresh notice below is sent only if onCovered
        // ran since the last time.
        if (this.webView.isPayNeedReload()) {
            this.webView.reloadOrLoadPayUrl();
        }
        if (needReload) {
            needReload = false;
            //通知H5页面刷新
            JSONObject refreshData = new JSONObject();
            try {
                refreshData.put("url", String.valueOf(this.webView.getUrl()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = refreshData.toString();
            // The JSON is quoted into a string argument, e.g. url "a" gives
            // RefreshCurPage("{\"url\":\"a\"}"); a null URL becomes "null".
            String functionName = "RefreshCurPage(" + JSONObject.quote(data) + ")";
            this.webView.callJsFunction(functionName);
        }
        if (titleHelper.isReady()) {
            ImmersionBar immersionBar = ImmersionBar.with(getContext());
            immersionBar.transparentStatusBar();
            immersionBar.statusBarDarkFont(true);
            immersionBar.init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pay reload is checked before the web view itself resumes.
        if (webView.isPayNeedReload()) {
            webView.reloadOrLoadPayUrl();
        }
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (webView != null) {
                // The web view is detached from its parent before stopLoading and destroy.
                // Clearing the observer stops further onAction calls.
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }

                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.setJavascriptObserver(null);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            // Any teardown failure is reported rather than thrown, so unregistering and releasing
            // the notice guard still run.
            CrashReporter.getInstance().reportException(e);
        }

        AppContext.getInstance().getJavascriptManager().unregisterWebView(webView);

        if (noticeHelper != null) {
            noticeHelper.release();
        }
    }
}
