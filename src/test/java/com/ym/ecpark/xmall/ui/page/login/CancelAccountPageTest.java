/*
 * Cancels two accounts one after the other through the account_cancellation deep link, which is
 * delivered while the activity is paused. For each account, the test checks that the confirm
 * button stays locked across a pause and resume and that the agreement must be ticked. It then
 * checks that a cancel-usage SMS code lets the removal through, and that afterwards both the local
 * user and the server record are gone. Only the first pass also tries a wrong code.
 */
package com.ym.ecpark.xmall.ui.page.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CancelAccountPage (1026, deep link account_cancellation): 15 s lock, agreement tick, cancel code (usage 7), account removed; two accounts, one wrong code. */
@RunWith(RobolectricTestRunner.class)
public class CancelAccountPageTest {

    @Test
    public void cancelsTwoAccounts() throws Exception {
        AppRun run = new AppRun();
        try {
            com.ym.ecpark.xmall.MainActivity activity = run.launchToMain();
            String[] mobiles = {"13200000001", "13200000002"};
            for (String mobile : mobiles) {
                // Each password is built from the mobile's last two digits, e.g. 13200000001 gives
                // pass01; the login below builds the same string.
                run.server.accounts().addUser(mobile, "pass" + mobile.substring(9));
            }
            for (int i = 0; i < mobiles.length; i++) {
                String mobile = mobiles[i];
                run.login(mobile, "pass" + mobile.substring(9));
                // the deep link account_cancellation, opened while the app is in the background
                run.controller.pause();
                // The deep link arrives as the intent_url extra of a new intent to the running,
                // paused activity rather than as a fresh launch.
                run.controller.newIntent(new Intent().putExtra("intent_url", "xmall://account_cancellation"));
                run.controller.resume();
                run.waitFor(() -> run.currentPage() instanceof CancelAccountPage, 10000);
                View page = run.currentPage().c0();
                View confirm = page.findViewById(R.id.id_confirm_btn);
                // leaving the app and coming back during the lock does not shorten it
                run.controller.pause();
                run.controller.resume();
                // 10 s leaves the button disabled and 6 s more (16 s in all) enables it, which
                // brackets the lock on both sides.
                run.idle(10000);
                assertFalse(confirm.isEnabled());
                run.idle(6000);
                assertTrue(confirm.isEnabled());
                confirm.performClick();
                assertEquals("请阅读并接受以上注销说明内容", ShadowToast.getTextOfLatestToast());
                // Once the agreement is ticked, the second confirm tap opens the verify dialog
                // instead of showing the toast.
                page.findViewById(R.id.id_look_over).performClick();
                confirm.performClick();
                Dialog verify = ShadowDialog.getLatestDialog();
                verify.findViewById(R.id.id_code_btn).performClick();
                // The server keeps the code it sent; waiting for it confirms that the request went
                // out before the field is filled.
                run.waitFor(() -> run.server.readSmsCode(mobile, Accounts.USAGE_CANCEL) != null, 10000);
                EditText code = verify.findViewById(R.id.id_verify_code_et);
                if (i == 0) {
                    code.setText("x");
                    verify.findViewById(R.id.id_confirm_btn1).performClick();
                    run.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
                    // A wrong code keeps the dialog open, so the same dialog and field are reused
                    // for the right code.
                    assertTrue(verify.isShowing());
                }
                code.setText(run.server.readSmsCode(mobile, Accounts.USAGE_CANCEL));
                verify.findViewById(R.id.id_confirm_btn1).performClick();
                run.waitFor(() -> !verify.isShowing(), 10000);
                assertEquals("当前账号已注销", ShadowToast.getTextOfLatestToast());
                assertNull(AppContext.getInstance().getUserManager().getUserInfo());
                assertNull(run.server.accounts().findByMobile(mobile));
                // Going back closes the cancel page, so the next pass starts from where the app
                // was before.
                activity.onBackPressed();
                run.idle(300);
            }
        } finally {
            run.stop();
        }
    }
}
