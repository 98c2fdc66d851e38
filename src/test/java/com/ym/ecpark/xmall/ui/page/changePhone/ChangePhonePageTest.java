package com.ym.ecpark.xmall.ui.page.changePhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ChangePhonePage (1018): new number + picture code, validate (existCode), SMS code in four boxes, change, logout. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhonePageTest {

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

    /** A free number (existCode 0) and one held by another account (existCode 1: warned, then taken over). */
    @Test
    public void changesPhoneOfTwoAccounts() throws Exception {
        Accounts.User first = run.server.accounts().addUser("13300000001", "pass01");
        Accounts.User second = run.server.accounts().addUser("13300000003", "pass03");
        Accounts.User holder = run.server.accounts().addUser("13300000004", "pass04");
        View page = open("13300000001", "pass01");
        // the current number is refused before any request
        fill(page, "13300000001");
        assertEquals(activity.getString(R.string.ym_tip_new_phone), dialogText());
        fill(page, "13300000002");
        change(page, "13300000002");
        assertEquals("13300000002", first.mobile);

        page = open("13300000003", "pass03");
        fill(page, "13300000004");
        run.waitFor(() -> dialogText() != null && dialogText().startsWith("该手机号已注册"), 10000);
        lastDialog().findViewById(R.id.btn_negative).performClick();
        change(page, "13300000004");
        assertEquals("13300000004", second.mobile);
        assertNull(holder.mobile);
    }

    /** A wrong picture code refreshes it; a number changed elsewhere meanwhile (existCode 2) shows the tips and stays on the first step. */
    @Test
    public void wrongPictureCodeAndStaleNumber() throws Exception {
        run.server.accounts().addUser("13300000005", "pass05");
        View page = open("13300000005", "pass05");
        int pictures = settlePictures();
        EditText captcha = page.findViewById(R.id.captchaInput);
        ((EditText) page.findViewById(R.id.phoneInput)).setText("13300000006");
        captcha.setText("zzzz");
        page.findViewById(R.id.nextButton).performClick();
        // the rejection clears the typed code and asks for a new picture (async: wait for both)
        run.waitFor(() -> captcha.length() == 0 && run.server.received("/api/antirobot-captcha").size() > pictures, 10000);

        run.server.accounts().findByMobile("13300000005").mobile = "13300000007";
        fill(page, "13300000006");
        run.waitFor(() -> "原手机号不正确，请重新登录".equals(dialogText()), 10000);
        assertTrue(page.findViewById(R.id.inputStepView).isShown());
        assertNull(run.server.readSmsCode("13300000006", Accounts.USAGE_BIND));
    }

    /** Logs in by password, then opens 1018 as JS resetUserPhone does. */
    private View open(String mobile, String password) {
        boolean[] done = new boolean[1];
        AppContext.getInstance().getLoginManager().loginByMobile(mobile, password, new LoginCallback() {
            @Override
            public void onLoginSuccess(int loginType, UserInfo userInfo) {
                done[0] = true;
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        run.waitFor(() -> done[0], 10000);
        AppContext.getInstance().getPageLogicManager().openPage(1018);
        run.waitFor(() -> run.currentPage() instanceof ChangePhonePage, 10000);
        return run.currentPage().c0();
    }

    /** Types the new number and the picture code the stand-in drew last (once no more pictures are asked for), and taps next. */
    private void fill(View page, String newMobile) throws InterruptedException {
        settlePictures();
        underTitle(page, R.id.phoneInput);
        ((EditText) page.findViewById(R.id.phoneInput)).setText(newMobile);
        ((EditText) page.findViewById(R.id.captchaInput)).setText(picture());
        underTitle(page, R.id.nextButton);
        page.findViewById(R.id.nextButton).performClick();
        run.idle(200);
    }

    /** On the code step: types the SMS code into the four boxes, taps send; the app logs out. */
    private void change(View page, String newMobile) {
        run.waitFor(() -> run.server.readSmsCode(newMobile, Accounts.USAGE_BIND) != null, 10000);
        underTitle(page, R.id.codeInput1);
        String code = run.server.readSmsCode(newMobile, Accounts.USAGE_BIND);
        int[] boxes = {R.id.codeInput1, R.id.codeInput2, R.id.codeInput3, R.id.codeInput4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        assertTrue(page.findViewById(R.id.sendCodeButton).isEnabled());
        underTitle(page, R.id.sendCodeButton);
        page.findViewById(R.id.sendCodeButton).performClick();
        run.waitFor(() -> !AppContext.getInstance().getUserManager().isLogin(), 10000);
        assertEquals("手机号更换成功", ShadowToast.getTextOfLatestToast());
        assertFalse(run.server.received("/api/user/logout").isEmpty());
        activity.onBackPressed();
        run.idle(300);
    }

    /** The view is on screen, below the title bar (the form is the page's content, not part of its title). */
    private void underTitle(View page, int id) {
        run.idle(100);
        View view = page.findViewById(id);
        int[] viewAt = new int[2];
        int[] barAt = new int[2];
        view.getLocationInWindow(viewAt);
        page.findViewById(R.id.title_bar).getLocationInWindow(barAt);
        assertTrue(AppRun.onScreen(view));
        assertTrue(viewAt[1] >= barAt[1] + page.findViewById(R.id.title_bar).getHeight());
    }

    /** Waits until no more pictures are asked for and one was drawn; returns how many were asked. */
    private int settlePictures() throws InterruptedException {
        int asked;
        do {
            asked = run.server.received("/api/antirobot-captcha").size();
            Thread.sleep(300);
            run.idle(100);
        } while (asked != run.server.received("/api/antirobot-captcha").size());
        run.waitFor(() -> picture() != null, 10000);
        return asked;
    }

    private String picture() {
        int n = run.server.received("/api/antirobot-captcha").size();
        return n == 0 ? null : run.server.readPictureCaptcha(run.server.received("/api/antirobot-captcha").get(n - 1).param("deviceid"));
    }

    private static Dialog lastDialog() {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            last = dialog.isShowing() && dialog.findViewById(R.id.message) != null ? dialog : last;
        }
        return last;
    }

    private static String dialogText() {
        Dialog dialog = lastDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }
}
