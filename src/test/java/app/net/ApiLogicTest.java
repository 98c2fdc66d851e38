/*
 * Checks how replies are mapped. A code 200 reply gives the callback true and the data text; any
 * other code gives false and the message. Each test points every UrlConfig host at a fresh
 * MockWebServer. The callbacks are posted to the main looper, so the test must drain that looper
 * to see them.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.passwd.manager.PassWdManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** ApiLogic through a real manager: PassWdManager.resetPassword against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ApiLogicTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Each callback is recorded as "ok message", for example "true password changed", so one
     * equality check covers order and content.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        String base = server.url("/").toString();
        // All four hosts get the same base URL, so whichever host the manager uses reaches the
        // mock server.
        UrlConfig.setHosts(base, base, base, base);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void code200GivesTheDataAndOtherCodesTheError() throws Exception {
        PassWdManager manager = AppContext.getInstance().getPassWdManager();
        // Replies are served in enqueue order: the first call gets the 200 reply and the second
        // gets the 40003 one.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":\"password changed\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":40003,\"message\":\"wrong captcha\",\"data\":\"x\"}"));

        manager.resetPassword("13800000001", "1234", "secret1", (ok, message) -> results.add(ok + " " + message));
        await(1);
        // takeRequest returns the first recorded request, whose JSON body carries the mobile
        // number and password exactly as passed.
        RecordedRequest first = server.takeRequest();
        assertEquals("/api/user/captcha-resetpwd", first.getPath());
        JSONObject body = new JSONObject(first.getBody().readUtf8());
        assertEquals("13800000001", body.getString("mobile"));
        assertEquals("secret1", body.getString("password"));

        manager.resetPassword("13800000002", "9999", "secret2", (ok, message) -> results.add(ok + " " + message));
        await(2);
        assertEquals(List.of("true password changed", "false wrong captcha"), results);

        // an empty captcha sends nothing and answers nothing
        manager.resetPassword("13800000003", "", "secret3", (ok, message) -> results.add(ok + " " + message));
        // The looper is drained once so that any callback posted for the empty-captcha call would
        // already be in results.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.getRequestCount());
        assertEquals(2, results.size());
    }

    /**
     * Polls for up to 10 s, sleeping 10 ms and draining the main looper each round, because the
     * HTTP work finishes off the main thread and only posts the callback. On timeout it fails and
     * names the count it waited for.
     */
    private void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer " + count, results.size() >= count);
    }
}
