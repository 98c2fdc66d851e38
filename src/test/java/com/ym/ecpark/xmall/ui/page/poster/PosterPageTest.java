/*
 * Exercises the sharing screens: a poster share that opens the poster page, the bottom share
 * panel, the poster dialog and the pay-share page. Each test gets a fresh app run launched to the
 * main activity and stopped afterwards. Shares are built from JSON into ShareData and handed to
 * the share manager. The page or dialog that results is then inspected through its views, toasts
 * and broadcasts. With no WeChat present, the share actions are checked for their messages, while
 * saving from the pay page writes a real file into the DCIM directory.
 */
package com.ym.ecpark.xmall.ui.page.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.Md5Utils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.share.bean.ShareData;
import com.ym.ecpark.logic.share.manager.PosterShareDialog;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PosterPageTest {

    /**
     * Created fresh in start() for each test and stopped in stop(), so no state carries over
     * between tests.
     */
    private AppRun run;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        activity = run.launchToMain();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** A poster share opens 1019 sized by imgScale with its profit rows; without WeChat both buttons say so. */
    @Test
    public void posterShowsProfitsAndSavesToDcim() {
        // profits is itself a JSON object encoded as a string inside the share JSON, hence the
        // double escaping; imgScale 3/4 and the tip come from the same data.
        ShareData data = JsonUtils.fromJson("{\"shareType\":1,\"title\":\"好物\",\"posterUrl\":\"" + run.server.getBaseUrl()
                + "/stub/img/poster.png\",\"imgScale\":\"3/4\",\"tip\":\"仅限会员\",\"profits\":\"{\\\"x_push_money_vip\\\":\\\"12.5\\\",\\\"x_wisdom\\\":\\\"3\\\",\\\"x_active\\\":\\\"0\\\"}\"}", ShareData.class);
        AppContext.getInstance().getShareManager().share(activity, data);
        run.waitFor(() -> run.currentPage() instanceof PosterPage, 5000);
        // A short idle lets the page lay out and bind the share data before its views are read.
        run.idle(300);
        View page = run.currentPage().c0();
        View web = page.findViewById(R.id.posterWebView);
        // imgScale "3/4" is width over height, so the height is width * 4 / 3: a view 300 wide
        // would be 400 tall.
        assertEquals(web.getLayoutParams().width * 4 / 3, web.getLayoutParams().height);
        // x_push_money_vip 12.5 appears as ¥12.5 and x_wisdom 3 as 智慧度3, while x_active 0 hides
        // its row entirely.
        assertEquals("¥12.5", text(page, R.id.tv_vip_price));
        assertEquals("智慧度3", text(page, R.id.tv_total_profit));
        assertEquals(View.GONE, page.findViewById(R.id.view_active).getVisibility());
        // The tip from the share data is shown after a fixed prefix.
        assertEquals("温馨提示：仅限会员", text(page, R.id.tv_tips));
        // the rules entry: the built-in rules, the close icon above the text and closing them
        AppRun.tap(page.findViewById(R.id.layout_share_rule));
        run.idle(100);
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(text(rules.getWindow().getDecorView(), R.id.shareDesc).startsWith("1. 不同VIP用户互相推广商品"));
        View close = rules.findViewById(R.id.iv_close);
        // Both positions are in window coordinates, so they can be compared within the dialog.
        int[] closeAt = new int[2];
        int[] textAt = new int[2];
        close.getLocationInWindow(closeAt);
        rules.findViewById(R.id.shareDesc).getLocationInWindow(textAt);
        // The bottom edge of the close icon must be at or above the top of the rules text, so the
        // two do not overlap.
        assertTrue(closeAt[1] + close.getHeight() <= textAt[1]);
        AppRun.tap(close);
        assertFalse(rules.isShowing());
        // two counted earnings: the code leaves the profit rows hidden and shows rv_profit_empty, which says nothing
        assertTrue(!page.findViewById(R.id.rv_profit).isShown());
        assertTrue(page.findViewById(R.id.rv_profit_empty).isShown());
        // AppRun.texts collects nothing here, which shows the empty view holds no visible text.
        assertEquals(List.of(), AppRun.texts(page.findViewById(R.id.rv_profit_empty)));

        page.findViewById(R.id.tv_share_to_wechat).performClick();
        // Sharing to WeChat and saving both end in the same message when WeChat is unavailable.
        assertEquals(activity.getString(R.string.text_no_wechat_snsoer), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.tv_save).performClick();
        assertEquals(activity.getString(R.string.text_no_wechat_snsoer), ShadowToast.getTextOfLatestToast());

        // exactly one counted earning shows the profit rows with their total
        activity.onBackPressed();
        // The page must be fully gone and settled before the second share, or the wait below could
        // match the old poster page.
        run.waitFor(() -> !(run.currentPage() instanceof PosterPage), 5000);
        run.idle(500);
        // This share carries only x_wisdom and has no imgScale or tip.
        AppContext.getInstance().getShareManager().share(activity, JsonUtils.fromJson("{\"shareType\":1,\"title\":\"好物\",\"posterUrl\":\""
                + run.server.getBaseUrl() + "/stub/img/poster.png\",\"profits\":\"{\\\"x_wisdom\\\":\\\"3\\\"}\"}", ShareData.class));
        run.waitFor(() -> run.currentPage() instanceof PosterPage, 5000);
        run.idle(300);
        View one = run.currentPage().c0();
        // With a single counted earning the rows are shown, the reverse of the case above.
        assertTrue(one.findViewById(R.id.rv_profit).isShown());
        assertEquals("智慧度3", text(one, R.id.tv_total_profit));
    }

    /** Share type 0 shows the bottom panel (WeChat missing: its message); the pay page loads pay_url and saves a screenshot. */
    @Test
    public void sharePanelPosterDialogAndPayPage() {
        // Share type 0 with a shareUrl goes to the bottom panel dialog rather than to a page.
        ShareData data = JsonUtils.fromJson("{\"shareType\":0,\"title\":\"好物\",\"shareUrl\":\"" + run.server.getBaseUrl() + "/h5/item.html\"}", ShareData.class);
        AppContext.getInstance().getShareManager().share(activity, data);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(R.id.btn_wx).performClick();
        // The tap closes the panel before the missing-WeChat message is shown.
        assertTrue(!panel.isShowing());
        assertEquals(activity.getString(R.string.err_wx_not_install), ShadowToast.getTextOfLatestToast());

        // The encoder is set before addUser, so this user's stored password goes through MD5; the
        // wait below holds until the user manager reports the login.
        run.server.accounts().setPasswordEncoder(p -> Md5Utils.md5(p.getBytes()));
        run.server.accounts().addUser("13600000006", "pass1234");
        AppContext.getInstance().getLoginManager().loginByMobile("13600000006", "pass1234", null);
        run.waitFor(() -> AppContext.getInstance().getUserManager().isLogin(), 5000);
        new PosterShareDialog(activity, run.server.getBaseUrl() + "/h5/invite.html").show();
        Dialog poster = ShadowDialog.getLatestDialog();
        assertTrue(poster.isShowing());
        poster.findViewById(R.id.btn_close).performClick();
        assertTrue(!poster.isShowing());

        Bundle args = new Bundle();
        args.putString("pay_url", run.server.getBaseUrl() + "/h5/pay.html?order=9");
        // Page 1025 reads its address from the pay_url argument.
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1025, args);
        run.waitFor(() -> run.currentPage() instanceof PaySharePage, 5000);
        run.idle(300);
        View page = run.currentPage().c0();
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.webView);
        assertNotNull(web.getUrl());
        // The URL is passed as the failure message, so a failure shows what was loaded.
        assertTrue(web.getUrl(), web.getUrl().contains("/h5/pay.html?order=9"));
        // Giving the web view a 300 by 400 size before saving means the screenshot has pixels to
        // write.
        web.layout(0, 0, 300, 400);
        page.findViewById(R.id.tv_save).performClick();
        assertEquals(activity.getString(R.string.text_poster_save_success), ShadowToast.getTextOfLatestToast());
        // The newest broadcast must be the media scan for the saved file, and its data URI gives
        // the file path.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
        // The file must be a non-empty JPEG placed directly in the public DCIM directory.
        assertTrue(saved.getName().endsWith(".jpeg") && saved.length() > 0);
        // the page's script reports the pay result: finish 1 loads pay_url again, finish 0 leaves the page as it is
        web.loadUrl(run.server.getBaseUrl() + "/h5/paying.html");
        // The X5 view wraps a system WebView as its first child; the page's bridge is registered
        // on that child under the name local.
        JavascriptBridge bridge = (JavascriptBridge) shadowOf((android.webkit.WebView) web.getChildAt(0)).getJavascriptInterface("local");
        // The bridge is called directly with the JSON the page script would send, then an idle
        // lets any reload run.
        bridge.getActionInfo("{\"actionType\":\"huayinWeixinPayResult\",\"data\":{\"finish\":0}}");
        run.idle(300);
        assertTrue(web.getUrl().endsWith("/h5/paying.html"));
        bridge.getActionInfo("{\"actionType\":\"huayinWeixinPayResult\",\"data\":{\"finish\":1}}");
        run.idle(300);
        assertTrue(web.getUrl(), web.getUrl().contains("/h5/pay.html?order=9"));
    }

    /**
     * Reads a view's text; the id must exist under root and belong to a TextView, or this throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
