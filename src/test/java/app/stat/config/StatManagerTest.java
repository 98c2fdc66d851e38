/*
 * Launches the app to its main screen with a stub collector and checks the statistics engine end
 * to end. The first test checks that tracked events reach the collector with their fields and
 * environment, and that uploaded rows leave the local cache table. The second test swaps configs
 * through init to check three rules: a failed upload keeps its rows, a backlog goes out in batches
 * of at most 300, and a track uploads only after the interval. Its finally block restores the
 * starting config. unsent reads the cache table directly, so each upload is seen from both the
 * sender's and the collector's side.
 */
package app.stat.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ym.ecpark.common.stat.bean.StatItemCacheBean;
import com.ym.ecpark.common.stat.bean.YmStatBean;
import com.ym.ecpark.stub.server.CollectorEndpoints;
import com.ym.ecpark.xmall.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.stat.db.StatDbManager;

/** The YM event engine: events tracked after the start reach the collector, and the upload rules. */
@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {

    private AppRun run;
    private CollectorEndpoints collector;

    /** The start's first upload goes to the config's https default; a closed local port stands in for it. */
    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        collector = CollectorEndpoints.of(run.server);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void eventsTrackedAfterTheStartReachTheCollectorAndLeaveTheTable() {
        run.launchToMain();
        StatManager stat = StatManager.getInstance();
        // With the starting interval of 60000 ms, none of these tracks flushes on its own, so they
        // reach the collector through MainActivity's upload.
        assertEquals(60000, stat.getConfig().getUploadInterval());
        stat.recordEvent("shoes", "word", "Search", null);
        stat.trackEventWithParams("btn_share", Map.of("from", "cart"));
        // An empty action is tracked too; the assertions expect no event with action "" at the
        // collector.
        stat.trackEvent("");
        // MainActivity uploads 10 s after the start.
        run.idle(11000);
        run.waitFor(() -> actions().contains("btn_share"), 10000);

        JsonObject search = event("Search");
        assertEquals("shoes", search.get("targetId").getAsString());
        assertEquals("word", search.get("targetType").getAsString());
        assertEquals("cart", event("btn_share").getAsJsonObject("extra").get("from").getAsString());
        assertFalse(actions().contains(""));
        // In every upload, A1 holds the events and A2 the environment, which is how this line and
        // lastUploadSize read them.
        JsonObject environment = collector.statUploads().get(collector.statUploads().size() - 1).getAsJsonObject("A2");
        assertEquals("official", environment.get("channel").getAsString());
        assertEquals(8, environment.get("appId").getAsInt());
        // Polled, because the rows stop showing as unuploaded only some time after the collector
        // has them.
        run.waitFor(() -> unsent().isEmpty(), 10000);
    }

    @Test
    public void failedUploadKeepsRowsBatchesAreAtMost300AndTracksFlushAfterTheInterval() throws Exception {
        run.launchToMain();
        // Waits past the start upload until the cache is empty, so the counts below begin from
        // zero.
        run.idle(11000);
        run.waitFor(() -> unsent().isEmpty(), 10000);
        StatManager stat = StatManager.getInstance();
        StatConfig start = stat.getConfig();
        try {
            // Collector unreachable: the rows stay.
            stat.init(new StatConfig.StatConfigBuilder(start).setServerUrl("http://127.0.0.1:1").build());
            stat.recordImmediate("cart", "page", "PageView", null);
            int[] error = {0};
            stat.uploadWithListener(new StatCallback() {
                @Override
                public void onStat(YmStatBean bean, String uploadUrl) {
                }

                @Override
                public void onError(int code, String message) {
                    error[0] = code;
                }
            });
            run.waitFor(() -> error[0] != 0, 10000);
            // The failure reaches onError with code 2000, and the PageView row stays the only
            // unsent one.
            assertEquals(2000, error[0]);
            assertEquals(List.of("PageView"), unsent());

            // 305 rows go in two uploads: 300, then the rest.
            stat.init(new StatConfig.StatConfigBuilder(start).build());
            // After this loop the table holds 306 rows: these 305 plus the PageView kept above.
            // The first upload takes 300, leaving 6, and the second takes those 6.
            for (int i = 0; i < 305; i++) {
                stat.recordImmediate("goods" + i, "goods", "Expose", null);
            }
            int uploads = collector.statUploads().size();
            stat.upload();
            // The test waits for both the collector count and the cache, so the next upload starts
            // only after the first batch has settled.
            run.waitFor(() -> collector.statUploads().size() == uploads + 1 && unsent().size() == 6, 10000);
            assertEquals(300, lastUploadSize());
            stat.upload();
            run.waitFor(() -> unsent().isEmpty(), 10000);
            assertEquals(6, lastUploadSize());

            // A track uploads only when more than the interval has passed since the last flush.
            stat.init(new StatConfig.StatConfigBuilder(start).setUploadInterval(2000).build());
            // Sleeping just past 2000 ms puts more than the interval between the last flush and
            // the first track, so that track uploads.
            Thread.sleep(2100);
            stat.trackEvent("first");
            run.waitFor(() -> actions().contains("first"), 10000);
            // "second" comes right after the flush of "first", so it is only stored; a second
            // later it still has not reached the collector.
            stat.trackEvent("second");
            run.idle(1000);
            assertFalse(actions().contains("second"));
            Thread.sleep(2100);
            // Another 2100 ms has passed, so "third" flushes, and the upload carries the stored
            // "second" with it.
            stat.trackEvent("third");
            run.waitFor(() -> actions().contains("third"), 10000);
            assertTrue(actions().contains("second"));
        } finally {
            // The original config is restored even when an assertion fails, so later tests see the
            // start settings.
            stat.init(start);
        }
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (JsonObject event : collector.statEvents()) {
            // An event with no action field is listed as null, so contains("") matches only an
            // event whose action is the empty string.
            actions.add(event.has("action") ? event.get("action").getAsString() : null);
        }
        return actions;
    }

    private JsonObject event(String action) {
        for (JsonObject event : collector.statEvents()) {
            if (event.has("action") && action.equals(event.get("action").getAsString())) {
                return event;
            }
        }
        // Fails the test when no collected event has this action.
        throw new AssertionError("no event " + action);
    }

    private int lastUploadSize() {
        List<JsonObject> uploads = collector.statUploads();
        // The size of the A1 array in the latest upload is that upload's batch size.
        JsonElement events = uploads.get(uploads.size() - 1).get("A1");
        return events.getAsJsonArray().size();
    }

    private static List<String> unsent() {
        List<String> actions = new ArrayList<>();
        // Reads at most 1000 unuploaded rows, more than the 306 these tests create.
        List<StatItemCacheBean> rows = StatDbManager.getInstance().getCacheManager().queryUnuploaded(1000);
        for (StatItemCacheBean row : rows) {
            actions.add(row.getAction());
        }
        return actions;
    }
}
