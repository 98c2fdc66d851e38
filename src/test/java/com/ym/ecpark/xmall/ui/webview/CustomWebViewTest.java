package com.ym.ecpark.xmall.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The deprecated system web view loads pages with the H5 host as Referer and its client keeps links, payments and history in hand. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    @Test
    public void loadsPagesThroughItsClient() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            CustomWebView web = new CustomWebView(activity);
            List<String> events = new ArrayList<>();
            web.setPageListener(new CustomWebView.PageListener() {
                @Override
                public void onPageStarted3(WebView view, String url, Bitmap favicon) {
                    events.add("start " + url);
                }

                @Override
                public void onPageFinished3(WebView view, String url) {
                    events.add("finish " + url);
                }
            });
            String page = run.server.getBaseUrl() + "/h5/x.html";
            shadowOf(web).performSuccessfulPageLoadClientCallbacks();
            web.loadUrl(page);
            assertEquals(page, shadowOf(web).getLastLoadedUrl());
            assertEquals(UrlConfig.h5Host, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
            run.idle(50);
            assertEquals(List.of("start " + page, "finish " + page), events);

            // A link is loaded by the view itself, again with the Referer; an empty one is left to the system.
            WebViewClient client = shadowOf(web).getWebViewClient();
            String next = run.server.getBaseUrl() + "/h5/y.html";
            assertTrue(client.shouldOverrideUrlLoading(web, next));
            assertEquals(next, shadowOf(web).getLastLoadedUrl());
            assertEquals(UrlConfig.h5Host, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
            assertFalse(client.shouldOverrideUrlLoading(web, ""));

            // an image input gets the picked file, and a second chooser gets null when nothing is picked
            List<Uri[]> picked = new ArrayList<>();
            WebChromeClient chrome = shadowOf(web).getWebChromeClient();
            assertTrue(chrome.onShowFileChooser(web, picked::add, null));
            Uri image = Uri.parse("content://media/external/images/media/7");
            web.handleActivityResult(333, Activity.RESULT_OK, new Intent().setData(image));
            assertTrue(chrome.onShowFileChooser(web, picked::add, null));
            web.handleActivityResult(333, Activity.RESULT_CANCELED, null);
            assertEquals(2, picked.size());
            assertEquals(image, picked.get(0)[0]);
            assertEquals(null, picked.get(1));

            // Alipay's cashier is taken over by the payment SDK (unpaid, nothing to return to): the view loads nothing.
            assertTrue(client.shouldOverrideUrlLoading(web, "https://mclient.alipay.com/cashier/mobilepay.htm?x=1"));
            assertEquals(next, shadowOf(web).getLastLoadedUrl());

            // WeChat pay on a phone without WeChat: a message instead of a page.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
            run.idle(100);
            assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("WeChat is not installed"));
            assertEquals(next, shadowOf(web).getLastLoadedUrl());

            web.setNeedClearHistory(true);
            client.doUpdateVisitedHistory(web, next, false);
            assertTrue(shadowOf(web).wasClearHistoryCalled());
        } finally {
            run.stop();
        }
    }
}
