package com.ym.ecpark.xmall.ui.page.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.ym.ecpark.common.framework.paginize.event.EventBusManager;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.Reply;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.network.event.BaseMessageEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewPageTest {

    private AppRun run;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        activity = run.launchToMain();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Two links opened one after the other each show in the web page (cached by id), which refreshes when uncovered. */
    @Test
    public void opensTwoPages() throws Exception {
        String orders = run.server.getBaseUrl() + "/h5/orders.html";
        String cart = run.server.getBaseUrl() + "/h5/cart.html?immerse=1&darkMode=1";
        WebViewPage first = open(orders, "Orders");
        assertEquals(orders, web(first).getLastLoadedUrl());
        // the manifest's version, in the header and the user agent
        assertEquals("2.2.2", web(first).getLastAdditionalHttpHeaders().get("clientVersion"));
        assertTrue(first.getWebView().getSettings().getUserAgentString().contains(" XMall/2.2.2 "));
        assertEquals("Orders", title(first));
        // page 1015 is cached by id: the second link shows in the same page, not the first one's
        WebViewPage second = open(cart, null);
        assertSame(first, second);
        assertEquals(cart, web(second).getLastLoadedUrl());
        // the second takes its title from the document
        web(second).getWebChromeClient().onReceivedTitle(null, "cart");
        assertEquals("cart", title(second));
        assertEquals(cart, second.getPageTitle());

        // covered by another page, it refreshes its page when it is on top again
        AppContext.getInstance().getPageLogicManager().openPage(1021);
        run.idle(300);
        AppContext.getInstance().getPageLogicManager().removePage(run.currentPage());
        run.idle(300);
        assertSame(second, run.currentPage());
        assertEquals("javascript:callJsFunc('RefreshCurPage(" + JSONObject.quote("{\"url\":\"" + cart.replace("/", "\\/") + "\"}") + ")')",
                web(second).getLastEvaluatedJavascript());

        // a link ending in an empty immerse parameter opens too
        String bare = orders + "?immerse=";
        assertEquals(bare, web(open(bare, "Orders")).getLastLoadedUrl());

        // logged in, the token goes with the app's own pages only, not to an outside payment page
        run.login("13800000061");
        String token = AppContext.getInstance().getUserManager().getToken();
        assertFalse(token.isEmpty());
        assertEquals(token, web(open(orders, "Orders")).getLastAdditionalHttpHeaders().get("token"));
        assertFalse(web(open("https://pay.outside.example/cashier.html", "Pay")).getLastAdditionalHttpHeaders().containsKey("token"));
    }

    /** A page the server answers with 503 shows the retry view; a tap reloads it and, loaded, the page shows. 4xx show nothing; events 3/5 reload unless the page answers code 200. */
    @Test
    public void errorsAndEventsReload() throws Exception {
        int[] status = {503};
        run.server.route("/h5/busy.html", request -> new Reply(status[0], "text/html", "<title>busy</title>".getBytes()));
        WebViewPage page = open(run.server.getBaseUrl() + "/h5/busy.html", "Busy");
        View retry = page.c0().findViewById(R.id.tv_page_retry);
        httpError(page, 404);
        assertFalse(retry.isShown());
        load(page);
        assertTrue(retry.isShown());
        retry.performClick();
        answerReload(page, "null");
        assertEquals(1, web(page).getReloadInvocations());
        status[0] = 200;
        load(page);
        assertFalse(retry.isShown());

        for (int type : new int[]{3, 5}) {
            BaseMessageEvent event = new BaseMessageEvent();
            event.setEventType(type);
            EventBusManager.getInstance().post(event);
            run.idle(100);
            answerReload(page, type == 3 ? "{\"actionType\":\"reLoadWebPage\",\"data\":{\"code\":200}}" : "null");
        }
        assertEquals(2, web(page).getReloadInvocations());

        // a scan result without a scan the app started is dropped
        String before = web(page).getLastEvaluatedJavascript();
        shadowOf(activity).callOnActivityResult(1002, 161, new Intent().putExtra("qr_scan_result", "X"));
        run.idle(100);
        assertSame(before, web(page).getLastEvaluatedJavascript());
    }

    private void answerReload(WebViewPage page, String value) {
        assertTrue(web(page).getLastEvaluatedJavascript().startsWith("javascript:reLoadWebPage("));
        web(page).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    /** Plays the web view: fetches its page from the stand-in and reports the HTTP error or the finished page. */
    private void load(WebViewPage page) throws Exception {
        String url = web(page).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status >= 400) {
            httpError(page, status);
        } else {
            web(page).getWebViewClient().onPageFinished((android.webkit.WebView) page.getWebView().getChildAt(0), url);
        }
        run.idle(100);
    }

    private void httpError(WebViewPage page, int status) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(web(page).getLastLoadedUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", status, "E",
                Collections.emptyMap(), null);
        web(page).getWebViewClient().onReceivedHttpError(null, request, response);
    }

    private WebViewPage open(String url, String title) {
        WebViewBean bean = new WebViewBean();
        bean.setUrl(url);
        bean.setTitle(title);
        Bundle args = new Bundle();
        args.putSerializable("webview_bean", bean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, args);
        run.idle(300);
        return (WebViewPage) run.currentPage();
    }

    private static String title(WebViewPage page) {
        return ((TextView) page.c0().findViewById(R.id.title_text)).getText().toString();
    }

    private static ShadowWebView web(WebViewPage page) {
        return shadowOf((android.webkit.WebView) page.getWebView().getChildAt(0));
    }
}
