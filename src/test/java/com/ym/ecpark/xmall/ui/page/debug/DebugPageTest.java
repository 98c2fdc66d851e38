/*
 * Drives the app under Robolectric through AppRun to check that the debug page can be reached two
 * ways: from the login page while logged out, and from the mine tab's title bar once a mobile
 * login has succeeded. The current page is identified by name(), the simple class name of the page
 * logic manager's current page, and each wait polls that name for up to ten seconds. The recursive
 * shown() helper is needed because the screen holds more than one view with the right_layout id,
 * and only the visible one may be tapped.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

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
public class DebugPageTest {

    /** Opens from the login page's switch tip (logged out) and from the mine tab's right title button (logged in). */
    @Test
    public void opensFromLoginPageAndMineTab() throws Exception {
        // Each test builds its own AppRun and stops it in the finally block, so a failed assertion
        // still tears the run down.
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            // logged out: the mine tab sends to the login page
            activity.findViewById(R.id.my_title).performClick();
            run.waitFor(() -> name().equals("LoginPage"), 10000);
            run.currentPage().c0().findViewById(R.id.id_switch_tip_txt).performClick();
            run.waitFor(() -> name().equals("DebugPage"), 10000);
            // Two back presses with an idle between them return from the debug page past the login
            // page to the main container.
            activity.onBackPressed();
            run.idle(500);
            activity.onBackPressed();
            run.waitFor(() -> name().equals("MainContainerPage"), 10000);

            // The account is registered on the stub server first, so the mobile login that follows
            // has a matching user.
            run.server.accounts().addUser("13800000001", "secret1");
            // A one-element array, because the anonymous callback can only capture effectively
            // final locals; the callback sets the flag and the wait below polls it.
            boolean[] done = new boolean[1];
            AppContext.getInstance().getLoginManager().loginByMobile("13800000001", "secret1", new LoginCallback() {
                @Override
                public void onLoginSuccess(int loginType, UserInfo userInfo) {
                    done[0] = true;
                }

                @Override
                public void onLoginFailed(int errorCode, String errorMessage) {
                    // Throwing from the failure callback reports the error code and message,
                    // rather than leaving only a timeout.
                    throw new AssertionError(errorCode + " " + errorMessage);
                }
            });
            run.waitFor(() -> done[0], 10000);
            // Once logged in, tapping the mine tab stays on the main container instead of moving
            // to the login page.
            activity.findViewById(R.id.my_title).performClick();
            run.idle(300);
            assertEquals("MainContainerPage", name());
            // the mine tab's own title bar: the one right_layout shown (the home tab's is hidden)
            shown(run.currentPage().c0(), R.id.right_layout).performClick();
            run.waitFor(() -> name().equals("DebugPage"), 10000);
            View debug = run.currentPage().c0();
            assertTrue(debug.findViewById(R.id.debug_url_button).isShown());
        } finally {
            run.stop();
        }
    }

    /**
     * Depth-first search that returns the first view with the given id that is shown, or null.
     * isShown is true only when the view and all its ancestors are visible, so a hidden duplicate
     * is skipped.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String name() {
        // Returns an empty string when no page is current, so the equals checks inside the waits
        // never call a method on null.
        return AppContext.getInstance().getPageLogicManager().getCurrentPage() == null ? ""
                : AppContext.getInstance().getPageLogicManager().getCurrentPage().getClass().getSimpleName();
    }
}
