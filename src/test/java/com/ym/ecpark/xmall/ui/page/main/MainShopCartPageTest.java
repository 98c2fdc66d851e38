/*
 * Exercises the cart as a tab and as a page pushed from the home web view. It checks the tab URL
 * and that the right title button flips the cart between edit state 2 and state 1 by evaluating
 * editShoppingCart scripts while changing its label. It checks that a count action without data is
 * ignored and that settlement opens the given pay URL. On return, the refresh script must carry
 * the web view's current URL, quotes included, as a JSON string argument. Finally
 * pushToShoppingCart from the home page must open OtherYmContainerPage with the same cart URL.
 */
package com.ym.ecpark.xmall.ui.page.main;

import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.js;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.login;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.main;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart tab and the cart opened from a web page (1023): URL, edit/done, settlement. */
@RunWith(RobolectricTestRunner.class)
public class MainShopCartPageTest {

    @Test
    public void cartLoadsEditsSettlesAndOpensFromAWebPage() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            login(run, "13800000041");
            activity.findViewById(R.id.cart_title).performClick();
            run.idle(300);
            MainShopCartPage cart = main().getCartPage();
            String base = run.server.getBaseUrl();
            assertEquals(base + "/h5/cart?fromEntryBizId=1", url(cart.getWebView()));

            TextView edit = cart.c0().findViewById(R.id.right_text);
            cart.c0().findViewById(R.id.right_layout).performClick();
            android.webkit.WebView web = (android.webkit.WebView) cart.getWebView().getChildAt(0);
            // The first tap enters editing, so the script must carry state 2.
            String script = shadowOf(web).getLastEvaluatedJavascript();
            assertTrue(script, script.contains("editShoppingCart") && script.contains("\"state\":2"));
            // The label shown while editing, compared after the second tap to prove the label
            // changed back.
            String done = edit.getText().toString();
            cart.c0().findViewById(R.id.right_layout).performClick();
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"state\":1"));
            assertTrue(!done.equals(edit.getText().toString()));

            // a count action from the cart page without data is ignored and the cart stays shown
            js(cart.getWebView(), "{\"actionType\":\"getShoppingCartNum\"}");
            run.idle(100);
            assertTrue(cart.c0().isShown());

            // The settlement's data.url is opened as a new WebViewPage whose title is that URL.
            js(cart.getWebView(), "{\"actionType\":\"settlement\",\"data\":{\"url\":\"" + base + "/h5/pay.html?items=2001,2002\"}}");
            run.waitFor(() -> run.currentPage() instanceof WebViewPage, 3000);
            assertEquals(base + "/h5/pay.html?items=2001,2002", ((WebViewPage) run.currentPage()).getPageTitle());
            // the page moved on to an address with quotes: the refresh sent when the cart shows again carries it whole
            String quoted = base + "/h5/cart?fromEntryBizId=1&q=\"x'\\\"";
            // Loaded before going back, so the refresh sent when the cart shows again must pick up
            // this current URL, not the tab's first one.
            cart.getWebView().loadUrl(quoted);
            AppContext.getInstance().getPageLogicManager().goBack();
            run.idle(300);
            String refresh = shadowOf(web).getLastEvaluatedJavascript();
            assertTrue(refresh, refresh.startsWith("javascript:RefreshCurPage("));
            // Strips the prefix and the closing parenthesis; wrapping the rest in brackets lets
            // JSONArray decode it as a string literal, and that string is itself JSON whose url
            // must equal the quoted URL unchanged.
            String argument = refresh.substring("javascript:RefreshCurPage(".length(), refresh.length() - 1);
            assertEquals(quoted, new JSONObject(new JSONArray("[" + argument + "]").getString(0)).getString("url"));

            js(main().getHomePage().getWebView(), "{\"actionType\":\"pushToShoppingCart\"}");
            // The push is handled asynchronously, so this waits for the container page before
            // reading its web view.
            run.waitFor(() -> run.currentPage() instanceof OtherYmContainerPage, 3000);
            // built as the cart tab builds it, before the container retags it
            assertEquals(base + "/h5/cart?fromEntryBizId=1", url(((OtherYmContainerPage) run.currentPage()).getContentWebView()));
        } finally {
            run.stop();
        }
    }
}
