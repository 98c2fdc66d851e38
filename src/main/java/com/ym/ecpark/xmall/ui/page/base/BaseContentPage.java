/*
 * Base for inner pages that wrap a subclass layout in a shared frame with a scroll view, an error
 * footer, a progress area and an immersive title bar. The constructor inflates getLayoutId into
 * the content frame, builds the title helper and may apply the immersive bar. It then calls
 * onViewInflated and initData, so both hooks run during construction. A web view given to
 * setWebView is used for reload, for the URL reported as page title, and for a script refresh when
 * the page becomes visible again after being hidden. It also keeps one lazily made loading dialog
 * and can fade the scroll view out.
 */
package com.ym.ecpark.xmall.ui.page.base;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.gyf.immersionbar.ImmersionBar;
import com.ym.ecpark.common.framework.paginize.page.BaseEventPage;
import com.ym.ecpark.common.helper.ImmersiveHelper;
import com.ym.ecpark.common.helper.TitleImmersiveHelper;
import com.ym.ecpark.common.utils.AnimationUtils;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.PageLayout;

import org.json.JSONObject;

@PageLayout(R.layout.base_page)
public abstract class BaseContentPage extends BaseEventPage {
    protected TitleImmersiveHelper titleHelper;
    @InjectView(R.id.content_frame)
    protected FrameLayout contentFrame;
    @InjectView(R.id.scroll_normal)
    protected ScrollView scrollView;
    /**
     * The error footer, shown when a page fails to load; emptyView inside it retries.
     */
    @InjectView(R.id.empty_frame)
    protected View footerView;
    @InjectView(R.id.empty_view)
    protected View emptyView;
    @InjectView(R.id.empty_image)
    protected ImageView emptyImageView;
    @InjectView(R.id.progress_frame)
    protected View progressView;
    @InjectView(R.id.progress_bar)
    protected ProgressBar progressBar;
    @InjectView(R.id.image_hint)
    protected ImageView imageView;
    @InjectView(R.id.hint)
    protected View headerView;

    /**
     * Built on the first show call with that call's text and reused afterwards.
     */
    protected Dialog loadingDialog;
    private CustomX5WebView webView;

    public BaseContentPage(PageActivity activity, ViewWrapper wrapper) {
        super(activity, wrapper);

        // contentFrame is used right after super, so the injected views must already be bound by
        // then.
        View contentView = this.activity.getLayoutInflater().inflate(getLayoutId(), null);
        contentFrame.addView(contentView);

        titleHelper = new TitleImmersiveHelper(c0());

        // API 24 and up apply the bar here, and API 23 and below in w0, so each version takes
        // exactly one of the two paths.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            applyImmersiveBar();
        }

        // Both hooks run inside this constructor, before a subclass's own field initializers have
        // run.
        onViewInflated(contentView);

        initData();
    }

    /**
     * Shows or hides the unread-message dot on the title bar's message button.
     */
    public void onControlChanged(boolean show) {
        if (show) {
            titleHelper.showUnread();
        } else {
            titleHelper.hideUnread();
        }
    }

    public ImmersiveHelper getTitleHelper() {
        return titleHelper;
    }

    protected abstract int getLayoutId();

    protected void onViewInflated(View contentView) {
    }

    protected abstract void initData();

    /**
     * Set whenever the page is hidden and cleared on the next show, so showing a page twice
     * without hiding it in between triggers no refresh.
     */
    private boolean needRefresh = false;

    // 页面重新可见时通知网页刷新当前页
    public void setPageVisible(boolean visible) {
        if (visible) {
            if (needRefresh) {
                needRefresh = false;
                // With no web view the flag is still cleared, so no refresh stays pending for a
                // later setWebView.
                if (webView != null) {
                    // A URL u first becomes the JSON text {"url":"u"}, which is quoted again so
                    // RefreshCurPage receives it as one JS string literal.
                    String urlJson = "{\"url\":" + JSONObject.quote(webView.getUrl()) + "}";
                    webView.callJsMethod("RefreshCurPage(" + JSONObject.quote(urlJson) + ")");
                }
            }
        } else {
            needRefresh = true;
        }
    }

    protected void setWebView(CustomX5WebView webView) {
        this.webView = webView;
    }


    protected void hideLoading() {
        if (loadingDialog != null) {
            DialogUtils2.dismissSafely(loadingDialog);
        }
    }

    protected void showLoading() {
        showLoadingRes(R.string.dialog_loading);
    }

    protected void showLoadingRes(int messageRes) {
        showLoadingText(getString(messageRes));
    }

    protected void showLoadingText(String messageText) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils2.createMessageDialog(activity, messageText);
        }
        DialogUtils2.showSafely(loadingDialog);
    }

    public void hideScrollView() {
        // Fades out over 800 ms only when visible. GONE is set when the animation ends, so the
        // view stays VISIBLE during the fade.
        if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
            AnimationUtils.startAlphaAnimation(scrollView, AnimationUtils.AnimationState.STATE_HIDDEN, 800, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollView.clearAnimation();
                    ViewUtils.setVisibilityIfChanged(scrollView, View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

    }

    public void showScrollView() {
        ViewUtils.setVisibilityIfChanged(scrollView, View.VISIBLE);
        // Alpha is set back to full so the view shows opaque whatever alpha it had.
        scrollView.setAlpha(1.0f);
    }

    /**
     * The tag stats report for the page; null unless a subclass names one.
     */
    public String getPageTag() {
        return null;
    }

    /**
     * The URL the page's web view shows, null before setWebView.
     */
    public String getPageTitle() {
        return webView != null ? webView.getUrl() : null;
    }

    /**
     * Reloads the web view given to setWebView; does nothing before one is set.
     */
    public void reload() {
        if (webView != null) {
            webView.reloadWebPage();
        }
    }

    /**
     * When the network comes back while the error footer shows, the footer is hidden and the
     * page reloaded.
     */
    public void onNetworkChanged(boolean connected) {
        if (connected && footerView.getVisibility() == View.VISIBLE) {
            ViewUtils.setVisibilityIfChanged(footerView, View.GONE);
            reload();
        }
    }

    protected void applyImmersiveBar() {
        // Ties the title bar view to ImmersionBar with a dark status bar font; init applies the
        // settings.
        ImmersionBar immersionBar = ImmersionBar.with(getContext());
        immersionBar.titleBar(titleHelper.getTitleBarView());
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void w0() {
        super.w0();
        // Android 7 以下在此处设置沉浸式状态栏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            applyImmersiveBar();
        }
    }
}
