/*
 * Tests the forced-read notice page and the location report. A Geocoder shadow answers every
 * lookup with one Shenzhen address. placeDevice gives LocationManager a GPS position both as the
 * last known location and as a live fix. publish puts two notices on the server's forceRead
 * endpoint; a first launch stores them, and restart closes and relaunches the app so the stored
 * notice shows before the main screen. placeDevice runs again after each launch and login, so the
 * live fix reaches the listeners registered by then.
 */
package com.ym.ecpark.xmall.ui.page.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.stub.server.MainScreenEndpoints;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

/** The forced-read notice page (999) shown before the main screen, and the location report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlickerPageTest.ShenzhenGeocoder.class)
public class FlickerPageTest {

    /** The device's address lookup: every position is in Nanshan, Shenzhen. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Returning true makes address lookup count as available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only the province, city and district are set; the test later reads the province and
            // city names back from the user's stored location.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            address.setSubLocality("南山区");
            return List.of(address);
        }
    }

    /** Puts the phone in Shenzhen: a last known GPS position, and a fresh fix to the listeners. */
    public static void placeDevice() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.54);
        location.setLongitude(113.93);
        // The fix carries the current time, so it does not look stale.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // simulateLocation notifies only the listeners registered at this moment; later ones see
        // just the last known position.
        shadowOf(manager).simulateLocation(location);
    }

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        placeDevice();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The next start: the launch page hands over to this page. */
    private void restart() {
        run.closeApp();
        run.launch(null);
        placeDevice();
    }

    /**
     * Each notice gets an id, a name, an end time and a path built from its id; closeCountDown 2
     * is where the countdown label starts, and ${base} is sent as written.
     */
    private static final String NOTICE = "{\"id\": %d, \"adsName\": \"%s\", \"closeCountDown\": 2, "
            + "\"startTime\": 1700000000, \"endTime\": %d, \"deeplinkUrl\": \"${base}/h5/notice-%d.html\"}";

    private void publish(long endTime) {
        // Two notices are published; the page shows the first one, 3001, and only that one ends up
        // marked read.
        MainScreenEndpoints.of(run.server).publish("forceRead", "{\"msgList\": ["
                + String.format(NOTICE, 3001, "隐私政策更新", endTime, 3001) + ","
                + String.format(NOTICE, 3002, "服务协议更新", endTime, 3002) + "]}");
    }

    @Test
    public void storedNoticeShowsOnTheNextStartCountsDownAndIsReadOnce() {
        // This end time lies well after the start time of 1700000000, unlike the one in the
        // expired-notice test.
        publish(2000000000L);
        run.launchToMain();
        MainContainerPageTest.login(run, "13800000011");
        placeDevice();
        // The first launch only fetches and stores the notice; it is shown on the next start.
        run.waitFor(() -> AppContext.getInstance().getNoticeManager().getForceReadStore().getForceReadInfo() != null, 5000);
        assertEquals(1, run.server.received("/msg/appForceRead/get").size());

        restart();
        run.waitFor(() -> run.currentPage() instanceof FlickerPage, 20000);
        FlickerPage page = (FlickerPage) run.currentPage();
        TextView countdown = page.c0().findViewById(R.id.countdown_text);
        assertEquals("2s", countdown.getText().toString());
        assertEquals(run.server.getBaseUrl() + "/h5/notice-3001.html",
                MainContainerPageTest.url(page.c0().findViewById(R.id.web_view)));
        assertTrue(countdown.isShown());
        // A tap during the countdown leaves the page in place.
        countdown.performClick();
        run.idle(100);
        assertTrue(run.currentPage() instanceof FlickerPage);
        // After 3.5 s the 2 s countdown is over and the label reads Close; a tap now leaves the
        // page.
        run.idle(3500);
        assertEquals("Close", countdown.getText().toString());
        assertTrue(countdown.isShown());
        countdown.performClick();
        run.waitFor(() -> run.currentPage() instanceof MainContainerPage, 5000);
        assertEquals(3001, AppContext.getInstance().getNoticeManager().getForceReadStore().getIsRead());
        // the logged-in user's position was reported on the way
        Accounts.User user = run.server.accounts().findByMobile("13800000011");
        assertEquals("深圳市", user.location.get("cityName"));
        assertEquals("广东省", user.location.get("provinceName"));

        // On a third start, with 3001 read, the app goes straight to the main screen.
        restart();
        run.waitFor(() -> run.currentPage() instanceof MainContainerPage, 20000);
    }

    @Test
    public void anExpiredNoticeIsSkipped() {
        // The end time is only 100 s after the start time, so the next start skips the notice and
        // nothing is marked read (0).
        publish(1700000100L);
        run.launchToMain();
        placeDevice();
        run.waitFor(() -> AppContext.getInstance().getNoticeManager().getForceReadStore().getForceReadInfo() != null, 5000);
        restart();
        run.waitFor(() -> run.currentPage() instanceof MainContainerPage, 20000);
        assertEquals(0, AppContext.getInstance().getNoticeManager().getForceReadStore().getIsRead());
    }
}
