/*
 * Verifies the debug page that lists the web view URLs of the three main tabs. After a mobile
 * login against the stub server, the share and mine tabs are tapped. The original URLs at
 * javascript manager indices 0 to 2 are then read, and each must start with the stub server's base
 * URL. On the debug page, each label must show its URL under its own heading, and each copy button
 * must put the matching URL on the clipboard.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.login.manager.LoginCallback;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestMainPageTest {

    /** With the home, promotion and mine tabs opened, the page shows and copies their web views' URLs. */
    @Test
    public void showsAndCopiesSlotUrls() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            run.server.accounts().addUser("13800000002", "secret2");
            // One-element flag set by the success callback and polled by the wait, since the
            // anonymous class can only capture effectively final locals.
            boolean[] done = new boolean[1];
            AppContext.getInstance().getLoginManager().loginByMobile("13800000002", "secret2", new LoginCallback() {
                @Override
                public void onLoginSuccess(int loginType, UserInfo userInfo) {
                    done[0] = true;
                }

                @Override
                public void onLoginFailed(int errorCode, String errorMessage) {
                    throw new AssertionError(errorCode + " " + errorMessage);
                }
            });
            run.waitFor(() -> done[0], 10000);
            // The tabs are visited before the URLs are read. Index order 0, 1, 2 matches home,
            // share and mine in the label and copy checks below.
            activity.findViewById(R.id.share_title).performClick();
            run.idle(300);
            activity.findViewById(R.id.my_title).performClick();
            run.idle(300);
            String[] urls = new String[3];
            for (int i = 0; i < 3; i++) {
                urls[i] = AppContext.getInstance().getJavascriptManager().getWebView(i).getOriginalUrl();
                // The URL itself is the failure message, so a wrong host appears in the report.
                assertTrue(urls[i], urls[i].startsWith(run.server.getBaseUrl()));
            }

            AppContext.getInstance().getPageLogicManager().openPage(9999);
            run.idle(300);
            run.currentPage().c0().findViewById(R.id.debug_main_button).performClick();
            run.idle(300);
            View page = run.currentPage().c0();
            // Each expected label is a heading, a newline, then the URL read above, so the page
            // must show the same getOriginalUrl values.
            assertEquals("首页地址：\n" + urls[0], ((TextView) page.findViewById(R.id.tvMainUrl)).getText().toString());
            assertEquals("分享页地址：\n" + urls[1], ((TextView) page.findViewById(R.id.tvShareUrl)).getText().toString());
            assertEquals("个人中心页地址：\n" + urls[2], ((TextView) page.findViewById(R.id.tvMemberUrl)).getText().toString());

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            int[] buttons = {R.id.btnCopyMainUrl, R.id.btnCopyShareUrl, R.id.btnCopyMemberUrl};
            for (int i = 0; i < 3; i++) {
                page.findViewById(buttons[i]).performClick();
                // Each click replaces the primary clip, so item 0 is checked right after its own
                // button.
                assertEquals(urls[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            }
        } finally {
            run.stop();
        }
    }
}
