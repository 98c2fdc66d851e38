/*
 * Tests NoticeManager against the BackendServer's notice endpoints. Each test starts the app,
 * creates an account on the server and logs in through LoginManager before reading the manager.
 * One test follows the unread flag through refresh and mark-read. The other drives
 * handleMessageClick and checks which page opens and which read request arrives. Server effects
 * are seen through run.server.received, which lists the requests that arrived at a path, and
 * through NoticeEndpoints.of(run.server), which exposes the stored messages.
 */
package com.ym.ecpark.logic.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.stub.server.NoticeEndpoints;
import com.ym.ecpark.xmall.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {

    private AppRun run;
    private Accounts.User user;
    private NoticeManager notices;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        run.launchToMain();
        user = run.server.accounts().addUser("13700000007", "pass1234");
        // No callback is passed; the wait on isLogin below is what makes login finish before a
        // test body runs.
        AppContext.getInstance().getLoginManager().loginByMobile("13700000007", "pass1234", null);
        run.waitFor(() -> AppContext.getInstance().getUserManager().isLogin(), 5000);
        notices = AppContext.getInstance().getNoticeManager();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The unread flag follows the server: set while any type has unread messages, cleared once all are read. */
    @Test
    public void unreadFlagFollowsTheServer() {
        notices.refreshMessages();
        // Refresh must report unread messages for the new account; the loop below marks each
        // stored message and then expects four status requests.
        run.waitFor(notices::getUnread, 5000);
        for (JsonObject msg : NoticeEndpoints.of(run.server).messages(user.id)) {
            // Each stored message is converted from the server's JSON into the app's bean and
            // marked read one at a time, with no callback.
            notices.markMessageRead(JsonUtils.fromJson(msg.toString(), CommonMessageBean.class), null);
        }
        // Waiting for all four read requests keeps the next refresh from racing them.
        run.waitFor(() -> run.server.received("/msg/status/put").size() == 4, 5000);
        // The getAll count so far is saved, so the wait below detects the new refresh and not an
        // earlier one.
        int before = run.server.received("/msg/getAll").size();
        notices.refreshMessages();
        run.waitFor(() -> run.server.received("/msg/getAll").size() > before, 5000);
        run.waitFor(() -> !notices.getUnread(), 5000);
    }

    /** Clicks: only an unread promotion is marked read; a force_notice notice opens 999; a non-http target opens nothing. */
    @Test
    public void clickMarksOnlyPromotionsReadAndRoutesByTarget() {
        NoticeEndpoints server = NoticeEndpoints.of(run.server);
        // deepCopy gives a separate object, so adding targetUrlParam leaves the message the server
        // holds unchanged.
        JsonObject forced = server.deliver(user.id, NoticeEndpoints.NOTICE, "强提醒", "区域公告", "xmall://force_notice").deepCopy();
        // The force-notice parameters travel as a JSON string in targetUrlParam.
        forced.addProperty("targetUrlParam", "{\"forceNoticeId\":12,\"closeCountDown\":5,\"adUrl\":\"xmall://home\",\"adsName\":\"公告\"}");
        notices.handleMessageClick(null, JsonUtils.fromJson(forced.toString(), CommonMessageBean.class));
        run.idle(300);
        assertEquals(999, pageId());

        JsonObject promo = server.deliver(user.id, NoticeEndpoints.PROMOTION, "秒杀", "限时", "ftp://example/none");
        // The hashCode of the page on top serves as an identity check: the same value after the
        // click means the ftp target opened no page.
        int pagesBefore = AppContext.getInstance().getPageLogicManager().getCurrentPage().hashCode();
        notices.handleMessageClick(null, JsonUtils.fromJson(promo.toString(), CommonMessageBean.class));
        run.waitFor(() -> run.server.received("/msg/status/put").size() == 1, 5000);
        assertEquals(pagesBefore, AppContext.getInstance().getPageLogicManager().getCurrentPage().hashCode());
        // messageIds must be a JSON array holding only this promotion's id.
        assertEquals("[\"" + promo.get("msgId").getAsString() + "\"]", run.server.received("/msg/status/put").get(0).param("messageIds"));
        // the request is recorded before the server stores the read status
        run.waitFor(() -> server.messages(user.id).get(0).get("readStatus").getAsInt() == 1, 5000);
        // The other stored message keeps readStatus 0, because clicking the force_notice notice
        // sent no read request.
        assertEquals(0, server.messages(user.id).get(1).get("readStatus").getAsInt());
    }

    /**
     * Returns the page type of the page on top, which is compared with router ids such as 999.
     */
    private int pageId() {
        return AppContext.getInstance().getPageLogicManager().getCurrentPage().getPageType();
    }
}
