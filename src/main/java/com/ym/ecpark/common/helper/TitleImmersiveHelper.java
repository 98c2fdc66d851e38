/*
 * Drives a page's title bar, and the system status bar through ImmersionBar, as the page scrolls.
 * initImmersive shows the bar, works out barHeight and sets ready; only after that do
 * onScrollAlpha and onScrollColor act. setMode picks icons and the status-bar font for each MODE.
 * The scroll methods turn the scroll offset into a bar alpha that tints or fades the bar and flips
 * isDark, which selects dark or light icons and status-bar text. The remaining methods show, hide
 * or wire up the injected views.
 */
package com.ym.ecpark.common.helper;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.context.AppContextHolder;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.xmall.R;

import net.neevek.android.lib.paginize.annotation.InjectView;

public class TitleImmersiveHelper extends ImmersiveHelper {

    @InjectView(R.id.title_bar)
    private View titleBar;

    @InjectView(R.id.back_button)
    private ImageView backButton;

    @InjectView(R.id.right_button)
    private ImageView rightButton;

    @InjectView(R.id.action_button)
    private ImageView actionButton;

    @InjectView(R.id.scan_button)
    private ImageView scanButton;

    @InjectView(R.id.sort_button)
    private TextView sortButton;

    @InjectView(R.id.title_text)
    private TextView titleText;

    @InjectView(R.id.title_container)
    private View titleContainer;

    @InjectView(R.id.search_input)
    private EditText searchInput;

    @InjectView(R.id.home_indicator)
    private View homeIndicator;

    @InjectView(R.id.close_button)
    private ImageView closeButton;

    @InjectView(R.id.right_layout)
    private ViewGroup rightLayout;

    @InjectView(R.id.right_text)
    private TextView rightText;

    @InjectView(R.id.title_line)
    private View titleLine;

    @InjectView(R.id.unread_dot)
    private View unreadDot;

    /**
     * Set by setMode. In SHOP_CART, onScrollAlpha tints the background instead of fading the whole
     * bar; in HOME, onScrollColor swaps the scan and news icons and the indicator background.
     */
    private MODE mode = MODE.NORMAL;

    /**
     * True once the bar is opaque enough for dark status-bar text and icons. The scroll methods
     * set it, and setMode reads it.
     */
    private boolean isDark = false;
    private boolean ready = false;
    /**
     * Status bar height in pixels plus 50. The scroll methods divide it by 100 to get the alpha
     * gained per unit of scroll.
     */
    private int barHeight;
    /**
     * Last background alpha written, kept between 0 and 255.
     */
    private int currentAlpha = 0;

    public TitleImmersiveHelper(View contentView) {
        super(TitleImmersiveHelper.class, contentView);
    }

    public void initImmersive() {
        // Calls ImmersiveHelper.initViews directly, skipping this class's override, which would
        // hide the bar.
        super.initViews();

        ViewUtils.setVisibilityIfChanged(titleBar, View.VISIBLE);
        // Measured on the main activity. Both scroll methods return early until ready is set
        // below.
        this.barHeight = ImmersionBar.getStatusBarHeight(AppContextHolder.getMainActivity()) + 50;
        this.ready = true;
    }

    /**
     * Makes the whole bar transparent; setMode, or onScrollAlpha outside SHOP_CART, raises its
     * alpha again.
     */
    public void resetAlpha() {
        titleBar.setAlpha(0);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
        // Before each mode sets its icons, the bar is reset to visible, fully opaque and with a
        // clear background.
        this.titleBar.setVisibility(View.VISIBLE);
        this.titleBar.setAlpha(1f);
        this.titleBar.setBackgroundColor(0x00000000);
        switch (mode) {
            case HOME:
                backButton.setImageResource(R.mipmap.icon_home_scan_white);
                backButton.setVisibility(View.VISIBLE);
                rightButton.setImageResource(R.mipmap.ic_navbar_news_white);
                rightButton.setVisibility(View.VISIBLE);
                homeIndicator.setVisibility(View.VISIBLE);
                // The home bar shows the search box in place of the title.
                ViewUtils.setVisibilityIfChanged(titleText, View.GONE);
                ViewUtils.setVisibilityIfChanged(searchInput, View.VISIBLE);
                break;
            case SHOP_CART:
                backButton.setImageResource(R.mipmap.ic_pagecontorl_back);
                backButton.setVisibility(View.VISIBLE);
                this.titleContainer.setBackgroundResource(R.mipmap.ic_nav_close);
                rightButton.setImageResource(R.mipmap.ic_poster_refresh);
                rightButton.setVisibility(View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(titleText, View.VISIBLE);
                // The title starts invisible here and fades in as onScrollAlpha sets its alpha.
                titleText.setAlpha(0f);

                ImmersionBar.with(AppContextHolder.getActivity())
                        .titleBar(titleBar)
                        .transparentStatusBar()
                        .statusBarDarkFont(true)
                        .init();
                // Returns early so the shared ImmersionBar call below, which follows isDark, is
                // skipped; this mode always uses dark status-bar text.
                return;
            default:
                backButton.setVisibility(View.VISIBLE);
                backButton.setImageResource(R.mipmap.ic_pagecontorl_white_back);
                this.titleContainer.setBackgroundResource(R.mipmap.ic_nav_white_close);
                rightButton.setImageResource(R.mipmap.ic_poster_white_refresh);
                rightButton.setVisibility(View.VISIBLE);
                this.titleText.setTextColor(0xFFFFFFFF);
                ViewUtils.setVisibilityIfChanged(titleText, View.VISIBLE);
                break;
        }

        // The status-bar text follows the current isDark, so a mode set after scrolling keeps the
        // shade the scroll chose.
        ImmersionBar.with(AppContextHolder.getActivity())
                .titleBar(titleBar)
                .transparentStatusBar()
                .statusBarDarkFont(isDark)
                .init();
    }

    public EditText getSearchInput() {
        return searchInput;
    }

    public MODE getMode() {
        return mode;
    }

    public void hideActionButton() {
        ViewUtils.setVisibilityIfChanged(actionButton, View.GONE);
    }

    public boolean isDark() {
        return isDark;
    }

    public boolean isReady() {
        return ready;
    }

    public void setContainerClickListener(View.OnClickListener listener) {
        this.titleContainer.setOnClickListener(listener);
    }

    public void setContainerVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(this.titleContainer, visibility);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        this.backButton.setOnClickListener(listener);
    }

    public void setBackVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(this.backButton, visibility);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        this.rightLayout.setOnClickListener(listener);
        // The icon, the text and a layout set by setRightLayout take the tap themselves, so the
        // listener sees the tapped view's id (NoticeEnableGuard checks R.id.imageView).
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            // Only children present now get the listener. A view inflated by a later
            // setRightLayout call does not, so set the layout first.
            rightLayout.getChildAt(i).setOnClickListener(listener);
        }
    }

    public void setTitleRes(int resId) {
        this.titleText.setText(resId);
    }

    public void setTitle(CharSequence title) {
        this.titleText.setText(title);
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        this.titleText.setOnClickListener(listener);
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        this.searchInput.setOnClickListener(listener);
    }

    public void showActionButton() {
        ViewUtils.setVisibilityIfChanged(actionButton, View.VISIBLE);
    }

    public void showBar() {
        ViewUtils.setVisibilityIfChanged(titleBar, View.VISIBLE);
    }

    public void onScrollAlpha(int scrollY) {
        if (!this.ready) return;
        if (mode == MODE.SHOP_CART) {
            // Example with barHeight 200 and scrollY 50: alpha is 2.0 * 50 / 100 = 1.0, alphaInt
            // is 100, hex is "64", and the background becomes #64ffffff.
            float alpha = (barHeight / 100.0f) * scrollY / 100;
            int alphaInt = (int) (100.0f * alpha);
            if ((currentAlpha <= 255 && currentAlpha >= 0)
                    || (alphaInt <= 255 && alphaInt >= 0)) {
                // Capped at 255, an opaque white background, once the page is scrolled far enough;
                // with barHeight 200 that is any scrollY above 127.
                if (alphaInt > 255) {
                    alphaInt = 255;
                } else if (alphaInt < 0) {
                    alphaInt = 0;
                }
                currentAlpha = alphaInt;
                try {
                    // 透明度需要两位十六进制
                    String hex = currentAlpha > 0x01 ? (currentAlpha < 0x10 ? "0" : "") + Integer.toHexString(currentAlpha) : "00";
                    titleBar.setBackgroundColor(Color.parseColor("#" + hex + "ffffff"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The title uses the unscaled alpha, so it becomes fully opaque at the same point
                // where alphaInt reaches 100.
                titleText.setAlpha(alpha);
            }

            return;
        }
        // Near the top the whole bar is removed rather than drawn transparent.
        if (scrollY < 2) {
            ViewUtils.setVisibilityIfChanged(titleBar, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(titleBar, View.VISIBLE);
        }
        float alpha = titleBar.getAlpha();
        // Once the page is scrolled past barHeight with the bar already opaque, the alpha and
        // status-bar work is skipped.
        if (scrollY > barHeight && alpha >= 1) return;
        // scrollY is treated as dp and converted to pixels first, so on screens of higher density
        // the same offset gives a larger alpha.
        alpha = (barHeight / 100.0f) * DisplayUtils.dp2px(AppContextHolder.getAppContext(), scrollY) / 100;
        titleBar.setAlpha(alpha);
        // Dark status-bar text once the bar is more than 60% opaque.
        isDark = (alpha > 0.6);

        ImmersionBar.with(AppContextHolder.getActivity())
                .titleBar(titleBar)
                .transparentStatusBar()
                .statusBarDarkFont(isDark)
                .init();
    }

    public void onScrollColor(int scrollY) {
        if (!this.ready) return;
        // Same scale as onScrollAlpha but on the dp-converted offset. Only the bar's background is
        // tinted; its view alpha is left alone.
        float alpha = (barHeight / 100.0f) * DisplayUtils.dp2px(AppContextHolder.getAppContext(), scrollY) / 100;
        int alphaInt = (int) (100.0f * alpha);
        if ((currentAlpha <= 255 && currentAlpha >= 0)
                || (alphaInt <= 255 && alphaInt >= 0)) {
            if (alphaInt > 255) {
                alphaInt = 255;
            } else if (alphaInt < 0) {
                alphaInt = 0;
            }
            currentAlpha = alphaInt;
            try {
                // 透明度需要两位十六进制
                String hex = currentAlpha > 0x01 ? (currentAlpha < 0x10 ? "0" : "") + Integer.toHexString(currentAlpha) : "00";
                titleBar.setBackgroundColor(Color.parseColor("#" + hex + "ffffff"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The dark threshold here is 75%. Because of the early return, icons are swapped and
            // ImmersionBar is reinitialised only when the bar crosses that threshold.
            boolean newDark = (alpha > 0.75);
            if (newDark == isDark) {
                return;
            }
            isDark = newDark;
            if (isDark) {
                switch (mode) {
                    case HOME:
                        backButton.setImageResource(R.mipmap.icon_home_scan);
                        rightButton.setImageResource(R.mipmap.ic_navbar_news);
                        homeIndicator.setBackgroundResource(R.drawable.bg_home_indicator_dark);
                        break;
                    default:
                        backButton.setImageResource(R.mipmap.ic_pagecontorl_back);
                        this.titleContainer.setBackgroundResource(R.mipmap.ic_nav_close);
                        rightButton.setImageResource(R.mipmap.ic_poster_refresh);
                        titleText.setTextColor(titleText.getResources().getColor(R.color.title_text_dark));
                        break;
                }
            } else {
                switch (mode) {
                    case HOME:
                        backButton.setImageResource(R.mipmap.icon_home_scan_white);
                        rightButton.setImageResource(R.mipmap.ic_navbar_news_white);
                        homeIndicator.setBackgroundResource(R.drawable.bg_home_indicator_light);
                        break;
                    default:
                        backButton.setImageResource(R.mipmap.ic_pagecontorl_white_back);
                        this.titleContainer.setBackgroundResource(R.mipmap.ic_nav_white_close);
                        rightButton.setImageResource(R.mipmap.ic_poster_white_refresh);
                        titleText.setTextColor(0xFFFFFFFF);
                        break;
                }
            }

            // Only the status-bar font is passed here, unlike the calls in setMode and
            // onScrollAlpha, which also pass the title bar and a transparent status bar.
            ImmersionBar.with(AppContextHolder.getActivity())
                    .statusBarDarkFont(isDark)
                    .init();
        }
    }

    @Override
    public View getTitleBarView() {
        return titleBar;
    }

    public void hideBar() {
        ViewUtils.setVisibilityIfChanged(titleBar, View.GONE);
    }

    public void setTitleVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(titleText, visibility);
    }

    public void setSearchVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(searchInput, visibility);
    }

    public void setLineVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(titleLine, visibility);
    }

    public void setCloseVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(closeButton, visibility);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        this.closeButton.setOnClickListener(listener);
    }

    public void setActionClickListener(View.OnClickListener listener) {
        this.actionButton.setOnClickListener(listener);
    }

    public void setOnScanClickListener(View.OnClickListener listener) {
        // Setting a scan listener also makes the scan button visible; setExtraClickListener does
        // the same for sortButton.
        this.scanButton.setOnClickListener(listener);
        ViewUtils.setVisibilityIfChanged(scanButton, View.VISIBLE);
    }

    /** The results page's sort control. */
    public void setExtraClickListener(View.OnClickListener listener) {
        this.sortButton.setOnClickListener(listener);
        ViewUtils.setVisibilityIfChanged(sortButton, View.VISIBLE);
    }

    /**
     * The right-hand area shows either an icon, a text or a layout of the page's own; the click
     * listener and the visibility apply to the whole area.
     */
    public void setRightVisibility(int visibility) {
        ViewUtils.setVisibilityIfChanged(rightLayout, visibility);
    }

    /**
     * The icon and rightText are exclusive: showing one hides the other, here and in
     * setRightTextRes.
     */
    public void setRightIcon(int resId) {
        rightButton.setImageResource(resId);
        ViewUtils.setVisibilityIfChanged(rightText, View.GONE);
        ViewUtils.setVisibilityIfChanged(rightButton, View.VISIBLE);
    }

    public void setRightTextRes(int resId) {
        rightText.setText(resId);
        ViewUtils.setVisibilityIfChanged(rightButton, View.GONE);
        ViewUtils.setVisibilityIfChanged(rightText, View.VISIBLE);
    }

    @Override
    public void setRightLayout(int layoutId) {
        ViewUtils.setVisibilityIfChanged(rightButton, View.GONE);
        ViewUtils.setVisibilityIfChanged(rightText, View.GONE);
        // Inflated views are appended to rightLayout, so each call adds to what is already there;
        // the built-in icon and text are hidden.
        LayoutInflater.from(rightLayout.getContext()).inflate(layoutId, rightLayout, true);
    }

    public void showUnread() {
        ViewUtils.setVisibilityIfChanged(unreadDot, View.VISIBLE);
    }

    public void hideUnread() {
        ViewUtils.setVisibilityIfChanged(unreadDot, View.GONE);
    }

    /**
     * Keeps the bar below the status bar when the page draws under it.
     */
    public void setTopPadding(int top) {
        titleBar.setPadding(titleBar.getPaddingLeft(), top, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    public void showStatusBar() {
        // Both calls act on the activity from AppContextHolder, not on the title bar view.
        ImmersionBar.with(AppContextHolder.getActivity()).hideBar(BarHide.FLAG_SHOW_BAR).init();
    }

    public void hideStatusBar() {
        ImmersionBar.with(AppContextHolder.getActivity()).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
    }

    @Override
    public void initViews() {
        super.initViews();
        // This initViews path leaves the bar hidden; initImmersive is the path that shows it.
        ViewUtils.setVisibilityIfChanged(titleBar, View.GONE);
    }

    public enum MODE {
        NORMAL, HOME, SHOP_CART
    }
}
