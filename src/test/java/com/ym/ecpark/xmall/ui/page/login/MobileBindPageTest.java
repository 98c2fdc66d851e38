/*
 * Logs in two WeChat accounts directly through LoginManager, opens the bind page for each and
 * binds a mobile with an SMS code and a password, then logs out. A third WeChat account taps Skip
 * instead. wechatLogin blocks until the callback delivers a user. dialogText scans every shown
 * dialog for a message view, so the later showing dialog wins.
 */
package com.ym.ecpark.xmall.ui.page.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.login.manager.LoginCallback;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** MobileBindPage (1007) after a WeChat login without a mobile: binds a number with code and password; Skip goes to 1002. */
@RunWith(RobolectricTestRunner.class)
public class MobileBindPageTest {

    @Test
    public void bindsMobilesOfTwoWechatAccounts() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            // Each pair holds the code passed to loginByWechat and the mobile to bind to that
            // account.
            String[][] accounts = {{"wx-bind-a", "13400000001"}, {"wx-bind-b", "13400000002"}};
            for (int i = 0; i < accounts.length; i++) {
                String mobile = accounts[i][1];
                wechatLogin(run, accounts[i][0]);
                // The page is opened only after the login has finished, since wechatLogin returns
                // once the user is known.
                AppContext.getInstance().getPageLogicManager().openPage(1007);
                run.waitFor(() -> run.currentPage() instanceof MobileBindPage, 10000);
                View page = run.currentPage().c0();
                ((EditText) page.findViewById(R.id.mobile_edit)).setText(mobile);
                ((EditText) page.findViewById(R.id.password_edit)).setText("bindpw" + i);
                page.findViewById(R.id.send_code).performClick();
                run.waitFor(() -> run.server.readSmsCode(mobile, Accounts.USAGE_BIND) != null, 10000);
                // Only the first account checks an empty code, refused on the device, and then a
                // wrong one, refused by the server.
                if (i == 0) {
                    page.findViewById(R.id.submit_button).performClick();
                    assertEquals(activity.getString(R.string.captcha_empty), dialogText());
                    ((EditText) page.findViewById(R.id.captcha_edit)).setText("000000x");
                    page.findViewById(R.id.submit_button).performClick();
                    run.waitFor(() -> "验证码错误".equals(dialogText()), 10000);
                }
                ((EditText) page.findViewById(R.id.captcha_edit)).setText(run.server.readSmsCode(mobile, Accounts.USAGE_BIND));
                page.findViewById(R.id.submit_button).performClick();
                run.waitFor(() -> !(run.currentPage() instanceof MobileBindPage), 10000);
                Accounts.User user = run.server.accounts().findByMobile(mobile);
                // The server record found by mobile carries the logged-in user's id, so the number
                // went to the WeChat account; its password is the one typed, e.g. bindpw0 on the
                // first pass.
                assertEquals(AppContext.getInstance().getUserManager().getUserId(), user.id);
                assertEquals("bindpw" + i, user.password);
                // Logging out lets the next pass log the next WeChat account in from scratch.
                AppContext.getInstance().getLoginManager().logout();
            }

            wechatLogin(run, "wx-bind-c");
            AppContext.getInstance().getPageLogicManager().openPage(1007);
            run.waitFor(() -> run.currentPage() instanceof MobileBindPage, 10000);
            run.currentPage().c0().findViewById(R.id.bind_skip).performClick();
            // Skip leads to MainContainerPage, matched by simple name, and the user is left
            // without a mobile.
            run.waitFor(() -> run.currentPage().getClass().getSimpleName().equals("MainContainerPage"), 10000);
            assertNull(AppContext.getInstance().getUserManager().getUserInfo().getMobile());
        } finally {
            run.stop();
        }
    }

    /** As LoginPresenter's WeChat callback does with the code WeChat answered. */
    private static void wechatLogin(AppRun run, String code) {
        // The one-element array lets the anonymous callback hand the user to the lambda that
        // waitFor polls.
        UserInfo[] user = new UserInfo[1];
        AppContext.getInstance().getLoginManager().loginByWechat("YOUR_WECHAT_APP_ID", code, new LoginCallback() {
            @Override
            public void onLoginSuccess(int loginType, UserInfo userInfo) {
                user[0] = userInfo;
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMessage) {
                // A failure throws with the server's message instead of leaving user[0] unset
                // until the wait runs out.
                throw new AssertionError(errorMessage);
            }
        });
        run.waitFor(() -> user[0] != null, 10000);
    }

    private static String dialogText() {
        String text = null;
        // Every shown dialog is walked and the last showing one with a message view wins; if none
        // has one, null keeps waitFor polling.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.message) != null) {
                text = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
            }
        }
        return text;
    }
}
