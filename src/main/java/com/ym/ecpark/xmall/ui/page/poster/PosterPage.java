/*
 * Builds a share-poster page: an X5 WebView renders the poster from ShareData, and native rows
 * below it show the profits parsed from the ShareData's JSON. bindShareData runs on every onShow:
 * it sizes the WebView from the image ratio, registers it with the JavaScript manager, loads the
 * poster URL and shows or hides each profit row. Clicks capture the rendered page as a Bitmap and
 * either save it to DCIM or share it through WeChat. The WebView listeners coordinate through
 * loadFailed, which is set by onError and read and cleared by onPageFinished2. Clicks depend on
 * shareData having been bound first.
 */
package com.ym.ecpark.xmall.ui.page.poster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.wechat.WeChatSdk;
import com.ym.ecpark.logic.share.bean.Profits;
import com.ym.ecpark.logic.share.bean.ShareData;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

/**
 * Each profit kind has a row, a value text and usually a divider, and the wisdom, active and
 * contribution kinds also have an area row plus a group divider that is hidden only when both of
 * its rows are gone.
 */
@InsertPageLayout(parent = R.id.layout_container, value = R.layout.page_poster)
public class PosterPage extends BaseYmPage implements View.OnClickListener, CustomX5WebView.PageListener, CustomX5WebView.RequestStateListener {

    @InjectView(R.id.view_vip_price)
    private View vipPriceLayout;
    @InjectView(R.id.view_vip_price_divider)
    private View vipPriceDivider;
    @InjectView(R.id.tv_vip_price)
    private TextView vipPriceText;

    @InjectView(R.id.view_wisdom)
    private View wisdomRow;
    @InjectView(R.id.view_wisdom_divider)
    private View wisdomDivider;
    @InjectView(R.id.tv_wisdom)
    private TextView wisdomText;

    @InjectView(R.id.view_active)
    private View activeRow;
    @InjectView(R.id.view_active_divider)
    private View activeDivider;
    @InjectView(R.id.tv_active)
    private TextView activeText;

    @InjectView(R.id.view_contribution)
    private View contributionRow;
    @InjectView(R.id.tv_contribution)
    private TextView contributionText;

    @InjectView(R.id.view_area_wisdom)
    private View areaWisdomRow;
    @InjectView(R.id.view_area_active)
    private View areaActiveRow;
    @InjectView(R.id.view_area_contribution)
    private View areaContributionRow;

    @InjectView(R.id.tv_area_wisdom)
    private TextView areaWisdomText;
    @InjectView(R.id.tv_area_active)
    private TextView areaActiveText;
    @InjectView(R.id.tv_area_contribution)
    private TextView areaContributionText;

    @InjectView(R.id.view_area_wisdom_divider)
    private View areaWisdomDivider;
    @InjectView(R.id.view_area_active_divider)
    private View areaActiveDivider;

    @InjectView(R.id.view_wisdom_group_divider)
    private View wisdomGroupDivider;
    @InjectView(R.id.view_active_group_divider)
    private View activeGroupDivider;
    @InjectView(R.id.view_contribution_group_divider)
    private View contributionGroupDivider;

    @InjectView(R.id.rv_profit)
    private View profitLayout;

    @InjectView(R.id.tv_total_profit)
    private TextView totalProfitText;

    /**
     * Created lazily on the first showSharePop and reused afterwards; dismissSharePop only acts
     * while it is showing.
     */
    private Dialog sharePopDialog; // 规则弹框

    @InjectView(R.id.tv_tips)
    private TextView tipText;
    @InjectView(R.id.tv_save)
    private TextView saveButton;
    @InjectView(R.id.tv_share_to_wechat)
    private TextView wechatShareButton;

    @InjectView(R.id.posterWebView)
    private CustomX5WebView posterWebView;
    @InjectView(R.id.loadingProgress)
    private ProgressBar progressBar;
    @InjectView(R.id.loadingView)
    private View loadingView;
    @InjectView(R.id.errorView)
    private View errorView;

    @InjectView(R.id.btn_reload)
    private Button reloadButton;

    @InjectView(R.id.rv_profit_empty)
    private View emptyProfitsView;

    @InjectView(R.id.layout_share_rule)
    private View rulesEntry;

    /**
     * Set by bindShareData from the page argument; onClick and showSharePop read it without a null
     * check, so they depend on a bind having succeeded.
     */
    private ShareData shareData;
    private Profits profits;

    /**
     * Set by onError and cleared at the end of every onPageFinished2, so a failure affects only
     * the load during which it occurred.
     */
    private boolean loadFailed = false;

    public PosterPage(PageActivity hostActivity, int containerViewId) {
        super(hostActivity, containerViewId);
        initViews();
    }


    private void initViews() {
        titleHelper.setRightTextRes(R.string.text_before_share);
        titleHelper.setRightClickListener(this);
        titleHelper.setRightVisibility(0);

        reloadButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        wechatShareButton.setOnClickListener(this);
        rulesEntry.setOnClickListener(this);
        profitLayout.setOnClickListener(this);

        // The WebView drives the progress bar itself and reports load events back through the page
        // and request-state listeners implemented below.
        posterWebView.setProgressbar(progressBar);
        posterWebView.setPageListener(this);
        posterWebView.setOnRequestStateListener(this);
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitleRes(R.string.text_poster_title);
    }

    @Override
    public void onShow() {
        super.onShow();
        bindShareData();
    }

    private void bindShareData() {
        Bundle bundler = (Bundle) getPageArgument();
        if (bundler == null) {
            return;
        }
        Serializable kShareData = bundler.getSerializable("share_data");
        // A missing value or an object of another type makes the whole bind a no-op, leaving the
        // layout and the WebView untouched.
        if (kShareData == null || !(kShareData instanceof ShareData)) {
            return;
        }
        shareData = (ShareData) kShareData;
        // For moments sharing, the save button is relabelled, and onClick then shares the capture
        // to WeChat instead of saving it.
        if (shareData.getShareType() == ShareData.SHARE_TYPE_MOMENTS) {
            saveButton.setText(R.string.text_before_extension_order_save);
        }

        // SCALE
        String scale = shareData.getImgScale();
        // The ratio is written as "width/height". A string without exactly one "/" leaves the
        // WebView's layout params unchanged.
        if (StringUtils.isNotEmpty(scale)) {
            String[] arr = scale.split("/");
            if (arr.length == 2) {
                ViewGroup.LayoutParams layoutParams = posterWebView.getLayoutParams();
                // The width is the screen width minus a 40dp margin, and the height keeps the
                // ratio: a 1080px screen at 3x density gives 1080 - 120 = 960px, and "3/4" gives a
                // height of 960 * 4 / 3 = 1280px.
                int imgWidth = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 40f);
                layoutParams.width = imgWidth;
                try {
                    int scaleWidth = Integer.parseInt(arr[0]);
                    int scaleHeight = Integer.parseInt(arr[1]);
                    imgWidth = (imgWidth * scaleHeight) / scaleWidth;
                    layoutParams.height = imgWidth;
                } catch (Exception e) {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } finally {
                    posterWebView.setLayoutParams(layoutParams);
                }
            }
        }

        // POSTER
        String posterUrl = shareData.getPosterUrl();
        // The tag returned by the manager links the page's JavaScript bridge to this WebView and
        // is released by unregisterWebView in onDestroy.
        int webViewTag = AppContext.getInstance().getJavascriptManager().registerWebView(posterWebView);
        posterWebView.setJavascriptBridgeTag(webViewTag);
        posterWebView.loadUrl(posterUrl);


        // PROFIT
        String kProfit = shareData.getProfits();
        // Counts the profit kinds with a positive value; the count chooses the profit-area
        // visibility at the end.
        int effectProfitCount = 0;
        if (StringUtils.isNotEmpty(kProfit)) {
            profits = JsonUtils.fromJson(kProfit, Profits.class);
            // If the JSON cannot be parsed, the method returns here, so the count-based visibility
            // below is not applied.
            if (profits == null) {
                return;
            }

            // 温馨提示
            String tip = shareData.getTip();
            if (StringUtils.isNotEmpty(tip)) {
                tipText.setText("温馨提示：" + tip);
                tipText.setVisibility(View.VISIBLE);
            }

            // VIP价格
            boolean hasVipPriceProfit = false;
            // A value counts only if it is non-empty and parses to a number above zero; "0" or
            // "abc" hides the row, and a parse exception is only logged.
            try {
                hasVipPriceProfit = StringUtils.isNotEmpty(profits.getX_push_money_vip())
                        && Float.parseFloat(profits.getX_push_money_vip()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasVipPriceProfit) {
                effectProfitCount++;
                vipPriceText.setText("¥" + profits.getX_push_money_vip());
                // Each kind that counts overwrites the total text, so the last one in this order
                // wins; e.g. with VIP price 5 and area contribution 2 the total reads "区域贡献度2".
                totalProfitText.setText("收益¥" + profits.getX_push_money_vip());
            } else {
                // Hiding uses setVisibilityIfChanged, so a second bind on a later onShow only
                // hides more rows and never shows rows that are already hidden.
                ViewUtils.setVisibilityIfChanged(vipPriceDivider, View.GONE);
                ViewUtils.setVisibilityIfChanged(vipPriceLayout, View.GONE);
            }

            // 智慧度
            // a parse failure leaves the item uncounted
            boolean hasWisdomProfit = false;
            try {
                hasWisdomProfit = StringUtils.isNotEmpty(profits.getX_wisdom())
                        && Float.parseFloat(profits.getX_wisdom()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasWisdomProfit) {
                effectProfitCount++;
                wisdomText.setText(profits.getX_wisdom() + "");
                totalProfitText.setText("智慧度" + profits.getX_wisdom());
            } else {
                ViewUtils.setVisibilityIfChanged(wisdomRow, View.GONE);
                ViewUtils.setVisibilityIfChanged(wisdomDivider, View.GONE);
            }

            // 活跃度
            boolean hasActiveProfit = false;
            try {
                hasActiveProfit = StringUtils.isNotEmpty(profits.getX_active())
                        && Float.parseFloat(profits.getX_active()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasActiveProfit) {
                effectProfitCount++;
                // Active values are shown as percentages, both in the row and in the total text.
                activeText.setText(profits.getX_active() + "%");
                totalProfitText.setText("活跃度" + profits.getX_active() + "%");
            } else {
                ViewUtils.setVisibilityIfChanged(activeRow, View.GONE);
                ViewUtils.setVisibilityIfChanged(activeDivider, View.GONE);
            }

            // 综合贡献度
            boolean hasContributionProfit = false;
            try {
                hasContributionProfit = StringUtils.isNotEmpty(profits.getX_numVal())
                        && Float.parseFloat(profits.getX_numVal()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasContributionProfit) {
                effectProfitCount++;
                contributionText.setText(profits.getX_numVal());
                totalProfitText.setText("综合贡献度" + profits.getX_numVal());
            } else {
                ViewUtils.setVisibilityIfChanged(contributionRow, View.GONE);
            }

            // 区域智慧度
            boolean hasAreaWisdomProfit = false;
            try {
                hasAreaWisdomProfit = StringUtils.isNotEmpty(profits.getX_wisdom_area())
                        && Float.parseFloat(profits.getX_wisdom_area()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasAreaWisdomProfit) {
                effectProfitCount++;
                areaWisdomText.setText(profits.getX_wisdom_area() + "");
                totalProfitText.setText("区域智慧度" + profits.getX_wisdom_area());
            } else {
                ViewUtils.setVisibilityIfChanged(areaWisdomRow, View.GONE);
                ViewUtils.setVisibilityIfChanged(areaWisdomDivider, View.GONE);
            }

            // 区域活跃度
            boolean hasAreaActiveProfit = false;
            try {
                hasAreaActiveProfit = StringUtils.isNotEmpty(profits.getX_active_area())
                        && Float.parseFloat(profits.getX_active_area()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasAreaActiveProfit) {
                effectProfitCount++;
                areaActiveText.setText(profits.getX_active_area() + "%");
                totalProfitText.setText("区域活跃度" + profits.getX_active_area() + "%");
            } else {
                ViewUtils.setVisibilityIfChanged(areaActiveRow, View.GONE);
                ViewUtils.setVisibilityIfChanged(areaActiveDivider, View.GONE);
            }

            // 区域贡献度
            boolean hasAreaContributionProfit = false;
            try {
                hasAreaContributionProfit = StringUtils.isNotEmpty(profits.getX_numVal_area())
                        && Float.parseFloat(profits.getX_numVal_area()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasAreaContributionProfit) {
                effectProfitCount++;
                areaContributionText.setText(profits.getX_numVal_area() + "");
                totalProfitText.setText("区域贡献度" + profits.getX_numVal_area());
            } else {
                ViewUtils.setVisibilityIfChanged(areaContributionRow, View.GONE);
            }

            // wisdomGroupDivider
            if (wisdomRow.getVisibility() == View.GONE && areaWisdomRow.getVisibility() == View.GONE) {
                // The three checks run after all rows have been decided, because each group
                // divider depends on the final visibility of both its general row and its area
                // row.
                ViewUtils.setVisibilityIfChanged(wisdomGroupDivider, View.GONE);
            }
            if (activeRow.getVisibility() == View.GONE && areaActiveRow.getVisibility() == View.GONE) {
                ViewUtils.setVisibilityIfChanged(activeGroupDivider, View.GONE);
            }
            if (contributionRow.getVisibility() == View.GONE && areaContributionRow.getVisibility() == View.GONE) {
                ViewUtils.setVisibilityIfChanged(contributionGroupDivider, View.GONE);
            }
        }

        // With exactly one kind, the profit summary is shown and the empty view hidden; with none,
        // the empty view is hidden; with two or more, the empty view is shown. The branch for more
        // than zero is reached only for counts of two or more.
        if (effectProfitCount == 1) {
            ViewUtils.setVisibilityIfChanged(profitLayout, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(emptyProfitsView, View.GONE);
        } else if (effectProfitCount == 0) {
            ViewUtils.setVisibilityIfChanged(emptyProfitsView, View.GONE);
        } else if (effectProfitCount > 0) {
            ViewUtils.setVisibilityIfChanged(emptyProfitsView, View.VISIBLE);
        }

    }


    /**
     * capturePicture records the whole page, not only its visible part, and it is drawn onto an
     * ARGB_8888 bitmap of the same size, so a tall page can need a lot of memory.
     */
    private Bitmap captureBitmap() {
        try {
            Picture picture = posterWebView.capturePicture();   //保存整个网页到Picture对象。
            Bitmap mBitmap = Bitmap.createBitmap(picture.getWidth(),
                    picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            picture.draw(canvas);
            return mBitmap;
        } catch (Throwable e) {
            ToastUtils.show(activity, "生成图片失败!!!");
            // Catching Throwable also covers OutOfMemoryError from createBitmap; after the toast,
            // a GC is requested and null is returned.
            if (e instanceof OutOfMemoryError) {
                System.gc();
            }
        }

        return null;
    }

    /**
     * Callers pass the result of captureBitmap directly, so a null bitmap from a failed capture
     * just returns without a second toast.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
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

        // Names are millisecond timestamps plus FILE_SUFFIX, and FILE_PREFIX turns the path into a
        // file URI for the media scanner.
        String fileName = System.currentTimeMillis() + FILE_SUFFIX;
        if (BitmapUtils.saveBitmap(bitmap, parentPath, fileName)) {
            String filePath = parentPath + File.separator + fileName;
            Uri uri = Uri.parse(FILE_PREFIX + filePath);
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ToastUtils.show(activity, R.string.text_poster_save_success);
            // 上报数据
            AppContext.getInstance().getStatManager().trackEvent("btn_poster_save");
        }
    }


    @Override
    public void onPageStart() {
    }

    @Override
    public void onPageFinish() {
    }

    @Override
    public void onPageStarted2(WebView webView, String url, Bitmap favicon) {

    }

    /**
     * Hides the loading view after every load, and shows the error view only if onError flagged
     * this load; the flag is then reset for the next load.
     */
    @Override
    public void onPageFinished2(WebView webView, String url) {
        if (!loadFailed) {
            ViewUtils.setVisibilityIfChanged(errorView, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(errorView, View.VISIBLE);
        }
        loadFailed = false;
        ViewUtils.setVisibilityIfChanged(loadingView, View.GONE);
    }

    @Override
    public void onError(int errorCode) {
        // Codes 201 to 499 are ignored; e.g. 404 changes nothing, while 500 or any value up to 200
        // shows the error view and sets loadFailed.
        if (errorCode > 200 && errorCode < 500) {
            return;
        }
        loadFailed = true;
        ViewUtils.setVisibilityIfChanged(errorView, View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the tag registered in bindShareData, so the manager no longer routes calls to this
        // page's WebView.
        AppContext.getInstance().getJavascriptManager().unregisterWebView(posterWebView);
    }

    /**
     * Dismiss errors are logged and swallowed, so closing the dialog never crashes the page.
     */
    public void dismissSharePop() {
        if (sharePopDialog != null && sharePopDialog.isShowing()) {
            try {
                sharePopDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final String FILE_SUFFIX = ".jpeg";
    private static final String FILE_PREFIX = "file://";

    /**
     * bitmap starts as null and is set only in the two branches that capture the page.
     */
    @Override
    public void onClick(View v) {
        Bitmap bitmap = null;

        switch (v.getId()) {
            case R.id.tv_save:
                // The WeChat check comes first, so without WeChat installed nothing is captured,
                // even in the save-to-gallery path.
                if (!WeChatSdk.getInstance().isInstalled()) {
                    ToastUtils.show(getContext(), R.string.text_no_wechat_snsoer);
                    return;
                }
                bitmap = captureBitmap();
                if (shareData.getShareType() == ShareData.SHARE_TYPE_MOMENTS) {
                    if (bitmap != null) {
                        WeChatSdk.getInstance().shareImageToFriend(shareData.getTitle(), shareData.getDescribe(), bitmap);
                        // The bitmap is recycled right after it is handed to the share call; in
                        // the save path it is passed to saveBitmap and not recycled here.
                        bitmap.recycle();
                    }
                } else {
                    saveBitmap(bitmap);
                }
                break;

            case R.id.iv_reload:
            case R.id.btn_reload:
                // Swaps the error view for the loading view before reloading; onPageFinished2
                // hides the loading view again when the load ends.
                ViewUtils.setVisibilityIfChanged(errorView, View.GONE);
                ViewUtils.setVisibilityIfChanged(loadingView, View.VISIBLE);
                posterWebView.reload();
                break;
            case R.id.tv_share_to_wechat:
                if (!WeChatSdk.getInstance().isInstalled()) {
                    ToastUtils.show(getContext(), R.string.text_no_wechat_snsoer);
                    return;
                }
                bitmap = captureBitmap();
                if (bitmap != null) {
                    WeChatSdk.getInstance().shareImage(shareData.getTitle(), shareData.getDescribe(), bitmap);
                    UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
                    // isVipPack defaults to 0 when no user is logged in.
                    int isVipPack = userInfo != null ? userInfo.getAgent() : 0;

                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("type", String.valueOf(shareData.getShareType()));
                    eventParams.put("isVipPack", String.valueOf(isVipPack));
                    AppContext.getInstance().getStatManager().trackEvent("btn_share_wechat");
                    bitmap.recycle();
                }

                break;
            case R.id.layout_share_rule:
            case R.id.rv_profit:
                // Both the rules entry and the profit summary open the same rules dialog.
                showSharePop(getContext());
                break;
            default:
                break;
        }
    }

    public void showSharePop(Activity act) {
        // A finishing or destroyed activity cannot show a dialog, so the call returns without
        // creating one.
        if (act == null || act.isFinishing() || act.isDestroyed()) {
            return;
        }
        if (sharePopDialog == null) {
            sharePopDialog = new Dialog(act, R.style.dialogTransBg);
            sharePopDialog.setContentView(R.layout.dialog_normal_share);
            // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
            sharePopDialog.getWindow().setLayout(-1, -1);
        }
        TextView shareTitle = sharePopDialog.findViewById(R.id.shareDesc);
        shareTitle.setGravity(Gravity.LEFT);

        // The tip text is reset on every call, so a reused dialog always shows the current
        // shareData's tip, or the built-in rules text when the tip is empty.
        String shareTip = shareData.getSharePopTip();
        shareTitle.setText(StringUtils.isEmpty(shareTip) ?
                "1. 不同VIP用户互相推广商品，将不获得综合贡献度、智慧度、活跃度以及推广收益。\n\n 2.VIP用户自购（包含自分享自购买、APP内直接购买场景）仅获得活跃度"
                : shareTip);

        // The close listener is set again on each call; it only calls dismissSharePop.
        View kv = sharePopDialog.findViewById(R.id.iv_close);
        // 关闭
        kv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSharePop();
            }
        });
        // Showing is skipped if the dialog is already visible, and a failed show is logged rather
        // than thrown.
        if (!sharePopDialog.isShowing()) {
            try {
                sharePopDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
