/*
 * Exercises the login page reached by tapping the Me tab while logged out, with a fresh AppRun and
 * launched MainActivity for each test. The private helpers always act on whatever page is current.
 * view looks ids up in currentPage().c0(), tap asserts that the view is shown before clicking it
 * and then idles 100 ms, and dialogText reads the latest showing dialog. Each test logs out
 * between its scenarios so that openLogin can reach the login page again.
 */
package com.ym.ecpark.xmall.ui.page.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** LoginPage (1001) reached from the main tabs while logged out: password login, SMS login, register. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    /**
     * Both fields are set in setUp before each test, and the run is stopped in tearDown, so no
     * server or activity carries over between tests.
     */
    private AppRun run;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        activity = run.launchToMain();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Two accounts log in by password, after a switch to SMS login and back; an invalid number and a wrong password show their dialogs. */
    @Test
    public void passwordLogin() {
        run.server.accounts().addUser("13700000001", "secret1");
        run.server.accounts().addUser("13700000002", "secret2");
        openLogin();
        // The page opens in SMS mode, where id_login_btn requests a code; the icon switches to
        // password mode, which hides that button, as the toggles below assert.
        tap(R.id.id_mode_switch_icon);
        type(R.id.id_phone_et, "12345678901");
        type(R.id.id_second_et, "secret1");
        // With both fields filled the button is enabled, so the number is checked on tap, which
        // shows the invalid dialog rather than disabling the button.
        assertTrue(view(R.id.id_action_btn).isEnabled());
        tap(R.id.id_action_btn);
        assertEquals(activity.getString(R.string.mobile_invalid), dialogText());
        type(R.id.id_phone_et, "13700000001");
        type(R.id.id_second_et, "wrong99");
        tap(R.id.id_action_btn);
        // A wrong password needs a server round trip, so the test waits for the dialog instead of
        // asserting at once.
        run.waitFor(() -> "密码错误".equals(dialogText()), 10000);
        type(R.id.id_second_et, "secret1");
        tap(R.id.id_action_btn);
        run.waitFor(() -> !(run.currentPage() instanceof LoginPage), 10000);
        assertEquals("13700000001", AppContext.getInstance().getUserManager().getUserInfo().getMobile());
        // Exactly one user info request follows the successful login.
        assertEquals(1, run.server.received("mallUser.user.info").size());

        AppContext.getInstance().getLoginManager().logout();
        openLogin();
        tap(R.id.id_mode_switch_icon);
        assertFalse(view(R.id.id_login_btn).isShown());
        tap(R.id.id_mode_switch_icon);
        assertTrue(view(R.id.id_login_btn).isShown());
        tap(R.id.id_mode_switch_icon);
        type(R.id.id_phone_et, "13700000002");
        type(R.id.id_second_et, "secret2");
        tap(R.id.id_action_btn);
        run.waitFor(() -> !(run.currentPage() instanceof LoginPage), 10000);
        assertEquals("13700000002", AppContext.getInstance().getUserManager().getUserInfo().getMobile());
    }

    /** A registered number logs in by SMS code after a wrong one; an unregistered one gets a register code (404 switch), sets a password, twice. */
    @Test
    public void smsLoginAndRegister() {
        run.server.accounts().addUser("13700000003", "secret3");
        openLogin();
        type(R.id.id_phone_et, "13700000003");
        tap(R.id.id_login_btn);
        // The code shows up on the server only after the request is handled; the second field's
        // hint then asks for a verification code.
        run.waitFor(() -> run.server.readSmsCode("13700000003", Accounts.USAGE_LOGIN) != null, 10000);
        assertEquals(activity.getString(R.string.input_verification_code), ((EditText) view(R.id.id_second_et)).getHint().toString());
        type(R.id.id_second_et, "000000");
        tap(R.id.id_action_btn);
        run.waitFor(() -> "验证码错误".equals(dialogText()), 10000);
        type(R.id.id_second_et, run.server.readSmsCode("13700000003", Accounts.USAGE_LOGIN));
        tap(R.id.id_action_btn);
        run.waitFor(() -> !(run.currentPage() instanceof LoginPage), 10000);
        assertEquals(3, AppContext.getInstance().getUserManager().getLoginType());
        AppContext.getInstance().getLoginManager().logout();

        openLogin();
        type(R.id.id_phone_et, "13700000004");
        tap(R.id.id_login_btn);
        run.waitFor(() -> run.server.readSmsCode("13700000004", Accounts.USAGE_REGISTER) != null, 10000);
        // No login-usage code is stored for the new number, only the register one awaited above.
        assertNull(run.server.readSmsCode("13700000004", Accounts.USAGE_LOGIN));
        // while the register code counts down, another tap sends nothing
        int sent = run.server.received("/api/common-captcha").size();
        tap(R.id.id_login_btn);
        run.idle(500);
        assertEquals(sent, run.server.received("/api/common-captcha").size());
        type(R.id.id_second_et, run.server.readSmsCode("13700000004", Accounts.USAGE_REGISTER));
        tap(R.id.id_action_btn);
        // mode 3: new password and its confirmation
        run.waitFor(() -> ((EditText) view(R.id.id_phone_et)).getText().length() == 0, 10000);
        type(R.id.id_phone_et, "newpass44");
        type(R.id.id_second_et, "newpass45");
        tap(R.id.id_action_btn);
        // The mismatch is caught on the device, so the dialog is asserted at once with no wait.
        assertEquals(activity.getString(R.string.password_diff), dialogText());
        type(R.id.id_second_et, "newpass44");
        tap(R.id.id_action_btn);
        run.waitFor(() -> !(run.currentPage() instanceof LoginPage), 10000);
        assertEquals("13700000004", AppContext.getInstance().getUserManager().getUserInfo().getMobile());
        // Equal hashes mean the stored password is the one typed in both fields.
        assertEquals(Accounts.md5Hex("newpass44"),
                Accounts.md5Hex(run.server.accounts().findByMobile("13700000004").password));
    }

    /** Countdown: empty number asks for one, a sent code counts down 59..1 blocking taps, then the button comes back. */
    @Test
    public void codeCountdown() {
        run.server.accounts().addUser("13700000005", "secret5");
        openLogin();
        // An empty number is refused on the device with the mobile_empty dialog before any
        // request.
        type(R.id.id_phone_et, "");
        tap(R.id.id_login_btn);
        assertEquals(activity.getString(R.string.mobile_empty), dialogText());
        type(R.id.id_phone_et, "13700000005");
        tap(R.id.id_login_btn);
        TextView button = (TextView) view(R.id.id_login_btn);
        // The label reads 59 right after the send; the tap during the countdown must not send a
        // second code, as the count of 1 later shows.
        run.waitFor(() -> button.getText().toString().startsWith("59"), 10000);
        tap(R.id.id_login_btn);
        // Thirty seconds on, the label has dropped from 59 to about 29, so it starts with 2;
        // thirty more seconds end the countdown and restore the original label.
        run.idle(30000);
        assertTrue(button.getText().toString(), button.getText().toString().startsWith("2"));
        assertEquals(1, run.server.received("/api/common-captcha").size());
        run.idle(30000);
        assertEquals(activity.getString(R.string.mobile_get_captcha), button.getText().toString());
        tap(R.id.id_login_btn);
        run.waitFor(() -> run.server.received("/api/common-captcha").size() == 2, 10000);
    }

    /**
     * Taps the Me tab and waits for LoginPage; in this setup the WeChat and quick login entries
     * are expected to be hidden.
     */
    private void openLogin() {
        activity.findViewById(R.id.my_title).performClick();
        try {
            run.waitFor(() -> run.currentPage() instanceof LoginPage, 10000);
        } catch (AssertionError e) {
            // says whether a user was (still) logged in, the one case the tab doesn't ask for a login
            throw new AssertionError("no login page; logged in: " + AppContext.getInstance().getUserManager().isLogin(), e);
        }
        assertFalse(view(R.id.id_wechat_layout).isShown());
        assertFalse(view(R.id.id_quick_login_btn).isShown());
    }

    private View view(int id) {
        return run.currentPage().c0().findViewById(id);
    }

    private void tap(int id) {
        assertTrue(view(id).isShown());
        view(id).performClick();
        run.idle(100);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Returns null when no dialog is showing, so waitFor keeps polling; a dialog without
     * R.id.message falls back to all texts in its window, turned into one string.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.message);
        return message == null ? String.valueOf(AppRun.texts(dialog.getWindow().getDecorView())) : message.getText().toString();
    }
}
