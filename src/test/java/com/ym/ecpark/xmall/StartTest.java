package com.ym.ecpark.xmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.ui.page.login.LaunchPage;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPage;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The start: Application, MainActivity, consent, launch and flicker pages, the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void firstRunAsksConsentThenShowsTheMainTabs() {
        // With no stored consent, launch leaves the consent dialog as the latest shown dialog.
        MainActivity activity = run.launch(null);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // No page is opened while consent is pending, so currentPage stays null until the user
        // agrees.
        assertNull(run.currentPage());

        consent.findViewById(R.id.tv_agree).performClick();
        // Pages open asynchronously after the click, so the test polls for the main container page
        // by simple class name for up to 20 seconds instead of asserting at once.
        run.waitFor(() -> run.currentPage() != null
                && run.currentPage().getClass().getSimpleName().equals("MainContainerPage"), 20000);
        List<String> texts = AppRun.texts(AppRun.content(activity));
        // Passing the texts as the failure message shows every text found if one of the tab labels
        // is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Promote", "Cart", "Me")));
        // Agreeing persists the flag under the same key that storedConsentSkipsTheDialog writes up
        // front.
        assertTrue(new PrefsHelper(activity, "boot").getBoolean("is_agree"));
    }

    @Test
    public void storedConsentSkipsTheDialog() {
        // Writing the flag before launch makes the app start as a returning user who already
        // agreed.
        new PrefsHelper(RuntimeEnvironment.getApplication(), "boot").putBoolean("is_agree", true);
        run.launch(null);
        // No dialog has been shown in this test, so getLatestDialog returns null.
        assertNull(ShadowDialog.getLatestDialog());
        run.waitFor(() -> run.currentPage() != null
                && run.currentPage().getClass().getSimpleName().equals("MainContainerPage"), 20000);
    }

    @Test
    public void decliningFinishesTheActivity() {
        MainActivity activity = run.launch(null);
        // The decline is asserted without idling, so the finish must happen within the click
        // itself; the flag stays unset, so the next start asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(new PrefsHelper(activity, "boot").getBoolean("is_agree"));
    }

    @Test
    public void launchLinkInTheDataQueryOpensItsPageOnceTheMainScreenShows() {
        new PrefsHelper(RuntimeEnvironment.getApplication(), "boot").putBoolean("is_agree", true);
        String page = run.server.getBaseUrl() + "/h5/goods.html";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xmall://open?from=push&intent_url=" + page));
        run.launch(intent);
        // The link page opens only once the main screen has shown, which is why the wait is long;
        // the assertion expects getPageTitle to return the link URL itself.
        run.waitFor(() -> run.currentPage() instanceof WebViewPage, 20000);
        assertEquals(page, ((WebViewPage) run.currentPage()).getPageTitle());
    }

    /** The first start fetches the boot ad; the next one shows it, and its tap opens its link; on the third, skip moves on; on the fourth, the countdown's end moves on after a pause. */
    @Test
    public void aLaterStartShowsTheBootAd() {
        new PrefsHelper(RuntimeEnvironment.getApplication(), "boot").putBoolean("is_agree", true);
        run.launch(null);
        run.waitFor(() -> run.server.received("/msg/appBlinkPage/get").size() == 1, 20000);
        int width = DisplayUtils.getScreenWidth(RuntimeEnvironment.getApplication());
        assertEquals(width, run.server.received("/msg/appBlinkPage/get").get(0).intParam("resWide", 0));
        // the request is recorded before the app stores the reply
        run.waitFor(() -> AppContext.getInstance().getLoginManager().getBootPageCache().getBootPage() != null, 20000);
        // Waiting for the main screen lets the first start finish before closeApp.
        run.waitFor(() -> run.currentPage() instanceof MainContainerPage, 20000);

        run.closeApp();
        // The second start finds the stored boot page, so it shows the ad view with its banner
        // loaded and stays on LaunchPage meanwhile.
        MainActivity activity = run.launch(null);
        View ad = activity.findViewById(R.id.id_ad_view);
        run.waitFor(() -> ad.isShown() && ((ImageView) activity.findViewById(R.id.id_banner_iv)).getDrawable() != null, 10000);
        assertTrue(run.currentPage() instanceof LaunchPage);
        View skip = activity.findViewById(R.id.id_countdown_txt);
        assertTrue(skip.isShown());
        // Tapping the ad opens its link in a WebViewPage, and back from there lands on the main
        // screen, not on the launch page.
        ad.performClick();
        run.waitFor(() -> run.currentPage() instanceof WebViewPage, 10000);
        assertEquals(run.server.getBaseUrl() + "/h5/activity/spring.html", ((WebViewPage) run.currentPage()).getPageTitle());
        activity.onBackPressed();
        run.waitFor(() -> run.currentPage() instanceof MainContainerPage, 10000);

        run.closeApp();
        // Third start: tapping the countdown text skips the rest of the ad, and 500 ms of idling
        // is enough for the main screen to be current.
        MainActivity third = run.launch(null);
        View skip3 = third.findViewById(R.id.id_countdown_txt);
        run.waitFor(skip3::isShown, 10000);
        skip3.performClick();
        run.idle(500);
        assertTrue(run.currentPage() instanceof MainContainerPage);

        // A pause and resume while the ad still counts down does not keep the app on the launch page.
        run.closeApp();
        // Fourth start: nothing is tapped, so only the countdown can move on.
        View skip4 = run.launch(null).findViewById(R.id.id_countdown_txt);
        run.waitFor(skip4::isShown, 10000);
        // Robolectric's controller pauses and resumes the activity mid-countdown, and the main
        // screen must still follow.
        run.controller.pause().resume();
        run.waitFor(() -> run.currentPage() instanceof MainContainerPage, 10000);
    }
}
