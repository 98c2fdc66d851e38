/*
 * Opens the SMS login page by number twice and logs two accounts in by SMS code. The first pass
 * also checks the server's replies for an unregistered number and for a wrong code, read back
 * through dialogText. The second pass goes straight to the right code. The second pass looks its
 * views up in a fresh currentPage().c0(), because the page is opened again.
 */
package com.ym.ecpark.xmall.ui.page.login;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SmsLoginPage (1011, registered, no route): two accounts log in by SMS code; an unregistered number and a wrong code show the server's message. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginPageTest {

    @Test
    public void smsLogin() throws Exception {
        AppRun run = new AppRun();
        try {
            run.launchToMain();
            // Users are added after launch, once the AppRun server is up; 13600000009 is never
            // added, so it stays unregistered.
            run.server.accounts().addUser("13600000001", "secret1");
            run.server.accounts().addUser("13600000002", "secret2");
            AppContext.getInstance().getPageLogicManager().openPage(1011);
            run.waitFor(() -> run.currentPage() instanceof SmsLoginPage, 10000);
            View page = run.currentPage().c0();
            ((EditText) page.findViewById(R.id.mobile_edit)).setText("13600000009");
            // The server refuses to send a code to an unknown number, and its message appears as a
            // dialog.
            page.findViewById(R.id.sms_captcha).performClick();
            run.waitFor(() -> "该手机号未注册".equals(dialogText()), 10000);
            // the failed send unlocks the number
            ((EditText) page.findViewById(R.id.mobile_edit)).setText("13600000001");
            page.findViewById(R.id.sms_captcha).performClick();
            // The code exists only once the server has handled the send; reading it earlier would
            // give null.
            run.waitFor(() -> run.server.readSmsCode("13600000001", Accounts.USAGE_LOGIN) != null, 10000);
            ((EditText) page.findViewById(R.id.captcha_edit)).setText("x");
            page.findViewById(R.id.login_button).performClick();
            run.waitFor(() -> "验证码错误".equals(dialogText()), 10000);
            ((EditText) page.findViewById(R.id.captcha_edit)).setText(run.server.readSmsCode("13600000001", Accounts.USAGE_LOGIN));
            page.findViewById(R.id.login_button).performClick();
            run.waitFor(() -> !(run.currentPage() instanceof SmsLoginPage), 10000);
            // A successful login lands on MainContainerPage, matched by class name.
            assertEquals("MainContainerPage", run.currentPage().getClass().getSimpleName());
            assertEquals("13600000001", AppContext.getInstance().getUserManager().getUserInfo().getMobile());

            AppContext.getInstance().getPageLogicManager().openPage(1011);
            run.waitFor(() -> run.currentPage() instanceof SmsLoginPage, 10000);
            View second = run.currentPage().c0();
            ((EditText) second.findViewById(R.id.mobile_edit)).setText("13600000002");
            second.findViewById(R.id.sms_captcha).performClick();
            run.waitFor(() -> run.server.readSmsCode("13600000002", Accounts.USAGE_LOGIN) != null, 10000);
            ((EditText) second.findViewById(R.id.captcha_edit)).setText(run.server.readSmsCode("13600000002", Accounts.USAGE_LOGIN));
            second.findViewById(R.id.login_button).performClick();
            run.waitFor(() -> !(run.currentPage() instanceof SmsLoginPage), 10000);
            assertEquals("13600000002", AppContext.getInstance().getUserManager().getUserInfo().getMobile());
        } finally {
            run.stop();
        }
    }

    /**
     * The last showing dialog with a message view wins; null, when none has one, keeps waitFor
     * polling.
     */
    private static String dialogText() {
        String text = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.message) != null) {
                text = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
            }
        }
        return text;
    }
}
