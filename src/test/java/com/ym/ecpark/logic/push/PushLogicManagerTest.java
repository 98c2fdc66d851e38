/*
 * Walks PushLogicManager's deep-link table. parseIntent(title, link, param) turns each link into a
 * message, and handleDeepLink runs it. A new account is logged in before the main page launches.
 * The test then checks tab links by the selected tab header, the openApp link by the clipboard,
 * the scan link by the started activity, and each page link by the class of the page on top,
 * looked up through PageFactory. A link without a scheme or host parses to null, and an unknown
 * host leaves the current page as it was.
 */
package com.ym.ecpark.logic.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

import com.ym.ecpark.common.framework.paginize.page.BasePage;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.login.manager.LoginCallback;
import com.ym.ecpark.logic.page.manager.PageFactory;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The deep-link dispatch table of push messages and H5 links. */
@RunWith(RobolectricTestRunner.class)
public class PushLogicManagerTest {

    @Test
    public void eachLinkOpensItsPage() throws Exception {
        AppRun run = new AppRun();
        // try/finally stops the app and server even when an assertion fails.
        try {
            run.server.accounts().addUser("13800000041", "secret1");
            // A one-element array lets the anonymous callback set a flag that the waitFor lambda
            // can read.
            boolean[] done = new boolean[1];
            AppContext.getInstance().getLoginManager().loginByMobile("13800000041", "secret1", new LoginCallback() {
                @Override
                public void onLoginSuccess(int loginType, UserInfo userInfo) {
                    done[0] = true;
                }

                @Override
                public void onLoginFailed(int errorCode, String errorMessage) {
                    // A failed login throws, carrying the server's code and message.
                    throw new AssertionError(errorCode + " " + errorMessage);
                }
            });
            run.waitFor(() -> done[0], 10000);
            // The main page launches only after login has finished, so it starts with a logged-in
            // user.
            MainActivity main = run.launchToMain();
            Application app = RuntimeEnvironment.getApplication();
            PushLogicManager links = AppContext.getInstance().getPushLogicManager();

            // The tab links switch the main page's tab.
            int[] tabs = {R.id.share_title, R.id.my_title, R.id.cart_title};
            // tabHosts lines up by index with the header view ids in tabs; the header of the
            // chosen tab must become selected.
            String[] tabHosts = {"recommend", "member_center", "shopping_cart"};
            for (int i = 0; i < tabHosts.length; i++) {
                // The title and param are null for these links.
                links.handleDeepLink(links.parseIntent(null, "xmall://" + tabHosts[i], null));
                run.idle(200);
                assertTrue(tabHosts[i], main.findViewById(tabs[i]).isSelected());
            }

            links.handleDeepLink(links.parseIntent(null, "xmall://openApp?scheme=https&url=https%3A%2F%2Fm.example.com%2Fitem%3Fid%3D7", null));
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
            assertEquals("https://m.example.com/item?id=7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            links.handleDeepLink(links.parseIntent(null, "xmall://scan", null));
            run.idle(300);
            Intent scan = shadowOf(app).getNextStartedActivity();
            // Only the simple class name is compared: the regex strips everything up to the last
            // dot, leaving CaptureActivity.
            assertEquals("CaptureActivity", scan.getComponent().getShortClassName().replaceAll(".*\\.", ""));

            // {link, param, page id}: each page comes on top.
            Object[][] table = {
                    {"https://m.example.com/a.html", null, 1015},
                    {"xmall://msg_detail?msg_type=7", null, 1013},
                    {"xmall://force_notice", "{\"id\":9,\"notifyTitile\":\"Read me\"}", 999},
                    {"xmall://msg_center", null, 1012},
                    {"xmall://share_poster?postUrl=https%3A%2F%2Fm.example.com%2Fp.png&imageScale=1.5", null, 1019},
                    {"xmall://phone_binding", null, 1018},
                    {"xmall://reset_password", null, 1016},
                    {"xmall://goods_search", null, 1021},
                    {"xmall://goods_search_result?keyword=shoes", null, 1022},
                    {"xmall://account_cancellation", null, 1026},
                    {"", null, 1002},
            };
            // Each row goes through parseIntent with the title "Title". Its page id maps to a
            // class name through PageFactory, and its link serves as the assertion message. The
            // empty link is expected to land on 1002.
            for (Object[] row : table) {
                links.handleDeepLink(links.parseIntent("Title", (String) row[0], (String) row[1]));
                run.idle(300);
                BasePage page = run.currentPage();
                assertEquals((String) row[0], PageFactory.getPageClassName((Integer) row[2]), page.getClass().getName());
                // For the search-result link, the page argument is checked as well: the keyword
                // shoes must become the bean's title and the URL's search_keywords value.
                if ("xmall://goods_search_result?keyword=shoes".equals(row[0])) {
                    WebViewBean bean = (WebViewBean) ((Bundle) page.getPageArgument()).getSerializable("webview_bean");
                    assertEquals("shoes", bean.getTitle());
                    assertTrue(bean.getUrl(), bean.getUrl().endsWith("?search_keywords=shoes"));
                }
            }

            // A link without a scheme or host is no link; an unknown host changes nothing.
            assertNull(links.parseIntent(null, "msg_center", null));
            // The unknown host must leave the 1002 page from the table's last row on top.
            links.handleDeepLink(links.parseIntent(null, "xmall://nowhere", null));
            run.idle(300);
            assertEquals(PageFactory.getPageClassName(1002), run.currentPage().getClass().getName());
        } finally {
            run.stop();
        }
    }
}
