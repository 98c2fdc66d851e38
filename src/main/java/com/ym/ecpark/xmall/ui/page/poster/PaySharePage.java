/*
 * Shows a payment page in an X5 WebView and lets the user save a screenshot of it to the photo
 * gallery. The page URL comes from the "pay_url" page argument and is reloaded by loadPayUrl on
 * every show, every resume and every successful pay result reported through the JavaScript
 * manager. The page registers itself as a JavaScript action listener in the constructor and
 * removes itself in onDestroy, which also destroys the WebView. payUrl is shared state: capturing
 * is skipped until a URL has been loaded.
 */
package com.ym.ecpark.xmall.ui.page.poster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.logic.javascript.manager.JsActionListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;

import com.ym.ecpark.logic.base.AppContext;

import java.io.File;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONObject;

@InsertPageLayout(parent = R.id.layout_container, value = R.layout.page_pay_share)
public class PaySharePage extends BaseYmPage implements View.OnClickListener, JsActionListener {

    @InjectView(R.id.webView)
    WebView webView;
    @InjectView(R.id.tv_save)
    private TextView saveButton;

    private String payUrl = null;

    public PaySharePage(PageActivity hostActivity, int containerViewId) {
        super(hostActivity, containerViewId);
        // initViews runs here, in the constructor, so the injected views must already be bound by
        // the time super returns.
        initViews();
    }

    private void initViews() {
        titleHelper.setRightTextRes(R.string.text_before_share);
        titleHelper.setRightClickListener(this);
        titleHelper.setRightVisibility(0);

        saveButton.setOnClickListener(this);
        // Registration is paired with removeListener in onDestroy; without that, the manager would
        // keep calling onAction on a destroyed page.
        AppContext.getInstance().getJavascriptManager().addListener(this);
        webView.addJavascriptInterface(new JavascriptBridge(), "local");
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitleRes(R.string.text_loading);
    }

    /**
     * Called by the JavaScript manager for actions from any registered bridge, so bridgeTag is not
     * checked and only the action name selects the case.
     */
    @Override
    public void onAction(int bridgeTag, String action, String agreementId, JSONObject data, String params) {
        if ("huayinWeixinPayResult".equals(action)) {
            // Only a pay result that carries finish == 1 schedules a refresh; other results and
            // other actions are ignored.
            if (data.optInt("finish") == 1) {
                // onAction may arrive off the main thread, and loadUrl must run on the main
                // thread, so the reload is posted there.
                TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                    @Override
                    public void run() {
                        loadPayUrl();
                    }
                });
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        loadPayUrl();
    }

    /**
     * Reads the URL again from the page argument on each call instead of caching it, so a missing
     * Bundle or an empty "pay_url" leaves both payUrl and the WebView as they were.
     */
    private void loadPayUrl() {
        Bundle bundler = (Bundle) getPageArgument();
        if (bundler == null) {
            return;
        }

        payUrl = bundler.getString("pay_url");
        if (TextUtils.isEmpty(payUrl)) {
            return;
        }
        payUrl = UrlUtils.formatUrl(payUrl);
        webView.loadUrl(payUrl);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadPayUrl();
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    //
    // 截图、保存处理
    // //////////////////////////////////////////////////////////////////////////////////////
    private Bitmap captureBitmap() {
        // An empty payUrl means nothing has been loaded, so no capture is attempted and no error
        // toast is shown.
        if (TextUtils.isEmpty(payUrl)) {
            return null;
        }

        Bitmap bitmap = BitmapUtils.captureView(webView);
        if (bitmap == null) {
            ToastUtils.show(activity, R.string.text_poster_error);
        }
        return bitmap;
    }

    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Images go to the shared public DCIM folder; if it cannot be resolved, the user gets a
        // failure toast.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dir == null) {
            ToastUtils.show(activity, R.string.text_save_fail);
            return;
        }

        String parentPath = dir.getAbsolutePath();
        if (TextUtils.isEmpty(parentPath)) {
            ToastUtils.show(activity, R.string.text_save_fail);
            return;
        }

        // The file name is the current time in milliseconds, e.g. 1700000000000.jpeg, so each save
        // creates a new file.
        String fileName = System.currentTimeMillis() + ".jpeg";
        if (BitmapUtils.saveBitmap(bitmap, parentPath, fileName)) {
            String filePath = parentPath + File.separator + fileName;
            Uri uri = Uri.parse("file://" + filePath);
            // The media scanner broadcast makes the new file appear in the gallery; the toast and
            // the stat event follow only when saveBitmap reports success.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ToastUtils.show(activity, R.string.text_poster_save_success);
            // 上报数据
            AppContext.getInstance().getStatManager().trackEvent("btn_poster_save");
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    //
    // 事件处理
    // //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the WebView is destroyed, so a late pay result cannot
        // call loadUrl on a destroyed view.
        AppContext.getInstance().getJavascriptManager().removeListener(this);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        // The capture runs before the switch, so it happens on every click, whatever view was
        // tapped.
        Bitmap bitmap = captureBitmap();
        switch (view.getId()) {
            case R.id.iv_reload:
                webView.reload();
                break;

            case R.id.tv_save: // 保存
                saveBitmap(bitmap);
                break;

            default:
                break;
        }
    }

}
