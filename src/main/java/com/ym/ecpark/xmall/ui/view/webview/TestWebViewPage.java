/*
 * Provides a test page for a SwipeWebView. It opens a bundled asset page on creation, then lets
 * the user load a typed URL, normalise that URL, pick a JavaScript bridge tag from a dialog, and
 * push the current user's info to the page through callJsFunc2. The page framework injects views
 * from page_webview_test. setupViews runs in the constructor right after super, so it depends on
 * injection having happened during super. The chosen tag is shown in tagTextView from tagTitles,
 * and back presses move through web history before reaching the page.
 */
package com.ym.ecpark.xmall.ui.view.webview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.ym.ecpark.common.report.ErrorReporter;
import com.ym.ecpark.common.utils.DialogUtils;
import com.ym.ecpark.common.utils.SnackbarHelper;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:测试类
 */
@InsertPageLayout(
        value = R.layout.page_webview_test,
        parent = R.id.llBaseContent
)
@Instrumented
public class TestWebViewPage extends BaseYmPage implements View.OnClickListener {

    @InjectView(R.id.editText)
    private EditText urlInput;
    @InjectView(R.id.btnConnect)
    private Button connectButton;
    @InjectView(R.id.btnTestCallJs)
    private Button callJsButton;

    @InjectView(R.id.swipeWebView)
    private SwipeWebView swipeWebView;
    private CustomX5WebView webView;
    @InjectView(R.id.tvCurrentTag)
    private TextView tagTextView;
    @InjectView(R.id.btnSwitchTag)
    private Button switchTagButton;
    @InjectView(R.id.btnFillUrl)
    private Button fillUrlButton;

    /**
     * The array index is the bridge tag number, and the same array labels the dialog items, so a
     * dialog position maps straight to a tag; reordering it changes which tag each label selects.
     */
    private static final String[] tagTitles = {"首页", "分享", "个人", "二级页"};

    public TestWebViewPage(PageActivity pageActivity, int pageId) {
        super(pageActivity, pageId);
        // Must come after super because the injected views are used at once; setupViews also
        // assigns webView before calling setTag, which returns early while webView is still null.
        setupViews();
    }

    @Override
    protected void onSetupContent() {
    }

    private void setupViews() {
        connectButton.setOnClickListener(this);
        callJsButton.setOnClickListener(this);
        switchTagButton.setOnClickListener(this);
        fillUrlButton.setOnClickListener(this);

        webView = swipeWebView.getWebView();
        // Tag 0 is applied before the first load, so the asset page starts with the tag labelled
        // 首页.
        setTag(0);
        // 系统WebView交由WebviewInstrumentation加载
        if (!((Object) webView instanceof WebView)) {
            webView.loadUrl("file:///android_asset/index2.html");
        } else {
            WebviewInstrumentation.loadUrl((WebView) (Object) webView, "file:///android_asset/index2.html");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while destroying the web view is handed to ErrorReporter, so it does not
        // interrupt the rest of page destruction.
        try {
            webView.destroy();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConnect:
                loadUrl();
                break;
            case R.id.btnTestCallJs:
                callJs();
                break;
            case R.id.btnSwitchTag:
                showTagDialog();
                break;
            case R.id.btnFillUrl:
                fillUrl();
                break;
        }
    }

    /**
     * Only rewrites the text field through UrlUtils.formatUrl and loads nothing; the connect
     * button then loads the rewritten text. Empty input shows a snackbar here, while loadUrl shows
     * a dialog.
     */
    private void fillUrl() {
        String url = urlInput.getText().toString();
        if (TextUtils.isEmpty(url)) {
            SnackbarHelper.show(context, "地址不能为空");
            return;
        }
        String newUrl = UrlUtils.formatUrl(url);
        urlInput.setText(newUrl);
    }

    /**
     * The tag reaches the web view before the label is updated. A tag outside 0 to 3 is still
     * passed to the web view but leaves the label unchanged.
     */
    private void setTag(int tag) {
        if (webView == null) {
            return;
        }
        webView.setJavascriptBridgeTag(tag);
        switch (tag) {
            case 0:
                tagTextView.setText(tagTitles[0]);
                break;
            case 1:
                tagTextView.setText(tagTitles[1]);
                break;
            case 2:
                tagTextView.setText(tagTitles[2]);
                break;
            case 3:
                tagTextView.setText(tagTitles[3]);
                break;
        }
    }

    /**
     * Serialises the current user's info through the app API under the key hasUnreadMsg and hands
     * that JSON string to callJsFunc2. An empty string stops the call before any JavaScript runs.
     */
    private void callJs() {
        JSONObject value = new JSONObject();
        try {
            value.put("result", 1);
            UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
            String jsonString = AppContext.getInstance().getAppApi().putObject("hasUnreadMsg", userInfo, UserInfo.class);
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            webView.callJsFunc2(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the inner web view's history directly, and only a back press that history can
        // absorb is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the text exactly as typed, without formatUrl, so any normalising must be done
     * beforehand with the fill button.
     */
    private void loadUrl() {
        String url = urlInput.getText().toString();
        if (TextUtils.isEmpty(url)) {
            DialogUtils.show(context, "请输入地址");
            return;
        }
        // 系统WebView交由WebviewInstrumentation加载
        if (!((Object) webView instanceof WebView)) {
            webView.loadUrl(url);
        } else {
            WebviewInstrumentation.loadUrl((WebView) (Object) webView, url);
        }
    }

    private void showTagDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setItems passes the tapped position as which, so positions 0 to 3 become tags 0 to 3
        // through setTag.
        builder.setItems(tagTitles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        webView.setJavascriptBridgeTag(0);
                        setTag(0);
                        break;
                    case 1:
                        setTag(1);
                        break;
                    case 2:
                        setTag(2);
                        break;
                    case 3:
                        setTag(3);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
}
