/*
 * Abstract base for pages that use the shared page_base layout. It exposes the injected title bar
 * views (left area, center and right text, more, share and red-dot icons) through small setters.
 * It runs the subclass's initContent during construction. It also manages one reusable loading
 * dialog. Subclasses fill the content area and wire up title actions through the protected
 * setters.
 */
package com.ym.ecpark.xmall.ui.page.base;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ym.ecpark.common.framework.paginize.page.BaseInnerPage;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.xmall.R;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.PageLayout;

@PageLayout(R.layout.page_base)
public abstract class BaseTitlePage extends BaseInnerPage {

    /**
     * title 整体
     */
    @InjectView(R.id.rlTitle)
    protected View titleBar;

    /**
     * title 左侧可点击区域
     */
    @InjectView(R.id.flTitleLeft)
    protected View titleLeft;

    /**
     * title 右侧可点击区域
     */
    @InjectView(R.id.flTitleRight)
    protected View titleRight;

    /**
     * title 右侧 文字 区域
     */
    @InjectView(R.id.tvTitleRight)
    protected TextView rightText;

    /**
     * title 中间 文字 区域
     */
    @InjectView(R.id.tvTitleCenter)
    protected TextView centerText;

    /**
     * statusBar 透明区域
     */
    @InjectView(R.id.notificationTranslucentView)
    protected View translucentView;

    /**
     * 中间 content 区域
     */
    @InjectView(R.id.llBaseContent)
    protected LinearLayout contentLayout;

    /**
     * title 左侧 小窗 icon
     */
    @InjectView(R.id.ivTitleLeft)
    protected ImageView leftIcon;

    /**
     * title 右侧 更多 小窗 更多 icon
     */
    @InjectView(R.id.ivTitleMore)
    protected ImageView moreIcon;

    /**
     * title 右侧 分享 小窗 更多 icon
     */
    @InjectView(R.id.ivTitleShare)
    protected ImageView shareIcon;

    /**
     * title 右侧 更多 小窗 红色小圆点
     */
    @InjectView(R.id.ivMegRedDot)
    protected ImageView redDotIcon;

    /**
     * full title 小窗
     */
    @InjectView(R.id.llFullTitle)
    View fullTitleView;

    /**
     * title 右侧 更多 小窗
     */
    @InjectView(R.id.rlMoreLayout)
    protected View moreLayout;

    /**
     * Created lazily by the first showLoading call and kept for the life of the page; hideLoading
     * dismisses it but keeps the instance.
     */
    protected Dialog loadingDialog;

    /**
     * initTitleListeners runs inside this constructor, so the injected views must already be set
     * when the superclass constructor returns. Because initContent also runs here, before the
     * subclass's own field initializers, any subclass fields declared with initial values still
     * hold their defaults at that point.
     */
    public BaseTitlePage(PageActivity activity, ViewWrapper parent) {
        super(activity, parent);
        initTitleListeners();
    }

    /**
     * 初始化title的监听事件
     */
    private void initTitleListeners() {
        //设置返回监听（空实现）
        titleLeft.setOnClickListener(v -> {
        });

        //初始化内容对应的页面
        initContent();
    }

    /**
     * 初始化content的内容
     */
    protected abstract void initContent();

    /**
     * 设置左侧小图标的资源id
     */
    public void setLeftIconRes(int resId) {
        leftIcon.setImageResource(resId);
    }

    /**
     * 设置中间文字内容的资源id
     */
    protected void setCenterTextRes(int resId) {
        centerText.setText(resId);
    }


    public void setCenterText(CharSequence title) {
        centerText.setText(title);
    }

    /**
     * 设置右侧按钮的文字内容的资源id
     */
    protected void setRightTextRes(int resId) {
        rightText.setText(resId);
    }

    /****************************************title 左侧点击区域****************************************/

    /**
     * 设置 title 左侧可点击区域的可见性
     */
    public void setTitleLeftVisibility(int visibility) {
        // Skips the call when the visibility already matches, the same check that
        // ViewUtils.setVisibilityIfChanged performs for the other setters.
        if (titleLeft.getVisibility() != visibility) {
            titleLeft.setVisibility(visibility);
        }
    }

    public void setTitleLeftClickListener(View.OnClickListener listener) {
        titleLeft.setOnClickListener(listener);
    }
    /****************************************title 右侧点击区域****************************************/

    /**
     * 设置 title 右侧可点击区域的点击事件
     */
    protected void setTitleRightClickListener(View.OnClickListener listener) {
        titleRight.setOnClickListener(listener);
    }

    protected void setMoreIconRes(int resId) {
        moreIcon.setImageResource(resId);
    }

    /**
     * Shows or hides the more icon and its whole container together, so they cannot get out of
     * step through this method.
     */
    protected void setMoreVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(moreIcon, visibility);
        ViewUtils.setVisibilityIfChanged(moreLayout, visibility);
    }

    protected void setMoreClickListener(View.OnClickListener listener) {
        // Only the icon receives this listener, not moreLayout or titleRight.
        moreIcon.setOnClickListener(listener);
    }

    protected void setShareVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(shareIcon, visibility);
    }

    protected void setShareIconRes(int shareIconRes) {
        shareIcon.setImageResource(shareIconRes);
    }

    protected void setShareClickListener(View.OnClickListener listener) {
        shareIcon.setOnClickListener(listener);
    }

    protected void showRedDot() {
        // Showing the dot also makes moreLayout visible, whereas hideRedDot hides only the dot and
        // leaves moreLayout as it is.
        redDotIcon.setVisibility(View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(moreLayout, View.VISIBLE);
    }

    protected void hideRedDot() {
        redDotIcon.setVisibility(View.GONE);
    }


    /****************************************dialog****************************************/
    protected void showLoadingRes(int id) {
        // Resolves the string resource first and then follows the same path as showLoading.
        showLoading(getString(id));
    }

    protected void showLoading(final String text) {
        // Only the text of the first call is used: once the dialog exists, later calls show it
        // again without changing its message.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils2.createMessageDialog(activity, text);
        }
        DialogUtils2.showSafely(loadingDialog);
    }

    protected void showDefaultLoading() {
        showLoadingRes(R.string.loading);
    }

    protected void hideLoading() {
        // Calling hideLoading before any showLoading finds no dialog and does nothing.
        if (loadingDialog != null) {
            DialogUtils2.dismissSafely(loadingDialog);
        }
    }

    /****************************************dialog end****************************************/

    public void onPageVisible(boolean pageVisible) {

    }
}
