/*
 * Drives the mine tab end to end on Robolectric. It launches the app, logs in through the shared
 * helpers and stores a gw_token through the home web view's setWebCache action, then checks that
 * the mine tab's URL carries that token. It then checks that a control change pushes an unread
 * script into the member page, and that the title bar's right button opens the debug page. Finally
 * it checks that a scan asked for by the page is answered back into the same web view. Several
 * checks read the shadow web view's last evaluated script, so a later script hides an earlier one
 * and the order of steps matters.
 */
package com.ym.ecpark.xmall.ui.page.main;

import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.js;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.login;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.main;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.debug.DebugPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mine tab: member URL with the gw_token, unread badge to the page, messages, debug, H5 scan. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Test
    public void mineLoadsTheMemberPageWithTheTokenAndAnswersItsScan() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            // A one-slot array, because the lambda below can only capture an effectively final
            // local; it counts the notice manager's unread answers.
            int[] answered = new int[1];
            // Registered before login, so the answers to every unread request made after login are
            // counted.
            AppContext.getInstance().getNoticeManager().addMessageListener(unread -> answered[0]++);
            login(run, "13800000031");
            // The gw_token stored here is the value the member URL asserted below must carry.
            js(main().getHomePage().getWebView(), "{\"actionType\":\"setWebCache\",\"data\":{\"gw_token\":\"gw-31\"}}");
            activity.findViewById(R.id.my_title).performClick();
            run.idle(300);
            MainPage mine = main().getSharePage();
            // The platform WebView is the container's first child; its shadow records the scripts
            // the page code evaluates.
            android.webkit.WebView web = (android.webkit.WebView) mine.getWebView().getChildAt(0);
            assertEquals(run.server.getBaseUrl() + "/h5/member.html?gw_token=gw-31", url(mine.getWebView()));

            // The assertion message prints the last script, so a failure shows what was sent
            // instead of hasUnreadMsg.
            main().onControlChanged(true);
            assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("hasUnreadMsg"));

            mine.c0().findViewById(R.id.right_layout).performClick();
            run.idle(300);
            assertTrue(run.currentPage() instanceof DebugPage);
            AppContext.getInstance().getPageLogicManager().goBack();
            run.idle(300);

            // the unread refreshes (tab shown, and 3 s after start) answer first, as their
            // "hasUnreadMsg" call would replace the scan's script on the page
            run.idle(3500);
            // Each /msg/getAll the server received must have produced one listener call; for
            // example two requests mean answered[0] must reach 2. Once equal, no unread script is
            // left to overwrite the scan's script.
            run.waitFor(() -> answered[0] == run.server.received("/msg/getAll").size(), 10000);
            run.idle(300);

            // the member page asks for a scan; its result goes back to the page as "barcodescan"
            js(mine.getWebView(), "{\"actionType\":\"barcodescan\",\"data\":{\"openPage\":\"0\"},\"params\":{\"requestId\":\"cb-7\"}}");
            run.idle(300);
            // The scan screen was started for a result; receiving a result whose qr_scan_result
            // extra holds the barcode plays the camera's answer.
            Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(scan, 161, new Intent().putExtra("qr_scan_result", "6901234567892"));
            // The result reaches the page asynchronously, so this waits for a script containing
            // barcodescan before reading it.
            run.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().contains("barcodescan"), 5000);
            String script = shadowOf(web).getLastEvaluatedJavascript();
            assertTrue(script, script.contains("barcodescan") && script.contains("6901234567892"));
        } finally {
            run.stop();
        }
    }
}
