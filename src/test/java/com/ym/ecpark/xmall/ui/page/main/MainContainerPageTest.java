/*
 * Covers the main container's tabs and their login gate, the tab icons sent by the server, the
 * cart badge and the back key, each test on a fresh AppRun. Its static helpers are shared with
 * other tests. login creates a user on the server, logs in by password and then loads user center
 * info. closeGift dismisses the newcomer popup, and main fetches the container page. js and url
 * reach the WebView inside CustomX5WebView to call the page's bridge and to read the last loaded
 * URL.
 */
package com.ym.ecpark.xmall.ui.page.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ym.ecpark.common.dialog.LevelDialogManager;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.login.manager.LoginCallback;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.stub.server.MainScreenEndpoints;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.login.LoginPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main container: tabs and their login gate, server tab icons, cart badge, back key. */
@RunWith(RobolectricTestRunner.class)
public class MainContainerPageTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    public static void login(AppRun run, String mobile) {
        // Every user created here gets the password secret88, which loginByMobile below uses.
        run.server.accounts().addUser(mobile, "secret88");
        // failed holds the code and message of a failure; the wait ends on failure or on login,
        // and the assert tells which one happened.
        String[] failed = {null};
        AppContext.getInstance().getLoginManager().loginByMobile(mobile, "secret88", new LoginCallback() {
            public void onLoginSuccess(int type, UserInfo info) {
            }

            public void onLoginFailed(int code, String message) {
                failed[0] = code + " " + message;
            }
        });
        run.waitFor(() -> failed[0] != null || AppContext.getInstance().getUserManager().isLogin(), 10000);
        assertEquals(null, failed[0]);
        // as the login page does on success: user center info, then event 5
        AppContext.getInstance().getGatewayRequest().loadUserCenterInfo(true, null);
        run.idle(500);
    }

    /** Waits for the gift popup a new user gets after login, checks it overlays the tabs, and closes it. */
    public static void closeGift(AppRun run, View root) {
        // The popup's cancel image appearing shows that the popup is up; while it shows, the cart
        // tab is not on screen.
        run.waitFor(() -> root.findViewById(R.id.image_cancel) != null, 5000);
        assertFalse(AppRun.onScreen(root.findViewById(R.id.cart_title)));
        // The two close controls are clicked in turn, each first checked to be on screen after 300
        // ms.
        for (int close : new int[]{R.id.image_cancel, R.id.image_close}) {
            run.idle(300);
            assertTrue(AppRun.onScreen(root.findViewById(close)));
            root.findViewById(close).performClick();
        }
        run.idle(300);
    }

    public static MainContainerPage main() {
        return AppContext.getInstance().getPageLogicManager().getMainContainerPage();
    }

    /** The web page's side of the bridge: a call of local.getActionInfo(json). */
    public static void js(CustomX5WebView webView, String json) {
        // The bridge is read from the first child, a platform WebView, where Robolectric records
        // the interface added under the name local.
        android.webkit.WebView sys = (android.webkit.WebView) webView.getChildAt(0);
        ((JavascriptBridge) shadowOf(sys).getJavascriptInterface("local")).getActionInfo(json);
    }

    public static String url(CustomX5WebView webView) {
        // getLastLoadedUrl is Robolectric's record of the last URL loaded into that child.
        return shadowOf((android.webkit.WebView) webView.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void tabsNeedLoginAndTakeTheServerIconsOnTheNextStart() {
        MainActivity activity = run.launchToMain();
        View root = AppRun.content(activity);
        assertTrue(AppRun.onScreen(root.findViewById(R.id.cart_title)));
        root.findViewById(R.id.cart_title).performClick();
        run.idle(300);
        // A tap on the cart tab while logged out opens LoginPage and leaves the current tab at 0.
        assertTrue(run.currentPage() instanceof LoginPage);
        assertEquals(0, main().getCurrentTab());

        // Going back closes the login page before logging in directly through the manager.
        AppContext.getInstance().getPageLogicManager().goBack();
        login(run, "13800000001");
        // the newcomer gift overlays the whole screen, tabs included, until the user closes it
        closeGift(run, root);
        // a new user has unread welcome messages: the Me tab shows its dot, and nothing covers the tabs
        run.waitFor(() -> root.findViewById(R.id.guide_image).isShown(), 5000);
        // Cart, Me and Share are clicked in turn; the last click, Share, decides the final tab, 1,
        // and Share is the only selected title of those checked.
        for (int tab : new int[]{R.id.cart_title, R.id.my_title, R.id.share_title}) {
            assertTrue(AppRun.onScreen(root.findViewById(tab)));
            root.findViewById(tab).performClick();
        }
        run.idle(300);
        assertEquals(1, main().getCurrentTab());
        assertTrue(((TextView) root.findViewById(R.id.share_title)).isSelected());
        assertFalse(((TextView) root.findViewById(R.id.my_title)).isSelected());

        // the icons the server sent are stored; the next start shows its titles
        run.closeApp();
        MainActivity again = run.launch(null);
        run.waitFor(() -> run.currentPage() instanceof MainContainerPage, 20000);
        assertTrue(AppRun.texts(AppRun.content(again)).containsAll(java.util.List.of("商城", "推广", "购物车", "我的")));
    }

    @Test
    public void aFailedTabIconKeepsTheBundledTabs() {
        // The icon config is rewritten so that the cart icon points to a path the server does not
        // serve, e.g. /stub/img/tab-cart.png becomes /stub/none/missing.png.
        String icons = run.server.content("iconConfig").toString()
                .replace("tab-cart.png", "missing.png").replace("/stub/img/missing", "/stub/none/missing");
        MainScreenEndpoints.of(run.server).publish("iconConfig", icons);
        run.launchToMain();
        run.waitFor(() -> run.server.received("/stub/none/missing.png").size() > 0, 10000);
        // the download's failure comes back on the main thread; then the app has put back the icons it started with (none)
        run.waitFor(() -> AppContext.getInstance().getUserManager().getIcon() == null, 10000);
        run.closeApp();
        MainActivity again = run.launch(null);
        run.waitFor(() -> run.currentPage() instanceof MainContainerPage, 20000);
        // After the failure, the next start shows the bundled title Home and not the server's
        // title.
        assertTrue(AppRun.texts(AppRun.content(again)).contains("Home"));
        assertFalse(AppRun.texts(AppRun.content(again)).contains("商城"));
    }

    @Test
    public void cartBadgeFollowsTheCountTheWebPageSends() {
        MainActivity activity = run.launchToMain();
        TextView badge = activity.findViewById(R.id.cart_badge);
        CustomX5WebView home = main().getHomePage().getWebView();
        // Each case pairs the goodsNum sent with the badge text expected, where null means hidden:
        // 0 and a non-number hide the badge, while 7, 42 and 99+ show as sent.
        String[][] cases = {{"0", null}, {"7", "7"}, {"42", "42"}, {"99+", "99+"}, {"x", null}};
        for (String[] c : cases) {
            js(home, "{\"actionType\":\"getShoppingCartNum\",\"data\":{\"goodsNum\":\"" + c[0] + "\"}}");
            run.idle(100);
            // The sent count is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1] != null, badge.getVisibility() == View.VISIBLE);
            if (c[1] != null) {
                assertEquals(c[1], badge.getText().toString());
            }
        }
        // a count action sent without data leaves the badge as it was
        js(home, "{\"actionType\":\"getShoppingCartNum\",\"data\":{\"goodsNum\":\"7\"}}");
        js(home, "{\"actionType\":\"getShoppingCartNum\"}");
        run.idle(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
    }

    @Test
    public void backGoesHomeThenExitsOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity activity = run.launchToMain();
        login(run, "13800000002");
        activity.findViewById(R.id.my_title).performClick();
        // The first back press from a tab other than home returns to tab 0 without finishing.
        activity.onBackPressed();
        assertEquals(0, main().getCurrentTab());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals("再次返回则退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A real sleep and a 2.1 s idle both pass, so the two-second window has passed on the wall
        // clock and on the looper's clock alike; the next press starts a new window.
        Thread.sleep(2100);
        run.idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
