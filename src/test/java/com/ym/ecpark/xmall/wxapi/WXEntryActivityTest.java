/*
 * Tests WeChat quick login under Robolectric by playing WeChat's part. The quick-login layout
 * stays hidden until a package named com.tencent.mm is installed. WeChat's answers arrive by
 * launching WXEntryActivity with the extras the SDK would put on its intent. The request's
 * transaction is named by the wall clock at the tap, so tapQuickLogin returns the time window of
 * the tap and answer launches WXEntryActivity once for each millisecond in it. Only the matching
 * transaction is expected to be handled.
 */
package com.ym.ecpark.xmall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.login.LoginPage;
import com.ym.ecpark.xmall.ui.page.login.MobileBindPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** WeChat quick login: hidden without WeChat; its answer, handed in through WXEntryActivity, logs in. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wechatLoginOpensMobileBindWhenNoMobileIsBound() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            activity.findViewById(R.id.my_title).performClick();
            run.waitFor(() -> run.currentPage() instanceof LoginPage, 10000);
            // Before WeChat is installed, the layout is not shown; back then returns to the main
            // screen.
            assertFalse(run.currentPage().c0().findViewById(R.id.id_wechat_layout).isShown());
            activity.onBackPressed();
            run.idle(300);

            // Installing an empty PackageInfo under WeChat's package name is enough for the login
            // page to show the WeChat option.
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            shadowOf(activity.getPackageManager()).installPackage(wechat);
            // the user cancels in WeChat: the login page shows the failure
            answer(run, activity, tapQuickLogin(run, activity), -2, null);
            Dialog dialog = null;
            // Several dialogs may have been shown during the run, so the loop keeps the last one
            // that is showing and has a message view.
            for (Dialog each : ShadowDialog.getShownDialogs()) {
                dialog = each.isShowing() && each.findViewById(R.id.message) != null ? each : dialog;
            }
            assertEquals(activity.getString(R.string.login_wechat_failed),
                    ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            dialog.dismiss();
            activity.onBackPressed();
            run.idle(300);

            // Each code logs in with login type 2 and no bound mobile, which opens MobileBindPage.
            // Logout and back reset the state, so the second code starts logged out.
            for (String code : new String[]{"wx-code-a", "wx-code-b"}) {
                answer(run, activity, tapQuickLogin(run, activity), 0, code);
                run.waitFor(() -> run.currentPage() instanceof MobileBindPage, 10000);
                assertEquals(2, AppContext.getInstance().getUserManager().getLoginType());
                assertNull(AppContext.getInstance().getUserManager().getUserInfo().getMobile());
                // The server's account for the logged-in user must have a unionId ending in ":"
                // plus this code, which ties the account to this answer.
                assertTrue(run.server.accounts().findById(AppContext.getInstance().getUserManager().getUserId())
                        .unionId.endsWith(":" + code));
                AppContext.getInstance().getLoginManager().logout();
                activity.onBackPressed();
                run.idle(300);
            }
            // Exactly two login calls means the cancelled answer sent none.
            assertEquals(2, run.server.received("/api/user/login").size());
        } finally {
            run.stop();
        }
    }

    /**
     * Opens the login page from the mine tab and taps the quick-login button. LoginManager names
     * the request it hands WeChat by the wall clock at the tap: answers the range it can be in.
     */
    private static long[] tapQuickLogin(AppRun run, MainActivity activity) {
        activity.findViewById(R.id.my_title).performClick();
        run.waitFor(() -> run.currentPage() instanceof LoginPage, 10000);
        assertTrue(run.currentPage().c0().findViewById(R.id.id_wechat_layout).isShown());
        // The timestamps before and after the tap bracket the millisecond LoginManager read. For
        // example, before=1000 and after=1002 make answer try 1000, 1001 and 1002.
        long before = System.currentTimeMillis();
        run.currentPage().c0().findViewById(R.id.id_quick_login_btn).performClick();
        return new long[]{before, System.currentTimeMillis()};
    }

    /** WeChat's answer as the SDK hands it to {package}.wxapi.WXEntryActivity; an unknown transaction is ignored. */
    private static void answer(AppRun run, MainActivity activity, long[] transactions, int errCode, String code) {
        // The loop is inclusive at both ends, so a tap that takes no measurable time still sends
        // one answer.
        for (long transaction = transactions[0]; transaction <= transactions[1]; transaction++) {
            Intent intent = new Intent(activity, WXEntryActivity.class)
                    .putExtra("transaction", String.valueOf(transaction)).putExtra("errCode", errCode)
                    .putExtra("type", 1).putExtra("code", code);
            // setup() moves the activity through create, start and resume, so it handles the
            // intent at once.
            Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        }
        run.idle(300);
    }
}
