/*
 * Drives the app's JavaScript bridge under Robolectric. Each test opens a web page by id with a
 * URL from the stub server and feeds action JSON to the bridge object bound as "local". It then
 * checks what the app posts back through postData, or what changes on screen, in intents, dialogs,
 * toasts or server requests. send is the single entry point: it clears the web view's last
 * evaluated script, calls the bridge on its own thread, drains the main looper and parses any
 * postData call. reply, action and lastPosted build on it, and a fresh AppRun is launched to the
 * main screen before each test and stopped after it.
 */
package com.ym.ecpark.logic.javascript.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ym.ecpark.common.framework.paginize.page.BasePage;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.chat.ChatActivity;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavascriptManagerTest {

    private AppRun run;
    /**
     * Carries an exception thrown on the bridge thread back to the test thread; it is a
     * one-element array because the lambda in send can only capture an effectively final
     * reference.
     */
    private final Throwable[] failure = new Throwable[1];

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        run.launchToMain();
    }

    @After
    public void tearDown() {
        // Stops the run that setUp launched.
        run.stop();
    }

    /** The page's sync queries, each answered by postData on the asking web view. */
    @Test
    public void syncQueries() throws Exception {
        // Used below to read the device id the same way the app does.
        Application app = RuntimeEnvironment.getApplication();
        run.login("13800000101");
        WebViewPage page = open("/h5/sync.html");
        assertEquals(0, reply(page, "hasUnreadMsg", "{}").getInt("result"));
        assertEquals("2.2.2", reply(page, "checkAppVersion", "{}").getString("version"));
        assertEquals("13800000101", reply(page, "getUserInfo", "{}").getString("mobile"));
        // The stub server's record for this mobile holds the ticket the app received at login.
        String ticket = run.server.accounts().findByMobile("13800000101").userTicket;
        assertEquals(ticket, reply(page, "getUserTicket", "{\"code\":200}").getString("userTicket"));
        // Only a lower bound is checked, since the bar height depends on the display.
        assertTrue(reply(page, "getNavigationBarHeight", "{}").getDouble("height") >= 50);
        assertEquals("", reply(page, "get_sessionId", "{}").getString("sessionId"));
        assertEquals(DeviceUtils.getDeviceId(app), reply(page, "getDeviceId", "{}").getString("deviceId"));
        // two entries stored, then read back with one key never stored
        assertNull(reply(page, "setWebCache", "{\"cart\":\"3\",\"city\":\"gz\"}"));
        // The values sent are empty, yet stored values come back, so only the keys choose what is
        // read.
        JSONObject cache = reply(page, "getWebCache", "{\"cart\":\"\",\"city\":\"\",\"none\":\"\"}");
        assertEquals("3", cache.getString("cart"));
        assertEquals("gz", cache.getString("city"));
        // optString covers a never-stored key that comes back either empty or absent.
        assertEquals("", cache.optString("none"));
        // a ticket the page found expired (code 401) is renewed by the server, then posted
        send(page, action("getUserTicket", "{\"code\":401}"));
        run.waitFor(() -> web(page).getLastEvaluatedJavascript().contains("\"userTicket\""), 5000);
        JSONObject renewed = lastPosted(page).getJSONObject("data");
        // Exactly one renewal request reaches the server.
        assertEquals(1, run.server.received("/api/get-userTicket").size());
        // The stub account now holds the renewed ticket, and that ticket is what was posted.
        assertEquals(run.server.accounts().findByMobile("13800000101").userTicket, renewed.getString("userTicket"));
    }

    /** Navigation and page-chrome actions, each read from the page or screen it changes. */
    @Test
    public void navigationActions() throws Exception {
        run.login("13800000105");
        WebViewPage page = open("/h5/nav.html");
        View bar = page.c0().findViewById(R.id.title_bar);
        send(page, action("setTitle", "{\"title\":\"Cart\"}"));
        assertEquals("Cart", ((TextView) bar.findViewById(R.id.title_text)).getText().toString());
        // visible 0 hides the back button with GONE, not INVISIBLE.
        send(page, action("setBackVisible", "{\"visible\":0}"));
        assertEquals(View.GONE, bar.findViewById(R.id.back_button).getVisibility());
        send(page, action("navigationBarVisible", "{\"isVisible\":0}"));
        assertEquals(View.GONE, bar.getVisibility());
        send(page, action("navigationBarVisible", "{\"isVisible\":1}"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // bar and back actions sent without data (or operator) change nothing and the page stays
        send(page, "{\"actionType\":\"navigationBarVisible\"}");
        send(page, action("back_operator_function_native", "{}"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertSame(page, run.currentPage());

        // The index sent is this web view's own tag.
        send(page, action("reloadPage", "{\"index\":" + page.getWebView().getWebTag() + "}"));
        assertEquals(1, web(page).getReloadInvocations());
        send(page, action("reloadSpa", "{}"));
        // reloadSpa is answered by evaluating a reLoadWebPage script call in the page.
        assertTrue(web(page).getLastEvaluatedJavascript().startsWith("javascript:reLoadWebPage("));
        send(page, action("rootpage", "{}"));
        // rootpage takes effect on the next history update, which the test fires by hand with a
        // placeholder URL.
        web(page).getWebViewClient().doUpdateVisitedHistory(null, "http://x/y", false);
        assertTrue(web(page).wasClearHistoryCalled());

        Application app = RuntimeEnvironment.getApplication();
        send(page, action("openBrowser", "{\"url\":\"http://example.com/x\"}"));
        // openBrowser leaves the app through a VIEW intent carrying the given URL.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/x", browser.getDataString());

        // the page takes over back: the back key is posted to it with operator 2
        send(page, action("back_operator_function_native", "{\"operator\":\"1\",\"step\":\"cart\"}"));
        // The key goes through the activity, so the page's back handling runs as it would for a
        // real press.
        run.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run.idle(100);
        JSONObject back = lastPosted(page);
        assertEquals("back_operator_function_native", back.getString("actionType"));
        // The page sent operator 1 to take over back; the posted answer carries operator 2 and
        // echoes the step.
        assertEquals(2, back.getJSONObject("data").getInt("operator"));
        assertEquals("cart", back.getJSONObject("data").getString("step"));
        // The page consumed back, so nothing was popped.
        assertSame(page, run.currentPage());

        // a second page: one started without a url stays unopened
        send(page, action("startSecondPage", "{}"));
        assertSame(page, run.currentPage());
        // login opens the login page on top; the next action is still sent through the first
        // page's bridge.
        send(page, action("login", "{}"));
        assertEquals("LoginPage", run.currentPage().getClass().getSimpleName());
        send(page, action("startSecondPage", "{\"url\":\"" + run.server.getBaseUrl() + "/h5/second.html\"}"));
        // The second web page is now the current one.
        WebViewPage second = (WebViewPage) run.currentPage();
        assertEquals(run.server.getBaseUrl() + "/h5/second.html", web(second).getLastLoadedUrl());
        // switching the home tab returns to the main screen on that tab
        send(second, action("switchHomePage", "{\"index\":2}"));
        assertEquals("MainContainerPage", run.currentPage().getClass().getSimpleName());
        // The main container's current tab equals the index sent.
        assertEquals(2, AppContext.getInstance().getPageLogicManager().getMainContainerPage().getCurrentTab());
    }

    /** Sharing, saving, session, vip, sms, steps, calendar, WeChat and pay actions. */
    @Test
    public void pageActions() throws Exception {
        run.login("13800000103");
        WebViewPage page = open("/h5/goods.html");
        String base = run.server.getBaseUrl();
        send(page, action("getShareUrl", "{\"url\":\"http://example.com/g?id=1\"}"));
        // dialogTexts dismisses each dialog, so every share dialog is checked on its own.
        assertEquals(Arrays.asList("WeChat", "Cancel"), dialogTexts());
        send(page, action("goodsShare", "{\"title\":\"Tea\",\"shareUrl\":\"http://example.com/tea\"}"));
        assertEquals(Arrays.asList("WeChat", "Cancel"), dialogTexts());
        // The poster URL points at the stub server's image, so its download can succeed.
        send(page, action("inviteVipPoster", "{\"url\":\"" + base + "/stub/img/poster.png\"}"));
        assertEquals(Arrays.asList("Moments", "Save", "Cancel"), dialogTexts());

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The data-URL prefix is sent as a page would send it.
        send(page, action("saveBase64Image", "{\"base64Str\":\"data:image/png;base64,iVBORw0KGgo=\"}"));
        assertEquals("Saved to the photo album", ShadowToast.getTextOfLatestToast());
        // After the save, exactly one file is expected in DCIM.
        assertEquals(1, dcim.list().length);
        // An empty url is refused with a toast.
        send(page, action("downloadImage", "{\"url\":\"\"}"));
        assertEquals("图片链接地址不能为空", ShadowToast.getTextOfLatestToast());
        send(page, action("downloadImage", "{\"url\":\"" + base + "/stub/img/a.png\"}"));
        // The download is not finished within send's idle, so the test polls the latest toast for
        // up to 5000 ms.
        run.waitFor(() -> "保存图片到相册成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

        send(page, action("set_h5_sessionId", "{\"sessionId\":\"s-42\"}"));
        // The session id the page set is what get_sessionId answers afterwards.
        assertEquals("s-42", reply(page, "get_sessionId", "{}").getString("sessionId"));
        send(page, action("changeVipState", "{\"isAgent\":1}"));
        // isAgent 1 reaches the user info held by the user manager.
        assertEquals(1, AppContext.getInstance().getUserManager().getUserInfo().getAgent());

        Application app = RuntimeEnvironment.getApplication();
        send(page, action("sendMessage", "{\"phoneNum\":\"not a number\",\"content\":\"hi\"}"));
        // A phone number that is not digits starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        send(page, action("sendMessage", "{\"phoneNum\":\"10086\",\"content\":\"hi\"}"));
        Intent sms = shadowOf(app).getNextStartedActivity();
        // The SMS intent uses an smsto: URI and passes the text in the sms_body extra.
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        send(page, action("xiaohuiRunCheck", "{}"));
        assertEquals("该机器没有计步器硬件,无法使用记录步数功能!", ShadowToast.getTextOfLatestToast());
        // calendar permission refused: the settings dialog
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        send(page, action("snappedUp", "{\"title\":\"Sale\",\"startDate\":1900000000000,\"alarmTime\":600}"));
        assertTrue(dialogTexts().toString().contains("日历通知功能需要开启权限"));

        // WXSubscribeMsg is only checked to complete without an exception on the bridge thread.
        send(page, action("WXSubscribeMsg", "{\"scene\":1}"));
        send(page, action("weixinMiniProgramPay", "{\"weixinProgramId\":\"gh_1\",\"params\":{\"orderId\":\"7\"}}"));
        // The mini-program pay sets the web view's pay-reload flag.
        assertTrue(page.getWebView().isPayNeedReload());
        send(page, action("hyalipay", "{\"url\":\"" + base + "/h5/pay.html\"}"));
        // hyalipay opens the payment page over the web page.
        assertEquals("PaySharePage", run.currentPage().getClass().getSimpleName());
    }

    /** The actions every page shares, handled by the page router. */
    @Test
    public void globalActions() throws Exception {
        // The page is opened before login, so messagecenter is shown to work while logged out.
        WebViewPage page = open("/h5/mine.html");
        send(page, action("messagecenter", "{}"));
        assertEquals("NoticeListPage", run.currentPage().getClass().getSimpleName());
        run.login("13800000104");
        Application app = RuntimeEnvironment.getApplication();
        send(page, action("checkUpdate", "{}"));
        // The update check answers through the server, so the test waits for a dialog that shows
        // its OK button.
        run.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("OK"), 5000);
        assertEquals(Arrays.asList("You already have the latest version", "OK"), dialogTexts());
        send(page, action("shareaction", "{\"title\":\"T\",\"shareUrl\":\"http://example.com/s\"}"));
        assertEquals(Arrays.asList("WeChat", "Cancel"), dialogTexts());
        send(page, action("customerService", "{\"serviceNum\":123466}"));
        // The extra holds this string, not the serviceNum the page sent.
        assertEquals("kefuchannelimid_10", shadowOf(app).getNextStartedActivity().getStringExtra("serviceNum"));
        // a customer-service action sent without data still opens the chat
        send(page, "{\"actionType\":\"customerService\"}");
        // With no data the chat still opens, checked by the started component's class.
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        send(page, action("resetUserPhone", "{}"));
        assertEquals("ChangePhonePage", run.currentPage().getClass().getSimpleName());
        send(page, action("loginout", "{}"));
        // loginout leaves the user manager logged out.
        assertFalse(AppContext.getInstance().getUserManager().isLogin());
    }

    /** Actions go to the page whose bridge sent them; sync queries answer, others only reach listeners; jump mode opens links in page 1015. */
    @Test
    public void dispatchRules() throws Exception {
        WebViewPage a = open("/h5/a.html");
        // A second web page with its own bridge, so two bridges are live at once.
        WebViewPage b = open(1024, "/h5/b.html");
        List<String> heard = new ArrayList<>();
        // Records each action heard, prefixed with the tag of the web view that sent it.
        JsActionListener listener = (tag, action, agreement, data, params) -> heard.add(tag + ":" + action);
        AppContext.getInstance().getJavascriptManager().addListener(listener);
        try {
            // Snapshot of b's last script; if a's actions posted to b, it would change.
            String bLast = web(b).getLastEvaluatedJavascript();
            send(a, action("setTitle", "{\"title\":\"From A\"}"));
            assertEquals("From A", ((TextView) a.c0().findViewById(R.id.title_text)).getText().toString());
            assertFalse("From A".equals(((TextView) b.c0().findViewById(R.id.title_text)).getText().toString()));
            assertNotNull(reply(a, "getDeviceId", "{}"));
            // a's sync answer went to a only.
            assertEquals(bLast, web(b).getLastEvaluatedJavascript());

            // an unknown action is heard but not answered; no action type or no JSON is dropped
            assertNull(send(a, action("fooBar", "{}")));
            send(a, "{\"data\":{}}");
            send(a, "not json");
            int tagA = a.getWebView().getWebTag();
            // Only the three well-formed actions from a are heard, in order; the JSON without
            // actionType and the non-JSON text never reach listeners.
            assertEquals(Arrays.asList(tagA + ":setTitle", tagA + ":getDeviceId", tagA + ":fooBar"), heard);
        } finally {
            // The listener is removed even on failure, since the manager lives in the shared
            // AppContext.
            AppContext.getInstance().getJavascriptManager().removeListener(listener);
        }

        // jump mode: a link to another URL opens in the web page 1015, the page's own URL stays
        android.webkit.WebViewClient client = web(b).getWebViewClient();
        String link = run.server.getBaseUrl() + "/h5/detail.html";
        // Before jump mode, links are not overridden and load in place.
        assertFalse(client.shouldOverrideUrlLoading(null, link));
        send(b, action("jumpSecondPage", "{\"open\":1}"));
        // In jump mode the page's own URL still loads in place.
        assertFalse(client.shouldOverrideUrlLoading(null, web(b).getLastLoadedUrl()));
        // Another URL is overridden and handed to a new page instead.
        assertTrue(client.shouldOverrideUrlLoading(null, link));
        // Gives the new page time to open and load.
        run.idle(200);
        assertEquals(link, web((WebViewPage) run.currentPage()).getLastLoadedUrl());
    }

    /**
     * Collects every text in the latest dialog's window, then dismisses the dialog so it no longer
     * sits over the page.
     */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return texts;
    }

    private WebViewPage open(String path) {
        // Web pages open as id 1015 unless a test names another id.
        return open(1015, path);
    }

    /** 1015 and 1024 are the two web pages, each kept by its id. */
    private WebViewPage open(int pageId, String path) {
        // The page reads its URL from this bean, passed under the webview_bean key.
        WebViewBean bean = new WebViewBean();
        bean.setUrl(run.server.getBaseUrl() + path);
        Bundle args = new Bundle();
        args.putSerializable("webview_bean", bean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(pageId, args);
        // Gives the page 300 ms to open before it is read back as the current page.
        run.idle(300);
        return (WebViewPage) run.currentPage();
    }

    private static String action(String type, String data) {
        // data is spliced in raw, so it must already be a JSON value; for example,
        // action("setTitle", "{}") gives {"actionType":"setTitle","data":{}}.
        return "{\"actionType\":\"" + type + "\",\"data\":" + data + "}";
    }

    private static JSONObject lastPosted(WebViewPage page) throws Exception {
        // A container with no web view child yields empty text, and so null.
        String js = page.getWebView().getChildCount() == 0 ? "" : web(page).getLastEvaluatedJavascript();
        // Strips the 21-character javascript:postData(' prefix and the closing ') to leave the
        // JSON text; any other last script gives null.
        return js.startsWith("javascript:postData('") ? new JSONObject(js.substring(21, js.length() - 2)) : null;
    }

    private static ShadowWebView web(WebViewPage page) {
        // The web view is the container's first child; its shadow records loads, evaluated scripts
        // and bound bridge objects.
        return shadowOf((android.webkit.WebView) page.getWebView().getChildAt(0));
    }

    /** Sends the action with its data and returns the data the app posts back, or null. */
    private JSONObject reply(WebViewPage page, String action, String data) throws Exception {
        JSONObject posted = send(page, "{\"actionType\":\"" + action + "\",\"data\":" + data + "}");
        if (posted == null) {
            return null;
        }
        // The post must answer the same action type, or it belongs to another request.
        assertEquals(action, posted.getString("actionType"));
        return posted.getJSONObject("data");
    }

    /** Calls window.local.getActionInfo(json) from a background thread as the page would and returns what the app posts back, or null. */
    private JSONObject send(WebViewPage page, String json) throws Exception {
        ShadowWebView web = web(page);
        ((android.webkit.WebView) page.getWebView().getChildAt(0)).evaluateJavascript("", null);
        // a real WebView calls the bound object on its own background thread
        Thread bridge = new Thread(() -> ((JavascriptBridge) web.getJavascriptInterface("local")).getActionInfo(json));
        // An exception on the bridge thread is kept for the test thread instead of being lost.
        bridge.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        bridge.start();
        // Waits for the bridge call to return before failure is checked.
        bridge.join();
        if (failure[0] != null) {
            throw new AssertionError("bridge call failed", failure[0]);
        }
        // Work the bridge posted to the main thread runs during this 200 ms idle; postData appears
        // only after it.
        run.idle(200);
        return lastPosted(page);
    }
}
