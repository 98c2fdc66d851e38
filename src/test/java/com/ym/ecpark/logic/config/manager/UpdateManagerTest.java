/*
 * Publishes an update record on the test server, launches to the main screen and follows the
 * update dialog, which is found in the activity's content by update_layout. The tests cover a full
 * download handed to the package installer, a failed download that keeps the retry button, the
 * progress layout of a forced update under native graphics, the count and daily limit of reminders
 * for minor updates, and a release no newer than the app that is reported only when the web page
 * asks. setUp and tearDown give each test its own AppRun.
 */
package com.ym.ecpark.logic.config.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.MainScreenEndpoints;
import com.ym.ecpark.stub.server.Reply;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The update check two seconds after start, the download and install, and the reminder limits. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void release(String version, int type, int maxTimes) {
        // The URL keeps the literal "${base}" for the server to replace, and updateLevel is always
        // 0; release("9.1.0", 0, 3) points at /files/xmall-9.1.0.apk with updateType 0 and
        // alertMaxTimes 3.
        MainScreenEndpoints.of(run.server).publish("updateInfo", "{\"version\": \"" + version + "\", \"url\": \"${base}/files/xmall-"
                + version + ".apk\", \"description\": \"修复已知问题\", \"updateLevel\": 0, \"updateType\": " + type
                + ", \"alertMaxTimes\": " + maxTimes + "}");
    }

    /** Waits until the n-th version check has been asked and its answer handled. */
    private void answered(int n) {
        // A recorded request only shows that the check was sent; six rounds of a 50 ms idle and a
        // 50 ms sleep, about 600 ms, give the reply time to come back and be handled on the main
        // looper.
        run.waitFor(() -> run.server.received("/api/android-latest-version").size() >= n, 10000);
        for (int i = 0; i < 6; i++) {
            run.idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private View dialog(MainActivity activity) {
        // Null while no dialog is in the content, which the waits use to see it appear and to see
        // it close.
        return AppRun.content(activity).findViewById(R.id.update_layout);
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndInstalled() {
        release("9.1.0", 0, 3);
        MainActivity activity = run.launchToMain();
        run.waitFor(() -> dialog(activity) != null, 10000);
        View dialog = dialog(activity);
        assertEquals("V9.1.0", ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
        assertTrue(AppRun.onScreen(dialog.findViewById(R.id.update_update_bt)));
        dialog.findViewById(R.id.update_update_bt).performClick();
        File apk = new File(activity.getExternalCacheDir(), "tmp.apk");
        run.waitFor(() -> dialog(activity) == null, 10000);
        // The download lands in tmp.apk in the external cache and must be the whole file, 64 ×
        // 1024 = 65536 bytes.
        assertEquals(64 * 1024, apk.length());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider authority, not a file path.
        assertEquals("com.ym.ecpark.xmall.fileProvider", install.getData().getAuthority());
    }

    /** A download answered with an HTTP error offers a retry and hands nothing to the installer. */
    @Test
    public void aFailedDownloadIsNotInstalled() {
        release("9.1.0", 0, 3);
        run.server.route("/files/xmall-9.1.0.apk", request -> new Reply(404, "text/html",
                "<html><head><title>404 Not Found</title></head><body><h1>Not Found</h1><p>The requested URL was not found on this server.</p></body></html>".getBytes()));
        MainActivity activity = run.launchToMain();
        run.waitFor(() -> dialog(activity) != null, 10000);
        // Clears the activities recorded so far, so the null check below sees only what the failed
        // download started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppRun.tap(dialog(activity).findViewById(R.id.update_update_bt));
        String retry = activity.getString(R.string.update_retry);
        // The wait ends if the dialog closes or if the install button reads the retry text; the
        // assertion after it needs the dialog still up.
        run.waitFor(() -> dialog(activity) == null
                || retry.equals(((TextView) dialog(activity).findViewById(R.id.update_install_bt)).getText().toString()), 10000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppRun.onScreen(dialog(activity).findViewById(R.id.update_install_bt)));
    }

    /** NATIVE graphics, real text widths: the indicator ends at the bar's end and "100%" reads whole on one line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aForcedUpdateShowsItsProgressAlongTheBarThenOffersTheInstall() {
        release("9.3.0", 2, 3);
        MainActivity activity = run.launchToMain();
        run.waitFor(() -> dialog(activity) != null, 10000);
        View dialog = dialog(activity);
        assertTrue(AppRun.onScreen(dialog.findViewById(R.id.update_button)));
        dialog.findViewById(R.id.update_button).performClick();
        TextView install = dialog.findViewById(R.id.update_install_bt);
        run.waitFor(install::isShown, 10000);
        run.idle(100);
        TextView percent = dialog.findViewById(R.id.update_download_percent);
        assertEquals("100%", percent.getText().toString());
        assertEquals(1, percent.getLineCount());
        Rect shown = new Rect();
        assertTrue(AppRun.onScreen(percent) && percent.getGlobalVisibleRect(shown));
        // A visible rect as wide as the view means no part of "100%" is clipped.
        assertEquals(percent.getWidth(), shown.width());
        View bar = dialog.findViewById(R.id.update_download_progress);
        int[] barAt = new int[2];
        int[] indicatorAt = new int[2];
        bar.getLocationInWindow(barAt);
        dialog.findViewById(R.id.update_progress_indicator).getLocationInWindow(indicatorAt);
        // In window coordinates the indicator's left edge must equal the bar's left edge plus its
        // width, the end of the bar.
        assertEquals(barAt[0] + bar.getWidth(), indicatorAt[0]);

        assertEquals(activity.getString(R.string.update_install), install.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppRun.tap(install);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void minorUpdatesRemindOnceADayUpToTheLimitUnlessAsked() {
        // With alertMaxTimes 2, the launch dialog is the first reminder and a second check on the
        // same day shows nothing. Moving lastAlertTime back two days (2 × 86400000 ms) allows the
        // second reminder, so getAlertTimes is 2. After that the limit is used up and even a day
        // later nothing shows.
        release("9.2.0", 1, 2);
        MainActivity activity = run.launchToMain();
        run.waitFor(() -> dialog(activity) != null, 10000);
        assertTrue(AppRun.onScreen(dialog(activity).findViewById(R.id.update_later_bt)));
        dialog(activity).findViewById(R.id.update_later_bt).performClick();
        assertNull(dialog(activity));
        UpdateManager updates = AppContext.getInstance().getUpdateManager();
        ConfigManager config = AppContext.getInstance().getConfigManager();
        updates.requestUpdate(false, false);
        // The launch check was request 1 and each requestUpdate adds one, so answered(2) follows
        // this check and answered(4) follows the third.
        answered(2);
        assertNull(dialog(activity));

        config.setLastAlertTime(System.currentTimeMillis() - 2 * 86400000L);
        updates.requestUpdate(false, false);
        run.waitFor(() -> dialog(activity) != null, 10000);
        assertEquals(2, config.getAlertTimes());
        // the optional update's other button closes the dialog too, and says so
        TextView cancel = dialog(activity).findViewById(R.id.update_install_bt);
        assertTrue(AppRun.onScreen(cancel));
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertNull(dialog(activity));
        config.setLastAlertTime(System.currentTimeMillis() - 2 * 86400000L);
        updates.requestUpdate(false, false);
        answered(4);
        assertNull(dialog(activity));

        // asked from the web page: shown whatever the count, as a forced update
        MainContainerPageTest.js(MainContainerPageTest.main().getHomePage().getWebView(), "{\"actionType\":\"fixUpdate\"}");
        run.waitFor(() -> dialog(activity) != null, 10000);
        assertEquals(View.GONE, dialog(activity).findViewById(R.id.update_later_bt).getVisibility());
        assertEquals(View.VISIBLE, dialog(activity).findViewById(R.id.update_button).getVisibility());
    }

    @Test
    public void aReleaseThatIsNotNewerIsOnlyReportedWhenAsked() {
        // Taken as no newer than the installed app, "1.8.3" brings no dialog from the start-up
        // check.
        release("1.8.3", 0, 3);
        MainActivity activity = run.launchToMain();
        answered(1);
        assertNull(dialog(activity));
        MainContainerPageTest.js(MainContainerPageTest.main().getHomePage().getWebView(), "{\"actionType\":\"startUpdate\"}");
        answered(2);
        assertNull(dialog(activity));
        // Asked through startUpdate, the reply is a separate dialog with the up-to-date message,
        // not the update layout.
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You already have the latest version"));
    }
}
