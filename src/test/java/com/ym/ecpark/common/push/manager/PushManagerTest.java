/*
 * Each test logs a user in on the test server, launches to the main screen and then feeds pushes
 * in through JPushInterface's delivery methods or by starting HwPushMessageService directly.
 * Results are read from the server's recorded push tokens, from the shadow NotificationManager and
 * from the page on screen. Helpers build the JSON push, list notification titles and find a
 * notification by its title. setUp makes a new AppRun for each test, and tearDown stops it.
 */
package com.ym.ecpark.common.push.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.page.manager.PageFactory;
import com.ym.ecpark.stub.server.ChatPushEndpoints;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** JPush on a returning user's phone: registration, messages shown, taps with the app open and closed. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private AppRun run;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void registrationIdReachesTheServerAndLogoutStopsPush() throws Exception {
        long userId = run.login("13800000031");
        run.launchToMain();
        // An empty registration ID comes first; the single token counted below shows only the
        // non-empty ID was sent.
        JPushInterface.deliverRegistrationId(app, "");
        JPushInterface.deliverRegistrationId(app, "1a0018970af8e3b7");
        ChatPushEndpoints store = ChatPushEndpoints.of(run.server);
        // After the first token shows up, the extra idle gives a second upload time to arrive, so
        // the count of one also rules out a duplicate.
        run.waitFor(() -> !store.pushTokens().isEmpty(), 10000);
        run.idle(300);
        assertEquals(1, store.pushTokens().size());
        assertEquals("1a0018970af8e3b7", store.pushTokens().get(0).deviceToken);
        assertEquals(userId, store.pushTokens().get(0).userId);

        AppContext.getInstance().getLoginManager().logout();
        // The same kind of message shows a notification while a user is logged in; after logout it
        // must show none.
        JPushInterface.deliverMessage(app, push("Order shipped", "Your parcel is on the way", 3, "xmall://msg_center"));
        run.idle(300);
        assertEquals(List.of(), titles());
    }

    @Test
    public void onAHuaweiPhoneLogoutTurnsPushOff() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        run.login("13800000034");
        run.launchToMain();
        // The first message arrives while logged in and shows one notification; the second comes
        // after logout, and the count staying at one shows it was dropped.
        deliverHuawei("{\"msgId\":\"h1\",\"type2\":3,\"url\":\"xmall://msg_center\"}");
        assertEquals(1, titles().size());

        AppContext.getInstance().getLoginManager().logout();
        deliverHuawei("{\"msgId\":\"h2\",\"type2\":3,\"url\":\"xmall://msg_center\"}");
        assertEquals(1, titles().size());
    }

    /** The Huawei push service hands the app a data message, as HMS starts it. */
    private void deliverHuawei(String data) {
        Intent intent = new Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("hms_data", data);
        // create runs onCreate before startCommand calls onStartCommand with flags 0 and start ID
        // 1, as the system would order them.
        Robolectric.buildService(HwPushMessageService.class, intent).create().startCommand(0, 1);
        run.idle(300);
    }

    @Test
    public void messagesShowAsNotifications() throws Exception {
        run.login("13800000032");
        run.launchToMain();
        JPushInterface.deliverMessage(app, push("Order shipped", "Your parcel is on the way", 3, "xmall://msg_center"));
        JPushInterface.deliverMessage(app, push("Spring sale", "Up to 50% off", 7, "https://m.example.com/sale.html"));
        // An empty title falls back to the app name checked below, and the plain text "not a push"
        // shows nothing, so four deliveries give three notifications.
        JPushInterface.deliverMessage(app, push("", "No title", 7, ""));
        JPushInterface.deliverMessage(app, "not a push");
        run.idle(300);
        List<String> titles = titles();
        assertEquals(titles.toString(), 3, titles.size());
        assertTrue(titles.containsAll(List.of("Order shipped", "Spring sale", app.getString(com.ym.ecpark.xmall.R.string.app_name))));
        assertEquals("Up to 50% off", notification("Spring sale").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tappedNotificationsOpenTheirPagesWithTheAppOpenOrClosed() throws Exception {
        run.login("13800000033");
        run.launchToMain();
        JPushInterface.deliverMessage(app, push("Order shipped", "Your parcel is on the way", 3, "xmall://msg_center"));
        JPushInterface.deliverMessage(app, push("Spring sale", "Up to 50% off", 7, "https://m.example.com/sale.html"));
        JPushInterface.deliverMessage(app, push("Notice", "Opening hours change", 5, ""));
        run.idle(300);

        // Tapped while the app runs: the page the link names comes up; no link, the main page.
        notification("Order shipped").contentIntent.send();
        run.waitFor(() -> isPage(1012), 10000);
        notification("Notice").contentIntent.send();
        run.waitFor(() -> isPage(1002), 10000);

        // Tapped after the app was closed: MainActivity starts with the link and opens it.
        run.controller.pause().stop().destroy();
        notification("Spring sale").contentIntent.send();
        run.idle(300);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertNotNull(start);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("https://m.example.com/sale.html", start.getStringExtra("intent_url"));
        run.launch(start);
        run.waitFor(() -> isPage(1015), 20000);
    }

    private static String push(String title, String text, int type, String url) throws Exception {
        // msgId is built from the type ("m3", "m7", "m5"); the two type-7 pushes in
        // messagesShowAsNotifications share "m7" and still both show.
        JSONObject custom = new JSONObject().put("type2", type).put("url", url).put("msgId", "m" + type);
        // Title and text sit at the top level under "title" and "description"; type, link and id
        // are nested in "custom_content".
        return new JSONObject().put("title", title).put("description", text).put("custom_content", custom).toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications().getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    private Notification notification(String title) {
        for (Notification notification : notifications().getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        // Failing with every current title shows what was posted in place of the one expected.
        throw new AssertionError("no notification " + title + " in " + titles());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    /**
     * False while no page is shown; otherwise the page's class name must equal the one PageFactory
     * maps the id to.
     */
    private boolean isPage(int id) {
        return run.currentPage() != null && run.currentPage().getClass().getName().equals(PageFactory.getPageClassName(id));
    }
}
