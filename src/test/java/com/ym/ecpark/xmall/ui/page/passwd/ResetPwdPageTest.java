/*
 * Drives the password reset flow twice through the running app and its server: from the main title
 * to the login page, then through the forgotten-password link to the reset page, where a picture
 * code, an SMS code and a new password are entered. The test reads the server's request log and
 * the codes it issues to fill in each step and to wait for it. The first round also takes the
 * error paths, a wrong picture code and a mismatched confirmation, before it succeeds. The second
 * round goes straight through. Each round ends by checking that the server now holds the new
 * password.
 */
package com.ym.ecpark.xmall.ui.page.passwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.login.LoginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ResetPwdPage (1016) from the login page's "forgot password": picture captcha, SMS code, two passwords, success dialog. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdPageTest {

    @Test
    public void resetsTwoPasswords() throws Exception {
        // The run is stopped in the finally block, so a failed assertion or a timeout still shuts
        // it down.
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            run.server.accounts().addUser("13500000001", "oldpass1");
            run.server.accounts().addUser("13500000002", "oldpass2");
            // Each pair is a mobile number and the password it is reset to; both users are added
            // just above with different old passwords.
            String[][] resets = {{"13500000001", "newPass11"}, {"13500000002", "newPass22"}};
            for (int i = 0; i < resets.length; i++) {
                String mobile = resets[i][0];
                activity.findViewById(R.id.my_title).performClick();
                run.waitFor(() -> run.currentPage() instanceof LoginPage, 10000);
                View login = run.currentPage().c0();
                login.findViewById(R.id.id_mode_switch_icon).performClick();
                ((EditText) login.findViewById(R.id.id_phone_et)).setText(mobile);
                login.findViewById(R.id.id_forget_pwd_txt).performClick();
                run.waitFor(() -> run.currentPage() instanceof ResetPwdPage, 10000);
                View page = run.currentPage().c0();
                // The number typed on the login page must arrive prefilled in the reset page's
                // phone field.
                assertEquals(mobile, ((EditText) page.findViewById(R.id.phone_input)).getText().toString());

                // Counting the captcha requests before the tap lets the waits below spot new ones,
                // and the first new entry sits at index before.
                int before = run.server.received("/api/antirobot-captcha").size();
                page.findViewById(R.id.resend_button).performClick();
                run.waitFor(() -> run.server.received("/api/antirobot-captcha").size() > before, 10000);
                // The device id sent with that request is the key under which the server keeps the
                // picture code that is read back.
                String deviceId = run.server.received("/api/antirobot-captcha").get(before).param("deviceid");
                Dialog captcha = ShadowDialog.getLatestDialog();
                if (i == 0) {
                    // a wrong picture code: told so, and a new picture is loaded
                    ((EditText) captcha.findViewById(R.id.input)).setText("zzzz");
                    captcha.findViewById(R.id.btn_confirm).performClick();
                    // A rejected code makes the page fetch a fresh picture, which shows up as a
                    // second new request (before + 1).
                    run.waitFor(() -> run.server.received("/api/antirobot-captcha").size() > before + 1, 10000);
                    assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
                }
                // The code is read only once the server has one for this device; after a wrong try
                // it belongs to the newly loaded picture.
                run.waitFor(() -> run.server.readPictureCaptcha(deviceId) != null, 10000);
                ((EditText) captcha.findViewById(R.id.input)).setText(run.server.readPictureCaptcha(deviceId));
                captcha.findViewById(R.id.btn_confirm).performClick();
                // An SMS code for the reset usage appearing on the server shows that the picture
                // code was accepted, so the dialog can be checked as closed.
                run.waitFor(() -> run.server.readSmsCode(mobile, Accounts.USAGE_RESET) != null, 10000);
                assertFalse(captcha.isShowing());

                ((EditText) page.findViewById(R.id.code_input)).setText(run.server.readSmsCode(mobile, Accounts.USAGE_RESET));
                page.findViewById(R.id.next).performClick();
                run.waitFor(() -> page.findViewById(R.id.step_two_layout).isShown(), 10000);
                ((EditText) page.findViewById(R.id.new_pwd_input)).setText(resets[i][1]);
                ((EditText) page.findViewById(R.id.confirm_pwd_input)).setText(i == 0 ? "otherPass9" : resets[i][1]);
                if (i == 0) {
                    page.findViewById(R.id.next).performClick();
                    assertEquals(activity.getString(R.string.code_pwd_not_same_warn),
                            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
                    // The warning is dismissed and the confirmation corrected, so the same round
                    // can still finish.
                    ShadowDialog.getLatestDialog().dismiss();
                    ((EditText) page.findViewById(R.id.confirm_pwd_input)).setText(resets[i][1]);
                }
                assertTrue(page.findViewById(R.id.next).isEnabled());
                page.findViewById(R.id.next).performClick();
                // Waiting on success_tip tells the success dialog apart from the captcha and
                // warning dialogs, which were earlier the latest dialog too.
                run.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.success_tip) != null, 10000);
                Dialog success = ShadowDialog.getLatestDialog();
                assertEquals("密码重置成功，请使用新密码登录", ((TextView) success.findViewById(R.id.success_tip)).getText().toString());
                success.findViewById(R.id.login_button).performClick();
                run.waitFor(() -> !(run.currentPage() instanceof ResetPwdPage), 10000);
                // Reading the account back checks that the server stored the new password, not
                // just that the dialog appeared.
                assertEquals(resets[i][1], run.server.accounts().findByMobile(mobile).password);
            }
        } finally {
            run.stop();
        }
    }
}
