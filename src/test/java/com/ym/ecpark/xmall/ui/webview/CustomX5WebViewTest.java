/*
 * Checks how the web view of a WebViewPage handles the URLs a page follows, driving it under
 * Robolectric. The test opens the page with a WebViewBean and takes the platform WebView that the
 * page's web view holds as its first child. It then calls the WebViewClient and WebChromeClient
 * that ShadowWebView recorded on that view. It reads the results from started intents, the
 * clipboard, dialogs and the current page. All steps share one AppRun, and
 * shadowOf(app).getNextStartedActivity() takes the next intent from a queue, so each such check
 * must come right after the step that started that intent.
 */
package com.ym.ecpark.xmall.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomX5WebViewTest {

    /** Links a page follows: phone, sms, app deep links, login, Alipay and WeChat pay, pay-page return; then a file upload. */
    @Test
    public void handlesLinks() throws Exception {
        // The try/finally stops the AppRun even when an assertion fails partway.
        AppRun run = new AppRun();
        try {
            Activity activity = run.launchToMain();
            Application app = RuntimeEnvironment.getApplication();
            String base = run.server.getBaseUrl();
            WebViewBean bean = new WebViewBean();
            bean.setUrl(base + "/h5/shop.html");
            Bundle args = new Bundle();
            args.putSerializable("webview_bean", bean);
            // The page gets its URL from the bean stored under "webview_bean"; run.idle(300) gives
            // it time to open and start loading before currentPage() is read.
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, args);
            run.idle(300);
            WebViewPage page = (WebViewPage) run.currentPage();
            // The page's web view is a container, and its first child is the platform WebView
            // whose shadow keeps the clients, headers and last loaded URL.
            android.webkit.WebView view = (android.webkit.WebView) page.getWebView().getChildAt(0);
            ShadowWebView web = shadowOf(view);
            WebViewClient client = web.getWebViewClient();
            // The first load must carry a clientVersion header, and the user agent must include "
            // ChannelId/8".
            assertTrue(web.getLastAdditionalHttpHeaders().containsKey("clientVersion"));
            assertTrue(view.getSettings().getUserAgentString().contains(" ChannelId/8"));

            // A plain page on the same server returns false, so the view loads it itself.
            assertFalse(client.shouldOverrideUrlLoading(view, base + "/h5/other.html"));
            assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
            assertEquals("tel:10086", shadowOf(app).getNextStartedActivity().getDataString());
            // An sms: link becomes an smsto: intent, and its body query is URL-decoded into the
            // sms_body extra, so "hi%20there" becomes "hi there".
            assertTrue(client.shouldOverrideUrlLoading(view, "sms:10010?body=hi%20there"));
            Intent sms = shadowOf(app).getNextStartedActivity();
            assertEquals("smsto:10010", sms.getDataString());
            assertEquals("hi there", sms.getStringExtra("sms_body"));
            // The url parameter of the deep link is decoded and put on the clipboard;
            // run.idle(100) runs before the clipboard is read.
            assertTrue(client.shouldOverrideUrlLoading(view, "xmall://openApp?scheme=https&url=https%3A%2F%2Fm.example.com%2Fa"));
            run.idle(100);
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("https://m.example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // WeChat pay starts an activity with the same weixin: URL as its data.
            assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
            assertEquals("weixin://wap/pay?prepayid=1", shadowOf(app).getNextStartedActivity().getDataString());

            // a cashier page, then Alipay answers unpaid: coming back loads the cashier again
            String cashier = base + "/wap/payment.html?order=9";
            // Calling onPageStarted with the cashier URL records it as the page to return to after
            // paying.
            client.onPageStarted(view, cashier, null);
            assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=1"));
            assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
            // The Alipay cashier link is taken over, and it sets isPayNeedReload instead of
            // loading anything.
            assertTrue(client.shouldOverrideUrlLoading(view, "https://mclient.alipay.com/cashier/pay.htm?t=1"));
            assertTrue(page.getWebView().isPayNeedReload());
            // Pausing and resuming the activity reloads the recorded cashier URL and clears the
            // flag.
            run.controller.pause().resume();
            assertEquals(cashier, web.getLastLoadedUrl());
            assertFalse(page.getWebView().isPayNeedReload());

            // file upload: the page's chooser offers camera, gallery and files; a gallery picture answers it
            Uri[][] chosen = new Uri[1][];
            // The chooser opens a dialog, and its album button starts a gallery pick for result
            // with request code 555.
            web.getWebChromeClient().onShowFileChooser(view, value -> chosen[0] = value, null);
            ShadowDialog.getLatestDialog().findViewById(R.id.window_albumphoto).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(555, pick.requestCode);
            // A real 30x30 JPEG is written so the returned file Uri points at readable image data.
            File picture = new File(app.getExternalFilesDir(null), "shirt.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            // The chooser gets its answer asynchronously, so the test polls for up to 5 seconds
            // instead of idling a fixed time.
            run.waitFor(() -> chosen[0] != null, 5000);
            assertNotNull(chosen[0][0]);
            // a gallery pick that returns OK without a picture answers the chooser with nothing
            boolean[] answered = {false};
            // This callback records true only when the chooser is answered with null.
            web.getWebChromeClient().onShowFileChooser(view, value -> answered[0] = value == null, null);
            run.idle(100);
            AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.window_albumphoto));
            // RESULT_OK with a null intent carries no data Uri, so there is no picture to return.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            run.idle(100);
            assertTrue(answered[0]);

            // the login page link opens the login page
            assertTrue(client.shouldOverrideUrlLoading(view, base + "/wap/passport-gologin.html"));
            run.idle(200);
            assertEquals("LoginPage", run.currentPage().getClass().getSimpleName());
        } finally {
            run.stop();
        }
    }
}
