/*
 * Follows links into the standalone web activity. The privacy dialog shown at first launch
 * supplies a policy link, and a second activity is built from a WebViewBean extra. Robolectric
 * builds each activity from its intent. The shadow of the inner system WebView is then read for
 * loaded URLs, titles, bridge answers and reloads.
 */
package com.ym.ecpark.xmall.ui.page.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ym.ecpark.common.helper.WebLinkSpan;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** The privacy dialog's policy link opens the web activity; a second one takes the document title and pulls to refresh. */
    @Test
    public void opensLinksInWebActivity() throws Exception {
        AppRun run = new AppRun();
        try {
            // When the app is launched without going to main, the privacy agreement dialog is the
            // latest dialog.
            MainActivity main = run.launch(null);
            TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.agree_privacy_text);
            // The text's WebLinkSpans are its clickable links, and the first one is the policy
            // link.
            WebLinkSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), WebLinkSpan.class);
            links[0].onClick(text);
            // The click only records the intent, because Robolectric does not start the activity;
            // the activity is therefore built from that intent here.
            Intent intent = shadowOf(main).getNextStartedActivity();
            WebActivity policy = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(UrlConfig.privacyPolicyUrl, web(policy).getLastLoadedUrl());
            assertEquals("隐私权政策", ((TextView) policy.findViewById(R.id.tv_web_title)).getText().toString());

            WebViewBean bean = new WebViewBean();
            bean.setUrl(run.server.getBaseUrl() + "/h5/article.html");
            WebActivity article = Robolectric.buildActivity(WebActivity.class,
                    new Intent(main, WebActivity.class).putExtra("webview_bean", bean)).setup().get();
            ShadowWebView web = web(article);
            assertEquals(run.server.getBaseUrl() + "/h5/article.html", web.getLastLoadedUrl());
            // This plays the document reporting its title, which then shows in the header.
            web.getWebChromeClient().onReceivedTitle(null, "article");
            assertEquals("article", ((TextView) article.findViewById(R.id.tv_web_title)).getText().toString());
            // the page's bridge answers on this web view
            ((JavascriptBridge) web.getJavascriptInterface("local")).getActionInfo("{\"actionType\":\"getDeviceId\",\"data\":{}}");
            run.idle(100);
            // The answer is delivered by evaluating a script that carries a deviceId field.
            assertTrue(web.getLastEvaluatedJavascript().contains("\"deviceId\""));

            SwipeRefreshLayout swipe = article.findViewById(R.id.swipe_layout);
            // The listener is fetched by reflection and called as a pull gesture would; it must
            // reload the web view exactly once and end the refreshing state.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            assertEquals(1, web.getReloadInvocations());
            assertFalse(swipe.isRefreshing());
            article.findViewById(R.id.iv_back).performClick();
            assertTrue(article.isFinishing());
        } finally {
            run.stop();
        }
    }

    /**
     * The first child of CustomX5WebView is the system WebView, whose shadow records loads and
     * scripts.
     */
    private static ShadowWebView web(WebActivity activity) {
        CustomX5WebView view = activity.findViewById(R.id.webv_producer_task_list);
        return shadowOf((android.webkit.WebView) view.getChildAt(0));
    }
}
