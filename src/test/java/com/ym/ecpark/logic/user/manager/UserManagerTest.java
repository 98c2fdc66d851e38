/*
 * Tests logout triggered from a web page. Each pass logs an account in, stores a web cache value
 * and calls the page's JavaScript bridge with loginout. It then waits until the server has dropped
 * that account's token. The logout request must carry the token the app held. Afterwards the app
 * has no user and the cache entry reads as empty. The first call, made while logged out, must send
 * no logout request.
 */
package com.ym.ecpark.logic.user.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logout as a web page asks for it: JS "loginout" → PageLogicManager.logout() → server logout and the local user cleared. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void jsLoginoutLogsOutTwoAccounts() throws Exception {
        AppRun run = new AppRun();
        try {
            run.launchToMain();
            run.server.accounts().addUser("13100000001", "pass001");
            run.server.accounts().addUser("13100000002", "pass002");
            // logged out: nothing to tell the server
            loginout(run);
            assertTrue(run.server.received("/api/user/logout").isEmpty());

            for (String mobile : new String[]{"13100000001", "13100000002"}) {
                // The password is "pass00" plus the mobile's digit at index 10, so 13100000001
                // gives pass001, matching the accounts added above.
                run.login(mobile, "pass00" + mobile.charAt(10));
                // Read before logout, to compare with the token the logout request carries.
                String token = AppContext.getInstance().getUserManager().getToken();
                assertNotNull(run.server.accounts().findByMobile(mobile).token);
                // A cart entry is stored for this account; its empty value after logout shows that
                // logout clears the web cache.
                AppContext.getInstance().getJavascriptManager().setWebCache("cart", mobile);
                loginout(run);
                // The server clears the account's token when it handles the logout, so this waits
                // for the request itself.
                run.waitFor(() -> run.server.accounts().findByMobile(mobile).token == null, 10000);
                java.util.List<com.ym.ecpark.stub.server.Request> logouts = run.server.received("/api/user/logout");
                // The request list grows across passes, so only the latest logout is compared.
                assertEquals(token, logouts.get(logouts.size() - 1).token());
                assertFalse(AppContext.getInstance().getUserManager().isLogin());
                assertNull(AppContext.getInstance().getUserManager().getUserInfo());
                assertEquals("", AppContext.getInstance().getJavascriptManager().getWebCache("cart"));
            }
        } finally {
            run.stop();
        }
    }

    /** Opens a web page (1015) and calls its "local" bridge as the page's script does. */
    private static void loginout(AppRun run) {
        WebViewBean bean = new WebViewBean();
        bean.setUrl(run.server.getBaseUrl() + "/h5/mine.html");
        Bundle args = new Bundle();
        args.putSerializable("webview_bean", bean);
        // 1015 is the web page id; the bean tells it which link to load.
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, args);
        run.waitFor(() -> run.currentPage() instanceof WebViewPage, 10000);
        // The WebView is the first child of what getWebView returns. Robolectric's shadow lists
        // the interfaces added to it, and "local" is fetched and called directly with the loginout
        // action JSON, as the page's script would.
        android.webkit.WebView web = (android.webkit.WebView) ((WebViewPage) run.currentPage()).getWebView().getChildAt(0);
        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("local")).getActionInfo("{\"actionType\":\"loginout\",\"data\":{}}");
        // Idling lets the logout run on the main looper before the caller checks its effects.
        run.idle(300);
    }
}
