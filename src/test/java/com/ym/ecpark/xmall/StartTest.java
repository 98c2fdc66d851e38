package com.ym.ecpark.xmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.ym.ecpark.common.helper.PrefsHelper;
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
        MainActivity activity = run.launch(null);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(run.currentPage());

        consent.findViewById(R.id.tv_agree).performClick();
        run.waitFor(() -> run.currentPage() != null
                && run.currentPage().getClass().getSimpleName().equals("MainContainerPage"), 20000);
        List<String> texts = AppRun.texts(AppRun.content(activity));
        assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Promote", "Cart", "Me")));
        assertTrue(new PrefsHelper(activity, "boot").getBoolean("is_agree"));
    }

    @Test
    public void storedConsentSkipsTheDialog() {
        new PrefsHelper(RuntimeEnvironment.getApplication(), "boot").putBoolean("is_agree", true);
        run.launch(null);
        assertNull(ShadowDialog.getLatestDialog());
        run.waitFor(() -> run.currentPage() != null
                && run.currentPage().getClass().getSimpleName().equals("MainContainerPage"), 20000);
    }

    @Test
    public void decliningFinishesTheActivity() {
        MainActivity activity = run.launch(null);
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
        run.waitFor(() -> run.currentPage() instanceof WebViewPage, 20000);
        assertEquals(page, ((WebViewPage) run.currentPage()).getPageTitle());
    }
}
