/*
 * Tests LoginManager's captcha, register and login calls against the BackendServer that AppRun
 * starts. One Callbacks object turns each asynchronous result into a string in events. After each
 * call, await pops the next string and compares it, so calls and awaits must alternate in order.
 * The first test registers two numbers and then logs in with each. The second checks that the
 * server's error codes and messages reach the failure callbacks unchanged and that no user is
 * stored.
 */
package com.ym.ecpark.logic.login.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.xmall.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The account endpoints of the stand-in, driven through the app's own LoginManager. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private AppRun run;
    private LoginManager login;
    /** What the callbacks reported, in order: "ok", "sent", "checked", "login 1 <mobile>", "fail <code> <message>". */
    private final List<String> events = new ArrayList<>();

    /**
     * Typed as Object so the one Callbacks instance can be cast to whichever of its three
     * interfaces the LoginManager method at each call site takes.
     */
    private final Object callback = new Callbacks();

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // The app is brought to its main page first, so the login calls run on a started app; the
        // manager is read afterwards from the same AppContext.
        run.launchToMain();
        login = AppContext.getInstance().getLoginManager();
    }

    @After
    public void tearDown() {
        // Stops the app and the server, so the next test's AppRun starts with nothing left over
        // from this one.
        run.stop();
    }

    /** Register two numbers (code sent, read as the phone gets it, validated, register), then log in with each password. */
    @Test
    public void registersAndLogsInTwoAccounts() {
        // Each row is {mobile, password}, and the whole registration runs once per row, so the
        // second pass shows that a second account can register after a logout.
        for (String[] account : new String[][]{{"13900000001", "pass001"}, {"13900000002", "other22"}}) {
            String mobile = account[0];
            login.sendCaptcha(mobile, Accounts.USAGE_REGISTER, (SendCaptchaCallback) callback);
            await("sent");
            // The code can only be known from the server's record of the SMS it sent to this
            // number for register use.
            String code = run.server.readSmsCode(mobile, Accounts.USAGE_REGISTER);
            login.checkCaptcha(mobile, Accounts.USAGE_REGISTER, code, (CheckCaptchaCallback) callback);
            await("checked");
            // LoginPresenter.submitNewPassword passes (captcha, mobile, password)
            login.register(code, mobile, account[1], (LoginCallback) callback);
            // A successful register is reported as a login of type 1 with the registered mobile.
            await("login 1 " + mobile);
            // Logging out before the next pass is required; the assertion shows that logout clears
            // the stored user.
            AppContext.getInstance().getLoginManager().logout();
            assertNull(AppContext.getInstance().getUserManager().getUserInfo());
        }
        login.loginByMobile("13900000001", "pass001", (LoginCallback) callback);
        await("login 1 13900000001");
        UserInfo user = AppContext.getInstance().getUserManager().getUserInfo();
        assertNotNull(user);
        assertEquals("13900000001", user.getMobile());
        // The token the app keeps must be exactly the one the server issued to that account at
        // this login.
        assertEquals(run.server.accounts().findByMobile("13900000001").token, AppContext.getInstance().getUserManager().getToken());
        // This login happens without a logout in between, so it must replace the stored user with
        // the second account.
        login.loginByMobile("13900000002", "other22", (LoginCallback) callback);
        await("login 1 13900000002");
        assertEquals("13900000002", AppContext.getInstance().getUserManager().getUserInfo().getMobile());
    }

    /** A wrong password, a wrong captcha and a register code for a taken number come back as the server's errors. */
    @Test
    public void wrongPasswordOrCaptchaComeBackAsServerErrors() {
        // The account is created directly on the server, skipping registration, so only the
        // password check is exercised.
        run.server.accounts().addUser("13900000003", "right1");
        login.loginByMobile("13900000003", "wrong1", (LoginCallback) callback);
        await("fail 400 密码错误");
        login.sendCaptcha("13900000004", Accounts.USAGE_REGISTER, (SendCaptchaCallback) callback);
        await("sent");
        String code = run.server.readSmsCode("13900000004", Accounts.USAGE_REGISTER);
        // Picks a code sure to differ from the sent one: if the server sent 000000 the wrong code
        // is 111111, otherwise it is 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        login.checkCaptcha("13900000004", Accounts.USAGE_REGISTER, wrong, (CheckCaptchaCallback) callback);
        await("fail 400 验证码错误");
        // Register checks the captcha again, so the same wrong code fails with the same server
        // error.
        login.register(wrong, "13900000004", "pass004", (LoginCallback) callback);
        await("fail 400 验证码错误");
        // 13900000003 already exists, so requesting a register code for it fails with 409 through
        // onSendCaptchaFailed.
        login.sendCaptcha("13900000003", Accounts.USAGE_REGISTER, (SendCaptchaCallback) callback);
        await("fail 409 该手机号已注册");
        // None of the failed calls stored a user.
        assertNull(AppContext.getInstance().getUserManager().getUserInfo());
    }

    /**
     * Idles until at least one event exists (failing after 10 s of wall time), then removes the
     * oldest and compares it; an unexpected extra event stays queued and fails the next await.
     */
    private void await(String event) {
        run.waitFor(() -> !events.isEmpty(), 10000);
        assertEquals(event, events.remove(0));
    }

    /**
     * All three failure methods write the same "fail <code> <message>" form, so await checks the
     * order of outcomes but cannot tell which operation failed.
     */
    private class Callbacks implements SendCaptchaCallback, CheckCaptchaCallback, LoginCallback {
        @Override
        public void onSendCaptchaSuccess() {
            events.add("sent");
        }

        @Override
        public void onSendCaptchaFailed(int errorCode, String errorMessage) {
            events.add("fail " + errorCode + " " + errorMessage);
        }

        @Override
        public void onCheckCaptchaSuccess() {
            events.add("checked");
        }

        @Override
        public void onCheckCaptchaFailed(int errorCode, String errorMessage) {
            events.add("fail " + errorCode + " " + errorMessage);
        }

        @Override
        public void onLoginSuccess(int loginType, UserInfo userInfo) {
            events.add("login " + loginType + " " + userInfo.getMobile());
        }

        @Override
        public void onLoginFailed(int errorCode, String errorMessage) {
            events.add("fail " + errorCode + " " + errorMessage);
        }
    }
}
